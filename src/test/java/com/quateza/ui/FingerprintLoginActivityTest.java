/*
 * Robolectric tests of the fingerprint login screen, using Robolectric's fingerprint shadow as the
 * sensor. Before each test the user signs in and the session is kept, the device is given the
 * fingerprint feature with hardware and an enrolled finger, and only then is the screen built and
 * the main looper run for a second. Tests then report success or failure through the shadow and
 * check the screen's result, the stored values and the server's sessions; the server stops after
 * each test.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.quateza.AppRun;
import com.quateza.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppServer server;
    private String session;
    private ShadowFingerprintManager sensor;
    /**
     * The controller is kept so a test can drive the screen through pause, stop and destroy.
     */
    private ActivityController<FingerprintLoginActivity> screen;
    private FingerprintLoginActivity activity;

    @Before
    public void waitForAFinger() throws Exception {
        server = AppRun.server();
        session = AppRun.signIn(server, "13800138000", "secret123");
        ShadowPackageManager packageManager = Shadow.extract(context.getPackageManager());
        // The feature, hardware and enrolled finger are set before the screen is built, since
        // setup() runs its creation.
        packageManager.setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        screen = Robolectric.buildActivity(FingerprintLoginActivity.class).setup();
        activity = screen.get();
        // Advancing the main looper by one second lets work the screen posts in that time run
        // before a test starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void logsInWithARecognisedFinger() {
        sensor.authenticationSucceeds();
        // Idling the main looper runs the success callback's posted work before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A fingerprint login stores "2" under againlogin, as the password login does in
        // LoginActivityTest.
        assertEquals("2", SpUtils.getString(context, "againlogin"));
    }

    /** A screen left while it waits lets the sensor go. */
    @Test
    public void leavingTheScreenStopsWaitingForAFinger() {
        screen.pause().stop().destroy();
        // Once the screen is destroyed the shadow has no authentication waiting, so reporting
        // success throws IllegalStateException.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
    }

    /** The fifth finger that is not recognised logs the user out. */
    @Test
    public void logsOutAfterFiveUnknownFingers() throws Exception {
        // Four failures leave the server session in place.
        for (int i = 0; i < 4; i++) {
            sensor.authenticationFails();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.state().sessions.containsKey(session));
        // The fifth failure ends the session on the server and clears the stored one, while the
        // screen itself stays open.
        sensor.authenticationFails();
        AppRun.await("logout", () -> !server.state().sessions.containsKey(session));
        AppRun.await("local logout", () -> SpUtils.getString(context, "session").isEmpty());
        assertFalse(activity.isFinishing());
    }
}
