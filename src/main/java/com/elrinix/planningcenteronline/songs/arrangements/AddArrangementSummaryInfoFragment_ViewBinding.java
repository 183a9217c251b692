/*
 * Fills the summary-info fragment's bound fields from its layout. Each field is looked up by id
 * and cast to EditText, TextView, CheckBox, LinearLayout or MaterialButtonToggleGroup where the
 * field needs that type. The base class binds the inherited fields first. Required lookups throw,
 * naming the quoted field, if the layout lacks an id, so a layout change must keep every id used
 * here.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class AddArrangementSummaryInfoFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private AddArrangementSummaryInfoFragment target;

  public AddArrangementSummaryInfoFragment_ViewBinding(AddArrangementSummaryInfoFragment target,
      View view) {
    super(target, view);
    this.target = target;

    // The title and the arrangement name each pair an EditText with a clear button bound as a
    // plain View.
    target.songTitle = Utils.findRequiredViewAsType(view, R.id.song_title, "field 'songTitle'", EditText.class);
    target.clearSongTitleButton = Utils.findRequiredView(view, R.id.clear_song_title_button, "field 'clearSongTitleButton'");
    target.arrangementName = Utils.findRequiredViewAsType(view, R.id.arrangement_name, "field 'arrangementName'", EditText.class);
    target.clearArrangementNameButton = Utils.findRequiredView(view, R.id.clear_arrangement_name_button, "field 'clearArrangementNameButton'");
    // This is the start key row: a selection area, a TextView for the key, and a toggle group
    // whose id differs from its field name.
    target.startKeySelection = Utils.findRequiredView(view, R.id.start_key_selection, "field 'startKeySelection'");
    target.startKey = Utils.findRequiredViewAsType(view, R.id.start_key, "field 'startKey'", TextView.class);
    target.keyModifierSection = Utils.findRequiredViewAsType(view, R.id.key_modifier_toggle_button_group, "field 'keyModifierSection'", MaterialButtonToggleGroup.class);
    // This is the capo row: an outer section, a selection area and an info TextView.
    target.capoKeySection = Utils.findRequiredView(view, R.id.capo_key_section, "field 'capoKeySection'");
    target.capoKeySelection = Utils.findRequiredView(view, R.id.capo_key_selection, "field 'capoKeySelection'");
    target.capoKeyInfo = Utils.findRequiredViewAsType(view, R.id.capo_key_info, "field 'capoKeyInfo'", TextView.class);
    target.processingFilesIndicator = Utils.findRequiredView(view, R.id.processing_files_indicator, "field 'processingFilesIndicator'");
    // The lyrics and chord chart rows each have a section, a label, a CheckBox, and a searching
    // indicator whose id carries a community_songs prefix that its field name lacks.
    target.importLyricsSection = Utils.findRequiredView(view, R.id.import_lyrics_section, "field 'importLyricsSection'");
    target.importLyricsLabel = Utils.findRequiredViewAsType(view, R.id.import_lyrics_label, "field 'importLyricsLabel'", TextView.class);
    target.importLyricsCheckBox = Utils.findRequiredViewAsType(view, R.id.import_lyrics_checkbox, "field 'importLyricsCheckBox'", CheckBox.class);
    target.searchingLyricsIndicator = Utils.findRequiredView(view, R.id.community_songs_searching_lyrics_indicator, "field 'searchingLyricsIndicator'");
    target.importChordChartSection = Utils.findRequiredView(view, R.id.import_chord_chart_section, "field 'importChordChartSection'");
    target.importChordChartLabel = Utils.findRequiredViewAsType(view, R.id.import_chord_chart_label, "field 'importChordChartLabel'", TextView.class);
    target.downloadChordChartCheckBox = Utils.findRequiredViewAsType(view, R.id.download_chord_chart_checkbox, "field 'downloadChordChartCheckBox'", CheckBox.class);
    target.searchingChordChartsIndicator = Utils.findRequiredView(view, R.id.community_songs_searching_chord_chart_indicator, "field 'searchingChordChartsIndicator'");
    // The rehearsal mix checkbox, and the two rows that follow, bind their CheckBoxes from ids
    // ending in status_checkbox rather than names matching the fields.
    target.importRehearsalMixSection = Utils.findRequiredView(view, R.id.import_rehearsal_mix_section, "field 'importRehearsalMixSection'");
    target.importRehearsalMixCheckBox = Utils.findRequiredViewAsType(view, R.id.rehearsal_mix_status_checkbox, "field 'importRehearsalMixCheckBox'", CheckBox.class);
    // The rehearsal pack row adds a help button to its section and CheckBox.
    target.importRehearsalPackSection = Utils.findRequiredView(view, R.id.import_rehearsal_pack_section, "field 'importRehearsalPackSection'");
    target.rehearsalPackHelpButton = Utils.findRequiredView(view, R.id.rehearsal_pack_help_button, "field 'rehearsalPackHelpButton'");
    target.importRehearsalPackCheckBox = Utils.findRequiredViewAsType(view, R.id.rehearsal_pack_status_checkbox, "field 'importRehearsalPackCheckBox'", CheckBox.class);
    // This row follows the same pattern as the rehearsal pack row: a section, a help button and a
    // status CheckBox.
    target.importChartProSection = Utils.findRequiredView(view, R.id.import_chart_pro_section, "field 'importChartProSection'");
    target.chartProHelpButton = Utils.findRequiredView(view, R.id.chart_pro_help_button, "field 'chartProHelpButton'");
    target.importChartProCheckBox = Utils.findRequiredViewAsType(view, R.id.chart_pro_status_checkbox, "field 'importChartProCheckBox'", CheckBox.class);
    // This import row has a separate status section with a label, a checkbox bound as a plain View
    // rather than a CheckBox, a searching indicator, and an available section typed as
    // LinearLayout.
    target.importPraiseChartsSection = Utils.findRequiredView(view, R.id.import_praise_charts_section, "field 'importPraiseChartsSection'");
    target.praiseChartsStatusSection = Utils.findRequiredView(view, R.id.praise_charts_status_section, "field 'praiseChartsStatusSection'");
    target.praiseChartsStatusLabel = Utils.findRequiredViewAsType(view, R.id.praise_charts_status_label, "field 'praiseChartsStatusLabel'", TextView.class);
    target.praiseChartsStatusCheckbox = Utils.findRequiredView(view, R.id.praise_charts_status_checkbox, "field 'praiseChartsStatusCheckbox'");
    target.praiseChartsSearchingIndicator = Utils.findRequiredView(view, R.id.praise_charts_searching_indicator, "field 'praiseChartsSearchingIndicator'");
    target.praiseChartsAvailableSection = Utils.findRequiredViewAsType(view, R.id.praise_charts_available_section, "field 'praiseChartsAvailableSection'", LinearLayout.class);
    // The overlay view is bound as a plain View.
    target.runningAddArrangementOverlay = Utils.findRequiredView(view, R.id.running_add_arrangement_overlay, "field 'runningAddArrangementOverlay'");
  }
}
