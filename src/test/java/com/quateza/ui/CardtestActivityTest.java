/*
 * Robolectric tests of the credit-card test feature: the index screen, the test form, the order
 * confirmation, the hand-off to web payment, the result screen, the records screen and the paging
 * of the index list. Each test starts a server with AppRun, gets a signed-in user with a verified
 * real name through verifiedUser, and stops the server in a finally block. Payment is never done
 * by the app: the test marks the order paid on the server and then feeds the payment screen's
 * result back by hand. PHONE, CARD and verifiedUser are package-visible, and
 * CreditCardTestActivityTest reuses them.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import server.AppServer;
import server.CreditRoutes;
import server.User;

@RunWith(RobolectricTestRunner.class)
public class CardtestActivityTest {

    static final String PHONE = "13800138000", CARD = "6253300000000013";

    /** A signed-in user whose real name the server has verified. */
    static User verifiedUser(AppServer server) throws Exception {
        // The name, ID number and authStatus are set on the server's own record before signing in,
        // so the sign-in already sees a verified user.
        User user = server.state().register(PHONE, "abc12345");
        user.realName = "张三";
        user.idNumber = "11010519491231002X";
        user.authStatus = 6;
        AppRun.signIn(server, PHONE, "abc12345");
        return user;
    }

    /** Test ordered and confirmed by SMS code, paid on the web page only once the payment is made, then its result. */
    @Test
    public void orderedTestIsShownOnceItIsPaid() throws Exception {
        AppServer server = AppRun.server();
        try {
            verifiedUser(server);
            Intent start = new Intent(RuntimeEnvironment.getApplication(), CardtestActivity.class).putExtra("title", "信用卡测评");
            CardtestActivity cardtest = Robolectric.buildActivity(CardtestActivity.class, start).setup().get();
            TextView reportTab = (TextView) cardtest.findViewById(R.id.tv_report);
            // The report tab's text appears only once the index data has loaded, which makes it
            // the signal to go on.
            AppRun.await("the test's index", () -> reportTab.getText().toString().equals("测评报告"));
            cardtest.findViewById(R.id.img_goTest).performClick();

            Intent next = shadowOf(cardtest).getNextStartedActivity();
            CreditCardTestActivity form = Robolectric.buildActivity(CreditCardTestActivity.class, next).setup().get();
            TextView button = (TextView) form.findViewById(R.id.btn_search);
            // The button's label switches to this text once the fee has loaded.
            AppRun.await("the fee", () -> button.getText().toString().equals("立即测评"));
            // The form comes pre-filled with the real name set on the server by verifiedUser.
            assertEquals("张三", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
            ((EditText) form.findViewById(R.id.et_bankNum)).setText(CARD);
            ((EditText) form.findViewById(R.id.et_bankPhone)).setText("13900139000");
            form.findViewById(R.id.tv_getCode).performClick();
            AppRun.await("the SMS code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
            ((EditText) form.findViewById(R.id.et_phoneCode)).setText(server.state().smsCode("13900139000"));
            ((CheckBox) form.findViewById(R.id.cb_xieyi)).setChecked(true);
            button.performClick();
            // peek leaves the started intent in place, so the next step can still take it with
            // getNextStartedActivity.
            AppRun.await("the order", () -> shadowOf(form).peekNextStartedActivity() != null);

            SearchConfrimActivity confirm = Robolectric.buildActivity(SearchConfrimActivity.class,
                    shadowOf(form).getNextStartedActivity()).setup().get();
            String orderNo = ((TextView) confirm.findViewById(R.id.tv_orderNum)).getText().toString();
            // The confirmation screen shows the fee of 9.90 for the test.
            assertEquals("9.90", ((TextView) confirm.findViewById(R.id.tv_searchMoney)).getText().toString());
            ListView payTypes = (ListView) confirm.findViewById(R.id.lv_zhifu);
            // populateItems builds the list's rows, which have to exist before the item at
            // position 2 can be clicked; that choice leads to the web-payment screen checked
            // below.
            shadowOf(payTypes).populateItems();
            shadowOf(payTypes).performItemClick(2);
            confirm.findViewById(R.id.tv_zhifu).performClick();
            AppRun.await("the web payment", () -> shadowOf(confirm).peekNextStartedActivity() != null);
            Intent pay = shadowOf(confirm).getNextStartedActivity();
            assertEquals(WebviewZhifuActivity.class.getName(), pay.getComponent().getClassName());
            String session = SpUtils.getString(confirm, "session");
            // Before payment the result endpoint answers with ec 400 for this session and order,
            // so the result is not shown unpaid.
            assertEquals(400, AppRun.get(AppConfig.evaluationSeeResultUrl + session + "&orderNo=" + orderNo).getInt("ec"));

            // 支付只由测试自己的调用完成
            server.area(CreditRoutes.class).markPaid(orderNo);
            // RESULT_OK with no data stands in for the payment screen closing; the confirmation
            // screen then starts the result screen taken on the next line.
            shadowOf(confirm).receiveResult(pay, Activity.RESULT_OK, null);
            SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                    shadowOf(confirm).getNextStartedActivity()).setup().get();
            WebView webView = (WebView) result.findViewById(R.id.wv_webview);
            AppRun.await("the result page", () -> shadowOf(webView).getLastLoadedUrl() != null);
            // Only the start of the URL is checked, so anything the page appends after the order
            // number is allowed.
            assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(server.baseUrl() + "page/report?orderNo=" + orderNo));
            // The result screen reports RESULT_OK once it has shown the paid order's report.
            assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());

            // 测评记录：已支付的一条打开其结果
            form.findViewById(R.id.top_right).performClick();
            HistortyActivity history = Robolectric.buildActivity(HistortyActivity.class,
                    shadowOf(form).getNextStartedActivity()).setup().get();
            ListView records = (ListView) history.findViewById(R.id.lv_histortySearch);
            AppRun.await("the records", () -> records.getAdapter() != null && records.getAdapter().getCount() == 3);
            shadowOf(records).performItemClick(1);
            // The paid record opens the same report URL that the result screen loaded.
            assertEquals(shadowOf(webView).getLastLoadedUrl(), shadowOf(history).getNextStartedActivity().getStringExtra("url"));
        } finally {
            server.stop();
        }
    }

    /** Eleven tests: ten on the first page, the eleventh at the list's end, even when the banner answers last. */
    @Test
    public void historyLoadsItsNextPageAfterTheBanner() throws Exception {
        AppServer server = AppRun.server();
        try {
            verifiedUser(server);
            String session = SpUtils.getString(RuntimeEnvironment.getApplication(), "session");
            // Each direct send-code request with the card details counts as one test, so eleven
            // calls give eleven records without going through the form. The name is URL-encoded
            // because it is not ASCII.
            for (int i = 0; i < 11; i++) {
                AppRun.get(AppConfig.creditCardSendCodeUrl + session + "&phone=13900139000&bankCard=" + CARD
                        + "&name=" + URLEncoder.encode("张三", "UTF-8") + "&idNumber=11010519491231002X");
            }
            Intent start = new Intent(RuntimeEnvironment.getApplication(), CardtestActivity.class).putExtra("title", "信用卡测评");
            CardtestActivity cardtest = Robolectric.buildActivity(CardtestActivity.class, start).setup().get();
            RecyclerView list = (RecyclerView) cardtest.findViewById(R.id.rv);
            // 12 and 13 are the adapter's whole item counts; the step from 12 to 13 is the
            // eleventh record being added.
            AppRun.await("the first page", () -> list.getAdapter().getItemCount() == 12);
            TextView reportTab = (TextView) cardtest.findViewById(R.id.tv_report);
            // Clearing the tab text and then reloading the banner makes the text's return a sign
            // that the banner has answered, so the page load below follows it.
            reportTab.setText("");
            cardtest.loadBanner();
            AppRun.await("the banner", () -> reportTab.getText().length() > 0);
            // Scrolling to the last item is what asks the screen for the next page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppRun.await("the next page", () -> list.getAdapter().getItemCount() == 13);
        } finally {
            server.stop();
        }
    }
}
