/*
 * Tests changing a password, and setting one for the first time, from the account-security screen
 * against the local test server. Every test signs in before it runs and keeps the session token,
 * so it can check afterwards whether the server still holds it. The assertions compare server
 * state with the app's stored preferences and its local person record.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quateza.AppRun;
import com.quateza.bean.PersonBean;
import com.quateza.dsmobleps.MyApplication;
import com.quateza.dsmobleps.R;
import com.quateza.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.User;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

    private static final String PHONE = "13800138000";

    private final Context context = RuntimeEnvironment.getApplication();
    private AppServer server;
    /**
     * This is the session token the sign-in produced, used to check whether the server dropped it
     * after the change.
     */
    private String session;

    @Before
    public void signIn() throws Exception {
        server = AppRun.server();
        session = AppRun.signIn(server, PHONE, "secret123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The screen as the account-security screen opens it, from the row the user taps. */
    private ChangePwdActivity openFromAccountSecret(int row) {
        // The screen is built with no intent, so the rows it offers depend on the locally saved
        // person record; setsAFirstPassword edits that record before calling this.
        AccountSecretActivity secret = Robolectric.buildActivity(AccountSecretActivity.class).setup().get();
        secret.findViewById(row).performClick();
        Intent intent = shadowOf(secret).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ChangePwdActivity.class, intent).setup().get();
    }

    /** A changed password ends every session: the app forgets the login and asks for it again. */
    @Test
    public void changesThePasswordAndLogsOut() throws Exception {
        ChangePwdActivity activity = openFromAccountSecret(R.id.rl_changepwd);
        type(activity, R.id.et_oldPassword, "wrong123");
        type(activity, R.id.et_newPassword, "changed456");
        activity.findViewById(R.id.btn_change).performClick();
        AppRun.await("refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused old password leaves the screen open, so the same screen can retry.
        assertFalse(activity.isFinishing());

        type(activity, R.id.et_oldPassword, "secret123");
        activity.findViewById(R.id.btn_change).performClick();
        AppRun.await("change", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("changed456", server.state().user(PHONE).password);
        // The old session is gone from the server, and both the app's stored session and its
        // stored account are cleared to empty strings.
        assertFalse(server.state().sessions.containsKey(session));
        assertEquals("", SpUtils.getString(context, "session"));
        assertEquals("", MyApplication.personDBManager.queryPerson().getU_account());
    }

    /** An account without a password (made by WeChat binding) sets one, typed twice the same. */
    @Test
    public void setsAFirstPassword() throws Exception {
        User user = server.state().user(PHONE);
        // This clears the server password, and the local has_password flag "1" is saved before the
        // screen opens so that it shows the set-password form.
        user.password = null;
        PersonBean person = MyApplication.personDBManager.queryPerson();
        person.setHas_password("1");
        MyApplication.personDBManager.save(person);
        ChangePwdActivity activity = openFromAccountSecret(R.id.rl_setpwd);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_setPwd).getVisibility());
        type(activity, R.id.et_password, "first789");
        type(activity, R.id.et_doublePassword, "first780");
        activity.findViewById(R.id.btn_change).performClick();
        // The toast is checked right after the click without waiting, so the mismatch is caught on
        // the device before any request is made.
        assertEquals("输入密码不一致", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_doublePassword, "first789");
        activity.findViewById(R.id.btn_change).performClick();
        AppRun.await("set", activity::isFinishing);
        assertEquals("first789", user.password);
        // After a successful set, the local flag becomes "2", and the session the app now stores
        // is still valid on the server.
        assertEquals("2", MyApplication.personDBManager.queryPerson().getHas_password());
        assertTrue(server.state().sessions.containsKey(SpUtils.getString(context, "session")));
    }
}
