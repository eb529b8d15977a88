/*
 * Checks the screen for signing in again as the stored person, against a local AppServer started
 * before and stopped after each test: a first sign-in leaves a session, "againlogin" set to "3"
 * opens the short form, and submitting only the password must store a new session and change the
 * flag to "2".
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginPersonActivityTest {

    private static final String PHONE = "13800138000";

    private final Context context = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.server();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logging in again as the stored person: the password alone, the phone shown hidden. */
    @Test
    public void logsInAgainAsTheStoredPerson() throws Exception {
        // The session from the first sign-in, kept so the test can show the button replaced it.
        String before = AppRun.signIn(server, PHONE, "secret&123");
        SpUtils.putString(context, "againlogin", "3");
        LoginPersonActivity activity = Robolectric.buildActivity(LoginPersonActivity.class).setup().get();
        // The phone is masked to its first three and last four digits: 13800138000 shows as
        // 138****8000.
        assertEquals("138****8000", ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_pwd)).setText("secret&123");
        activity.findViewById(R.id.login).performClick();
        LoginActivityTest.loggedIn(activity);
        assertNotEquals(before, SpUtils.getString(context, "session"));
        assertEquals("2", SpUtils.getString(context, "againlogin"));
    }
}
