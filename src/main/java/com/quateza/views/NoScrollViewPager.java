/*
 * Lets a pager block finger swipes. While noScroll is true, which is the default, both touch hooks
 * return false without reaching ViewPager's handling, so pages change only through setCurrentItem.
 * setNoScroll(false) hands touches back to the normal ViewPager dragging. The setCurrentItem and
 * scrollTo overrides only pass through to the parent.
 */
package com.quateza.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动的ViewPager
 */

public class NoScrollViewPager extends ViewPager {


    /**
     * Starts as true, so a newly inflated pager rejects swipes until setNoScroll(false) is called.
     */
    private boolean noScroll = true;
    public NoScrollViewPager(Context context) {
        super(context);
    }
    //禁止Scroll
    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // Returning false never intercepts, so child views of the current page still receive their
        // own touches.
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(arg0);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means the pager consumes no drag and never starts a page swipe.
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);

    }
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
}
