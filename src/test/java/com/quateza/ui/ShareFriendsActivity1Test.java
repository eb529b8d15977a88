/*
 * Checks that the invited-friends dialog counts an invitee only after real-name verification.
 * Three users are registered: one recommended by the signed-in user, verified and with a real
 * name; one recommended but unverified; and one with no recommender. After the share screen loads
 * its share types, the list link opens the dialog. Its two counts must each be 1, and its first
 * row must show the verified friend's name.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.User;

@RunWith(RobolectricTestRunner.class)
public class ShareFriendsActivity1Test {

    /** The invited friends: those who passed real-name verification count as invited, the others not yet. */
    @Test
    public void invitedFriendsAreCountedByTheirVerification() throws Exception {
        AppServer server = AppRun.server();
        try {
            User verified = server.state().register("13900000002", "abc12345");
            verified.recommender = "13800000001";
            // authStatus 6 is the verified state that the counts depend on, and realName supplies
            // the name shown in the row.
            verified.authStatus = 6;
            verified.realName = "李四";
            // Recommended but left unverified, so this user goes into the not-yet-invited count.
            server.state().register("13900000003", "abc12345").recommender = "13800000001";
            // No recommender, so this user falls outside both counts and keeps each at 1.
            server.state().register("13900000004", "abc12345");
            AppRun.signIn(server, "13800000001", "abc12345");
            ShareFriendsActivity1 activity = Robolectric.buildActivity(ShareFriendsActivity1.class,
                    new Intent(RuntimeEnvironment.getApplication(), ShareFriendsActivity1.class)).setup().get();
            // Waits for the share-type grid to have an adapter before the link is tapped.
            AppRun.await("the share types", () -> ((GridView) activity.findViewById(R.id.gv_shareType)).getAdapter() != null);

            activity.findViewById(R.id.tv_goShareLists).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("已成功邀请(1)人", ((TextView) dialog.findViewById(R.id.tv_shareSuccess)).getText().toString());
            assertEquals("未成功邀请(1)人", ((TextView) dialog.findViewById(R.id.tv_shareFail)).getText().toString());
            ListView invited = dialog.findViewById(R.id.lv_shareperson);
            // The row is built straight from the adapter, because the dialog's list is never laid
            // out in the test.
            View row = invited.getAdapter().getView(0, null, invited);
            assertEquals("李四", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
