/*
 * Binds the views of the add-key summary layout to fields of AddKeySummaryInfoFragment by resource
 * id, after the base class has bound its own fields. Every lookup is required, so a layout lacking
 * any of these ids fails at bind time with the quoted field description instead of leaving a field
 * null. Views fetched with findRequiredViewAsType are cast to the stated widget type, and the rest
 * are kept as plain View.
 */
package com.elrinix.planningcenteronline.songs.arrangements.keys;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class AddKeySummaryInfoFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    /**
     * The bound fragment, stored after the superclass has bound the base fields.
     */
    private AddKeySummaryInfoFragment fragment;

    public AddKeySummaryInfoFragment_ViewBinding(AddKeySummaryInfoFragment fragment, View source) {
        // The superclass binds the fields declared by the base fragment from the same root view,
        // before this class adds its own.
        super(fragment, source);
        this.fragment = fragment;

        fragment.keyName = Utils.findRequiredViewAsType(source, R.id.key_name, "field 'keyName'", EditText.class);
        fragment.clearDescriptionButton = Utils.findRequiredView(source, R.id.clear_description_button, "field 'clearDescriptionButton'");
        // The start and end keys each pair a text view with a MaterialButtonToggleGroup for the
        // modifier.
        fragment.startKey = Utils.findRequiredViewAsType(source, R.id.start_key, "field 'startKey'", TextView.class);
        fragment.startKeyModifierSection = Utils.findRequiredViewAsType(source, R.id.start_key_modifier_toggle_button_group, "field 'startKeyModifierSection'", MaterialButtonToggleGroup.class);
        fragment.endKey = Utils.findRequiredViewAsType(source, R.id.end_key, "field 'endKey'", TextView.class);
        fragment.endKeyModifierSection = Utils.findRequiredViewAsType(source, R.id.end_key_modifier_toggle_button_group, "field 'endKeyModifierSection'", MaterialButtonToggleGroup.class);
        // Typed as LinearLayout, so the fragment can use it as one without a cast.
        fragment.alternateKeysContainer = Utils.findRequiredViewAsType(source, R.id.alternate_keys_container, "field 'alternateKeysContainer'", LinearLayout.class);
        fragment.addAlternateKeyButton = Utils.findRequiredView(source, R.id.add_alternate_key_button, "field 'addAlternateKeyButton'");
        fragment.processingFilesIndicator = Utils.findRequiredView(source, R.id.processing_files_indicator, "field 'processingFilesIndicator'");
        // The import options are bound in groups: a section view, then a label, help button or
        // checkbox where that option has one.
        fragment.importChordChartSection = Utils.findRequiredView(source, R.id.import_chord_chart_section, "field 'importChordChartSection'");
        fragment.importChordChartLabel = Utils.findRequiredViewAsType(source, R.id.import_chord_chart_label, "field 'importChordChartLabel'", TextView.class);
        fragment.downloadChordChartCheckBox = Utils.findRequiredViewAsType(source, R.id.download_chord_chart_checkbox, "field 'downloadChordChartCheckBox'", CheckBox.class);
        fragment.searchingChordChartsIndicator = Utils.findRequiredView(source, R.id.community_songs_searching_chord_chart_indicator, "field 'searchingChordChartsIndicator'");
        fragment.importRehearsalMixSection = Utils.findRequiredView(source, R.id.import_rehearsal_mix_section, "field 'importRehearsalMixSection'");
        fragment.importRehearsalMixCheckBox = Utils.findRequiredViewAsType(source, R.id.rehearsal_mix_status_checkbox, "field 'importRehearsalMixCheckBox'", CheckBox.class);
        fragment.importRehearsalPackSection = Utils.findRequiredView(source, R.id.import_rehearsal_pack_section, "field 'importRehearsalPackSection'");
        fragment.rehearsalPackHelpButton = Utils.findRequiredView(source, R.id.rehearsal_pack_help_button, "field 'rehearsalPackHelpButton'");
        fragment.importRehearsalPackCheckBox = Utils.findRequiredViewAsType(source, R.id.rehearsal_pack_status_checkbox, "field 'importRehearsalPackCheckBox'", CheckBox.class);
        fragment.importChartProSection = Utils.findRequiredView(source, R.id.import_chart_pro_section, "field 'importChartProSection'");
        fragment.chartProHelpButton = Utils.findRequiredView(source, R.id.chart_pro_help_button, "field 'chartProHelpButton'");
        fragment.importChartProCheckBox = Utils.findRequiredViewAsType(source, R.id.chart_pro_status_checkbox, "field 'importChartProCheckBox'", CheckBox.class);
        fragment.importPraiseChartsSection = Utils.findRequiredView(source, R.id.import_praise_charts_section, "field 'importPraiseChartsSection'");
        fragment.praiseChartsStatusSection = Utils.findRequiredView(source, R.id.praise_charts_status_section, "field 'praiseChartsStatusSection'");
        fragment.praiseChartsStatusLabel = Utils.findRequiredViewAsType(source, R.id.praise_charts_status_label, "field 'praiseChartsStatusLabel'", TextView.class);
        // Bound as a plain View, unlike the other checkboxes here, so any CheckBox-specific call
        // needs a cast.
        fragment.praiseChartsStatusCheckbox = Utils.findRequiredView(source, R.id.praise_charts_status_checkbox, "field 'praiseChartsStatusCheckbox'");
        fragment.praiseChartsSearchingIndicator = Utils.findRequiredView(source, R.id.praise_charts_searching_indicator, "field 'praiseChartsSearchingIndicator'");
        // Typed as LinearLayout, like the alternate keys container.
        fragment.praiseChartsAvailableSection = Utils.findRequiredViewAsType(source, R.id.praise_charts_available_section, "field 'praiseChartsAvailableSection'", LinearLayout.class);
        fragment.runningAddEditKeyOverlay = Utils.findRequiredView(source, R.id.running_add_edit_key_overlay, "field 'runningAddEditKeyOverlay'");
    }
}
