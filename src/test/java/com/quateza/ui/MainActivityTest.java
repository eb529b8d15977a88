/*
 * Robolectric tests of the home screen against a local AppServer, each started with AppRun.server
 * and stopped in a finally block. signedIn stores a session and then edits the server's copy of
 * the user. main builds MainActivity, gives it window focus and waits for the server's tabs to
 * fill the bottom grid. Other test classes reuse signedIn, main and dialogWith to reach the same
 * state. The tests check the tabs and their fragments, the profile saved to the local database,
 * the notice and bill dialogs, and the screens that link intents open.
 */
package com.quateza.ui;

import static com.quateza.ui.LaunchActivityTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.bean.HomeImgbean;
import com.quateza.bean.ZhangdanBean;
import com.quateza.dsmobleps.MyApplication;
import com.quateza.dsmobleps.R;
import com.quateza.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import server.AppServer;
import server.User;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String PHONE = "13800138000";

    /** A verified user signed in, as the login screens leave one. */
    public static User signedIn(AppServer server) throws Exception {
        AppRun.signIn(server, PHONE, "abc12345");
        User user = server.state().user(PHONE);
        // The server's user object is edited after sign-in, so these values show up in the
        // server's later answers; the tests below find status 6 and this name in the local
        // database once the home screen has fetched the profile.
        user.userStatus = 6;
        user.authStatus = 6;
        user.realName = "张三";
        return user;
    }

    /** Started as LaunchActivity and AdvertActivity start it, and given the window's focus. */
    public static ActivityController<MainActivity> main() throws Exception {
        // windowFocusChanged(true) runs after setup, so whatever the activity does on gaining
        // focus also happens here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().windowFocusChanged(true);
        GridView tabs = (GridView) controller.get().findViewById(R.id.gv_botttom);
        // The grid fills only after the server's tab list arrives, so callers get an activity
        // whose tabs already have child views to click.
        AppRun.await("tabs", () -> tabs.getAdapter() != null && tabs.getChildCount() > 0);
        return controller;
    }

    /** The shown dialog whose view holds this id. */
    public static Dialog dialogWith(int id) {
        // Returns the first showing dialog that contains the view, or null when none does; the
        // isShowing check skips dialogs that were recorded earlier but are no longer showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void showsTheServersTabsSavesTheProfileAndOpensTheNotice() throws Exception {
        AppServer server = AppRun.server();
        try {
            signedIn(server);
            MainActivity main = main().get();
            GridView tabs = (GridView) main.findViewById(R.id.gv_botttom);
            assertEquals(3, tabs.getAdapter().getCount());
            // Index 2 is the third and last of the three tabs.
            assertEquals("我的", ((TextView) tabs.getChildAt(2).findViewById(R.id.tab_text)).getText().toString());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
            // The profile is saved asynchronously, so the test waits for the real name set in
            // signedIn before it reads the status.
            AppRun.await("profile", () -> "张三".equals(MyApplication.getDbManager().queryPerson().getU_real_name()));
            assertEquals(6, MyApplication.getDbManager().queryPerson().getTranseform_user_status());

            AppRun.await("notice", () -> dialogWith(R.id.rl_info) != null);
            Dialog notice = dialogWith(R.id.rl_info);
            assertEquals("系统公告", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
            notice.findViewById(R.id.rl_info).performClick();
            // Tapping the notice's row starts MessageContentActivity; the started intent is then
            // used to build that screen and check its title.
            Intent content = nextScreen(main);
            assertEquals(MessageContentActivity.class.getName(), content.getComponent().getClassName());
            MessageContentActivity message = Robolectric.buildActivity(MessageContentActivity.class, content).setup().get();
            assertEquals("系统公告", ((TextView) message.findViewById(R.id.top_title)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void tabsShowTheFragmentOfTheirServerId() throws Exception {
        AppServer server = AppRun.server();
        try {
            signedIn(server);
            MainActivity main = main().get();
            GridView tabs = (GridView) main.findViewById(R.id.gv_botttom);
            // The click goes through the grid's item listener; idling the main looper then runs
            // the posted fragment change before the fragments are checked.
            tabs.performItemClick(tabs.getChildAt(2), 2, 2);
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(main.getSupportFragmentManager().findFragmentByTag("mine").isVisible());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isHidden());
            // The clicked tab's bean records the selection.
            assertTrue(((HomeImgbean) tabs.getAdapter().getItem(2)).isCheck());
        } finally {
            server.stop();
        }
    }

    /** A credit card whose repayment day is three days off shows in the bill dialog. */
    @Test
    public void billsDueSoonShowInTheBillDialog() throws Exception {
        AppServer server = AppRun.server();
        try {
            User user = signedIn(server);
            String session = com.quateza.utils.SpUtils.getValue(RuntimeEnvironment.getApplication(), "session");
            // Binds a card through the server's own endpoint, so user.creditCards holds it at
            // index 0 for the edits below.
            AppRun.get(AppConfig.recordBindBankUrl + session + "&bankId=1&cardNumber=6253300000000013&phone=" + PHONE);
            Calendar due = Calendar.getInstance();
            // Three days ahead of today, keeping only the day of the month; for example, on the
            // 29th of a 31-day month this gives 1, the next month's day.
            due.add(Calendar.DAY_OF_MONTH, 3);
            user.creditCards.get(0).open = "1";
            user.creditCards.get(0).day = String.valueOf(due.get(Calendar.DAY_OF_MONTH));

            main();
            AppRun.await("bills", () -> dialogWith(R.id.lv_zhangdan) != null);
            ListView bills = (ListView) dialogWith(R.id.lv_zhangdan).findViewById(R.id.lv_zhangdan);
            // Only the one bound card is due, and its end is the last four digits of
            // 6253300000000013.
            assertEquals(1, bills.getAdapter().getCount());
            ZhangdanBean bill = (ZhangdanBean) bills.getAdapter().getItem(0);
            assertEquals("中国工商银行", bill.getBankName());
            assertEquals("0013", bill.getEnd());
        } finally {
            server.stop();
        }
    }

    /** Links sent to the app: type=3 opens its url in the web screen, type=1 the share screen (past the gate). */
    @Test
    public void linkIntentsOpenTheirScreens() throws Exception {
        AppServer server = AppRun.server();
        try {
            signedIn(server);
            ActivityController<MainActivity> controller = main();
            // Waits until the stored profile shows status 6 before any link is sent.
            AppRun.await("profile", () -> MyApplication.getDbManager().queryPerson().getTranseform_user_status() == 6);
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("dsmobleps://main?type=3&title=" + Uri.encode("活动")
                    + "&url=" + Uri.encode(server.baseUrl() + "news")));
            assertEquals(MainActivity.class.getName(),
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(web, 0).activityInfo.name);
            controller.newIntent(web);
            Intent page = nextScreen(controller.get());
            assertEquals(WebviewServiceActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(server.baseUrl() + "news", page.getStringExtra("url"));
            assertEquals("活动", page.getStringExtra("title"));

            // A type=1 link carries no url; only the title travels to the share screen.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dsmobleps://main?type=1&title=" + Uri.encode("邀请"))));
            Intent share = nextScreen(controller.get());
            assertEquals(ShareFriendsActivity1.class.getName(), share.getComponent().getClassName());
            assertEquals("邀请", share.getStringExtra("title"));
        } finally {
            server.stop();
        }
    }

    /** With the server out of reach the tabs cannot load, and the home page opens in their place. */
    @Test
    public void homeOpensWithoutTheTabs() throws Exception {
        AppServer server = AppRun.server();
        // The session is stored before the server stops, so the screen starts as it would for a
        // signed-in user and only its requests fail.
        signedIn(server);
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Only the home fragment is awaited; the tab grid is never checked, since it cannot load.
        AppRun.await("the home page", () -> main.getSupportFragmentManager().findFragmentByTag("home") != null);
    }
}
