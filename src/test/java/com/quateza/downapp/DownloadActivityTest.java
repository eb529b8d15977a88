/*
 * Opens DownloadActivity with its four extras, once forced and once not, and checks that only the
 * unforced one can be closed.
 */
package com.quateza.downapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    /**
     * Builds the intent the activity reads and runs it through create, start and resume with
     * setup(); the description list is left empty.
     */
    private static DownloadActivity open(boolean force) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
                .putExtra(DownloadActivity.EXTRA_URL, "http://127.0.0.1:1/app.apk")
                .putExtra(DownloadActivity.EXTRA_TITLE, "1.6.1")
                .putExtra(DownloadActivity.EXTRA_FORCE, force)
                .putStringArrayListExtra(DownloadActivity.EXTRA_DOWNLOAD_DESCRIPTION, new ArrayList<String>());
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    /** A forced update can't be closed or backed out of; another closes with its close button. */
    @Test
    public void onlyAnUnforcedUpdateCloses() {
        DownloadActivity forced = open(true);
        assertEquals(View.GONE, forced.findViewById(R.id.iv_close).getVisibility());
        forced.onBackPressed();
        // isFinishing stays false after back, so onBackPressed did not reach finish.
        assertFalse(forced.isFinishing());

        DownloadActivity optional = open(false);
        // The click on the close view is the only step taken, so the finish must come from that
        // view's listener.
        optional.findViewById(R.id.iv_close).performClick();
        assertTrue(optional.isFinishing());
    }
}
