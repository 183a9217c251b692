/*
 * Builds the status section of a plan header from the person entries scheduled on one plan, and
 * routes their accept and decline actions. bindPlanHeader refills the shared planPeople list and
 * counts confirmed, pending and declined entries. It then puts compact pending rows into one
 * container and bordered status cards into another, and decides which sections are visible. Click
 * listeners on those rows and cards, plus the callbacks of a single AcceptDeclinePopup, lead to
 * one of three actions: an accept confirmation dialog, a decline reason dialog, or
 * PartialAcceptDeclineActivity. The popup is dismissed at the start of every bind.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.card.MaterialCardView;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.views.FlowLayout;

import java.util.List;

/**
 * Handles logic for the plan header status section
 *
 */

public class PlanHeaderStatusSectionHelper {

    /**
     * The caller's list reference is stored directly, then cleared and refilled on each
     * bindPlanHeader call, so it holds only the entries from the latest bind.
     */
    private final List<PlanPerson> planPeople;
    /**
     * Both request codes go to PartialAcceptDeclineActivity.createIntent for both the partial
     * accept flow and the decline flow.
     */
    private final int declineRequestCode;
    private final int acceptRequestCode;
    /**
     * bindPlanHeader reads only plans whose id equals this value; the partial flow uses each
     * person's own plan id instead.
     */
    private final int planId;
    private final FragmentManager fragmentManager;
    private final Context context;
    /**
     * One popup per helper, reused for every card and closed again by each rebind or by
     * dismissPopup.
     */
    private final AcceptDeclinePopup popup;

    /**
     * These two span instances are reused for every pending row, while card rows build fresh spans
     * from the same two colors.
     */
    private final ForegroundColorSpan teamInfoSpan;
    private final ForegroundColorSpan positionInfoSpan;

    public PlanHeaderStatusSectionHelper(List<PlanPerson> planPeople, int declineRequestCode, int acceptRequestCode, int planId, FragmentManager fragmentManager, Context context) {
        this.planPeople = planPeople;
        this.declineRequestCode = declineRequestCode;
        this.acceptRequestCode = acceptRequestCode;
        this.planId = planId;
        this.fragmentManager = fragmentManager;
        this.context = context;

        popup = new AcceptDeclinePopup();

        teamInfoSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.plan_summary_team_info_position_text_color));
        positionInfoSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.plan_summary_position_info_position_text_color));
    }

    /**
     * Starts the same activity as a decline for a partial-capable person; the only difference is
     * which entry point led here.
     */
    private void acceptPartial(PlanPerson person) {
        startPartialAcceptDecline(person, acceptRequestCode, declineRequestCode);
    }

    private void showAcceptConfirmation(PlanPerson person) {
        AcceptConfirmationFragment.newInstance(person).show(fragmentManager, AcceptConfirmationFragment.TAG);
    }

    /**
     * People who can accept part of a request get the partial accept and decline screen; everyone
     * else gets a dialog asking for a decline reason.
     */
    private void handleDecline(PlanPerson person) {
        if (person.isCanAcceptPartial()) {
            startPartialAcceptDecline(person, acceptRequestCode, declineRequestCode);
        } else {
            DeclineReasonFragment.newInstanceForPerson(person).show(fragmentManager, DeclineReasonFragment.TAG);
        }
    }

    /**
     * Maps the status codes "C", "U" and "D" to the confirmed, pending and declined drawables.
     * Null or any other code returns null, which leaves the status square with no background.
     * Bounds are set to a size-by-size square.
     */
    private Drawable getStatusDrawable(String status, int size) {
        Drawable drawable = null;
        if (status != null) {
            switch (status) {
                case "C":
                    drawable = ContextCompat.getDrawable(context, R.drawable.plan_summary_schedule_confirmed_drawable);
                    break;
                case "U":
                    drawable = ContextCompat.getDrawable(context, R.drawable.plan_summary_schedule_pending_drawable);
                    break;
                case "D":
                    drawable = ContextCompat.getDrawable(context, R.drawable.plan_summary_schedule_declined_drawable);
                    break;
            }
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }

    private int getPositionTextColor() {
        return ContextCompat.getColor(context, R.color.plan_summary_position_info_position_text_color);
    }

    private Resources resources() {
        return context.getResources();
    }

    private int getTeamInfoTextColor() {
        return ContextCompat.getColor(context, R.color.plan_summary_team_info_position_text_color);
    }

    /**
     * Listener fields are created once per helper and shared by every pending row built in
     * bindPlanHeader.
     */
    private final View.OnClickListener onDeclineClickListener = this::onDeclineClick;

    /**
     * Expects the clicked view to carry its PlanPerson under the MY_SCHEDULE_PLAN_PERSON tag key;
     * the accept and partial accept handlers below read the same key.
     */
    private void onDeclineClick(View view) {
        handleDecline((PlanPerson) view.getTag(R.id.MY_SCHEDULE_PLAN_PERSON));
    }

    private final View.OnClickListener onAcceptClickListener = this::onAcceptClick;

    private void onAcceptClick(View view) {
        showAcceptConfirmation((PlanPerson) view.getTag(R.id.MY_SCHEDULE_PLAN_PERSON));
    }

    private final View.OnClickListener onPartialAcceptClickListener = this::onPartialAcceptClick;

    private void onPartialAcceptClick(View view) {
        PlanPerson planPerson = (PlanPerson) view.getTag(R.id.MY_SCHEDULE_PLAN_PERSON);
        acceptPartial(planPerson);
    }

    private final View.OnClickListener onCardClickListener = this::onCardClick;

    /**
     * Cards store their person as the plain, unkeyed tag in bindPlanHeader, so this reads getTag()
     * rather than the keyed tag that pending rows use.
     */
    private void onCardClick(View view) {
        showPopup(view, (PlanPerson) view.getTag());
    }

    /**
     * Popup actions map to the same three flows as the pending row buttons: accept leads to
     * confirmation, decline goes through handleDecline, and accept-or-decline leads to the partial
     * screen.
     */
    private final AcceptDeclinePopup.AcceptDeclineCallbacks callbacks = new AcceptDeclinePopup.AcceptDeclineCallbacks() {

        @Override
        public void onAccept(PlanPerson person) {
            showAcceptConfirmation(person);
        }

        @Override
        public void onDecline(PlanPerson person) {
            handleDecline(person);
        }

        @Override
        public void onAcceptOrDecline(PlanPerson person) {
            acceptPartial(person);
        }
    };

    /**
     * The activity is started with startActivity, not for a result, and the plan id comes from the
     * person rather than from the planId field.
     */
    private void startPartialAcceptDecline(PlanPerson person, int acceptRequestId, int declineRequestId) {
        Intent intent = PartialAcceptDeclineActivity.createIntent(context, person, person.getPlanId(), acceptRequestId, declineRequestId);
        context.startActivity(intent);
    }

    /**
     * Lets the host close the popup without rebinding.
     */
    public void dismissPopup() {
        popup.dismiss();
    }

    /**
     * Rebuilds both containers from scratch and sets the visibility of the header, the pending
     * header and the status container based on the status counts.
     */
    public void bindPlanHeader(List<Plan> userPlans, View planHeaderStatusContainer, ViewGroup pendingItemContainer, ViewGroup statusContainer, View pendingItemHeader) {

        // Dismissing first and clearing both containers keeps a repeated bind from leaving stale
        // views or adding duplicate ones.
        popup.dismiss();
        pendingItemContainer.removeAllViews();
        statusContainer.removeAllViews();

        planPeople.clear();
        // With null plans, only statusContainer is hidden; the header and pending header keep
        // whatever visibility they had.
        if (userPlans != null) {
            // Converts dp to pixels and truncates. For example, 42dp at a density of 2.0 gives
            // 84px.
            int positionOuterPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, resources().getDisplayMetrics());
            int positionInnerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, resources().getDisplayMetrics());
            int squareCircleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, resources().getDisplayMetrics());
            int statusCardBorderRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, resources().getDisplayMetrics());
            int numConfirmed = 0;
            int numPending = 0;
            int numDeclined = 0;
            for (Plan plan : userPlans) {
                // Only the first person entry of a matching plan is used, and only if it has a
                // schedule id. Entries with a status other than C, U or D are added to the list
                // but not counted.
                if (plan.getId() == planId) {
                    if (plan.getPlanPeople().get(0).getScheduleId() != null) {
                        PlanPerson personInfo = plan.getPlanPeople().get(0);
                        planPeople.add(personInfo);
                        if ("C".equals(personInfo.getStatus())) {
                            numConfirmed++;
                        } else if ("U".equals(personInfo.getStatus())) {
                            numPending++;
                        } else if ("D".equals(personInfo.getStatus())) {
                            numDeclined++;
                        }

                    }
                }
            }
            for (PlanPerson personInfo : planPeople) {
                // first populate pending or if there is a part accepted section
                if (numPending > 0 && ("C".equals(personInfo.getStatus()) || "U".equals(personInfo.getStatus()))) {
                    personInfo.setPersonPhotoThumbnail(null);
                    int sectionSeparatorIndex = 0;
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    // For position " Vocals " and category "Band", the text is "Vocals  (Band)"
                    // and the separator is 8. Range 0–8, including the two spaces, uses the
                    // position color, and 8–14 uses the team color. Without a category, no span is
                    // set.
                    sb.append(personInfo.getPosition() != null ? personInfo.getPosition().trim() : "");
                    if (personInfo.getCategoryName() != null && !personInfo.getCategoryName().equals("")) {
                        if (sb.length() > 0) {
                            sb.append("  ");
                        }
                        sectionSeparatorIndex = sb.length();
                        sb.append("(");
                        sb.append(personInfo.getCategoryName().trim());
                        sb.append(")");
                        sb.setSpan(positionInfoSpan, 0, sectionSeparatorIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sb.setSpan(teamInfoSpan, sectionSeparatorIndex, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    MySchedulePendingItemCompactView v = new MySchedulePendingItemCompactView(context, onAcceptClickListener,
                            onDeclineClickListener, onPartialAcceptClickListener, sb, personInfo, personInfo.getPlanId());
                    pendingItemContainer.addView(v);
                } else {
                    int sectionSeparatorIndex = 0;
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    if (!TextUtils.isEmpty(personInfo.getPosition())) {
                        // The separator is the trimmed position length. For "Drums" with category
                        // "Band", the text is "Drums (Band)", range 0–5 gets the position color,
                        // and 5–12, including the space, gets the team color. The category is not
                        // trimmed here.
                        sectionSeparatorIndex = personInfo.getPosition().trim().length();
                        sb.append(personInfo.getPosition().trim());
                    }
                    if (!TextUtils.isEmpty(personInfo.getCategoryName())) {
                        if (sb.length() != 0) {
                            sb.append(" ");
                        }
                        sb.append("(").append(personInfo.getCategoryName()).append(")");
                    }
                    // If the position is empty or only whitespace, the separator stays 0, this
                    // span covers nothing, and the whole text takes the team color.
                    sb.setSpan(new ForegroundColorSpan(getPositionTextColor()), 0, sectionSeparatorIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.setSpan(new ForegroundColorSpan(getTeamInfoTextColor()), sectionSeparatorIndex, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    MaterialCardView mySchedulePositionView = new MaterialCardView(context);
                    FlowLayout.LayoutParams mySchedulePositionViewLayoutParams =
                            new FlowLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    mySchedulePositionView.setLayoutParams(mySchedulePositionViewLayoutParams);
                    // A small corner radius, no elevation and a stroke give a flat bordered chip,
                    // sized to its content inside the FlowLayout.
                    mySchedulePositionView.setRadius(statusCardBorderRadius);
                    mySchedulePositionView.setUseCompatPadding(true);
                    mySchedulePositionView.setPreventCornerOverlap(false);
                    mySchedulePositionView.setCardBackgroundColor(
                            ContextCompat.getColor(context, R.color.plan_summary_position_info_container_background_color));
                    mySchedulePositionView.setElevation(0);
                    mySchedulePositionView.setStrokeColor(ContextCompat.getColor(context, R.color.plan_summary_position_info_container_border_color));
                    mySchedulePositionView.setStrokeWidth(context.getResources().getDimensionPixelOffset(R.dimen.plan_summary_status_container_stroke_size));

                    FrameLayout positionLayoutContainer = new FrameLayout(context);
                    FrameLayout.LayoutParams positionLayoutContainerParams =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    positionLayoutContainer.setLayoutParams(positionLayoutContainerParams);

                    // A square of squareCircleSize pixels at the top-left of the frame shows the
                    // status drawable behind the text.
                    View scheduledSquare = new View(context);

                    FrameLayout.LayoutParams infoScheduledParams =
                            new FrameLayout.LayoutParams(squareCircleSize, squareCircleSize);
                    scheduledSquare.setLayoutParams(infoScheduledParams);

                    scheduledSquare.setBackground(getStatusDrawable(personInfo.getStatus(), squareCircleSize));
                    positionLayoutContainer.addView(scheduledSquare);

                    TextView infoPositionView = new TextView(context);
                    FrameLayout.LayoutParams infoPositionParams =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, squareCircleSize);
                    infoPositionView.setLayoutParams(infoPositionParams);

                    infoPositionView.setGravity(Gravity.CENTER_VERTICAL);

                    infoPositionView.setText(sb);

                    infoPositionView.setTextColor(getPositionTextColor());

                    infoPositionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    infoPositionView.setSingleLine(true);
                    infoPositionView.setEllipsize(TextUtils.TruncateAt.END);

                    // The 42dp left padding clears the 34dp status square and leaves an 8dp gap
                    // before the text, matching the 8dp right padding.
                    infoPositionView.setPadding(
                            positionOuterPadding,
                            0,
                            positionInnerPadding,
                            0);
                    infoPositionView.setBackgroundResource(R.drawable.my_schedule_card_selector);
                    positionLayoutContainer.addView(infoPositionView);
                    mySchedulePositionView.addView(positionLayoutContainer);

                    // Declined cards get no click listener, so the accept and decline popup cannot
                    // be opened for them.
                    if (!TextUtils.equals(personInfo.getStatus(), "D")) {
                        mySchedulePositionView.setOnClickListener(onCardClickListener);
                    }
                    // onCardClick reads this tag to know which person the popup is for.
                    mySchedulePositionView.setTag(personInfo);
                    statusContainer.addView(mySchedulePositionView);
                }
            }

            // When there are pending entries, confirmed entries are already shown as pending rows,
            // so the card area is only worth showing if declined cards exist. Cards for unknown
            // statuses stay hidden in that case.
            if (numPending > 0) {
                pendingItemHeader.setVisibility(View.VISIBLE);
                if (numDeclined > 0) {
                    statusContainer.setVisibility(View.VISIBLE);
                } else {
                    statusContainer.setVisibility(View.GONE);
                }
            } else {
                pendingItemHeader.setVisibility(View.GONE);
                if (numConfirmed > 0 || numDeclined > 0) {
                    statusContainer.setVisibility(View.VISIBLE);
                } else {
                    statusContainer.setVisibility(View.GONE);
                }
            }

            // If none of the entries has a C, U or D status, the whole header section is hidden,
            // even if entries with other statuses produced cards.
            if (numConfirmed == 0 && numPending == 0 && numDeclined == 0) {
                planHeaderStatusContainer.setVisibility(View.GONE);
            } else {
                planHeaderStatusContainer.setVisibility(View.VISIBLE);
            }
        } else {
            statusContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The context must be an Activity; the cast throws a ClassCastException otherwise.
     */
    void showPopup(View anchor, PlanPerson planPerson) {
        popup.show(planPerson, anchor, callbacks, (Activity) context);
    }
}
