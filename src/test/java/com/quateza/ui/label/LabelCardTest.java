/*
 * Robolectric tests for the label card screens, each driving real activities against a local
 * AppServer that a test starts and always stops in a finally block. Screens are chained by hand: a
 * click records an intent, the test takes it with getNextStartedActivity and builds the next
 * activity from it, and results go back through receiveResult. Network-driven text is polled with
 * AppRun.await before assertions. The nfc setup runs before every test, and the BlankTag shadow
 * replaces Ndef so tag writes land in a static field the binding test reads.
 */
package com.quateza.ui.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.CardsRun;
import com.quateza.bean.LabelCardListBean;
import com.quateza.bean.LabelOrderListBean;
import com.quateza.dsmobleps.R;
import com.quateza.ui.AddCreditCardActivity;
import com.quateza.ui.AddressActivity;
import com.quateza.ui.ChangeCardActivity;
import com.quateza.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import server.AppServer;
import server.Merchant;
import server.Order;
import server.OrderRoutes;

/** Label cards: opening them, raising the limit, binding a tag in three steps, buying cards. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LabelCardTest.BlankTag.class)
public class LabelCardTest {

    /** The blank tag the test taps: writable NDEF; what the app writes on it is kept. */
    @Implements(Ndef.class)
    public static class BlankTag extends ShadowBasicTagTechnology {
        /**
         * Static, so it outlives a single test; it holds the last message any Ndef write produced,
         * and the binding test reads it right after its own write.
         */
        public static NdefMessage written;

        /**
         * Left empty so building an Ndef on a mock tag skips the platform constructor and its
         * reading of the tag's extras.
         */
        @Implementation
        protected void __constructor__(Tag tag) {
        }

        /**
         * Reporting writable lets the app go on to writeNdefMessage instead of refusing the tag.
         */
        @Implementation
        protected boolean isWritable() {
            return true;
        }

        /**
         * Nothing is sent to hardware; the message is only kept so the test can compare it with
         * what the server stored.
         */
        @Implementation
        protected void writeNdefMessage(NdefMessage message) {
            written = message;
        }
    }

    /** A phone with NFC switched on. */
    @Before
    public void nfc() {
        // The hardware flag, the package feature and the enabled state are all set, and the
        // adapter is looked up only after the first two.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    /**
     * Tag's mock factory is a hidden static method, reached by reflection; it takes the id bytes,
     * the tech list, one extras bundle per tech and a service handle of 0.
     */
    private static Tag tag(byte[] id) {
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, id),
                ClassParameter.from(int[].class, new int[]{6}), // TagTechnology.NDEF
                ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ClassParameter.from(long.class, 0L));
    }

    /** Opened from the home page with the dates picked: the card screen follows. */
    private static LabelCardActivity open() throws Exception {
        // Both ID dates are passed empty, so the start date has to be picked on the form itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelCardOpenActivity.class)
                .putExtra("title", "标签卡").putExtra("idNoStartDate", "").putExtra("idNoEndDate", "").putExtra("card", "**** **** **** 7894");
        LabelCardOpenActivity open = Robolectric.buildActivity(LabelCardOpenActivity.class, intent).setup().get();
        open.findViewById(R.id.ll_start_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 here is the third month of the year.
        date.updateDate(2019, 2, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the dialog's button before the end-date row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        open.findViewById(R.id.ll_end_time).performClick();
        // The long-term option closes the end date without a second date picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_long).performClick();
        open.findViewById(R.id.btn_label_open).performClick();
        // Opening counts as done once the form activity finishes; only then has it started the
        // card screen.
        AppRun.await("the channel opened", open::isFinishing);
        // Builds the card screen from the intent the finished form started and returns it, so
        // callers continue on that screen.
        return Robolectric.buildActivity(LabelCardActivity.class, shadowOf(open).getNextStartedActivity()).setup().get();
    }

    /**
     * Fills and confirms the add-card form built from the given intent; the caller must still send
     * RESULT_OK back to the screen that started it.
     */
    private static void addCreditCard(Intent intent) throws Exception {
        AddCreditCardActivity adding = Robolectric.buildActivity(AddCreditCardActivity.class, intent).setup().get();
        ((TextView) adding.findViewById(R.id.et_bankNum)).setText("6225750000111126");
        TextView bank = (TextView) adding.findViewById(R.id.tv_bankName);
        // The bank name is filled in from the number asynchronously, so confirming earlier would
        // submit a card with no bank.
        AppRun.await("the bank of the number", () -> bank.getText().toString().equals("招商银行"));
        CardsRun.tap(adding.findViewById(R.id.btn_confirm));
        // Waits for the confirmation dialog and accepts it.
        AppRun.await("the card added", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opened, the limit is the base and the settlement card can be changed; raising it means binding a credit card, after which the
     * raise screen and the card screen show the new limit.
     */
    /** A start date handed in from the last form: the validity period counts from it. */
    @Test
    public void theValidityCountsFromTheStartDateHandedIn() {
        // Here the start date comes in as an extra instead of from the picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelCardOpenActivity.class)
                .putExtra("title", "标签卡").putExtra("idNoStartDate", "2019-03-01").putExtra("idNoEndDate", "");
        LabelCardOpenActivity open = Robolectric.buildActivity(LabelCardOpenActivity.class, intent).setup().get();
        open.findViewById(R.id.ll_end_time).performClick();
        // The five-year option sets the end date five years after the start, keeping month and
        // day, as the expected text shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_five).performClick();
        assertEquals("2024-03-01", ((TextView) open.findViewById(R.id.tv_end_time)).getText().toString());
    }

    @Test
    public void raisingTheLimitShowsTheNewLimit() throws Exception {
        AppServer server = AppRun.server();
        try {
            CardsRun.verified(server, "13800138050");
            LabelCardActivity cards = open();
            TextView limit = (TextView) cards.findViewById(R.id.tv_money);
            // A new account starts at a limit of 2000.00.
            AppRun.await("the limit", () -> limit.getText().toString().equals("2000.00"));
            cards.findViewById(R.id.rl_change_card).performClick();
            // getNextStartedActivity removes the intent it returns, so the later call gets the
            // raise screen's intent and not this one.
            assertEquals(ChangeCardActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());

            CardsRun.tap(cards.findViewById(R.id.btn_up_limit));
            Intent raise = shadowOf(cards).getNextStartedActivity();
            UpLimitActivity raising = Robolectric.buildActivity(UpLimitActivity.class, raise).setup().get();
            TextView raisingLimit = (TextView) raising.findViewById(R.id.tv_money);
            AppRun.await("the limit to raise", () -> raisingLimit.getText().toString().equals("2000.00"));
            // Starting the raise opens the add-credit-card form.
            raising.findViewById(R.id.btn_up_limit).performClick();
            Intent add = shadowOf(raising).getNextStartedActivity();
            assertEquals(AddCreditCardActivity.class.getName(), add.getComponent().getClassName());
            addCreditCard(add);
            // Separate controllers are not linked, so the form's result has to be handed to the
            // raise screen by hand.
            shadowOf(raising).receiveResult(add, Activity.RESULT_OK, null);

            // Once the card is bound the limit goes from 2000.00 to 7000.00, and the card screen
            // built earlier must show the same figure.
            AppRun.await("the raised limit", () -> raisingLimit.getText().toString().equals("7000.00"));
            AppRun.await("the card screen's limit", () -> limit.getText().toString().equals("7000.00"));
            ListView bound = (ListView) raising.findViewById(R.id.lv_cardLists);
            // The bound card appears as the first row under the bank that was matched from the
            // number.
            assertEquals("招商银行", ((LabelCardListBean) bound.getAdapter().getItem(0)).getName());
        } finally {
            server.stop();
        }
    }

    /**
     * Binding: the tag tapped on step one is checked, step two ties it to a shop of the city
     * picked, step three writes the shop's pay address on the same tag and activates it; the card
     * screen then lists it.
     */
    @Test
    public void bindsATagInThreeSteps() throws Exception {
        AppServer server = AppRun.server();
        try {
            String session = CardsRun.verified(server, "13800138051");
            CardsRun.open(session, "40001");
            // Records the bank card straight through the app's endpoint, so the card screen opens
            // already at 7000.00 without going through the raise screens.
            AppRun.get(AppConfig.recordBindBankUrl + session + "&phone=13800138051&bankId=4&cardNumber=6225750000111126");
            LabelCardActivity cards = Robolectric.buildActivity(LabelCardActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), LabelCardActivity.class).putExtra("title", "标签卡")).setup().get();
            AppRun.await("the card screen", () -> ((TextView) cards.findViewById(R.id.tv_money)).getText().toString().equals("7000.00"));
            CardsRun.tap(cards.findViewById(R.id.bind));
            Intent stepOne = shadowOf(cards).getNextStartedActivity();
            ActivityController<BindCarStepOneActivity> one = Robolectric.buildActivity(BindCarStepOneActivity.class, stepOne).setup();
            // Seven id bytes; the server is expected to store them as the uppercase hex string
            // asserted below.
            Tag tag = tag(new byte[]{0x04, 0x5C, (byte) 0xE1, 0x22, 0x6A, 0x11, (byte) 0x80});
            // Delivers the tap as a new tech-discovered intent to the running step one, as when a
            // tag is tapped while that screen is in front.
            one.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
            // peek leaves the intent in place, so the wait does not consume the step two intent
            // taken on the next line.
            AppRun.await("the tag checked", () -> shadowOf(one.get()).peekNextStartedActivity() != null);

            Intent stepTwo = shadowOf(one.get()).getNextStartedActivity();
            BindCardStepTwoActivity two = Robolectric.buildActivity(BindCardStepTwoActivity.class, stepTwo).setup().get();
            two.findViewById(R.id.rl_region).performClick();
            Intent pick = shadowOf(two).getNextStartedActivity();
            AddressActivity address = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
            for (int list : new int[]{R.id.lv_province, R.id.lv_city}) {
                ListView rows = (ListView) address.findViewById(list);
                AppRun.await("regions", () -> rows.getCount() > 0);
                shadowOf(rows).performItemClick(1); // 广东省, 深圳市
            }
            // The address screen's result intent carries the picked region back to step two.
            shadowOf(two).receiveResult(pick, Activity.RESULT_OK, shadowOf(address).getResultIntent());
            TextView shop = (TextView) two.findViewById(R.id.tv_shop_name);
            AppRun.await("the first shop", () -> shop.getText().toString().equals("南山粤式茶餐厅"));
            two.findViewById(R.id.next).performClick();

            Intent stepThree = shadowOf(two).getNextStartedActivity();
            BindCardStepThreeActivity three = Robolectric.buildActivity(BindCardStepThreeActivity.class, stepThree).setup().get();
            // Step three receives the very same Tag object through the adapter's dispatch, so it
            // writes to the tag step one checked.
            shadowOf(NfcAdapter.getDefaultAdapter(three)).dispatchTagDiscovered(tag);
            // Advances the main looper clock by a second so that work posted with a delay after
            // the write gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppRun.await("the tag activated", () -> three.findViewById(R.id.ll_success).getVisibility() == View.VISIBLE);

            // The user's merchant should hold exactly this tag as its first entry.
            Merchant.Tag bound = server.state().merchant(server.state().user("13800138051")).tags.get(0);
            assertTrue(bound.active);
            assertEquals("045CE1226A1180", bound.token);
            // The URI in the first written record must equal the address the server stored for the
            // tag.
            assertEquals(bound.nfcTag, BlankTag.written.getRecords()[0].toUri().toString());
            ListView list = (ListView) cards.findViewById(R.id.lv_cardLists);
            // The card screen built before binding refreshes to show one row, named after the shop
            // chosen in step two.
            AppRun.await("the bound card listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            assertEquals("南山粤式茶餐厅", ((LabelCardListBean) list.getAdapter().getItem(0)).getName());
        } finally {
            server.stop();
        }
    }

    /**
     * Buying cards: the form's order for three at the seed's price goes to the pay type picked
     * (WeChat, unpaid here); the order centre lists it unpaid, then paid once the test marks it so.
     */
    @Test
    public void buysCardsAndListsTheOrder() throws Exception {
        AppServer server = AppRun.server();
        try {
            CardsRun.verified(server, "13800138052");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelPayActivity.class).putExtra("title", "购买标签卡");
            LabelPayActivity pay = Robolectric.buildActivity(LabelPayActivity.class, intent).setup().get();
            TextView total = (TextView) pay.findViewById(R.id.tv_searchMoney);
            // One card at the seeded price shows ¥30.
            AppRun.await("the goods", () -> total.getText().toString().equals("¥30"));
            pay.findViewById(R.id.iv_add).performClick();
            pay.findViewById(R.id.iv_add).performClick();
            // Two increments from one give three cards, so 3 × 30 = ¥90.
            assertEquals("¥90", total.getText().toString());
            ((TextView) pay.findViewById(R.id.et_num)).setText("3.");
            // A trailing dot does not change the parsed count, so the total stays at ¥90.
            assertEquals("¥90", total.getText().toString());
            // The second pay row is the one recorded later as 微信支付.
            shadowOf((ListView) pay.findViewById(R.id.lv_zhifu)).performItemClick(1);
            pay.findViewById(R.id.ll_pay).performClick();
            // Paying before a city is chosen only shows this toast; no order reaches the server.
            assertEquals("请选择所在城市", ShadowToast.getTextOfLatestToast());
            pay.findViewById(R.id.ll_address).performClick();
            Intent pick = shadowOf(pay).getNextStartedActivity();
            AddressActivity address = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
            for (int list : new int[]{R.id.lv_province, R.id.lv_city, R.id.lv_country}) {
                ListView rows = (ListView) address.findViewById(list);
                AppRun.await("regions", () -> rows.getCount() > 0);
                // Takes the first row of each of the three region lists in turn.
                shadowOf(rows).performItemClick(0);
            }
            shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, shadowOf(address).getResultIntent());
            ((TextView) pay.findViewById(R.id.et_address)).setText("建国路1号&2栋");
            pay.findViewById(R.id.ll_pay).performClick();
            // Waits until the server has recorded the order, then takes the first entry of its
            // order map.
            AppRun.await("the order", () -> !server.state().orders.isEmpty());

            Order order = server.state().orders.values().iterator().next();
            assertEquals("90", order.money.toPlainString());
            assertEquals("3", order.info.get("number").getAsString());
            assertTrue(order.info.get("address").getAsString().endsWith("建国路1号&2栋"));
            assertEquals("微信支付", order.payName);
            pay.findViewById(R.id.top_right).performClick();
            Intent centre = shadowOf(pay).getNextStartedActivity();
            LabelOrderListActivity orders = Robolectric.buildActivity(LabelOrderListActivity.class, centre).setup().get();
            ListView rows = (ListView) orders.findViewById(R.id.lv_orderLists);
            AppRun.await("the order listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
            // With header views the adapter counts them first, so the first order row sits at
            // index getHeaderViewsCount().
            LabelOrderListBean row = (LabelOrderListBean) rows.getAdapter().getItem(rows.getHeaderViewsCount());
            assertEquals("待支付", row.getStatus());
            // The list shows the amount with two decimals, while the server keeps it as plain 90.
            assertEquals("90.00", row.getMoney());

            // Marks the order paid on the server side only; the list already on screen is not
            // refreshed.
            server.area(OrderRoutes.class).paid(order.no);
            // A fresh list activity built from the same intent loads the orders again and must now
            // show the paid status.
            LabelOrderListActivity again = Robolectric.buildActivity(LabelOrderListActivity.class, centre).setup().get();
            ListView rowsAgain = (ListView) again.findViewById(R.id.lv_orderLists);
            AppRun.await("the order listed", () -> rowsAgain.getAdapter() != null && rowsAgain.getAdapter().getCount() > 0);
            assertEquals("已支付", ((LabelOrderListBean) rowsAgain.getAdapter().getItem(rowsAgain.getHeaderViewsCount())).getStatus());
        } finally {
            server.stop();
        }
    }
}
