/*
 * Robolectric test of applying for a device: the form, the deposit confirmation and the
 * application history, run against the in-process AppServer. apply() fills and submits the form
 * and returns the next page the form starts. That page is the confirmation while no deposit is
 * held, and the main page once one is. lastApplicationState reads the newest application's state
 * from a freshly opened history. Orders and WeChat payment answers are handled through helpers of
 * ToVipActivcityTest.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.bean.AddressBean;
import com.quateza.bean.DeviceRequestListBean;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.Order;
import server.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class ApplyPosActivotyTest {

    /** The application form as deposit management opens it, filled and confirmed; the page it leads to. */
    private static Intent apply() throws Exception {
        // Opens the form with the extras deposit management passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyPosActivoty.class).putExtra("type", 1).putExtra("title", "在线申请设备");
        ApplyPosActivoty form = Robolectric.buildActivity(ApplyPosActivoty.class, intent).setup().get();
        // The phone field is filled asynchronously, so its text shows the form has loaded.
        AppRun.await("the form", () -> ((EditText) form.findViewById(R.id.et_phone)).getText().length() > 0);
        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        // The address tap starts a picker. Its result is supplied by hand as province, city and
        // district beans with their codes.
        form.findViewById(R.id.ll_address).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("provinceBean", new AddressBean("北京市", "110000"))
                .putExtra("cityBean", new AddressBean("北京市", "110100"))
                .putExtra("countryBean", new AddressBean("东城区", "110101")));
        ((EditText) form.findViewById(R.id.et_address)).setText("东华门大街1号");
        // Submitting asks for confirmation in an AlertDialog.
        form.findViewById(R.id.btn_applyPos).performClick();
        Button confirm = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("确定", confirm.getText().toString()); // 无文字的按钮不显示
        confirm.performClick();
        // peek leaves the started intent in place, and the next line takes it.
        AppRun.await("the next page", () -> shadowOf(form).peekNextStartedActivity() != null);
        return shadowOf(form).getNextStartedActivity();
    }

    /** The state row of the newest application in the history. */
    private static String lastApplicationState() throws Exception {
        // A new history screen each call, so it loads the server's current state.
        ApplyPosHistroryActivoty history = Robolectric.setupActivity(ApplyPosHistroryActivoty.class);
        ListView list = history.findViewById(R.id.lv_poshis);
        AppRun.await("the applications", () -> list.getAdapter() != null);
        // The first (newest) row is built straight from the adapter, since the list is not laid
        // out. The row holds its own list of fields.
        ListView rows = list.getAdapter().getView(0, null, list).findViewById(R.id.lv_pos_his_info);
        // Item 3 of the row's field list is read as the application's state.
        return ((DeviceRequestListBean.DataBean) rows.getAdapter().getItem(3)).getValue();
    }

    /**
     * With no application yet the history says so. Nothing covers the device: the application
     * goes to its confirmation, where the deposit is paid by WeChat pay; it waits unpaid until the
     * test's call pays it. With the deposit then held, a second application needs no payment and
     * returns to the main page.
     */
    @Test
    public void applicationPaysItsDepositUnlessCovered() throws Exception {
        AppServer server = AppRun.server();
        try {
            AppRun.signIn(server, "13800138000", "abc12345");
            // Before any application the history shows its empty text once the server has
            // answered.
            TextView none = Robolectric.setupActivity(ApplyPosHistroryActivoty.class).findViewById(R.id.tv_info);
            AppRun.await("the empty history", () -> "暂无申请记录".equals(none.getText().toString()));
            Intent confirmIntent = apply();
            assertEquals(ApplyPosComfrimActivoty.class.getName(), confirmIntent.getComponent().getClassName());
            ApplyPosComfrimActivoty confirm = Robolectric.buildActivity(ApplyPosComfrimActivoty.class, confirmIntent).setup().get();
            // The confirmation shows the deposit amount and device type for this application.
            assertEquals("199", ((TextView) confirm.findViewById(R.id.tv_searchMoney)).getText().toString());
            assertEquals("M2蓝牙POS", ((TextView) confirm.findViewById(R.id.tv_posType)).getText().toString());
            ((ListView) confirm.findViewById(R.id.lv_zhifu)).performItemClick(null, 1, 1);
            confirm.findViewById(R.id.tv_zhifu).performClick();
            // The toast shows the payment was started.
            AppRun.await("the payment", () -> ShadowToast.showedToast("请完成支付"));
            Order application = ToVipActivcityTest.lastOrder(server, "apply");
            assertEquals("微信支付", application.payName);
            // Until paid, the application shows as awaiting payment.
            assertEquals("待支付", lastApplicationState());

            // Marks the order paid on the server.
            assertTrue(server.area(OrderRoutes.class).paid(application.no));
            // Answers the app's pending WeChat payment with code 0.
            ToVipActivcityTest.wechatAnswers(0);
            // After the answer the confirmation closes with RESULT_OK and the application shows as
            // awaiting delivery.
            AppRun.await("the confirmation to close", confirm::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
            assertEquals("待发货", lastApplicationState());

            // With the deposit now held, the form goes straight to the main page with CLEAR_TOP.
            Intent main = apply();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            // The second application's order is paid without a payment step.
            assertEquals(Order.PAID, ToVipActivcityTest.lastOrder(server, "apply").status);
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop();
        }
    }
}
