/*
 * Builds a full row for one scheduled position: a compact-style row with an optional person
 * avatar, plus a respond mode that decides whether response buttons are offered. The status area
 * has four forms: pending or confirmed, each shown as a circle when the person has no photo
 * thumbnail, or as an avatar with a matching frame and icon when there is one. The chosen form
 * also sets the button container's left margin. When respond mode is off, a confirmed row becomes
 * clickable as a whole and reports to the unconfirmed item listener instead of showing a decline
 * button.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.views.ViewUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MySchedulePendingItemView extends FrameLayout {

    /**
     * Kept so the layout helpers can check for a photo thumbnail after construction.
     */
    private final PlanPerson person;

    private final View statusIconSection;
    private final View confirmedCircle;
    private final View pendingCircle;

    private final View avatarSection;
    private final ImageView thumbnail;
    private final View confirmedAvatarFrame;
    private final View confirmedIcon;
    private final View pendingAvatarFrame;
    private final View unconfirmedIcon;

    private final TextView positionTime;

    private final View buttonContainer;

    /**
     * Read as float pixel values and truncated to int when applied, so 72.5 becomes 72.
     */
    private final float avatarLeftMargin;
    private final float noAvatarLeftMargin;


    public MySchedulePendingItemView(Context context, View.OnClickListener acceptClickListener,
                                     View.OnClickListener declineClickListener,
                                     View.OnClickListener acceptOrDeclineClickListener,
                                     View.OnClickListener unconfirmedItemClickListener,
                                     SpannableStringBuilder positionName,
                                     PlanPerson person, boolean canRespondColorMode,
                                     int planId, ImageLoader imageLoader) {
        super(context);
        this.person = person;

        // Loaded before inflation because the status layout helpers called later in this
        // constructor read them.
        this.avatarLeftMargin =
                context.getResources().getDimension(R.dimen.my_schedule_left_margin_with_avatar);
        this.noAvatarLeftMargin =
                context.getResources().getDimension(R.dimen.my_schedule_left_margin_without_avatar);

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so this FrameLayout becomes the parent of the inflated children.
        final View view = inflater.inflate(R.layout.my_schedule_pending_position_item, this, true);

        final TextView positionNameTextView = (TextView) view.findViewById(R.id.position_name);
        statusIconSection = view.findViewById(R.id.status_icon_section);
        confirmedCircle = view.findViewById(R.id.confirmed_circle);
        pendingCircle = view.findViewById(R.id.pending_circle);

        avatarSection = view.findViewById(R.id.avatar_section);
        thumbnail = (ImageView) view.findViewById(R.id.person_thumbnail);
        confirmedAvatarFrame = view.findViewById(R.id.confirmed_avatar_frame);
        confirmedIcon = view.findViewById(R.id.confirmed_icon);
        pendingAvatarFrame = view.findViewById(R.id.pending_avatar_frame);
        unconfirmedIcon = view.findViewById(R.id.unconfirmed_icon);

        // margin on buttonContainer moves based on avatarFrame info being shown
        positionTime = (TextView) view.findViewById(R.id.position_time);
        buttonContainer = view.findViewById(R.id.button_container);

        positionNameTextView.setText(positionName);
        // Display times show only when they are non-blank; otherwise the line is GONE.
        if (person.getPositionDisplayTimes() != null) {
            if (!person.getPositionDisplayTimes().trim().equals("")) {
                positionTime.setText(person.getPositionDisplayTimes());
                positionTime.setVisibility(VISIBLE);
            } else {
                positionTime.setVisibility(GONE);
            }
        } else {
            positionTime.setVisibility(GONE);
        }

        View acceptButton = ViewUtils.findView(view, R.id.accept_button);
        acceptButton.setOnClickListener(acceptClickListener);
        // Each button gets the schedule id, plan id and PlanPerson under their own tag keys for
        // the click handlers.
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

        // This container's click behavior is set only in the confirmed branches below; pending
        // rows leave it as the layout defines it.
        View unconfirmedItemContainer = ViewUtils.findView(view, R.id.my_schedule_unconfirmed_confirmed_item_container);

        // With partial acceptance, a pending row offers only accept-or-decline and a confirmed row
        // only decline, each only when canRespondColorMode is true.
        if (person.isCanAcceptPartial()) {
            // the separate accept and decline buttons are hidden when partial acceptance is allowed
            acceptButton.setVisibility(GONE);
            declineButton.setVisibility(GONE);
            if (person.getStatus() != null && person.getStatus().equals("U")) {
                showPendingLayout();
                // With respond mode off, the only remaining button is hidden, so a pending partial
                // row shows no action at all.
                if (canRespondColorMode) {
                    acceptOrDeclineButton.setVisibility(VISIBLE);
                } else {
                    acceptOrDeclineButton.setVisibility(GONE);
                }
            } else {
                showConfirmedLayout();
                // In respond mode the decline button is the action, so the container loses its
                // click listener and stops taking clicks.
                if (canRespondColorMode) {
                    declineButton.setVisibility(VISIBLE);
                    unconfirmedItemContainer.setOnClickListener(null);
                    unconfirmedItemContainer.setClickable(false);
                } else {
                    // Without respond mode no button shows, and tapping the row reaches
                    // unconfirmedItemClickListener instead.
                    declineButton.setVisibility(GONE);
                    unconfirmedItemContainer.setOnClickListener(unconfirmedItemClickListener);
                    unconfirmedItemContainer.setClickable(true);
                }
                acceptOrDeclineButton.setVisibility(GONE);
            }
        } else {
            // Without partial acceptance, a pending row offers separate accept and decline
            // buttons, again only in respond mode.
            if (person.getStatus() != null && person.getStatus().equals("U")) {
                showPendingLayout();
                acceptOrDeclineButton.setVisibility(GONE);
                if (canRespondColorMode) {
                    acceptButton.setVisibility(VISIBLE);
                    declineButton.setVisibility(VISIBLE);
                } else {
                    acceptButton.setVisibility(GONE);
                    declineButton.setVisibility(GONE);
                }
            } else {
                // Confirmed rows without partial acceptance follow the same respond-mode rule as
                // the partial case: a decline button, or a clickable container.
                showConfirmedLayout();
                acceptButton.setVisibility(GONE);
                acceptOrDeclineButton.setVisibility(GONE);
                if (canRespondColorMode) {
                    declineButton.setVisibility(VISIBLE);
                    unconfirmedItemContainer.setOnClickListener(null);
                    unconfirmedItemContainer.setClickable(false);
                } else {
                    declineButton.setVisibility(GONE);
                    unconfirmedItemContainer.setOnClickListener(unconfirmedItemClickListener);
                    unconfirmedItemContainer.setClickable(true);
                }
            }
        }

        // With no thumbnail URL the placeholder drawable is set instead of loading an image.
        if (person.getPersonPhotoThumbnail() != null) {
            imageLoader.displayImage(person.getPersonPhotoThumbnail(), thumbnail);
        } else {
            thumbnail.setImageResource(R.drawable.missing_person_thumbnail_placeholder);
        }
    }

    /**
     * Changes the view's existing layout params in place; they must be MarginLayoutParams or the
     * cast throws.
     */
    private void setLeftMargin(View view, int width) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = width;
    }

    private void showConfirmedLayout() {
        // With no photo, the circle section shows the confirmed circle, every avatar part is
        // hidden, and the no-avatar margin is used.
        if (person.getPersonPhotoThumbnail() == null) {
            statusIconSection.setVisibility(VISIBLE);
            confirmedCircle.setVisibility(VISIBLE);
            pendingCircle.setVisibility(GONE);

            avatarSection.setVisibility(GONE);
            thumbnail.setVisibility(GONE);
            confirmedAvatarFrame.setVisibility(GONE);
            confirmedIcon.setVisibility(GONE);
            pendingAvatarFrame.setVisibility(GONE);
            unconfirmedIcon.setVisibility(GONE);

            setLeftMargin(buttonContainer, (int) noAvatarLeftMargin);

        } else {
            // With a photo, the circles are hidden and the avatar shows the confirmed frame and
            // icon, with the avatar margin.
            statusIconSection.setVisibility(GONE);
            confirmedCircle.setVisibility(GONE);
            pendingCircle.setVisibility(GONE);

            avatarSection.setVisibility(VISIBLE);
            thumbnail.setVisibility(VISIBLE);
            confirmedAvatarFrame.setVisibility(VISIBLE);
            confirmedIcon.setVisibility(VISIBLE);
            pendingAvatarFrame.setVisibility(GONE);
            unconfirmedIcon.setVisibility(GONE);

            setLeftMargin(buttonContainer, (int) avatarLeftMargin);
        }
    }

    private void showPendingLayout() {
        // Follows showConfirmedLayout but uses the pending circle, or the pending frame and
        // unconfirmed icon when there is a photo.
        if (person.getPersonPhotoThumbnail() == null) {
            statusIconSection.setVisibility(VISIBLE);
            confirmedCircle.setVisibility(GONE);
            pendingCircle.setVisibility(VISIBLE);

            avatarSection.setVisibility(GONE);
            thumbnail.setVisibility(GONE);
            confirmedAvatarFrame.setVisibility(GONE);
            confirmedIcon.setVisibility(GONE);
            pendingAvatarFrame.setVisibility(GONE);
            unconfirmedIcon.setVisibility(GONE);

            setLeftMargin(buttonContainer, (int) noAvatarLeftMargin);

        } else {
            statusIconSection.setVisibility(GONE);
            confirmedCircle.setVisibility(GONE);
            pendingCircle.setVisibility(GONE);

            avatarSection.setVisibility(VISIBLE);
            thumbnail.setVisibility(VISIBLE);
            confirmedAvatarFrame.setVisibility(GONE);
            confirmedIcon.setVisibility(GONE);
            pendingAvatarFrame.setVisibility(VISIBLE);
            unconfirmedIcon.setVisibility(VISIBLE);

            setLeftMargin(buttonContainer, (int) avatarLeftMargin);
        }
    }
}
