/*
 * Shows a date picker dialog for either the start or the end of a blockout and posts the chosen
 * day as a BlockoutDateDateSetEvent on the bus returned by getScopedBus(). newInstance packs two
 * API date strings, a start/end flag and a time zone id into the arguments, and onCreate unpacks
 * them. onCreateDialog then builds the picker from those fields, so the arguments must be set
 * before the dialog is created. The saved year, month and day fields and the calendar field are
 * shared by the dialog, the date callbacks and onSaveInstanceState, which carries the in-progress
 * choice across recreation.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutDateDateSetEvent;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class BlockoutDateDatePickerFragment extends PlanningCenterOnlineBaseDialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String TAG = BlockoutDateDatePickerFragment.class.getSimpleName();

    /**
     * Raw API date strings from the arguments; onCreateDialog parses them with
     * ApiDateUtils.parseApiDate each time it builds the dialog.
     */
    private String startDate;
    private String endDate;
    /**
     * Decides which date seeds the picker and whether a minimum date is applied: true edits the
     * start, false edits the end.
     */
    private boolean isStartDate;
    /**
     * Day currently shown in the picker, with a zero-based month as Calendar and DatePicker use;
     * these values are written to the saved state bundle.
     */
    private int savedYear;
    private int savedMonth;
    private int savedDay;
    private String timeZoneId;

    /**
     * Holds the picked date in GMT+0000, keeping the time of day from the original date string;
     * onDateSet reads the posted fields back from it.
     */
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;

    /**
     * When {@link AndroidRuntimeUtils#isJellyBeanOrNewer()} is true, the onDateSet event
     * is processed separately via the dialog's {@link AlertDialog#BUTTON_POSITIVE}
     * button instead
     *
     * @return null if that check is true, this otherwise
     */
    private DatePickerDialog.OnDateSetListener getDateSetListener() {
        return AndroidRuntimeUtils.isJellyBeanOrNewer() ? null : this;
    }

    /**
     * Arguments go into the bundle rather than into fields, so the platform can hand them back
     * when it recreates the fragment.
     */
    static BlockoutDateDatePickerFragment newInstance(String startDate, String endDate, boolean isStart, String timeZoneId) {
        BlockoutDateDatePickerFragment pickerFragment = new BlockoutDateDatePickerFragment();
        Bundle args = new Bundle();
        args.putString("date_start", startDate);
        args.putString("date_end", endDate);
        args.putBoolean("is_start_date", isStart);
        args.putString("time_zone", timeZoneId);
        pickerFragment.setArguments(args);
        return pickerFragment;
    }

    /**
     * Copies the picker's current day into the saved fields; datePickerDialog is only assigned in
     * onCreateDialog, so this must not run before the dialog exists.
     */
    @TargetApi(11)
    private void storePickerValues() {
        savedYear = datePickerDialog.getDatePicker().getYear();
        savedMonth = datePickerDialog.getDatePicker().getMonth();
        savedDay = datePickerDialog.getDatePicker().getDayOfMonth();
    }

    @TargetApi(11)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Start and end are split into fields in the blockout's own time zone, so a date near
        // midnight lands on that zone's calendar day.
        Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.US);
        startCalendar.setTime(ApiDateUtils.parseApiDate(startDate, Locale.US, true));
        int startYear = startCalendar.get(Calendar.YEAR);
        int startMonth = startCalendar.get(Calendar.MONTH);
        int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.US);
        endCalendar.setTime(ApiDateUtils.parseApiDate(endDate, Locale.US, true));
        int endYear = endCalendar.get(Calendar.YEAR);
        int endMonth = endCalendar.get(Calendar.MONTH);
        int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);

        // A saved bundle wins over the arguments, so after recreation the picker reopens on the
        // day the user had moved to, not on the original date.
        if (savedInstanceState != null) {
            savedYear = savedInstanceState.getInt("saved_year");
            savedMonth = savedInstanceState.getInt("saved_month");
            savedDay = savedInstanceState.getInt("saved_day");
        } else {
            if (isStartDate) {
                savedYear = startYear;
                savedMonth = startMonth;
                savedDay = startDay;
            } else {
                savedYear = endYear;
                savedMonth = endMonth;
                savedDay = endDay;
            }
        }

        // Starts from the parsed date to keep its GMT time of day, then replaces only year, month
        // and day with the saved values; a date parsed as 09:30 GMT stays at 09:30 on the saved
        // day.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"), Locale.US);
        if (isStartDate) {
            calendar.setTime(ApiDateUtils.parseApiDate(startDate, Locale.US, true));
        } else {
            calendar.setTime(ApiDateUtils.parseApiDate(endDate, Locale.US, true));
        }
        calendar.set(Calendar.YEAR, savedYear);
        calendar.set(Calendar.MONTH, savedMonth);
        calendar.set(Calendar.DAY_OF_MONTH, savedDay);

        if (AndroidRuntimeUtils.isHoneycombOrNewer()) {
            datePickerDialog = new DatePickerDialog(getActivity(), getDateSetListener(), savedYear, savedMonth, savedDay);
            // Hides the calendar view so only the spinners show.
            datePickerDialog.getDatePicker().setCalendarViewShown(false);

            // When editing the end, days before the start day are disabled. minCalendar uses the
            // device's default time zone, takes the start's year, month and day as seen in the
            // blockout's zone, and is cleared to the first millisecond of that day.
            if (!isStartDate) {
                Calendar minCalendar = Calendar.getInstance();
                minCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
                minCalendar.set(Calendar.HOUR_OF_DAY, minCalendar.getMinimum(Calendar.HOUR_OF_DAY));
                minCalendar.set(Calendar.MINUTE, minCalendar.getMinimum(Calendar.MINUTE));
                minCalendar.set(Calendar.SECOND, minCalendar.getMinimum(Calendar.SECOND));
                minCalendar.set(Calendar.MILLISECOND, minCalendar.getMinimum(Calendar.MILLISECOND));
                datePickerDialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
            }
        } else {
            // On this path the subclass tracks every spinner change itself. It updates calendar
            // before calling super and keeps the saved fields current, so onSaveInstanceState and
            // onDateSet see the latest day.
            datePickerDialog = new DatePickerDialog(getActivity(), getDateSetListener(), savedYear, savedMonth, savedDay) {
                @Override
                public void onDateChanged(DatePicker view, int year, int month, int day) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    super.onDateChanged(view, year, month, day);
                    savedYear = year;
                    savedMonth = month;
                    savedDay = day;
                }
            };
        }

        // Because the listener was passed as null, the OK button is the only route into onDateSet;
        // Cancel replaces the default button and only dismisses.
        if (AndroidRuntimeUtils.isJellyBeanOrNewer()) {
            datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    // Clearing focus commits any value still being typed into a spinner before the
                    // fields are read.
                    datePicker.clearFocus();
                    onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            });
            datePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // dismisses without setting a date
                }
            });
        }

        return datePickerDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startDate = getArguments().getString("date_start");
        endDate = getArguments().getString("date_end");
        isStartDate = getArguments().getBoolean("is_start_date");
        timeZoneId = getArguments().getString("time_zone");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // On the older path onDateChanged has already updated calendar, so only the newer path
        // copies the callback's values in.
        if (AndroidRuntimeUtils.isHoneycombOrNewer()) {
            calendar.set(year, month, day);
        }
        // The posted fields are read back from calendar, so the event carries whatever calendar
        // now holds on either path.
        int dateYear = calendar.get(Calendar.YEAR);
        int dateMonth = calendar.get(Calendar.MONTH);
        int dateDay = calendar.get(Calendar.DAY_OF_MONTH);

        getScopedBus().post(new BlockoutDateDateSetEvent(dateYear, dateMonth, dateDay, isStartDate));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // On the newer path the saved fields are not updated while the user spins, so they are
        // refreshed from the picker here before being written.
        if (AndroidRuntimeUtils.isHoneycombOrNewer()) {
            storePickerValues();
        }
        outState.putInt("saved_year", savedYear);
        outState.putInt("saved_month", savedMonth);
        outState.putInt("saved_day", savedDay);
    }
}
