/*
 * Tests for empty strings; the result is the same as StringUtils.
 */
package app.emv.net;

/**
 * 同 {@link StringUtils}。
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }
}
