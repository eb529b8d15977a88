/*
 * Checks that the picker built by TimePickerBuilder's chained calls opens a DatePickerDialog
 * limited to the given range and hands the confirmed date to the DateViewListener. The test builds
 * the picker, takes the newest dialog from Robolectric's shadow, presses its positive button,
 * idles the main looper and then reads the date the listener stored.
 */
package app.emv.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimePickerBuilderTest {

    @Test
    public void confirmedDateReachesTheListenerWithinTheRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar min = Calendar.getInstance();
        // Calendar months count from zero, so 0 is January here and set(2020, 4, 17) below is 17
        // May, which the last assertion formats as 2020-05-17.
        min.set(1990, 0, 1);
        Calendar date = Calendar.getInstance();
        date.set(2020, 4, 17);
        // The anonymous listener can only capture effectively final locals, so it writes the date
        // into this one-element array.
        final Date[] picked = new Date[1];

        new TimePickerBuilder(activity, new DateViewListener() {
            @Override
            public void onDateDisplayed(Date d, View view) {
                picked[0] = d;
            }
        }).a(min, date).a(date).a(new boolean[]{true, true, true, false, false, false})
                .a("年", "月", "日", "", "", "").a().l();

        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(min.getTimeInMillis(), dialog.getDatePicker().getMinDate());
        // The same calendar is the end of the range and is also passed to a(date), so the dialog's
        // maximum equals the date the listener later receives.
        assertEquals(date.getTimeInMillis(), dialog.getDatePicker().getMaxDate());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click queued on the main looper, so the listener has run before
        // picked[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2020-05-17", new SimpleDateFormat("yyyy-MM-dd").format(picked[0]));
    }
}
