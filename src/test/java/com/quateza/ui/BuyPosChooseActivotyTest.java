/*
 * Robolectric tests that drive the device-purchase screens against a server started by AppRun,
 * signing in first and stopping the server in a finally block so a failed assertion does not leave
 * it running. The first test walks from the choose screen to the buy screen to the order history,
 * reads the order back from the server's state, and moves it to paid and shipped by calling the
 * server's route objects directly. The second empties the seeded model and pay-type lists before
 * the buy screen loads, to see how the server answers a pay click. The helpers unwrap the history
 * list's adapter, read a row's text, open a fresh history screen and fill in the buyer form.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.quateza.AppRun;
import com.quateza.bean.AddressBean;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.Order;
import server.OrderRoutes;
import server.UpgradeRoutes;

@RunWith(RobolectricTestRunner.class)
public class BuyPosChooseActivotyTest {

    /**
     * The cast assumes any adapter set on the list is a HeaderViewListAdapter, which ListView uses
     * once header or footer views are added; the wrapped adapter's positions start at the first
     * real row, so position 0 is the newest order. Before any adapter is set this returns null.
     */
    private static ListAdapter rows(ListView list) {
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Reads the text of one child view of a row built by the adapter; the view found must be a
     * TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a new history screen on each call, so a second call loads the order's changed status
     * from the server. It returns only once at least one row has arrived, so callers can read row
     * 0 at once.
     */
    private static BuyPosHistroryActivoty history() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyPosHistroryActivoty.class).putExtra("title", "购买记录");
        BuyPosHistroryActivoty activity = Robolectric.buildActivity(BuyPosHistroryActivoty.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_poshis);
        AppRun.await("the orders", () -> rows(list).getCount() > 0);
        return activity;
    }

    /**
     * Buying online: the first model at its price, delivered to the address picked, paid through
     * Alipay (the only pay type the page takes; no Alipay app here, so it answers unpaid). The order is in the history unpaid until the test's call pays it; shipped, its
     * receipt is confirmed there.
     */
    @Test
    public void boughtPosShowsInTheHistory() throws Exception {
        AppServer server = AppRun.server();
        try {
            AppRun.signIn(server, "13800138000", "abc12345");
            Intent chooseIntent = new Intent(RuntimeEnvironment.getApplication(), BuyPosChooseActivoty.class).putExtra("title", "购买设备");
            BuyPosChooseActivoty choose = Robolectric.buildActivity(BuyPosChooseActivoty.class, chooseIntent).setup().get();
            ListView ways = choose.findViewById(R.id.lv_buyType);
            // The choose list has two entries, and the click at position 1 is the online purchase,
            // as the title extra checked next confirms.
            AppRun.await("the ways to buy", () -> ways.getAdapter() != null && ways.getAdapter().getCount() == 2);
            ways.performItemClick(null, 1, 1);
            // getNextStartedActivity consumes the started intent, which is then used to build the
            // buy screen itself.
            Intent buyIntent = shadowOf(choose).getNextStartedActivity();
            assertEquals("在线购买", buyIntent.getStringExtra("title"));

            BuyPosActivoty buy = Robolectric.buildActivity(BuyPosActivoty.class, buyIntent).setup().get();
            // Both the price text and the pay-type list fill in asynchronously, so the wait covers
            // both before anything is clicked.
            AppRun.await("the models and pay types", () -> ((TextView) buy.findViewById(R.id.tv_searchMoney)).getText().length() > 0
                    && ((ListView) buy.findViewById(R.id.lv_zhifu)).getAdapter() != null);
            // The price shown is that of the first model the server offers.
            assertEquals("299.00", ((TextView) buy.findViewById(R.id.tv_searchMoney)).getText().toString());
            fillIn(buy);
            buy.findViewById(R.id.tv_zhifu).performClick();
            // The pay click sends the order asynchronously; lastOrder from ToVipActivcityTest is
            // polled for kind "pos" until the server holds it.
            AppRun.await("the order", () -> ToVipActivcityTest.lastOrder(server, "pos") != null);
            Order order = ToVipActivcityTest.lastOrder(server, "pos");
            assertEquals("支付宝", order.payName);
            View unpaid = rows(history().findViewById(R.id.lv_poshis)).getView(0, null, null);
            assertEquals(order.no, text(unpaid, R.id.tv_order));
            // The full-width space between the model and the pay state is part of the expected
            // text.
            assertEquals("M2蓝牙POS　　待支付:299.00", text(unpaid, R.id.tv_postype));
            // The address row joins the province, city and district names from fillIn with the
            // street typed there.
            assertEquals("北京市北京市东城区东华门大街1号", text(unpaid, R.id.tv_address));

            // Paying and shipping go through the server's route objects, not the app; each returns
            // true when it applies to the order.
            assertTrue(server.area(OrderRoutes.class).paid(order.no));
            assertTrue(server.area(UpgradeRoutes.class).ship(order.no));
            BuyPosHistroryActivoty shipped = history();
            ListView list = shipped.findViewById(R.id.lv_poshis);
            View row = rows(list).getView(0, null, list);
            assertEquals("M2蓝牙POS　　已支付:299.00", text(row, R.id.tv_postype));
            // The confirm-receipt button is expected to show only on a shipped order.
            assertEquals(View.VISIBLE, row.findViewById(R.id.tv_confrmGet).getVisibility());
            row.findViewById(R.id.tv_confrmGet).performClick();
            // Row 0 is rebuilt on each poll, because a row view made before the click does not
            // change when the data does.
            AppRun.await("the receipt", () -> rows(list).getCount() > 0 && "已收货".equals(text(rows(list).getView(0, null, list), R.id.tv_express_status)));
            // The Order read before paying is expected to show RECEIVED, so this check relies on
            // lastOrder having returned the server's live record.
            assertEquals(Order.RECEIVED, order.status);
        } finally {
            server.stop();
        }
    }

    /** The buyer's name and address, the region picked as the address screen answers it. */
    private static void fillIn(BuyPosActivoty buy) {
        ((EditText) buy.findViewById(R.id.et_name)).setText("张三");
        // The address row starts the region picker; its intent is consumed on the next line and
        // answered with RESULT_OK and three AddressBean extras (a name and a region code each), so
        // no picker screen is run.
        buy.findViewById(R.id.ll_address).performClick();
        shadowOf(buy).receiveResult(shadowOf(buy).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("provinceBean", new AddressBean("北京市", "110000"))
                .putExtra("cityBean", new AddressBean("北京市", "110100"))
                .putExtra("countryBean", new AddressBean("东城区", "110101")));
        ((EditText) buy.findViewById(R.id.et_address)).setText("东华门大街1号");
    }

    /** With no model and no way to pay on offer, paying still sends the order, and the server asks for a model. */
    @Test
    public void payingWithNoModelOnOfferIsLeftToTheServer() throws Exception {
        AppServer server = AppRun.server();
        try {
            AppRun.signIn(server, "13800138000", "abc12345");
            // Both seeded lists are emptied in place, one entry at a time from index 0, before the
            // buy screen is built, so its first requests get empty lists.
            for (String offer : new String[]{"pos_models", "pay_types"}) {
                JsonArray entries = server.state().seed.getAsJsonArray(offer);
                while (entries.size() > 0) {
                    entries.remove(0);
                }
            }
            Intent buyIntent = new Intent(RuntimeEnvironment.getApplication(), BuyPosActivoty.class).putExtra("title", "在线购买");
            BuyPosActivoty buy = Robolectric.buildActivity(BuyPosActivoty.class, buyIntent).setup().get();
            // awaitRequests from OpenCompanyActivityTest waits out the screen's startup requests
            // before the form is filled.
            OpenCompanyActivityTest.awaitRequests();
            fillIn(buy);
            buy.findViewById(R.id.tv_zhifu).performClick();
            // The server's refusal reaches the user as a toast, which is what the wait watches
            // for.
            AppRun.await("the server's answer", () -> "请选择设备".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
    }
}
