/*
 * Renders plan times as list rows. Each row shows a weekday badge, a date, a time or a name, an
 * inclusion checkbox, and declined and attended markers. The constructor fixes the date and time
 * patterns and resolves every color once. getView then uses them for each row, passing the
 * formatted weekday through applyDayTextColor and applyDayBackground to choose per-day colors and
 * drawables. Every checkbox toggle goes to the one listener passed in. The row position is stored
 * in the checkbox tag so that listener can tell which time changed. listsDiffer is a standalone
 * helper that compares two lists of times.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.utils.StringUtils;

import java.util.List;
import java.util.Locale;

public class PlanDataSelectableTimesListAdapter extends ArrayAdapter<PlanTime> {

    /**
     * Built once from the constructor's context and reused for every row inflation in getView.
     */
    private LayoutInflater inflater;
    /**
     * Shared by every row's checkbox. getView detaches it while setting the checked state and
     * reattaches it afterwards.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    /**
     * These patterns are fixed in the constructor and passed to ApiDateUtils for every row.
     * timeZone is forwarded unchanged to the same calls.
     */
    private String dateFormat;
    private String timeFormat;
    private String timeZone;

    /**
     * Resolved color ints, looked up once here so getView does no resource lookups per row.
     */
    private int saturdayColor;
    private int sundayColor;
    private int mondayColor;
    private int tuesdayColor;
    private int wednesdayColor;
    private int thursdayColor;
    private int fridayColor;
    private int includedTitleColor;
    private int timeTextColor;
    private int disabledTitleColor;
    private int disabledTextColor;

    /**
     * resource and textViewResourceId go only to ArrayAdapter, because getView inflates its own
     * row layout. isTwentyFourHour selects HH:mm, so a start fourteen minutes past two in the
     * afternoon shows as 14:14 rather than 2:14 PM. Any dateOrderPreference other than 2 keeps the
     * month first with a four-digit year.
     */
    public PlanDataSelectableTimesListAdapter(Context context, int resource, int textViewResourceId,
                                              List<PlanTime> objects,
                                              CompoundButton.OnCheckedChangeListener checkedListener,
                                              boolean isTwentyFourHour, int dateOrderPreference,
                                              String timeZone) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.checkedListener = checkedListener;
        timeFormat = "h:mm a";
        if (isTwentyFourHour) {
            timeFormat = "HH:mm";
        }
        dateFormat = "MM/dd/yyyy";
        // 2 selects day before month
        if (dateOrderPreference == 2) {
            dateFormat = "dd/MM/yyyy";
        }

        this.timeZone = timeZone;

        saturdayColor = ContextCompat.getColor(context, R.color.plan_time_saturday_color);
        sundayColor = ContextCompat.getColor(context, R.color.plan_time_sunday_color);
        mondayColor = ContextCompat.getColor(context, R.color.plan_time_monday_color);
        tuesdayColor = ContextCompat.getColor(context, R.color.plan_time_tuesday_color);
        wednesdayColor = ContextCompat.getColor(context, R.color.plan_time_wednesday_color);
        thursdayColor = ContextCompat.getColor(context, R.color.plan_time_thursday_color);
        fridayColor = ContextCompat.getColor(context, R.color.plan_time_friday_color);
        includedTitleColor = ContextCompat.getColor(context, R.color.plan_time_day_title_color_included);
        timeTextColor = ContextCompat.getColor(context, R.color.times_time_text_color);
        disabledTitleColor = ContextCompat.getColor(context, R.color.plan_time_day_title_color_disabled);
        disabledTextColor = ContextCompat.getColor(context, R.color.plan_time_day_text_color_disabled);
    }

    /**
     * Maps an abbreviated weekday to its circle drawable, ignoring case. SUN has no case of its
     * own, so it keeps the Sunday drawable set before the switch, as do an empty string and any
     * unknown text. A null day would throw, which is why getView passes an empty string when there
     * is no start time.
     */
    private int getDayBackgroundResId(String day) {
        int resId = R.drawable.plan_time_day_background_circle_sunday;
        switch (day.toUpperCase(Locale.US)) {
            case "MON":
                resId = R.drawable.plan_time_day_background_circle_monday;
                break;
            case "TUE":
                resId = R.drawable.plan_time_day_background_circle_tuesday;
                break;
            case "WED":
                resId = R.drawable.plan_time_day_background_circle_wednesday;
                break;
            case "THU":
                resId = R.drawable.plan_time_day_background_circle_thursday;
                break;
            case "FRI":
                resId = R.drawable.plan_time_day_background_circle_friday;
                break;
            case "SAT":
                resId = R.drawable.plan_time_day_background_circle_saturday;
                break;
            default:
                //do nothing
        }
        return resId;
    }

    /**
     * Colors the date text, not the day badge, by weekday. Empty or unknown days fall back to the
     * Sunday color. A disabled row ignores the day and uses the disabled text color.
     */
    private void applyDayTextColor(TextView dateText, String day, boolean disabled) {
        if (!disabled) {
            switch (day.toUpperCase(Locale.US)) {
                case "SUN":
                    dateText.setTextColor(sundayColor);
                    break;
                case "MON":
                    dateText.setTextColor(mondayColor);
                    break;
                case "TUE":
                    dateText.setTextColor(tuesdayColor);
                    break;
                case "WED":
                    dateText.setTextColor(wednesdayColor);
                    break;
                case "THU":
                    dateText.setTextColor(thursdayColor);
                    break;
                case "FRI":
                    dateText.setTextColor(fridayColor);
                    break;
                case "SAT":
                    dateText.setTextColor(saturdayColor);
                    break;
                default:
                    dateText.setTextColor(sundayColor);
            }
        } else {
            dateText.setTextColor(disabledTextColor);
        }
    }

    /**
     * Disabled rows get the disabled circle whatever the weekday, so the day string is only
     * consulted for included rows.
     */
    private void applyDayBackground(View dayView, String day, boolean disabled) {
        if (!disabled) {
            dayView.setBackgroundResource(getDayBackgroundResId(day));
        } else {
            dayView.setBackgroundResource(R.drawable.plan_time_day_background_circle_disabled);
        }
    }

    // True when either list is missing or the lists differ in size, ids, names or inclusion
    public boolean listsDiffer(List<PlanTime> planTimes, List<PlanTime> updatePlanTimes) {
        // Comparison is by position, so the same times in another order count as different; for
        // example, lists A,B and B,A differ at index 0. Each element is dereferenced, so neither
        // list may hold null entries. Start times and the declined and attended flags are not
        // compared.
        if (planTimes == null || updatePlanTimes == null) {
            return true;
        }
        if (planTimes.size() != updatePlanTimes.size()) {
            return true;
        }
        // i walks updatePlanTimes in step with the for-each over planTimes. The size check above
        // keeps get(i) in range.
        int i = 0;
        for (PlanTime planTime : planTimes) {
            if ((planTime.getId() != updatePlanTimes.get(i).getId())
                    || !TextUtils.equals(planTime.getName(), updatePlanTimes.get(i).getName())
                    || planTime.isIncluded() != updatePlanTimes.get(i).isIncluded()) {
                return true;
            }
            i++;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PlanTime row = getItem(position);

        TimeViewHolder timeViewHolder;
        View v = convertView;
        // A new row is inflated only when there is no view to recycle. Its child lookups are
        // cached in a TimeViewHolder stored as the view's tag, so recycled rows skip findViewById.
        if (v == null) {

            v = inflater.inflate(R.layout.plan_data_selectable_times_list_row, parent, false);
            timeViewHolder = new TimeViewHolder();

            timeViewHolder.declinedIndicator = v.findViewById(R.id.declined_indicator);
            timeViewHolder.dayView = (TextView) v.findViewById(R.id.day);
            timeViewHolder.nameView = (TextView) v.findViewById(R.id.name);
            timeViewHolder.dateView = (TextView) v.findViewById(R.id.date);
            timeViewHolder.timeView = (TextView) v.findViewById(R.id.time);
            timeViewHolder.smallTimeView = (TextView) v.findViewById(R.id.small_time);
            timeViewHolder.inclusionCheckbox = (CheckBox) v.findViewById(R.id.plan_times_inclusion_checkbox);
            timeViewHolder.divider = v.findViewById(R.id.divider);
            timeViewHolder.bottomBorder = v.findViewById(R.id.bottom_border);
            timeViewHolder.attendanceIndicator = v.findViewById(R.id.attendance_indicator);

            v.setTag(timeViewHolder);
        } else {
            timeViewHolder = (TimeViewHolder) v.getTag();
        }

        // Every text and visibility below is set in both branches because a recycled view still
        // carries the previous row's state.
        if (row.isDeclined()) {
            timeViewHolder.declinedIndicator.setVisibility(View.VISIBLE);
        } else {
            timeViewHolder.declinedIndicator.setVisibility(View.GONE);
        }

        // The same start string is formatted three times: as the date, as the time, and with the
        // "E" pattern for the abbreviated weekday in Locale.US. The day helpers compare that
        // weekday after upper-casing it.
        if(row.getStartsAt() != null) {
            String date = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(row.getStartsAt()), dateFormat, Locale.US, true, timeZone);
            String time = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(row.getStartsAt()), timeFormat, Locale.US, true, timeZone);
            String day = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(row.getStartsAt()), "E", Locale.US, true, timeZone);

            timeViewHolder.dateView.setText(date);
            timeViewHolder.timeView.setText(time);
            timeViewHolder.smallTimeView.setText(time);
            timeViewHolder.dayView.setText(day.toUpperCase());

            applyDayTextColor(timeViewHolder.dateView, day, !row.isIncluded());
            applyDayBackground(timeViewHolder.dayView, day, !row.isIncluded());
        } else {
            // With no start time, every text is blanked and the helpers receive an empty day. An
            // included row then gets the Sunday colors, and an excluded row gets the disabled
            // look.
            timeViewHolder.dateView.setText("");
            timeViewHolder.timeView.setText("");
            timeViewHolder.smallTimeView.setText("");
            timeViewHolder.dayView.setText("");
            applyDayTextColor(timeViewHolder.dateView, "", !row.isIncluded());
            applyDayBackground(timeViewHolder.dayView, "", !row.isIncluded());
        }

        // A blank or whitespace-only name counts as no name, and the time fills the main slot.
        // With a name, the trimmed name takes the main slot and the time moves to the small slot.
        if (row.getName() == null || row.getName().trim().equals("")) {
            timeViewHolder.nameView.setVisibility(View.GONE);
            timeViewHolder.timeView.setVisibility(View.VISIBLE);
            timeViewHolder.smallTimeView.setVisibility(View.GONE);
        } else {
            timeViewHolder.nameView.setText(row.getName().trim());
            timeViewHolder.nameView.setVisibility(View.VISIBLE);
            timeViewHolder.timeView.setVisibility(View.GONE);
            timeViewHolder.smallTimeView.setVisibility(View.VISIBLE);
        }

        // applyDayTextColor touched only dateView, so these lines color the day badge text and the
        // name and time texts by inclusion alone.
        if (row.isIncluded()) {
            timeViewHolder.dayView.setTextColor(includedTitleColor);
            timeViewHolder.nameView.setTextColor(timeTextColor);
            timeViewHolder.timeView.setTextColor(timeTextColor);
            timeViewHolder.smallTimeView.setTextColor(timeTextColor);
        } else {
            timeViewHolder.dayView.setTextColor(disabledTextColor);
            timeViewHolder.nameView.setTextColor(disabledTitleColor);
            timeViewHolder.timeView.setTextColor(disabledTitleColor);
            timeViewHolder.smallTimeView.setTextColor(disabledTextColor);
        }

        // recycling the View should not retrigger the prior CheckChangedListener
        // so make sure to null it first
        timeViewHolder.inclusionCheckbox.setOnCheckedChangeListener(null);
        timeViewHolder.inclusionCheckbox.setChecked(row.isIncluded());
        timeViewHolder.inclusionCheckbox.setOnCheckedChangeListener(checkedListener);
        // The Integer position lets the shared listener work out which row was toggled, since the
        // same listener serves every checkbox.
        timeViewHolder.inclusionCheckbox.setTag(Integer.valueOf(position));

        // Only the last row hides its divider and shows the bottom border. INVISIBLE keeps the
        // divider's space, so the row layout does not shift.
        if (position == (getCount() - 1)) {
            timeViewHolder.divider.setVisibility(View.INVISIBLE);
            timeViewHolder.bottomBorder.setVisibility(View.VISIBLE);
        } else {
            timeViewHolder.divider.setVisibility(View.VISIBLE);
            timeViewHolder.bottomBorder.setVisibility(View.INVISIBLE);
        }

        timeViewHolder.attendanceIndicator.setVisibility(row.isAttended() ? View.VISIBLE : View.GONE);

        return v;
    }

    /**
     * Caches one row's child views. One instance lives in the tag of each inflated row and is
     * reused whenever that row is recycled.
     */
    static class TimeViewHolder {
        View declinedIndicator;
        TextView dayView;
        TextView nameView;
        TextView dateView;
        TextView timeView;
        TextView smallTimeView;
        CheckBox inclusionCheckbox;
        View divider;
        View bottomBorder;
        View attendanceIndicator;
    }
}
