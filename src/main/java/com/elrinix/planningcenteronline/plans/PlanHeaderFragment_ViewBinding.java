/*
 * Connects PlanHeaderFragment's annotated fields to the views of its inflated header layout.
 * ButterKnife.bind in onCreateView reaches the constructor, which calls the base binding first and
 * then assigns each field from the view found under source. Utils.findRequiredView throws when an
 * id is absent, and the AsType variant also checks the view's class, so a layout that drops or
 * retypes a view fails at bind time. unbind nulls every field before calling the base unbind, and
 * a second call throws.
 */
package com.elrinix.planningcenteronline.plans;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class PlanHeaderFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private PlanHeaderFragment target;

  public PlanHeaderFragment_ViewBinding(PlanHeaderFragment target, View source) {
    super(target, source);

    this.target = target;

    // The quoted field description is used only in the exception message when a view is missing or
    // has the wrong type.
    target.seriesArtworkImage = Utils.findRequiredViewAsType(source, R.id.series_artwork_image, "field 'seriesArtworkImage'", ImageView.class);
    target.serviceTypeNameSmallTextView = Utils.findRequiredViewAsType(source, R.id.service_type_name_small, "field 'serviceTypeNameSmallTextView'", TextView.class);
    target.serviceTypeNameLargeTextView = Utils.findRequiredViewAsType(source, R.id.service_type_name_large, "field 'serviceTypeNameLargeTextView'", TextView.class);
    target.planTitleTextView = Utils.findRequiredViewAsType(source, R.id.plan_title, "field 'planTitleTextView'", TextView.class);
    target.planDatesTextView = Utils.findRequiredViewAsType(source, R.id.plan_dates, "field 'planDatesTextView'", TextView.class);
    // The three buttons are bound as plain View with no type check, matching their declared field
    // type.
    target.previousPlanButton = Utils.findRequiredView(source, R.id.previous_plan_button, "field 'previousPlanButton'");
    target.planPreviousNoArtwork = Utils.findRequiredViewAsType(source, R.id.plan_previous_no_artwork, "field 'planPreviousNoArtwork'", ImageView.class);
    target.planPreviousArtwork = Utils.findRequiredViewAsType(source, R.id.plan_previous_artwork, "field 'planPreviousArtwork'", ImageView.class);
    target.nextPlanButton = Utils.findRequiredView(source, R.id.next_plan_button, "field 'nextPlanButton'");
    target.planNextNoArtwork = Utils.findRequiredViewAsType(source, R.id.plan_next_no_artwork, "field 'planNextNoArtwork'", ImageView.class);
    target.planNextArtwork = Utils.findRequiredViewAsType(source, R.id.plan_next_artwork, "field 'planNextArtwork'", ImageView.class);
    target.planActionsButton = Utils.findRequiredView(source, R.id.plan_actions_button, "field 'planActionsButton'");
    target.planActionsNoArtwork = Utils.findRequiredViewAsType(source, R.id.plan_actions_no_artwork, "field 'planActionsNoArtwork'", ImageView.class);
    target.planActionsArtwork = Utils.findRequiredViewAsType(source, R.id.plan_actions_artwork, "field 'planActionsArtwork'", ImageView.class);
    target.scheduleInfoSection = Utils.findRequiredView(source, R.id.plan_header_schedule_info_section, "field 'scheduleInfoSection'");
    target.positionStatusSection = Utils.findRequiredViewAsType(source, R.id.position_status_section, "field 'positionStatusSection'", ViewGroup.class);
    target.unconfirmedRequestsSection = Utils.findRequiredViewAsType(source, R.id.unconfirmed_requests_section, "field 'unconfirmedRequestsSection'", ViewGroup.class);
    target.unconfirmedRequestsContainer = Utils.findRequiredViewAsType(source, R.id.unconfirmed_requests_container, "field 'unconfirmedRequestsContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    PlanHeaderFragment target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that any later unbind call hits the check above.
    this.target = null;

    target.seriesArtworkImage = null;
    target.serviceTypeNameSmallTextView = null;
    target.serviceTypeNameLargeTextView = null;
    target.planTitleTextView = null;
    target.planDatesTextView = null;
    target.previousPlanButton = null;
    target.planPreviousNoArtwork = null;
    target.planPreviousArtwork = null;
    target.nextPlanButton = null;
    target.planNextNoArtwork = null;
    target.planNextArtwork = null;
    target.planActionsButton = null;
    target.planActionsNoArtwork = null;
    target.planActionsArtwork = null;
    target.scheduleInfoSection = null;
    target.positionStatusSection = null;
    target.unconfirmedRequestsSection = null;
    target.unconfirmedRequestsContainer = null;

    // The base unbind runs last, after this class's fields are released.
    super.unbind();
  }
}
