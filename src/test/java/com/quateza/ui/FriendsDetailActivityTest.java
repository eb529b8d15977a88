/*
 * One Robolectric test of sharing a promotional material. It signs in, verifies the user through
 * AppRun, reads the first material from the promotion list URL, opens the detail screen with it as
 * the list would, and taps share and then WeChat in the bottom dialog. It then checks the toast,
 * the server's share count, and the QR code decoded from the saved picture. The server is stopped
 * in a finally block.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.quateza.AppRun;
import com.quateza.bean.PromotionListBean;
import com.quateza.dsmobleps.R;
import com.quateza.utils.AppConfig;
import com.quateza.views.BottomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsDetailActivityTest {

    /**
     * Opened with a material as the friends' list hands it on: sharing counts it on the server,
     * saves its picture with the QR code of the invite link, and finds no WeChat to open.
     */
    @Test
    public void sharingAMaterialCountsItAndSavesItsPictureWithTheInviteCode() throws Exception {
        AppServer server = AppRun.server();
        try {
            String session = AppRun.signIn(server, "13800000001", "abc12345");
            AppRun.verify(session, "张三", "110101199003071233", "6222021234567890458");
            // The same URL is read twice: once for the material and again after sharing for its
            // count.
            String list = AppConfig.promotionListUrl + session + "&key=1&type=1&page=0";
            PromotionListBean materials = new Gson().fromJson(AppRun.get(list).toString(), PromotionListBean.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsDetailActivity.class)
                    .putExtra("ListBean", materials.getData().getList().get(0));
            FriendsDetailActivity activity = Robolectric.buildActivity(FriendsDetailActivity.class, intent).setup().get();

            activity.findViewById(R.id.btn_shareFriends).performClick();
            // The wait ends only when the latest dialog is the BottomDialog, not any earlier one.
            AppRun.await("the share dialog", () -> ShadowDialog.getLatestDialog() instanceof BottomDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_to_wx).performClick();

            assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
            // After one share, the first material's num on the server is 1.
            assertEquals(1, AppRun.get(list).getJSONObject("data").getJSONArray("list").getJSONObject(0).getInt("num"));
            // The saved picture's file name is built from the material, and AppRun.qrText decodes
            // its QR code to the invite link carrying the user's phone as the code.
            assertEquals(server.baseUrl() + "page/invite?code=13800000001",
                    AppRun.qrText(BitmapFactory.decodeFile(AppConfig.cameraDir + "syPro_share_material101.png")));
        } finally {
            server.stop();
        }
    }
}
