/*
 * Checks the web cashier screen without a server. The session stored in SpUtils is appended to the
 * cashier URL. The WebViewClient lets addresses load in the WebView except the direct_url return
 * address, which ends the screen with RESULT_OK even when a query follows it.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quateza.dsmobleps.R;
import com.quateza.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebviewZhifuActivityTest {

    /** The cashier page opens with the session; only reaching direct_url reports the payment done. */
    @Test
    public void reachingTheReturnAddressEndsWithResultOk() {
        SpUtils.putString(RuntimeEnvironment.getApplication(), "session", "s1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewZhifuActivity.class)
                .putExtra("title", "收银台")
                .putExtra("url", "http://127.0.0.1/pay/P1.html")
                .putExtra("direct_url", "http://127.0.0.1/pay/P1/return");
        WebviewZhifuActivity activity = Robolectric.buildActivity(WebviewZhifuActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.wv_webview);
        // This URL has no query, so the session is joined with ?, giving
        // P1.html?plum_session_api=s1.
        assertEquals("http://127.0.0.1/pay/P1.html?plum_session_api=s1", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A false return means the confirm step loads in the WebView and the screen stays open.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/pay/P1/confirm"));
        assertFalse(activity.isFinishing());

        // The return address with ?status=1 added still matches direct_url, so a query on it does
        // not stop the finish.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/pay/P1/return?status=1"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
