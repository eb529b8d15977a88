/*
 * Checks the membership centre against an AppServer started for the test. The first test reads the
 * centre for a signed-in user without membership. It then pays the pos_type 3 membership through
 * ToVipActivcity's pay-type dialog and agreement box, marks that order paid on the server, and
 * returns RESULT_OK from the cashier. Finally it opens a fresh centre to see the expiry date and
 * VIP mark. The second test signs in, then stops the server before the centre opens, so the
 * centre's data never arrives and its buttons are pressed with nothing loaded.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.AppServer;
import server.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class VipCenterActivcityTest {

    /**
     * The membership (pos_type 3) paid at the web cashier: the centre shows no membership before
     * the test's call pays it, the date it runs to and the VIP mark after; its second button
     * invites friends.
     */
    @Test
    public void membershipPaidAtTheCashierShowsInTheCentre() throws Exception {
        AppServer server = AppRun.server();
        try {
            AppRun.signIn(server, "13800138000", "abc12345");
            VipCenterActivcity before = Robolectric.setupActivity(VipCenterActivcity.class);
            // The centre's text comes from a server reply, not from setup, so it has to be
            // awaited.
            AppRun.await("the centre", () -> ((TextView) before.findViewById(R.id.tv_vipdes)).getText().toString().equals("您还不是会员"));
            assertEquals(View.GONE, before.findViewById(R.id.img_vip).getVisibility());

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToVipActivcity.class).putExtra("pos_type", 3);
            ToVipActivcity pay = Robolectric.buildActivity(ToVipActivcity.class, intent).setup().get();
            AppRun.await("the membership page", () -> "开通会员".equals(((TextView) pay.findViewById(R.id.top_title)).getText().toString()));
            assertEquals(View.VISIBLE, pay.findViewById(R.id.rl_msg).getVisibility());
            assertEquals("¥ 99", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
            pay.findViewById(R.id.ll_payType).performClick();
            RecyclerView payTypes = ShadowDialog.getLatestDialog().findViewById(R.id.rl_pay);
            // RecyclerView creates its rows only during layout, and the dialog is never laid out
            // in this test. Measuring and laying it out at 1080 by 1920 makes the rows exist;
            // without this, getChildAt(2) would be null.
            payTypes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            payTypes.layout(0, 0, 1080, 1920);
            // Clicks the label inside the third row, not the row itself.
            payTypes.getChildAt(2).findViewById(R.id.tv_textview).performClick();
            ((CheckBox) pay.findViewById(R.id.cb_xieyi)).setChecked(true);
            pay.findViewById(R.id.rl_zhifu).performClick();
            AppRun.await("the cashier", () -> shadowOf(pay).peekNextStartedActivity() != null);
            Intent cashier = shadowOf(pay).getNextStartedActivity();
            assertEquals(WebviewZhifuActivity.class.getName(), cashier.getComponent().getClassName());

            assertTrue(server.area(OrderRoutes.class).paid(ToVipActivcityTest.lastOrder(server, "vip").no));
            // The cashier's RESULT_OK, with no data, is what finishes the pay page.
            shadowOf(pay).receiveResult(cashier, Activity.RESULT_OK, null);
            assertTrue(pay.isFinishing());

            VipCenterActivcity after = Robolectric.setupActivity(VipCenterActivcity.class);
            AppRun.await("the membership", () -> after.findViewById(R.id.img_vip).getVisibility() == View.VISIBLE);
            // 365 days ahead in milliseconds is 365 × 86400000 = 31536000000. That is past int's
            // maximum of 2147483647, so the literal has to be a long.
            String until = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365 * 86400000L));
            assertEquals("会员有效期至" + until, ((TextView) after.findViewById(R.id.tv_vipdes)).getText().toString());
            assertEquals("邀请好友", ((Button) after.findViewById(R.id.btn_shareFriends)).getText().toString());
            after.findViewById(R.id.btn_shareFriends).performClick();
            assertEquals(ShareFriendsActivity1.class.getName(), shadowOf(after).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /** Before the centre is in (here the server is out of reach) its buttons open nothing. */
    @Test
    public void buttonsWaitForTheCentre() throws Exception {
        AppServer server = AppRun.server();
        // Signing in first leaves a session stored, so the centre starts as for a signed-in user.
        // The server is then stopped, which is why no try/finally is needed.
        AppRun.signIn(server, "13800138000", "abc12345");
        server.stop();
        VipCenterActivcity activity = Robolectric.setupActivity(VipCenterActivcity.class);
        activity.findViewById(R.id.btn_bindMpos).performClick();
        activity.findViewById(R.id.btn_shareFriends).performClick();
        // A null result means neither click started any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
