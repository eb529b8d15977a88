// Stand-in for the AbPullListView listener (com.ab.view, not served): called when the user pulls
// the list down to refresh it, or reaches its end to load more.
package com.ab.view.listener;

public interface AbOnListViewListener {

    void onRefresh();

    void onLoadMore();
}
