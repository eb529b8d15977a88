/*
 * Keeps the page nearest the pager's horizontal center on top by overriding the child drawing
 * order. On the first drawing position, or when the child count changes, it measures each child's
 * center distance from the pager's center in screen coordinates and sorts them; then it hands out
 * children from farthest to nearest.
 */
package com.quateza.mzbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

/**
 * ViewPager that draws the child closest to its center last, so it stays on top.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Distances in ascending order after sorting; distanceToIndex maps each distance back to its
     * child index.
     */
    private ArrayList<Integer> sortedDistances = new ArrayList<>();
    private SparseArray<Integer> distanceToIndex = new SparseArray<>();

    public CustomViewPager(Context context) {
        super(context);
        this.initPager();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPager();
    }

    private int getCenterX(View v) {
        int[] vPos = new int[2];
        v.getLocationOnScreen(vPos);
        return vPos[0] + v.getWidth() / 2;
    }

    private void initPager() {
        // Turning off padding clipping lets neighbouring pages show in the padding.
        this.setClipToPadding(false);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (i == 0 || this.distanceToIndex.size() != childCount) {
            this.sortedDistances.clear();
            this.distanceToIndex.clear();
            int posCenterX = this.getCenterX(this);

            for (int index = 0; index < childCount; ++index) {
                int width = this.getCenterX(this.getChildAt(index));
                int distance = Math.abs(posCenterX - width);
                // A tie is nudged by 1 so both children keep separate keys; for two children 200
                // px away, the second is stored as 201.
                if (this.distanceToIndex.get(distance) != null) {
                    ++distance;
                }

                this.sortedDistances.add(Integer.valueOf(distance));
                this.distanceToIndex.append(distance, Integer.valueOf(index));
            }

            Collections.sort(this.sortedDistances);
        }

        // Position i takes the i-th largest distance: with distances 0, 200, 201 for children 0,
        // 1, 2, positions 0, 1, 2 draw children 2, 1, 0, so child 0 is drawn last.
        return ((Integer) this.distanceToIndex.get(((Integer) this.sortedDistances.get(childCount - 1 - i)).intValue())).intValue();
    }
}
