/*
 * Robolectric tests that drive registration against a local AppServer, which is started before
 * each test and stopped after it. The first test opens the register screen from the login screen
 * and waits for the code countdown to start. It types the SMS code read straight from the server's
 * state and checks that confirm stays disabled until the agreement box is ticked. It then checks
 * the server's user, the stored session, the local person record and the result handed back to
 * login. The second test shows that a phone already registered gets a refusal and no code.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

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
import server.User;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * The phone number the test types and then looks up in the server's state, so both sides refer
     * to the same account.
     */
    private static final String PHONE = "13900139000";

    /**
     * The application context, used to read the session that SpUtils stored after registration.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, so users, codes and sessions from one test are not seen
        // by another.
        server = AppRun.server();
    }

    @After
    public void stopServer() {
        // Stops the server even when the test failed, so the next test can start its own.
        server.stop();
    }

    /** From the login screen: register with the code the server sent, and come back logged in. */
    @Test
    public void registersWithTheSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // Login starts the register screen for a result; the intent is kept so the result can be
        // handed back to login at the end of the test.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(PHONE);
        activity.findViewById(R.id.tv_getCode).performClick();
        TextView codeButton = activity.findViewById(R.id.tv_getCode);
        // The code button shows only digits once the countdown has begun, which happens after the
        // code request went through and the server holds a code.
        AppRun.await("countdown", () -> codeButton.getText().toString().matches("\\d+"));
        ((EditText) activity.findViewById(R.id.et_code)).setText(server.state().smsCode(PHONE));
        ((EditText) activity.findViewById(R.id.et_password)).setText("se#cret&123");
        // Confirm must not be clickable before the agreement box is ticked.
        assertFalse(activity.findViewById(R.id.btn_confirm).isClickable());
        ((CheckBox) activity.findViewById(R.id.cb_xieyi)).setChecked(true);
        activity.findViewById(R.id.btn_confirm).performClick();
        AppRun.await("registered", () -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper by one second so work posted with a delay after the success
        // toast, such as finishing the screen, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());

        User user = server.state().user(PHONE);
        assertEquals("se#cret&123", user.password);
        // The session that SpUtils saved locally must map to this same user in the server's
        // session table.
        assertEquals(user, server.state().sessions.get(SpUtils.getString(context, "session")));
        assertEquals(PHONE, MyApplication.personDBManager.queryPerson().getU_account());
        // Robolectric does not pass results between activities built separately, so the test hands
        // the register screen's result code to login itself.
        shadowOf(login).receiveResult(intent, shadowOf(activity).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** A phone that is registered already gets no code. */
    @Test
    public void sendsNoCodeToARegisteredPhone() throws Exception {
        server.state().register(PHONE, "secret123");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(PHONE);
        activity.findViewById(R.id.tv_getCode).performClick();
        AppRun.await("refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // A null code means the server never issued one for this phone.
        assertNull(server.state().smsCode(PHONE));
    }
}
