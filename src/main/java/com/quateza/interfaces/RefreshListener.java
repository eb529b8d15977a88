/*
 * Callback with no arguments asking the listener to refresh.
 */
package com.quateza.interfaces;

public interface RefreshListener {
    void onRefresh();
}
