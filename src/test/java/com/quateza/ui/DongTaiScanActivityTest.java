/*
 * Tests the dynamic-code collection page with a ReaderStandIn reader, whose device class is
 * shadowed through the Config annotation. Each test starts a server and opens the page through
 * open(), which types the amount, closes the scanner and waits for the first way's code. Where a
 * reader is bound, the ReaderStandIn then advertises itself so the page can connect, and the tests
 * read the QR text and label the reader was sent. The shared fields let tearDown wait for the
 * reader, destroy the activity and then stop the server, in that order.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvelia.pos.datahub.protocol.ReaderStandIn;
import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.utils.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import server.Order;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderStandIn.DeviceShadow.class)
public class DongTaiScanActivityTest {

    /**
     * Assigned by each test, and stopped in tearDown.
     */
    private AppServer server;
    /**
     * Reassigned by every open() call, so tearDown destroys only the last page opened.
     */
    private ActivityController<DongTaiScanActivity> controller;
    /**
     * Null when the test used no reader; tearDown then skips waiting for one.
     */
    private ReaderStandIn reader;

    /**
     * The reader is waited on before the activity is destroyed, so the link is not torn down in
     * the middle of an exchange, and the server stops last.
     */
    @After
    public void tearDown() throws Exception {
        if (reader != null) { // the link closes with no exchange left in flight
            AppRun.await("the reader's answers acknowledged", reader::settled);
        }
        // Null when a test failed before open() built the page.
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The way shown with the code (the page's own tv_name, not a row of the ways list). */
    private static String way(Activity activity) {
        // Only direct children of ll_progress are searched, so a tv_name inside a row of the ways
        // list is never matched. When no direct child matches, the result is null and the waits
        // built on it keep polling.
        ViewGroup page = activity.findViewById(R.id.ll_progress);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).getId() == R.id.tv_name) {
                return ((TextView) page.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /**
     * The amount typed in the opening prompt, the scanner closed: the page as it then shows the
     * first way's code. With a reader bound, the amount is typed once the page has the bound
     * readers' names (it looks for a reader only when it has them), as a user's typing gives it time to.
     */
    private DongTaiScanActivity open(String amount, boolean bound) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DongTaiScanActivity.class).putExtra("title", "动态码收款");
        controller = Robolectric.buildActivity(DongTaiScanActivity.class, intent).setup();
        DongTaiScanActivity activity = controller.get();
        // deviceNames is a private field of the page, read by reflection; a non-empty array means
        // the bound readers' names have arrived.
        if (bound) {
            AppRun.await("the bound readers' names", () -> ((String[]) ReflectionHelpers.getField(activity, "deviceNames")).length > 0);
        }
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_money)).setText(amount);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Confirming the amount starts the scanner, and the amount travels along unchanged in its
        // "money" extra.
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(amount, scanner.getStringExtra("money"));
        // A cancelled result with no data is what backing out of the scanner returns, after which
        // the page shows its own code.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_CANCELED, null);
        // "支付宝" is the first way, so this waits until the page shows the first code.
        AppRun.await("the code", () -> "支付宝".equals(way(activity)));
        return activity;
    }

    /**
     * The reader bound by its code, then the dynamic code for an amount: the page finds the bound
     * reader, connects, and the reader shows the code the server made (its pay page) with the way
     * beside it.
     */
    @Test
    public void boundReaderShowsTheDynamicCode() throws Exception {
        server = AppRun.server();
        // merchant() sets up the account this page collects for.
        OrderListsNewActivityTest.merchant(server);
        Intent bindIntent = new Intent(RuntimeEnvironment.getApplication(), DianQianMposBindActivity.class).putExtra("title", "绑定设备");
        DianQianMposBindActivity bind = Robolectric.buildActivity(DianQianMposBindActivity.class, bindIntent).setup().get();
        ((EditText) bind.findViewById(R.id.et_code)).setText("M2000001");
        bind.findViewById(R.id.btn_bind).performClick();
        // The bind page finishes with RESULT_OK once the server accepts the code, which the next
        // assertion checks.
        AppRun.await("the binding", bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

        // Bluetooth is switched on before the page opens, since the page looks for the bound
        // reader as it starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        reader = new ReaderStandIn("20:19:08:01:00:01", "M2-000001", true);
        DongTaiScanActivity activity = open("88.8", true);
        // The page shows the amount exactly as typed, after "¥\r", while the server stores it with
        // two decimals ("88.80" below).
        assertEquals("¥\r88.8", text(activity, R.id.tv_money));
        // The reader is advertised only after the page is waiting for it.
        reader.advertise(activity);
        AppRun.await("the reader's screen", () -> reader.shownQr != null);
        // The newest order filed under "60001" is the one whose pay page the code points to.
        Order order = ToVipActivcityTest.lastOrder(server, "60001");
        assertEquals("88.80", order.money.toPlainString());
        assertTrue(reader.shownQr.endsWith("pay/" + order.no + ".html"));
        assertEquals("支付宝", reader.shownText);
        assertEquals("M2设备已连接", text(activity, R.id.tv_m2_info));
    }

    /**
     * Another way picked, then another amount: each is a new code from the server, which replaces
     * the unpaid one, and the connected reader follows. With no reader bound, no scan starts.
     */
    @Test
    public void theReaderFollowsTheWayAndAmount() throws Exception {
        server = AppRun.server();
        String session = OrderListsNewActivityTest.merchant(server);
        // With no reader bound, the page is opened without waiting for reader names, and the M2
        // status line stays empty because no scan starts.
        DongTaiScanActivity unbound = open("10", false);
        assertEquals(0, text(unbound, R.id.tv_m2_info).length());
        // The first page is destroyed here, because the next open() overwrites controller and
        // tearDown would no longer reach it.
        controller.destroy();

        // The reader is bound straight through the server URL rather than through the bind page.
        AppRun.get(AppConfig.bindDianDeviceUrl + session + "&code=M2000002");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        reader = new ReaderStandIn("20:19:08:01:00:02", "M2-000002", true);
        DongTaiScanActivity activity = open("10", true);
        reader.advertise(activity);
        AppRun.await("the reader's screen", () -> reader.shownQr != null);

        ((ListView) activity.findViewById(R.id.lv_type)).performItemClick(null, 1, 1);
        AppRun.await("the WeChat code", () -> "微信".equals(reader.shownText));
        assertEquals("微信", way(activity));
        // tv_setMoney reopens the amount prompt used at the start.
        activity.findViewById(R.id.tv_setMoney).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_money)).setText("25");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        AppRun.await("the new amount", () -> "¥\r25".equals(text(activity, R.id.tv_money)));
        Order order = ToVipActivcityTest.lastOrder(server, "60001");
        // shownQr was already set by the first code, so this waits until it ends with the newest
        // order's pay page rather than waiting for it to be non-null.
        AppRun.await("the reader's new code", () -> reader.shownQr.endsWith("pay/" + order.no + ".html"));
        assertEquals("25.00", order.money.toPlainString());
        assertEquals("微信", order.payName);
        // One "60001" order remains after the changes of way and amount, so each new code replaced
        // the unpaid one instead of adding another.
        assertEquals(1, server.state().orders.values().stream().filter(o -> o.what.equals("60001")).count());
    }
}
