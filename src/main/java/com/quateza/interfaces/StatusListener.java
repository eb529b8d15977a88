/*
 * Callbacks reporting a numeric code, optionally with an error message.
 */
package com.quateza.interfaces;

public interface StatusListener {

    void onCode(int code);

    void onCodeMessage(int code, String errorMessage);
}
