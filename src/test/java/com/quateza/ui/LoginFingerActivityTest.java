/*
 * Tests logging in again, by gesture or by fingerprint, for an account that is already signed in.
 * The setup marks the app as needing verification and sets the try count to five. draw() feeds
 * touch events across a three-by-three grid, and the fingerprint test drives Robolectric's
 * fingerprint manager shadow. Each test checks whether the page finishes with a result or sends
 * the user to the password login.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.mzbanner.fingerline.Lock9View;
import com.quateza.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFingerActivityTest {

    private static final String PHONE = "13800138000";

    private final Context context = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void signIn() throws Exception {
        server = AppRun.server();
        AppRun.signIn(server, PHONE, "secret123");
        // 重新打开应用后需要验证；MainActivity 在登录后把手势的尝试次数置为 5
        SpUtils.putString(context, "againlogin", "1");
        // The try count is stored under a key prefixed with the phone number, so it is kept per
        // account.
        SpUtils.putInt(context, PHONE + "errorlogin_count", 5);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Draws through the cells in order, as ActFingerlineActivityTest does. */
    static void draw(Activity activity, int... cells) {
        // Laying the view out at 300 by 300 gives each of the nine cells a 100-pixel square,
        // numbered 1 to 9 row by row. For cell 6, x = (5 % 3 + 0.5) * 100 = 250 and y = (5 / 3 +
        // 0.5) * 100 = 150, which is the centre of row two, column three.
        Lock9View view = (Lock9View) activity.findViewById(R.id.lock_9_view);
        view.layout(0, 0, 300, 300);
        for (int i = 0; i < cells.length; i++) {
            float x = ((cells[i] - 1) % 3 + 0.5f) * 100;
            float y = ((cells[i] - 1) / 3 + 0.5f) * 100;
            long now = SystemClock.uptimeMillis();
            // The first cell gets a DOWN event and later cells get MOVE events, so a one-cell
            // gesture sends a DOWN and then an UP at the same point.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** The stored gesture logs in again; a wrong one costs a try. */
    @Test
    public void logsInAgainWithTheGesture() {
        // The stored gesture "1596" is the cells 1, 5, 9, 6 in drawing order.
        SpUtils.putString(context, PHONE + "fingerprint_pwd", "1596");
        LoginFingerActivity activity = Robolectric.buildActivity(LoginFingerActivity.class).setup().get();
        // Ending on cell 8 rather than 6 costs one try, taking the count from five to four, as the
        // hint shows.
        draw(activity, 1, 5, 9, 8);
        assertEquals("手势密码不正确,剩余尝试次数4", ((TextView) activity.findViewById(R.id.hint_desc_tv)).getText().toString());
        assertFalse(activity.isFinishing());

        draw(activity, 1, 5, 9, 6);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("2", SpUtils.getString(context, "againlogin"));
        // A successful login restores the count to five.
        assertEquals(5, SpUtils.getInt(context, PHONE + "errorlogin_count"));
    }

    /** With the tries used up, any gesture sends the user to log in with the password. */
    @Test
    public void sendsToThePasswordOnceTheTriesAreUsedUp() {
        SpUtils.putString(context, PHONE + "fingerprint_pwd", "1596");
        SpUtils.putInt(context, PHONE + "errorlogin_count", 2);
        LoginFingerActivity activity = Robolectric.buildActivity(LoginFingerActivity.class).setup().get();
        // The wrong gesture drops the count from two to one.
        draw(activity, 1, 2, 3);
        assertEquals(1, SpUtils.getInt(context, PHONE + "errorlogin_count"));
        // With one try left, even the stored gesture is not accepted, and the page opens
        // LoginPersonActivity for a result instead of finishing.
        draw(activity, 1, 5, 9, 6);
        assertFalse(activity.isFinishing());
        assertEquals(LoginPersonActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Fingerprint login on: the dialog waits for the sensor, and a recognised finger logs in. */
    @Test
    public void logsInAgainWithTheFingerprint() {
        ShadowPackageManager packageManager = Shadow.extract(context.getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        // Fingerprint login is switched on per account by storing "true" under the phone-prefixed
        // key.
        SpUtils.putString(context, PHONE + "fingerprint", "true");

        LoginFingerActivity activity = Robolectric.buildActivity(LoginFingerActivity.class).setup().get();
        // One second of main-looper work lets the page show its dialog and start listening before
        // the sensor is driven.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A finger that is not recognised leaves the page open, and a later success still logs in.
        sensor.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("2", SpUtils.getString(context, "againlogin"));
    }
}
