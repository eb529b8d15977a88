/*
 * Robolectric test of applying for a credit card. It signs in against a local server, waits for
 * the bank list, taps a bank's card and builds the web screen from the intent the list started. It
 * then checks the URL that screen loaded and the page the server serves there.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ApplyCardActivityTest {

    /** A hot bank's card, tapped in the list, opens its apply page with the session. */
    @Test
    public void cardOpensItsApplyPage() throws Exception {
        AppServer server = AppRun.server();
        try {
            // Signs in as the phone CardtestActivityTest uses, so a session exists for the apply
            // URL.
            AppRun.signIn(server, CardtestActivityTest.PHONE, "abc12345");
            Intent start = new Intent(RuntimeEnvironment.getApplication(), ApplyCardActivity.class).putExtra("title", "办信用卡");
            ApplyCardActivity apply = Robolectric.buildActivity(ApplyCardActivity.class, start).setup().get();
            ListView banks = (ListView) apply.findViewById(R.id.lv_applycard);
            // 表头一行，热门银行两行
            AppRun.await("the cards", () -> banks.getAdapter() != null && banks.getAdapter().getCount() == 3);
            // Position 1 is the first row after the header, the first hot bank's card.
            shadowOf(banks).performItemClick(1);

            // The list starts the web screen with the card's name as title.
            Intent next = shadowOf(apply).getNextStartedActivity();
            assertEquals("建设银行信用卡", next.getStringExtra("title"));
            // The web screen is built from the started intent itself, so it loads whatever URL the
            // list put into it.
            WebviewServiceActivity web = Robolectric.buildActivity(WebviewServiceActivity.class, next).setup().get();
            String url = shadowOf((WebView) web.findViewById(R.id.wv_webview)).getLastLoadedUrl();
            // The URL carries the card id and the session stored at sign-in as plum_session_api.
            assertEquals(server.baseUrl() + "page/apply?id=3&plum_session_api=" + SpUtils.getString(web, "session"), url);
            // Fetches the same URL with ContactUsActivityTest.page and checks that the server
            // returns that card's apply text.
            assertTrue(ContactUsActivityTest.page(url).contains("请携带身份证前往中国建设银行网点或官网申请"));
        } finally {
            server.stop();
        }
    }
}
