/*
 * Tests the team screen against the local test server. The test registers accounts whose
 * recommender field points at the signed-in phone, opens the screen, and compares the counters and
 * both lists with what it set up. The helpers wait for both lists and the counters, and they skip
 * the pull list's header rows when reading a row.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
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

/** The team, the users who registered with this user's phone as recommender. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    private static ContactsActivity open() throws Exception {
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class).putExtra("title", "我的团队")).setup().get();
        ListView activated = activity.findViewById(R.id.lv_msglists);
        ListView others = activity.findViewById(R.id.lv_un_merchant);
        // The counter text is filled by the same response, so waiting for it as well as the
        // adapters means every field checked below is already set.
        AppRun.await("the team", () -> activated.getAdapter() != null && others.getAdapter() != null
                && ((TextView) activity.findViewById(R.id.tv_surplusMoney)).getText().length() > 0);
        return activity;
    }

    /** The first row of a list as it shows it (the pull list's header comes first). */
    private static View firstRow(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The adapter includes the header views, so the first data row is at the position equal to
        // the header count. With one header, that row is position 1.
        return adapter.getView(list.getHeaderViewsCount(), null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Both invitees are counted; the verified one is in the activated list, the other in the second. */
    @Test
    public void theTeamIsTheUsersWhoGaveThisPhoneAsRecommender() throws Exception {
        AppServer server = AppRun.server();
        try {
            User verified = server.state().register("13900000002", "abc12345");
            verified.recommender = "13800000001";
            verified.authStatus = 6;
            verified.realName = "李四";
            // The team is 0002 and 0003. 0004 names 0002 as recommender, so it belongs to 0002's
            // team and is not counted here.
            server.state().register("13900000003", "abc12345").recommender = "13800000001";
            server.state().register("13900000004", "abc12345").recommender = "13900000002";
            AppRun.signIn(server, "13800000001", "abc12345");
            ContactsActivity activity = open();

            assertEquals("累计推荐", text(activity.getWindow().getDecorView(), R.id.tv_totalMerchant));
            // Two invitees in total and one activated: only 0002 has the verified status and a
            // real name.
            assertEquals("2", text(activity.getWindow().getDecorView(), R.id.tv_surplusMoney));
            assertEquals("1", text(activity.getWindow().getDecorView(), R.id.tv_totalMoney));
            ListView activated = activity.findViewById(R.id.lv_msglists);
            // The list count includes header and footer views, so these are subtracted to leave
            // the data rows.
            assertEquals(1, activated.getCount() - activated.getHeaderViewsCount() - activated.getFooterViewsCount());
            assertEquals("李四", text(firstRow(activated), R.id.tv_name));
            ListView others = activity.findViewById(R.id.lv_un_merchant);
            assertEquals(1, others.getCount() - others.getHeaderViewsCount() - others.getFooterViewsCount());
            // The activated row shows the real name, while the other row shows the phone masked as
            // 139****0003.
            assertEquals("139****0003", text(firstRow(others), R.id.tv_time));
        } finally {
            server.stop();
        }
    }

    /** With no activated invitee the placeholder shows the server's word for it. */
    @Test
    public void anEmptyTeamShowsTheServersWord() throws Exception {
        AppServer server = AppRun.server();
        try {
            AppRun.signIn(server, "13800000001", "abc12345");
            ContactsActivity activity = open();

            // With no team at all, the placeholder is visible and shows the text the server sent,
            // not a local string.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_zhanwei).getVisibility());
            assertEquals("暂无推荐用户", text(activity.getWindow().getDecorView(), R.id.tv_em));
        } finally {
            server.stop();
        }
    }
}
