/*
 * Robolectric test of the two explain pages, the deposit page and the membership page, each
 * loading its own terms from a local AppServer after a sign-in. The deposit page starts the share
 * screen for a result and finishes with RESULT_OK once that result comes back. The membership page
 * shows its fee, duration and description once loaded.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class YajinVipActivcityTest {

    /** The two explain pages ask for their own type: the deposit's head and button, the membership's fee, time and terms. Back from sharing, the deposit page closes as done. */
    @Test
    public void explainPagesShowTheirOwnTerms() throws Exception {
        AppServer server = AppRun.server();
        try {
            // The explain pages fetch their terms for a signed-in user, so a session must exist
            // first.
            AppRun.signIn(server, "13800138000", "abc12345");
            YajinVipActivcity deposit = Robolectric.setupActivity(YajinVipActivcity.class);
            // The button text arrives from the server, so the test waits for it before checking
            // the title.
            AppRun.await("the deposit terms", () -> text(deposit, R.id.btn_comfrim).equals("缴纳押金"));
            assertEquals("缴纳押金即可领取设备，累计收款达标后可申请退还", text(deposit, R.id.top_title));
            deposit.findViewById(R.id.btn_comfrim).performClick();
            Intent share = shadowOf(deposit).getNextStartedActivityForResult().intent;
            assertEquals(ShareAppActivity.class.getName(), share.getComponent().getClassName());
            // The result is handed back by hand, and even a cancel from sharing makes the deposit
            // page finish with RESULT_OK.
            shadowOf(deposit).receiveResult(share, Activity.RESULT_CANCELED, null);
            assertTrue(deposit.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(deposit).getResultCode());

            VipContentActivcity vip = Robolectric.setupActivity(VipContentActivcity.class);
            AppRun.await("the membership terms", () -> text(vip, R.id.btn_comfrim).equals("立即开通"));
            assertEquals("¥99/年", text(vip, R.id.tv_msg1));
            assertEquals("365天", text(vip, R.id.tv_msg3));
            assertEquals("会员享受更低收款费率，免押金领取设备", text(vip, R.id.tv_msg4));
        } finally {
            server.stop();
        }
    }

    /**
     * Reads a TextView's text as a plain String for comparison.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
