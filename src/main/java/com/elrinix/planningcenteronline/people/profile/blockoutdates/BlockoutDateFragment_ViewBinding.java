package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.views.ExtendedEditText;

import v3.Utils;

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
        target.blockoutHouseholdSummarySection = Utils.c(source, R.id.blockout_household_summary_section, "field 'blockoutHouseholdSummarySection'");
        target.householdFilterRecyclerView = Utils.d(source, R.id.household_filter_recycler_view, "field 'householdFilterRecyclerView'", RecyclerView.class);
        target.selectedHouseholdMembersCount = Utils.d(source, R.id.selected_household_members_count, "field 'selectedHouseholdMembersCount'", TextView.class);
        target.sharedContainer = Utils.c(source, R.id.blockout_shared_container, "field 'sharedContainer'");
        target.linkedAccounts = Utils.c(source, R.id.blockout_linked_accounts_toggle, "field 'linkedAccounts'");
        target.thisAccount = Utils.c(source, R.id.blockout_this_account_toggle, "field 'thisAccount'");
        target.groupOptionsContainer = Utils.c(source, R.id.blockout_group_options_container, "field 'groupOptionsContainer'");
        target.myBlockoutToggle = Utils.c(source, R.id.blockout_group_my_blockout_toggle, "field 'myBlockoutToggle'");
        target.groupToggleMyAvatar = Utils.d(source, R.id.blockout_toggle_household_member_avatar, "field 'groupToggleMyAvatar'", ImageView.class);
        target.householdBlockoutToggle = Utils.c(source, R.id.blockout_group_household_toggle, "field 'householdBlockoutToggle'");
        target.groupHouseholdToggleRecyclerView = Utils.d(source, R.id.group_household_toggle_recyclerview, "field 'groupHouseholdToggleRecyclerView'", RecyclerView.class);
        target.startDateContainer = Utils.c(source, R.id.start_date_container, "field 'startDateContainer'");
        target.startDate = Utils.d(source, R.id.start_date, "field 'startDate'", TextView.class);
        target.startTimeContainer = Utils.c(source, R.id.start_time_container, "field 'startTimeContainer'");
        target.startTime = Utils.d(source, R.id.start_time, "field 'startTime'", TextView.class);
        target.endDateContainer = Utils.c(source, R.id.end_date_container, "field 'endDateContainer'");
        target.endDate = Utils.d(source, R.id.end_date, "field 'endDate'", TextView.class);
        target.endTimeContainer = Utils.c(source, R.id.end_time_container, "field 'endTimeContainer'");
        target.endTime = Utils.d(source, R.id.end_time, "field 'endTime'", TextView.class);
        target.allDayToggle = Utils.d(source, R.id.all_day, "field 'allDayToggle'", CompoundButton.class);
        // The layout must use an ExtendedEditText under R.id.reason for this field's type to hold.
        target.reason = Utils.d(source, R.id.reason, "field 'reason'", ExtendedEditText.class);
        target.repeatFrequency = Utils.d(source, R.id.repeat_frequency, "field 'repeatFrequency'", TextView.class);
        target.repeatPeriod = Utils.d(source, R.id.repeat_period, "field 'repeatPeriod'", TextView.class);
        target.repeatInterval = Utils.d(source, R.id.repeat_interval, "field 'repeatInterval'", TextView.class);
        target.repeatUntil = Utils.d(source, R.id.repeat_until, "field 'repeatUntil'", TextView.class);
        target.repeatUntilEnd = Utils.d(source, R.id.repeat_until_date, "field 'repeatUntilEnd'", TextView.class);
    }
}
