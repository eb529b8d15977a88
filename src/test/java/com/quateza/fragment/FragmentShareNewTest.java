/*
 * Robolectric tests of the share tab of MainActivity, run against the in-process AppServer. Each
 * test starts the server, signs in (verifying first where the test needs it) and opens the tab. It
 * then polls the main looper through AppRun.await for the asynchronous loads, and stops the server
 * in finally. Assertions look at both sides: what the screen shows (rows, toasts, dialogs, QR
 * codes in saved images) and the share count the server reports through shares(). The session
 * field is written by openShareTab or the test and read by shares(), so one of them must run
 * before shares().
 */
package com.quateza.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.quateza.AppRun;
import com.quateza.bean.PosterListBean;
import com.quateza.dsmobleps.R;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.ui.MainActivity;
import com.quateza.ui.ShareEwmNewActivity;
import com.quateza.utils.AppConfig;
import com.quateza.views.BottomDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The share tab: friends' materials (key 1) and posters (key 2) of Fragment_Share_New. */
@RunWith(RobolectricTestRunner.class)
public class FragmentShareNewTest {

    /**
     * Used both to log in and as the invite code the QR codes are expected to carry.
     */
    private static final String PHONE = "13800000001";

    /**
     * The session of the latest sign-in; shares() builds its query from it.
     */
    private String session;

    /** The signed-in user, verified when asked, on the share tab of the home shell. */
    private MainActivity openShareTab(AppServer server, boolean verified) throws Exception {
        // Signs in again after verifying because the stored person changes only at the next
        // signIn, and the tab reads that stored person.
        session = AppRun.signIn(server, PHONE, "abc12345");
        if (verified) {
            AppRun.verify(session, "张三", "110101199003071233", "6222021234567890458");
            session = AppRun.signIn(server, PHONE, "abc12345");
        }
        // setup() takes the activity through create, start and resume so the tabs are built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        GridView tabs = main.findViewById(R.id.gv_botttom);
        // The bottom grid fills asynchronously; clicking before its three children exist would
        // find no child at index 1.
        AppRun.await("the tabs", () -> tabs.getChildCount() == 3);
        // Position 1 of the bottom grid is the share tab.
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        return main;
    }

    /**
     * Depth-first search through nested fragment managers for the first fragment of the given
     * type, or null. Only added fragments have their child managers searched.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment)
                    : fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list of the first page of this kind, laid out, once its rows have come. */
    private static RecyclerView rows(MainActivity main, Class<? extends Fragment> page) throws Exception {
        // Waits for the page fragment to be attached. It is looked up again on the next line
        // because the lambda keeps no result.
        AppRun.await("the page", () -> find(main.getSupportFragmentManager(), page) != null);
        RecyclerView list = find(main.getSupportFragmentManager(), page).getView().findViewById(R.id.rv);
        // Rows arrive after a server round trip, so the adapter is polled until it has at least
        // one item.
        AppRun.await("the rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The list is not laid out under Robolectric on its own; measuring and laying it out at
        // 320×2000 creates the row views that getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list;
    }

    /**
     * The server's share count: the "num" of the first item on page 0 of materials (key=1,
     * type=1).
     */
    private int shares() throws Exception {
        JSONObject answer = AppRun.get(AppConfig.promotionListUrl + session + "&key=1&type=1&page=0");
        return answer.getJSONObject("data").getJSONArray("list").getJSONObject(0).getInt("num");
    }

    /**
     * Sharing a material: the server counts it, the refreshed row shows the count, its picture is
     * saved with the QR code of the invite link, and the WeChat button finds no WeChat here.
     */
    @Test
    public void aSharedMaterialIsCountedAndShownBack() throws Exception {
        AppServer server = AppRun.server();
        try {
            MainActivity main = openShareTab(server, true);
            RecyclerView list = rows(main, Fragment_Friends_child.class);
            // Before any share the first row shows a count of 0.
            assertEquals("0", ((TextView) list.getChildAt(0).findViewById(R.id.tv_num)).getText().toString());

            list.getChildAt(0).findViewById(R.id.img_share).performClick();
            // The share tap answers asynchronously, so the bottom dialog is waited for before its
            // WeChat button is used.
            AppRun.await("the share dialog", () -> ShadowDialog.getLatestDialog() instanceof BottomDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_to_wx).performClick();
            // Robolectric has no WeChat installed, so the button answers with this toast.
            assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
            // By the time the WeChat button answers, the server has counted one share.
            assertEquals(1, shares());
            // The saved material picture in cameraDir carries a QR code whose text is the invite
            // link for PHONE at this server.
            assertEquals(server.baseUrl() + "page/invite?code=" + PHONE,
                    AppRun.qrText(BitmapFactory.decodeFile(AppConfig.cameraDir + "syPro_share_material101.png")));

            // Refreshing reloads the rows from the server.
            find(main.getSupportFragmentManager(), Fragment_Friends_child.class).onRefresh();
            // Measure and layout are repeated on each poll because the reloaded rows get views
            // only after a layout.
            AppRun.await("the count", () -> {
                list.measure(0, 0);
                list.layout(0, 0, 320, 2000);
                return list.getChildCount() > 0
                        && ((TextView) list.getChildAt(0).findViewById(R.id.tv_num)).getText().toString().equals("1");
            });
        } finally {
            // Stopping in finally frees the server's port even when an assertion fails.
            server.stop();
        }
    }

    /** Downloading a poster saves it with the QR code of the invite link drawn on. */
    @Test
    public void aPosterIsSavedWithTheInviteQrCode() throws Exception {
        AppServer server = AppRun.server();
        try {
            MainActivity main = openShareTab(server, true);
            // The poster page must exist before its tab is selected.
            AppRun.await("the pages", () -> find(main.getSupportFragmentManager(), Fragment_Poster.class) != null);
            TabLayout kinds = find(main.getSupportFragmentManager(), Fragment_Share_New.class).getView().findViewById(R.id.tab_layout);
            // Tab index 1 of the share tab's kinds is the posters page.
            kinds.getTabAt(1).select();
            RecyclerView list = rows(main, Fragment_Poster_child.class);

            // Tapping a poster opens a dialog whose download button is pressed next.
            list.getChildAt(0).findViewById(R.id.iv_poster).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ll_download).performClick();
            // String.valueOf turns "no toast yet" (null) into "null", so startsWith does not throw
            // while polling.
            AppRun.await("the poster", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存成功，保存地址为"));
            // The saved path is whatever follows the fixed prefix of the success toast.
            String path = ShadowToast.getTextOfLatestToast().substring("保存成功，保存地址为".length());
            // Posters are saved in cameraDir under a fixed name.
            assertEquals(AppConfig.cameraDir + "syPro_share_poster201.png", path);
            assertEquals(server.baseUrl() + "page/invite?code=" + PHONE, AppRun.qrText(BitmapFactory.decodeFile(path)));
        } finally {
            server.stop();
        }
    }

    /** The posters screen opened with the posters page: each poster shows the QR code the server sends, of the invite link. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePostersScreenShowsTheInviteQrCode() throws Exception {
        // Opens the posters screen directly with the data the posters page would pass, without
        // going through the tab.
        AppServer server = AppRun.server();
        try {
            session = AppRun.signIn(server, PHONE, "abc12345");
            // Page 0 of posters (key=2) from the server, turned into the DataBean extra the screen
            // expects.
            JSONObject page = AppRun.get(AppConfig.promotionListUrl + session + "&key=2&type=1&page=0").getJSONObject("data");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareEwmNewActivity.class)
                    .putExtra("DataBean", new Gson().fromJson(page.toString(), PosterListBean.DataBean.class));
            ShareEwmNewActivity posters = Robolectric.buildActivity(ShareEwmNewActivity.class, intent).setup().get();
            // The QR image view inside the banner's current page.
            ImageView qr = ((MZBannerView) posters.findViewById(R.id.mMZBanner)).getCurrentView().findViewById(R.id.img_erweima);
            // The QR code is set asynchronously; until then the view holds no BitmapDrawable.
            AppRun.await("the QR code", () -> qr.getDrawable() instanceof BitmapDrawable);

            Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
            assertEquals(server.baseUrl() + "page/invite?code=" + PHONE, AppRun.qrText(code));
        } finally {
            server.stop();
        }
    }

    /** Before real-name verification a material shows the server's reason and is not counted. */
    @Test
    public void beforeVerificationAShareIsRefusedAndNotCounted() throws Exception {
        AppServer server = AppRun.server();
        try {
            // Not verified, so the server refuses the share.
            MainActivity main = openShareTab(server, false);
            RecyclerView list = rows(main, Fragment_Friends_child.class);

            list.getChildAt(0).findViewById(R.id.img_share).performClick();
            // The refusal reason comes from the server and is shown as a toast.
            AppRun.await("the reason", () -> "请先完成实名认证".equals(ShadowToast.getTextOfLatestToast()));
            // A refused share leaves the server's count at 0.
            assertEquals(0, shares());
            // A refused share opens no share dialog.
            assertFalse(ShadowDialog.getLatestDialog() instanceof BottomDialog);
        } finally {
            server.stop();
        }
    }

    /** With no kinds of promotion on the server the tab still opens with its title and rules link. */
    @Test
    public void noPromotionKindsStillShowTheTab() throws Exception {
        AppServer server = AppRun.server();
        try {
            // Empties the seed's promotion kinds before sign-in, so the tab loads with none.
            server.state().seed.getAsJsonObject("promotion").add("list", new JsonArray());
            MainActivity main = openShareTab(server, false);
            // The tab fragment is found before its views are read.
            AppRun.await("the share tab", () -> find(main.getSupportFragmentManager(), Fragment_Share_New.class) != null);
            View tab = find(main.getSupportFragmentManager(), Fragment_Share_New.class).getView();
            // The rules link text is set asynchronously, so it is polled; the title is then
            // checked directly.
            AppRun.await("the rules link", () -> "推广规则".equals(((TextView) tab.findViewById(R.id.top_right_text)).getText().toString()));
            assertEquals("分享赚钱", ((TextView) tab.findViewById(R.id.top_title)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
