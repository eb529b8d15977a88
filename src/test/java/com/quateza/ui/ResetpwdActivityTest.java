/*
 * Robolectric tests of the password reset screen against a local AppServer that starts each test
 * with PHONE registered under an old password. askForACode opens the screen, requests a code and
 * waits for the toast confirming it was sent. The test then reads the real code from the server's
 * state. One test sets a new password, returns to login and checks that the new password signs in.
 * The other types a code different from the one sent and checks that the screen refuses it at once
 * and leaves the password and the code untouched on the server.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

@RunWith(RobolectricTestRunner.class)
public class ResetpwdActivityTest {

    private static final String PHONE = "13800138000";

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.server();
        // The account must exist before a reset is possible, and its old password lets the
        // wrong-code test show that nothing changed.
        server.state().register(PHONE, "forgotten1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The sent-code toast shows PHONE with its middle four digits masked; waiting for it ensures
     * the server already holds a code for PHONE.
     */
    private ResetpwdActivity askForACode(Intent intent) throws Exception {
        ResetpwdActivity activity = Robolectric.buildActivity(ResetpwdActivity.class, intent).setup().get();
        type(activity, R.id.et_phone, PHONE);
        activity.findViewById(R.id.tv_getCode).performClick();
        AppRun.await("code", () -> "验证码已发送至138****8000".equals(ShadowToast.getTextOfLatestToast()));
        return activity;
    }

    /** From the login screen: a new password set with the SMS code, then a login with it. */
    @Test
    public void resetsThePasswordAndLogsInWithTheNewOne() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_topwd).performClick();
        // Unlike registration, login starts this screen without asking for a result.
        ResetpwdActivity activity = askForACode(shadowOf(login).getNextStartedActivity());
        type(activity, R.id.et_code, server.state().smsCode(PHONE));
        type(activity, R.id.et_password, "remember#ed2");
        activity.findViewById(R.id.btn_confirm).performClick();
        // The screen finishes only after the server accepted the new password, so the toast can be
        // checked right after without waiting.
        AppRun.await("reset", activity::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_account, PHONE);
        type(login, R.id.et_pwd, "remember#ed2");
        login.findViewById(R.id.login).performClick();
        // Reuses the login check from LoginActivityTest to confirm the new password signs in.
        LoginActivityTest.loggedIn(login);
    }

    /** A code that does not match the signature the server sent is refused before anything is sent. */
    @Test
    public void refusesAWrongCodeItself() throws Exception {
        ResetpwdActivity activity = askForACode(new Intent());
        String code = server.state().smsCode(PHONE);
        // Picks whichever of two fixed codes differs from the one the server sent, so the typed
        // code is always wrong.
        type(activity, R.id.et_code, code.equals("123456") ? "654321" : "123456");
        type(activity, R.id.et_password, "remember#ed2");
        activity.findViewById(R.id.btn_confirm).performClick();
        // Asserted right after the click with no wait, so the refusal happens within the click
        // itself and no request is awaited.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The old password and the stored code are both still in place after the refusal.
        assertEquals("forgotten1", server.state().user(PHONE).password);
        assertNotNull(server.state().smsCode(PHONE));
    }
}
