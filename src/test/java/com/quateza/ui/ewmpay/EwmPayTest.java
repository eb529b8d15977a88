/*
 * Robolectric tests of collecting by QR code, each against its own local AppServer, stopped in a
 * finally block. frame turns a text into a camera preview frame in YUV bytes so the scanner can
 * read it through the shadow camera. openChannel fills in and submits the channel open form. The
 * tests cover the validity date, scanning a payer's code into a pending order that is then marked
 * paid, showing the merchant's code with its receipt, and refusals and failures. The server's
 * order routes are read and changed directly to play the payer's side.
 */
package com.quateza.ui.ewmpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quateza.AppRun;
import com.quateza.CardsRun;
import com.quateza.dsmobleps.R;
import com.quateza.ui.AddressActivity;
import com.quateza.ui.PayProcessActivity;
import com.quateza.ui.MerOpenFailActivity;
import com.quateza.ui.PayResultActivity;
import com.quateza.ui.ShouKuanSuccessActivity;
import com.quateza.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import app.emv.net.BitmapUtils;
import app.emv.net.CameraManager;
import server.AppServer;
import server.Order;
import server.OrderRoutes;

/** Collecting by QR code: opening the channel, the payer's code scanned, the merchant's code shown. */
@RunWith(RobolectricTestRunner.class)
public class EwmPayTest {

    /**
     * The payer's code used in the scans; prefixing it with letters makes the scanner reject it as
     * invalid.
     */
    private static final String PAYER_CODE = "134567890123456789";

    /** A camera frame of the preview's size holding this text as a QR code. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // The code is encoded as a square of the preview's height, so it fits even when the frame
        // is wider than it is tall.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        int[] pixels = new int[size.width * size.height];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Rows run across the full frame width; pixels past the square's width, or clear
                // in the matrix, are white, so the code sits at the left of a white frame.
                pixels[y * size.width + x] = x < matrix.getWidth() && matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888);
        // The clone gives the preview callback its own array to read.
        return BitmapUtils.toYuvBytes(size.width, size.height, bitmap).clone();
    }

    /** The open form as the home page starts it: dates, region, category (its first shop), address. */
    private static void openChannel(AppServer server) throws Exception {
        // The extras copy what the home page passes; the start and end dates are empty, so both
        // are picked on the form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EwmPayOpenActivity.class)
                .putExtra("title", "开通扫码").putExtra("channelCode", "20002").putExtra("registerStatus", "1")
                .putExtra("idNoStartDate", "").putExtra("idNoEndDate", "").putExtra("card", "**** **** **** 7894")
                .putExtra("msg", "开通扫码收款后即可收款");
        EwmPayOpenActivity open = Robolectric.buildActivity(EwmPayOpenActivity.class, intent).setup().get();
        open.findViewById(R.id.ll_start_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month indexes start at zero in DatePickerDialog, so 4 is May and the start date is
        // 2018-05-17.
        date.updateDate(2018, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog posted so the chosen start date is set before the end-date
        // dialog opens.
        shadowOf(Looper.getMainLooper()).idle();
        open.findViewById(R.id.ll_end_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_twenty).performClick();
        // The twenty-year choice counts from the start date: 2018-05-17 plus 20 years is
        // 2038-05-17.
        assertEquals("2038-05-17", ((TextView) open.findViewById(R.id.tv_end_time)).getText().toString());

        open.findViewById(R.id.rl_region).performClick();
        Intent pick = shadowOf(open).getNextStartedActivity();
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
        // Takes the first row of province, city and county in turn, waiting each time until the
        // list has rows before clicking.
        for (int list : new int[]{R.id.lv_province, R.id.lv_city, R.id.lv_country}) {
            ListView rows = (ListView) address.findViewById(list);
            AppRun.await("regions", () -> rows.getCount() > 0);
            shadowOf(rows).performItemClick(0);
        }
        // The region picker's result is handed back by hand, since Robolectric does not pass
        // results between activities built separately.
        shadowOf(open).receiveResult(pick, Activity.RESULT_OK, shadowOf(address).getResultIntent());

        open.findViewById(R.id.rl_shop).performClick();
        // The category list opens as a PopupWindow once it has loaded, so the test waits for one
        // to exist before reading it.
        AppRun.await("the categories", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow categories = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf((ListView) categories.getContentView().findViewById(R.id.lv_listview)).performItemClick(0);
        TextView shop = (TextView) open.findViewById(R.id.tv_shop_name);
        // Choosing the first category fills in its first shop; the test waits for that name before
        // typing the address.
        AppRun.await("the first shop", () -> shop.getText().toString().equals("朝阳社区便利店"));
        ((TextView) open.findViewById(R.id.et_address)).setText("建国路1号");
        open.findViewById(R.id.btn_ewm_open).performClick();
        // The form finishes only once the server has opened the channel, so later screens can
        // collect on it.
        AppRun.await("the channel opened", open::isFinishing);
    }

    /**
     * Opened, then the payer's code scanned from the camera: an order for the amount waits for the
     * payer; once paid (the test's own call) the waiting screen hands over to the result.
     */
    /** A start date handed in from the last form: the validity period counts from it. */
    @Test
    public void theValidityCountsFromTheStartDateHandedIn() {
        // With a start date passed in, no date is picked; the ten-year choice counts from
        // 2018-05-17 to 2028-05-17.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EwmPayOpenActivity.class)
                .putExtra("title", "开通扫码").putExtra("idNoStartDate", "2018-05-17").putExtra("idNoEndDate", "");
        EwmPayOpenActivity open = Robolectric.buildActivity(EwmPayOpenActivity.class, intent).setup().get();
        open.findViewById(R.id.ll_end_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ten).performClick();
        assertEquals("2028-05-17", ((TextView) open.findViewById(R.id.tv_end_time)).getText().toString());
    }

    @Test
    public void collectsByScanningThePayersCode() throws Exception {
        AppServer server = AppRun.server();
        try {
            // Creates and signs in a verified user with its own phone, distinct from the other
            // tests' users.
            CardsRun.verified(server, "13800138010");
            openChannel(server);

            // Camera permission must be granted before the scanner is built, or it cannot open the
            // camera.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EwmQrCodeActivity.class)
                    .putExtra("title", "扫一扫").putExtra("money", "128.50").putExtra("scanShow", "1").putExtra("photoShow", "2");
            EwmQrCodeActivity scan = Robolectric.buildActivity(EwmQrCodeActivity.class, intent).setup().get();
            // the preview's surface comes up, as the window would bring it
            SurfaceView surface = (SurfaceView) ((ViewGroup) scan.findViewById(R.id.qr_code_view_finder).getParent()).getChildAt(0);
            // Robolectric's fake surface does not announce itself, so each callback is told the
            // surface exists, which is when the scanner opens the camera.
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
            // The camera is read from the private camera field of the CameraManager instance so
            // the test can feed it a frame.
            Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
            // The frame matches the preview size the camera reports, so the scanner decodes
            // PAYER_CODE from it as it would from a real preview.
            shadowOf(camera).invokePreviewCallback(frame(camera.getParameters().getPreviewSize(), PAYER_CODE));
            // Peeking leaves the started intent in place for the next line to take.
            AppRun.await("the order", () -> shadowOf(scan).peekNextStartedActivity() != null);

            Intent waiting = shadowOf(scan).getNextStartedActivity();
            assertEquals(PayProcessActivity.class.getName(), waiting.getComponent().getClassName());
            // The order number passed to the waiting screen finds the server's order, whose
            // amount, auth code and pending status are checked.
            Order order = server.area(OrderRoutes.class).order(waiting.getStringExtra("orderNo"));
            assertEquals("128.50", order.money.toPlainString());
            assertEquals(PAYER_CODE, order.info.get("authCode").getAsString());
            assertEquals(Order.PENDING, order.status);
            // Marks the order paid on the server, standing in for the payer, before the waiting
            // screen checks it.
            assertTrue(server.area(OrderRoutes.class).paid(order.no));
            PayProcessActivity process = Robolectric.buildActivity(PayProcessActivity.class, waiting).setup().get();
            // Advances the clock three seconds so delayed checks on the waiting screen run, then
            // waits for it to start the result screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            AppRun.await("the result", () -> shadowOf(process).peekNextStartedActivity() != null);

            Intent result = shadowOf(process).getNextStartedActivity();
            assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
            PayResultActivity shown = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
            assertEquals("128.50", ((TextView) shown.findViewById(R.id.tv_money)).getText().toString());
        } finally {
            // The camera opened through CameraManager is closed even when the test fails; when get
            // returns null there is nothing to close.
            if (CameraManager.get() != null) {
                CameraManager.get().closeDriver();
            }
            server.stop();
        }
    }

    /**
     * The merchant's code shown: an order for the amount, its pay page as the QR code; the
     * receipt screen shows the order's amount and how it was paid.
     */
    @Test
    public void showsTheMerchantsCodeAndTheReceipt() throws Exception {
        AppServer server = AppRun.server();
        try {
            CardsRun.verified(server, "13800138011");
            // Opens the channel with the stored session directly, skipping the form that
            // openChannel fills.
            CardsRun.open(SpUtils.getString(RuntimeEnvironment.getApplication(), "session"), "20002");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EwmPayActivity.class)
                    .putExtra("title", "扫一扫").putExtra("money", "66").putExtra("scanShow", "1");
            EwmPayActivity pay = Robolectric.buildActivity(EwmPayActivity.class, intent).setup().get();
            ImageView code = (ImageView) pay.findViewById(R.id.img_erweima);
            // The QR image appears only after the server has created the order, so waiting for it
            // also waits for the order.
            AppRun.await("the code", () -> code.getDrawable() instanceof BitmapDrawable);

            // Reads the first order held by the server, the one the pay screen created; the amount
            // 66 is stored as 66.00.
            Order order = server.state().orders.values().iterator().next();
            assertEquals("66.00", order.money.toPlainString());
            Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // PURE_BARCODE tells the reader the image is just the code with its margin, as the
            // screen draws it.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            // The code encodes the order's pay page on the server, built from the base URL and the
            // order number.
            assertEquals(server.baseUrl() + "pay/" + order.no + ".html", text);
            assertEquals("请付款方使用支付宝、微信扫码付款", ((TextView) pay.findViewById(R.id.tv_tip)).getText().toString());

            // The order is marked paid before the receipt screen loads it, so it shows paid
            // details.
            server.area(OrderRoutes.class).paid(order.no);
            Intent receipt = new Intent(RuntimeEnvironment.getApplication(), ShouKuanSuccessActivity.class).putExtra("orderNo", order.no);
            ShouKuanSuccessActivity shown = Robolectric.buildActivity(ShouKuanSuccessActivity.class, receipt).setup().get();
            TextView amount = (TextView) shown.findViewById(R.id.tv_amount);
            AppRun.await("the receipt", () -> amount.getText().toString().equals("66.00"));
            assertEquals("交易类型：扫码收款", ((TextView) shown.findViewById(R.id.tv_type)).getText().toString());
            // 66 × 0.38% is 0.2508, which shows as 0.26 only when rounded up, since rounding half
            // up would give 0.25.
            assertEquals("0.26", ((TextView) shown.findViewById(R.id.tv_free)).getText().toString()); // 66 × 0.38%，如首页，进到分
        } finally {
            server.stop();
        }
    }

    /**
     * A payer's code for more than the channel allows is refused and the scanner stays open, as for
     * a code no wallet issued; an order the payer's wallet turns down ends on the failure screen
     * with the reason.
     */
    @Test
    public void refusedAndFailedCollections() throws Exception {
        AppServer server = AppRun.server();
        try {
            CardsRun.verified(server, "13800138012");
            CardsRun.open(SpUtils.getString(RuntimeEnvironment.getApplication(), "session"), "20002");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EwmQrCodeActivity.class)
                    .putExtra("title", "扫一扫").putExtra("money", "5000.01").putExtra("scanShow", "1").putExtra("photoShow", "2");
            EwmQrCodeActivity scan = Robolectric.buildActivity(EwmQrCodeActivity.class, intent).setup().get();
            // Calls the scan handler directly with a decoded result, skipping the camera.
            scan.onScanResult(new Result(PAYER_CODE, null, null, BarcodeFormat.QR_CODE));
            // 5000.01 is just above the 5000 limit, so the scan is refused with no order created
            // and no screen started.
            AppRun.await("the refusal", () -> "单笔收款金额须在1至5000元之间".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertNull(shadowOf(scan).getNextStartedActivity());
            assertTrue(server.state().orders.isEmpty());

            Intent again = new Intent(RuntimeEnvironment.getApplication(), EwmQrCodeActivity.class)
                    .putExtra("title", "扫一扫").putExtra("money", "20").putExtra("scanShow", "1").putExtra("photoShow", "2");
            EwmQrCodeActivity scan2 = Robolectric.buildActivity(EwmQrCodeActivity.class, again).setup().get();
            // A code with letters in front is refused as invalid; the same scanner then takes the
            // valid code below, which shows it stayed usable.
            scan2.onScanResult(new Result("ABC" + PAYER_CODE, null, null, BarcodeFormat.QR_CODE));
            AppRun.await("the bad code", () -> "付款码无效，请重新扫描".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            scan2.onScanResult(new Result(PAYER_CODE, null, null, BarcodeFormat.QR_CODE));
            AppRun.await("the order", () -> shadowOf(scan2).peekNextStartedActivity() != null);
            Intent waiting = shadowOf(scan2).getNextStartedActivity();
            Order order = server.area(OrderRoutes.class).order(waiting.getStringExtra("orderNo"));
            // The order is set to failed with a reason before the waiting screen starts, so its
            // first check already sees the failure.
            order.status = Order.FAILED;
            order.reason = "付款方余额不足";
            PayProcessActivity process = Robolectric.buildActivity(PayProcessActivity.class, waiting).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            AppRun.await("the result", () -> shadowOf(process).peekNextStartedActivity() != null);
            Intent failed = shadowOf(process).getNextStartedActivity();
            assertEquals(MerOpenFailActivity.class.getName(), failed.getComponent().getClassName());
            // The failure screen receives the reason set on the order as its msg extra.
            assertEquals("付款方余额不足", failed.getStringExtra("msg"));
        } finally {
            server.stop();
        }
    }
}
