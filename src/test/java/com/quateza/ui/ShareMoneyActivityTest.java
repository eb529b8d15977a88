/*
 * Robolectric tests of withdrawing invitation earnings, each against its own AppServer stopped in
 * a finally block. open seeds a friend recommended by the user and signs the user in, verifying
 * the user only when asked. It then goes from the share page to the withdraw screen and waits for
 * the balance, ticking the agreement box before returning. confirm presses withdraw and accepts
 * the dialog. withdrawals reads the user's withdrawal log from the server through the session that
 * open stored. One test withdraws the full balance and then gets refused for the remainder; the
 * other, unverified, is refused by the server.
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
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.utils.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.User;

/** The earnings of invitations and their withdrawal to the settlement card. */
@RunWith(RobolectricTestRunner.class)
public class ShareMoneyActivityTest {

    /**
     * Set by open and read by withdrawals, so open must run first.
     */
    private String session;

    /** A friend invited by the user has passed verification: 20.00 of earnings (the seed's reward). */
    private ShareMoneyActivity open(AppServer server, boolean verified) throws Exception {
        // The friend names the user as recommender and carries authStatus 6; these two fields are
        // what give the user the earnings checked at 20.00.
        User friend = server.state().register("13900000002", "abc12345");
        friend.recommender = "13800000001";
        friend.authStatus = 6;
        session = AppRun.signIn(server, "13800000001", "abc12345");
        // Only the first test verifies; the second needs a user with no settlement card.
        if (verified) {
            AppRun.verify(session, "张三", "110101199003071233", "6222021234567890458");
        }
        ShareAppActivity earn = Robolectric.buildActivity(ShareAppActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareAppActivity.class).putExtra("title", "分享赚钱")).setup().get();
        // The withdraw link on the share page is what starts ShareMoneyActivity; its intent is
        // taken and built by hand.
        earn.findViewById(R.id.tv_tixian).performClick();
        Intent next = shadowOf(earn).getNextStartedActivity();
        ShareMoneyActivity activity = Robolectric.buildActivity(ShareMoneyActivity.class, next).setup().get();
        assertEquals("提现", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
        TextView balance = activity.findViewById(R.id.tv_balance);
        AppRun.await("the balance", () -> balance.getText().toString().equals("20.00"));
        // Withdraw stays disabled until the agreement box is ticked, which open does just below.
        assertFalse(activity.findViewById(R.id.btn_confirm).isClickable());
        ((CheckBox) activity.findViewById(R.id.cb_xieyi)).setChecked(true);
        return activity;
    }

    /**
     * Withdrawing takes two steps: the button opens an AlertDialog, and its positive button sends
     * the request.
     */
    private static void confirm(ShareMoneyActivity activity) {
        activity.findViewById(R.id.btn_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private JSONObject withdrawals() throws Exception {
        // The data object holds totalMoney and list, the sum and the entries of withdrawals kept
        // on the server.
        return AppRun.get(AppConfig.userProfitLogUrl + session + "&type=1&channel=2&page=0").getJSONObject("data");
    }

    /** The balance is withdrawn and kept on the server; what is left, below the limit, is refused. */
    @Test
    public void theBalanceIsWithdrawnOnceAndTheRestRefused() throws Exception {
        AppServer server = AppRun.server();
        try {
            ShareMoneyActivity activity = open(server, true);
            confirm(activity);
            // String.valueOf turns a missing toast into the text null, so the check can run before
            // any toast exists without failing.
            AppRun.await("the withdrawal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提现20.00元已提交"));
            TextView balance = activity.findViewById(R.id.tv_balance);
            AppRun.await("the new balance", () -> balance.getText().toString().equals("0.00"));
            assertEquals("20.00", withdrawals().getString("totalMoney"));

            // Clearing the dialogs makes the null check below prove that this second press opened
            // no confirmation.
            ShadowDialog.reset();
            activity.findViewById(R.id.btn_confirm).performClick();
            // The balance is now 0.00, below the 10 minimum, so the refusal comes straight from
            // the click and no request goes out.
            assertEquals("提现金额不能小于10元", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
            // Still only the first withdrawal on the server.
            assertEquals(1, withdrawals().getJSONArray("list").length());
        } finally {
            server.stop();
        }
    }

    /** Without a settlement card the server refuses, the screen shows why, and nothing is kept. */
    @Test
    public void withoutASettlementCardTheWithdrawalIsRefused() throws Exception {
        AppServer server = AppRun.server();
        try {
            ShareMoneyActivity activity = open(server, false);
            confirm(activity);
            AppRun.await("the refusal", () -> "请先完成实名认证并绑定结算卡".equals(ShadowToast.getTextOfLatestToast()));
            // The refused request left no withdrawal behind.
            assertEquals(0, withdrawals().getJSONArray("list").length());
        } finally {
            server.stop();
        }
    }
}
