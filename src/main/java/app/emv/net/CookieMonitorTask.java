/*
 * Reports a cookie-miss statistic (missType 1) for one request. The report is made when the URL's
 * host falls within the tracked cookie's domain and the request's non-empty Cookie header lacks
 * that cookie's name followed by '='. The tracked cookie is read from CookieHolder.currentCookie
 * when run executes, not when the task is built.
 */
package app.emv.net;

import android.text.TextUtils;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.statist.CookieMonitorStat;
import anet.channel.util.ALog;
import anet.channel.util.HttpUrl;

import java.net.HttpCookie;

final class CookieMonitorTask implements Runnable{

    final String url;
    final String cookieHeader;
    CookieMonitorTask(String url, String cookieHeader){
        this.url = url;
        this.cookieHeader = cookieHeader;
    }


    @Override
    public void run() {
        if(CookieHolder.currentCookie == null){
            return;
        }
        try{
            if(!TextUtils.isEmpty(CookieHolder.currentCookie.cookieName)) {
                // Only hosts that HttpCookie.domainMatches accepts for the tracked domain are
                // checked; other requests are ignored.
                if (HttpCookie.domainMatches(CookieHolder.currentCookie.domain, HttpUrl.parse(url).host())) {
                    // An empty or null header produces no report. Only a header that exists but
                    // lacks the name counts as a miss.
                    if(!TextUtils.isEmpty(cookieHeader)
                            && !cookieHeader.contains(CookieHolder.currentCookie.cookieName + '=')) {
                        // the tracked cookie is missing from the request header
                        CookieMonitorStat monitorStat = new CookieMonitorStat(url);
                        monitorStat.cookieName = CookieHolder.currentCookie.cookieName;
                        monitorStat.cookieText = CookieHolder.currentCookie.cookieText;
                        monitorStat.setCookie = CookieHolder.currentCookie.setCookie;
                        monitorStat.missType = 1;
                        AppMonitor.getInstance().commitStat(monitorStat);
                    }
                }
            }
        }catch (Exception e){
            // Exceptions from URL parsing or reporting are logged and swallowed, so run never
            // throws.
            ALog.e("anet.CookieManager", "cookieMonitorReport error.", null, e, new Object[0]);
        }

    }


}
