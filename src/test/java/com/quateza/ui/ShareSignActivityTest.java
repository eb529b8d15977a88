/*
 * Checks that sharing the check-in poster to WeChat is reported only when WeChat answers that the
 * message was sent. The screen receives POSTER as its data extra, and its first share item writes
 * the poster image to imagePath. weChatAnswers then feeds WeChat's response into WXEntryActivity.
 * A cancel must broadcast nothing. An OK must end with the screen's result set to RESULT_OK and
 * the server showing 10 points, read back with points.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.dsmobleps.wxapi.WXEntryActivity;
import com.quateza.utils.AppConfig;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ShareSignActivityTest {

    /**
     * The poster layout the screen draws from: empty image URLs, a 750×1334 background, the QR
     * code's position and width, one statistic and a slogan.
     */
    private static final String POSTER = "{\"backgroundImg\":{\"url\":\"\",\"imgW\":\"750\",\"imgH\":\"1334\"},"
            + "\"headImg\":\"\",\"name\":\"张三\",\"statisticsData\":[{\"title\":\"连续签到\",\"value\":\"3\"}],"
            + "\"shareQrcode\":{\"url\":\"\",\"valid\":\"长期有效\",\"qrcodeX\":\"255\",\"qrcodeY\":\"980\",\"qrcodeW\":\"240\"},"
            + "\"slogan\":\"每天签到领积分\"}";

    /** WeChat's answer to a send, handed to WXEntryActivity as the WeChat app hands it. */
    private static void weChatAnswers(int errCode) {
        // A send response carrying errCode, packed into a Bundle with the SDK's own toBundle so it
        // reads back as a real answer.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        int sdkVersion = 0x27000D00;
        // sdkVersion and "com.tencent.mm" feed both their own extras and the _mmessage_checksum
        // call, so any change must be made in both places.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 2);
        // The answer reaches the entry activity by building and setting it up with this intent.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    private static String points(String session) throws Exception {
        // scoresAmount is read as a string from the scores response's data object.
        return AppRun.get(AppConfig.userScoresUrl + session).getJSONObject("data").getString("scoresAmount");
    }

    /**
     * The poster is saved for WeChat; only WeChat's answer that it was sent reports the share,
     * which the server counts with points, and the screen's result is OK.
     */
    @Test
    public void onlyASentPosterIsReportedAndEarnsPoints() throws Exception {
        AppServer server = AppRun.server();
        try {
            String session = AppRun.signIn(server, "13800000001", "abc12345");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareSignActivity.class)
                    .putExtra("title", "签到分享").putExtra("data", POSTER);
            ShareSignActivity activity = Robolectric.buildActivity(ShareSignActivity.class, intent).setup().get();

            ((GridView) activity.findViewById(R.id.gv_share)).performItemClick(null, 0, 0);
            // The share wrote a non-empty image file before any answer came back.
            assertTrue(new File(activity.imagePath).length() > 0);
            weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
            // After the cancel, none of the broadcasts sent so far may carry the action string
            // "Intent.ACTION_WXSHARE".
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                assertNotEquals("Intent.ACTION_WXSHARE", sent.getAction());
            }

            weChatAnswers(BaseResp.ErrCode.ERR_OK);
            // The result code is awaited, since the share is reported to the server first.
            AppRun.await("the report", () -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
            // The user's points on the server after the one reported share.
            assertEquals("10", points(session));
        } finally {
            server.stop();
        }
    }
}
