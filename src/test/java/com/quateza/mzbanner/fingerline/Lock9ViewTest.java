/*
 * Checks that Lock9View adds the cell a straight stroke passes over between two touched cells, and
 * hands the full ordered list to its GestureCallback on release. touch maps a cell number, counted
 * 1 to 9 row by row, to the centre of its cell.
 */
package com.quateza.mzbanner.fingerline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Lock9ViewTest {

    private int[] completed;
    private int[] reset;

    private void touch(Lock9View view, int action, int cell) {
        // Width serves for both axes, so the view must be laid out square, as the 300 by 300
        // layout in the test ensures.
        float size = view.getWidth() / 3f;
        float x = ((cell - 1) % 3 + 0.5f) * size;
        float y = ((cell - 1) / 3 + 0.5f) * size;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** 1 → 3 passes 2, 3 → 9 passes 6: the callback gets every cell crossed, in order. */
    @Test
    public void gestureReportsTheCellsItCrossed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_fingerlinelogin);
        Lock9View view = (Lock9View) activity.findViewById(R.id.lock_9_view);
        // measure and layout give the view its 300-pixel size before any touch is mapped.
        view.measure(300, 300);
        view.layout(0, 0, 300, 300);
        view.setGestureCallback(new Lock9View.GestureCallback() {
            @Override
            public boolean onGestureComplete(int[] positions) {
                completed = positions;
                return false;
            }

            @Override
            public void onGestureReset(int[] positions) {
                reset = positions;
            }
        });

        // Down on 1 and a move to 3 must add 2 between them, yet completion may not fire before
        // the up event.
        touch(view, MotionEvent.ACTION_DOWN, 1);
        touch(view, MotionEvent.ACTION_MOVE, 3);
        assertNull(completed);
        touch(view, MotionEvent.ACTION_MOVE, 9);
        touch(view, MotionEvent.ACTION_UP, 9);

        assertArrayEquals(new int[]{1, 2, 3, 6, 9}, completed);
        // onGestureComplete returned false, so the gesture is cleared at once.
        assertArrayEquals(completed, reset);
    }
}
