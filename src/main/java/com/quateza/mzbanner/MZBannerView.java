/*
 * Shows a list of items as pages of a ViewPager, each page's view made by a fresh holder from the
 * given creator, with one dot per item laid over the bottom edge. The adapter's count is
 * multiplied for looping, so every pager position is mapped back to an item by position % size,
 * both when building a page and when lighting its dot. Autoplay is a self-rescheduling Runnable
 * posted on this view. start and pause add and remove it, and detaching from the window also
 * pauses.
 */
package com.quateza.mzbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quateza.dsmobleps.R;

import java.util.ArrayList;
import java.util.List;

import app.emv.net.BannerHolder;
import app.emv.net.BannerHolderCreator;

/**
 * Banner of pages made by BannerHolders, with a row of indicator dots. With more than one page it
 * loops: the pager's item runs on past the page count and shows page item % count, and start()
 * turns to the next page every few seconds until pause(). A tap on a page reports its index in
 * the list. Callers also use the short names: a(List, creator) is setPages, b() start and a()
 * pause, and the listener c is a BannerPageClickListener whose a(View, int) is onPageClick.
 */
public class MZBannerView extends RelativeLayout {

    /**
     * Milliseconds between automatic turns.
     */
    private static final int DELAY_MILLIS = 3000;
    /**
     * With looping on, the adapter claims size × 500 pages, so 4 items give 2000 positions.
     */
    private static final int LOOP_ROUNDS = 500;

    private final CustomViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * Page views keyed by pager position, not item index, filled in instantiateItem and emptied in
     * destroyItem, so it only holds pages the pager keeps alive.
     */
    private final SparseArray<View> pageViews = new SparseArray<>();
    /**
     * Protected so a subclass can swap the dot drawables; a change shows at the next showIndicator
     * call.
     */
    protected int normalIndicatorRes = R.drawable.banner_indicator_normal;
    protected int selectedIndicatorRes = R.drawable.banner_indicator_selected;
    /**
     * The current item list, kept so showIndicator and start know the item count.
     */
    private List<?> datas = new ArrayList<>();
    private BannerPageClickListener pageClickListener;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
            if (count > 1) {
                // Wraps at the adapter count: with 4 items and 2000 positions, position 1999 (item
                // 3) goes to position 0 (item 0).
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
                // Reschedules itself only while there is more than one page, so with a single page
                // the chain ends.
                postDelayed(this, DELAY_MILLIS);
            }
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new CustomViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        // Added after the pager, so the dots are drawn over the pages, 8dp above the bottom.
        indicatorParams.bottomMargin = dp(8);
        addView(indicatorLayout, indicatorParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    /**
     * False for banners that stop at their last page.
     */
    protected boolean canLoop() {
        return true;
    }

    public <T> void setPages(final List<T> pages, final BannerHolderCreator<? extends BannerHolder<T>> creator) {
        datas = pages;
        // Old positions belong to the previous adapter, so their views are forgotten.
        pageViews.clear();
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return canLoop() && pages.size() > 1 ? pages.size() * LOOP_ROUNDS : pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Maps pager position to item index: position 6 with 4 items is item 2.
                final int index = position % pages.size();
                // A new holder per page view, so holders such as BannerItemView can keep per-view
                // state.
                BannerHolder<T> holder = creator.createViewHolder();
                View view = holder.createView(getContext());
                holder.onBind(getContext(), index, pages.get(index));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pageClickListener != null) {
                            // Reports the item index, not the pager position.
                            pageClickListener.onPageClick(v, index);
                        }
                    }
                });
                container.addView(view);
                pageViews.put(position, view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                pageViews.remove(position);
            }
        });
        indicatorLayout.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            // 6dp dots with 3dp on each side, one per item.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = params.rightMargin = dp(3);
            indicatorLayout.addView(new ImageView(getContext()), params);
        }
        // Lights the first dot but does not start autoplay, so start has to be called after
        // setPages.
        showIndicator(0);
    }

    public <T> void a(List<T> pages, BannerHolderCreator<? extends BannerHolder<T>> creator) {
        setPages(pages, creator);
    }

    protected void showIndicator(int position) {
        // Maps the pager position to a dot with the same modulo, so position 6 with 4 items lights
        // dot 2.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(
                    i == position % datas.size() ? selectedIndicatorRes : normalIndicatorRes);
        }
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBannerPageClickListener(BannerPageClickListener pageClickListener) {
        this.pageClickListener = pageClickListener;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * The view of the page on show, or null before any is made.
     */
    public View getCurrentView() {
        return pageViews.get(viewPager.getCurrentItem());
    }

    public void start() {
        // Removes any queued turn first, so calling start twice does not post two Runnables that
        // would turn pages twice per period.
        pause();
        // Non-looping banners and single-item lists never autoplay.
        if (canLoop() && datas.size() > 1) {
            postDelayed(turnPage, DELAY_MILLIS);
        }
    }

    public void b() {
        start();
    }

    public void pause() {
        removeCallbacks(turnPage);
    }

    public void a() {
        pause();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the turning when the view leaves the window; start has to be called again after it
        // returns.
        pause();
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // Converts dp to pixels with rounding, so 6dp at density 2.0 is 12px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    /**
     * Lets a listener written against the short method a be used where a BannerPageClickListener
     * is wanted, because the default onPageClick forwards to a.
     */
    public interface c extends BannerPageClickListener {
        void a(View view, int position);

        @Override
        default void onPageClick(View view, int position) {
            a(view, position);
        }
    }
}
