/*
 * Checks ProgressLinearLayout's loading state using one visible child and one GONE child. b() is
 * expected to hide the content and add one child, and showContent is expected to undo both.
 */
package com.quateza.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProgressLinearLayoutTest {

    /** Screens call b() while they load and showContent when done; a hidden child stays hidden. */
    @Test
    public void loadingHidesTheContentUntilShowContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressLinearLayout layout = new ProgressLinearLayout(activity);
        TextView shown = new TextView(activity);
        TextView hidden = new TextView(activity);
        // This child is hidden before loading starts. It checks that showContent brings back each
        // child's earlier visibility instead of making every child visible.
        hidden.setVisibility(View.GONE);
        layout.addView(shown);
        layout.addView(hidden);

        layout.b();
        assertTrue(layout.isLoading());
        assertEquals(View.GONE, shown.getVisibility());
        // Two children were added, so a count of 3 means the test expects b() to add exactly one
        // child. showContent brings the count back to 2.
        assertEquals(3, layout.getChildCount());

        layout.showContent();
        assertFalse(layout.isLoading());
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.GONE, hidden.getVisibility());
        assertEquals(2, layout.getChildCount());
    }
}
