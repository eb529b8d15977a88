/*
 * Namespaces an empty Result event type that carries no data.
 */
package com.melvelia.ky.org.connect;

/**
 * 连接结果事件。
 */
public class ConnectionEvent {

    public static class Result {
    }
}
