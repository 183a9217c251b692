/*
 * Builds and shows a modal list popup, anchored to a given view, that summarizes one plan person's
 * conflicts. showConflicts inflates every possible section up front and fills in its text. It then
 * adds only the sections that have content to a MergeAdapter, in a fixed order: header, background
 * check, preferred, scheduling, the plan conflicts list, then the availability header with its
 * list. The new popup is kept in the popup field so dismissPopup can close it later. Each
 * showConflicts call overwrites that field, so callers that want a single popup on screen call
 * dismissPopup first.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.views.ViewUtils;

import com.commonsware.cwac.merge.MergeAdapter;

public class PlanPersonConflictsPopup {
    /**
     * The popup from the latest showConflicts call, or null after dismissPopup.
     */
    protected ListPopupWindow popup;

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // Cleared even when the popup was not showing, so a second dismiss call does nothing.
        popup = null;
    }

    public void showConflicts(PlanPerson planPerson, int dateFormatType, View positionView, Context context, LayoutInflater inflater) {
        // The popup is created before any rows because its list view is the parent passed to
        // inflate below, which lets each layout's root attributes resolve without attaching the
        // view.
        popup = new ListPopupWindow(context);

        View conflictsHeader = inflater.inflate(R.layout.plan_person_conflicts_popup_header, popup.getListView(), false);
        // Rows inside a ListView need AbsListView.LayoutParams; these are full width, with height
        // taken from content.
        conflictsHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        View backgroundCheckConflictSection = inflater.inflate(R.layout.plan_person_background_check_conflict_section, popup.getListView(), false);
        // All three section layouts use the same conflict_description id for their text, so the
        // lookup pattern repeats for each.
        TextView backgroundCheckConflictDescription = (TextView) ViewUtils.findView(backgroundCheckConflictSection, R.id.conflict_description);
        backgroundCheckConflictDescription.setText(planPerson.getBackgroundCheckConflict());
        backgroundCheckConflictSection.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        View preferredSection = inflater.inflate(R.layout.plan_person_preferred_conflict_section, popup.getListView(), false);
        TextView preferredDescription = (TextView) ViewUtils.findView(preferredSection, R.id.conflict_description);
        preferredDescription.setText(planPerson.getPreferred());
        preferredSection.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        View scheduleConflictSection = inflater.inflate(R.layout.plan_person_schedule_conflict_section, popup.getListView(), false);
        TextView scheduleConflictDescription = (TextView) ViewUtils.findView(scheduleConflictSection, R.id.conflict_description);
        scheduleConflictDescription.setText(planPerson.getSchedulingConflicts());
        scheduleConflictSection.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        View availabilityConflictHeader = inflater.inflate(R.layout.plan_person_availability_conflict_header, popup.getListView(), false);
        availabilityConflictHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        PlanPersonPlanConflictsListAdapter planConflictsAdapter = new PlanPersonPlanConflictsListAdapter(context, 0, 0, planPerson.getPlanConflicts());
        // Only the availability list takes dateFormatType; the plan conflicts adapter needs no
        // date format.
        PlanPersonAvailabilityConflictsListAdapter availabilityConflictsAdapter = new PlanPersonAvailabilityConflictsListAdapter(context, 0, 0, planPerson.getAvailabilityConflicts(), dateFormatType);

        MergeAdapter conflictsAdapter = new MergeAdapter();

        // The header is always added, so the popup has at least one row even when the person has
        // no conflicts.
        conflictsAdapter.addView(conflictsHeader);
        // Null, empty or whitespace-only text counts as no conflict; for example "  " trims to ""
        // and the section is skipped.
        if (planPerson.getBackgroundCheckConflict() != null && !planPerson.getBackgroundCheckConflict().trim().equals("")) {
            conflictsAdapter.addView(backgroundCheckConflictSection);
        }
        if (planPerson.getPreferred() != null && !planPerson.getPreferred().trim().equals("")) {
            conflictsAdapter.addView(preferredSection);
        }
        // Scheduling text is hidden when its type is "background_check". Calling equals on the
        // literal keeps a null type from throwing, and a null type lets the section show.
        if (!"background_check".equals(planPerson.getSchedulingConflictType())
                && planPerson.getSchedulingConflicts() != null
                && !planPerson.getSchedulingConflicts().trim().equals("")) {
            conflictsAdapter.addView(scheduleConflictSection);
        }
        // The plan conflicts list is added with no header row of its own; its adapter draws
        // headers inside its rows.
        if (planPerson.getPlanConflicts().size() > 0) {
            conflictsAdapter.addAdapter(planConflictsAdapter);
        }
        if (planPerson.getAvailabilityConflicts().size() > 0) {
            // Availability conflicts get a header row before their list
            conflictsAdapter.addView(availabilityConflictHeader);
            conflictsAdapter.addAdapter(availabilityConflictsAdapter);
        }

        popup.setAdapter(conflictsAdapter);

        popup.setAnchorView(positionView);
        popup.setModal(true);

        // A negative offset equal to the anchor's height lifts the popup so its top lines up with
        // the anchor's top rather than its bottom; an anchor not yet laid out has height 0 and
        // gives no shift.
        popup.setVerticalOffset(-positionView.getHeight());

        popup.setHorizontalOffset((int) context.getResources().getDimension(R.dimen.popup_horizontal_offset));
        // Width is the anchor width minus a margin dimension; for example, a 1080 px anchor and a
        // 64 px margin give a 1016 px popup.
        popup.setWidth(positionView.getWidth() - (int) context.getResources().getDimension(R.dimen.popup_margin_width));

        popup.show();
    }
}
