/*
 * Shows a time picker dialog for the start or end of a blockout and posts the chosen hour and
 * minute, rounded to a half hour, as a BlockoutDateTimeSetEvent on the scoped bus. onCreate reads
 * the arguments. onCreateDialog seeds hour and minute from saved state or from the date string,
 * builds calendar and then the picker, and wires the OK button to post the event. buildTimePicker
 * chooses between a picker whose minute spinner is narrowed by reflection to the minuteLabels
 * entries and a plain picker whose listener snaps minutes while it spins. The calendar, hour and
 * minute fields are shared by all of these and hold meaningful values only after onCreateDialog
 * has run.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutDateTimeSetEvent;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class BlockoutDateTimePickerFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = BlockoutDateTimePickerFragment.class.getSimpleName();

    /**
     * API date string from the arguments; its day and time of day seed the picker.
     */
    private String date;
    private boolean isStartTime;
    private boolean is24HourFormat;
    /**
     * Current picker choice in 24-hour form. minute is a real minute, not a spinner index, and
     * both values are written to the saved state.
     */
    private int hour;
    private int minute;

    private String timeZoneId;

    /**
     * Parsed date in the blockout's time zone, used only to read the initial hour and minute.
     */
    private Calendar startCalendar;
    /**
     * Working copy in GMT+0000 holding the date with the chosen hour and minute; the listeners
     * write to it and postTimeSetEvent rounds it.
     */
    private Calendar calendar;

    /**
     * Swapped in while a listener moves the picker itself, so the picker's own change callbacks do
     * not re-enter that listener.
     */
    private TimePicker.OnTimeChangedListener noOpTimeListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
            // nop
        }
    };


    /**
     * Used with the narrowed spinner, where the minute value is an index into minuteLabels. Index
     * 1 maps to 30 and stays at index 1, while index 2 maps to 00 and the spinner is moved back to
     * index 0. Setting HOUR_OF_DAY and reading it back lets calendar normalize the hour before it
     * is shown.
     */
    private TimePicker.OnTimeChangedListener minuteSpinnerTimeListener =
            new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minuteIndex) {
                    view.setOnTimeChangedListener(noOpTimeListener);
                    setCalendarTime(hourOfDay, Integer.parseInt(minuteLabels[minuteIndex]));
                    int minuteSpinnerIndex;
                    if (calendar.get(Calendar.MINUTE) == 0) {
                        minuteSpinnerIndex = 0;
                    } else {
                        minuteSpinnerIndex = 1;
                    }
                    int minuteSpinnerHour = calendar.get(Calendar.HOUR_OF_DAY);
                    view.setCurrentHour(minuteSpinnerHour);
                    view.setCurrentMinute(minuteSpinnerIndex);
                    view.setOnTimeChangedListener(this);
                    hour = minuteSpinnerHour;
                    minute = Integer.parseInt(minuteLabels[minuteSpinnerIndex]);
                }
            };

    /**
     * Used with the plain picker. Before Lollipop the minute is snapped at once: 10:50 becomes
     * 11:00, because 50 rounds to 60 and carries into the hour. From Lollipop on the minute is
     * kept as is and only rounded when posted. Reading back from calendar normalizes a carried
     * hour of 24 to 0.
     */
    private TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
            view.setOnTimeChangedListener(noOpTimeListener);
            int minuteRounded = minuteOfHour;
            int hourRounded = hourOfDay;
            if (!AndroidRuntimeUtils.isLollipopOrNewer()) {
                minuteRounded = roundMinutes(minuteOfHour);
                if (minuteRounded == 60) {
                    minuteRounded = 0;
                    hourRounded = hourOfDay + 1;
                }
            }
            setCalendarTime(hourRounded, minuteRounded);
            minute = calendar.get(Calendar.MINUTE);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            view.setCurrentHour(hour);
            view.setCurrentMinute(minute);
            view.setOnTimeChangedListener(this);
        }
    };

    /**
     * Displayed values of the narrowed minute spinner, indexed 0 to 2; index 2 also shows 00 and
     * is mapped back to index 0 by minuteSpinnerTimeListener.
     */
    private static final String[] minuteLabels = { "00", "30", "00" };

    /**
     * Plain picker preset to the current hour and minute, with timeListener doing the snapping.
     */
    private TimePicker createTimePicker() {
        TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(is24HourFormat);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(timeListener);
        return timePicker;
    }

    /**
     * Narrows the minute spinner to three entries, setting the range before setDisplayedValues so
     * the three labels match it. The current minute is set as an index: minute 0 selects 00 and
     * any other minute selects 30, so 15 shows as 30. If the spinner field cannot be reached, the
     * plain picker is built instead.
     */
    @TargetApi(14)
    private TimePicker createMinuteSpinnerTimePicker() {
        TimePicker timePicker = new TimePicker(getActivity());
        NumberPicker minuteSpinner = findMinuteSpinner(timePicker);
        if (minuteSpinner != null) {
            minuteSpinner.setMinValue(0);
            minuteSpinner.setMaxValue(minuteLabels.length - 1);
            minuteSpinner.setDisplayedValues(minuteLabels);
            timePicker.setIs24HourView(is24HourFormat);
            timePicker.setCurrentHour(hour);
            if (minute == 0) {
                timePicker.setCurrentMinute(0);
            } else {
                timePicker.setCurrentMinute(1);
            }
            timePicker.setOnTimeChangedListener(minuteSpinnerTimeListener);
        } else {
            timePicker = createTimePicker();
        }
        return timePicker;
    }

    /**
     * When isIceCreamSandwichOrNewer is true, the narrowed spinner is tried first.
     */
    private TimePicker buildTimePicker() {
        if (AndroidRuntimeUtils.isIceCreamSandwichOrNewer()) {
            return createMinuteSpinnerTimePicker();
        } else {
            return createTimePicker();
        }
    }

    /**
     * Reads the picker's private mMinuteSpinner field by reflection. Any failure, such as a
     * missing field or one of another type, returns null, which callers treat as having no
     * narrowed spinner.
     */
    private NumberPicker findMinuteSpinner(TimePicker tp) {
        try {
            Field fld = tp.getClass().getDeclaredField("mMinuteSpinner");
            fld.setAccessible(true);
            return (NumberPicker)fld.get(tp);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Arguments go into the bundle so they come back when the fragment is recreated.
     */
    static BlockoutDateTimePickerFragment newInstance(String date, boolean isStartTime, boolean is24HourFormat, String timeZoneId) {
        BlockoutDateTimePickerFragment pickerFragment = new BlockoutDateTimePickerFragment();
        Bundle args = new Bundle();
        args.putString("date", date);
        args.putBoolean("is_start_time", isStartTime);
        args.putBoolean("is_24_hour_format", is24HourFormat);
        args.putString("time_zone", timeZoneId);
        pickerFragment.setArguments(args);
        return pickerFragment;
    }

    private void setCalendarTime(int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
    }

    /**
     * Rounds to the nearest half hour and carries 60 into the hour: 9:46 becomes 10:00 and 9:16
     * becomes 9:30.
     */
    private void setRoundedTime(Calendar calendar, int hour, int minute) {
        int minuteRounded = roundMinutes(minute);
        int hourRounded = hour;
        if (minuteRounded == 60) {
            minuteRounded = 0;
            hourRounded = hour + 1;
        }
        calendar.set(Calendar.HOUR_OF_DAY, hourRounded);
        calendar.set(Calendar.MINUTE, minuteRounded);
    }

    private int roundMinutes(int minute) {
        // 0 to 15 gives 0, 16 to 45 gives 30, and anything else gives 60, which callers turn into
        // the next hour.
        return (minute >= 0 && minute <= 15) ? 0 : ((minute >= 16 && minute <= 45) ? 30 : 60);
    }

    /**
     * Rounds again before posting, so pickers whose minutes were not snapped while spinning still
     * post 0 or 30; 7:40 is posted as 7:30.
     */
    private void postTimeSetEvent(int hour, int minute) {
        setRoundedTime(calendar, hour, minute);
        int timeHour = calendar.get(Calendar.HOUR_OF_DAY);
        int timeMinute= calendar.get(Calendar.MINUTE);
        getScopedBus().post(new BlockoutDateTimeSetEvent(timeHour, timeMinute, isStartTime));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The initial hour and minute are read in the blockout's time zone, while calendar is in
        // GMT+0000; hour and minute pass between the two as plain numbers.
        startCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.US);
        startCalendar.setTime(ApiDateUtils.parseApiDate(date, Locale.US, true));

        // Saved state wins over the date string, so recreation keeps the user's in-progress
        // choice.
        if (savedInstanceState != null) {
            hour = savedInstanceState.getInt("saved_hour");
            minute = savedInstanceState.getInt("saved_minute");
        } else {
            hour = startCalendar.get(Calendar.HOUR_OF_DAY);
            minute = startCalendar.get(Calendar.MINUTE);
        }

        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"), Locale.US);
        calendar.setTime(ApiDateUtils.parseApiDate(date, Locale.US, true));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        final TimePicker timePicker = buildTimePicker();

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Set Time")
                .setView(timePicker)
                .setPositiveButton(R.string.blockout_date_set_time_positive_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whatButton) {
                                // Clearing focus commits a value still being typed before the
                                // picker is read.
                                timePicker.clearFocus();
                                int minute;
                                // From Ice Cream Sandwich up to, but not including, Lollipop, the
                                // value is treated as a minuteLabels index when the reduced minute
                                // spinner is in use. Otherwise it is treated as a minute.
                                if (AndroidRuntimeUtils.isLollipopOrNewer()) {
                                    minute = timePicker.getCurrentMinute();
                                } else if (AndroidRuntimeUtils.isIceCreamSandwichOrNewer()
                                        && findMinuteSpinner(timePicker) != null) {
                                    minute = Integer.valueOf(minuteLabels[timePicker.getCurrentMinute()]);
                                } else {
                                    minute = timePicker.getCurrentMinute();
                                }
                                postTimeSetEvent(timePicker.getCurrentHour(), minute);
                            }
                        }
                ).create();
        return alertDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        date = getArguments().getString("date");
        isStartTime = getArguments().getBoolean("is_start_time");
        is24HourFormat = getArguments().getBoolean("is_24_hour_format");
        timeZoneId = getArguments().getString("time_zone");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The listeners keep these fields current, so the in-progress choice is saved even if OK
        // was never pressed.
        outState.putInt("saved_hour", hour);
        outState.putInt("saved_minute", minute);
    }
}
