// Stand-in for the anet network library's cookie stat (anet.channel, not served): a request to
// url that went out without the tracked cookie, as reported to AppMonitor.
package anet.channel.statist;

public class CookieMonitorStat {

    public final String url;
    public String cookieName;
    public String cookieText;
    public String setCookie;
    public int missType;

    public CookieMonitorStat(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "CookieMonitorStat{url=" + url + ", cookieName=" + cookieName + ", cookieText=" + cookieText
                + ", setCookie=" + setCookie + ", missType=" + missType + "}";
    }
}
