/*
 * Scroll listener that calls onLoadMore when the list comes to rest with its last item fully
 * visible and the latest scroll step was downward.
 */
package com.quateza.interfaces;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private boolean scrolledDown = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The layout manager must be a LinearLayoutManager, or this cast throws.
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

        // 屏幕中最后一个完全可见的item的position
        int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        // adapter中的item总数量
        int totalItemCount = layoutManager.getItemCount();

        //滑动状态的改变，必须要放在newState == RecyclerView.SCROLL_STATE_IDLE的里面 不然在滑动过程中就会不断的的执行是否到底了应该执行的 onLoadMore() 方法了！
        if(newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition == (totalItemCount-1) && scrolledDown) {
            onLoadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Holds only the direction of the most recent scroll step; if that step was upward,
        // reaching the bottom does not trigger onLoadMore.
        scrolledDown = dy > 0;
    }

    public abstract void onLoadMore();
}
