package com.elrinix.planningcenteronline.plans.times;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.times.events.CategoryReminderSelectedEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Chooses when a team is reminded of a plan time. The reminder index is the number of days before
 * the time starts: -1 for no reminder, 0 for the day of, 1 for one day before and so on. Each
 * choice shows the day it falls on, in the plan's time zone. The choice leaves as a
 * CategoryReminderSelectedEvent; the plan time editor closes this dialog when it gets it.
 */
public class PlanTimeCategoryReminderSelectionFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = PlanTimeCategoryReminderSelectionFragment.class.getName();

    /**
     * Reminders can be sent up to this many days before the time.
     */
    private static final int MAX_DAYS_BEFORE = 7;

    private int categoryId;
    private int startingIndex;
    private String startsAt;
    private String timeZoneId;

    static PlanTimeCategoryReminderSelectionFragment newInstance(int categoryId, int startingIndex, String startsAt, String timeZoneId) {
        PlanTimeCategoryReminderSelectionFragment fragment = new PlanTimeCategoryReminderSelectionFragment();
        Bundle args = new Bundle();
        args.putInt("category_id", categoryId);
        args.putInt("starting_index", startingIndex);
        args.putString("starts_at", startsAt);
        args.putString("time_zone_id", timeZoneId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getArguments().getInt("category_id");
        startingIndex = getArguments().getInt("starting_index", -1);
        startsAt = getArguments().getString("starts_at");
        timeZoneId = getArguments().getString("time_zone_id");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Row 0 is "No Reminder" (index -1); row n is index n - 1.
        String[] choices = new String[MAX_DAYS_BEFORE + 2];
        for (int row = 0; row < choices.length; row++) {
            choices[row] = describe(row - 1);
        }
        int checkedRow = Math.max(-1, Math.min(startingIndex, MAX_DAYS_BEFORE)) + 1;

        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.plan_time_reminders_text)
                .setSingleChoiceItems(choices, checkedRow, this::onChoiceSelected)
                .setNegativeButton(R.string.plan_time_regular_service_time_cancel_label, (dialog, which) -> dismiss())
                .create();
    }

    private void onChoiceSelected(DialogInterface dialog, int row) {
        getScopedBus().post(new CategoryReminderSelectedEvent(categoryId, row - 1));
    }

    private String describe(int daysBefore) {
        String text;
        if (daysBefore < 0) {
            return "No Reminder";
        } else if (daysBefore == 0) {
            text = "The day of";
        } else if (daysBefore == 1) {
            text = "1 day before";
        } else {
            text = String.format(Locale.US, "%d days before", daysBefore);
        }
        Date start = startsAt != null ? ApiDateUtils.parseApiDate(startsAt, Locale.US, true) : null;
        if (start == null) {
            return text;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.US);
        calendar.setTime(start);
        calendar.add(Calendar.DAY_OF_MONTH, -daysBefore);
        return text + " (" + ApiDateUtils.formatDateInZone(calendar.getTime(), "EEE, MMM d", Locale.US, timeZoneId) + ")";
    }
}
