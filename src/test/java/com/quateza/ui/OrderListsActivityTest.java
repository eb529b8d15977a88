/*
 * Drives OrderListsActivity against a local AppServer. A signed-in merchant gets one scan
 * collection of 12.50 and, through the code-create URL, a second one of 66. The test waits until
 * both rows are listed, then opens the filter dialog, lays out its type list and taps the sixth
 * entry, which narrows the list to one row. The rows helper reads past the ListView's header
 * wrapper to the data adapter, and money inflates one row to read its amount.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;
import com.quateza.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class OrderListsActivityTest {

    /** All types first; picking the dynamic-code type in the filter sheet lists only that collection. */
    @Test
    public void filterPicksTheOrderType() throws Exception {
        AppServer server = AppRun.server();
        try {
            String session = OrderListsNewActivityTest.merchant(server);
            OrderListsNewActivityTest.scanOrder(session, "134567890123456789", "12.50");
            AppRun.get(AppConfig.scanCreateEwmUrl + session + "&money=66&type=2");
            OrderListsActivity activity = Robolectric.setupActivity(OrderListsActivity.class);
            ListView list = activity.findViewById(R.id.lv_orderLists);
            // The adapter is null until the first answer arrives, so rows is checked for null
            // before its count is read.
            AppRun.await("all records", () -> rows(list) != null && rows(list).getCount() == 2);
            // The 66 collection was created second but sits at row 0, so the list is newest first.
            assertEquals("66.00", money(list, 0));
            assertEquals("12.50", money(list, 1));

            activity.findViewById(R.id.top_right).performClick();
            AppRun.await("the types", () -> ShadowDialog.getLatestDialog() != null);
            RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.rl_pay);
            // The dialog's RecyclerView has no child views until it is measured and laid out, and
            // without these two calls getChildAt(5) would return null.
            types.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            types.layout(0, 0, 1080, 1920);
            TextView dynamic = types.getChildAt(5).findViewById(R.id.tv_textview);
            assertEquals("动态码", dynamic.getText().toString());
            dynamic.performClick();
            AppRun.await("the dynamic-code records", () -> rows(list).getCount() == 1);
            assertEquals("66.00", money(list, 0));
            assertEquals("0.00元", ((TextView) list.findViewById(R.id.tv_totalMoney)).getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.ll_zhanwei).getVisibility());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running for the
            // next test.
            server.stop();
        }
    }

    private static ListAdapter rows(ListView list) {
        // ListView wraps its adapter in a HeaderViewListAdapter once a header or footer is added,
        // and this cast relies on that.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String money(ListView list, int row) {
        return ((TextView) rows(list).getView(row, null, list).findViewById(R.id.tv_orderMoney)).getText().toString();
    }
}
