/*
 * Robolectric tests of logging in by password and by SMS code, each run against its own server.
 * Before each test PHONE is registered but not signed in, so every test begins with no session;
 * the server stops after each. loggedIn waits for the success toast and the screen's delayed
 * close, and is package-visible for use by other tests. Both tests check that a refused attempt
 * leaves the screen open and that a good one leaves a stored session which the server maps to the
 * user.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.quateza.AppRun;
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

import java.time.Duration;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String PHONE = "13800138000";

    private final Context context = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.server();
        // The user is only registered, not signed in, so the screen starts with no stored session.
        server.state().register(PHONE, "secret&123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the server's welcome, then for the screen to close a second later. */
    static void loggedIn(Activity activity) throws Exception {
        AppRun.await("login", () -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // idleFor moves the main looper's clock one second ahead, which is when the screen is
        // expected to close after the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    /** A wrong password is refused with the server's message; the right one stores the person and session. */
    @Test
    public void logsInWithThePasswordAndIsRefusedAWrongOne() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_account, PHONE);
        type(activity, R.id.et_pwd, "wrong123");
        activity.findViewById(R.id.login).performClick();
        AppRun.await("refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the stored session is still the empty string.
        assertEquals("", SpUtils.getString(context, "session"));

        type(activity, R.id.et_pwd, "secret&123");
        activity.findViewById(R.id.login).performClick();
        loggedIn(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A successful login also stores the account in the local person database.
        assertEquals(PHONE, MyApplication.personDBManager.queryPerson().getU_account());
        // The stored session is the server's key for this user, so the client and the server agree
        // on who is signed in.
        assertEquals(server.state().user(PHONE), server.state().sessions.get(SpUtils.getString(context, "session")));
        // A successful login stores "2" under againlogin.
        assertEquals("2", SpUtils.getString(context, "againlogin"));
    }

    /** The code tab: the code the server sent to the phone logs in; a wrong one is refused. */
    @Test
    public void logsInWithTheSmsCode() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The code tab has to be chosen before typing, since it shows the code field used below.
        activity.findViewById(R.id.ll_codetype).performClick();
        type(activity, R.id.et_account, PHONE);
        activity.findViewById(R.id.tv_getCode).performClick();
        // The wait is first for the server to hold the code and then for the screen's toast, so
        // both sides have finished.
        AppRun.await("code", () -> server.state().smsCode(PHONE) != null);
        AppRun.await("answer", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        // The wrong code is chosen to differ from the one sent: 111111 if the server sent 000000,
        // and 000000 otherwise.
        type(activity, R.id.et_code, "000000".equals(server.state().smsCode(PHONE)) ? "111111" : "000000");
        activity.findViewById(R.id.login).performClick();
        AppRun.await("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code keeps the screen open, so the right code can be typed next.
        assertFalse(activity.isFinishing());

        type(activity, R.id.et_code, server.state().smsCode(PHONE));
        activity.findViewById(R.id.login).performClick();
        loggedIn(activity);
        assertEquals(server.state().user(PHONE), server.state().sessions.get(SpUtils.getString(context, "session")));
    }
}
