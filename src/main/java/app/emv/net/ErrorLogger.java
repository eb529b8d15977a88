/*
 * log writes a throwable's full stack trace at ERROR under the "emv" tag through Logger.print.
 */
package app.emv.net;

import android.util.Log;

/**
 * 记录后台任务中捕获的异常，输出经由 {@link Logger}。
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(Throwable e) {
        Logger.print(Log.ERROR, Logger.TAG, Log.getStackTraceString(e));
    }
}
