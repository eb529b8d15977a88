/*
 * Callback that receives a changed integer value.
 */
package com.quateza.interfaces;

public interface ValueListener {
    void onValueChanged(int value);
}
