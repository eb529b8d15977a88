/*
 * Callbacks for an index that changes, is tapped, swiped or released.
 */
package com.quateza.interfaces;

public interface IndexEventListener {

    void onIndexChanged(int index);

    void onIndexTapped(int index);

    void onIndexSwiped(int index);

    void onIndexReleased(int index);
}
