/*
 * Checks the latest-message screen for type 1. The test starts its own AppServer, points AppConfig
 * at it and builds the screen with only the type extra. It then waits until the title is filled
 * and checks the title and the HTML given to the web view.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.quateza.dsmobleps.R;
import com.quateza.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MessageNewsActivityTest {

    /** Opened as the mine page opens it (type 1, no title): the latest notice's name and text. */
    @Test
    public void showsTheLatestMessageOfItsType() throws IOException {
        AppServer server = AppServer.start(0);
        try {
            // Set before the activity is built, so the screen's request goes to this server's base
            // URL.
            AppConfig.setBaseUrl(server.baseUrl());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageNewsActivity.class).putExtra("type", 1);
            MessageNewsActivity activity = Robolectric.buildActivity(MessageNewsActivity.class, intent).setup().get();
            TextView title = (TextView) activity.findViewById(R.id.top_title);
            // Polls for up to 10 seconds, idling the main looper on each pass so that answers
            // posted to it run; a title still empty after that fails the first assertion.
            long end = System.currentTimeMillis() + 10000;
            while (title.getText().length() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals("系统公告", title.getText().toString());
            WebView webView = (WebView) activity.findViewById(R.id.wv_msgs);
            assertEquals("<p>春节期间交易正常，结算顺延至节后首个工作日。</p>",
                    shadowOf(webView).getLastLoadDataWithBaseURL().data);
        } finally {
            server.stop();
        }
    }
}
