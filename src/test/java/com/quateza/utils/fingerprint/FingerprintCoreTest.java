/*
 * Drives FingerprintCore against Robolectric's fingerprint shadow. Setup before each test reports
 * the hardware as present with a finger enrolled. The test then records each callback as a string
 * and checks the order they arrived in and the listening state at the end.
 */
package com.quateza.utils.fingerprint;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FingerprintCoreTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Shadow of the device's FingerprintManager, through which the test makes the sensor fail or
     * succeed. It is set in enrolFinger before each test.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void enrolFinger() {
        // The package feature flag and the shadow's hardware and enrolment flags are all set, so
        // the sensor counts as present and enrolled whichever of these is consulted.
        ShadowPackageManager packageManager = Shadow.extract(context.getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
    }

    /** In the name set of the account-security screen. */
    @Test
    public void eachOutcomeReachesTheScreensOwnNames() {
        FingerprintCore core = new FingerprintCore(context);
        core.setAuthCallback(new FingerprintCore.FingerprintAuthCallback() {
            @Override
            public void onAvailabilityChanged(boolean available) {
                events.add("available " + available);
            }

            @Override
            public void onAuthSucceeded() {
                events.add("succeeded");
            }

            @Override
            public void onAuthFailed(int code) {
                events.add("failed");
            }
        });
        // The test expects startListening to report availability true before any scan. One failed
        // scan and then one successful scan follow, in that order.
        core.startListening();
        sensor.authenticationFails();
        sensor.authenticationSucceeds();

        assertEquals(Arrays.asList("available true", "failed", "succeeded"), events);
        // The success still arrived after the failure, so a failed scan must not end listening. A
        // success is expected to end it.
        assertEquals(false, core.isListening());
    }
}
