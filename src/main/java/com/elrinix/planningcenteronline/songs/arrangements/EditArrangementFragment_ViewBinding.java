/*
 * Binds EditArrangementFragment's view fields by looking up each id in the inflated layout, after
 * the base class has bound its own fields. ButterKnife's findRequiredView calls throw if an id is
 * absent, so every view listed here must exist in the layout.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class EditArrangementFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {

  private EditArrangementFragment target;

  public EditArrangementFragment_ViewBinding(EditArrangementFragment target, View source) {
    super(target, source);

    this.target = target;

    // The quoted field names appear only in the error message that is raised when a view is
    // missing.
    target.arrangementName = Utils.findRequiredViewAsType(source, R.id.arrangement_name, "field 'arrangementName'", EditText.class);
    target.clearArrangementButton = Utils.findRequiredView(source, R.id.clear_arrangement_name_button, "field 'clearArrangementButton'");
    target.arrangementLengthMinutes = Utils.findRequiredViewAsType(source, R.id.arrangement_length_minutes, "field 'arrangementLengthMinutes'", EditText.class);
    target.arrangementLengthSeconds = Utils.findRequiredViewAsType(source, R.id.arrangement_length_seconds, "field 'arrangementLengthSeconds'", EditText.class);
    target.arrangementBpm = Utils.findRequiredViewAsType(source, R.id.arrangement_bpm, "field 'arrangementBpm'", EditText.class);
    target.arrangementMeterSelection = Utils.findRequiredView(source, R.id.arrangement_meter_selection, "field 'arrangementMeterSelection'");
    target.arrangementMeter = Utils.findRequiredViewAsType(source, R.id.arrangement_meter, "field 'arrangementMeter'", TextView.class);
    target.arrangementNotes = Utils.findRequiredViewAsType(source, R.id.arrangement_notes, "field 'arrangementNotes'", EditText.class);
    target.runningProcessingOverlay = Utils.findRequiredView(source, R.id.running_processing_overlay, "field 'runningProcessingOverlay'");
  }
}
