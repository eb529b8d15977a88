/*
 * The single path to android.util.Log. Every facade and the short aliases here call print, which
 * formats the message and logs it at the given priority and tag.
 */
package app.emv.net;

import android.util.Log;

/**
 * SDK 日志输出。LogUtil、LogUtils、EmvLog、AppLog、ErrorLogger 都经由 {@link #print} 写到 android.util.Log。
 * 消息中的 "{}" 依次替换为参数，多出的参数不输出。
 */
public final class Logger {

    static final String TAG = "emv";

    private Logger() {
    }

    public static void debug(String msg, Object... args) {
        print(Log.DEBUG, TAG, msg, args);
    }

    public static void log(String msg, Object... args) {
        print(Log.DEBUG, TAG, msg, args);
    }

    public static void d(String msg, Object... args) {
        print(Log.DEBUG, TAG, msg, args);
    }

    public static void info(String msg, Object... args) {
        print(Log.INFO, TAG, msg, args);
    }

    public static void error(String msg, Object... args) {
        print(Log.ERROR, TAG, msg, args);
    }

    public static void e(String msg, Object... args) {
        print(Log.ERROR, TAG, msg, args);
    }

    static void print(int priority, String tag, String msg, Object... args) {
        Log.println(priority, tag, format(msg, args));
    }

    /**
     * ("a{}b{}", 1, 2) 得 "a1b2"；占位符多于参数时余下的 "{}" 原样保留。
     */
    static String format(String msg, Object... args) {
        // String.valueOf turns a null message into "null" instead of failing.
        String text = String.valueOf(msg);
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = text.indexOf("{}", from);
            // Arguments beyond the placeholders are skipped, so ("x={}", 1, 2) gives "x=1".
            if (at < 0) {
                break;
            }
            // append(Object) writes a null argument as "null".
            sb.append(text, from, at).append(arg);
            from = at + 2;
        }
        // The text after the last filled placeholder is copied whole, so unfilled "{}" stay as
        // written.
        return sb.append(text.substring(from)).toString();
    }
}
