/*
 * Follows the web assistant from its entry page to its home page against the test server. The
 * entry activity loads the server's jump_url, and the test calls the JavaScript bridge methods
 * directly as the page would. A scan result comes back into the page as a javascript: URL, and
 * goToNavtitPage finishes the entry and opens the home. The home intent is built twice, before and
 * after the agent order is marked paid, to show that the agent tab depends on that payment.
 */
package com.quateza.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.ui.ContactUsActivityTest;
import com.quateza.utils.AppConfig;
import com.quateza.zxing.android.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.AppServer;
import server.JudgeRoutes;

@RunWith(RobolectricTestRunner.class)
public class WebViewJudgeActivityTest {

    /**
     * The home screen loads its page only after it has the user's identities, so a last loaded URL
     * marks that fetch as done.
     */
    private static WebViewJudageHomeActivity home(Intent intent) throws Exception {
        WebViewJudageHomeActivity home = Robolectric.buildActivity(WebViewJudageHomeActivity.class, intent).setup().get();
        WebView webView = (WebView) home.findViewById(R.id.wv_webview);
        AppRun.await("the identities", () -> shadowOf(webView).getLastLoadedUrl() != null);
        return home;
    }

    /**
     * The assistant's entry page (its scan bridge answered through the page's callback), then its
     * home: a promoter only, and an agent too once the agent order is paid by the test's call.
     */
    @Test
    public void agentIdentityComesWithThePaidOrder() throws Exception {
        AppServer server = AppRun.server();
        try {
            String session = AppRun.signIn(server, "13800138000", "abc12345");
            // The judge app data from the server, whose jump_url is the entry page to open.
            JSONObject app = AppRun.get(AppConfig.judgeAppUrl + session).getJSONObject("data");
            Intent start = new Intent(RuntimeEnvironment.getApplication(), WebViewJudgeActivity.class)
                    .putExtra("url", app.getString("jump_url"));
            WebViewJudgeActivity entry = Robolectric.buildActivity(WebViewJudgeActivity.class, start).setup().get();
            WebView webView = (WebView) entry.findViewById(R.id.wv_webview);
            assertEquals(app.getString("jump_url"), shadowOf(webView).getLastLoadedUrl());
            // The entry page's HTML carries the agent order number, which is later marked paid.
            Matcher order = Pattern.compile("\"orderNumber\":\"(\\w+)\"").matcher(ContactUsActivityTest.page(app.getString("jump_url")));
            assertTrue(order.find());

            // The bridge object is whatever the activity registered under "androidObj"; calling it
            // here stands in for the page's scripts.
            WebViewJudgeActivity.JsBridge bridge = (WebViewJudgeActivity.JsBridge) shadowOf(webView).getJavascriptInterface("androidObj");
            // Granted first, so SaomaFn starts the scanner right away instead of asking for
            // permissions.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            bridge.SaomaFn();
            Intent scan = shadowOf(entry).getNextStartedActivity();
            assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
            shadowOf(entry).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "S1"));
            // The scan result "S1" from codedContent is passed to the page's saomaCodeFn callback
            // through a javascript: URL.
            assertEquals("javascript:saomaCodeFn(\"S1\")", shadowOf(webView).getLastLoadedUrl());

            bridge.goToNavtitPage(session);
            assertTrue(entry.isFinishing());
            Intent next = shadowOf(entry).getNextStartedActivity();
            WebViewJudageHomeActivity promoter = home(next);
            assertEquals("推广员", ((TextView) promoter.findViewById(R.id.top_title)).getText().toString());
            // Before payment the home opens with role=1, the promoter role, and hides the agent
            // tab.
            assertTrue(shadowOf((WebView) promoter.findViewById(R.id.wv_webview)).getLastLoadedUrl().endsWith("&role=1"));
            assertEquals(View.GONE, promoter.findViewById(R.id.iv_tab).getVisibility());

            // 代理商订单只由测试自己的调用付款
            server.area(JudgeRoutes.class).markPaid(order.group(1));
            // The same intent is built again, and the new screen fetches the identities afresh,
            // now including the agent role.
            WebViewJudageHomeActivity agent = home(next);
            assertEquals(View.VISIBLE, agent.findViewById(R.id.iv_tab).getVisibility());
        } finally {
            server.stop();
        }
    }
}
