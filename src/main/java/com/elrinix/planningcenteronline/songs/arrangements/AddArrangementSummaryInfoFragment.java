/*
 * Collects the summary details of a new song arrangement: its name, starting key with a major or
 * minor modifier, capo keys, and which external resources (lyrics, chord charts, rehearsal mix,
 * rehearsal pack, chart pro, PraiseCharts purchases) to import. onCreate reads the song and
 * arrangement from the arguments, restores or loads the import choices, and observes view model
 * LiveData whose callbacks update fields and redraw the matching sections. onCreateView binds the
 * views and renders them through updateViewsFromArrangement, while checkbox listeners keep the
 * choice fields and stored preferences in step and key picks arrive as KeySelectedEvent on the
 * scoped bus. Saving copies the views back into the arrangement with updateArrangementFromInputs
 * and posts AddArrangementSaveSummaryInfoEvent; onSaveInstanceState runs the same copy before
 * storing the arrangement and flags.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.songs.AlternateKey;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.pco.models.songs.RehearsalMixSong;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.songs.KeySelectionPopup;
import com.elrinix.planningcenteronline.songs.SongsUtils;
import com.elrinix.planningcenteronline.songs.arrangements.events.AddArrangementSaveSummaryInfoEvent;
import com.elrinix.planningcenteronline.songs.events.KeySelectedEvent;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

/**
 * The arrangement field is the working copy. Views are filled from it and written back into it,
 * and it is replaced wholesale when a popular recording is picked or the name is cleared.
 */
public class AddArrangementSummaryInfoFragment extends PlanningCenterOnlineBaseFragment implements ProcessingAware {

    public static final String TAG = "AddArrangementSummaryInfoFragment";

    @BindView(R.id.arrangement_name)
    protected EditText arrangementName;

    @BindView(R.id.clear_arrangement_name_button)
    protected View clearArrangementNameButton;

    @BindView(R.id.clear_song_title_button)
    protected View clearSongTitleButton;

    @BindView(R.id.download_chord_chart_checkbox)
    protected CheckBox downloadChordChartCheckBox;

    @BindView(R.id.chart_pro_status_checkbox)
    protected CheckBox importChartProCheckBox;

    @BindView(R.id.import_chart_pro_section)
    protected View importChartProSection;

    @BindView(R.id.import_chord_chart_label)
    protected TextView importChordChartLabel;

    @BindView(R.id.import_chord_chart_section)
    protected View importChordChartSection;

    @BindView(R.id.import_lyrics_checkbox)
    protected CheckBox importLyricsCheckBox;

    @BindView(R.id.import_lyrics_label)
    protected TextView importLyricsLabel;

    @BindView(R.id.import_lyrics_section)
    protected View importLyricsSection;

    @BindView(R.id.import_praise_charts_section)
    protected View importPraiseChartsSection;

    @BindView(R.id.rehearsal_mix_status_checkbox)
    protected CheckBox importRehearsalMixCheckBox;

    @BindView(R.id.import_rehearsal_mix_section)
    protected View importRehearsalMixSection;

    @BindView(R.id.rehearsal_pack_status_checkbox)
    protected CheckBox importRehearsalPackCheckBox;

    @BindView(R.id.import_rehearsal_pack_section)
    protected View importRehearsalPackSection;

    @BindView(R.id.key_modifier_toggle_button_group)
    protected MaterialButtonToggleGroup keyModifierSection;

    @BindView(R.id.praise_charts_available_section)
    protected LinearLayout praiseChartsAvailableSection;

    @BindView(R.id.praise_charts_searching_indicator)
    protected View praiseChartsSearchingIndicator;

    @BindView(R.id.praise_charts_status_checkbox)
    protected View praiseChartsStatusCheckbox;

    @BindView(R.id.praise_charts_status_label)
    protected TextView praiseChartsStatusLabel;

    @BindView(R.id.praise_charts_status_section)
    protected View praiseChartsStatusSection;

    @BindView(R.id.processing_files_indicator)
    protected View processingFilesIndicator;

    @BindView(R.id.rehearsal_pack_help_button)
    protected View rehearsalPackHelpButton;

    @BindView(R.id.chart_pro_help_button)
    protected View chartProHelpButton;

    @BindView(R.id.running_add_arrangement_overlay)
    protected View runningAddArrangementOverlay;

    @BindView(R.id.community_songs_searching_chord_chart_indicator)
    protected View searchingChordChartsIndicator;

    @BindView(R.id.community_songs_searching_lyrics_indicator)
    protected View searchingLyricsIndicator;

    @BindView(R.id.song_title)
    protected EditText songTitle;

    @BindView(R.id.start_key)
    protected TextView startKey;

    @BindView(R.id.start_key_selection)
    protected View startKeySelection;

    @BindView(R.id.capo_key_info)
    protected TextView capoKeyInfo;

    @BindView(R.id.capo_key_section)
    protected View capoKeySection;

    @BindView(R.id.capo_key_selection)
    protected View capoKeySelection;

    /**
     * Set from the current organization. It gates the lyrics and chord chart sections and the
     * matching import flags written into the arrangement.
     */
    private boolean ccliConnectedFlag = false;
    /**
     * Kept as one final list and refilled in place. The position of a purchase here equals the
     * Integer tag on its checkbox row, so the list must not be reordered while rows built by
     * populatePraiseCharts are on screen.
     */
    private final List<PraiseChartsPurchase> praiseChartsPurchases = new ArrayList<>();

    private KeySelectionPopup startKeyPopup;
    private KeySelectionPopup capoKeyPopup;
    private AddArrangementSummaryInfoViewModel viewModel;
    /**
     * Set true by hideProcessing and false by showProcessing. It is saved with the instance state
     * so onCreateView can put the loading overlay back after recreation.
     */
    private boolean processingAddArrangement = false;
    private boolean processingFiles;
    private boolean rehearsalMixAvailable = false;
    /**
     * Holds the user's choice only. Whether anything is imported also depends on
     * rehearsalMixAvailable and on the arrangement having a rehearsal mix id.
     */
    private boolean importRehearsalMixSelected;
    private boolean rehearsalPackAvailable = false;
    /**
     * Zero disables the rehearsal pack checkbox and shows its help button, even when rehearsal
     * packs are available.
     */
    private int rehearsalPackCount = 0;
    private boolean importRehearsalPackSelected;
    private boolean chartProAvailable = false;
    private int chartProCount = 0;
    private boolean importChartProSelected;
    private boolean praiseChartsSearching;
    private boolean lyricsSearching;
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    private Song song;
    private Arrangement arrangement;
    /**
     * Picks which options menu item is visible: save when false, next when true.
     */
    private boolean hasProperties;

    /**
     * The choice fields (importLyricsSelected, importChordChartSelected) are the user's wish. The
     * songHas fields come from the community song lookup, and both must be true for an import.
     */
    private boolean importLyricsSelected;
    private boolean songHasLyrics;
    private boolean importChordChartSelected;
    private boolean songHasChordSheet;

    private final View.OnKeyListener arrangementNameKeyListener = (v, keyCode, event) -> handleBackKeyClearFocus(v, keyCode, event);

    /**
     * Opens the popular recordings picker when the name field gains focus, but only for a song
     * with a positive CCLI id and an empty name. It is detached in onPause and attached again in
     * onResume and after an OK result.
     */
    private final View.OnFocusChangeListener arrangementNameFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (song.getCcliId() > 0) {
                    if (TextUtils.isEmpty(((EditText) v).getText())) {
                        Intent actIntent = AddArrangementPopularRecordingsActivity.newIntent(getActivity(), song);
                        popularRecordingsLauncher.launch(actIntent);
                    }
                }
            }
        }
    };

    // Clears focus when the back key is released, without consuming the event
    private boolean handleBackKeyClearFocus(View v, int keyCode, KeyEvent event) {
        // Posting defers clearFocus until the current key event has finished dispatching. Only the
        // release of the back key triggers it, so each press clears focus once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            v.post(new Runnable() {
                @Override
                public void run() {
                    v.clearFocus();
                }
            });
        }
        return false;
    }

    private final MaterialButtonToggleGroup.OnButtonCheckedListener keyModifierListener = (group, checkedId, isChecked) -> onKeyModifierChecked(group, checkedId, isChecked);

    private void onKeyModifierChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // Unchecked notifications are ignored. Only a button becoming checked refreshes the capo
        // info, whose "m" suffix depends on which modifier is checked.
        if (!isChecked) {
            return;
        }
        if (checkedId == R.id.major_toggle_button || checkedId == R.id.minor_toggle_button) {
            updateCapoKeyInfo();
        }
    }

    /**
     * Records the choice and stores it through SongsUtils. onCreate reads that stored value back
     * as the starting choice when there is no saved instance state. The other import checkbox
     * listeners below follow the same pattern.
     */
    private final CompoundButton.OnCheckedChangeListener lyricsCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            importLyricsSelected = isChecked;
            SongsUtils.setImportCcliLyrics(getContext(), isChecked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener chordChartCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            importChordChartSelected = isChecked;
            SongsUtils.setImportCcliChordChart(getContext(), isChecked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener rehearsalMixCheckedListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            importRehearsalMixSelected = isChecked;
            SongsUtils.setImportRehearsalMix(getContext(), isChecked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener rehearsalPackCheckedListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            importRehearsalPackSelected = isChecked;
            SongsUtils.setImportRehearsalPack(getContext(), isChecked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener chartProCheckedListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    importChartProSelected = isChecked;
                    SongsUtils.setImportChartPro(getContext(), isChecked);
                }
            };

    private final CompoundButton.OnCheckedChangeListener praiseChartsCheckedListener = (buttonView, isChecked) -> onPraiseChartsCheckedChanged(buttonView, isChecked);

    /**
     * The tag is the Integer index assigned in populatePraiseCharts. Selection is kept on the
     * purchase object itself, and saveArrangement later filters the list with
     * getSelectedPraiseChartsPurchases.
     */
    private void onPraiseChartsCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int index = ((Integer) buttonView.getTag()).intValue();
        PraiseChartsPurchase praiseChartsPurchase = praiseChartsPurchases.get(index);
        praiseChartsPurchase.setSelected(isChecked);
    }

    /**
     * Registered while the fragment is being constructed, because registerForActivityResult must
     * be called before the fragment is created. Both onCreate and the name focus listener launch
     * it.
     */
    private final ActivityResultLauncher<Intent> popularRecordingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPopularRecordingsResult(result));

    /**
     * Only RESULT_OK changes anything. If a rehearsal_mix_song extra is present, a new arrangement
     * is built from it and linked to the song. Otherwise only the returned name is applied,
     * keeping the current keys. Any other result code leaves the arrangement and the views
     * untouched.
     */
    private void onPopularRecordingsResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            arrangementName.setOnFocusChangeListener(arrangementNameFocusListener);
            if (result.getData() != null) {
                RehearsalMixSong rms = result.getData().getParcelableExtra("rehearsal_mix_song");
                String name = result.getData().getStringExtra("arrangement_name");
                if (rms != null) {
                    arrangement = Arrangement.createNewArrangement(rms);
                    arrangement.setSongId(song.getId());
                } else {
                    replaceArrangement(name);
                }
                updateViewsFromArrangement();
            }
        }
    }

    /**
     * Builds a fresh arrangement that keeps only the song id, the given name and the existing key
     * list. No other field of the previous arrangement is carried over. The name may be null, as
     * when the clear button calls this.
     */
    private void replaceArrangement(String name) {
        List<Key> keys = arrangement.getKeys();
        arrangement = Arrangement.createNewArrangement();
        arrangement.setSongId(song.getId());
        arrangement.setName(name);
        arrangement.setKeys(keys);
    }

    private void onStartKeyClick(View startKeySelectionView) {
        // The start key popup receives the view model's full key list, always in major form.
        startKeyPopup.show(startKeySelectionView, getActivity(), viewModel.getKeys(), false);
    }

    private void onCapoKeyClick(View capoKeySelectionView) {
        // The capo popup receives the alternate keys together with the current minor toggle, so
        // its entries match the chosen modifier.
        capoKeyPopup.show(capoKeySelectionView, getActivity(), viewModel.getAlternateKeys(), isMinorKeySelected());
    }

    private void onRehearsalPackHelpClick(View view) {
        showRehearsalPackLicensesExceededDialog();
    }

    private void onChartProHelpClick(View view) {
        showChartProLicensesExceededDialog();
    }

    private void showRehearsalPackLicensesExceededDialog() {
        PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.song_rehearsal_pack_licenses_exceeded_title,
                R.string.song_rehearsal_pack_licenses_exceeded_message)
                .show(getChildFragmentManager(),
                        PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showChartProLicensesExceededDialog() {
        PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.song_chart_pro_licenses_exceeded_title,
                R.string.song_chart_pro_licenses_exceeded_message)
                .show(getChildFragmentManager(),
                        PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void onClearArrangementNameClick(View view) {
        // Rebuilds the arrangement only when there is text to clear, so an empty field keeps its
        // current arrangement.
        if (!TextUtils.isEmpty(arrangementName.getText())) {
            replaceArrangement(null);
            updateViewsFromArrangement();
        }
        // For CCLI songs, the posted call drops focus and hides the keyboard on a later turn of
        // the message loop. The field is left empty and unfocused instead of sitting focused after
        // the click.
        if (song.getCcliId() > 0) {
            arrangementName.post(() -> dismissNameInput());
        }
    }

    private void dismissNameInput() {
        arrangementName.clearFocus();
        hideKeyboard();
    }


    private void updateArrangementFromInputs() {
        // Without a view there are no inputs to read, so the arrangement is left as it is.
        if (getView() == null) {
            return;
        }
        // non-key related inputs
        arrangement.setImportCcliLyrics(ccliConnectedFlag && songHasLyrics && importLyricsSelected);
        // Each import flag combines the user's choice with availability, so a stored true choice
        // never imports from an unavailable source. For example, with CCLI connected and lyrics
        // chosen but songHasLyrics false, the lyrics flag is false.
        arrangement.setImportCcliChordCharts(ccliConnectedFlag && songHasChordSheet && importChordChartSelected);
        // An empty name field falls back to the default arrangement name string, so the saved
        // arrangement always has a name.
        arrangement.setName((arrangementName.getText() != null && !arrangementName.getText().toString().equals("")) ?
                arrangementName.getText().toString() : getResources().getString(R.string.song_default_arrangement_name));
        arrangement.setImportRehearsalMix(
                rehearsalMixAvailable && importRehearsalMixSelected && !TextUtils.isEmpty(arrangement.getRehearsalMixId()));
        // Rehearsal pack and chart pro also need a count above zero. All three rehearsal-related
        // imports require a non-empty rehearsal mix id on the arrangement.
        arrangement.setImportRehearsalPack(
                rehearsalPackAvailable && rehearsalPackCount > 0 && importRehearsalPackSelected && !TextUtils.isEmpty(arrangement.getRehearsalMixId()));
        arrangement.setImportChartPro(
                chartProAvailable && chartProCount > 0 && importChartProSelected && !TextUtils.isEmpty(arrangement.getRehearsalMixId()));

        // key related inputs
        Key selectedKey = arrangement.getKeys().get(0);
        // Only the first key of the arrangement is edited, so the key list must not be empty. The
        // starting key name is rebuilt from the start key text plus the minor toggle.
        boolean isMinorSelected = isMinorKeySelected();
        selectedKey.setStarting(Key.generateKeyName(startKey.getText().toString(), isMinorSelected));
        // Alternate keys are rebuilt from scratch on every call. They are added only when a
        // starting key exists, so capo selections are dropped when no start key is set.
        selectedKey.getAlternateKeys().clear();
        if (!TextUtils.isEmpty(selectedKey.getStarting())) {
            for (Key capoKey : viewModel.getAlternateKeys()) {
                if (capoKey.isSelected()) {
                    AlternateKey ak = new AlternateKey();
                    ak.setKey(capoKey.getName());
                    // The label is "Capo " followed by the semitone shift the view model computes
                    // for that key. A shift of 3, for example, gives "Capo 3".
                    ak.setName("Capo " + getCapoFret(capoKey.getName()));
                    selectedKey.getAlternateKeys().add(ak);
                }
            }
        }
    }

    private String getCapoFret(String capoKey) {
        return String.valueOf(viewModel.calculateSemitoneShift(capoKey));
    }

    private void populatePraiseCharts() {
        // Rows are rebuilt from scratch on every call. The status section (searching or
        // unavailable) is shown only when there are no purchases.
        praiseChartsAvailableSection.removeAllViews();
        if (praiseChartsPurchases.size() > 0) {
            int index = 0;

            for (PraiseChartsPurchase pcp : praiseChartsPurchases) {
                View importItemView = getLayoutInflater().inflate(R.layout.praise_charts_selection_item, null);
                TextView importLabel = importItemView.findViewById(R.id.import_praise_charts_label);
                importLabel.setText(String.format(getString(R.string.song_import_praise_charts_with_info_label), pcp.getArtist()));
                CheckBox importCheckBox = importItemView.findViewById(R.id.import_praise_charts_checkbox);
                // The checked state is set before the listener is attached, so restoring a row
                // does not run onPraiseChartsCheckedChanged.
                importCheckBox.setChecked(pcp.isSelected());
                importCheckBox.setTag(Integer.valueOf(index));
                importCheckBox.setOnCheckedChangeListener(praiseChartsCheckedListener);
                praiseChartsAvailableSection.addView(importItemView);
                index++;
            }
            praiseChartsStatusSection.setVisibility(View.GONE);
        } else {
            praiseChartsStatusSection.setVisibility(View.VISIBLE);
        }
    }

    private void updateCapoKeyInfo() {
        // Joins the names of the selected capo keys with ", " and appends "m" to each when minor
        // is checked. Selected A and B in minor give "Am, Bm"; with none selected the text is
        // empty.
        StringBuilder sb = new StringBuilder();
        for (Key capoKey : viewModel.getAlternateKeys()) {
            if (capoKey.isSelected()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(capoKey.getName());
                if (isMinorKeySelected()) {
                    sb.append("m");
                }
            }
        }
        capoKeyInfo.setText(sb.toString());
    }

    private void updateViewsFromArrangement() {
        // Fills the views from the first key of the arrangement. A minor starting key checks the
        // minor toggle, and any other key checks major. The toggle is set without its listener
        // because the capo info is refreshed once at the end.
        if (arrangement != null) {
            songTitle.setText(song.getTitle());
            arrangementName.setText(arrangement.getName());
            arrangementName.setSelection(arrangementName.getText().length());

            Key selectedKey = arrangement.getKeys().get(0);
            if (!TextUtils.isEmpty(selectedKey.getStarting())) {
                startKey.setText(Key.getBaseKeyName(selectedKey.getStarting()));
                if (Key.isKeyMinor(selectedKey.getStarting())) {
                    checkToggleWithoutListener(keyModifierSection, keyModifierListener, R.id.minor_toggle_button);
                } else {
                    checkToggleWithoutListener(keyModifierSection, keyModifierListener, R.id.major_toggle_button);
                }
                capoKeySection.setVisibility(View.VISIBLE);
                // The view model is told the base key name, so its key lists mark the same key the
                // arrangement holds.
                viewModel.selectKey(Key.getBaseKeyName(selectedKey.getStarting()));
            } else {
                startKey.setText(startKey.getText());
                checkToggleWithoutListener(keyModifierSection, keyModifierListener, R.id.major_toggle_button);
                // With no starting key, the capo section is hidden and the view model selects the
                // "none" entry.
                capoKeySection.setVisibility(View.GONE);
                viewModel.selectKey(getString(R.string.key_none_text));
            }
        }
        // Every section is refreshed after the key views, whether or not an arrangement was
        // present. The PraiseCharts rows are rebuilt on a posted call.
        updateCapoKeyInfo();
        updateLyricsAndChordChartSections();
        updateProcessingIndicator();
        updateRehearsalMixSection();
        updateRehearsalPackSection();
        updateChartProSection();
        postPraiseChartsUpdate();
    }

    private void updateLyricsAndChordChartSections() {
        // Both sections are hidden unless the organization is CCLI connected. The labels switch to
        // the unavailable text when the song has no lyrics or chord sheet.
        importLyricsSection.setVisibility(ccliConnectedFlag ? View.VISIBLE : View.GONE);
        importLyricsLabel.setText(getString(songHasLyrics ? R.string.song_import_lyrics_label
                : R.string.add_song_lyrics_unavailable_text));
        importLyricsSection.setEnabled(ccliConnectedFlag && songHasLyrics);
        importLyricsCheckBox.setEnabled(ccliConnectedFlag && songHasLyrics);
        // The box is checked silently so that showing it unchecked while unavailable does not
        // write false into importLyricsSelected or the stored preference.
        setCheckedSilently(importLyricsCheckBox, lyricsCheckedListener, (importLyricsSelected && ccliConnectedFlag && songHasLyrics));

        importChordChartSection.setVisibility(ccliConnectedFlag ? View.VISIBLE : View.GONE);
        importChordChartLabel.setText(getString(songHasChordSheet ? R.string.song_download_chord_chart_label
                : R.string.add_song_chord_chart_unavailable_text));
        importChordChartSection.setEnabled(ccliConnectedFlag && songHasChordSheet);
        downloadChordChartCheckBox.setEnabled(ccliConnectedFlag && songHasChordSheet);
        setCheckedSilently(downloadChordChartCheckBox, chordChartCheckedListener, (importChordChartSelected && ccliConnectedFlag && songHasChordSheet));
    }

    private void updateProcessingIndicator() {
        // The indicator is shown while processingFiles is true and hidden otherwise. Visibility is
        // only set when it differs from the current state.
        if (processingFiles) {
            if (processingFilesIndicator.getVisibility() != View.VISIBLE) {
                processingFilesIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (processingFilesIndicator.getVisibility() != View.GONE) {
                processingFilesIndicator.setVisibility(View.GONE);
            }
        }
    }

    private void updateRehearsalMixSection() {
        // Shown only when the arrangement has a rehearsal mix id and a rehearsal mix is available.
        // The checkbox appears checked only when the stored choice is also true.
        importRehearsalMixSection.setVisibility(!TextUtils.isEmpty(arrangement.getRehearsalMixId())
                && rehearsalMixAvailable ? View.VISIBLE : View.GONE);
        importRehearsalMixCheckBox.setEnabled(!TextUtils.isEmpty(arrangement.getRehearsalMixId()) && rehearsalMixAvailable);
        setCheckedSilently(importRehearsalMixCheckBox, rehearsalMixCheckedListener,
                (importRehearsalMixSelected && !TextUtils.isEmpty(arrangement.getRehearsalMixId()) && rehearsalMixAvailable));
    }

    private void updateRehearsalPackSection() {
        // The section can show while the checkbox stays disabled: with packs available but a count
        // of 0, the box is disabled and unchecked, and the help button appears and opens the
        // licenses dialog.
        importRehearsalPackSection.setVisibility(!TextUtils.isEmpty(arrangement.getRehearsalMixId())
                && rehearsalPackAvailable ? View.VISIBLE : View.GONE);
        importRehearsalPackCheckBox.setEnabled(!TextUtils.isEmpty(arrangement.getRehearsalMixId())
                && rehearsalPackAvailable && rehearsalPackCount > 0);
        setCheckedSilently(importRehearsalPackCheckBox, rehearsalPackCheckedListener,
                (importRehearsalPackSelected && !TextUtils.isEmpty(arrangement.getRehearsalMixId())
                        && rehearsalPackAvailable && rehearsalPackCount > 0));

        rehearsalPackHelpButton.setVisibility((rehearsalPackCount > 0) ? View.GONE : View.VISIBLE);
    }

    private void updateChartProSection() {
        // Mirrors the rehearsal pack rules using the chart pro availability and count.
        importChartProSection.setVisibility(!TextUtils.isEmpty(arrangement.getRehearsalMixId())
                && chartProAvailable ? View.VISIBLE : View.GONE);
        importChartProCheckBox.setEnabled(!TextUtils.isEmpty(arrangement.getRehearsalMixId())
                && chartProAvailable && chartProCount > 0);
        setCheckedSilently(importChartProCheckBox, chartProCheckedListener,
                (importChartProSelected && !TextUtils.isEmpty(arrangement.getRehearsalMixId())
                        && chartProAvailable && chartProCount > 0));

        chartProHelpButton.setVisibility((chartProCount > 0) ? View.GONE : View.VISIBLE);
    }

    private void checkToggleWithoutListener(MaterialButtonToggleGroup group,
                                            MaterialButtonToggleGroup.OnButtonCheckedListener listener,
                                            int id) {
        // Detaching the listener during a programmatic check keeps onKeyModifierChecked from
        // running, so a render does not trigger a capo info refresh.
        group.removeOnButtonCheckedListener(listener);
        group.check(id);
        group.addOnButtonCheckedListener(listener);
    }

    private void postPraiseChartsUpdate() {
        // Posted to the section's queue, so the rows are built from whatever praiseChartsPurchases
        // holds when the call runs.
        praiseChartsAvailableSection.post(() -> populatePraiseCharts());
    }

    /**
     * The argument keys set here are the ones onCreate reads back with requireArguments.
     */
    public static AddArrangementSummaryInfoFragment newInstance(Song song, Arrangement arrangement, boolean hasProperties) {
        AddArrangementSummaryInfoFragment fragment = new AddArrangementSummaryInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("song", song);
        args.putParcelable("arrangement", arrangement);
        args.putBoolean("has_properties", hasProperties);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets code set the checkbox state without the listener persisting it as a user choice.
     */
    private void setCheckedSilently(CheckBox checkbox, CompoundButton.OnCheckedChangeListener listener, boolean isChecked) {
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(isChecked);
        checkbox.setOnCheckedChangeListener(listener);
    }

    /**
     * The setters below each store their value and redraw only the section that depends on it.
     */
    private void setRehearsalMixAvailable(boolean rehearsalMixAvailable) {
        this.rehearsalMixAvailable = rehearsalMixAvailable;
        updateRehearsalMixSection();
    }

    private void setRehearsalPackAvailable(boolean rehearsalPackAvailable) {
        this.rehearsalPackAvailable = rehearsalPackAvailable;
        updateRehearsalPackSection();
    }

    private void setRehearsalPackCount(int rehearsalPackCount) {
        this.rehearsalPackCount = rehearsalPackCount;
        updateRehearsalPackSection();
    }

    private void setChartProAvailable(boolean chartProAvailable) {
        this.chartProAvailable = chartProAvailable;
        updateChartProSection();
    }

    private void setChartProCount(int chartProCount) {
        this.chartProCount = chartProCount;
        updateChartProSection();
    }

    /**
     * One flag drives both the lyrics and the chord chart indicators, since a single community
     * song lookup supplies both. INVISIBLE keeps each checkbox's space, so the row does not shift
     * while swapping with the indicator.
     */
    private void setLyricsSearching(boolean lyricsSearching) {
        this.lyricsSearching = lyricsSearching;
        importLyricsCheckBox.setVisibility(lyricsSearching ? View.INVISIBLE : View.VISIBLE);
        searchingLyricsIndicator.setVisibility(lyricsSearching ? View.VISIBLE : View.INVISIBLE);
        downloadChordChartCheckBox.setVisibility(lyricsSearching ? View.INVISIBLE : View.VISIBLE);
        searchingChordChartsIndicator.setVisibility(lyricsSearching ? View.VISIBLE : View.INVISIBLE);
    }

    private void setPraiseChartsSearching(boolean praiseChartsSearching) {
        this.praiseChartsSearching = praiseChartsSearching;
        praiseChartsStatusCheckbox.setVisibility(praiseChartsSearching ? View.INVISIBLE : View.VISIBLE);
        praiseChartsSearchingIndicator.setVisibility(praiseChartsSearching ? View.VISIBLE : View.INVISIBLE);
        // When not searching, the label reads unavailable. It is visible only when
        // populatePraiseCharts leaves the status section shown, which means the list is empty.
        praiseChartsStatusLabel.setText(praiseChartsSearching ? R.string.song_import_praise_charts_searching_label
                : R.string.song_import_praise_charts_unavailable_label);
    }

    private void setProcessingFiles(boolean processingFiles) {
        this.processingFiles = processingFiles;
        updateProcessingIndicator();
    }

    @Override
    public void showProcessing() {
        // Clears processingAddArrangement, turns the options menu back on and hides the loading
        // overlay.
        processingAddArrangement = false;
        setHasOptionsMenu(true);
        PCOAnimationUtils.hideLoading(runningAddArrangementOverlay);
    }

    @Override
    public void hideProcessing() {
        // Sets processingAddArrangement, removes the options menu so save or next cannot be
        // pressed again, and shows the loading overlay. onCreateView calls it when the restored
        // flag is true.
        processingAddArrangement = true;
        setHasOptionsMenu(false);
        PCOAnimationUtils.showLoading(runningAddArrangementOverlay);
    }

    private void saveArrangement() {
        // Inputs are written into the arrangement before the event is built, so the event carries
        // the current name, keys and import flags along with only the selected purchases.
        hideKeyboard();
        updateArrangementFromInputs();
        ArrayList<PraiseChartsPurchase> selectedPraiseChartsPurchases =
                PraiseChartsPurchase.getSelectedPraiseChartsPurchases(praiseChartsPurchases);
        getScopedBus().post(new AddArrangementSaveSummaryInfoEvent(arrangement, selectedPraiseChartsPurchases));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance. An arrangement restored in onCreateView from saved
        // state replaces this one later.
        song = requireArguments().getParcelable(
                "song");
        arrangement = requireArguments().getParcelable(
                "arrangement");
        hasProperties = requireArguments().getBoolean(
                "has_properties");
        // On first creation, the import choices come from the stored preferences and a CCLI song
        // opens the popular recordings picker straight away. On recreation, the choices come from
        // the saved bundle.
        if (savedInstanceState == null) {
            importLyricsSelected = SongsUtils.isImportCcliLyrics(getActivity());
            importChordChartSelected = SongsUtils.isImportCcliChordChart(getActivity());
            importRehearsalMixSelected = SongsUtils.isImportRehearsalMix(getActivity());
            importRehearsalPackSelected = SongsUtils.isImportRehearsalPack(getActivity());
            importChartProSelected = SongsUtils.isImportChartPro(getActivity());

            if (song.getCcliId() > 0) {
                Intent actIntent = AddArrangementPopularRecordingsActivity.newIntent(getActivity(), song);
                popularRecordingsLauncher.launch(actIntent);
            }
        } else {
            importLyricsSelected = savedInstanceState.getBoolean("saved_import_song_select_lyrics");
            importChordChartSelected = savedInstanceState.getBoolean("saved_import_song_select_chord_chart");
            importRehearsalMixSelected = savedInstanceState.getBoolean("saved_import_rehearsal_mix");
            importRehearsalPackSelected = savedInstanceState.getBoolean("saved_import_rehearsal_pack");
            importChartProSelected = savedInstanceState.getBoolean("saved_import_chart_pro");
        }
        setHasOptionsMenu(true);
        // Registration lets onKeySelectedEvent receive picks from the key popups.
        getScopedBus().register(this);

        viewModel = new ViewModelProvider(this).get(AddArrangementSummaryInfoViewModel.class);
        startKeyPopup = new KeySelectionPopup(false, false);
        capoKeyPopup = new KeySelectionPopup(true, false);

        // The current organization supplies ccliConnectedFlag through onOrganizationChanged.
        viewModel.getOrganization(organizationDataHelper.getCurrentOrganizationId(getActivity()),
                organizationDataHelper).observe(this, organization -> onOrganizationChanged(organization));
        viewModel.getCommunitySong().observe(this, communitySong -> onCommunitySongChanged(communitySong));
        viewModel.getCommunitySongLoaded().observe(this, isSearching -> onLyricsSearchingChanged(isSearching));
        // The community song lookup runs only on first creation and only for a positive CCLI id.
        // Otherwise songHasLyrics and songHasChordSheet keep their default of false.
        if (savedInstanceState == null && song.getCcliId() > 0) {
            viewModel.loadCommunitySong(song.getCcliId());
        }
        // PraiseCharts observers are attached only when PraiseCharts is reported as enabled, so
        // otherwise the purchase list stays empty.
        if (peopleDataHelper.isPraiseChartsEnabled(getActivity())) {
            viewModel.getPraiseChartsPurchases().observe(this, purchases -> onPraiseChartsPurchasesChanged(purchases));
            viewModel.getPraiseChartsPurchasesLoaded().observe(this, isSearching -> onPraiseChartsSearchingChanged(isSearching));
            if (savedInstanceState == null) {
                viewModel.loadPraiseCharts(song.getTitle(), song.getCcliId());
            }
        }
        viewModel.getFilesProcessing().observe(this, isProcessing -> onProcessingFilesChanged(isProcessing));
        viewModel.getRehearsalMixAvailable().observe(this, isAvailable -> onRehearsalMixAvailableChanged(isAvailable));
        viewModel.getRehearsalPackAvailable().observe(this, isAvailable -> onRehearsalPackAvailableChanged(isAvailable));
        viewModel.getChartProAvailable().observe(this, isAvailable -> onChartProAvailableChanged(isAvailable));
        viewModel.getRehearsalPackCount().observe(this, packCount -> onRehearsalPackCountChanged(packCount));
        viewModel.getChartProCount().observe(this, packCount -> onChartProCountChanged(packCount));
        // This load feeds the file processing, availability and count observers attached just
        // above.
        if (savedInstanceState == null) {
            viewModel.loadMultiTracks(organizationDataHelper.getCurrentOrganizationId(getActivity()), peopleDataHelper.getCurrentPersonId(getActivity()));
        }
    }

    private void onOrganizationChanged(Organization organization) {
        // A null organization hides both sections but leaves ccliConnectedFlag unchanged.
        if (organization != null) {
            ccliConnectedFlag = organization.isCcliConnected();
            updateLyricsAndChordChartSections();
        } else {
            importLyricsSection.setVisibility(View.GONE);
            importChordChartSection.setVisibility(View.GONE);
        }
    }

    private void onCommunitySongChanged(CommunitySong communitySong) {
        // A missing community song is treated as having neither lyrics nor a chord sheet.
        if (communitySong != null) {
            songHasLyrics = communitySong.isHasLyrics();
            songHasChordSheet = communitySong.isHasChordSheet();
        } else {
            songHasLyrics = false;
            songHasChordSheet = false;
        }
        updateLyricsAndChordChartSections();
    }

    private void onLyricsSearchingChanged(Boolean isSearching) {
        // Null is treated as not searching. The Boolean and Integer observers below default null
        // the same way, to false or 0.
        setLyricsSearching((isSearching != null) ? isSearching : false);
    }

    private void onPraiseChartsPurchasesChanged(List<PraiseChartsPurchase> purchases) {
        // The list is cleared in every case, but the rows are rebuilt only when a non-null list
        // arrives.
        praiseChartsPurchases.clear();
        if (purchases != null) {
            praiseChartsPurchases.addAll(purchases);
            postPraiseChartsUpdate();
        }
    }

    private void onPraiseChartsSearchingChanged(Boolean isSearching) {
        setPraiseChartsSearching((isSearching != null) ? isSearching : false);
    }

    private void onProcessingFilesChanged(Boolean isProcessing) {
        setProcessingFiles((isProcessing != null) ? isProcessing : false);
    }

    private void onRehearsalMixAvailableChanged(Boolean isAvailable) {
        setRehearsalMixAvailable((isAvailable != null) ? isAvailable : false);
    }

    private void onRehearsalPackAvailableChanged(Boolean isAvailable) {
        setRehearsalPackAvailable((isAvailable != null) ? isAvailable : false);
    }

    private void onChartProAvailableChanged(Boolean isAvailable) {
        setChartProAvailable((isAvailable != null) ? isAvailable : false);
    }

    private void onRehearsalPackCountChanged(Integer packCount) {
        // A null count becomes 0, which disables the rehearsal pack checkbox and shows the help
        // button.
        setRehearsalPackCount((packCount != null) ? packCount.intValue() : 0);
    }

    private void onChartProCountChanged(Integer packCount) {
        setChartProCount((packCount != null) ? packCount.intValue() : 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both save and next are inflated here; onPrepareOptionsMenu decides which one is visible.
        inflater.inflate(R.menu.add_arrangement_summary_info, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // ButterKnife must bind before any view field is used below.
        View fragment = inflater.inflate(R.layout.add_arrangement_summary_info, container, false);
        ButterKnife.bind(this, fragment);

        // songTitle is display only here
        songTitle.setEnabled(false);
        songTitle.setPadding(songTitle.getPaddingLeft(), songTitle.getPaddingTop(), 0, songTitle.getPaddingBottom());
        clearSongTitleButton.setVisibility(View.GONE);

        // The key listener is attached here, but the focus listener is attached only in onResume.
        arrangementName.setOnKeyListener(arrangementNameKeyListener);
        if (song.getCcliId() > 0) {
            arrangementName.setHint(R.string.songs_create_new_arrangement_name_with_ccli_hint);
        }
        clearArrangementNameButton.setOnClickListener(view -> onClearArrangementNameClick(view));

        startKeySelection.setOnClickListener(view -> onStartKeyClick(view));

        // No modifier is checked until updateViewsFromArrangement checks one with the listener
        // detached.
        keyModifierSection.clearChecked();
        keyModifierSection.addOnButtonCheckedListener(keyModifierListener);

        capoKeySelection.setOnClickListener(view -> onCapoKeyClick(view));

        // The initial indicator states come from the searching fields, which the observers may
        // already have set.
        praiseChartsStatusCheckbox.setVisibility(praiseChartsSearching ? View.INVISIBLE : View.VISIBLE);
        praiseChartsSearchingIndicator.setVisibility(praiseChartsSearching ? View.VISIBLE : View.INVISIBLE);

        searchingLyricsIndicator.setVisibility(lyricsSearching ? View.VISIBLE : View.INVISIBLE);
        importLyricsCheckBox.setVisibility(lyricsSearching ? View.INVISIBLE : View.VISIBLE);
        importLyricsCheckBox.setOnCheckedChangeListener(lyricsCheckedListener);

        searchingChordChartsIndicator.setVisibility(lyricsSearching ? View.VISIBLE : View.INVISIBLE);
        downloadChordChartCheckBox.setVisibility(lyricsSearching ? View.INVISIBLE : View.VISIBLE);
        downloadChordChartCheckBox.setOnCheckedChangeListener(chordChartCheckedListener);

        importRehearsalMixCheckBox.setOnCheckedChangeListener(rehearsalMixCheckedListener);

        importRehearsalPackCheckBox.setOnCheckedChangeListener(rehearsalPackCheckedListener);
        rehearsalPackHelpButton.setOnClickListener(view -> onRehearsalPackHelpClick(view));

        importChartProCheckBox.setOnCheckedChangeListener(chartProCheckedListener);
        chartProHelpButton.setOnClickListener(view -> onChartProHelpClick(view));

        importPraiseChartsSection.setVisibility(peopleDataHelper.isPraiseChartsEnabled(getActivity()) ? View.VISIBLE : View.GONE);
        // The PraiseCharts section is visible only when PraiseCharts is enabled. It is disabled as
        // a whole, while each row has its own checkbox.
        importPraiseChartsSection.setEnabled(false);

        if (savedInstanceState != null) {

            // The saved arrangement includes the edits that onSaveInstanceState wrote back, so it
            // replaces the copy from the arguments.
            arrangement = savedInstanceState.getParcelable(
                    "saved_arrangement");
            processingAddArrangement = savedInstanceState.getBoolean(
                    "saved_processing_add_arrangement");

        }
        updateViewsFromArrangement();
        // Runs after the views are rendered so that the overlay covers the restored form.
        if (processingAddArrangement) {
            hideProcessing();
        }
        return fragment;
    }

    private boolean isMinorKeySelected() {
        // Returns false both when major is checked and when no button is checked.
        return keyModifierSection.getCheckedButtonId() == R.id.minor_toggle_button;
    }

    @Subscribe
    public void onKeySelectedEvent(KeySelectedEvent event) {
        int pos = 0;
        // A capo pick toggles the key at the event's position, so several capo keys can be
        // selected. The popup list and the info text are then refreshed.
        if (event.capo) {
            for (Key capoKey : viewModel.getAlternateKeys()) {
                if (event.position == pos) {
                    capoKey.setSelected(!capoKey.isSelected());
                }
                pos++;
            }
            if (capoKeyPopup != null) {
                capoKeyPopup.notifyKeysChanged();
            }
            updateCapoKeyInfo();
        } else {
            if (startKeyPopup != null) {
                startKeyPopup.dismiss();
            }
            // A start pick selects only the key at the event's position and clears every other
            // key. If no position matches, the first key is used. For example, position 2 selects
            // the third key.
            Key selectedKey = viewModel.getKeys().get(0);
            for (Key key : viewModel.getKeys()) {
                if (event.position == pos) {
                    key.setSelected(true);
                    selectedKey = key;
                } else {
                    key.setSelected(false);
                }
                pos++;
            }
            String noneText = getString(R.string.key_none_text);
            // Choosing the "none" entry empties the start key text and hides the capo section. The
            // arrangement itself changes only when updateArrangementFromInputs reads this text.
            startKey.setText(TextUtils.equals(noneText, selectedKey.getName())
                    ? "" : selectedKey.getName());
            capoKeySection.setVisibility(TextUtils.equals(noneText, selectedKey.getName())
                    ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both next and save run the same save path; any other item goes to the superclass.
        if (itemId != R.id.next && itemId != R.id.save) {
            return super.onOptionsItemSelected(item);
        }
        saveArrangement();
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Open popups are dismissed. The focus listener is removed so focus changes while the
        // fragment is not resumed cannot launch the recordings picker.
        if (startKeyPopup != null) {
            startKeyPopup.dismiss();
        }
        if (capoKeyPopup != null) {
            capoKeyPopup.dismiss();
        }
        arrangementName.setOnFocusChangeListener(null);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Exactly one of save and next is visible, chosen by hasProperties.
        menu.findItem(R.id.save).setVisible(!hasProperties);
        menu.findItem(R.id.next).setVisible(hasProperties);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.song_add_arrangement_title);
        }
        // Reattaching the listener here restores the picker trigger that onPause removed.
        arrangementName.setOnFocusChangeListener(arrangementNameFocusListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Inputs are written into the arrangement first, so the saved arrangement holds edits not
        // yet saved. Without a view that step returns early and the arrangement is saved as it
        // stands.
        updateArrangementFromInputs();
        outState.putParcelable("saved_arrangement", arrangement);
        outState.putBoolean("saved_processing_add_arrangement",
                processingAddArrangement);
        outState.putBoolean("saved_import_song_select_lyrics",
                importLyricsSelected);
        outState.putBoolean("saved_import_song_select_chord_chart",
                importChordChartSelected);
        outState.putBoolean("saved_import_rehearsal_mix",
                importRehearsalMixSelected);
        outState.putBoolean("saved_import_rehearsal_pack",
                importRehearsalPackSelected);
        outState.putBoolean("saved_import_chart_pro",
                importChartProSelected);
    }
}
