/*
 * Binds MediaFilterContentDetailsFragment's media-type, creator and themes views to views found by
 * id in the given layout, after the base binding has set its own fields. Every lookup is required:
 * a missing id throws an exception whose message names the field. Typed lookups also fail if the
 * view is not of the stated class.
 */
package com.elrinix.planningcenteronline.media.filtering;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.chip.ChipGroup;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;
import com.elrinix.planningcenteronline.views.FilterTitleWithDetailInfoListRow;

import butterknife.internal.Utils;

final public class MediaFilterContentDetailsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {

    private MediaFilterContentDetailsFragment boundFragment;

    public MediaFilterContentDetailsFragment_ViewBinding(MediaFilterContentDetailsFragment boundFragment, View view) {
        super(boundFragment, view);
        this.boundFragment = boundFragment;
        // Section containers and the clear-all button are bound as plain Views, so only the text,
        // chip group and filter row fields get a type check.
        boundFragment.mediaTypesHeaderSection = Utils.findRequiredView(view, R.id.media_types_header_section, "field 'mediaTypesHeaderSection'");
        boundFragment.mediaTypesTitleNoOptions = Utils.findRequiredViewAsType(view, R.id.media_types_title_no_options, "field 'mediaTypesTitleNoOptions'", TextView.class);
        boundFragment.mediaTypesWithOptionsSection = Utils.findRequiredView(view, R.id.media_types_with_options_section, "field 'mediaTypesWithOptionsSection'");
        boundFragment.mediaTypesTitleWithOptions = Utils.findRequiredViewAsType(view, R.id.media_types_title_with_options, "field 'mediaTypesTitleWithOptions'", TextView.class);
        boundFragment.mediaTypesInfo = Utils.findRequiredViewAsType(view, R.id.media_types_info, "field 'mediaTypesInfo'", TextView.class);
        // The field name and the layout id differ here: this field is found under the
        // clear_all_selections_button id.
        boundFragment.clearAllMediaTypesButton = Utils.findRequiredView(view, R.id.clear_all_selections_button, "field 'clearAllMediaTypesButton'");
        // Bound as a ChipGroup, so the layout must use that class under this id or binding throws.
        boundFragment.mediaTypeSelectionOptionsContainer = Utils.findRequiredViewAsType(view, R.id.media_type_selection_options_container, "field 'mediaTypeSelectionOptionsContainer'", ChipGroup.class);
        // The creator and themes rows share the FilterTitleWithDetailInfoListRow type.
        boundFragment.creatorMediaFilterProperty = Utils.findRequiredViewAsType(view, R.id.creator_media_filter_property, "field 'creatorMediaFilterProperty'", FilterTitleWithDetailInfoListRow.class);
        boundFragment.themesMediaFilterProperty = Utils.findRequiredViewAsType(view, R.id.themes_media_filter_property, "field 'themesMediaFilterProperty'", FilterTitleWithDetailInfoListRow.class);
    }
}
