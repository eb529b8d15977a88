/*
 * Exercises OrderListsNewActivity against a local AppServer and shares two helpers with other
 * tests. merchant signs in and marks the user and its channel ready for collecting. scanOrder
 * creates a collection through the scan URL and returns its order number. Each test seeds orders,
 * sometimes marks one paid on the server, and then opens the screen with a title extra. The rows
 * helper waits for an exact item count and lays the list out so that row views exist to read. The
 * tests cover plain listing, the unpaid filter before and after the order is paid, and filtering
 * while the server is unreachable.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.OrderRoutes;
import server.User;

@RunWith(RobolectricTestRunner.class)
public class OrderListsNewActivityTest {

    /** A verified merchant with scan collecting open; its session. */
    static String merchant(AppServer server) throws Exception {
        // signIn must come first: it returns the session and creates the server-side user that the
        // next line looks up.
        String session = AppRun.signIn(server, "13800138000", "abc12345");
        User user = server.state().user("13800138000");
        // The auth status and channel registration are written straight into server state rather
        // than set through the app.
        user.authStatus = 6;
        server.state().merchant(user).channel("20002").registered = true;
        return session;
    }

    /** A collection of this amount by the payer's code (13... WeChat, 28... Alipay); its number. */
    static String scanOrder(String session, String payerCode, String money) throws Exception {
        // The session is concatenated into the URL ahead of the other parameters, and the code's
        // prefix picks the wallet. The returned orderNo is what the tests expect in tv_orderNo and
        // what they pass to paid().
        return AppRun.get(AppConfig.pospCreateOrderScanUrl + session + "&payType=1&authCode=" + payerCode + "&money=" + money)
                .getJSONObject("data").getString("orderNo");
    }

    private static OrderListsNewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListsNewActivity.class).putExtra("title", "交易记录");
        return Robolectric.buildActivity(OrderListsNewActivity.class, intent).setup().get();
    }

    private static RecyclerView rows(OrderListsNewActivity activity, int count) throws Exception {
        // Waiting on an exact count means a list left over from before a filter, with a different
        // count, is not taken as the new answer.
        AppRun.await(count + " records", () -> {
            RecyclerView list = activity.findViewById(R.id.rv);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        RecyclerView list = activity.findViewById(R.id.rv);
        // Measuring and laying out creates the child views, so getChildAt can return rows rather
        // than null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Two collections on the server, one paid: the first tab lists both, newest first, with pay type, status and the month's paid total. */
    @Test
    public void listsTheOrdersTheServerHolds() throws Exception {
        AppServer server = AppRun.server();
        try {
            String session = merchant(server);
            String paid = scanOrder(session, "134567890123456789", "12.50");
            String unpaid = scanOrder(session, "284567890123456789", "30");
            // The order is marked paid before the screen opens, so the first load already shows
            // one order paid and one waiting.
            server.area(OrderRoutes.class).paid(paid);

            OrderListsNewActivity activity = open();
            RecyclerView list = rows(activity, 2);

            // The unpaid order, created second, is child 0, which shows the newest-first order.
            View first = list.getChildAt(0);
            assertEquals("订单号：" + unpaid, text(first, R.id.tv_orderNo));
            assertEquals("30.00", text(first, R.id.tv_orderMoney));
            assertEquals("待支付", text(first, R.id.tv_status));
            assertEquals("交易方式：支付宝", text(first, R.id.tv_type));
            View second = list.getChildAt(1);
            assertEquals("订单号：" + paid, text(second, R.id.tv_orderNo));
            assertEquals("已支付", text(second, R.id.tv_status));
            assertEquals("交易方式：微信", text(second, R.id.tv_type));
            // The total is 12.50 and not 42.50: only the paid order counts toward it.
            assertEquals("12.50", ((TextView) activity.findViewById(R.id.tv_totalMoney)).getText().toString());
        } finally {
            server.stop();
        }
    }

    /** The filter sheet: unpaid lists the unpaid one; once it is paid, unpaid shows the server's message instead of rows. */
    @Test
    public void filterSendsPayResultsToTheShownTab() throws Exception {
        AppServer server = AppRun.server();
        try {
            String session = merchant(server);
            server.area(OrderRoutes.class).paid(scanOrder(session, "134567890123456789", "12.50"));
            String unpaid = scanOrder(session, "284567890123456789", "30");
            OrderListsNewActivity activity = open();
            // Waiting for the first load means the filter is used once the screen has its data,
            // which the last test shows it needs.
            rows(activity, 2);

            activity.findViewById(R.id.top_right).performClick();
            // Each tap on top_right shows a new dialog, so getLatestDialog returns the one just
            // opened.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_un_pay).performClick();
            assertEquals("订单号：" + unpaid, text(rows(activity, 1).getChildAt(0), R.id.tv_orderNo));

            // Once the last unpaid order is paid, the second unpaid filter gets the server's empty
            // answer instead of rows.
            server.area(OrderRoutes.class).paid(unpaid);
            activity.findViewById(R.id.top_right).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_un_pay).performClick();
            AppRun.await("the empty answer", () -> activity.findViewById(R.id.ll_zhanwei).getVisibility() == View.VISIBLE);
            assertEquals("暂无交易记录", ((TextView) activity.findViewById(R.id.tv_em)).getText().toString());
            // In the empty state the placeholder with the server's message replaces the list, and
            // the total row is hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.ll_totalMoney).getVisibility());
        } finally {
            server.stop();
        }
    }

    /** Before the pay types are in (here the server is out of reach) picking in the filter sheet changes nothing. */
    @Test
    public void filterBeforeThePayTypesDoesNothing() throws Exception {
        AppServer server = AppRun.server();
        // The merchant is set up and then the server is stopped before the screen opens, so every
        // request it makes fails.
        merchant(server);
        server.stop();
        OrderListsNewActivity activity = open();
        activity.findViewById(R.id.top_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_un_pay).performClick();
        // Only this is checked: top_right is still visible after the tap, and the tap throws
        // nothing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_right).getVisibility());
    }
}
