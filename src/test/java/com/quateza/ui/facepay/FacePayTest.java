/*
 * Drives the face-pay screens under Robolectric against a server that each test starts and always
 * stops in its finally block. Each test verifies a fresh user through CardsRun and builds every
 * screen by hand from the intent the previous one recorded. Results are handed back with
 * receiveResult, because Robolectric only records a started activity and never runs it.
 * AppRun.await holds each step until a condition that depends on server replies is true, so every
 * assertion sits after the wait that makes it hold. What the app sent is then checked directly in
 * the server's orders, users and error log.
 */
package com.quateza.ui.facepay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.ehking.sdk.wepay.interfaces.WalletPay;
import com.quateza.AppRun;
import com.quateza.CardsRun;
import com.quateza.bd_facesdk.FaceDetectExpActivity;
import com.quateza.dsmobleps.R;
import com.quateza.ui.FacePayOpenActivity;
import com.quateza.ui.MerOpenFailActivity;
import com.quateza.ui.PayProcessActivity;
import com.quateza.ui.PayResultActivity;
import com.quateza.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.emv.net.BitmapUtils;
import server.AppServer;
import server.Order;
import server.OrderRoutes;
import server.User;

/** Collecting by face: by a bound credit card after the face is taken, or through the wallet. */
@RunWith(RobolectricTestRunner.class)
public class FacePayTest {

    /**
     * Builds the launch intent shared by three tests. Only the money extra varies ("200" or "50"),
     * and its channelCode is the same 30001 that the settings test opens with CardsRun.open.
     */
    private static Intent facePay(String money) {
        return new Intent(RuntimeEnvironment.getApplication(), FacePayNewActivity.class)
                .putExtra("title", "刷脸支付").putExtra("channelCode", "30001").putExtra("money", money);
    }

    /**
     * The card channel picked and opened, a credit card bound from the pay dialog, the face taken
     * with the front camera and uploaded: a quick-pay order for the amount waits on the provider,
     * and once paid (the test's own call) the result shows the amount.
     */
    @Test
    public void collectsByFaceWithABoundCreditCard() throws Exception {
        // A new server per test keeps one test's users and orders out of the next.
        AppServer server = AppRun.server();
        try {
            CardsRun.verified(server, "13800138030");
            // Granted before the activity is built, so the camera and storage permission checks
            // pass without a prompt on the way to the face capture.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            FacePayNewActivity pay = Robolectric.buildActivity(FacePayNewActivity.class, facePay("200")).setup().get();
            ListView types = (ListView) pay.findViewById(R.id.lv_feilvhide);
            // The channel list fills only after a server reply; clicking earlier would hit an
            // adapter with fewer than two rows.
            AppRun.await("the face channels", () -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
            // Position 1 is the second of the two channels, the card channel in this test.
            shadowOf(types).performItemClick(1);
            pay.findViewById(R.id.btn_face).performClick();
            // The wait lasts until the latest dialog actually has the bank row, since
            // getLatestDialog can be null or an earlier dialog before the pay dialog is shown.
            AppRun.await("the pay dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_bank) != null);
            TextView bank = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_bank);
            // With no card bound yet, the bank row offers to add one, so the pay button leads to
            // the add-card screen instead of a payment.
            assertEquals("添加信用卡", bank.getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay).performClick();

            // getNextStartedActivity removes the intent it returns, so each started screen has to
            // be taken in the order it was started.
            Intent add = shadowOf(pay).getNextStartedActivity();
            FaceAddBankCardActivity adding = Robolectric.buildActivity(FaceAddBankCardActivity.class, add).setup().get();
            ((TextView) adding.findViewById(R.id.et_bankNum)).setText("6225750000111126");
            adding.findViewById(R.id.btn_confirm).performClick();
            // The add-card screen finishes once the bind succeeds. The same pay dialog then
            // refreshes to show the bank and the last four digits, 1126, of the number typed
            // above.
            AppRun.await("the card bound", adding::isFinishing);
            AppRun.await("the pay dialog with the card", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_bank) != null
                    && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_bank)).getText().toString().equals("招商银行(1126)"));
            // With a card now bound, the second pay click goes on to face detection, as the next
            // assertion checks.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay).performClick();

            Intent detect = shadowOf(pay).getNextStartedActivity();
            assertEquals(FaceDetectExpActivity.class.getName(), detect.getComponent().getClassName());
            FaceDetectExpActivity face = Robolectric.buildActivity(FaceDetectExpActivity.class, detect).setup().get();
            SurfaceView surface = (SurfaceView) face.findViewById(R.id.surface_view);
            // Robolectric's fake surface holder never calls surfaceCreated on its own, so the
            // callbacks are fired by hand to let the activity start its camera preview.
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
            face.findViewById(R.id.btn_take).performClick();
            // The private camera field is read by reflection so the frame can be sized from the
            // preview size, which keeps the byte count of the frame consistent with what the
            // preview callback is handed.
            Camera camera = ReflectionHelpers.getField(face, "camera");
            Camera.Size size = camera.getParameters().getPreviewSize();
            Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xFFE0B090);
            // Delivering one preview frame is what lets the detection screen set the result that
            // is passed back on the next line.
            shadowOf(camera).invokePreviewCallback(BitmapUtils.toYuvBytes(size.width, size.height, frame).clone());
            // The result goes back by hand because Robolectric never returns results between
            // activities on its own.
            shadowOf(pay).receiveResult(detect, shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
            // Uploading the face and creating the quick-pay order both wait on the server, so the
            // next screen is only started after those replies arrive.
            AppRun.await("the quick-pay order", () -> shadowOf(pay).peekNextStartedActivity() != null);

            Intent waiting = shadowOf(pay).getNextStartedActivity();
            assertEquals(PayProcessActivity.class.getName(), waiting.getComponent().getClassName());
            // The order is found by the orderNo extra of the waiting screen. The server stores the
            // amount with two decimals: the "200" typed becomes "200.00".
            Order order = server.area(OrderRoutes.class).order(waiting.getStringExtra("orderNo"));
            assertEquals("200.00", order.money.toPlainString());
            assertEquals("6225750000111126", order.cardNumber);
            // The order is marked paid before the waiting screen is built, so the status it asks
            // for is already paid.
            server.area(OrderRoutes.class).paid(order.no);
            PayProcessActivity process = Robolectric.buildActivity(PayProcessActivity.class, waiting).setup().get();
            // Advances the main looper clock by three seconds so that work the waiting screen
            // posts with a delay runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            AppRun.await("the result", () -> shadowOf(process).peekNextStartedActivity() != null);
            Intent result = shadowOf(process).getNextStartedActivity();
            assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
            // The result screen gets the amount as first given, "200", not the server's "200.00".
            assertEquals("200", result.getStringExtra("money"));
        } finally {
            server.stop();
        }
    }

    /**
     * Opened from the authorisation screen, the wallet channel makes an order; the wallet (a
     * stand-in, unpaid) turns it down and the failure it reports ends on the failure screen; a
     * wallet that pays leads to the result.
     */
    @Test
    public void walletFailureEndsOnTheFailureScreen() throws Exception {
        // Fresh server, stopped in the finally block together with the reset of the wallet flag.
        AppServer server = AppRun.server();
        try {
            CardsRun.verified(server, "13800138031");
            // Extras for the authorisation screen. The registerStatus "1" and the message are what
            // its open button works from in this test.
            Intent openIntent = new Intent(RuntimeEnvironment.getApplication(), FacePayOpenActivity.class)
                    .putExtra("title", "授权").putExtra("channelCode", "30001").putExtra("registerStatus", "1")
                    .putExtra("msg", "开通刷脸支付后即可收款");
            FacePayOpenActivity open = Robolectric.buildActivity(FacePayOpenActivity.class, openIntent).setup().get();
            open.findViewById(R.id.btn_open).performClick();
            // The authorisation screen finishes once the server has opened the channel, which is
            // what lets the face channels load below.
            AppRun.await("the wallet channel opened", open::isFinishing);

            FacePayNewActivity pay = Robolectric.buildActivity(FacePayNewActivity.class, facePay("50")).setup().get();
            ListView types = (ListView) pay.findViewById(R.id.lv_feilvhide);
            AppRun.await("the face channels", () -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
            CardsRun.tap(pay.findViewById(R.id.btn_face));
            // The wallet answers asynchronously, and its failure is what starts the next screen.
            AppRun.await("the wallet's answer", () -> shadowOf(pay).peekNextStartedActivity() != null);

            Intent failed = shadowOf(pay).getNextStartedActivity();
            assertEquals(MerOpenFailActivity.class.getName(), failed.getComponent().getClassName());
            MerOpenFailActivity failPage = Robolectric.buildActivity(MerOpenFailActivity.class, failed).setup().get();
            // The wallet's failure text is shown unchanged on the failure page. The same text is
            // also the second element of the first entry in the server's error log, checked below.
            assertEquals("钱包不可用，未支付", ((TextView) failPage.findViewById(R.id.tv_content)).getText().toString());
            Order order = server.state().orders.values().iterator().next();
            assertEquals("50.00", order.money.toPlainString());
            // Nothing was paid, so the order made for 50 ("50.00" on the server) stays PENDING.
            assertEquals(Order.PENDING, order.status);
            assertEquals("钱包不可用，未支付", server.area(OrderRoutes.class).errorLog.get(0)[1]);

            // WalletPay.setPaid is static state, so the finally block resets it to false and later
            // tests again meet a wallet that refuses.
            WalletPay.setPaid(true);
            // This run uses FacePayActivity rather than FacePayNewActivity, with 60 as the amount;
            // with the wallet now paying, it goes straight to the result screen.
            Intent again = new Intent(RuntimeEnvironment.getApplication(), FacePayActivity.class)
                    .putExtra("title", "刷脸支付").putExtra("channelCode", "30001").putExtra("money", "60");
            FacePayActivity paid = Robolectric.buildActivity(FacePayActivity.class, again).setup().get();
            AppRun.await("the wallet's answer", () -> shadowOf(paid).peekNextStartedActivity() != null);
            assertEquals(PayResultActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
        } finally {
            WalletPay.setPaid(false);
            server.stop();
        }
    }

    /** The wallet's settings: a page of the wallet is refused before face pay is open, and evoked after. */
    @Test
    public void settingsEvokeTheWalletOnceFacePayIsOpen() throws Exception {
        AppServer server = AppRun.server();
        try {
            // The session returned by verification is kept for CardsRun.open later in the test.
            String session = CardsRun.verified(server, "13800138032");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceSettingActivity.class).putExtra("title", "");
            FaceSettingActivity settings = Robolectric.buildActivity(FaceSettingActivity.class, intent).setup().get();
            ListView rows = (ListView) settings.findViewById(R.id.lv_set);
            // Exactly two settings rows load from the server before the first one is clicked.
            AppRun.await("the settings", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
            shadowOf(rows).performItemClick(0);
            // String.valueOf turns a missing toast into "null", so the wait keeps polling instead
            // of failing on null before any toast is shown.
            AppRun.await("the refusal", () -> "请先开通刷脸支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

            // The channel is opened on the server side only. The same rows are clicked again
            // without rebuilding the screen, so the click itself must check whether face pay is
            // open.
            CardsRun.open(session, "30001");
            shadowOf(rows).performItemClick(0);
            // Now past the check, the wallet is evoked and reports itself unusable, since setPaid
            // was never set in this test.
            AppRun.await("the wallet's answer", () -> "钱包不可用，未支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        } finally {
            server.stop();
        }
    }

    /** Of two bound cards, the one long-pressed in the card list is the one deleted. */
    @Test
    public void theLongPressedCardIsTheOneDeleted() throws Exception {
        AppServer server = AppRun.server();
        try {
            String session = CardsRun.verified(server, "13800138033");
            // Both cards are bound straight through the record-bind URL with the same bank id. The
            // order of binding decides their positions in the list: 1126 first, 2207 second.
            for (String number : new String[]{"6225750000111126", "6225750000112207"}) {
                AppRun.get(AppConfig.recordBindBankUrl + session + "&phone=13800138033&bankId=4&cardNumber=" + number);
            }
            FacePayNewActivity pay = Robolectric.buildActivity(FacePayNewActivity.class, facePay("200")).setup().get();
            // The private cardList field becomes non-null only after the cards have loaded, so it
            // is read by reflection to know when the popup has data.
            AppRun.await("the cards", () -> ReflectionHelpers.getField(pay, "cardList") != null);
            // onLoadMore shows the card list in a popup window, found on the next line through the
            // application's latest popup.
            pay.onLoadMore();
            ListView cards = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_listview);
            // The listener is called directly with position and id 1, the second card (2207); a
            // null view is passed in.
            cards.getOnItemLongClickListener().onItemLongClick(cards, null, 1, 1);
            // The confirming dialog's button sends the delete. Only 1126 should remain, which
            // shows that the long-pressed row, not the first one, was removed.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_change).performClick();
            User user = server.state().user("13800138033");
            AppRun.await("the card deleted", () -> user.creditCards.size() == 1);
            assertEquals("6225750000111126", user.creditCards.get(0).number);
        } finally {
            server.stop();
        }
    }
}
