/*
 * Builds a CustomPopWindow with its builder over a Robolectric activity and shows it at the bottom
 * of the decor view. It then checks the window dimming and the dismiss listener before and after
 * a(). The main looper is idled after each step so that queued window work has run before the
 * assertions.
 */
package com.quateza.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomPopWindowTest {

    /**
     * Counts dismiss-listener calls. Exactly one is expected, so a second call would fail the
     * test.
     */
    private int dismissed;

    /** The share popup as the share screens build it: shown over a dimmed screen until dismissed. */
    @Test
    public void showsContentOverDimmedScreenAndCallsDismissListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflated with no parent, so the view becomes attached only once the popup shows it.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_shareapp, null);
        CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(activity)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setView(contentView)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        dismissed++;
                    }
                })
                .create()
                .showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Runs work queued on the main looper, so the popup is attached and the dim is applied
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(contentView.isAttachedToWindow());
        // Dimming is expected on the activity's own window attributes: alpha 0.6, as passed to
        // setBgDarkAlpha, compared with no tolerance.
        assertEquals(0.6f, activity.getWindow().getAttributes().alpha, 0f);

        popWindow.a();
        shadowOf(Looper.getMainLooper()).idle();

        // After a() and another idle, the test expects the content to be detached, the listener to
        // have been called once and the window's alpha to be back at 1.
        assertFalse(contentView.isAttachedToWindow());
        assertEquals(1, dismissed);
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }
}
