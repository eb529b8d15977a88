/*
 * Empty marker types for status, receive and timeout events; they carry no data.
 */
package com.melvelia.ky.oaf.datahub.session;

public class SessionEvents {
    public static class StatusEvent {

    }

    public static class ReceiveEvent {

    }

    public static class TimeoutEvent {

    }

}
