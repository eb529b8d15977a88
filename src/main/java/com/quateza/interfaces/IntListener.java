/*
 * Callback that receives a single integer value.
 */
package com.quateza.interfaces;

public interface IntListener {
    void onIntValue(int value);
}
