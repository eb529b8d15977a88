/*
 * All four methods log at DEBUG through Logger.print. debug, debugFormat and log are
 * interchangeable under the "emv" tag, while debugWithTag takes its own tag.
 */
package app.emv.net;

import android.util.Log;

/**
 * 日志门面，输出经由 {@link Logger}。
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void debug(String msg, Object... args) {
        Logger.print(Log.DEBUG, Logger.TAG, msg, args);
    }

    public static void debugFormat(String msg, Object... args) {
        Logger.print(Log.DEBUG, Logger.TAG, msg, args);
    }

    public static void debugWithTag(String tag, String msg, Object... args) {
        Logger.print(Log.DEBUG, tag, msg, args);
    }

    public static void log(String msg, Object... args) {
        Logger.print(Log.DEBUG, Logger.TAG, msg, args);
    }
}
