/*
 * Shows a date picker for the day a repeating blockout stops and posts the chosen year, month and
 * day as a BlockoutRepeatUntilDateSetEvent on the scoped bus. newInstance stores the current
 * repeat-until date, the starts-at date and a time zone id as arguments, and onCreate reads them
 * back. onCreateDialog builds the picker and blocks any day before the starts-at day.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutRepeatUntilDateSetEvent;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class BlockoutRepeatUntilDatePickerFragment extends PlanningCenterOnlineBaseDialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String TAG = BlockoutRepeatUntilDatePickerFragment.class.getSimpleName();

    /**
     * May be null, in which case the picker opens on the current day.
     */
    private String date;
    private String startsAtDate;
    private String timeZoneId;

    /**
     * For Jelly Bean and newer, the onDateSet event is processed
     * separately via the dialog's {@link AlertDialog#BUTTON_POSITIVE}
     * button
     *
     * @return this if pre-Jelly Bean, null otherwise
     */
    private DatePickerDialog.OnDateSetListener getDateSetListener() {
        return isJellyBeanOrNewer() ? null : this;
    }

    /**
     * An SDK level of 16 or higher switches to the OK button path.
     */
    private static boolean isJellyBeanOrNewer() {
        return Build.VERSION.SDK_INT >= 16;
    }

    static BlockoutRepeatUntilDatePickerFragment newInstance(String date, String startsAtDate, String timeZoneId) {
        BlockoutRepeatUntilDatePickerFragment pickerFragment = new BlockoutRepeatUntilDatePickerFragment();
        Bundle args = new Bundle();
        args.putString("date", date);
        args.putString("starts_at_date", startsAtDate);
        args.putString("time_zone", timeZoneId);
        pickerFragment.setArguments(args);
        return pickerFragment;
    }

    @TargetApi(11)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The starts-at date is read in the blockout's time zone, and only its year, month and day
        // are used.
        Calendar startsAtCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.US);
        startsAtCalendar.setTime(ApiDateUtils.parseApiDate(startsAtDate, Locale.US, true));

        // Defaults to the current moment in GMT+0000. If date is null, or parsing throws, the
        // exception is swallowed and the picker opens on today in that zone.
        Calendar repeatUntilCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"), Locale.US);
        try {
            if (date != null) {
                repeatUntilCalendar.setTime(ApiDateUtils.parseApiDate(date, Locale.US, true));
            }
        } catch (Exception ignore) {
            // nop
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), getDateSetListener(), repeatUntilCalendar.get(Calendar.YEAR), repeatUntilCalendar.get(Calendar.MONTH), repeatUntilCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.getDatePicker().setCalendarViewShown(false);

        // set minimum date in picker to the start of the starts-at day
        Calendar minCalendar = Calendar.getInstance();
        // minCalendar uses the device's default time zone, so the limit is midnight of that
        // calendar day there, with seconds and milliseconds cleared too.
        minCalendar.set(startsAtCalendar.get(Calendar.YEAR), startsAtCalendar.get(Calendar.MONTH), startsAtCalendar.get(Calendar.DAY_OF_MONTH));
        minCalendar.set(Calendar.HOUR_OF_DAY, minCalendar.getMinimum(Calendar.HOUR_OF_DAY));
        minCalendar.set(Calendar.MINUTE, minCalendar.getMinimum(Calendar.MINUTE));
        minCalendar.set(Calendar.SECOND, minCalendar.getMinimum(Calendar.SECOND));
        minCalendar.set(Calendar.MILLISECOND, minCalendar.getMinimum(Calendar.MILLISECOND));
        datePickerDialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());

        // With the listener passed as null on these versions, the OK button reads the picker and
        // calls onDateSet itself, and Cancel only dismisses.
        if (isJellyBeanOrNewer()) {
            final DatePickerDialog finalDatePickerDialog = datePickerDialog;
            datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DatePicker datePicker = finalDatePickerDialog.getDatePicker();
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
        date = getArguments().getString("date");
        startsAtDate = getArguments().getString("starts_at_date");
        timeZoneId = getArguments().getString("time_zone");
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Posts the values exactly as the picker reports them, with a zero-based month and no
        // calendar round trip.
        getScopedBus().post(new BlockoutRepeatUntilDateSetEvent(year, month, day));
    }
}
