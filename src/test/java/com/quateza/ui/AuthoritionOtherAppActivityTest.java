/*
 * Robolectric test of signing in to a partner app from this one. One screen is opened with the
 * partner's package name, download URL and display name. Its login button is clicked twice. The
 * first time the package is not installed, so a browser view of the download URL starts. Then the
 * package manager is given a launcher activity for the package, and the second click launches it
 * with an authorization extra.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AuthoritionOtherAppActivityTest {

    /** Signing in hands the server's login to the partner app when it is installed, else opens its download. */
    @Test
    public void loginGoesToThePartnerAppOrItsDownload() throws Exception {
        AppServer server = AppRun.server();
        try {
            AppRun.signIn(server, CardtestActivityTest.PHONE, "abc12345");
            // Served by the local server, so the URL is built from its base URL.
            String download = server.baseUrl() + "download/promoter.apk";
            Intent start = new Intent(RuntimeEnvironment.getApplication(), AuthoritionOtherAppActivity.class)
                    .putExtra("packageName", "com.example.promoter").putExtra("addressUrl", download)
                    .putExtra("app_name", "推广助手").putExtra("logo_url", "");
            AuthoritionOtherAppActivity screen = Robolectric.buildActivity(AuthoritionOtherAppActivity.class, start).setup().get();
            assertEquals("推广助手", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
            // Nothing with this package name is installed yet, so this click opens the download.
            screen.findViewById(R.id.btn_login).performClick();
            AppRun.await("the download", () -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent browser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(download, browser.getDataString());

            ComponentName partner = new ComponentName("com.example.promoter", "com.example.promoter.MainActivity");
            ShadowPackageManager packages = shadowOf(screen.getPackageManager());
            // Adding the activity and a MAIN/LAUNCHER filter makes the package look installed and
            // launchable to the screen.
            packages.addActivityIfNotPresent(partner);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(partner, launcher);
            // The same button now starts the partner's launcher activity.
            screen.findViewById(R.id.btn_login).performClick();
            AppRun.await("the partner app", () -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent launched = shadowOf(screen).getNextStartedActivity();
            assertEquals(partner, launched.getComponent());
            // The login the server handed back travels to the partner app as this serializable
            // extra.
            assertNotNull(launched.getSerializableExtra("AuthorizationLoginBean"));
        } finally {
            server.stop();
        }
    }
}
