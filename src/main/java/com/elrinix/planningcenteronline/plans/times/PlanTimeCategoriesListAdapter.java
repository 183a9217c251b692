/*
 * Renders one row per plan person category for a plan time, recycling rows through a ViewHolder
 * stored in each view's tag. Each row shows the category name, an inclusion checkbox, the names of
 * the regular service times the category is limited to, and a reminder label. The caller supplies
 * the listeners that receive clicks. The inclusion checkbox and the overflow button are tagged
 * with the row position, so one shared listener can tell which category was touched.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class PlanTimeCategoriesListAdapter extends ArrayAdapter<PlanPersonCategory> {

    private LayoutInflater inflater;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private View.OnClickListener containerClickListener;
    private View.OnClickListener overflowClickListener;

    /**
     * Maps regular service time ids to display names; it is looked up by id when listing a
     * category's included times.
     */
    private HashMap<Integer, String> regularServiceTimeNames;

    static class ViewHolder {
        TextView categoryName;
        CheckBox inclusionCheckBox;
        CheckBox disabledInclusionCheckBox;
        View checkBoxContainer;
        TextView regularServiceTimesText;
        TextView reminderText;
        View overflowButton;
        View divider;
        View bottomBorder;
    }

    public PlanTimeCategoriesListAdapter(Context context, int resource, int textViewResourceId,
                                         List<PlanPersonCategory> objects,
                                         CompoundButton.OnCheckedChangeListener changeListener,
                                         View.OnClickListener containerClickListener,
                                         View.OnClickListener overflowClickListener,
                                         HashMap<Integer, String> regularServiceTimeNames) {
        super(context, resource, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(context);
        this.checkedChangeListener = changeListener;
        this.containerClickListener = containerClickListener;
        this.overflowClickListener = overflowClickListener;
        this.regularServiceTimeNames = regularServiceTimeNames;
    }

    private void setReminderText(TextView reminderText, int reminderDays) {
        String reminderTextText;
        // A negative count means no reminder. For example, 0 gives "The day of", 1 gives "1 day
        // before" and 3 gives "3 days before".
        if (reminderDays < 0) {
            reminderTextText = "No Reminder";
        } else if (reminderDays == 0) {
            reminderTextText = "The day of";
        } else if (reminderDays == 1) {
            reminderTextText = "1 day before";
        } else {
            reminderTextText = String.format("%d days before", reminderDays);
        }
        reminderText.setText(reminderTextText);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.plan_time_categories_list_row, parent, false);
            holder = new ViewHolder();
            holder.categoryName = (TextView) view.findViewById(R.id.category_name);
            holder.inclusionCheckBox = (CheckBox) view.findViewById(R.id.category_inclusion_checkbox);
            holder.disabledInclusionCheckBox = (CheckBox) view.findViewById(R.id.category_disabled_inclusion_checkbox);
            holder.checkBoxContainer = view.findViewById(R.id.check_box_container);
            holder.regularServiceTimesText = (TextView) view.findViewById(R.id.regular_service_times_text);
            holder.reminderText = (TextView) view.findViewById(R.id.plan_time_reminder);
            holder.overflowButton = view.findViewById(R.id.plan_time_overflow_button);
            holder.divider = view.findViewById(R.id.divider);
            holder.bottomBorder = view.findViewById(R.id.bottom_border);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PlanPersonCategory planPersonCategory = getItem(position);
        holder.categoryName.setText(planPersonCategory.getName());

        // The listener is detached before setChecked so that rebinding a recycled row does not
        // report this programmatic change to the caller; it is reattached afterwards.
        holder.inclusionCheckBox.setOnCheckedChangeListener(null);
        holder.inclusionCheckBox.setChecked(!planPersonCategory.isExcluded());
        holder.inclusionCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        // The position is set on every bind because a recycled row moves to a new position.
        holder.inclusionCheckBox.setTag(position);

        // The normal, enabled checkbox is shown unless inclusion changes are allowed and the
        // category schedules to "time". In that case a disabled copy, always checked, is shown
        // instead, and taps on its container go to containerClickListener. For example, scheduleTo
        // "time" with changes allowed gets the disabled copy, while any other scheduleTo gets the
        // normal box.
        if (!planPersonCategory.isChangingInclusionAllowed() || !planPersonCategory.getScheduleTo().equals("time")) {
            holder.inclusionCheckBox.setEnabled(true);
            holder.inclusionCheckBox.setVisibility(View.VISIBLE);
            holder.disabledInclusionCheckBox.setVisibility(View.GONE);
            holder.checkBoxContainer.setOnClickListener(null);
        } else {
            holder.inclusionCheckBox.setEnabled(false);
            holder.inclusionCheckBox.setVisibility(View.INVISIBLE);
            holder.disabledInclusionCheckBox.setVisibility(View.VISIBLE);
            holder.disabledInclusionCheckBox.setChecked(true);
            holder.checkBoxContainer.setOnClickListener(containerClickListener);
        }

        // The service-times line appears only when all of these hold: rsts is enabled, the
        // category schedules to "time", included regular service times are set, and the joined
        // names are not blank.
        if (!planPersonCategory.isRstsEnabled()) {
            holder.regularServiceTimesText.setVisibility(View.GONE);
        } else {
            if (!planPersonCategory.getScheduleTo().equals("time")) {
                holder.regularServiceTimesText.setVisibility(View.GONE);
            } else {
                if (planPersonCategory.getMinistryTimeSplitTeamsAttributes() == null ||
                        planPersonCategory.getMinistryTimeSplitTeamsAttributes().getIncludedRegularServiceTimes() == null) {
                    holder.regularServiceTimesText.setVisibility(View.GONE);
                } else {
                    // Builds a comma-separated list. For example, ids [4, 7] mapped to "9am" and
                    // "11am" give "9am, 11am".
                    StringBuilder regularServiceTimesTextText = new StringBuilder();
                    for (Integer id : planPersonCategory.getMinistryTimeSplitTeamsAttributes().getIncludedRegularServiceTimes()) {
                        if (regularServiceTimesTextText.length() != 0) {
                            regularServiceTimesTextText.append(", ");
                        }
                        regularServiceTimesTextText.append(regularServiceTimeNames.get(id));
                    }
                    holder.regularServiceTimesText.setText(regularServiceTimesTextText.toString());
                    // Hides the line when the joined text trims to nothing, as it does for an
                    // empty id list.
                    if (StringUtils.trimOrEmpty(String.valueOf(holder.regularServiceTimesText.getText())).length() < 1) {
                        holder.regularServiceTimesText.setVisibility(View.GONE);
                    } else {
                        holder.regularServiceTimesText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        holder.overflowButton.setOnClickListener(overflowClickListener);
        holder.overflowButton.setTag(position);

        // The reminder index is passed to setReminderText as a count of days.
        setReminderText(holder.reminderText, planPersonCategory.getReminderIndex());

        // The last row swaps its divider for a bottom border. Both views are reset on every bind
        // because rows are recycled across positions.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
            holder.bottomBorder.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.bottomBorder.setVisibility(View.GONE);
        }

        return view;
    }
}
