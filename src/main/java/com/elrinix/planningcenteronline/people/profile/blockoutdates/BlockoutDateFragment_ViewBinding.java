package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.views.ExtendedEditText;

import butterknife.internal.Utils;

/**
 * Runs the base binding first, then writes each field directly on the target. Renaming any of
 * these fields, or making one private, must be mirrored here, including the quoted name beside it.
 */
public class BlockoutDateFragment_ViewBinding extends BlockoutFragmentBase_ViewBinding
{
    private BlockoutDateFragment target;

    public BlockoutDateFragment_ViewBinding(BlockoutDateFragment target, View source)
    {
        super(target, source);

        this.target = target;

        // Each assignment pairs one target field with one view id in the fragment's layout.
        // Removing a view from the layout means removing its line here too.
        target.blockoutHouseholdSummarySection = Utils.findRequiredView(source, R.id.blockout_household_summary_section, "field 'blockoutHouseholdSummarySection'");
        target.householdFilterRecyclerView = Utils.findRequiredViewAsType(source, R.id.household_filter_recycler_view, "field 'householdFilterRecyclerView'", RecyclerView.class);
        target.selectedHouseholdMembersCount = Utils.findRequiredViewAsType(source, R.id.selected_household_members_count, "field 'selectedHouseholdMembersCount'", TextView.class);
        target.sharedContainer = Utils.findRequiredView(source, R.id.blockout_shared_container, "field 'sharedContainer'");
        target.linkedAccounts = Utils.findRequiredView(source, R.id.blockout_linked_accounts_toggle, "field 'linkedAccounts'");
        target.thisAccount = Utils.findRequiredView(source, R.id.blockout_this_account_toggle, "field 'thisAccount'");
        target.groupOptionsContainer = Utils.findRequiredView(source, R.id.blockout_group_options_container, "field 'groupOptionsContainer'");
        target.myBlockoutToggle = Utils.findRequiredView(source, R.id.blockout_group_my_blockout_toggle, "field 'myBlockoutToggle'");
        target.groupToggleMyAvatar = Utils.findRequiredViewAsType(source, R.id.blockout_toggle_household_member_avatar, "field 'groupToggleMyAvatar'", ImageView.class);
        target.householdBlockoutToggle = Utils.findRequiredView(source, R.id.blockout_group_household_toggle, "field 'householdBlockoutToggle'");
        target.groupHouseholdToggleRecyclerView = Utils.findRequiredViewAsType(source, R.id.group_household_toggle_recyclerview, "field 'groupHouseholdToggleRecyclerView'", RecyclerView.class);
        target.startDateContainer = Utils.findRequiredView(source, R.id.start_date_container, "field 'startDateContainer'");
        target.startDate = Utils.findRequiredViewAsType(source, R.id.start_date, "field 'startDate'", TextView.class);
        target.startTimeContainer = Utils.findRequiredView(source, R.id.start_time_container, "field 'startTimeContainer'");
        target.startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTime'", TextView.class);
        target.endDateContainer = Utils.findRequiredView(source, R.id.end_date_container, "field 'endDateContainer'");
        target.endDate = Utils.findRequiredViewAsType(source, R.id.end_date, "field 'endDate'", TextView.class);
        target.endTimeContainer = Utils.findRequiredView(source, R.id.end_time_container, "field 'endTimeContainer'");
        target.endTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'endTime'", TextView.class);
        target.allDayToggle = Utils.findRequiredViewAsType(source, R.id.all_day, "field 'allDayToggle'", CompoundButton.class);
        // The layout must use an ExtendedEditText under R.id.reason for this field's type to hold.
        target.reason = Utils.findRequiredViewAsType(source, R.id.reason, "field 'reason'", ExtendedEditText.class);
        target.repeatFrequency = Utils.findRequiredViewAsType(source, R.id.repeat_frequency, "field 'repeatFrequency'", TextView.class);
        target.repeatPeriod = Utils.findRequiredViewAsType(source, R.id.repeat_period, "field 'repeatPeriod'", TextView.class);
        target.repeatInterval = Utils.findRequiredViewAsType(source, R.id.repeat_interval, "field 'repeatInterval'", TextView.class);
        target.repeatUntil = Utils.findRequiredViewAsType(source, R.id.repeat_until, "field 'repeatUntil'", TextView.class);
        target.repeatUntilEnd = Utils.findRequiredViewAsType(source, R.id.repeat_until_date, "field 'repeatUntilEnd'", TextView.class);
    }
}
