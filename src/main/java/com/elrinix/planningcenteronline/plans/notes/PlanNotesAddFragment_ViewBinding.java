/*
 * Assigns PlanNotesAddFragment's add-note section and add button from the inflated view by id,
 * after the base binding runs. Both views are required, so a layout lacking either fails the bind.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.view.View;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class PlanNotesAddFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {

    private PlanNotesAddFragment target;

    public PlanNotesAddFragment_ViewBinding(PlanNotesAddFragment target, View view) {
        super(target, view);

        this.target = target;

        target.addNoteSection = Utils.findRequiredView(view, R.id.add_note_section, "field 'addNoteSection'");
        target.addNoteButton = Utils.findRequiredView(view, R.id.add_plan_note_button, "field 'addNoteButton'");

    }
}
