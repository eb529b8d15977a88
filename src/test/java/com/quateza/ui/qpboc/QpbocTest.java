/*
 * Drives card collection end to end against an in-process test server: opening the channel through
 * the region picker, a card read over a shadowed IsoDep, the PIN pad, the signature pad and the
 * results list. The screens are not chained automatically; each test captures the intent a screen
 * starts and builds the next activity from it, waiting with AppRun.await for the asynchronous
 * server replies. The card's APDU answers live in one static queue that tap fills before each tag
 * is delivered. A second test checks the refusals: a bad check digit, too small an amount and a
 * short PIN.
 */
package com.quateza.ui.qpboc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.CardsRun;
import com.quateza.dsmobleps.R;
import com.quateza.ui.AddressActivity;
import com.quateza.ui.signature.SignatureActivity;
import com.quateza.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.LinkedList;

import app.emv.net.BytesUtil;
import server.AppServer;
import server.Order;
import server.OrderRoutes;

/** Collecting by card tap: the channel opened, the card read over IsoDep, the PIN, the signature, the result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QpbocTest.TappedCard.class)
public class QpbocTest {

    /**
     * The card number used for valid reads; its last four digits 3213 show up in the result row.
     * The number read in the second test differs only in the final digit, the case that test
     * describes as failing the check digit.
     */
    private static final String CARD = "6217009876543213";

    /** The card the test taps: an IsoDep answering each APDU from the queue the test gives. */
    @Implements(IsoDep.class)
    public static class TappedCard extends ShadowIsoDep {
        /**
         * Static because Robolectric creates the shadow itself, when the activity gets an IsoDep
         * from the tag; tap must set it first. The list is handed over as the shadow's response
         * queue, so each transceive takes the next answer in order.
         */
        static LinkedList<byte[]> answers;

        @Implementation
        @Override
        protected void __constructor__(Tag tag) {
            super.__constructor__(tag);
            // Queued only after the superclass constructor has run, so the shadow is already
            // initialised when the queue is set.
            setTransceiveResponseQueue(answers);
        }

        @Implementation
        protected byte[] getHistoricalBytes() {
            return BytesUtil.hexToBytes("8031");
        }
    }

    /**
     * Builds one BER-TLV item from hex strings: tag, then the value's byte count as two hex
     * digits, then the value. For example, tlv("87", "01") gives "870101". The two-digit length
     * holds here because every value is under 128 bytes.
     */
    private static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    /** A quickPass card's answers to PPSE, the AID, GPO (the amount where its PDOL asks) and one record. */
    private static LinkedList<byte[]> card(String number) {
        String aid = "A000000333010102";
        LinkedList<byte[]> answers = new LinkedList<byte[]>();
        // PPSE answer: an FCI (6F) naming "2PAY.SYS.DDF01" as the DF name (84), with one directory
        // entry (61) that holds the AID (4F) and priority 01 (87), followed by status word 9000.
        answers.add(BytesUtil.hexToBytes(tlv("6F", tlv("84", BytesUtil.bytesToHex("2PAY.SYS.DDF01".getBytes()))
                + tlv("A5", tlv("BF0C", tlv("61", tlv("4F", aid) + tlv("87", "01"))))) + "9000"));
        // Answer to selecting the AID: its PDOL (9F38) asks for 9F66 (4 bytes), 9F02 (6 bytes),
        // 9F37 (4 bytes) and 9A (3 bytes). The amount goes into 9F02 of the GPO command.
        answers.add(BytesUtil.hexToBytes(tlv("6F", tlv("84", aid) + tlv("A5", tlv("9F38", "9F66049F02069F37049A03"))) + "9000"));
        // GPO answer in template 77. AFL 08010100 names SFI 1 (08 >> 3), records 1 to 1, so
        // exactly one READ RECORD follows. Track 2 (57) starts with the card number and a D
        // separator; the cryptogram, its type, the counter and the issuer data complete it.
        answers.add(BytesUtil.hexToBytes(tlv("77", tlv("82", "7C00") + tlv("94", "08010100") + tlv("57", number + "D49122011234567899999F")
                + tlv("5F34", "01") + tlv("9F26", "1122334455667788") + tlv("9F27", "80") + tlv("9F36", "0001")
                + tlv("9F10", "07010103A00000")) + "9000"));
        // The single record (template 70) gives the card number again (5A) and the expiry date
        // (5F24).
        answers.add(BytesUtil.hexToBytes(tlv("70", tlv("5A", number) + tlv("5F24", "491231")) + "9000"));
        return answers;
    }

    /** The card tapped on the reading screen, as the NFC foreground dispatch hands it in. */
    private static void tap(ActivityController<QpbocActivity> reading, String number) {
        // Replaces the queue on every tap, so a second tap on the same screen reads a fresh card.
        TappedCard.answers = card(number);
        // The extras array needs one Bundle per listed technology; the single empty bundle pairs
        // with the one ISO_DEP entry, so IsoDep.get finds the technology on this tag.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{0x08, 0x12, 0x34, 0x56}),
                ClassParameter.from(int[].class, new int[]{3}), // TagTechnology.ISO_DEP
                ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ClassParameter.from(long.class, 0L));
        reading.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    /**
     * setup runs the screen up to resumed, which it must be before tap can deliver a new intent;
     * the amount goes in as a plain string.
     */
    private static ActivityController<QpbocActivity> reading(String money) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QpbocActivity.class)
                .putExtra("money", money).putExtra("title", "刷卡收款");
        return Robolectric.buildActivity(QpbocActivity.class, intent).setup();
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and event time are both now, so each call is one standalone pointer event
        // at (x, y).
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Presses the keys of the PIN pad shown in the container. */
    private static void type(ViewGroup pad, String digits) {
        // For each digit, every row and key is searched and each key whose label matches is
        // clicked, so the order of keys on the pad does not matter. A digit with no key is skipped
        // silently. Every child of the container must be a ViewGroup of Buttons, or the casts
        // fail.
        for (char digit : digits.toCharArray()) {
            for (int row = 0; row < pad.getChildCount(); row++) {
                ViewGroup line = (ViewGroup) pad.getChildAt(row);
                for (int col = 0; col < line.getChildCount(); col++) {
                    Button key = (Button) line.getChildAt(col);
                    if (key.getText().toString().equals(String.valueOf(digit))) {
                        key.performClick();
                    }
                }
            }
        }
    }

    /**
     * Opened (region picked), a card tapped for 88 yuan: the order is made, the PIN typed on the
     * pad goes as a PIN block with the card data, the holder signs, and the result lists the
     * charged order with its signature.
     */
    @Test
    public void collectsByCardTapWithPinAndSignature() throws Exception {
        // Each test gets its own server, stopped in finally even when an assertion fails.
        AppServer server = AppRun.server();
        try {
            CardsRun.verified(server, "13800138020");
            Intent openIntent = new Intent(RuntimeEnvironment.getApplication(), QpbocMerOpenActivity.class)
                    .putExtra("title", "刷卡收款").putExtra("card", "**** **** **** 7894");
            QpbocMerOpenActivity open = Robolectric.buildActivity(QpbocMerOpenActivity.class, openIntent).setup().get();
            // The region row starts AddressActivity for a result; the test builds that screen from
            // the captured intent and plays the pick itself.
            open.findViewById(R.id.rl_region).performClick();
            Intent pick = shadowOf(open).getNextStartedActivity();
            AddressActivity address = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
            // Each list fills asynchronously after the previous pick, so each one is awaited
            // before its first row is clicked.
            for (int list : new int[]{R.id.lv_province, R.id.lv_city, R.id.lv_country}) {
                ListView rows = (ListView) address.findViewById(list);
                AppRun.await("regions", () -> rows.getCount() > 0);
                shadowOf(rows).performItemClick(0);
            }
            // Returns the picker's result intent to the opening screen as a finished
            // startActivityForResult would.
            shadowOf(open).receiveResult(pick, Activity.RESULT_OK, shadowOf(address).getResultIntent());
            ((TextView) open.findViewById(R.id.et_address)).setText("建国路1号");
            open.findViewById(R.id.btn_confirm).performClick();
            // The opening screen finishes only after the server confirms the opening, so
            // isFinishing marks the channel as open.
            AppRun.await("the channel opened", open::isFinishing);

            ActivityController<QpbocActivity> reading = reading("88");
            tap(reading, CARD);
            // Reading the card and creating the order run off the main thread; the PIN screen
            // starting is the signal that the order exists.
            AppRun.await("the order", () -> shadowOf(reading.get()).peekNextStartedActivity() != null);
            Intent pinIntent = shadowOf(reading.get()).getNextStartedActivity();
            QpbocPwdActivity pin = Robolectric.buildActivity(QpbocPwdActivity.class, pinIntent).setup().get();
            // The pad's keys are added after the screen is set up, so typing waits until the
            // container has rows.
            AppRun.await("the PIN pad", () -> ((ViewGroup) pin.findViewById(R.id.ll)).getChildCount() > 0);
            type((ViewGroup) pin.findViewById(R.id.ll), "123456");
            pin.findViewById(R.id.btn_confirm).performClick();
            // The signature screen starts only after the charge succeeds, so its intent marks the
            // payment done.
            AppRun.await("the charge", () -> shadowOf(pin).peekNextStartedActivity() != null);

            Intent signIntent = shadowOf(pin).getNextStartedActivity();
            assertEquals(SignatureActivity.class.getName(), signIntent.getComponent().getClassName());
            assertEquals("88.00", signIntent.getStringExtra("money"));
            assertEquals("0.34", signIntent.getStringExtra("free"));
            SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class, signIntent).setup().get();
            View signPad = sign.findViewById(R.id.sv_signature);
            // The pad has no size until it is laid out; 300 by 200 puts the touches at (20, 20)
            // and (150, 120) inside it.
            signPad.layout(0, 0, 300, 200);
            touch(signPad, MotionEvent.ACTION_DOWN, 20, 20);
            touch(signPad, MotionEvent.ACTION_MOVE, 150, 120);
            touch(signPad, MotionEvent.ACTION_UP, 150, 120);
            sign.findViewById(R.id.btn_confirm).performClick();
            AppRun.await("the signature sent", () -> shadowOf(sign).peekNextStartedActivity() != null);

            Intent resultIntent = shadowOf(sign).getNextStartedActivity();
            QpbocResultsActivity result = Robolectric.buildActivity(QpbocResultsActivity.class, resultIntent).setup().get();
            RecyclerView rows = (RecyclerView) result.findViewById(R.id.rv);
            AppRun.await("the order's rows", () -> rows.getAdapter() != null);
            // Measure and layout make the RecyclerView create its row views; without them
            // getChildCount stays 0. The 2000 px height lets every row fit at once.
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 2000);
            StringBuilder shown = new StringBuilder();
            // Joins rows as "name=value;". A row without tv_value, such as the signature row, adds
            // an empty value, which gives the final "持卡人签名=;".
            for (int i = 0; i < rows.getChildCount(); i++) {
                shown.append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText()).append('=');
                TextView value = (TextView) rows.getChildAt(i).findViewById(R.id.tv_value);
                shown.append(value == null ? "" : value.getText()).append(';');
            }
            assertEquals("88.00", ((TextView) result.findViewById(R.id.tv_money)).getText().toString());
            // The card row pairs the bank name with the last four digits of CARD, 3213.
            assertTrue(shown.toString(), shown.toString().startsWith("交易金额=88.00;手续费=0.34;交易方式=中国建设银行;交易卡号=中国建设银行 尾号3213;"));
            assertTrue(shown.toString(), shown.toString().endsWith("交易状态=已支付;持卡人签名=;"));

            // The order number travels in the PIN screen's intent; the server's copy must be paid
            // and hold the full card number read from the card.
            Order order = server.area(OrderRoutes.class).order(pinIntent.getStringExtra("orderNo"));
            assertEquals(Order.PAID, order.status);
            assertEquals(CARD, order.cardNumber);
        } finally {
            server.stop();
        }
    }

    /**
     * A card whose number fails its check digit makes no order and its read is logged; an amount
     * under the channel's least makes no order; a PIN of the wrong length is refused on the screen.
     */
    @Test
    public void refusesAShortPinAndASmallAmount() throws Exception {
        AppServer server = AppRun.server();
        try {
            CardsRun.verified(server, "13800138021");
            // Opens the channel straight on the server with the session the app saved, skipping
            // the region screens of the first test.
            CardsRun.open(SpUtils.getString(RuntimeEnvironment.getApplication(), "session"), "50001");
            ActivityController<QpbocActivity> small = reading("9.99");
            // A number with the wrong check digit creates no order, and the read is logged; the
            // wait ends when the log gets its first entry.
            tap(small, "6217009876543214");
            AppRun.await("the read's log", () -> !server.area(OrderRoutes.class).errorLog.isEmpty());
            assertEquals("自研NFC", server.area(OrderRoutes.class).errorLog.get(0)[0]);
            // A valid card on the same screen still gets no order, because 9.99 is below the 10
            // yuan least named in the refusal toast.
            tap(small, CARD);
            AppRun.await("the refusal", () -> "单笔收款金额须在10至50000元之间".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertTrue(server.state().orders.isEmpty());

            // Exactly 10 is accepted, so the lower bound is inclusive.
            ActivityController<QpbocActivity> reading = reading("10");
            tap(reading, CARD);
            AppRun.await("the order", () -> shadowOf(reading.get()).peekNextStartedActivity() != null);
            QpbocPwdActivity pin = Robolectric.buildActivity(QpbocPwdActivity.class, shadowOf(reading.get()).getNextStartedActivity()).setup().get();
            AppRun.await("the PIN pad", () -> ((ViewGroup) pin.findViewById(R.id.ll)).getChildCount() > 0);
            // Five digits, against the six accepted in the first test.
            type((ViewGroup) pin.findViewById(R.id.ll), "12345");
            pin.findViewById(R.id.btn_confirm).performClick();
            // The length check happens on the screen before anything is sent, so the toast can be
            // read without waiting.
            assertEquals("银行卡交易密码位数有误", ShadowToast.getTextOfLatestToast());
            // The order made by the tap stays pending; it is the only order on the server, so the
            // first value is the one checked.
            assertEquals(Order.PENDING, server.state().orders.values().iterator().next().status);
        } finally {
            server.stop();
        }
    }
}
