/*
 * Exercises the two tabs of the income and withdrawal detail screen. The first test registers an
 * invitee of the signed-in user with authStatus 6, and the server turns that into one income entry
 * of 20.00. The left tab shows that entry, the right tab loads an empty withdrawal list, and
 * switching back must show the income again without waiting. The second test stops the server
 * right after sign-in, so no list can ever arrive. It then switches tabs repeatedly to check that
 * the placeholder stays on screen.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import server.User;

@RunWith(RobolectricTestRunner.class)
public class ReturnDepositInfoActivityTest {

    /**
     * The list's adapter is wrapped in a HeaderViewListAdapter, so rows are read from the wrapped
     * adapter; the cast throws if the adapter is not wrapped.
     */
    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Income first (a verified invitee's reward); the other tab loads the withdrawals once; back, the income shows again from memory. */
    @Test
    public void tabsShowIncomeAndWithdrawals() throws Exception {
        AppServer server = AppRun.server();
        try {
            AppRun.signIn(server, "13800138000", "abc12345");
            User invitee = server.state().register("13900139000", "abc12345");
            invitee.recommender = "13800138000";
            invitee.authStatus = 6;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnDepositInfoActivity.class).putExtra("title", "收益明细");
            ReturnDepositInfoActivity activity = Robolectric.buildActivity(ReturnDepositInfoActivity.class, intent).setup().get();
            ListView list = activity.findViewById(R.id.lv);
            TextView total = activity.findViewById(R.id.tv_total_money);
            // Waits for both the adapter and its single row, because the adapter can be set before
            // the data arrives.
            AppRun.await("the income", () -> list.getAdapter() != null && rows(list).getCount() == 1);
            assertEquals("20.00", total.getText().toString());
            View reward = rows(list).getView(0, null, list);
            assertEquals("+20.00", ((TextView) reward.findViewById(R.id.tv_amount)).getText().toString());

            activity.findViewById(R.id.ll_right).performClick();
            AppRun.await("the withdrawals", () -> rows(list).getCount() == 0);
            // The total follows the selected tab: the withdrawal total is 0.00.
            assertEquals("0.00", total.getText().toString());
            activity.findViewById(R.id.ll_left).performClick();
            // Asserted without waiting: the income from the first load is kept, so no new request
            // is needed.
            assertEquals(1, rows(list).getCount());
            assertEquals("20.00", total.getText().toString());
        } finally {
            server.stop();
        }
    }

    /** Both tabs can be switched before any list has come in (here the server is out of reach). */
    @Test
    public void tabsSwitchBeforeTheListsArrive() throws Exception {
        AppServer server = AppRun.server();
        AppRun.signIn(server, "13800138000", "abc12345");
        // Stopped before the screen opens, so every list request fails.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnDepositInfoActivity.class).putExtra("title", "收益明细");
        ReturnDepositInfoActivity activity = Robolectric.buildActivity(ReturnDepositInfoActivity.class, intent).setup().get();
        activity.findViewById(R.id.ll_left).performClick();
        activity.findViewById(R.id.ll_right).performClick();
        activity.findViewById(R.id.ll_left).performClick();
        activity.findViewById(R.id.ll_right).performClick();
        // The placeholder ll_zhanwei must still be visible after four switches with no data on
        // either tab.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_zhanwei).getVisibility());
    }
}
