/*
 * Shows at most nine cells in a three-column grid of equal squares, with spacing between them.
 * setAdapter rebuilds the children from the provider and hands back each earlier cell by index as
 * convertView. onMeasure and onLayout size and place the cells with the same cellSize rule. Each
 * tap goes to whatever listener is set at that moment, together with the cell's index.
 */
package com.quateza.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to nine images in rows of three square cells. The cells come from a NineGridProvider, which
 * gets back the cell it made before to reuse it; a tap on a cell reports its index.
 */
public class NineGridView extends ViewGroup {

    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;

    /**
     * This is 4dp converted to pixels and rounded. It is used both between columns and between
     * rows.
     */
    private final int spacing;
    private final List<ImageView> imageViews = new ArrayList<>();
    private NineGridProvider adapter;
    private OnImageClickListener onImageClickListener;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridProvider adapter) {
        this.adapter = adapter;
        int count = Math.min(adapter.getCount(), MAX_COUNT);
        // The old cells are copied before removeAllViews so that cell i can be offered back to the
        // provider for position i. Old cells beyond the new count are dropped.
        List<ImageView> old = new ArrayList<>(imageViews);
        removeAllViews();
        imageViews.clear();
        for (int i = 0; i < count; i++) {
            final int index = i;
            // The cast requires the provider to return an ImageView.
            ImageView cell = (ImageView) adapter.getItemView(i, i < old.size() ? old.get(i) : null);
            // The listener field is read on each tap, so a listener set after setAdapter still
            // receives taps.
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onImageClickListener != null) {
                        onImageClickListener.onImageClick(index, v);
                    }
                }
            });
            imageViews.add(cell);
            addView(cell);
        }
        requestLayout();
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    /**
     * The cells shown, in order.
     */
    public List<ImageView> getImageViews() {
        // Returns the live list itself, which the next setAdapter clears and refills.
        return imageViews;
    }

    private int cellSize(int width) {
        // For example, width 312, no padding and spacing 6 give (312 - 12) / 3 = 100 per cell. Any
        // remainder from the division is left empty at the right.
        return (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec whatever its mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        // This rounds up, so 4 cells make 2 rows. With the example above that gives a height of 2
        // * 100 + 6 = 206.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * spacing;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    public interface OnImageClickListener {
        void onImageClick(int position, View view);
    }

    /**
     * The images of a NineGridView: getItemView makes cell i (an ImageView), or refills
     * convertView, the cell shown there before.
     */
    public interface NineGridProvider<T> {
        int getCount();

        T getItem(int position);

        View getItemView(int position, View convertView);
    }
}
