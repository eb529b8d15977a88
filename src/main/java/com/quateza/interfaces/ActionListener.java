/*
 * Callback with no arguments, invoked when some action happens.
 */
package com.quateza.interfaces;

/**
 * 事件监听的接口
 *
 */
public interface ActionListener {

    void onAction();
}
