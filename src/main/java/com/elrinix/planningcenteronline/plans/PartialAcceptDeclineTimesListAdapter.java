/*
 * Renders each PlanTime as a row with a coloured weekday badge, the date, the time and a pair of
 * accept/decline radio buttons. The constructor turns the organization's 24-hour and date-order
 * settings into patterns. getView formats the start time three ways in the given time zone and
 * syncs the radio group with the time's included flag. User changes reach the fragment through the
 * shared listener, which finds the row by the position stored in the group's tag.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.utils.StringUtils;

import java.util.List;
import java.util.Locale;

public class PartialAcceptDeclineTimesListAdapter extends ArrayAdapter<PlanTime> {

    private LayoutInflater inflater;
    private RadioGroup.OnCheckedChangeListener checkedChangeListener;
    private String timeFormat;
    private String dateFormat;
    private String timeZone;

    public PartialAcceptDeclineTimesListAdapter(Context context, int resource, int textViewResourceId,
                                                List<PlanTime> objects, RadioGroup.OnCheckedChangeListener checkedChangeListener,
                                                boolean use24Hour, int dateFormatType, String timeZone) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.checkedChangeListener = checkedChangeListener;

        // use24Hour picks "HH:mm" (19:30) over "h:mm a" (7:30 PM).
        this.timeFormat = "h:mm a";
        if (use24Hour) {
            this.timeFormat = "HH:mm";
        }
        // dateFormatType 2 picks day-first "dd/MM/yyyy"; any other value keeps month-first
        // "MM/dd/yyyy".
        this.dateFormat = "MM/dd/yyyy";
        if (dateFormatType == 2) {
            this.dateFormat = "dd/MM/yyyy";
        }

        this.timeZone = timeZone;
    }


    /**
     * Maps an upper-cased three-letter weekday abbreviation such as "TUE" to its badge drawable.
     * Text that matches no case, including an empty string, gets the Sunday drawable. Upper-casing
     * uses Locale.US so the match does not depend on the device locale.
     */
    private int getDayBackground(String day) {
        String dayUpper = day.toUpperCase(Locale.US);
        switch (dayUpper) {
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
            case "SUN":
            default:
                return R.drawable.plan_time_day_background_circle_sunday;
        }
    }

    private void setDayBackground(View dayView, String dayAbbr) {
        int dayResId = getDayBackground(dayAbbr);
        dayView.setBackgroundResource(dayResId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.partial_accept_decline_times_list_row, parent, false);
            vh = new ViewHolder();
            vh.dayView = (TextView) convertView.findViewById(R.id.day);
            vh.dateView = (TextView) convertView.findViewById(R.id.date);
            vh.timeView = (TextView) convertView.findViewById(R.id.time);
            vh.acceptDeclineTabs = (RadioGroup) convertView.findViewById(R.id.accept_decline_tabs);
            convertView.setTag(vh);
        }
        else {
            vh = (ViewHolder) convertView.getTag();
        }

        PlanTime ptime = getItem(position);

        // Without a start time all three texts are cleared and the badge background is removed, so
        // a recycled row shows nothing from its previous item.
        if (ptime.getStartsAt() != null) {
            String startsAtRaw = StringUtils.trimOrEmpty(ptime.getStartsAt());
            // The "E" pattern gives the weekday label, which also picks the badge colour in
            // setDayBackground.
            String dateStr = ApiDateUtils.formatDateWithZone(startsAtRaw, "E", Locale.US, true, timeZone);
            String rawDate = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(ptime.getStartsAt()), dateFormat, Locale.US, true, timeZone);
            String rawTime = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(ptime.getStartsAt()), timeFormat, Locale.US, true, timeZone);
            vh.dayView.setText(dateStr);
            vh.dateView.setText(rawDate);
            vh.timeView.setText(rawTime);
            setDayBackground(vh.dayView, dateStr);
        }
        else {
            vh.dayView.setText("");
            vh.dateView.setText("");
            vh.timeView.setText("");
            vh.dayView.setBackgroundResource(0);
        }

        // The listener is detached first because check() fires onCheckedChanged. On a recycled row
        // that would apply this item's stored state to the position still in the old tag,
        // rewriting another time's flag. The listener is reattached and the tag set to this
        // position afterwards.
        vh.acceptDeclineTabs.setOnCheckedChangeListener(null);
        if (ptime.isIncluded()) {
            vh.acceptDeclineTabs.check(R.id.accept_button);
        }
        else {
            vh.acceptDeclineTabs.check(R.id.decline_button);
        }
        vh.acceptDeclineTabs.setOnCheckedChangeListener(checkedChangeListener);
        vh.acceptDeclineTabs.setTag(position);

        return convertView;
    }

    static class ViewHolder {
        TextView dayView;
        TextView dateView;
        TextView timeView;
        RadioGroup acceptDeclineTabs;
    }


}
