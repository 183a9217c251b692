/*
 * Binds plan times into RecyclerView rows, using the same row layout, colors and display rules as
 * the list adapter but with two-digit years and stable ids. The constructor settles the date and
 * time patterns and resolves every color once. onCreateViewHolder inflates a row whose children
 * PlanTimeViewHolder caches, and onBindViewHolder fills them from the time at that position.
 * Checkbox toggles go to the single listener passed in. The bound position is stored in the
 * checkbox tag and again in the row view's tag.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.utils.StringUtils;

import java.util.List;
import java.util.Locale;

public class PlanDataSelectableTimesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list itself, not a copy. Item count, ids and binding all read it live,
     * so the adapter only reflects changes to it after a matching notify call.
     */
    private List<PlanTime> times;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private String dateFormat;
    private String timeFormat;
    private String timeZone;

    /**
     * Resolved once in the constructor so binding does no resource lookups.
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
     * Finds the row's child views once per inflated row. RecyclerView reuses the holder, so
     * onBindViewHolder overwrites every field's state on each bind.
     */
    class PlanTimeViewHolder extends RecyclerView.ViewHolder {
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

        PlanTimeViewHolder(View v) {
            super(v);
            declinedIndicator = v.findViewById(R.id.declined_indicator);
            dayView = (TextView) v.findViewById(R.id.day);
            nameView = (TextView) v.findViewById(R.id.name);
            dateView = (TextView) v.findViewById(R.id.date);
            timeView = (TextView) v.findViewById(R.id.time);
            smallTimeView = (TextView) v.findViewById(R.id.small_time);
            inclusionCheckbox = (CheckBox) v.findViewById(R.id.plan_times_inclusion_checkbox);
            divider = v.findViewById(R.id.divider);
            bottomBorder = v.findViewById(R.id.bottom_border);
            attendanceIndicator = v.findViewById(R.id.attendance_indicator);
        }
    }

    /**
     * A dateOrderPreference of 2 puts the day first. Both date forms print only the last two
     * digits of the year. isTwentyFourHour switches from h:mm a to HH:mm.
     */
    public PlanDataSelectableTimesRecyclerAdapter(Context context, List<PlanTime> times, boolean isTwentyFourHour,
                                                  int dateOrderPreference, String timeZone,
                                                  CompoundButton.OnCheckedChangeListener checkedListener) {
        super();
        this.times = times;
        this.checkedListener = checkedListener;

        dateFormat = "MM/dd/yy";
        // 2 selects day before month
        if (dateOrderPreference == 2) {
            dateFormat = "dd/MM/yy";
        }
        timeFormat = "h:mm a";
        if (isTwentyFourHour) {
            timeFormat = "HH:mm";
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

        // Stable ids come from getItemId, so each PlanTime id in the list must be unique for rows
        // to be matched correctly across updates. RecyclerView only accepts this call before the
        // adapter has observers, which is why it sits in the constructor.
        setHasStableIds(true);
    }

    /**
     * Returns the Sunday drawable for SUN, for an empty day and for unknown text, since the
     * default branch leaves the initial value. A null day would throw.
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
     * Colors the date text by weekday, falling back to Sunday. Disabled rows use the disabled text
     * color instead.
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
     * The day only chooses the drawable for included rows. Excluded rows always get the disabled
     * circle.
     */
    private void applyDayBackground(View dayView, String day, boolean disabled) {
        if (!disabled) {
            dayView.setBackgroundResource(getDayBackgroundResId(day));
        } else {
            dayView.setBackgroundResource(R.drawable.plan_time_day_background_circle_disabled);
        }
    }

    @Override
    public int getItemCount() {
        return times.size();
    }

    @Override
    public long getItemId(int position) {
        // The PlanTime id serves as the stable id enabled in the constructor.
        PlanTime time = times.get(position);
        return time.getId();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlanTime time = times.get(position);

        PlanTimeViewHolder planTimeViewHolder = (PlanTimeViewHolder) holder;

        // Each view state below is set in both branches because the holder may still show a
        // previously bound time.
        if (time.isDeclined()) {
            planTimeViewHolder.declinedIndicator.setVisibility(View.VISIBLE);
        } else {
            planTimeViewHolder.declinedIndicator.setVisibility(View.GONE);
        }

        if(time.getStartsAt() != null) {
            // The start string is formatted as the date, as the time, and with "E" for the
            // abbreviated weekday in Locale.US, which the day helpers match after upper-casing.
            String date = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(time.getStartsAt()), dateFormat, Locale.US, true, timeZone);
            String timeStr = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(time.getStartsAt()), timeFormat, Locale.US, true, timeZone);
            String day = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(time.getStartsAt()), "E", Locale.US, true, timeZone);

            planTimeViewHolder.dateView.setText(date);
            planTimeViewHolder.timeView.setText(timeStr);
            planTimeViewHolder.smallTimeView.setText(timeStr);
            planTimeViewHolder.dayView.setText(day.toUpperCase());

            applyDayTextColor(planTimeViewHolder.dateView, day, !time.isIncluded());
            applyDayBackground(planTimeViewHolder.dayView, day, !time.isIncluded());

        } else {
            // With no start time the texts are blanked, and an empty day gives Sunday colors when
            // included or the disabled look when not.
            planTimeViewHolder.dateView.setText("");
            planTimeViewHolder.timeView.setText("");
            planTimeViewHolder.smallTimeView.setText("");
            planTimeViewHolder.dayView.setText("");

            applyDayTextColor(planTimeViewHolder.dateView, "", !time.isIncluded());
            applyDayBackground(planTimeViewHolder.dayView, "", !time.isIncluded());
        }

        // A blank or whitespace-only name leaves the time in the main slot. Otherwise the trimmed
        // name takes the main slot and the time moves to the small slot.
        if (time.getName() == null || time.getName().trim().equals("")) {
            planTimeViewHolder.nameView.setVisibility(View.GONE);
            planTimeViewHolder.timeView.setVisibility(View.VISIBLE);
            planTimeViewHolder.smallTimeView.setVisibility(View.GONE);
        } else {
            planTimeViewHolder.nameView.setText(time.getName().trim());
            planTimeViewHolder.nameView.setVisibility(View.VISIBLE);
            planTimeViewHolder.timeView.setVisibility(View.GONE);
            planTimeViewHolder.smallTimeView.setVisibility(View.VISIBLE);
        }

        // These lines color the badge, name and time texts by inclusion only. The weekday color
        // was applied to dateView alone.
        if (time.isIncluded()) {
            planTimeViewHolder.dayView.setTextColor(includedTitleColor);
            planTimeViewHolder.nameView.setTextColor(timeTextColor);
            planTimeViewHolder.timeView.setTextColor(timeTextColor);
            planTimeViewHolder.smallTimeView.setTextColor(timeTextColor);
        } else {
            planTimeViewHolder.dayView.setTextColor(disabledTextColor);
            planTimeViewHolder.nameView.setTextColor(disabledTitleColor);
            planTimeViewHolder.timeView.setTextColor(disabledTitleColor);
            planTimeViewHolder.smallTimeView.setTextColor(disabledTextColor);
        }

        // recycling the View should not retrigger the prior CheckChangedListener
        // so make sure to null it first
        planTimeViewHolder.inclusionCheckbox.setOnCheckedChangeListener(null);
        planTimeViewHolder.inclusionCheckbox.setChecked(time.isIncluded());
        planTimeViewHolder.inclusionCheckbox.setOnCheckedChangeListener(checkedListener);
        // The bound position lets the shared listener tell which time was toggled.
        planTimeViewHolder.inclusionCheckbox.setTag(Integer.valueOf(position));

        // Only the row at the current end of the list hides its divider and shows the bottom
        // border.
        if (position == (times.size() - 1)) {
            planTimeViewHolder.divider.setVisibility(View.INVISIBLE);
            planTimeViewHolder.bottomBorder.setVisibility(View.VISIBLE);
        } else {
            planTimeViewHolder.divider.setVisibility(View.VISIBLE);
            planTimeViewHolder.bottomBorder.setVisibility(View.INVISIBLE);
        }

        planTimeViewHolder.attendanceIndicator.setVisibility(time.isAttended() ? View.VISIBLE : View.GONE);

        // The whole row view carries the bound position as well as the checkbox.
        planTimeViewHolder.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.plan_data_selectable_times_list_row, parent, false);
        return new PlanTimeViewHolder(itemView);
    }

}
