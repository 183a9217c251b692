/*
 * Date picker dialog for the start date of a new plan, starting from an API date string read in
 * the plan's time zone. newInstance stores the date and zone ID, and onCreate reads them back.
 * onCreateDialog turns them into the picker's starting day. The picked year, month and day are
 * posted unformatted on the scoped bus as a NewPlanStartsOnDateSetEvent. On Jelly Bean and later
 * the choice is reported only through the custom OK button.
 */
package com.elrinix.planningcenteronline.plans;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.events.NewPlanStartsOnDateSetEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NewPlanStartsOnDatePickerFragment extends PlanningCenterOnlineBaseDialogFragment implements DatePickerDialog.OnDateSetListener {

    public final static String TAG = NewPlanStartsOnDatePickerFragment.class.getSimpleName();

    private String date;
    private String timeZone;

    /**
     * Null on Jelly Bean and later, so the dialog's built-in callback reports nothing and only the
     * OK button below calls onDateSet.
     */
    private DatePickerDialog.OnDateSetListener getDateSetListener() {
        if(isJellyBeanOrLater()) return null;
        return this;
    }

    private static boolean isJellyBeanOrLater() {
        return(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    }

    static NewPlanStartsOnDatePickerFragment newInstance(String date, String timeZone) {
        final NewPlanStartsOnDatePickerFragment newPlanStartsOnDatePickerFragment = new NewPlanStartsOnDatePickerFragment();
        final Bundle args = new Bundle();
        args.putString("date", date);
        args.putString("time_zone", timeZone);
        newPlanStartsOnDatePickerFragment.setArguments(args);
        return newPlanStartsOnDatePickerFragment;
    }

    @Override
    @TargetApi(11)
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // TimeZone falls back to GMT for an ID it does not recognise. The calendar starts at the
        // current instant in that zone.
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        Calendar c = Calendar.getInstance(tz, Locale.US);
        // A null date, or any exception while parsing, leaves the calendar on the current day in
        // the plan's zone.
        if (date != null) {
            try {
                Date planDate = ApiDateUtils.parseApiDate(date, Locale.US, true);
                c.setTime(planDate);
            } catch (Exception ex) {
                // No op, will just use current time
            }
        }
        // The fields are read in the plan's zone, so an instant near midnight gives the plan's
        // local day rather than the device's.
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
                            onDateSet(datePicker, datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    });

            // Cancel is empty, so dismissing the dialog posts no event.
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
        // Runs before onCreateDialog, so both fields are set when the dialog is built.
        date = getArguments().getString("date");
        timeZone = getArguments().getString("time_zone");
    }

    @Override
    public void onDateSet(final DatePicker datePicker, final int year, final int month, final int day) {
        // The month stays zero-based as the picker gives it, so March arrives as 2.
        getScopedBus().post(new NewPlanStartsOnDateSetEvent(year, month, day));
    }
}
