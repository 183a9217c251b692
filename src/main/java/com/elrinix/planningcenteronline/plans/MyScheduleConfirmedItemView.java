/*
 * Builds one row for a plan person's confirmed position, inflating its layout into this
 * FrameLayout and filling it once in the constructor. Without a photo thumbnail the row shows the
 * confirmed circle and a placeholder image and uses the without-avatar margin. With a thumbnail it
 * loads the photo and uses the with-avatar margin. The decline button carries the schedule id and
 * plan id as tags for the given click listener, and it is visible only when canDecline is true.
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
import com.elrinix.pco.utils.StringUtils;
import com.elrinix.planningcenteronline.views.ViewUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyScheduleConfirmedItemView extends FrameLayout {

    public MyScheduleConfirmedItemView(Context context,
                                View.OnClickListener clickListener,
                                SpannableStringBuilder title,
                                PlanPerson planPerson,
                                boolean canDecline,
                                int planId,
                                ImageLoader imageLoader) {
        super(context);

        // With attachToRoot true, the layout becomes this view's child and inflate returns this
        // view itself, so the lookups below search that child.
        View view = LayoutInflater.from(context).inflate(R.layout.my_schedule_confirmed_position_item, this, true);

        float marginWithAvatar = context.getResources().getDimension(R.dimen.my_schedule_left_margin_with_avatar);
        float marginWithoutAvatar = context.getResources().getDimension(R.dimen.my_schedule_left_margin_without_avatar);

        View confirmedCircle = view.findViewById(R.id.confirmed_circle);
        View avatarSection = view.findViewById(R.id.avatar_section);
        ImageView personThumbnail = (ImageView) view.findViewById(R.id.person_thumbnail);
        TextView positionName = (TextView) view.findViewById(R.id.position_name);
        TextView positionTime = (TextView) ViewUtils.findView(view, R.id.position_time);
        View declineButtonContainer = ViewUtils.findView(view, R.id.decline_button_container);
        TextView declineButton = (TextView) ViewUtils.findView(view, R.id.decline_button);

        // The branch is chosen by whether the thumbnail is null; an empty string still takes the
        // image-loading branch.
        if (planPerson.getPersonPhotoThumbnail() == null) {
            confirmedCircle.setVisibility(View.VISIBLE);
            avatarSection.setVisibility(View.GONE);
            personThumbnail.setImageResource(R.drawable.missing_person_thumbnail_placeholder);
            setLeftMargin(declineButtonContainer, (int) marginWithoutAvatar);
        } else {
            confirmedCircle.setVisibility(View.GONE);
            avatarSection.setVisibility(View.VISIBLE);
            imageLoader.displayImage(planPerson.getPersonPhotoThumbnail(), personThumbnail);
            setLeftMargin(declineButtonContainer, (int) marginWithAvatar);
        }
        positionName.setText(title);
        // The time view is shown only when the display times are non-empty after trimOrEmpty, and
        // is hidden otherwise.
        if (!StringUtils.trimOrEmpty(planPerson.getPositionDisplayTimes()).equals("")) {
            positionTime.setText(planPerson.getPositionDisplayTimes());
            positionTime.setVisibility(View.VISIBLE);
        } else {
            positionTime.setVisibility(View.GONE);
        }
        declineButton.setOnClickListener(clickListener);
        // Both ids travel as keyed tags, so one listener shared across rows can tell which
        // schedule and plan a tap concerns.
        declineButton.setTag(R.id.MY_SCHEDULE_PLAN_PERSON_SCHEDULE_ID, planPerson.getScheduleId());
        declineButton.setTag(R.id.MY_SCHEDULE_PLAN_ID, planId);
        if (canDecline) {
            declineButton.setVisibility(View.VISIBLE);
        } else {
            declineButton.setVisibility(View.GONE);
        }
    }

    private void setLeftMargin(View view, int margin) {
        // assumes the parent is a view group
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The params object is changed in place without setLayoutParams. This runs inside the
        // constructor, before the first layout pass reads it.
        params.leftMargin = margin;
    }

}
