/*
 * Tests the deposit refund flow against a local server, for a merchant whose deposit order is
 * created and then marked paid. The refund page is tried first, while too little has been
 * collected, and must refuse. Six scan payments then bring collections up to the target, and the
 * refund is filed through the deposit page's dialog. The server is stopped in the finally block,
 * so a failed assertion does not leave it running for later tests.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class DepositActivityTest {

    /**
     * Asking for the deposit back is refused until the collections since it was paid reach the
     * target; at the target the deposit page's dialog asks, and the page then shows only the status.
     */
    @Test
    public void refundOnlyOnceCollectionsReachTheTarget() throws Exception {
        AppServer server = AppRun.server();
        try {
            String session = OrderListsNewActivityTest.merchant(server);
            // The session is appended to the receive URL to order the deposit, and marking the
            // newest "deposit" order paid starts the period whose collections are counted.
            AppRun.get(AppConfig.receiveUpNewUrl + session + "&payType=2&rePhone=&type=M2");
            server.area(OrderRoutes.class).paid(ToVipActivcityTest.lastOrder(server, "deposit").no);

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DepositApplyRefundActivity.class).putExtra("depositNum", "199.00");
            // The depositNum extra is the amount the page is opened with; setup() takes the
            // activity through create, start and resume, so the button reacts to the click.
            DepositApplyRefundActivity apply = Robolectric.buildActivity(DepositApplyRefundActivity.class, intent).setup().get();
            apply.findViewById(R.id.btn_apply_refund).performClick();
            AppRun.await("the refusal", () -> ShadowToast.showedToast("累计交易金额达30000.00元后可申请退还"));
            // No screen was started, so the refusal keeps the user on the refund page.
            assertNull(shadowOf(apply).getNextStartedActivity());

            // Six payments of "5000" add up to the 30000 named in the refusal, so the total lands
            // on the target rather than past it.
            for (int i = 0; i < 6; i++) {
                server.area(OrderRoutes.class).paid(OrderListsNewActivityTest.scanOrder(session, "134567890123456789", "5000"));
            }
            DepositActivity deposit = Robolectric.setupActivity(DepositActivity.class);
            // The deposit amount arrives from the server after the page opens; the test waits for
            // it so the click acts on a loaded page.
            AppRun.await("the deposit", () -> ((TextView) deposit.findViewById(R.id.tv_depositMoney)).getText().length() > 0);
            deposit.findViewById(R.id.btn_returnMoney).performClick();
            // The button in the dialog the page has just shown submits the refund request.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_yajin).performClick();
            AppRun.await("the status", () -> deposit.findViewById(R.id.tv_depositStatus).getVisibility() == View.VISIBLE);
            assertEquals("退还审核中", ((TextView) deposit.findViewById(R.id.tv_depositStatus)).getText().toString());
            // Once the request is in, the page hides its buttons and shows only the status line.
            assertEquals(View.GONE, deposit.findViewById(R.id.ll_button).getVisibility());
            assertTrue(ShadowToast.showedToast("退还申请已提交"));
        } finally {
            server.stop();
        }
    }
}
