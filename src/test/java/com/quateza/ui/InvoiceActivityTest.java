/*
 * Tests the invoice form while it offers the upgrade. The offer loads from the server, a pay type
 * and an address are picked, names are typed, and submitting files a pending "upgrade" order. The
 * order's device count, price and pay name are then checked. The server is stopped in finally.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.bean.AddressBean;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import server.Order;

@RunWith(RobolectricTestRunner.class)
public class InvoiceActivityTest {

    /** The form takes the upgrade's offer (its first device count) and orders it with the pay type picked. */
    @Test
    public void ordersTheUpgradeWithThePickedPayType() throws Exception {
        AppServer server = AppRun.server();
        try {
            AppRun.signIn(server, "13800138000", "abc12345");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceActivity.class).putExtra("title", "发票");
            InvoiceActivity form = Robolectric.buildActivity(InvoiceActivity.class, intent).setup().get();
            // The title changes to the upgrade offer only when the offer has loaded, so the wait
            // also guards the price check that follows.
            AppRun.await("the offer", () -> "升级服务商".equals(((TextView) form.findViewById(R.id.top_title)).getText().toString()));
            assertEquals("¥109", ((TextView) form.findViewById(R.id.tv_searchMoney)).getText().toString());
            ((ListView) form.findViewById(R.id.lv_zhifu)).performItemClick(null, 1, 1);
            form.findViewById(R.id.ll_address).performClick();
            // The address row starts a picker; its result hands back province, city and district
            // beans as extras, and the same started intent is used to deliver it.
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                    .putExtra("provinceBean", new AddressBean("北京市", "110000"))
                    .putExtra("cityBean", new AddressBean("北京市", "110100"))
                    .putExtra("countryBean", new AddressBean("东城区", "110101")));
            ((EditText) form.findViewById(R.id.et_name)).setText("张三");
            ((EditText) form.findViewById(R.id.et_address)).setText("东华门大街1号");
            // rl_zhifu submits the form.
            form.findViewById(R.id.rl_zhifu).performClick();

            // lastOrder gives null until the order exists, so the test polls for it and then reads
            // it again.
            AppRun.await("the order", () -> ToVipActivcityTest.lastOrder(server, "upgrade") != null);
            Order order = ToVipActivcityTest.lastOrder(server, "upgrade");
            // The order carries a device count of 1, the offer's first, at its price of 109.
            assertEquals("1", order.info.get("number").getAsString());
            assertEquals("109", order.money.toPlainString());
            assertEquals("微信支付", order.payName);
            // The order is only created here and is not paid, so it stays pending.
            assertEquals(Order.PENDING, order.status);
        } finally {
            server.stop();
        }
    }
}
