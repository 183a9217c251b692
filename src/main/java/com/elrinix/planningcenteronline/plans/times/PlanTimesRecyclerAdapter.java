/*
 * Feeds a RecyclerView from a list of PlanTime rows in which header rows, "show/hide other teams"
 * rows and an add row sit alongside real service and other times. getItemViewType picks each row's
 * kind from its class, id and time type. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it, formatting start and end with the date pattern, time pattern and time
 * zone fixed in the constructor. groupByTimeType builds a list with the negative-id header
 * placeholders that getItemViewType recognizes, and isSameContent compares two such lists. Two
 * flags, showAllTimes and showAddSection, change how rows are drawn on their next bind.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.utils.StringUtils;
import com.elrinix.planningcenteronline.views.PinnedHeaderItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Also acts as a PinnedHeaderAdapter, so the pinned-header decoration asks isPinned which row to
 * hold at the top.
 */
public class PlanTimesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PinnedHeaderItemDecoration.PinnedHeaderAdapter {

    /**
     * View type codes: getItemViewType returns one per row, and onCreateViewHolder and
     * onBindViewHolder switch on the same values, so a new type must be handled in all three.
     */
    private static final int TYPE_PLAN_TIME_TYPE_HEADER = 0;
    private static final int TYPE_SERVICE_TIME = 1;
    private static final int TYPE_OTHER_TIME = 2;
    private static final int TYPE_TIMES_DIFFERENCE = 3;
    private static final int TYPE_TIMES_ADD = 4;

    /**
     * The rows shown, held by reference: getItemCount, getItemId and binding read this list
     * directly, so a caller that changes it must notify the adapter.
     */
    private final List<PlanTime> planTimes;
    private final View.OnClickListener itemClickListener;
    private final View.OnClickListener differenceClickListener;
    private final View.OnClickListener hideDifferenceClickListener;
    private final View.OnClickListener addClickListener;
    /**
     * When true, every time is drawn in its day colors, not only the times the person is both
     * included and scheduled for.
     */
    private boolean showAllTimes = false;
    /**
     * Controls whether the add row's section is visible; it is changed only through
     * setShowAddSection.
     */
    private boolean showAddSection = false;

    /**
     * Passed to every date formatting call in onBindViewHolder, so all dates, times and weekdays
     * are shown in this zone.
     */
    private final String timeZone;

    public PlanTimesRecyclerAdapter(Context context,
                                    List<PlanTime> planTimes,
                                    boolean is24HourTimeFormat,
                                    int dateFormatIndex,
                                    String timeZone,
                                    View.OnClickListener itemClickListener,
                                    View.OnClickListener differenceClickListener,
                                    View.OnClickListener hideDifferenceClickListener,
                                    View.OnClickListener addClickListener) {
        this.planTimes = planTimes;
        this.itemClickListener = itemClickListener;
        this.differenceClickListener = differenceClickListener;
        this.hideDifferenceClickListener = hideDifferenceClickListener;
        this.addClickListener = addClickListener;
        // Any index other than 2 keeps month-first dates; 2 switches to day-first order.
        dateFormat = "MM/dd/yy";
        if (dateFormatIndex == 2) {
            dateFormat = "dd/MM/yy";
        }
        // The 12-hour pattern with AM/PM is used unless the 24-hour flag is set; both patterns are
        // applied with Locale.US when binding.
        timeFormat = "h:mm a";
        if (is24HourTimeFormat) {
            timeFormat = "HH:mm";
        }
        this.timeZone = timeZone;
        // Day colors are resolved once here, so binding only sets stored ints.
        saturdayColor = ContextCompat.getColor(context, R.color.plan_time_saturday_color);
        sundayColor = ContextCompat.getColor(context, R.color.plan_time_sunday_color);
        mondayColor = ContextCompat.getColor(context, R.color.plan_time_monday_color);
        tuesdayColor = ContextCompat.getColor(context, R.color.plan_time_tuesday_color);
        wednesdayColor = ContextCompat.getColor(context, R.color.plan_time_wednesday_color);
        thursdayColor = ContextCompat.getColor(context, R.color.plan_time_thursday_color);
        fridayColor = ContextCompat.getColor(context, R.color.plan_time_friday_color);
        notIncludedColor = ContextCompat.getColor(context, R.color.plan_time_not_included_color);
        // Stable ids come from getItemId, which returns each PlanTime's id, so ids must be unique
        // within the list; the header placeholders from groupByTimeType use -1, -2 and so on.
        setHasStableIds(true);
    }

    // Joins start and end times, using non-breaking spaces inside each time
    private String joinTimeRange(String startsAt, String endsAt) {
        // Either part may be null or empty and is then skipped. For example, "9:00 AM" and "10:30
        // AM" give 9:00, NBSP, AM, NBSP, "- ", 10:30, NBSP, AM. An empty end gives just the start,
        // and an empty start with an end gives a leading non-breaking space and dash.
        StringBuilder stringBuilder = new StringBuilder();
        if (startsAt != null && startsAt.length() > 0) {
            startsAt = startsAt.replace(' ', '\u00a0');
            stringBuilder.append(startsAt);
        }
        if (endsAt != null && endsAt.length() > 0) {
            endsAt = endsAt.replace(' ', '\u00a0');
            stringBuilder.append('\u00a0');
            stringBuilder.append("- ");
            stringBuilder.append(endsAt);
        }
        return stringBuilder.toString();
    }

    /**
     * Upper-cases only the first character using the default locale, so "rehearsal" becomes
     * "Rehearsal"; null and empty strings are returned unchanged.
     */
    private String capitalize(String original) {
        if (original == null || original.length() == 0) {
            return original;
        }
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }

    /**
     * Patterns chosen in the constructor from the 24-hour flag and the date format index.
     */
    private String dateFormat;
    private String timeFormat;

    /**
     * Text colors for each weekday and for excluded times, resolved from resources in the
     * constructor.
     */
    private final int saturdayColor;
    private final int sundayColor;
    private final int mondayColor;
    private final int tuesdayColor;
    private final int wednesdayColor;
    private final int thursdayColor;
    private final int fridayColor;
    private final int notIncludedColor;

    /**
     * Gives the circle drawable used by service rows. Excluded rows get the not-included drawable
     * without the day being read. Otherwise the day abbreviation is matched case-insensitively,
     * and anything unmatched, including SUN, falls to the Sunday circle.
     */
    private int getCircleBackgroundRes(String dayOfWeek, boolean included) {
        if (!included) {
            return R.drawable.plan_time_day_background_circle_not_included;
        }
        switch (dayOfWeek.toUpperCase(Locale.US)) {
            case "MON":
                return R.drawable.plan_time_day_background_circle_monday;
            case "TUE":
                return R.drawable.plan_time_day_background_circle_tuesday;
            case "WED":
                return R.drawable.plan_time_day_background_circle_wednesday;
            case "THU":
                return R.drawable.plan_time_day_background_circle_thursday;
            case "FRI":
                return R.drawable.plan_time_day_background_circle_friday;
            case "SAT":
                return R.drawable.plan_time_day_background_circle_saturday;
            default:
                return R.drawable.plan_time_day_background_circle_sunday;

        }
    }

    /**
     * Same mapping as getCircleBackgroundRes, but with rectangle drawables, used for non-service
     * time rows.
     */
    private int getRectangleBackgroundRes(String dayOfWeek, boolean included) {
        if (!included) {
            return R.drawable.plan_time_day_background_rectangle_not_included;
        }
        switch (dayOfWeek.toUpperCase(Locale.US)) {
            case "MON":
                return R.drawable.plan_time_day_background_rectangle_monday;
            case "TUE":
                return R.drawable.plan_time_day_background_rectangle_tuesday;
            case "WED":
                return R.drawable.plan_time_day_background_rectangle_wednesday;
            case "THU":
                return R.drawable.plan_time_day_background_rectangle_thursday;
            case "FRI":
                return R.drawable.plan_time_day_background_rectangle_friday;
            case "SAT":
                return R.drawable.plan_time_day_background_rectangle_saturday;
            default:
                return R.drawable.plan_time_day_background_rectangle_sunday;

        }
    }

    /**
     * Called with a zero or negative count, whose sign is flipped for display. For example, -3
     * picks the plural string and formats 3, while -1 picks the singular. A count of 0 takes the
     * plural string and shows 0.
     */
    private String getHideTimesText(Context c, int difference) {
        String formatString = c.getString(Math.abs(difference) == 1
                ? R.string.plan_times_hide_times_for_other_teams_text
                : R.string.plan_times_hide_times_for_other_teams_plural_text);
        return String.format(formatString, -1 * difference);
    }

    /**
     * Called with a positive count: exactly 1 picks the singular string, any other value the
     * plural, and the count fills the format.
     */
    private String getShowTimesText(Context c, int difference) {
        String formatString = c.getString(difference == 1
                ? R.string.plan_times_show_times_for_other_teams_text
                : R.string.plan_times_show_times_for_other_teams_plural_text);
        return String.format(formatString, difference);
    }

    /**
     * Only two difference rows with different counts are unequal here; any pair in which either
     * row is not a difference row counts as the same, leaving that pair to isSameContent's other
     * checks.
     */
    private boolean isSameDifference(PlanTime pt1, PlanTime pt2) {
        return !(pt1 instanceof PlanTimeDifference) || !(pt2 instanceof PlanTimeDifference)
                || ((PlanTimeDifference) pt1).getCount() == ((PlanTimeDifference) pt2).getCount();
    }

    /**
     * A time is drawn in day colors when the person is both included and scheduled, or whenever
     * showAllTimes is on; otherwise the not-included styling is used.
     */
    private boolean isVisibleForPerson(PlanTime planTime) {
        return (planTime.isIncludedForPlanPerson() && planTime.isScheduledForPlanPerson()) || showAllTimes;
    }

    @Override
    public boolean isPinned(int position) {
        // Only the first row is pinned by the header decoration, whatever its type.
        return position == 0;
    }

    @Override
    public int getItemCount() {
        return planTimes.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the model id, matching setHasStableIds(true) in the constructor.
        PlanTime planTime = planTimes.get(position);
        return planTime.getId();
    }

    /**
     * Colors the text by weekday, or with the not-included color when the flag is false; an
     * unmatched day string falls back to the Sunday color.
     */
    private void setDayTextColor(TextView textView, String day, boolean isIncludedForPlanPerson) {
        if (!isIncludedForPlanPerson) {
            textView.setTextColor(notIncludedColor);
        } else {
            switch(day.toUpperCase(Locale.US)) {
                case "SUN" :
                    textView.setTextColor(sundayColor);
                    break;
                case "MON" :
                    textView.setTextColor(mondayColor);
                    break;
                case "TUE" :
                    textView.setTextColor(tuesdayColor);
                    break;
                case "WED" :
                    textView.setTextColor(wednesdayColor);
                    break;
                case "THU" :
                    textView.setTextColor(thursdayColor);
                    break;
                case "FRI" :
                    textView.setTextColor(fridayColor);
                    break;
                case "SAT" :
                    textView.setTextColor(saturdayColor);
                    break;
                default:
                    textView.setTextColor(sundayColor);
                    break;
            }
        }
    }

    /**
     * Service rows get a circle and other time rows a rectangle; any other view type leaves the
     * background untouched.
     */
    private void setDayBackground(int viewType, View dayIndicator, String day, boolean isIncludedForPlanPerson) {
        if (viewType == TYPE_SERVICE_TIME) {
            dayIndicator.setBackgroundResource(getCircleBackgroundRes(day, isIncludedForPlanPerson));
        } else if (viewType == TYPE_OTHER_TIME) {
            dayIndicator.setBackgroundResource(getRectangleBackgroundRes(day, isIncludedForPlanPerson));
        }
    }

    // Header rows are placeholder plan times with negative ids
    @Override
    public int getItemViewType(int position) {
        // The class checks come before the id check, so difference and add rows are typed by their
        // class whatever their ids. Only plain rows with a negative id become headers, and the
        // time type must equal "service" exactly to get the service layout.
        PlanTime planTime = planTimes.get(position);
        if (planTime instanceof PlanTimeDifference) {
            return TYPE_TIMES_DIFFERENCE;
        } else if (planTime instanceof PlanTimeAdd) {
            return TYPE_TIMES_ADD;
        } else {
            if (planTime.getId() < 0) {
                return TYPE_PLAN_TIME_TYPE_HEADER;
            } else if ("service".equals(planTime.getTimeType())) {
                return TYPE_SERVICE_TIME;
            } else {
                return TYPE_OTHER_TIME;
            }
        }
    }

    // Inserts a header placeholder with a negative id before each run of a time type
    public List<PlanTime> groupByTimeType(List<PlanTime> planTimes) {
        // Walks the input once, starting with no current type. For example, types service,
        // service, rehearsal, service give header -1 (service), two service rows, header -2
        // (rehearsal), the rehearsal row, header -3 (service), then the last row, so a type that
        // returns after another gets a new header. Leading rows whose type is null get no header,
        // since null matches the starting null. The input list is not changed.
        String currentTimeType = null;
        int idCount = 0;
        List<PlanTime> groupedPlanTimes = new ArrayList<>();
        for (PlanTime pt : planTimes) {
            if (!TextUtils.equals(currentTimeType, pt.getTimeType())) {
                currentTimeType = pt.getTimeType();
                idCount--;
                PlanTime temp = new PlanTime();
                temp.setId(idCount);
                temp.setTimeType(currentTimeType);
                groupedPlanTimes.add(temp);
            }
            groupedPlanTimes.add(pt);
        }
        return groupedPlanTimes;
    }

    public boolean isSameContent(List<PlanTime> planTimes1, List<PlanTime> planTimes2) {
        // Either list being null, even both, or a size mismatch makes the lists differ. Otherwise
        // rows are compared position by position on id, type, name, start time, the two person
        // flags and difference counts.
        if (planTimes1 == null
                || planTimes2 == null
                || (planTimes1.size() != planTimes2.size())) {
            return false;
        }

        for (int i = 0; i < planTimes1.size(); i++) {
            if (planTimes1.get(i).getId() != planTimes2.get(i).getId()
                    || !TextUtils.equals(planTimes1.get(i).getTimeType(), planTimes2.get(i).getTimeType())
                    || !TextUtils.equals(planTimes1.get(i).getName(), planTimes2.get(i).getName())
                    || !TextUtils.equals(planTimes1.get(i).getStartsAt(), planTimes2.get(i).getStartsAt())
                    || planTimes1.get(i).isIncludedForPlanPerson() != planTimes2.get(i).isIncludedForPlanPerson()
                    || planTimes1.get(i).isScheduledForPlanPerson() != planTimes2.get(i).isScheduledForPlanPerson()
                    || !isSameDifference(planTimes1.get(i), planTimes2.get(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final PlanTime planTime = planTimes.get(position);
        int viewType = getItemViewType(position);
        switch(viewType) {
            case TYPE_PLAN_TIME_TYPE_HEADER:
                // For example, the type "rehearsal" shows "Rehearsal Times".
                String timeType = capitalize(planTime.getTimeType()) + " Times";
                PlanTimeTypeHeaderViewHolder planTimeTypeViewHolder = (PlanTimeTypeHeaderViewHolder)viewHolder;
                planTimeTypeViewHolder.timeTypeText.setText(timeType);
                break;
            case TYPE_SERVICE_TIME:
            case TYPE_OTHER_TIME:
                // A blank or missing name falls back to the capitalized time type, so an unnamed
                // row of type "service" reads "Service".
                if (planTime.getName() != null) {
                    if (!planTime.getName().trim().equals("")) {
                        ((PlanTimeViewHolder)viewHolder).nameText.setText(planTime.getName().trim());
                    } else {
                        ((PlanTimeViewHolder)viewHolder).nameText.setText(capitalize(planTime.getTimeType()));
                    }
                } else {
                    ((PlanTimeViewHolder)viewHolder).nameText.setText(capitalize(planTime.getTimeType()));
                }
                // Date, time range and day are written only when a start time is present, and
                // cleared otherwise.
                if (planTime.getStartsAt() != null) {
                    // Date, start, end and weekday are all formatted with Locale.US in the
                    // adapter's time zone, so the weekday follows that zone rather than the
                    // device's.
                    String date = ApiDateUtils.formatDateWithZone(
                            StringUtils.trimOrEmpty(planTime.getStartsAt()),
                            dateFormat,
                            Locale.US,
                            true,
                            timeZone);

                    String startTime = ApiDateUtils.formatDateWithZone(
                            StringUtils.trimOrEmpty(planTime.getStartsAt()),
                            timeFormat,
                            Locale.US,
                            true,
                            timeZone);
                    // A null end time becomes an empty string before formatting, and joinTimeRange
                    // drops the end if the formatted value is empty.
                    String endTime = ApiDateUtils.formatDateWithZone(
                            StringUtils.trimOrEmpty(planTime.getEndsAt()),
                            timeFormat,
                            Locale.US,
                            true,
                            timeZone);
                    String timeRange = joinTimeRange(startTime, endTime);
                    // The pattern "E" asks for the short weekday name, which in Locale.US is the
                    // three-letter form that setDayTextColor and the background lookups match
                    // after upper-casing.
                    String day = ApiDateUtils.formatDateWithZone(
                            StringUtils.trimOrEmpty(planTime.getStartsAt()),
                            "E",
                            Locale.US,
                            true,
                            timeZone);

                    PlanTimeViewHolder planTimeViewHolder = (PlanTimeViewHolder)viewHolder;
                    planTimeViewHolder.dateText.setText(date);
                    planTimeViewHolder.timeText.setText(timeRange);
                    planTimeViewHolder.dayText.setText(day);
                    // The date text, not the day text, takes the weekday color; the day text gets
                    // a colored circle or rectangle instead.
                    setDayTextColor(planTimeViewHolder.dateText, day, isVisibleForPerson(planTime));
                    setDayBackground(getItemViewType(position), planTimeViewHolder.dayText, day, isVisibleForPerson(planTime));
                } else {
                    // Holders are recycled, so the texts and the day background are cleared here;
                    // otherwise an earlier row's values would remain.
                    PlanTimeViewHolder planTimeViewHolder = (PlanTimeViewHolder)viewHolder;
                    planTimeViewHolder.dateText.setText("");
                    planTimeViewHolder.timeText.setText("");
                    planTimeViewHolder.dayText.setText("");
                    planTimeViewHolder.dayText.setBackgroundResource(0);
                }
                // The row is clickable only when a listener was supplied; the listener itself is
                // attached once, in PlanTimeViewHolder.
                viewHolder.itemView.setClickable(
                        itemClickListener != null);
                break;
            case TYPE_TIMES_DIFFERENCE:
                // Positive counts offer to show other teams' times, and zero or negative counts
                // offer to hide them. The listener is set on every bind because a recycled holder
                // may have shown the other state.
                int count = ((PlanTimeDifference)planTime).getCount();
                if (count > 0) {
                    ((PlanTimeDifferenceViewHolder)viewHolder).differenceInfoText.setText(
                            getShowTimesText(viewHolder.itemView.getContext(), count));
                    ((PlanTimeDifferenceViewHolder)viewHolder).differenceInfoText.setOnClickListener(
                            differenceClickListener);
                } else {
                    ((PlanTimeDifferenceViewHolder)viewHolder).differenceInfoText.setText(
                            getHideTimesText(viewHolder.itemView.getContext(), count));
                    ((PlanTimeDifferenceViewHolder)viewHolder).differenceInfoText.setOnClickListener(
                            hideDifferenceClickListener);
                }
                break;
            case TYPE_TIMES_ADD:
                ((PlanTimeAddViewHolder)viewHolder).addButton.setOnClickListener(
                        addClickListener);
                ((PlanTimeAddViewHolder)viewHolder).addTimeSection.setVisibility(showAddSection ? View.VISIBLE : View.GONE);
        }
        // Every row stores its position at bind time as the view tag, which click listeners can
        // read from the view.
        viewHolder.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every code that getItemViewType returns has a case below; any other value would leave
        // this null.
        RecyclerView.ViewHolder viewHolder = null;

        View itemView;
        switch (viewType) {
            case TYPE_SERVICE_TIME:
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.plan_times_service_list_row, viewGroup, false);
                viewHolder = new PlanTimeViewHolder(itemView);
                break;
            case TYPE_PLAN_TIME_TYPE_HEADER:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.plan_times_type_header, viewGroup, false);
                viewHolder = new PlanTimeTypeHeaderViewHolder(itemView);
                break;
            case TYPE_OTHER_TIME:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.plan_times_rehearsal_other_list_row, viewGroup, false);
                viewHolder = new PlanTimeViewHolder(itemView);
                break;
            case TYPE_TIMES_DIFFERENCE:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.plan_times_difference_section, viewGroup, false);
                viewHolder = new PlanTimeDifferenceViewHolder(itemView);
                break;
            case TYPE_TIMES_ADD:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.plan_times_add_section, viewGroup, false);
                viewHolder = new PlanTimeAddViewHolder(itemView);
                break;
        }

        return viewHolder;
    }

    public boolean isFixedRow(int position) {
        // True for header, difference and add rows, and false for the two time row types.
        return getItemViewType(position) == TYPE_PLAN_TIME_TYPE_HEADER
                || getItemViewType(position) == TYPE_TIMES_DIFFERENCE
                || getItemViewType(position) == TYPE_TIMES_ADD;
    }

    public void setShowAddSection(boolean showAddSection) {
        // Only a real change triggers notifyDataSetChanged, which rebinds all rows so the add
        // section shows or hides.
        if (this.showAddSection != showAddSection) {
            this.showAddSection = showAddSection;
            notifyDataSetChanged();
        }

    }

    public void setShowAllTimes(boolean showAllTimes) {
        // Unlike setShowAddSection, this does not notify, so rows already bound keep their colors
        // until they are rebound or the caller notifies the adapter.
        this.showAllTimes = showAllTimes;
    }

    /**
     * Holder for header rows; only the time type label is bound.
     */
    static class PlanTimeTypeHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView timeTypeText;

        public PlanTimeTypeHeaderViewHolder(View itemView) {
            super(itemView);
            timeTypeText = (TextView)itemView.findViewById(R.id.time_type);
        }
    }

    /**
     * Holder for difference rows; its text view carries both the message and the click listener.
     */
    static class PlanTimeDifferenceViewHolder extends RecyclerView.ViewHolder {

        public TextView differenceInfoText;

        public PlanTimeDifferenceViewHolder(View itemView) {
            super(itemView);
            differenceInfoText = (TextView)itemView.findViewById(R.id.difference_info_text);
        }
    }

    /**
     * Holder for the add row: the button gets addClickListener, and the section is shown or hidden
     * by showAddSection.
     */
    static class PlanTimeAddViewHolder extends RecyclerView.ViewHolder {

        public View addButton;
        public View addTimeSection;

        public PlanTimeAddViewHolder(View itemView) {
            super(itemView);
            addTimeSection = itemView.findViewById(R.id.add_time_section);
            addButton = itemView.findViewById(R.id.plan_section_add_button);
        }
    }

    /**
     * Non-static so that its constructor can attach the adapter's itemClickListener to the whole
     * row when the holder is created; it serves both the service and the other layouts, which must
     * share these view ids.
     */
    class PlanTimeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView dateText;
        public TextView timeText;
        public TextView dayText;

        PlanTimeViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(itemClickListener);
            nameText = itemView.findViewById(R.id.name);
            dateText = itemView.findViewById(R.id.date);
            timeText = itemView.findViewById(R.id.time);
            dayText = itemView.findViewById(R.id.day);
        }
    }
}
