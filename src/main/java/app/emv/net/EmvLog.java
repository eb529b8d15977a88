/*
 * Debug and warning calls go to Logger.print, which fills "{}" placeholders from the arguments.
 * debug and warn use the shared "emv" tag; debugWithTag uses the tag it is given.
 */
package app.emv.net;

import android.util.Log;

/**
 * EMV 内核日志门面，输出经由 {@link Logger}。
 */
public final class EmvLog {

    private EmvLog() {
    }

    public static void debug(String msg, Object... args) {
        Logger.print(Log.DEBUG, Logger.TAG, msg, args);
    }

    public static void debugWithTag(String tag, String msg, Object... args) {
        Logger.print(Log.DEBUG, tag, msg, args);
    }

    public static void warn(String msg, Object... args) {
        Logger.print(Log.WARN, Logger.TAG, msg, args);
    }
}
