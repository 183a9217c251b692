/*
 * Binds the song-filter music-details fragment's view fields to views inside an inflated layout.
 * The superclass constructor runs first so the inherited base-fragment bindings are set before
 * this class assigns its own. Each field is then looked up by resource id through ButterKnife's
 * Utils, which throws an exception naming the field if a required id is absent. Start-key,
 * end-key, key-name, tempo-range and meter fields are filled in sequence.
 */
package com.elrinix.planningcenteronline.songs.filtering;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public final class SongsFilterMusicDetailsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private SongsFilterMusicDetailsFragment target;

  public SongsFilterMusicDetailsFragment_ViewBinding(SongsFilterMusicDetailsFragment target,
      View view) {
    super(target, view);
    this.target = target;

    // Selection rows and the major/minor buttons are bound as plain View, so only View methods
    // such as click listeners apply to them without a cast.
    target.startKeySelection = Utils.findRequiredView(view, R.id.start_key_selection, "field 'startKeySelection'");
    target.startKey = Utils.findRequiredViewAsType(view, R.id.start_key, "field 'startKey'", TextView.class);
    // The modifier group is cast to MaterialButtonToggleGroup; a layout that used another widget
    // type under this id would fail here rather than later.
    target.startKeyModifierToggleButtonGroup = Utils.findRequiredViewAsType(view, R.id.start_key_modifier_toggle_button_group, "field 'startKeyModifierToggleButtonGroup'", MaterialButtonToggleGroup.class);
    target.startKeyMajorToggleButton = Utils.findRequiredView(view, R.id.start_key_major_toggle_button, "field 'startKeyMajorToggleButton'");
    target.startKeyMinorToggleButton = Utils.findRequiredView(view, R.id.start_key_minor_toggle_button, "field 'startKeyMinorToggleButton'");
    target.endKeySelection = Utils.findRequiredView(view, R.id.end_key_selection, "field 'endKeySelection'");
    target.endKey = Utils.findRequiredViewAsType(view, R.id.end_key, "field 'endKey'", TextView.class);
    target.endKeyModifierToggleButtonGroup = Utils.findRequiredViewAsType(view, R.id.end_key_modifier_toggle_button_group, "field 'endKeyModifierToggleButtonGroup'", MaterialButtonToggleGroup.class);
    target.endKeyMajorToggleButton = Utils.findRequiredView(view, R.id.end_key_major_toggle_button, "field 'endKeyMajorToggleButton'");
    target.endKeyMinorToggleButton = Utils.findRequiredView(view, R.id.end_key_minor_toggle_button, "field 'endKeyMinorToggleButton'");
    // The key name and its clear button are bound separately from the start/end key groups, so the
    // layout must supply both ids alongside them.
    target.keyName = Utils.findRequiredViewAsType(view, R.id.key_name, "field 'keyName'", TextView.class);
    target.clearKeyNameButton = Utils.findRequiredView(view, R.id.clear_key_name_button, "field 'clearKeyNameButton'");
    // Minimum and maximum tempo are separate TextViews, each required; the layout must define both
    // ids.
    target.arrangementBpmMin = Utils.findRequiredViewAsType(view, R.id.arrangement_bpm_min, "field 'arrangementBpmMin'", TextView.class);
    target.arrangementBpmMax = Utils.findRequiredViewAsType(view, R.id.arrangement_bpm_max, "field 'arrangementBpmMax'", TextView.class);
    target.arrangementMeterSelection = Utils.findRequiredView(view, R.id.arrangement_meter_selection, "field 'arrangementMeterSelection'");
    target.arrangementMeter = Utils.findRequiredViewAsType(view, R.id.arrangement_meter, "field 'arrangementMeter'", TextView.class);
  }
}
