/*
 * Callback that receives a string of text.
 */
package com.quateza.interfaces;

public interface TextListener {
    void onTextReceived(String text);
}
