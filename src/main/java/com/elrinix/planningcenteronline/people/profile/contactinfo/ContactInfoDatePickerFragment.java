/*
 * Base dialog for picking a contact date that is kept as a string in a pattern the caller gives.
 * onCreate pulls the string and pattern from the arguments. onCreateDialog parses them in GMT to
 * set the picker's starting day, and onDateSet formats the pick back with the same pattern and
 * passes it to the subclass's onDateSelected. On Jelly Bean and later the dialog's own callback is
 * null and the OK button calls onDateSet directly, so only OK reports a date; on older versions
 * the fragment itself is the dialog's listener.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class ContactInfoDatePickerFragment extends PlanningCenterOnlineBaseDialogFragment implements DatePickerDialog.OnDateSetListener {

    protected String dateValue;
    protected String dateFormat;

    private DatePickerDialog.OnDateSetListener getDateSetListener() {
        // Returning null stops the built-in callback from reporting a date, so the custom buttons
        // in onCreateDialog decide.
        if(isJellyBeanOrLater()) return null;
        return this;
    }

    private static boolean isJellyBeanOrLater() {
        return(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    }

    @Override
    @TargetApi(11)
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        TimeZone tz = TimeZone.getTimeZone("GMT+0000");
        Calendar c = Calendar.getInstance(tz, Locale.US);
        Date dateRep = new Date();
        // Parsing and reading fields in the same GMT zone that onDateSet uses keeps the day
        // stable: pattern yyyy-MM-dd with "1990-06-15" gives year 1990, month 5 (zero-based) and
        // day 15.
        SimpleDateFormat simple = new SimpleDateFormat(dateFormat, Locale.US);
        simple.setTimeZone(tz);
        try {
            dateRep = simple.parse(dateValue);
        } catch (ParseException ex) {
            // No-op will leave date inited to now
        }
        c.setTime(dateRep);

        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), getDateSetListener(), year, month, day);
        if(isJellyBeanOrLater()) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            DatePicker datePicker = dialog.getDatePicker();
                            // Clearing focus makes the picker commit a value still being typed
                            // before the fields are read.
                            datePicker.clearFocus();
                            onDateSet(datePicker, datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    });

            // Cancel does nothing, so dismissing the dialog reports no date.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {

                        }
                    });
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        dateValue = getArguments().getString("date");
        dateFormat = getArguments().getString("date_format");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        TimeZone tz = TimeZone.getTimeZone("GMT+0000");
        Calendar c = Calendar.getInstance(tz, Locale.US);
        // The calendar starts at the current instant, so it keeps today's time of day; only the
        // year, zero-based month and day come from the picker.
        c.set(year, monthOfYear, dayOfMonth);
        onDateSelected(ApiDateUtils.formatDate(c.getTime(), dateFormat, Locale.US, true));
    }

    /**
     * Receives the picked date already formatted with dateFormat.
     */
    protected abstract void onDateSelected(String date);
}
