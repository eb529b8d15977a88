package com.melvelia.ky.org.connect;

/**
 * A connection status change that Session.handleStatus applies.
 */
public interface ConnectStatus {
    void apply();
}
