/*
 * Robolectric tests of the credit-card test form: the prompt before a retest, the refusal of a
 * wrong code, and the result screen for an unpaid order. The form helper opens the form, waits out
 * its startup requests, types the card and bank phone, checks that the search button cannot be
 * clicked yet and then ticks the agreement. Users and the card come from CardtestActivityTest, and
 * waiting for pending requests from OpenCompanyActivityTest. Each test starts its own server and
 * stops it in a finally block.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CreditCardTestActivityTest {

    private static CreditCardTestActivity form() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CreditCardTestActivity.class).putExtra("title", "信用卡测评");
        CreditCardTestActivity form = Robolectric.buildActivity(CreditCardTestActivity.class, start).setup().get();
        OpenCompanyActivityTest.awaitRequests();
        ((EditText) form.findViewById(R.id.et_bankNum)).setText(CardtestActivityTest.CARD);
        ((EditText) form.findViewById(R.id.et_bankPhone)).setText("13900139000");
        // The search button is checked before the agreement box is ticked, while it still cannot
        // be clicked.
        assertFalse(form.findViewById(R.id.btn_search).isClickable());
        ((CheckBox) form.findViewById(R.id.cb_xieyi)).setChecked(true);
        return form;
    }

    /** A card tested within 30 days asks first: "no" sends no code, "yes" sends one; a wrong code confirms nothing. */
    @Test
    public void retestAsksFirstAndWrongCodeIsRefused() throws Exception {
        AppServer server = AppRun.server();
        try {
            CardtestActivityTest.verifiedUser(server);
            // After the first form's code request the card counts as tested, which is why the
            // second form below asks before sending.
            CreditCardTestActivity first = form();
            first.findViewById(R.id.tv_getCode).performClick();
            OpenCompanyActivityTest.awaitRequests();
            // The wrong code is chosen so it differs from the one sent: if the server sent 000000
            // the test types 111111, and 000000 otherwise.
            String wrong = "000000".equals(server.state().smsCode("13900139000")) ? "111111" : "000000";
            ((EditText) first.findViewById(R.id.et_phoneCode)).setText(wrong);
            first.findViewById(R.id.btn_search).performClick();
            OpenCompanyActivityTest.awaitRequests();
            assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
            // With the code refused, no confirmation screen is started.
            assertNull(shadowOf(first).getNextStartedActivity());

            CreditCardTestActivity again = form();
            again.findViewById(R.id.tv_getCode).performClick();
            OpenCompanyActivityTest.awaitRequests();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("该卡30天内已测评过，是否重新测评？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
            // The code held before "no" is kept to show that declining sends none.
            String code = server.state().smsCode("13900139000");
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            OpenCompanyActivityTest.awaitRequests();
            // The code is unchanged, so choosing "no" sent no new one.
            assertEquals(code, server.state().smsCode("13900139000"));
            again.findViewById(R.id.tv_getCode).performClick();
            OpenCompanyActivityTest.awaitRequests();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            OpenCompanyActivityTest.awaitRequests();
            assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    /** The result screen of an order not paid yet shows the server's refusal and reports no result. */
    @Test
    public void unpaidOrderShowsNoResult() throws Exception {
        AppServer server = AppRun.server();
        try {
            CardtestActivityTest.verifiedUser(server);
            CreditCardTestActivity form = form();
            form.findViewById(R.id.tv_getCode).performClick();
            OpenCompanyActivityTest.awaitRequests();
            ((EditText) form.findViewById(R.id.et_phoneCode)).setText(server.state().smsCode("13900139000"));
            form.findViewById(R.id.btn_search).performClick();
            OpenCompanyActivityTest.awaitRequests();
            SearchConfrimActivity confirm = Robolectric.buildActivity(SearchConfrimActivity.class,
                    shadowOf(form).getNextStartedActivity()).setup().get();
            String orderNo = ((TextView) confirm.findViewById(R.id.tv_orderNum)).getText().toString();

            // The result screen is opened straight with the order's number and money, skipping
            // payment, so the server sees an unpaid order.
            Intent result = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                    .putExtra("orderNumber", orderNo).putExtra("orderMoney", "9.90");
            SearchResultActivity screen = Robolectric.buildActivity(SearchResultActivity.class, result).setup().get();
            OpenCompanyActivityTest.awaitRequests();
            // On the refusal the screen sets result code 9 and shows the server's message as a
            // toast.
            assertEquals(9, shadowOf(screen).getResultCode());
            assertEquals("订单未支付，请完成支付后查看", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
