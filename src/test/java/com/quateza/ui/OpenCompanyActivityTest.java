/*
 * Robolectric tests of the two-step company account form, each against a local AppServer stopped
 * in a finally block. awaitRequests treats the app as settled when OkHttpFinal's shared dispatcher
 * has nothing queued or running and the main looper is idle. pickPhoto and choose each pair a
 * click, a faked picker result or dialog row, and that wait. One test fills step one, passes its
 * intent to step two and reads the stored record back from the server. The other checks that
 * switching the account type drops photos already uploaded.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.quateza.AppRun;
import com.quateza.bean.AddressBean;
import com.quateza.dsmobleps.R;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import okhttp3.Dispatcher;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class OpenCompanyActivityTest {

    /**
     * Waits until no request of the app is queued or running and the main thread has nothing
     * waiting (the answers handled, and any request they make in turn).
     */
    static void awaitRequests() throws Exception {
        Dispatcher dispatcher = OkHttpFinal.getInstance().getOkHttpClient().dispatcher();
        // Both conditions are polled together. An answer is handled on the main thread after its
        // call leaves the dispatcher, and handling it may queue a further call.
        AppRun.await("the requests", () -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Picks a photo for the image view as the picker answers it, and waits for its upload. */
    private static void pickPhoto(Activity activity, int viewId, File photo) throws Exception {
        activity.findViewById(viewId).performClick();
        // The picker's answer is a "data" list of paths, here holding one photo.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // The next started activity is taken to be the picker the click opened; it is answered
        // with RESULT_OK.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("data", paths));
        awaitRequests();
    }

    /** Chooses a row of the list dialog the view opens, once its list has loaded. */
    private static void choose(Activity activity, int viewId, int position) throws Exception {
        activity.findViewById(viewId).performClick();
        awaitRequests();
        // Reads the list of whatever dialog was shown last, so choose must run right after the
        // click that opens it.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview);
        shadowOf(list).performItemClick(position);
    }

    /** Step one (licence, bank licence and shop photos uploaded, name, code, address), then step two, both stored. */
    @Test
    public void bothStepsAreStored() throws Exception {
        AppServer server = AppRun.server();
        try {
            CardtestActivityTest.verifiedUser(server);
            // A 40x30 RGB image, all zero pixels, written as PNG and reused for every photo slot.
            File photo = File.createTempFile("photo", ".png");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
            OpenCompanyActivity open = Robolectric.buildActivity(OpenCompanyActivity.class).setup().get();
            // Lets the requests the screen makes on opening finish before any input.
            awaitRequests();
            pickPhoto(open, R.id.img_yyzz, photo);
            pickPhoto(open, R.id.img_khxk, photo);
            pickPhoto(open, R.id.img_mtz, photo);
            ((EditText) open.findViewById(R.id.et_shopName)).setText("深圳市张三餐饮有限公司");
            ((EditText) open.findViewById(R.id.et_yyzzNum)).setText("91440300MA5EXAMPLE");
            ((EditText) open.findViewById(R.id.et_companyAddress)).setText("深圳市福田区一路1号");
            open.findViewById(R.id.btn_next).performClick();
            awaitRequests();

            // Tapping next in step one starts step two; its intent is kept so step two's result
            // can be handed back to step one.
            Intent next = shadowOf(open).getNextStartedActivity();
            OpenCompanyConfirmActivity confirm = Robolectric.buildActivity(OpenCompanyConfirmActivity.class, next).setup().get();
            awaitRequests();
            ((EditText) confirm.findViewById(R.id.et_jianShopName)).setText("张三餐饮");
            ((EditText) confirm.findViewById(R.id.et_bankNum)).setText("44030012345678");
            ((EditText) confirm.findViewById(R.id.et_bankPhone)).setText("13900139000");
            // The first type choice loads a second list in a new dialog, whose first row is picked
            // once its requests finish; the stored industry name reads "中餐".
            choose(confirm, R.id.tv_shopLeixing, 0);
            awaitRequests();
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview)).performItemClick(0);
            choose(confirm, R.id.tv_kaihuBank, 0);
            confirm.findViewById(R.id.tv_kaihuAddress).performClick();
            // The address picker's answer is faked with province, city and district AddressBean
            // extras.
            shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                    .putExtra("provinceBean", new AddressBean("广东省", "440000"))
                    .putExtra("cityBean", new AddressBean("深圳市", "440300"))
                    .putExtra("countryBean", new AddressBean("福田区", "440304")));
            // The branch list is chosen last, after the bank and address it follows from; its
            // first row is the branch checked in the stored record.
            choose(confirm, R.id.tv_kaihuZhiBank, 0);
            // Confirm stays unclickable until the agreement box is checked.
            assertFalse(confirm.findViewById(R.id.btn_confirm).isClickable());
            ((CheckBox) confirm.findViewById(R.id.cb_xieyi)).setChecked(true);
            confirm.findViewById(R.id.btn_confirm).performClick();
            awaitRequests();
            assertTrue(confirm.isFinishing());
            // Step one receives step two's result code, and the assertion below shows it closes in
            // turn.
            shadowOf(open).receiveResult(next, shadowOf(confirm).getResultCode(), null);
            assertTrue(open.isFinishing());

            // The record is read back from the server at authCompanyAuthUrl, with the stored
            // session appended.
            JSONObject data = AppRun.get(AppConfig.authCompanyAuthUrl + SpUtils.getString(open, "session")).getJSONObject("data");
            assertEquals(5, data.getInt("sr_status"));
            assertEquals("深圳市张三餐饮有限公司", data.getString("sr_mer_name"));
            assertEquals("中餐", data.getJSONObject("sr_industry_id").getString("name"));
            assertEquals("中国工商银行深圳福田支行", data.getJSONObject("sr_contact_line").getString("name"));
        } finally {
            server.stop();
        }
    }

    /** Switching the account type drops the uploaded licence and bank document, so they are asked for again. */
    @Test
    public void switchingAccountTypeAsksForThePhotosAgain() throws Exception {
        AppServer server = AppRun.server();
        try {
            CardtestActivityTest.verifiedUser(server);
            File photo = File.createTempFile("photo", ".png");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
            OpenCompanyActivity open = Robolectric.buildActivity(OpenCompanyActivity.class).setup().get();
            awaitRequests();
            pickPhoto(open, R.id.img_yyzz, photo);
            open.findViewById(R.id.btn_next).performClick();
            // With only the licence uploaded, step one asks for the bank licence next.
            assertEquals("请上传开户许可", ShadowToast.getTextOfLatestToast());
            open.findViewById(R.id.ll_private).performClick();
            open.findViewById(R.id.btn_next).performClick();
            // After switching to ll_private, it asks for the licence again, so the one uploaded
            // earlier was dropped.
            assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
