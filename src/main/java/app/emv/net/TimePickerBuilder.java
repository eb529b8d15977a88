/*
 * Collects a starting date and an optional allowed range, then shows Android's DatePickerDialog
 * and passes the chosen day to the DateViewListener. Only the stored Calendars affect the dialog.
 * build returns this, so show works whether or not build was called.
 */
package app.emv.net;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日期选择：build() 后 show() 弹出系统日期对话框（年、月、日），确定后回调所选日期。
 * 两套方法名：setRangeDate/setDate/setType/setLabel/build/show 与 a(..)/a()/l()。
 */
public class TimePickerBuilder {

    private final Context context;
    private final DateViewListener listener;
    /**
     * The Calendars are kept by reference and read only when show runs, so changes the caller
     * makes before then take effect.
     */
    private Calendar startDate;
    private Calendar endDate;
    private Calendar date;

    public TimePickerBuilder(Context context, DateViewListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setRangeDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /**
     * 年、月、日、时、分、秒各列是否显示；调用方都只选年月日，即系统日期对话框的各列
     */
    public TimePickerBuilder setType(boolean[] type) {
        // type is not stored; the method returns this so that a chain of calls continues.
        return this;
    }

    /**
     * 各列的单位文字；系统日期对话框自带年月日的单位
     */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        // The labels are not stored; the method returns this so that a chain of calls continues.
        return this;
    }

    public TimePickerBuilder build() {
        return this;
    }

    public void show() {
        // Without setDate, the dialog opens on the current day.
        Calendar selected = date != null ? date : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Cloning leaves the caller's Calendar unchanged. Fields other than year, month
                // and day, such as the time of day, come from the starting Calendar.
                Calendar picked = (Calendar) selected.clone();
                // DatePicker months are zero-based like Calendar's, so month passes through
                // without adjustment.
                picked.set(year, month, dayOfMonth);
                listener.onDateDisplayed(picked.getTime(), view);
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        if (startDate != null) {
            // Each limit is taken from that Calendar's instant in milliseconds, and either limit
            // may be set without the other.
            dialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
        }
        if (endDate != null) {
            dialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
        }
        dialog.show();
    }

    /**
     * The short-named methods call the long-named ones, so both chains behave the same.
     */
    public TimePickerBuilder a(Calendar startDate, Calendar endDate) {
        return setRangeDate(startDate, endDate);
    }

    public TimePickerBuilder a(Calendar date) {
        return setDate(date);
    }

    public TimePickerBuilder a(boolean[] type) {
        return setType(type);
    }

    public TimePickerBuilder a(String year, String month, String day, String hours, String mins, String seconds) {
        return setLabel(year, month, day, hours, mins, seconds);
    }

    public TimePickerBuilder a() {
        return build();
    }

    public void l() {
        show();
    }
}
