/*
 * Builds a compact row for one pending or confirmed scheduled position: the position name,
 * optional display times, a status circle and a set of response buttons. Which buttons appear
 * depends on two things read from the PlanPerson: whether it allows partial acceptance and whether
 * its status is "U". All three buttons carry the same identifying tags, so the listeners passed in
 * can act on the right schedule entry from the clicked view alone.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.views.ViewUtils;

public class MySchedulePendingItemCompactView extends FrameLayout {

    private final View statusIconSection;
    private final View confirmedCircle;
    private final View pendingCircle;

    public MySchedulePendingItemCompactView(Context context, View.OnClickListener acceptClickListener,
                                            View.OnClickListener declineClickListener,
                                            View.OnClickListener acceptOrDeclineClickListener,
                                            SpannableStringBuilder positionName,
                                            PlanPerson person, int planId) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's children are added to this FrameLayout and the
        // returned view is this one.
        final View view = inflater.inflate(R.layout.my_schedule_pending_position_compact_item, this, true);

        final TextView positionNameTextView = (TextView) view.findViewById(R.id.position_name);
        statusIconSection = view.findViewById(R.id.status_icon_section);
        confirmedCircle = view.findViewById(R.id.confirmed_circle);
        pendingCircle = view.findViewById(R.id.pending_circle);
        final TextView positionTimeTextView = (TextView) view.findViewById(R.id.position_time);

        positionNameTextView.setText(positionName);
        // The time line shows only when the times string has non-whitespace text; a null or blank
        // value hides it without keeping its space.
        if (person.getPositionDisplayTimes() != null) {
            if (!person.getPositionDisplayTimes().trim().equals("")) {
                positionTimeTextView.setText(person.getPositionDisplayTimes());
                positionTimeTextView.setVisibility(VISIBLE);
            } else {
                positionTimeTextView.setVisibility(GONE);
            }
        } else {
            positionTimeTextView.setVisibility(GONE);
        }

        View acceptButton = ViewUtils.findView(view, R.id.accept_button);
        acceptButton.setOnClickListener(acceptClickListener);
        // Schedule id, plan id and the PlanPerson are stored under separate tag keys on each
        // button, so one listener can serve many rows.
        acceptButton.setTag(R.id.MY_SCHEDULE_PLAN_PERSON_SCHEDULE_ID, person.getScheduleId());
        acceptButton.setTag(R.id.MY_SCHEDULE_PLAN_ID, planId);
        acceptButton.setTag(R.id.MY_SCHEDULE_PLAN_PERSON, person);

        View declineButton = ViewUtils.findView(view, R.id.decline_button);
        declineButton.setOnClickListener(declineClickListener);
        declineButton.setTag(R.id.MY_SCHEDULE_PLAN_PERSON_SCHEDULE_ID, person.getScheduleId());
        declineButton.setTag(R.id.MY_SCHEDULE_PLAN_ID, planId);
        declineButton.setTag(R.id.MY_SCHEDULE_PLAN_PERSON, person);

        View acceptOrDeclineButton = ViewUtils.findView(view, R.id.accept_or_decline_button);
        acceptOrDeclineButton.setOnClickListener(acceptOrDeclineClickListener);
        acceptOrDeclineButton.setTag(R.id.MY_SCHEDULE_PLAN_PERSON_SCHEDULE_ID, person.getScheduleId());
        acceptOrDeclineButton.setTag(R.id.MY_SCHEDULE_PLAN_ID, planId);
        acceptOrDeclineButton.setTag(R.id.MY_SCHEDULE_PLAN_PERSON, person);

        // Outcomes: partial with "U" shows only accept-or-decline; partial otherwise shows only
        // decline; non-partial with "U" shows accept and decline; non-partial otherwise shows only
        // decline.
        if (person.isCanAcceptPartial()) {
            // the separate accept and decline buttons are hidden when partial acceptance is allowed
            acceptButton.setVisibility(GONE);
            declineButton.setVisibility(GONE);
            // an undecided status shows the combined accept-or-decline button
            if (person.getStatus() != null && person.getStatus().equals("U")) {
                showPendingState();
                acceptOrDeclineButton.setVisibility(VISIBLE);
            } else {
                // Any status other than "U", including null, is shown as confirmed.
                showConfirmedState();
                declineButton.setVisibility(VISIBLE);
                acceptOrDeclineButton.setVisibility(GONE);
            }
        } else {
            // The null check comes first, so a missing status falls to the confirmed branch
            // instead of throwing.
            if (person.getStatus() != null && person.getStatus().equals("U")) {
                showPendingState();
                acceptOrDeclineButton.setVisibility(GONE);
                acceptButton.setVisibility(VISIBLE);
                declineButton.setVisibility(VISIBLE);
            } else {
                showConfirmedState();
                acceptButton.setVisibility(GONE);
                acceptOrDeclineButton.setVisibility(GONE);
                declineButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The two circle states exclude each other: each helper shows one circle and hides the other.
     */
    private void showConfirmedState() {
        statusIconSection.setVisibility(VISIBLE);
        confirmedCircle.setVisibility(VISIBLE);
        pendingCircle.setVisibility(GONE);
    }

    private void showPendingState() {
        statusIconSection.setVisibility(VISIBLE);
        confirmedCircle.setVisibility(GONE);
        pendingCircle.setVisibility(VISIBLE);
    }
}
