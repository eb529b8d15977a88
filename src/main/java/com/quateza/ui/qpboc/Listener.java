/*
 * Callback with a single no-argument hook, onEvent, for signalling that something happened.
 */
package com.quateza.ui.qpboc;

public interface Listener {
    public void onEvent();
}
