/*
 * Drives the two gesture screens by dispatching touch events to their Lock9View, then reads the
 * outcome from SpUtils under the account followed by "fingerprint_pwd". Before each test a person
 * with that account is saved to the person database. ActFingerlineActivity sets a gesture that
 * must be drawn twice the same; ActFingerline2Activity compares a drawing with the stored one and
 * finishes only on a match.
 */
package com.quateza.mzbanner.fingerline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActFingerlineActivityTest {

    private static final String ACCOUNT = "13800138000";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() {
        PersonBean person = new PersonBean();
        person.setU_account(ACCOUNT);
        new PersonDBManager(context).save(person);
    }

    /** Draws through the cells in order, one straight stroke from each to the next. */
    private static void draw(Activity activity, int... cells) {
        // Laying the view out at 300 by 300 gives 100-pixel cells numbered 1 to 9 row by row; cell
        // 6 is column 2, row 1, centre (250, 150).
        Lock9View view = (Lock9View) activity.findViewById(R.id.lock_9_view);
        view.layout(0, 0, 300, 300);
        for (int i = 0; i < cells.length; i++) {
            float x = ((cells[i] - 1) % 3 + 0.5f) * 100;
            float y = ((cells[i] - 1) / 3 + 0.5f) * 100;
            // The first cell starts the stroke with a down event, each later cell is reached with
            // a move, and an up at the last cell ends the gesture.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private String stored() {
        return SpUtils.getString(context, ACCOUNT + "fingerprint_pwd");
    }

    /** Two different drawings are refused and start over; the same one drawn twice is stored as its cell numbers. */
    @Test
    public void storesAGestureDrawnTwiceTheSame() {
        ActFingerlineActivity activity = Robolectric.buildActivity(ActFingerlineActivity.class).setup().get();
        draw(activity, 1, 2, 3, 6);
        draw(activity, 1, 4, 7, 8);
        // A mismatched pair stores an empty value and shows the redraw hint while the screen stays
        // open.
        assertEquals("", stored());
        assertEquals("两次绘制不一致，请重新绘制", ((TextView) activity.findViewById(R.id.hint_desc_tv)).getText().toString());
        assertFalse(activity.isFinishing());

        // The stroke 1, 5, 9, 6 drawn twice is stored as the digits "1596" in drawing order, and
        // the screen finishes with RESULT_OK.
        draw(activity, 1, 5, 9, 6);
        draw(activity, 1, 5, 9, 6);
        assertEquals("1596", stored());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Turning gesture login off needs the stored gesture: another one is refused. */
    @Test
    public void verifiesOnlyTheStoredGesture() {
        // The gesture is stored before the screen starts; 2, 5, 8, 7 differs only in its last cell
        // and must leave the screen open.
        SpUtils.putString(context, ACCOUNT + "fingerprint_pwd", "2589");
        ActFingerline2Activity activity = Robolectric.buildActivity(ActFingerline2Activity.class).setup().get();
        draw(activity, 2, 5, 8, 7);
        assertFalse(activity.isFinishing());

        draw(activity, 2, 5, 8, 9);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
