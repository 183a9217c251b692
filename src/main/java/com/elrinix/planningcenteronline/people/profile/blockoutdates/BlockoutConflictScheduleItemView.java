/*
 * Builds one row of a blockout conflict list. The constructor inflates the row layout into itself
 * and fills it from a plan person and a prepared position title. With no thumbnail URL the row
 * shows the confirmed circle and hides the photo and its frame; otherwise it hides the circle and
 * asks the passed ImageLoader to load the photo. The time line keeps its layout visibility unless
 * the person's display times hold non-blank text.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.views.ViewUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BlockoutConflictScheduleItemView extends FrameLayout {

    public BlockoutConflictScheduleItemView(Context context, SpannableStringBuilder positionTitle,
                                            PlanPerson person, ImageLoader imageLoader) {
        super(context);

        // With attachToRoot true, inflate returns the root, so conflictPositionView is this
        // FrameLayout itself.
        View conflictPositionView = LayoutInflater.from(context).inflate(R.layout.blockout_conflict_schedule_position_item, this, true);

        View confirmedCircle = conflictPositionView.findViewById(R.id.confirmed_circle);

        ImageView personThumbnail = (ImageView) conflictPositionView.findViewById(R.id.person_thumbnail);
        View confirmedAvatarFrame = conflictPositionView.findViewById(R.id.confirmed_avatar_frame);

        // Only null counts as missing here; a non-null URL always takes the photo branch.
        if (person.getPersonPhotoThumbnail() == null) {
            confirmedCircle.setVisibility(View.VISIBLE);
            personThumbnail.setVisibility(View.INVISIBLE);
            confirmedAvatarFrame.setVisibility(View.INVISIBLE);
            personThumbnail.setImageResource(R.drawable.missing_person_thumbnail_placeholder);
        } else {
            confirmedCircle.setVisibility(View.INVISIBLE);
            personThumbnail.setVisibility(View.VISIBLE);
            confirmedAvatarFrame.setVisibility(View.VISIBLE);
            // The loader fills personThumbnail from the thumbnail URL.
            imageLoader.displayImage(person.getPersonPhotoThumbnail(), personThumbnail);
        }

        TextView positionNameView = (TextView) ViewUtils.findView(conflictPositionView, R.id.position_name);
        positionNameView.setText(positionTitle);

        // getPositionDisplayTimes must not return null, or trim throws. Whitespace-only text such
        // as "  " trims to empty and leaves the time view untouched.
        if (!person.getPositionDisplayTimes().trim().equals("")) {
            TextView positionTimeView = (TextView) ViewUtils.findView(conflictPositionView, R.id.position_time);
            positionTimeView.setText(person.getPositionDisplayTimes());
            positionTimeView.setVisibility(View.VISIBLE);
        }

    }
}
