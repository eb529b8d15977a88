/*
 * Opens the message centre with the title and count extras and waits for the server's single
 * notice to fill the list. It then taps that notice and builds MessageContentActivity from the
 * intent the tap started. Last, it checks the notice's title and the HTML the web view loaded, and
 * the local server is stopped in finally.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MessageListsActivityNewTest {

    /** The message centre, opened as the home page opens it, lists the notice; a tap shows its text. */
    @Test
    public void noticeOpensWithItsText() throws Exception {
        AppServer server = AppRun.server();
        try {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), MessageListsActivityNew.class)
                    .putExtra("title", "消息中心").putExtra("num", 1);
            MessageListsActivityNew list = Robolectric.buildActivity(MessageListsActivityNew.class, start).setup().get();
            ListView messages = (ListView) list.findViewById(R.id.lv_message);
            // The list fills only after the server answers, so the test waits rather than reading
            // the list right after setup.
            AppRun.await("the notices", () -> messages.getAdapter().getCount() == 1);
            shadowOf(messages).performItemClick(0);

            MessageContentActivity content = Robolectric.buildActivity(MessageContentActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            assertEquals("系统公告", ((TextView) content.findViewById(R.id.top_title)).getText().toString());
            // The body is loaded with loadDataWithBaseURL, so the shadow's record of the last call
            // shows the HTML exactly as the server sent it.
            assertEquals("<p>春节期间交易正常，结算顺延至节后首个工作日。</p>",
                    shadowOf((WebView) content.findViewById(R.id.wv_msgs)).getLastLoadDataWithBaseURL().data);
        } finally {
            server.stop();
        }
    }
}
