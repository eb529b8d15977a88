/*
 * Signs in a user on a local AppServer and calls the share-poster endpoint twice through AppRun.
 * It then opens the points screen and waits for the server's count. Each call adds 10, so 2 × 10 =
 * 20 is expected, along with the fixed titles.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** The points. */
@RunWith(RobolectricTestRunner.class)
public class MyScoreActivityTest {

    /** Two shared posters earn 10 points each on the server; the screen shows the server's 20. */
    @Test
    public void showsThePointsTheServerCounts() throws Exception {
        AppServer server = AppRun.server();
        try {
            String session = AppRun.signIn(server, "13800000001", "abc12345");
            // Both calls go straight to the server with the session from signIn, so the screen can
            // only show what the server counted.
            AppRun.get(AppConfig.completeSharePosterUrl + session);
            AppRun.get(AppConfig.completeSharePosterUrl + session);
            MyScoreActivity activity = Robolectric.buildActivity(MyScoreActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MyScoreActivity.class)).setup().get();
            TextView points = activity.findViewById(R.id.tv_value);
            // The value stays empty until the server answers.
            AppRun.await("the points", () -> points.getText().length() > 0);

            assertEquals("20", points.getText().toString());
            assertEquals("我的积分", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
            assertEquals("积分用途", ((TextView) activity.findViewById(R.id.tv_scoreuseTitle)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
