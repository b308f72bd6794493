/*
 * Dialog fragment showing a CalendarView that opens on a date chosen with setDate and reports the
 * day the user picks. With no listener set, picking any day just closes the dialog.
 */
package com.melvidor.gps365.widget.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CalendarView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.melvidor.gps365.databinding.FragmentDialogCommonTimePickerBinding;

import java.util.Calendar;
import java.util.Date;


public class CommonCalendarDialog extends BindingBaseDialogFragment<FragmentDialogCommonTimePickerBinding> {
    CalendarView.OnDateChangeListener mDataChangeListener;
    /**
     * Defaults to the moment the dialog object is created; onResume reads it, so setDate must be
     * called before the dialog resumes.
     */
    private java.util.Date date = TimeUtils.getNowDate();

    @Override
    public void create(Bundle savedInstanceState, View contentView) {
        // With a listener set, the dialog stays open and the listener must dismiss it if needed.
        binding.calendar.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            if (mDataChangeListener != null) {
                mDataChangeListener.onSelectedDayChange(view, year, month, dayOfMonth);
            } else {
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the calendar jumps back to this date when the dialog returns
        // to the foreground.
        binding.calendar.setDate(TimeUtils.date2Millis(date));
    }

    @Override
    protected Builder builder() {
        // Leaves a 20 dp margin across the app screen width.
        return new Builder().canceledOnTouchOutside(true).gravity(Gravity.CENTER)
                .width(ScreenUtils.getAppScreenWidth() - ConvertUtils.dp2px(20));
    }

    public void setDataChangeListener(CalendarView.OnDateChangeListener dataChangeListener) {
        mDataChangeListener = dataChangeListener;
    }

    /**
     * month is zero-based as in Calendar and CalendarView, so 0 is January. Hour, minute and
     * second keep the current time of day because only the date fields are set.
     */
    public Date convertDate(int year, int month, int day) {
        Calendar instance = Calendar.getInstance();
        instance.set(year, month, day);
        return instance.getTime();
    }

    public void setDate(Date date) {
        this.date = date;
    }

}
