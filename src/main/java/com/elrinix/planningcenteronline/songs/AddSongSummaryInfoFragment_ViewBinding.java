/*
 * Looks up each widget of the add-song summary layout by resource id and stores it in the matching
 * field of an AddSongSummaryInfoFragment, after the base fragment binding has done its own lookups
 * on the same root view. Every lookup uses Butterknife's required variant, so an id missing from
 * the layout throws instead of leaving a field null, and the quoted field description appears in
 * that error message. Lookups that name a class also cast the view and fail if the widget has
 * another type, while the rest leave the field as a plain View. All the work happens in the
 * constructor, so the fragment's fields are usable only after it returns.
 */
package com.elrinix.planningcenteronline.songs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class AddSongSummaryInfoFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  /**
   * Holds the fragment whose fields this constructor fills.
   */
  private AddSongSummaryInfoFragment target;

  public AddSongSummaryInfoFragment_ViewBinding(AddSongSummaryInfoFragment target, View source) {
    // Runs first so the base fragment's fields are bound before this subclass looks up its own
    // views in the same source view.
    super(target, source);

    this.target = target;

    // source is the inflated root view and each id must be in its hierarchy; the typed lookup
    // casts to EditText so the title field exposes text-editing methods.
    target.songTitle = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'songTitle'", EditText.class);
    target.clearSongTitleButton = Utils.findRequiredView(source, R.id.clear_song_title_button, "field 'clearSongTitleButton'");
    target.arrangementName = Utils.findRequiredViewAsType(source, R.id.arrangement_name, "field 'arrangementName'", EditText.class);
    target.clearArrangementNameButton = Utils.findRequiredView(source, R.id.clear_arrangement_name_button, "field 'clearArrangementNameButton'");
    target.startKeySelection = Utils.findRequiredView(source, R.id.start_key_selection, "field 'startKeySelection'");
    target.startKey = Utils.findRequiredViewAsType(source, R.id.start_key, "field 'startKey'", TextView.class);
    // Bound as a MaterialButtonToggleGroup, so the widget at this id must be that type or a
    // subclass or the cast fails.
    target.keyModifierSection = Utils.findRequiredViewAsType(source, R.id.key_modifier_toggle_button_group, "field 'keyModifierSection'", MaterialButtonToggleGroup.class);
    target.capoKeySection = Utils.findRequiredView(source, R.id.capo_key_section, "field 'capoKeySection'");
    target.capoKeySelection = Utils.findRequiredView(source, R.id.capo_key_selection, "field 'capoKeySelection'");
    target.capoKeyInfo = Utils.findRequiredViewAsType(source, R.id.capo_key_info, "field 'capoKeyInfo'", TextView.class);
    // Progress indicators such as this one are bound as plain View, so only generic View methods
    // are available on them without a cast.
    target.processingFilesIndicator = Utils.findRequiredView(source, R.id.processing_files_indicator, "field 'processingFilesIndicator'");
    target.importLyricsSection = Utils.findRequiredView(source, R.id.import_lyrics_section, "field 'importLyricsSection'");
    target.importLyricsLabel = Utils.findRequiredViewAsType(source, R.id.import_lyrics_label, "field 'importLyricsLabel'", TextView.class);
    target.importLyricsCheckBox = Utils.findRequiredViewAsType(source, R.id.import_lyrics_checkbox, "field 'importLyricsCheckBox'", CheckBox.class);
    // The field name and the id differ here, with the id carrying a community_songs prefix, so
    // renaming either side must keep this pairing.
    target.searchingLyricsIndicator = Utils.findRequiredView(source, R.id.community_songs_searching_lyrics_indicator, "field 'searchingLyricsIndicator'");
    target.importChordChartSection = Utils.findRequiredView(source, R.id.import_chord_chart_section, "field 'importChordChartSection'");
    target.importChordChartLabel = Utils.findRequiredViewAsType(source, R.id.import_chord_chart_label, "field 'importChordChartLabel'", TextView.class);
    target.downloadChordChartCheckBox = Utils.findRequiredViewAsType(source, R.id.download_chord_chart_checkbox, "field 'downloadChordChartCheckBox'", CheckBox.class);
    target.searchingChordChartsIndicator = Utils.findRequiredView(source, R.id.community_songs_searching_chord_chart_indicator, "field 'searchingChordChartsIndicator'");
    target.importRehearsalMixSection = Utils.findRequiredView(source, R.id.import_rehearsal_mix_section, "field 'importRehearsalMixSection'");
    target.importRehearsalMixCheckBox = Utils.findRequiredViewAsType(source, R.id.rehearsal_mix_status_checkbox, "field 'importRehearsalMixCheckBox'", CheckBox.class);
    target.importRehearsalPackSection = Utils.findRequiredView(source, R.id.import_rehearsal_pack_section, "field 'importRehearsalPackSection'");
    target.rehearsalPackHelpButton = Utils.findRequiredView(source, R.id.rehearsal_pack_help_button, "field 'rehearsalPackHelpButton'");
    target.importRehearsalPackCheckBox = Utils.findRequiredViewAsType(source, R.id.rehearsal_pack_status_checkbox, "field 'importRehearsalPackCheckBox'", CheckBox.class);
    target.importChartProSection = Utils.findRequiredView(source, R.id.import_chart_pro_section, "field 'importChartProSection'");
    target.importChartProCheckBox = Utils.findRequiredViewAsType(source, R.id.chart_pro_status_checkbox, "field 'importChartProCheckBox'", CheckBox.class);
    target.chartProHelpButton = Utils.findRequiredView(source, R.id.chart_pro_help_button, "field 'chartProHelpButton'");
    target.importPraiseChartsSection = Utils.findRequiredView(source, R.id.import_praise_charts_section, "field 'importPraiseChartsSection'");
    target.praiseChartsStatusSection = Utils.findRequiredView(source, R.id.praise_charts_status_section, "field 'praiseChartsStatusSection'");
    target.praiseChartsStatusLabel = Utils.findRequiredViewAsType(source, R.id.praise_charts_status_label, "field 'praiseChartsStatusLabel'", TextView.class);
    // Unlike the other status checkboxes, this one is bound through the untyped lookup as a View,
    // so CheckBox methods need an explicit cast.
    target.praiseChartsStatusCheckbox = Utils.findRequiredView(source, R.id.praise_charts_status_checkbox, "field 'praiseChartsStatusCheckbox'");
    target.praiseChartsSearchingIndicator = Utils.findRequiredView(source, R.id.praise_charts_searching_indicator, "field 'praiseChartsSearchingIndicator'");
    // Cast to LinearLayout, so LinearLayout methods are available on this section and any other
    // container type at this id fails the cast.
    target.praiseChartsAvailableSection = Utils.findRequiredViewAsType(source, R.id.praise_charts_available_section, "field 'praiseChartsAvailableSection'", LinearLayout.class);
    // Last lookup; once it returns, every field assigned above holds a view.
    target.runningAddSongOverlay = Utils.findRequiredView(source, R.id.running_add_song_overlay, "field 'runningAddSongOverlay'");
  }
}
