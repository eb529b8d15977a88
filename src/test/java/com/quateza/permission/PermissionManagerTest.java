/*
 * Tests PermissionManager's builder against a real activity that forwards system results back
 * through PermissionManager.onRequestPermissionsResult to its PermissionCallbacks. Each test
 * covers one path: a refusal by the system, a permission already held and answered without asking,
 * and a case needing a rationale that is handed to a PermissionDeniedListener. events logs each
 * callback as text, so request code and permissions are checked in one assert.
 */
package com.quateza.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private static final String CAMERA = Manifest.permission.CAMERA;

    /** A screen that writes the singular name set, as most of the app's screens do. */
    public static class CameraScreen extends Activity implements PermissionCallbacks {
        final List<String> events = new ArrayList<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // This forwarding is what routes the system's answer to onPermissionGranted or
            // onPermissionDenied on the same screen.
            PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }

        @Override
        public void onPermissionGranted(int requestCode, List<String> perms) {
            events.add("granted " + requestCode + " " + perms);
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> perms) {
            events.add("denied " + requestCode + " " + perms);
        }
    }

    /**
     * JUnit makes a new test instance per method, so each test gets its own screen and an empty
     * events list.
     */
    private final CameraScreen screen = Robolectric.buildActivity(CameraScreen.class).setup().get();

    @Test
    public void aRefusalFromTheSystemReachesTheScreensDenialMethod() {
        PermissionManager.with(screen).requestCode(7).permission(CAMERA).request();

        // The request must have reached the system; the test then plays back the system's refusal
        // through the screen.
        assertArrayEquals(new String[]{CAMERA}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        screen.onRequestPermissionsResult(7, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList("denied 7 [" + CAMERA + "]"), screen.events);
    }

    @Test
    public void aPermissionAlreadyHeldReachesTheGrantMethodAtOnce() {
        // With the permission held in advance, start must report the grant at once and record no
        // system request.
        shadowOf(screen.getApplication()).grantPermissions(CAMERA);

        PermissionManager.with(screen).requestCode(8).permissions(CAMERA).start();

        assertEquals(null, shadowOf(screen).getLastRequestedPermission());
        assertEquals(Collections.singletonList("granted 8 [" + CAMERA + "]"), screen.events);
    }

    @Test
    public void aPermissionRefusedBeforeAsksTheListenerInItsOwnNameAndCancelDenies() {
        // When a rationale is due, send hands the request to the listener instead of asking the
        // system; cancel on that request then reports a denial with the same code.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        final List<PermissionRequest> asked = new ArrayList<>();

        PermissionManager.with(screen).requestCode(9).permission(CAMERA).onDenied(new PermissionDeniedListener() {
            @Override
            public void onPermissionRationale(int requestCode, PermissionRequest request) {
                asked.add(request);
            }
        }).send();
        assertEquals(null, shadowOf(screen).getLastRequestedPermission());
        asked.get(0).cancel();

        assertEquals(Collections.singletonList("denied 9 [" + CAMERA + "]"), screen.events);
    }
}
