/*
 * Shows a date picker pre-set to a plan time's date and reports the user's pick as a
 * PlanTimeDateSetEvent on the scoped bus. newInstance packs the API date string and time-zone ID
 * into the arguments, and onCreate copies them into fields. onCreateDialog runs after onCreate and
 * parses the date in that zone to seed the picker. On Jelly Bean and later, the OK button drives
 * onDateSet. On earlier versions, the dialog calls onDateSet itself as the registered listener.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.times.events.PlanTimeDateSetEvent;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class PlanTimeDatePickerFragment extends PlanningCenterOnlineBaseDialogFragment
        implements DatePickerDialog.OnDateSetListener {
    public static final String TAG = PlanTimeDatePickerFragment.class.getName();

    private String date;
    private String timeZone;

    // On Jelly Bean and later the dialog's own buttons report the date, so no listener is passed in.
    private DatePickerDialog.OnDateSetListener getDateSetListener() {
        return isJellyBeanOrLater() ? null : this;
    }

    private static boolean isJellyBeanOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Returns a new PlanTimeDatePickerFragment.
     *
     * @param date                    the date
     * @param timeZone                the time zone
     * @return new PlanTimeDatePickerFragment
     */
    static PlanTimeDatePickerFragment newInstance(String date, String timeZone) {
        PlanTimeDatePickerFragment fragment = new PlanTimeDatePickerFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putString("date", date);
        args.putString("time_zone", timeZone);
        fragment.setArguments(args);
        return fragment;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The zone decides which calendar day the parsed instant falls on; TimeZone.getTimeZone
        // maps an unrecognized ID to GMT.
        TimeZone timeZoneObj = TimeZone.getTimeZone(timeZone);
        Calendar calendar = Calendar.getInstance(timeZoneObj, Locale.US);
        calendar.setTime(ApiDateUtils.parseApiDate(date, Locale.US, true));

        final int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, as DatePickerDialog expects, so a March date arrives as
        // 2 and is passed on unchanged.
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                getDateSetListener(), year, month, day);

        // No listener is passed to the constructor here, so only this OK button posts a date, and
        // Cancel just closes the dialog without posting anything.
        if (isJellyBeanOrLater()) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            DatePicker datePicker = dialog.getDatePicker();
                            // Clearing focus makes a value still being typed into a picker field
                            // take effect before the year, month and day are read.
                            datePicker.clearFocus();
                            onDateSet(datePicker, datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getActivity().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    });
        }

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.date = getArguments().getString("date");
        this.timeZone = getArguments().getString("time_zone");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month stays zero-based in the event, exactly as DatePicker reports it.
        getScopedBus().post(new PlanTimeDateSetEvent(year, month, day));
    }
}
