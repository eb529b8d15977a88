/*
 * Robolectric tests of buying a personal credit report, each against a local AppServer stopped in
 * a finally block. The first walks the whole path: the form loads the holder's name, sends and
 * checks an SMS code, and orders the report. The info screen then picks the third pay option and
 * opens the web payment, the test marks the order paid through CreditRoutes, and the report page
 * URL and the history list are checked. The second opens the info screen directly with an order
 * number the server holds no order for and expects the server's refusal toast.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.bean.QuerySubmitBean;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.CreditRoutes;

@RunWith(RobolectricTestRunner.class)
public class PersonalCreditActivityTest {

    /** Report ordered for the holder, confirmed by SMS code, paid on the web page by the test's call, then shown and listed. */
    @Test
    public void paidReportIsShownAndListed() throws Exception {
        AppServer server = AppRun.server();
        try {
            CardtestActivityTest.verifiedUser(server);
            Intent start = new Intent(RuntimeEnvironment.getApplication(), PersonalCreditActivity.class).putExtra("title", "个人信用报告");
            PersonalCreditActivity form = Robolectric.buildActivity(PersonalCreditActivity.class, start).setup().get();
            TextView name = (TextView) form.findViewById(R.id.tv_name);
            // Waits for the holder's name that the verified user's data supplies.
            AppRun.await("the holder", () -> name.getText().toString().equals("张三"));
            ((EditText) form.findViewById(R.id.et_account)).setText("13900139000");
            form.findViewById(R.id.tv_getCode).performClick();
            AppRun.await("the SMS code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
            ((EditText) form.findViewById(R.id.et_code)).setText(server.state().smsCode("13900139000"));
            // Searching stays unclickable until the agreement box is checked.
            assertFalse(form.findViewById(R.id.rl_search).isClickable());
            ((CheckBox) form.findViewById(R.id.cb_xieyi)).setChecked(true);
            form.findViewById(R.id.rl_search).performClick();
            AppRun.await("the order", () -> shadowOf(form).peekNextStartedActivity() != null);
            // The form closes once it has started the info screen.
            assertTrue(form.isFinishing());

            PersonalCreditInfoActivity info = Robolectric.buildActivity(PersonalCreditInfoActivity.class,
                    shadowOf(form).getNextStartedActivity()).setup().get();
            String orderNo = ((TextView) info.findViewById(R.id.tv_orderNo)).getText().toString();
            assertEquals("19.90", ((TextView) info.findViewById(R.id.tv_fee)).getText().toString());
            info.findViewById(R.id.ll_pay_type).performClick();
            RecyclerView options = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rl_pay);
            // Until it is measured and laid out, a RecyclerView creates no view holders, so
            // findViewHolderForAdapterPosition would return null. The list is measured 1080 wide
            // exactly and up to 1920 tall.
            options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            options.layout(0, 0, 1080, 1920);
            // Position 2 is the online payment option, as the label check after the click
            // confirms.
            options.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_textview).performClick();
            assertEquals("在线支付", ((TextView) info.findViewById(R.id.tv_pay_type)).getText().toString());
            info.findViewById(R.id.rl_zhifu).performClick();
            AppRun.await("the web payment", () -> shadowOf(info).peekNextStartedActivity() != null);
            Intent pay = shadowOf(info).getNextStartedActivity();
            assertEquals(WebviewZhifuActivity.class.getName(), pay.getComponent().getClassName());

            // 支付只由测试自己的调用完成
            server.area(CreditRoutes.class).markPaid(orderNo);
            // Returning RESULT_OK from the web payment makes the info screen start the result
            // screen.
            shadowOf(info).receiveResult(pay, Activity.RESULT_OK, null);
            PersonalCreditInfoActivity.SearchResultActivity result = Robolectric.buildActivity(
                    PersonalCreditInfoActivity.SearchResultActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
            WebView webView = (WebView) result.findViewById(R.id.wv_webview);
            AppRun.await("the report page", () -> shadowOf(webView).getLastLoadedUrl() != null);
            // Only the prefix is compared, so anything after the order number in the URL is
            // ignored.
            assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(server.baseUrl() + "page/report?orderNo=" + orderNo));

            info.findViewById(R.id.top_right).performClick();
            EvaluationListActivity history = Robolectric.buildActivity(EvaluationListActivity.class,
                    shadowOf(info).getNextStartedActivity()).setup().get();
            ListView records = (ListView) history.findViewById(R.id.lv_histortySearch);
            // Waits until the adapter exists and holds exactly three records.
            AppRun.await("the records", () -> records.getAdapter() != null && records.getAdapter().getCount() == 3);
            shadowOf(records).performItemClick(1);
            // Opening row 1 passes on the same URL the result screen loaded.
            assertEquals(shadowOf(webView).getLastLoadedUrl(), shadowOf(history).getNextStartedActivity().getStringExtra("url"));
        } finally {
            server.stop();
        }
    }

    /** An order that offers no way to pay: paying still asks the server, which answers. */
    @Test
    public void payingAnOrderWithNoWayToPayAsksTheServer() throws Exception {
        AppServer server = AppRun.server();
        try {
            AppRun.signIn(server, "13800138000", "abc12345");
            QuerySubmitBean order = new QuerySubmitBean();
            // No order with this number exists on the server, so the answer is a refusal rather
            // than a payment.
            order.setOrderNo("20260101000001");
            Intent start = new Intent(RuntimeEnvironment.getApplication(), PersonalCreditInfoActivity.class).putExtra("querySubmitBean", order);
            PersonalCreditInfoActivity info = Robolectric.buildActivity(PersonalCreditInfoActivity.class, start).setup().get();
            info.findViewById(R.id.rl_zhifu).performClick();
            AppRun.await("the server's answer", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
    }
}
