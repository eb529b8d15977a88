/*
 * Checks the deposit-management list with two POS models: one whose deposit has been paid and one
 * without a deposit. The test signs in and places a deposit order for type M2 through the app's
 * own URL. It marks that order paid on the server before opening the screen. Once the list's
 * adapter arrives, the list is measured and laid out so its cards exist as child views. The first
 * card must show the held deposit and its rows; the second must show two buttons, each checked by
 * the intent it starts.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

import server.AppServer;
import server.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class ReturnDepositActivityTest {

    /**
     * Reads the text of a TextView inside a given row; a ClassCastException is thrown if the id
     * belongs to another kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * One card a POS model: the model whose deposit is held with its rows, the other with its two
     * buttons — apply for that device, or pay its deposit (asked of the server first).
     */
    @Test
    public void eachModelShowsItsDepositOrItsButtons() throws Exception {
        AppServer server = AppRun.server();
        try {
            String session = AppRun.signIn(server, "13800138000", "abc12345");
            // payType=2 and type=M2 ask for a deposit order for the M2 model; the response is
            // ignored, only the order the server now holds matters.
            AppRun.get(AppConfig.receiveUpNewUrl + session + "&payType=2&rePhone=&type=M2");
            // The order is paid on the server directly, so the list then reports this model's
            // deposit as held.
            server.area(OrderRoutes.class).paid(ToVipActivcityTest.lastOrder(server, "deposit").no);

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnDepositActivity.class).putExtra("title", "押金管理");
            ReturnDepositActivity activity = Robolectric.buildActivity(ReturnDepositActivity.class, intent).setup().get();
            RecyclerView list = activity.findViewById(R.id.rv);
            AppRun.await("the models", () -> list.getAdapter() != null);
            // A RecyclerView creates no child views until it is measured and laid out; without
            // these two calls, getChildAt would return null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);

            View held = list.getChildAt(0);
            assertEquals("M2蓝牙POS", text(held, R.id.tv_title));
            assertEquals("押金¥199.00", text(held, R.id.tv_deposit_text));
            RecyclerView rows = held.findViewById(R.id.rv);
            // The held card carries its own nested list, which must have three rows.
            assertEquals(3, rows.getAdapter().getItemCount());
            View none = list.getChildAt(1);
            assertEquals("P3智能POS", text(none, R.id.tv_title));
            assertEquals("您还未缴纳该设备押金", text(none, R.id.tv_content));

            none.findViewById(R.id.btn_bind).performClick();
            Intent apply = shadowOf(activity).getNextStartedActivity();
            assertEquals(ApplyPosActivoty.class.getName(), apply.getComponent().getClassName());
            // The apply button passes the card's model type, 2 here, to the apply screen under
            // "type".
            assertEquals(2, apply.getIntExtra("type", 0));

            none.findViewById(R.id.btn_apply).performClick();
            // The pay button asks the server first, so the next activity is awaited with peek,
            // which leaves it in place, and then taken.
            AppRun.await("the deposit page", () -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent pay = shadowOf(activity).getNextStartedActivity();
            assertEquals(ToVipActivcity.class.getName(), pay.getComponent().getClassName());
            assertEquals(2, pay.getIntExtra("pos_type", 0));
        } finally {
            server.stop();
        }
    }
}
