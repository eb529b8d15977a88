/*
 * Robolectric tests of changing the login phone, each run against its own server. Before each
 * test, PHONE signs in and its server record is kept; after each, the server stops. The first test
 * starts from the settings screen, checks that the very same record now sits under the new phone
 * and none under the old, and passes the change screen's result back to settings. The second
 * checks that a wrong login password gets a refusal and no code.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.User;

@RunWith(RobolectricTestRunner.class)
public class ChangeAccountActivityTest {

    private static final String PHONE = "13800138000";
    private static final String NEW_PHONE = "13700137000";

    private AppServer server;
    private User user;

    /**
     * Runs before every test, so each one begins signed in on a fresh server.
     */
    @Before
    public void signIn() throws Exception {
        server = AppRun.server();
        AppRun.signIn(server, PHONE, "secret&123");
        // The record is kept so that the first test can check object identity after the change.
        user = server.state().user(PHONE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** From the settings: the new phone confirmed by the code sent to it, with the login password. */
    @Test
    public void changesTheLoginPhone() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_changeAccount).performClick();
        // The intent is taken as started for result, so it can be paired with receiveResult on
        // settings later.
        Intent intent = shadowOf(setting).getNextStartedActivityForResult().intent;
        ChangeAccountActivity activity = Robolectric.buildActivity(ChangeAccountActivity.class, intent).setup().get();
        type(activity, R.id.et_account, NEW_PHONE);
        type(activity, R.id.et_password, "secret&123");
        activity.findViewById(R.id.tv_getCode).performClick();
        AppRun.await("code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.et_code, server.state().smsCode(NEW_PHONE));
        activity.findViewById(R.id.btn_change).performClick();
        // The screen finishing is what marks the change as done on the client.
        AppRun.await("change", activity::isFinishing);

        // assertSame shows that the existing user was moved to the new phone rather than a new one
        // made.
        assertSame(user, server.state().user(NEW_PHONE));
        assertNull(server.state().user(PHONE));
        // The change screen's own result code is handed to settings, which is expected to set
        // RESULT_OK in turn.
        shadowOf(setting).receiveResult(intent, shadowOf(activity).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
    }

    /** No code goes to the new phone without the right login password. */
    @Test
    public void sendsNoCodeWithoutTheLoginPassword() throws Exception {
        ChangeAccountActivity activity = Robolectric.buildActivity(ChangeAccountActivity.class).setup().get();
        type(activity, R.id.et_account, NEW_PHONE);
        type(activity, R.id.et_password, "wrong123");
        activity.findViewById(R.id.tv_getCode).performClick();
        AppRun.await("refusal", () -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No code was stored for the new phone, so the refusal came before any SMS was sent.
        assertNull(server.state().smsCode(NEW_PHONE));
    }
}
