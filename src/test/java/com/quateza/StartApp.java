/*
 * Walks the app from its launcher through each screen it opens, acting as a user on the screens it
 * knows and saving each as a PNG. start resolves the launcher intent, builds and resumes that
 * activity, lets time run, saves a shot, then asks use for the next intent; the loop ends when use
 * returns null. use, started and run all rely on until, which advances the main looper's clock and
 * the wall clock together in 20 ms steps while polling a condition. save numbers its files through
 * the shared shot counter, so they sort in the order taken.
 */
package com.quateza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quateza.dsmobleps.R;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.ui.AdvertActivity;
import com.quateza.ui.LaunchActivity;
import com.quateza.ui.MainActivity;
import com.quateza.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The program's start: runs the app under Robolectric as a phone does, against the server
 * replacement already running at -Dserver.url (default http://127.0.0.1:8080/). The manifest's
 * MyApplication, then the launcher LaunchActivity (privacy policy agreed, permissions granted as a
 * user grants them), then AdvertActivity (turned to its last page and tapped) or MainActivity with
 * its tabs, and any screen the home opens over it. Prints each screen's name and saves a PNG of it
 * (and of its dialogs) under target/screens/.
 * Not a test (surefire picks it up only by name):
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dserver.url=http://127.0.0.1:8080/
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final File screens = new File("target/screens");
    /**
     * Incremented before each save, so the first file is 01-<name>.png and later ones sort after
     * it.
     */
    private int shot = 0;

    @Test
    public void start() throws Exception {
        String url = System.getProperty("server.url", "http://127.0.0.1:8080/");
        // Any HTTP status counts as running; only a connection failure stops the run. The message
        // is printed as well as thrown so it shows in the console.
        try {
            ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        } catch (IOException e) {
            String message = "The server replacement is not running at " + url + " (" + e + "). Start it first: "
                    + "mvn -q test-compile exec:java -Dexec.mainClass=server.AppServer -Dexec.classpathScope=test -Dserver.port=<its port>";
            System.out.println(message);
            throw new AssertionError(message);
        }
        AppConfig.setBaseUrl(url);
        AppConfig.setServicesUrl(url);
        screens.mkdirs();

        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + ", server: " + url);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Each pass replaces intent with the one the current screen started. A screen that starts
        // nothing, or one that use does not handle, ends the walk.
        while (intent != null) {
            // setup() takes the activity through create, start and resume, and window focus is
            // given as a phone gives it. Then 1.5 s passes for timers and network answers before
            // the shot.
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().windowFocusChanged(true).get();
            run(1500);
            System.out.println("screen: " + screen.getClass().getSimpleName());
            save(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
            intent = use(screen);
        }
    }

    /** Does on each screen what a user does there; returns the next screen's intent, null at the end. */
    private Intent use(Activity screen) throws Exception {
        if (screen instanceof LaunchActivity) {
            Dialog privacy = ShadowDialog.getLatestDialog();
            if (privacy != null && privacy.isShowing()) {
                save("LaunchActivity-privacy", privacy.getWindow().getDecorView());
                System.out.println("privacy policy: agreed");
                privacy.findViewById(R.id.tv_confrim).performClick();
            }
            // Only the most recent permission request is answered, once per pass of use.
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            if (asked != null) {
                System.out.println("permissions: granted");
                shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
                // A new int array is all zeros, which equals PERMISSION_GRANTED, so the activity
                // sees every requested permission granted.
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            }
        } else if (screen instanceof AdvertActivity) {
            MZBannerView banner = (MZBannerView) screen.findViewById(R.id.banner);
            // The adapter's count decides the last index: with 3 pages, last is 2 and the message
            // reads page 3 of 3.
            int last = banner.getViewPager().getAdapter().getCount() - 1;
            // Jumping without smooth scrolling, then running 100 ms, lets the pager settle so that
            // getCurrentView returns the last page's view.
            banner.getViewPager().setCurrentItem(last, false);
            run(100);
            System.out.println("advert: page " + (last + 1) + " of " + (last + 1) + " tapped");
            banner.getCurrentView().performClick();
        } else if (screen instanceof MainActivity) {
            ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.gv_botttom);
            // The tab bar fills only after its data arrives, so this waits up to 15 s for the
            // first child before reading the labels.
            until(() -> tabs.getChildCount() > 0, 15000);
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < tabs.getChildCount(); i++) {
                names.append(i == 0 ? "" : " | ").append(((TextView) tabs.getChildAt(i).findViewById(R.id.tab_text)).getText());
            }
            System.out.println("tabs: " + names);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    save("MainActivity-dialog", dialog.getWindow().getDecorView());
                }
            }
            // 首页标题栏下的内容可滚动：滚到底再存一张（费率、服务图标、横幅）
            ViewGroup services = (ViewGroup) screen.findViewById(R.id.gv_service);
            until(() -> services.getChildCount() > 0, 15000);
            ViewParent page = services.getParent();
            // Climbs from the services grid to its nearest ScrollView ancestor; the grid is
            // expected to sit inside one.
            while (!(page instanceof ScrollView)) {
                page = page.getParent();
            }
            ((ScrollView) page).fullScroll(View.FOCUS_DOWN);
            run(300);
            save("MainActivity-scrolled", screen.getWindow().getDecorView());
            // 首页可能在其上再开一屏（如移动 POS 服务的下载页）：跟过去
            return started(screen, 3000);
        } else {
            return null; // 此屏等待用户操作：到此为止
        }
        // Reached only for LaunchActivity and AdvertActivity, each of which leads on to another
        // screen, so a long wait is given.
        return started(screen, 15000);
    }

    /** The next screen the activity starts within millis, null if none. */
    private static Intent started(Activity screen, long millis) throws Exception {
        // A one-element array lets the lambda store the intent it polled. getNextStartedActivity
        // removes each intent it returns, so an intent without a component is dropped and polling
        // goes on.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null && next[0].getComponent() != null, millis);
        return next[0] != null && next[0].getComponent() != null ? next[0] : null;
    }

    /** Lets time pass on the phone's clock and the wall clock alike, so timers fire and answers arrive. */
    private static void run(long millis) throws Exception {
        // A condition that never holds makes until run for the full time.
        until(() -> false, millis);
    }

    private static void until(Callable<Boolean> done, long millis) throws Exception {
        // Each step sleeps 20 ms and advances the looper 20 ms, so 1500 ms is 75 steps. The
        // condition is checked before every step, and the loop just ends when time runs out,
        // without failing.
        for (long t = 0; t < millis && !done.call(); t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private void save(String name, View view) throws IOException {
        // The bitmap has the view's laid-out size, so the decor view gives the whole window. A
        // dialog has its own window and is saved from its own decor view.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
