/*
 * Tests the launch flow. A launch shows the privacy policy and then asks for permissions, moves to
 * the server's adverts and from there to MainActivity, or quits on cancel. When the policy and
 * adverts were seen before, the launch goes straight to MainActivity, and it still gets there when
 * the server cannot be reached. The static helpers launch the app as the phone does, grant what it
 * asks for, and find the next screen it started while skipping the permission dialog's intent.
 * ActFingerline-style tests elsewhere reuse nextScreen and grantAsked, which is why they are
 * public.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /** Started by the launcher intent, as the phone starts the app. */
    static LaunchActivity launch() {
        // The launch intent comes from the package manager, so the activity gets the action and
        // category a phone's launcher sends.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.quateza.dsmobleps");
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    /** The next screen the activity started (skipping the system's permission dialog). */
    public static Intent nextScreen(Activity activity) {
        // The empty loop drops started intents that have no component, which is how the system
        // permission dialog's intent shows here. It returns the first explicit screen, or null
        // when the queue is empty.
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        return next;
    }

    /** The user allows what the activity asked for in the system's permission dialog. */
    public static void grantAsked(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The permissions are granted on the application before the callback, so checks made
        // inside onRequestPermissionsResult already see them.
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every asked permission
        // is reported granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    /**
     * Grants the five permissions the launch would ask for, so a test that starts with them
     * granted gets no request.
     */
    private static void grantedBefore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void agreedPolicyLeadsThroughTheServersAdvertsToMain() throws Exception {
        AppServer server = AppRun.server();
        try {
            LaunchActivity launch = launch();
            // A non-empty statusColor shows that the advert data has been stored, so both the
            // policy dialog and the adverts are ready before clicking.
            AppRun.await("privacy policy and adverts", () -> ShadowDialog.getLatestDialog() != null
                    && !SpUtils.getString(launch, "statusColor").isEmpty());
            Dialog privacy = ShadowDialog.getLatestDialog();
            privacy.findViewById(R.id.tv_confrim).performClick();
            // Agreeing stores privateId "3" straight away, before any permission is granted.
            assertEquals("3", SpUtils.getString(launch, "privateId"));
            grantAsked(launch);
            // Two seconds of main-looper time let the delayed move to the next screen run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            Intent advert = nextScreen(launch);
            assertEquals(AdvertActivity.class.getName(), advert.getComponent().getClassName());
            // The advert intent carries the server's two adverts as a serializable list.
            assertEquals(2, ((List<?>) advert.getSerializableExtra("content")).size());
            assertEquals("1", SpUtils.getString(launch, "launch_id"));
            assertTrue(launch.isFinishing());

            AdvertActivity adverts = Robolectric.buildActivity(AdvertActivity.class, advert).setup().get();
            MZBannerView banner = (MZBannerView) adverts.findViewById(R.id.banner);
            // The second banner page is selected without animation, and idling lets the pager
            // settle so getCurrentView returns that page.
            banner.getViewPager().setCurrentItem(1, false);
            shadowOf(Looper.getMainLooper()).idle();
            banner.getCurrentView().performClick();
            assertEquals(MainActivity.class.getName(), nextScreen(adverts).getComponent().getClassName());
            assertEquals(0, ShadowToast.shownToastCount()); // 友盟等初始化无失败提示
        } finally {
            server.stop();
        }
    }

    @Test
    public void cancelledPolicyQuitsWithoutStoringIt() throws Exception {
        AppServer server = AppRun.server();
        try {
            LaunchActivity launch = launch();
            AppRun.await("privacy policy", () -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
            // Three seconds is longer than the two seconds the agreed flow needs, so any delayed
            // move would already have happened.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            assertTrue(launch.isFinishing());
            // An empty string is what getString gives for a key never stored, so cancelling stores
            // nothing.
            assertEquals("", SpUtils.getString(launch, "privateId"));
            assertNull(shadowOf(launch).getLastRequestedPermission());
            assertNull(nextScreen(launch));
        } finally {
            server.stop();
        }
    }

    /** is_show 1 shows the adverts once: a launch that has seen them, with the policy agreed, goes to MainActivity. */
    @Test
    public void advertsSeenAndPolicyAgreedGoStraightToMain() throws Exception {
        AppServer server = AppRun.server();
        try {
            grantedBefore();
            // Stores the same values the agreed flow leaves behind, as a returning launch would
            // find them.
            SpUtils.putString(RuntimeEnvironment.getApplication(), "privateId", "3");
            SpUtils.putString(RuntimeEnvironment.getApplication(), "launch_id", "1");
            LaunchActivity launch = launch();
            AppRun.await("adverts", () -> !SpUtils.getString(launch, "statusColor").isEmpty());
            // A one-element array lets the lambda keep the intent it found.
            Intent[] next = new Intent[1];
            AppRun.await("the next screen", () -> {
                // Each poll advances the main looper by 500 ms, so delayed launch steps run while
                // the test waits on the server-loaded adverts.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return (next[0] = nextScreen(launch)) != null;
            });

            // No dialog at all: the policy is not shown again once privateId is stored.
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerStillLeadsToMain() throws Exception {
        AppServer server = AppRun.server();
        // The server is stopped before launch, so every request fails and the not_net toast is
        // shown.
        server.stop();
        grantedBefore();
        LaunchActivity launch = launch();
        String notNet = launch.getString(R.string.not_net);
        AppRun.await("network failure", () -> notNet.equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(MainActivity.class.getName(), nextScreen(launch).getComponent().getClassName());
    }
}
