// Stand-in for the pull-to-refresh list of the com.ab.view library (not served): a ListView with a
// refresh header (position 0, so the first row is at position 1) and a load-more footer. Pulling
// the list down past the header's height and letting go calls onRefresh; stopping the scroll at
// the footer, or tapping it, calls onLoadMore. stopRefresh and stopLoadMore end those states.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;

public class AbPullListView extends ListView implements AbsListView.OnScrollListener {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_REFRESHING = 3;

    private TextView headerView;
    private TextView footerView;
    private AbOnListViewListener listener;
    private int refreshState = STATE_IDLE;
    private boolean loadingMore;
    /** The pull that triggers a refresh, and the header's height while refreshing. */
    private int refreshHeight;
    private float lastY = -1;

    public AbPullListView(Context context) {
        super(context);
        init(context);
    }

    public AbPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerView, null, false);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setMinHeight(refreshHeight * 2 / 3);
        footerView.setText("加载更多");
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setAbOnListViewListener(AbOnListViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshState = STATE_IDLE;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerView.setText("加载更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = headerView.getLayoutParams().height;
                if (refreshState != STATE_REFRESHING && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    // Half the finger's travel, so the header follows with some resistance.
                    setHeaderHeight((int) (height + dy / 2));
                    refreshState = headerView.getLayoutParams().height >= refreshHeight ? STATE_READY : STATE_PULLING;
                    headerView.setText(refreshState == STATE_READY ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (refreshState == STATE_READY) {
                    refreshState = STATE_REFRESHING;
                    setHeaderHeight(refreshHeight);
                    headerView.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (refreshState == STATE_PULLING) {
                    stopRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void startLoadMore() {
        // Only once at a time, and only below rows of data.
        if (loadingMore || listener == null || getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
            return;
        }
        loadingMore = true;
        footerView.setText("正在加载...");
        listener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = Math.max(0, height);
        headerView.setLayoutParams(params);
    }
}
