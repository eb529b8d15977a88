/*
 * Null-safe string helpers: null counts as empty, and orEmpty turns null into "".
 */
package app.emv.net;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
