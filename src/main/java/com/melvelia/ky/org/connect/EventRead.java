/*
 * Groups read-side events: Received carries the bytes of one complete frame, and Finish carries
 * nothing.
 */
package com.melvelia.ky.org.connect;

/**
 * 读方向的事件。
 */
public class EventRead {

    /**
     * 收到的一帧完整数据
     */
    public static class Received {
        private final byte[] data;

        public Received(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }

    public static class Finish {
    }
}
