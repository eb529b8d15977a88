/*
 * Exercises MainActivity's home tab against a local AppServer. signedIn and main come from
 * MainActivityTest, and nextScreen and grantAsked from LaunchActivityTest. home() waits until
 * server data has filled the service grid. Tests change the server's seed before opening the
 * screen so the home data is served altered. They then check routing from service and banner taps,
 * layout on two screen sizes, rate-tier pricing, and the update download through to an install
 * intent. Every test stops its server in finally.
 */
package com.quateza.fragment;

import static com.quateza.ui.LaunchActivityTest.grantAsked;
import static com.quateza.ui.LaunchActivityTest.nextScreen;
import static com.quateza.ui.MainActivityTest.main;
import static com.quateza.ui.MainActivityTest.signedIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.quateza.AppRun;
import com.quateza.downapp.DownloadActivity;
import com.quateza.dsmobleps.BuildConfig;
import com.quateza.dsmobleps.R;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.ui.MainActivity;
import com.quateza.ui.OrderListsNewActivity;
import com.quateza.ui.ShareFriendsActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class Fragment_Home_NewTest {

    /** MainActivity's home tab once the server's home data is on it. */
    public static View home(MainActivity main) throws Exception {
        // The fragment is looked up by the tag "home". Its grid gets an adapter and children only
        // after the home data arrives, hence the wait.
        View home = main.getSupportFragmentManager().findFragmentByTag("home").getView();
        GridView grid = (GridView) home.findViewById(R.id.gv_service);
        AppRun.await("home data", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return home;
    }

    @Test
    public void bannersAndServicesFromTheServerRouteBySkip() throws Exception {
        AppServer server = AppRun.server();
        try {
            signedIn(server);
            MainActivity main = main().get();
            View home = home(main);
            assertEquals("欢迎使用，张三", ((TextView) home.findViewById(R.id.tv_welcome)).getText().toString());
            GridView grid = (GridView) home.findViewById(R.id.gv_service);
            // All eight service entries of the seeded home data reach the adapter.
            assertEquals(8, grid.getAdapter().getCount());
            // Taps the first service cell, which routes to the order list with its title passed as
            // an extra.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            Intent orders = nextScreen(main);
            assertEquals(OrderListsNewActivity.class.getName(), orders.getComponent().getClassName());
            assertEquals("交易记录", orders.getStringExtra("title"));

            Thread.sleep(1000); // MainUtils.isFastClick drops a second tap within a second
            ((MZBannerView) home.findViewById(R.id.mMZBanner)).getCurrentView().performClick();
            Intent share = nextScreen(main);
            assertEquals(ShareFriendsActivity.class.getName(), share.getComponent().getClassName());
            assertEquals("邀请好友赚收益", share.getStringExtra("title"));
        } finally {
            server.stop();
        }
    }

    /** The amount and 收款 take room on the page (all under the title bar scrolls), whichever layout the screen picks. */
    private static void moneyInputAndCollectButtonShow() throws Exception {
        // Shared body of the two screen-size tests. Each run starts its own server and checks that
        // both views have a non-zero width and height on that configuration.
        AppServer server = AppRun.server();
        try {
            signedIn(server);
            View home = home(main().get());
            for (int id : new int[]{R.id.et_money, R.id.btn_shoukuan}) {
                View view = home.findViewById(id);
                assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Runs on the default Robolectric qualifiers, a smaller screen than the tall case below.
     */
    @Test
    public void moneyInputAndCollectButtonShowOnAShortScreen() throws Exception {
        moneyInputAndCollectButtonShow();
    }

    /**
     * A 360 by 780 dp screen, so resources may resolve to a different layout variant.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void moneyInputAndCollectButtonShowOnATallScreen() throws Exception {
        moneyInputAndCollectButtonShow();
    }

    /** A rate tab's tiers: the amount picks the tier (above the last tier's minimum, the last), the fee rounds up to the cent. */
    @Test
    public void rateTabsPriceTheTypedAmount() throws Exception {
        AppServer server = AppRun.server();
        try {
            signedIn(server);
            // The third border_ability entry is the tab reached through rl_face below. Setting
            // status 2 and a message makes the app refuse it with that message.
            JsonObject face = server.state().seed.getAsJsonObject("home").getAsJsonArray("border_ability").get(2).getAsJsonObject();
            face.addProperty("status", "2");
            face.addProperty("message", "刷脸付暂未开放");
            View home = home(main().get());
            TextView rate = (TextView) home.findViewById(R.id.tv_rate);
            TextView fee = (TextView) home.findViewById(R.id.tv_shouxufei);
            TextView arrival = (TextView) home.findViewById(R.id.tv_daozhang);
            EditText money = (EditText) home.findViewById(R.id.et_money);

            // 500 falls in the 0.38% tier: 500 × 0.0038 = 1.90 fee, and 500 − 1.90 = 498.10
            // arrives.
            money.setText("500");
            assertEquals("标准费率：0.38%", rate.getText().toString());
            assertEquals("手续费：1.90元", fee.getText().toString());
            assertEquals("实际到账：498.10元", arrival.getText().toString());
            // 2000 is above the last tier's minimum, so the last tier applies: 2000 × 0.006 = 12
            // plus the fixed 1 gives 13.00, leaving 1987.00.
            money.setText("2000");
            assertEquals("标准费率：0.60%+1", rate.getText().toString());
            assertEquals("手续费：13.00元", fee.getText().toString());
            assertEquals("实际到账：1987.00元", arrival.getText().toString());

            // Switching to the QR-code tab reprices the same 2000 at 0.55%, giving 11.00, and
            // stores that tab's channel code.
            home.findViewById(R.id.rl_ewm).performClick();
            assertEquals("标准费率：0.55%", rate.getText().toString());
            assertEquals("手续费：11.00元", fee.getText().toString());
            assertEquals("20002", SpUtils.getPref(home.getContext(), "channelCode"));
            // The disabled face tab shows the server's message and leaves the stored channel code
            // as it was.
            home.findViewById(R.id.rl_face).performClick();
            assertEquals("刷脸付暂未开放", ShadowToast.getTextOfLatestToast());
            assertEquals("20002", SpUtils.getPref(home.getContext(), "channelCode"));
        } finally {
            server.stop();
        }
    }

    /** A newer release on the server: the update screen downloads the package the server serves. */
    @Test
    public void updatePromptDownloadsTheServedPackage() throws Exception {
        AppServer server = AppRun.server();
        try {
            JsonObject release = server.state().seed.getAsJsonObject("release");
            // A release code one above the build's versionCode makes the server report a newer
            // version.
            release.addProperty("code", BuildConfig.versionCode + 1);
            release.addProperty("version", "1.6.1");
            signedIn(server);
            MainActivity main = main().get();
            Intent[] update = new Intent[1];
            // The prompt opens asynchronously, so the next started activity is polled; the
            // one-slot array lets the lambda hand back the intent it found.
            AppRun.await("update prompt", () -> (update[0] = nextScreen(main)) != null);
            assertEquals(DownloadActivity.class.getName(), update[0].getComponent().getClassName());
            assertEquals(server.baseUrl() + "download/dsmobleps.apk", update[0].getStringExtra(DownloadActivity.EXTRA_URL));

            // One process runs every test: AppConfig.appDir lies in the first test's storage, and
            // FileProvider keeps the roots it read first. Here shared storage is the device root, read anew.
            ShadowEnvironment.setExternalStorageDirectory(Paths.get("/"));
            ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
            DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, update[0]).setup().get();
            assertEquals("1.6.1", ((TextView) download.findViewById(R.id.tv_version)).getText().toString());
            // Two description entries reach the release-notes list.
            assertEquals(2, ((ListView) download.findViewById(R.id.lv_listview)).getAdapter().getCount());
            Button button = (Button) download.findViewById(R.id.btn_update);
            button.performClick();
            // Grants the permission request raised by the update click, so the download can
            // proceed.
            grantAsked(download);
            // The button switches to the install label once the download has finished.
            AppRun.await("download", () -> button.getText().toString().equals(download.getString(R.string.app_updater_install)));

            File apk = new File(AppConfig.appDir + "兜刷_app.apk");
            // The file written to appDir must match the served bytes exactly.
            assertArrayEquals(server.state().files.get("download/dsmobleps.apk"), Files.readAllBytes(apk.toPath()));
            Intent install = shadowOf(download).getNextStartedActivity();
            // Other activities may have been started first; skips them until the ACTION_VIEW
            // intent that installs the package.
            while (!Intent.ACTION_VIEW.equals(install.getAction())) {
                install = shadowOf(download).getNextStartedActivity();
            }
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            server.stop();
        }
    }
}
