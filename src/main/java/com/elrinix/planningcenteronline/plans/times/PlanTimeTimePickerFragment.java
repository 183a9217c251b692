/*
 * Lets the user pick the hour and minute of either the start or the end of a plan time, then posts
 * the result as a PlanTimeTimeSetEvent. onCreate copies the arguments into fields. onCreateDialog
 * parses both dates into startCalendar and endCalendar in the given zone and seeds the picker from
 * the saved or original time. While the picker moves, onTimeChanged keeps an end time from falling
 * before the start and records savedHour and savedMinute, which onSaveInstanceState stores so a
 * recreated dialog resumes there. The Set button hands the final pick to applyTimeSelection.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.times.events.PlanTimeTimeSetEvent;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class PlanTimeTimePickerFragment extends PlanningCenterOnlineBaseDialogFragment
        implements TimePicker.OnTimeChangedListener {
    public static final String TAG = PlanTimeTimePickerFragment.class.getName();

    private String startDate;
    private String endDate;
    private boolean isStartTime;
    private boolean is24HourFormat;
    private String timeZone;

    /**
     * Holds the date being edited with the picked hour and minute; it is compared with
     * startCalendar and endCalendar, so the date part matters as well as the time.
     */
    private Calendar calendar;

    /**
     * The last picker value, restored from saved state or taken from whichever of start and end is
     * being edited.
     */
    private int savedHour;
    private int savedMinute;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private int startHour;
    private int endHour;
    private int startMinute;
    private int endMinute;

    // No-op listener set while the picker is adjusted programmatically, to avoid re-entrant callbacks.
    private TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        }
    };

    /**
     * Returns a new PlanTimeTimePickerFragment.
     *
     * @param startDate               the start date
     * @param endDate                 the end date
     * @param isStartTime             is start time
     * @param is24HourFormat          use 24 hour format
     * @param timeZone                the time zone
     * @return new PlanTimeTimePickerFragment
     */
    static PlanTimeTimePickerFragment newInstance(String startDate, String endDate,
                                                  boolean isStartTime, boolean is24HourFormat,
                                                  String timeZone) {
        PlanTimeTimePickerFragment fragment = new PlanTimeTimePickerFragment();
        Bundle args = new Bundle();
        args.putString("date_start", startDate);
        args.putString("date_end", endDate);
        args.putBoolean("is_start_time", isStartTime);
        args.putBoolean("is_24_hour_format", is24HourFormat);
        args.putString("time_zone", timeZone);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For a start time later than the end, endCalendar is moved to the same instant: with end
     * 11:00 and a start set to 11:45, the event is (11, 45, 11, 45, true). For an end time before
     * the start, the pick is raised to the start. The event's first pair is always the picked,
     * possibly adjusted, time. The second pair is endCalendar's time, which for an end pick is
     * still the end as first opened.
     */
    private void applyTimeSelection(int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        if (isStartTime) {
            if (calendar.after(endCalendar)) {
                endCalendar.setTime(calendar.getTime());
            }
        } else {
            if (calendar.before(startCalendar)) {
                calendar.setTime(startCalendar.getTime());
            }
        }

        int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        int startMinute = calendar.get(Calendar.MINUTE);
        int endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
        int endMinute = endCalendar.get(Calendar.MINUTE);
        getScopedBus().post(new PlanTimeTimeSetEvent(startHour, startMinute, endHour, endMinute, isStartTime));

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TimeZone timeZoneObj = TimeZone.getTimeZone(timeZone);
        startCalendar = Calendar.getInstance(timeZoneObj, Locale.US);
        startCalendar.setTime(ApiDateUtils.parseApiDate(startDate, Locale.US, true));
        startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        startMinute = startCalendar.get(Calendar.MINUTE);
        endCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone), Locale.US);
        endCalendar.setTime(ApiDateUtils.parseApiDate(endDate, Locale.US, true));
        endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
        endMinute = endCalendar.get(Calendar.MINUTE);
        // After recreation, the last picker value wins over the time parsed from the arguments.
        if (savedInstanceState != null) {
            savedHour = savedInstanceState.getInt("saved_hour");
            savedMinute = savedInstanceState.getInt("saved_minute");
        } else {
            if (isStartTime) {
                savedHour = startHour;
                savedMinute = startMinute;
            } else {
                savedHour = endHour;
                savedMinute = endMinute;
            }
        }

        final TimePicker timePicker = new TimePicker(getActivity());

        // Built from the date being edited, so only its hour and minute change.
        calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone), Locale.US);
        if (isStartTime) {
            calendar.setTime(ApiDateUtils.parseApiDate(startDate, Locale.US, true));
        } else {
            calendar.setTime(ApiDateUtils.parseApiDate(endDate, Locale.US, true));
        }
        calendar.set(Calendar.HOUR_OF_DAY, savedHour);
        calendar.set(Calendar.MINUTE, savedMinute);
        timePicker.setIs24HourView(is24HourFormat);
        timePicker.setCurrentHour(savedHour);
        timePicker.setCurrentMinute(savedMinute);
        // Registered after the initial values are set, so seeding the picker does not run
        // onTimeChanged.
        timePicker.setOnTimeChangedListener(this);

        return new AlertDialog.Builder(getActivity())
                .setTitle("Set time")
                .setView(timePicker)
                .setPositiveButton(R.string.plan_time_set_time_positive_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits a half-typed value before the hour and minute are
                        // read; only this button posts, so closing the dialog any other way leaves
                        // the plan time unchanged.
                        timePicker.clearFocus();
                        applyTimeSelection(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    }
                }).create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.startDate = getArguments().getString("date_start");
        this.endDate = getArguments().getString("date_end");
        this.isStartTime = getArguments().getBoolean("is_start_time");
        this.is24HourFormat = getArguments().getBoolean("is_24_hour_format");
        this.timeZone = getArguments().getString("time_zone");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("saved_hour", savedHour);
        outState.putInt("saved_minute", savedMinute);
        outState.putInt("saved_end_hour", endHour);
        outState.putInt("saved_end_minute", endMinute);

    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Swapping in the no-op listener stops the setCurrentHour and setCurrentMinute calls below
        // from re-entering this method; this listener is restored right after them.
        view.setOnTimeChangedListener(timeChangedListener);

        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        // An end time may not be earlier than the start time.
        if (!isStartTime && calendar.before(startCalendar)) {
            calendar.setTime(startCalendar.getTime());
        }

        // Re-read after the clamp: with a start of 10:30 on the same day, an end picked as 9:15
        // comes back as 10:30, and the picker is reset to show it.
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        view.setCurrentHour(hourOfDay);
        view.setCurrentMinute(minute);
        view.setOnTimeChangedListener(this);
        // Kept only for onSaveInstanceState; no event is posted until the Set button is pressed.
        savedHour = hourOfDay;
        savedMinute = minute;
    }

}
