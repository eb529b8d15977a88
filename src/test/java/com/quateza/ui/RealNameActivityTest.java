package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.quateza.AppRun;
import com.quateza.bd_facesdk.FaceLivenessExpActivity;
import com.quateza.dsmobleps.R;
import com.quateza.utils.BitmapUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.emv.net.CameraManager;
import server.AppServer;
import server.User;

@RunWith(RobolectricTestRunner.class)
public class RealNameActivityTest {

    private static final String PHONE = "13800138000";
    private static final String ID_NUMBER = "11010519491231002X";
    private static final String CARD = "6222021000123456781";

    private AppServer server;
    private User user;

    @Before
    public void signIn() throws Exception {
        server = AppRun.server();
        AppRun.signIn(server, PHONE, "secret123");
        user = server.state().user(PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The camera screen the host shows: its preview surface is created, the shutter pressed and
     * the camera gives one frame (under Robolectric a frame decodes to a placeholder picture).
     */
    static Activity photograph(Class<? extends Activity> screen, Intent intent, int surface, int shutter) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        SurfaceView view = activity.findViewById(surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(screen == ScanBankActivity.class ? CameraManager.get() : activity, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        activity.findViewById(shutter).performClick();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertTrue(activity.isFinishing());
        return activity;
    }

    /** Hands what the screen started by startActivityForResult to the camera screen, and its result back. */
    private static void takePhoto(Activity from, Class<? extends Activity> screen, int surface, int shutter) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity camera = photograph(screen, intent, surface, shutter);
        shadowOf(from).receiveResult(intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** A tap the screen takes as a user's: MainUtils.isFastClick drops taps under a second apart (wall clock). */
    static void tap(Activity activity, int id) throws InterruptedException {
        Thread.sleep(1000);
        activity.findViewById(id).performClick();
    }

    /** Whether the screen has read its upload's answer: the path it sends on is set. */
    private static boolean uploaded(Activity screen, String field) {
        return !ReflectionHelpers.<String>getField(screen, field).isEmpty();
    }

    /**
     * What ScanCardActivity's manual capture hands back: the picture in capturedBitmap, "img" 9
     * (no recognition). Under Robolectric the screen itself cannot get there: a camera frame
     * decodes to a 100x100 placeholder, smaller than the preview its recognition attempt crops from.
     */
    private static void scanByHand(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(ScanCardActivity.class.getName(), intent.getComponent().getClassName());
        ScanCardActivity.capturedBitmap = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        shadowOf(from).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("img", 9));
    }

    /**
     * Both sides of the ID card taken by hand (no recognition), name and number typed; then the
     * bank card photo, a face photo and the card number: the account is verified.
     */
    @Test
    public void verifiesTheRealName() throws Exception {
        RealNameActivity_A first = Robolectric.buildActivity(RealNameActivity_A.class,
                new Intent().putExtra("auth", 1)).setup().get();
        tap(first, R.id.ll_id_card_zheng);
        scanByHand(first);
        AppRun.await("front", () -> uploaded(first, "frontImageUrl"));
        tap(first, R.id.ll_id_card_fan);
        scanByHand(first);
        AppRun.await("back", () -> uploaded(first, "backImageUrl"));
        ((EditText) first.findViewById(R.id.et_name)).setText("张三");
        ((EditText) first.findViewById(R.id.et_cardNum)).setText(ID_NUMBER);
        tap(first, R.id.btn_next);
        AppRun.await("name check", () -> shadowOf(first).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(first).getNextStartedActivityForResult().intent;

        RealNameActivity_B second = Robolectric.buildActivity(RealNameActivity_B.class, next).setup().get();
        tap(second, R.id.ll_id_card_zheng);
        takePhoto(second, ScanBankActivity.class, R.id.surface_view, R.id.btn_take);
        AppRun.await("bank card photo", () -> uploaded(second, "bankImageUrl"));
        tap(second, R.id.ll_id_card_fan);
        takePhoto(second, FaceLivenessExpActivity.class, R.id.surface_view, R.id.btn_take);
        AppRun.await("face photo", () -> uploaded(second, "handImageUrl"));
        ((EditText) second.findViewById(R.id.et_bankNum)).setText(CARD);
        ((EditText) second.findViewById(R.id.et_phone)).setText(PHONE);
        AppRun.await("bank", () -> "中国工商银行".equals(((android.widget.TextView) second.findViewById(R.id.tv_bankName)).getText().toString()));
        tap(second, R.id.btn_next);
        AppRun.await("verified", () -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user.verified());
        assertEquals("张三", user.realName);
        assertEquals(CARD, user.savingsCard.number);

        shadowOf(first).receiveResult(next, shadowOf(second).getResultCode(), null);
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
    }

    /** A wrong ID number is refused by the name check: the bank-card step does not open. The upload button, with no POS service here, changes nothing. */
    @Test
    public void refusesAWrongIdNumber() throws Exception {
        RealNameActivity_A first = Robolectric.buildActivity(RealNameActivity_A.class).setup().get();
        first.findViewById(R.id.btn_up).performClick();
        tap(first, R.id.ll_id_card_zheng);
        scanByHand(first);
        tap(first, R.id.ll_id_card_fan);
        scanByHand(first);
        AppRun.await("photos", () -> uploaded(first, "frontImageUrl") && uploaded(first, "backImageUrl"));
        ((EditText) first.findViewById(R.id.et_name)).setText("张三");
        ((EditText) first.findViewById(R.id.et_cardNum)).setText("110105194912310021");
        tap(first, R.id.btn_next);
        AppRun.await("refusal", () -> "姓名或身份证号不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(first).getNextStartedActivityForResult());
    }

    /** The status page: verified, or still under review (which tells its caller to reload). */
    @Test
    public void showsTheVerificationStatus() {
        RealStatusActivity done = Robolectric.buildActivity(RealStatusActivity.class, new Intent().putExtra("auth", 6)).setup().get();
        assertEquals(View.VISIBLE, done.findViewById(R.id.ll_sucess).getVisibility());
        RealStatusActivity waiting = Robolectric.buildActivity(RealStatusActivity.class, new Intent().putExtra("auth", 2)).setup().get();
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.ll_shenhezhong).getVisibility());
        assertEquals(View.GONE, waiting.findViewById(R.id.ll_sucess).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(waiting).getResultCode());
    }

    /** The picture preview: confirm answers 222, cancel 111; without a picture it closes with 111. */
    @Test
    public void previewsAPictureToConfirm() {
        String path = BitmapUtils.saveBitmapWithTimestamp(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        RealNamePicActivity confirm = Robolectric.buildActivity(RealNamePicActivity.class, new Intent().putExtra("bitmap", path)).setup().get();
        confirm.findViewById(R.id.tv_confrim).performClick();
        assertEquals(222, shadowOf(confirm).getResultCode());
        RealNamePicActivity cancel = Robolectric.buildActivity(RealNamePicActivity.class, new Intent().putExtra("bitmap", path)).setup().get();
        cancel.findViewById(R.id.tv_cancle).performClick();
        assertEquals(111, shadowOf(cancel).getResultCode());
        RealNamePicActivity none = Robolectric.buildActivity(RealNamePicActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(111, shadowOf(none).getResultCode());
    }
}
