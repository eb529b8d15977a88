/*
 * Follows a deposit payment from the deposit page, through WeChat pay, to the held deposit. The
 * test signs in, opens the page, picks WeChat in the pay-type dialog, ticks the agreement and
 * pays, which creates a deposit order on the server. It checks that order and sees the status page
 * waiting. It then marks the order paid and feeds WeChat's payment answer into WXPayEntryActivity.
 * The deposit page must close with RESULT_OK, and the held-deposit page must show 199.00 for M2.
 * Other tests also use wechatAnswers and lastOrder.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.dsmobleps.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.Order;
import server.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class ToVipActivcityTest {

    /**
     * The WeChat app's answer to a payment, as it hands it to WXPayEntryActivity: the SDK's message
     * to the app's entry, marked as coming from WeChat.
     */
    static void wechatAnswers(int errCode) {
        // The answer is sent through MMessageActV2, so it arrives as a started activity addressed
        // to WXPayEntryActivity. That intent is then taken and used to set up the entry activity,
        // with a wx_token_key extra added.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Targets the app's own package and entry class, so the intent that send starts names
        // WXPayEntryActivity.
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=wx0000000000000000";
        args.bundle = new android.os.Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // getNextStartedActivity takes the intent that send started; it is null if none was
        // started, and putExtra would then throw.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WXPayEntryActivity.class, intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token")).setup();
    }

    /** The last order the server holds for something bought. */
    static Order lastOrder(AppServer server, String what) {
        // Keeps the last match in the map's iteration order and returns null when no order has
        // that what; which order counts as last depends on how orders holds its entries.
        Order last = null;
        for (Order order : server.state().orders.values()) {
            // equals is called on the order's field, so an order whose what is null throws.
            if (order.what.equals(what)) {
                last = order;
            }
        }
        return last;
    }

    /**
     * The deposit page as the access gate opens it: the first POS model, WeChat pay picked, the
     * agreement ticked, paid. The deposit is unpaid (the status page waits) until the test's own
     * call pays it; WeChat's answer then closes the page and the deposit page shows it held.
     */
    @Test
    public void depositPaidShowsAsHeld() throws Exception {
        AppServer server = AppRun.server();
        try {
            AppRun.signIn(server, "13800138000", "abc12345");
            ActivityController<ToVipActivcity> controller = Robolectric.buildActivity(ToVipActivcity.class).setup();
            ToVipActivcity activity = controller.get();
            // The title is awaited because the page fills in from the server after setup.
            AppRun.await("the deposit page", () -> "缴纳押金".equals(((TextView) activity.findViewById(R.id.top_title)).getText().toString()));
            assertEquals("¥ 199", ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());

            activity.findViewById(R.id.ll_payType).performClick();
            RecyclerView payTypes = ShadowDialog.getLatestDialog().findViewById(R.id.rl_pay);
            // The dialog's list must be measured and laid out before its rows exist as children.
            payTypes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            payTypes.layout(0, 0, 1080, 1920);
            // Row 1 of the pay types is tapped; the next assertion confirms by its label that
            // WeChat pay was picked.
            payTypes.getChildAt(1).findViewById(R.id.tv_textview).performClick();
            assertEquals("微信支付", ((TextView) activity.findViewById(R.id.tv_payType)).getText().toString());
            ((CheckBox) activity.findViewById(R.id.cb_xieyi)).setChecked(true);
            activity.findViewById(R.id.rl_zhifu).performClick();
            // showedToast checks every toast shown so far, not only the latest.
            AppRun.await("the order", () -> ShadowToast.showedToast("请完成支付"));

            Order deposit = lastOrder(server, "deposit");
            // toPlainString prints the stored amount without exponent notation.
            assertEquals("199", deposit.money.toPlainString());
            assertEquals("微信支付", deposit.payName);
            DepositCommonActivity waiting = Robolectric.setupActivity(DepositCommonActivity.class);
            // The status page's spinner is visible while the order is still unpaid.
            AppRun.await("the paying status", () -> waiting.findViewById(R.id.avi).getVisibility() == View.VISIBLE);

            // Marked paid on the server first, so the order is already paid when WeChat's answer
            // arrives.
            assertTrue(server.area(OrderRoutes.class).paid(deposit.no));
            // errCode 0 is the WeChat SDK's success code.
            wechatAnswers(0);
            AppRun.await("the page to close", activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

            DepositActivity held = Robolectric.setupActivity(DepositActivity.class);
            // Awaited until non-empty, because the held deposit loads from the server.
            AppRun.await("the deposit", () -> ((TextView) held.findViewById(R.id.tv_depositMoney)).getText().length() > 0);
            assertEquals("¥199.00元", ((TextView) held.findViewById(R.id.tv_depositMoney)).getText().toString());
            assertEquals("M2蓝牙POS", ((TextView) held.findViewById(R.id.tv_posType)).getText().toString());
            assertEquals("*累计交易金额达30000.00元可申请退回保证金", ((TextView) held.findViewById(R.id.tv_tishi)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
