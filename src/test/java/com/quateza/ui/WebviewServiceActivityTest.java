/*
 * Checks the app's web screens against pages served by an AppServer started for the test. Each
 * screen loads its URL with the session appended, and the client installed on its WebView decides
 * where a link goes. The first test walks WebviewServiceActivity with "more" 3 through a phone
 * link, a web link into WebviewServiceActivity2, that screen's finish on the payment-success page,
 * and the JavaScript bridge's close. The second test opens a home service item page, then a "more"
 * 1 page whose link opens WebviewNewsActivity. Links are handed straight to the WebViewClient, so
 * no page actually navigates.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quateza.AppRun;
import com.quateza.bean.ServiceItemBean;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class WebviewServiceActivityTest {

    /**
     * Reads the URL last passed to the screen's WebView, as Robolectric records it; nothing is
     * rendered.
     */
    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wv_webview)).getLastLoadedUrl();
    }

    /**
     * A service page opens with the session; a phone link dials, a web link opens in the second
     * web screen, which ends with RESULT_OK on the payment-success page; the face-pay bridge ends it.
     */
    @Test
    public void linksOpenAsThePageAsks() throws Exception {
        AppServer server = AppRun.server();
        try {
            String session = AppRun.signIn(server, CardtestActivityTest.PHONE, "abc12345");
            String page = server.baseUrl() + "page/doc?id=test_sample";
            Intent start = new Intent(RuntimeEnvironment.getApplication(), WebviewServiceActivity.class)
                    .putExtra("title", "测评报告").putExtra("more", 3).putExtra("url", page);
            WebviewServiceActivity service = Robolectric.buildActivity(WebviewServiceActivity.class, start).setup().get();
            // The page already carries a query (?id=...), so the session is joined with &, giving
            // page&plum_session_api=session.
            assertEquals(page + "&plum_session_api=" + session, loaded(service));
            WebView webView = (WebView) service.findViewById(R.id.wv_webview);
            WebViewClient client = shadowOf(webView).getWebViewClient();

            // A true return means the activity took the link itself instead of letting the WebView
            // load it. Here it starts an activity whose data is the tel: URI.
            assertTrue(client.shouldOverrideUrlLoading(webView, "tel:4008000000"));
            assertEquals("tel:4008000000", shadowOf(service).getNextStartedActivity().getDataString());
            String link = server.baseUrl() + "page/doc?id=test_protocol";
            assertTrue(client.shouldOverrideUrlLoading(webView, link));
            Intent next = shadowOf(service).getNextStartedActivity();
            // The web link travels as the "url" extra, which is why the next screen can be built
            // from this same intent.
            assertEquals(link, next.getStringExtra("url"));

            WebviewServiceActivity2 second = Robolectric.buildActivity(WebviewServiceActivity2.class, next).setup().get();
            assertEquals(link + "&plum_session_api=" + session, loaded(second));
            // Confirms by its title text that the linked address serves the protocol document.
            assertTrue(ContactUsActivityTest.page(loaded(second)).contains("信用卡测评服务协议"));
            WebView secondView = (WebView) second.findViewById(R.id.wv_webview);
            // Only the paySuccess address is reported as finished, and that alone sets RESULT_OK
            // and finishes the second screen.
            shadowOf(secondView).getWebViewClient().onPageFinished(secondView, server.baseUrl() + "index/paySuccess");
            assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
            assertTrue(second.isFinishing());

            ((WebviewServiceActivity.JsInterface) shadowOf(webView).getJavascriptInterface("androidObj")).GatheringFn();
            // GatheringFn, called on the bridge object registered as "androidObj", is what
            // finishes the first screen.
            assertTrue(service.isFinishing());
        } finally {
            server.stop();
        }
    }

    /** A home service item's page opens under the item's name; with "more" 1 its links open as news pages. */
    @Test
    public void serviceItemAndNewsPagesOpenWithTheSession() throws Exception {
        AppServer server = AppRun.server();
        try {
            String session = AppRun.signIn(server, CardtestActivityTest.PHONE, "abc12345");
            String page = server.baseUrl() + "page/doc?id=promotion_rules";
            // Gson builds the item with skip 2 and the page address as skipValue. Its name becomes
            // the screen's title.
            ServiceItemBean item = new Gson().fromJson("{\"name\":\"推广规则\",\"skip\":2,\"skipValue\":\"" + page + "\"}", ServiceItemBean.class);
            WebviewService1Activity itemPage = Robolectric.buildActivity(WebviewService1Activity.class,
                    new Intent(RuntimeEnvironment.getApplication(), WebviewService1Activity.class).putExtra("service", item)).setup().get();
            assertEquals("推广规则", ((TextView) itemPage.findViewById(R.id.top_title)).getText().toString());
            assertEquals(page + "&plum_session_api=" + session, loaded(itemPage));

            Intent start = new Intent(RuntimeEnvironment.getApplication(), WebviewServiceActivity.class)
                    .putExtra("title", "服务").putExtra("more", 1).putExtra("url", page);
            WebviewServiceActivity service = Robolectric.buildActivity(WebviewServiceActivity.class, start).setup().get();
            WebView webView = (WebView) service.findViewById(R.id.wv_webview);
            // With "more" 1 the overridden link starts WebviewNewsActivity, and that started
            // intent is reused to build it.
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.baseUrl() + "page/doc?id=test_sample");
            WebviewNewsActivity news = Robolectric.buildActivity(WebviewNewsActivity.class,
                    shadowOf(service).getNextStartedActivity()).setup().get();
            // The news screen appends the session the same way, after the link's own query.
            assertEquals(server.baseUrl() + "page/doc?id=test_sample&plum_session_api=" + session, loaded(news));
        } finally {
            server.stop();
        }
    }
}
