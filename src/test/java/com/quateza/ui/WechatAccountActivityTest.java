/*
 * Checks the account screen for a bound WeChat. Before each test the user signs in, and the
 * server's User record is given a unionid and a WeChat nickname directly. The screen reads these
 * on start. The top-right action copies the nickname to the account. The unbind button, after a
 * confirm dialog, clears the unionid and returns RESULT_OK. The server is stopped after every
 * test.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.User;

@RunWith(RobolectricTestRunner.class)
public class WechatAccountActivityTest {

    private static final String PHONE = "13800138000";

    /**
     * Both are set in bindWechat. user is the record held by the server's state, so a test can
     * change it before the screen loads and read it afterwards.
     */
    private AppServer server;
    private User user;

    @Before
    public void bindWechat() throws Exception {
        server = AppRun.server();
        AppRun.signIn(server, PHONE, "secret123");
        user = server.state().user(PHONE);
        user.unionid = "u-wechat-1";
        user.wechatNick = "微信昵称";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The account takes the WeChat nickname; then the WeChat is unbound after the user confirms. */
    @Test
    public void syncsTheNicknameAndUnbinds() throws Exception {
        Intent intent = new Intent().putExtra("title", "我的微信");
        WechatAccountActivity activity = Robolectric.buildActivity(WechatAccountActivity.class, intent).setup().get();
        TextView nick = activity.findViewById(R.id.tv_nickName);
        AppRun.await("account", () -> "微信昵称".equals(nick.getText().toString()));
        // The account shows the phone masked: 13800138000 keeps its first three and last four
        // digits, giving 138****8000.
        assertEquals("138****8000", ((TextView) activity.findViewById(R.id.tv_account)).getText().toString());

        activity.findViewById(R.id.top_right).performClick();
        AppRun.await("sync", () -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("微信昵称", user.nick);

        activity.findViewById(R.id.btn_nobind).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm dialog's positive button is pressed on the line above. The finish is awaited
        // because the unbind goes through the server.
        AppRun.await("unbind", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Unbinding leaves an empty string, not null, in the server's record.
        assertEquals("", user.unionid);
    }

    /** Without a WeChat nickname to take, the sync is not offered: the server's reason is shown. */
    @Test
    public void refusesToSyncWithoutAWechatNickname() throws Exception {
        // Set before the screen is built, so its first load already sees no nickname.
        user.wechatNick = "";
        WechatAccountActivity activity = Robolectric.buildActivity(WechatAccountActivity.class).setup().get();
        AppRun.await("account", () -> "138****8000".equals(((TextView) activity.findViewById(R.id.tv_account)).getText().toString()));
        activity.findViewById(R.id.top_right).performClick();
        // No await is needed: the refusal toast can be read right after the click.
        assertEquals("请先绑定微信", ShadowToast.getTextOfLatestToast());
        assertTrue(user.nick.isEmpty());
    }
}
