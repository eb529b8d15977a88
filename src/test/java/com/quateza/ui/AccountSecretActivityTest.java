/*
 * Robolectric tests for the account-and-security screen. Each test starts a fresh local server,
 * signs the test phone in and opens the screen with a title. The tests then work the gesture
 * switch, the fingerprint switch and the logout button. They check the switches, the values kept
 * through SpUtils, the server's sessions and the stored person. Gesture and logout run over the
 * network, so they wait with AppRun.await. The fingerprint test drives the main looper by hand
 * around the shadowed sensor.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;

import com.quateza.AppRun;
import com.quateza.dsmobleps.MyApplication;
import com.quateza.dsmobleps.R;
import com.quateza.mzbanner.fingerline.ActFingerlineActivity;
import com.quateza.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSecretActivityTest {

    /**
     * Used both as the sign-in account and as the prefix of the per-user preference keys checked
     * below, so it must match the account signIn creates.
     */
    private static final String PHONE = "13800138000";

    private final Application context = RuntimeEnvironment.getApplication();
    private AppServer server;
    private String session;
    private AccountSecretActivity activity;

    @Before
    public void signIn() throws Exception {
        server = AppRun.server();
        // The returned session token is kept so logsOut can check that the server dropped exactly
        // this session.
        session = AppRun.signIn(server, PHONE, "secret123");
        // Built only after signIn so the screen starts with the stored session and person already
        // in place.
        activity = Robolectric.buildActivity(AccountSecretActivity.class,
                new Intent().putExtra("title", "账户与安全")).setup().get();
    }

    @After
    public void stopServer() {
        // Stops the server after every test, including failed ones, so each test begins with a
        // fresh server from AppRun.server().
        server.stop();
    }

    /** The user's own touch on a switch (the screen ignores changes it makes itself). */
    private void touch(int id) {
        Switch view = activity.findViewById(id);
        // The switch is marked pressed only for the click and cleared right after, so nothing
        // later in the test is taken for a user touch.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    private void confirmPassword(String password) {
        // Reads the dialog most recently shown, which is the password prompt that touching the
        // switch opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.findViewById(R.id.btn_comfrim).performClick();
    }

    /** Gesture login is turned on after the login password is confirmed; a wrong one is refused. */
    @Test
    public void turnsGestureLoginOnAfterThePassword() throws Exception {
        touch(R.id.switch_fingerline);
        confirmPassword("wrong123");
        // Waits for the server's refusal toast before checking that nothing was started, so the
        // check does not run before the reply arrives.
        AppRun.await("refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        confirmPassword("secret123");
        // The right password leads to the gesture screen, started for a result.
        AppRun.await("gesture screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent gesture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActFingerlineActivity.class.getName(), gesture.getComponent().getClassName());
        // The gesture activity is never built here, only its result is fed back, so the pattern it
        // would save is written under the phone-prefixed key directly.
        SpUtils.putString(context, PHONE + "fingerprint_pwd", "1596");
        shadowOf(activity).receiveResult(gesture, Activity.RESULT_OK, null);
        assertTrue(((Switch) activity.findViewById(R.id.switch_fingerline)).isChecked());
        // Besides checking the switch, the RESULT_OK path also sets "againlogin" to "2".
        assertEquals("2", SpUtils.getString(context, "againlogin"));
    }

    /** Fingerprint login is turned on by a recognised finger. */
    @Test
    public void turnsFingerprintLoginOnWithAFinger() {
        // The package manager must report the fingerprint feature, and the sensor must report
        // hardware and an enrolled finger, before the switch is touched.
        ShadowPackageManager packageManager = Shadow.extract(context.getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);

        touch(R.id.switch_fingerprint);
        // Advances the main looper by one second so work posted with a delay by the touch runs
        // before the sensor reports success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sensor.authenticationSucceeds();
        // Runs the work posted by the success callback before the stored flag and the switch are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", SpUtils.getString(context, PHONE + "fingerprint"));
        assertTrue(((Switch) activity.findViewById(R.id.switch_fingerprint)).isChecked());
    }

    /** Logging out ends the session on the server and forgets the person here. */
    @Test
    public void logsOut() throws Exception {
        // No password prompt is involved, so one click starts the logout request.
        activity.findViewById(R.id.btn_exit).performClick();
        AppRun.await("logout", () -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server no longer holds the token from signIn, the saved session is an empty string,
        // and no person is left in the local database.
        assertFalse(server.state().sessions.containsKey(session));
        assertEquals("", SpUtils.getString(context, "session"));
        assertNull(MyApplication.personDBManager.queryPerson());
        // The next activity is read from the application, not from the screen, because
        // MainActivity is started through the application context.
        assertEquals(MainActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }
}
