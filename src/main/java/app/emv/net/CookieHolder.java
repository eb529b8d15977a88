/*
 * Static holder; volatile makes a newly set cookie visible to the reading task's thread.
 */
package app.emv.net;

/**
 * 当前跟踪的 cookie，由 CookieMonitorTask 读取。
 */
public final class CookieHolder {

    public static volatile CookieData currentCookie;

    private CookieHolder() {
    }
}
