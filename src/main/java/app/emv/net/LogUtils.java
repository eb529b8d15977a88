/*
 * One method per priority writes through Logger.print under the "emv" tag, filling "{}"
 * placeholders from the arguments.
 */
package app.emv.net;

import android.util.Log;

/**
 * 日志门面，输出经由 {@link Logger}。
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void verbose(String msg, Object... args) {
        Logger.print(Log.VERBOSE, Logger.TAG, msg, args);
    }

    public static void debug(String msg, Object... args) {
        Logger.print(Log.DEBUG, Logger.TAG, msg, args);
    }

    public static void info(String msg, Object... args) {
        Logger.print(Log.INFO, Logger.TAG, msg, args);
    }

    public static void error(String msg, Object... args) {
        Logger.print(Log.ERROR, Logger.TAG, msg, args);
    }

    public static void errorWithCause(String msg, Throwable cause) {
        // No arguments are passed, so any "{}" in the message or the stack trace is logged as
        // written.
        Logger.print(Log.ERROR, Logger.TAG, msg + '\n' + Log.getStackTraceString(cause));
    }
}
