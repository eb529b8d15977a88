/*
 * Tests the contact and marketing screens against the local test server. Feedback typed in one
 * screen is checked again in the online-service page that the server renders. The page helper
 * fetches that page the way a web view would. OpenCompanyActivityTest.awaitRequests is called
 * after each step that sends a request, and before the next step reads the result.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.HttpUrl;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    /** The text of a page the server makes, as a web screen would load it (its URL encoded as a browser does). */
    public static String page(String url) throws Exception {
        // HttpUrl.get parses the URL and encodes characters a URL cannot carry raw, such as the
        // Chinese name in the service URL, before openStream is called.
        try (InputStream in = HttpUrl.get(url).url().openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and it never returns 0 with this non-empty
            // buffer, so the loop stops only at the end. Every chunk is buffered before the bytes
            // are decoded as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Feedback sent from the contact page is stored and shown back on the online service page. */
    @Test
    public void feedbackIsShownOnTheOnlineService() throws Exception {
        AppServer server = AppRun.server();
        try {
            // The service URL carries the user's name and phone, so the user must be verified and
            // signed in.
            CardtestActivityTest.verifiedUser(server);
            Intent start = new Intent(RuntimeEnvironment.getApplication(), ContactUsActivity.class).putExtra("title", "联系我们");
            ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, start).setup().get();
            OpenCompanyActivityTest.awaitRequests();
            ListView rows = (ListView) contact.findViewById(R.id.lv_contact);
            shadowOf(rows).performItemClick(0);
            FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                    shadowOf(contact).getNextStartedActivity()).setup().get();
            ((EditText) feedback.findViewById(R.id.et_message)).setText("到账通知能否加上&语音？");
            feedback.findViewById(R.id.btn_submit).performClick();
            OpenCompanyActivityTest.awaitRequests();
            assertTrue(feedback.isFinishing());

            // 公众号：复制名称
            shadowOf(rows).performItemClick(4);
            OfficialAccountActivity official = Robolectric.buildActivity(OfficialAccountActivity.class,
                    shadowOf(contact).getNextStartedActivity()).setup().get();
            OpenCompanyActivityTest.awaitRequests();
            official.findViewById(R.id.tv_savePic).performClick();
            // The copy only happens after the dialog's confirm button is pressed, and the
            // clipboard then holds the account name.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confrim).performClick();
            ClipboardManager clipboard = (ClipboardManager) official.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("商户收款服务号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            Intent kefuStart = new Intent(RuntimeEnvironment.getApplication(), KefuActivity.class).putExtra("title", "客服");
            KefuActivity kefu = Robolectric.buildActivity(KefuActivity.class, kefuStart).setup().get();
            OpenCompanyActivityTest.awaitRequests();
            kefu.findViewById(R.id.btn_callKefu).performClick();
            WebviewKefuActivity online = Robolectric.buildActivity(WebviewKefuActivity.class,
                    shadowOf(kefu).getNextStartedActivity()).setup().get();
            String url = shadowOf((WebView) online.findViewById(R.id.wv_webview)).getLastLoadedUrl();
            // The URL is checked in the form the web view got it, with the name not yet encoded.
            // Only the fetch in page encodes it.
            assertTrue(url, url.contains("name=张三&phone=13800138000"));
            // The stored feedback appears HTML-escaped, so the ampersand reads as &amp; in the
            // page source.
            assertTrue(page(url).contains("到账通知能否加上&amp;语音？"));
        } finally {
            server.stop();
        }
    }

    /** An article of the marketing list opens with the server's content. */
    @Test
    public void articleOpensFromTheList() throws Exception {
        AppServer server = AppRun.server();
        try {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), MarketSkillActivity.class).putExtra("title", "营销技巧");
            MarketSkillActivity list = Robolectric.buildActivity(MarketSkillActivity.class, start).setup().get();
            OpenCompanyActivityTest.awaitRequests();
            RecyclerView recycler = (RecyclerView) list.findViewById(R.id.rv);
            // The RecyclerView creates no view holders until it is measured and laid out, so
            // without these two calls the holder lookup below would return null.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            recycler.layout(0, 0, 1080, 1920);
            recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll).performClick();

            ArticleWebViewActivity article = Robolectric.buildActivity(ArticleWebViewActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            OpenCompanyActivityTest.awaitRequests();
            WebView webView = (WebView) article.findViewById(R.id.wv_article);
            // The article screen loads the server's HTML as data with a base URL, not by URL, so
            // the check reads the data of that call.
            assertEquals("<p>顾客将银行卡或手机贴近您的手机背面，输入金额即可完成收款。</p>",
                    shadowOf(webView).getLastLoadDataWithBaseURL().data);
        } finally {
            server.stop();
        }
    }
}
