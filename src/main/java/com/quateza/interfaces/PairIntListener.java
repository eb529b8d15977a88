/*
 * Callback that receives a new start and end pair of integers.
 */
package com.quateza.interfaces;

public interface PairIntListener {
    void onValuesChanged(int newStart, int newEnd);
}
