/*
 * Robolectric test of the poster sharing screen: saving a poster is refused before the user is
 * verified and allowed after. open builds the screen and waits for the banner to show a page.
 * After verification the test waits until both the background and the QR image are loaded, saves
 * the poster, and decodes the QR code from the saved file. The decoded text must be the invite
 * link carrying the user's phone.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ShareEwmActivityTest {

    /**
     * Builds the screen with an explicit intent and returns only once the banner has a current
     * page to act on.
     */
    private static ShareEwmActivity open() throws Exception {
        ShareEwmActivity activity = Robolectric.buildActivity(ShareEwmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareEwmActivity.class)).setup().get();
        MZBannerView posters = activity.findViewById(R.id.mMZBanner);
        AppRun.await("the posters", () -> posters.getCurrentView() != null);
        return activity;
    }

    /**
     * "下载海报" saves the poster on screen only once the server allows sharing (after verification):
     * the whole poster, with the invite link's QR code where the screen places it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePosterIsSavedOnlyWhenSharingIsAllowed() throws Exception {
        AppServer server = AppRun.server();
        try {
            // Signs in a fresh user and keeps the session, which the later verification needs.
            String session = AppRun.signIn(server, "13800000001", "abc12345");
            // The file the save writes for the first poster; it must not exist after the refusal.
            File poster = new File(AppConfig.cameraDir + "syPro_share0.png");
            ((GridView) open().findViewById(R.id.gv_share)).performItemClick(null, 4, 4);
            assertEquals("请升级VIP", ShadowToast.getTextOfLatestToast());
            assertFalse(poster.exists());

            // Verification is what turns on sharing for this user on the server.
            AppRun.verify(session, "张三", "110101199003071233", "6222021234567890458");
            // A new screen is opened after verification instead of reusing the first one.
            ShareEwmActivity activity = open();
            View page = ((MZBannerView) activity.findViewById(R.id.mMZBanner)).getCurrentView();
            // Saving before both pictures have loaded could write a poster without its QR code, so
            // the test waits for bitmaps in both views.
            AppRun.await("the poster's pictures", () -> ((ImageView) page.findViewById(R.id.img_bg)).getDrawable() instanceof BitmapDrawable
                    && ((ImageView) page.findViewById(R.id.img_erweima)).getDrawable() instanceof BitmapDrawable);
            ((GridView) activity.findViewById(R.id.gv_share)).performItemClick(null, 4, 4);
            assertEquals("保存成功，保存地址为" + poster.getPath(), ShadowToast.getTextOfLatestToast());
            // Native graphics mode draws real pixels, which is what lets the QR code in the saved
            // file be decoded back to the invite link with the user's phone.
            assertEquals(server.baseUrl() + "page/invite?code=13800000001", AppRun.qrText(BitmapFactory.decodeFile(poster.getPath())));
        } finally {
            server.stop();
        }
    }
}
