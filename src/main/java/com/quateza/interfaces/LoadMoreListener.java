/*
 * Callback asking the listener to load the next batch of items.
 */
package com.quateza.interfaces;

public interface LoadMoreListener {
    void onLoadMore();
}
