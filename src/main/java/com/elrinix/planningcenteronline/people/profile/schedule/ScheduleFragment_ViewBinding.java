/*
 * Connects each @BindView field of ScheduleFragment to its view in the inflated layout;
 * ButterKnife.bind in the fragment's onCreateView runs this constructor. The superclass
 * constructor binds the base fragment's views first. Each field is then looked up by id in the
 * source view, and the cast variant checks the expected type. A missing view or wrong type makes
 * the lookup fail, with the quoted field description naming which field. The fragment reference is
 * kept on the binding object.
 */
package com.elrinix.planningcenteronline.people.profile.schedule;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class ScheduleFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private ScheduleFragment fragment;

    public ScheduleFragment_ViewBinding(ScheduleFragment fragment, View source) {
        super(fragment, source);
        this.fragment = fragment;
        fragment.maxPermissionsTextView = Utils.findRequiredViewAsType(source, R.id.person_max_permissions, "field 'maxPermissionsTextView'", TextView.class);
        fragment.footerDivider = Utils.findRequiredView(source, R.id.person_footer_divider, "field 'footerDivider'");
        fragment.personIdTextView = Utils.findRequiredViewAsType(source, R.id.person_id, "field 'personIdTextView'", TextView.class);
        fragment.lastUpdateTextView = Utils.findRequiredViewAsType(source, R.id.person_last_update_value, "field 'lastUpdateTextView'", TextView.class);
        fragment.lastLoginSection = Utils.findRequiredView(source, R.id.last_login_section, "field 'lastLoginSection'");
        fragment.lastLoginTextView = Utils.findRequiredViewAsType(source, R.id.person_last_login_value, "field 'lastLoginTextView'", TextView.class);
        fragment.schedulePlansRecyclerView = Utils.findRequiredViewAsType(source, R.id.profile_schedule_recycler_view, "field 'schedulePlansRecyclerView'", RecyclerView.class);
        fragment.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
        fragment.emptyImage = Utils.findRequiredView(source, R.id.schedule_empty_image, "field 'emptyImage'");
        fragment.emptyText = Utils.findRequiredViewAsType(source, R.id.profile_schedule_empty_text, "field 'emptyText'", TextView.class);
        fragment.subscribeToCalendarSection = Utils.findRequiredView(source, R.id.person_profile_subscribe_to_calendar_section, "field 'subscribeToCalendarSection'");
        fragment.subscribeToCalendarButton = Utils.findRequiredView(source, R.id.subscribe_to_calendar_button, "field 'subscribeToCalendarButton'");
    }
}
