/*
 * Binds the history details fragment's archived-media checkbox by id after the base binding runs.
 * The lookup throws, naming the field, if the id is missing or the view is not a CheckBox.
 */
package com.elrinix.planningcenteronline.media.filtering;

import android.view.View;
import android.widget.CheckBox;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

final public class MediaFilterHistoryDetailsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {

    private MediaFilterHistoryDetailsFragment boundFragment;

    public MediaFilterHistoryDetailsFragment_ViewBinding(MediaFilterHistoryDetailsFragment boundFragment, View view) {
        super(boundFragment, view);
        this.boundFragment = boundFragment;
        boundFragment.showArchivedMediaCheckbox = Utils.findRequiredViewAsType(view, R.id.show_archived_media_checkbox, "field 'showArchivedMediaCheckbox'", CheckBox.class);
    }
}
