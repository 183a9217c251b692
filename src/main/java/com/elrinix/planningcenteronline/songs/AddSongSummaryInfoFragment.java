/*
 * Collects the summary details for a song being added (title, first arrangement name, starting key
 * with a major/minor toggle, capo alternate keys, and which optional file imports to request) and
 * posts them as an AddSongSaveSummaryInfoEvent on the scoped bus when the save or next menu item
 * is tapped. onCreate reads the song and mode from the arguments, takes checkbox choices from
 * stored preferences or saved state, and subscribes to view-model LiveData whose callbacks set
 * availability flags and redraw the matching section. onCreateView binds the views, and applySong
 * pushes the song and every cached flag into them. Checkbox listeners keep the selection fields
 * and stored preferences in step, while setCheckedSilently lets the updaters change boxes without
 * firing those listeners. copyFieldsToSong writes the view state back into the song, combining
 * each selection with its availability and licence flags, before a save or a state save.
 */
package com.elrinix.planningcenteronline.songs;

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
import com.elrinix.pco.models.songs.Song;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.songs.events.AddSongSaveSummaryInfoEvent;
import com.elrinix.planningcenteronline.songs.events.KeySelectedEvent;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

/**
 * Host screens drive the full-screen overlay through the ProcessingAware callbacks showProcessing
 * and hideProcessing.
 */
public class AddSongSummaryInfoFragment extends PlanningCenterOnlineBaseFragment
        implements ProcessingAware {


    public static final String TAG = AddSongSummaryInfoFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String BUNDLE_KEY_SONG = "song";
    private static final String BUNDLE_KEY_ADD_SONG_SOURCE = "add_song_source";
    private static final String BUNDLE_KEY_HAS_PROPERTIES = "has_properties";

    /**
     * Saved-state keys for the five import checkbox choices; on recreation onCreate reads these
     * instead of the stored preferences.
     */
    private static final String BUNDLE_KEY_SELECT_IMPORT_LYRICS = "saved_import_song_select_lyrics";
    private static final String BUNDLE_KEY_SELECT_IMPORT_CHORD_CHART = "saved_import_song_select_chord_chart";
    private static final String BUNDLE_KEY_SELECT_IMPORT_REHEARSAL_MIX = "saved_import_rehearsal_mix";
    private static final String BUNDLE_KEY_SELECT_IMPORT_REHEARSAL_PACK = "saved_import_rehearsal_pack";
    private static final String BUNDLE_KEY_SELECT_IMPORT_CHART_PRO = "saved_import_chart_pro";

    /**
     * Saved copy of the edited song and the overlay flag, restored in onCreateView before
     * applySong runs.
     */
    private static final String BUNDLE_KEY_SAVED_SONG = "saved_song";
    private static final String BUNDLE_KEY_SAVED_PROCESSING_ADD_SONG = "saved_processing_add_song";

    /**
     * Views injected by ButterKnife.bind in onCreateView; they are null before that call, so
     * nothing may touch them from onCreate.
     */
    @BindView(R.id.song_title)
    protected EditText songTitle;
    @BindView(R.id.clear_song_title)
    protected View clearSongTitleButton;
    @BindView(R.id.arrangement_name)
    protected EditText arrangementName;
    @BindView(R.id.clear_arrangement_name)
    protected View clearArrangementNameButton;
    @BindView(R.id.start_key_selection)
    protected View startKeySelection;
    @BindView(R.id.selected_start_key)
    protected TextView startKey;
    /**
     * Toggle group whose checked button decides major or minor; isMinorKeySelected reads it and
     * the capo text adds an "m" suffix from it.
     */
    @BindView(R.id.key_modifiers)
    protected MaterialButtonToggleGroup keyModifierSection;
    /**
     * Hidden whenever no starting key is chosen, so capo keys can only be picked once a starting
     * key exists.
     */
    @BindView(R.id.capo_key)
    protected View capoKeySection;
    @BindView(R.id.capo_key_selection)
    protected View capoKeySelection;
    @BindView(R.id.selected_capo_key_text)
    protected TextView capoKeyInfo;

    @BindView(R.id.import_lyrics_section)
    protected View importLyricsSection;
    @BindView(R.id.note_lyrics_unavailable_text)
    protected TextView importLyricsLabel;
    @BindView(R.id.searching_lyrics)
    protected View searchingLyricsIndicator;
    @BindView(R.id.import_lyrics_checkbox)
    protected CheckBox importLyricsCheckBox;

    @BindView(R.id.import_chord_chart_section)
    protected View importChordChartSection;
    @BindView(R.id.note_chord_chart_download_text)
    protected TextView importChordChartLabel;
    @BindView(R.id.searching_chord_charts)
    protected View searchingChordChartsIndicator;
    @BindView(R.id.download_chord_chart_checkbox)
    protected CheckBox downloadChordChartCheckBox;

    /**
     * Shown while the view model reports that files are being processed; see
     * updateProcessingFilesIndicator.
     */
    @BindView(R.id.processing_ccli_indicator)
    protected View processingFilesIndicator;

    @BindView(R.id.rehearsal_mix_section)
    protected View importRehearsalMixSection;
    @BindView(R.id.import_rehearsal_mix_checkbox)
    protected CheckBox importRehearsalMixCheckBox;

    @BindView(R.id.rehearsal_pack_section)
    protected View importRehearsalPackSection;
    @BindView(R.id.import_rehearsal_pack_checkbox)
    protected CheckBox importRehearsalPackCheckBox;
    @BindView(R.id.rehearsal_pack_purchase_nudge_button)
    protected View rehearsalPackHelpButton;

    @BindView(R.id.import_praise_charts_section)
    protected View importPraiseChartsSection;
    @BindView(R.id.searching_praise_charts)
    protected View praiseChartsSearchingIndicator;
    /**
     * Swapped with praiseChartsSearchingIndicator: one is visible while the other is invisible.
     */
    @BindView(R.id.praise_charts_status_checkbox)
    protected View praiseChartsStatusCheckbox;
    @BindView(R.id.praise_charts_status_section)
    protected View praiseChartsStatusSection;
    @BindView(R.id.praise_charts_status_label)
    protected TextView praiseChartsStatusLabel;
    /**
     * Container that updatePraiseChartsSection clears and refills with one checkbox row per
     * purchase.
     */
    @BindView(R.id.praise_charts_available_section)
    protected LinearLayout praiseChartsAvailableSection;

    @BindView(R.id.chart_pro_section)
    protected View importChartProSection;
    @BindView(R.id.import_chart_pro_checkbox)
    protected CheckBox importChartProCheckBox;
    @BindView(R.id.chart_pro_purchase_nudge_button)
    protected View chartProHelpButton;

    /**
     * Loading overlay that showProcessing hides and hideProcessing shows.
     */
    @BindView(R.id.running_add_song_overlay)
    protected View runningAddSongOverlay;

    // 0: the song title can be edited; 1: rehearsal mix, rehearsal pack and ChartPro imports are offered
    private int addSongSource;

    /**
     * Scoped to this fragment through ViewModelProvider(this), so it survives configuration
     * changes; its key and alternate-key lists carry the selection state in each Key's selected
     * flag.
     */
    private AddSongSummaryInfoViewModel viewModel;

    /**
     * The start and capo popups differ in their first constructor flag; picks from both come back
     * as KeySelectedEvent, told apart by its capo field.
     */
    private KeySelectionPopup startKeyPopup;
    private KeySelectionPopup capoKeyPopup;

    /**
     * Decides which menu item shows: next when true, save when false.
     */
    private boolean hasProperties;

    /**
     * Taken from the arguments, then replaced in onCreateView by the saved copy on recreation; the
     * code assumes it has at least one arrangement with at least one key, since it reads index 0
     * of both lists.
     */
    private Song song;

    /**
     * Availability flags from the organization and the community-song lookup; an import is only
     * requested when its flag and the user's choice are both true.
     */
    private boolean ccliConnected = false;
    private boolean songHasLyrics;
    private boolean songHasChordSheet;

    /**
     * The user's choices, which may stay true while the option is unavailable; the updaters and
     * copyFieldsToSong combine them with the availability flags instead of overwriting them.
     */
    private boolean importLyricsSelected;
    private boolean importChordChartSelected;

    /**
     * Saved across recreation; when true at restore, onCreateView calls hideProcessing to show the
     * overlay again.
     */
    private boolean processingAddSong = false;
    private boolean processingFiles;

    /**
     * Availability and licence counts for the mode-1 imports; a licence count of 0 or less
     * disables the checkbox and shows the help button.
     */
    private boolean rehearsalMixAvailable = false;
    private boolean importRehearsalMixSelected;

    private boolean rehearsalPackAvailable = false;
    private int rehearsalPackLicenses = 0;
    private boolean importRehearsalPackSelected;

    private boolean chartProAvailable = false;
    private int chartProLicenses = 0;
    private boolean importChartProSelected;

    /**
     * Searching flags cached so that onCreateView can put a rebuilt view in the same indicator
     * state.
     */
    private boolean praiseChartsSearching = false;

    private boolean lyricsSearching = false;

    /**
     * The fragment's own list of purchases; row checkboxes set each purchase's selected flag
     * through its index, and saveSong sends only the selected ones.
     */
    private List<PraiseChartsPurchase> praiseChartsPurchases = new ArrayList<>();

    /**
     * Helpers taken from their factories when the fragment is constructed.
     */
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    private PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws if no arguments were set, so the fragment must be built through
        // newInstance.
        song = requireArguments().getParcelable(BUNDLE_KEY_SONG);
        addSongSource = requireArguments().getInt(BUNDLE_KEY_ADD_SONG_SOURCE);
        hasProperties = requireArguments().getBoolean(BUNDLE_KEY_HAS_PROPERTIES);

        // On a fresh start the choices come from stored preferences; on recreation they come from
        // the saved bundle.
        if (savedInstanceState == null) {
            importLyricsSelected = SongsUtils.isImportCcliLyrics(getActivity());
            importChordChartSelected = SongsUtils.isImportCcliChordChart(getActivity());

            importRehearsalMixSelected = SongsUtils.isImportRehearsalMix(getActivity());
            importRehearsalPackSelected = SongsUtils.isImportRehearsalPack(getActivity());
            importChartProSelected = SongsUtils.isImportChartPro(getActivity());

        } else {
            importLyricsSelected = savedInstanceState.getBoolean(BUNDLE_KEY_SELECT_IMPORT_LYRICS);
            importChordChartSelected = savedInstanceState.getBoolean(BUNDLE_KEY_SELECT_IMPORT_CHORD_CHART);
            importRehearsalMixSelected = savedInstanceState.getBoolean(BUNDLE_KEY_SELECT_IMPORT_REHEARSAL_MIX);
            importRehearsalPackSelected = savedInstanceState.getBoolean(BUNDLE_KEY_SELECT_IMPORT_REHEARSAL_PACK);
            importChartProSelected = savedInstanceState.getBoolean(BUNDLE_KEY_SELECT_IMPORT_CHART_PRO);
        }

        // Registering on the scoped bus is what delivers KeySelectedEvent to onKeySelectedEvent.
        setHasOptionsMenu(true);
        getScopedBus().register(this);

        viewModel = new ViewModelProvider(this).get(AddSongSummaryInfoViewModel.class);

        startKeyPopup = new KeySelectionPopup(false, false);
        capoKeyPopup = new KeySelectionPopup(true, false);

        // Observers use the fragment as lifecycle owner, and LiveData only delivers to started
        // observers, which for a fragment is after onCreateView; the callbacks can therefore touch
        // bound views.
        viewModel.getOrganization(organizationDataHelper.getCurrentOrganizationId(getActivity()), organizationDataHelper).observe(this, this::applyOrganization);
        viewModel.getCommunitySong().observe(this, this::applyCcliSongInfo);
        viewModel.getCommunitySongLoaded().observe(this, this::onLyricsSearchingChanged);

        // The lookup starts only on first creation and only for a positive id; on recreation the
        // retained view model redelivers its latest values to the new observers.
        if (savedInstanceState == null && song.getCcliId() > 0) {
            viewModel.loadCommunitySong(song.getCcliId());
        }

        // Purchase observers and the search are wired only when the people helper reports the
        // feature enabled; otherwise the list stays empty and the section is hidden.
        if (peopleDataHelper.isPraiseChartsEnabled(getActivity())) {
            viewModel.getPraiseChartsPurchases().observe(this, this::applyPraiseChartsPurchases);
            viewModel.getPraiseChartsPurchasesLoaded().observe(this, this::onPraiseChartsSearchingChanged);

            if (savedInstanceState == null) {
                viewModel.loadPraiseCharts(song.getTitle(), song.getCcliId());
            }
        }

        // File processing, availability and licence counts matter only in mode 1, so they are
        // observed and loaded only there.
        if (addSongSource == 1) {

            viewModel.getFilesProcessing().observe(this, this::onProcessingFilesChanged);
            viewModel.getRehearsalMixAvailable().observe(this, this::onRehearsalMixAvailableChanged);
            viewModel.getRehearsalPackAvailable().observe(this, this::onRehearsalPackAvailableChanged);
            viewModel.getChartProAvailable().observe(this, this::onChartProAvailableChanged);
            viewModel.getRehearsalPackCount().observe(this, this::onRehearsalPackLicensesChanged);
            viewModel.getChartProCount().observe(this, this::onChartProLicensesChanged);

            if (savedInstanceState == null) {
                viewModel.loadMultiTracks(organizationDataHelper.getCurrentOrganizationId(getActivity()), peopleDataHelper.getCurrentPersonId(getActivity()));
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.add_song_summary_info, container, false);

        // Binding has to come before any use of the annotated view fields below.
        ButterKnife.bind(this, v);

        // The title is editable only in mode 0; in any other mode the clear button is gone and the
        // right padding is set to 0.
        songTitle.setEnabled(addSongSource == 0);
        songTitle.setOnKeyListener(backKeyListener);
        if (addSongSource != 0) {
            songTitle.setPadding(songTitle.getPaddingLeft(), songTitle.getPaddingTop(), 0, songTitle.getPaddingBottom());
        }
        clearSongTitleButton.setVisibility(addSongSource == 0 ? View.VISIBLE : View.GONE);
        // Both clear buttons only clear text that is not empty, so an already empty field gets no
        // setText call.
        clearSongTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(songTitle.getText())) {
                    songTitle.setText(null);
                }
            }
        });

        arrangementName.setOnKeyListener(backKeyListener);
        clearArrangementNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(arrangementName.getText())) {
                    arrangementName.setText(null);
                }
            }
        });

        startKeySelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup lists the view model's keys; the pick is handled in
                // onKeySelectedEvent, not here.
                startKeyPopup.show(view, getActivity(), viewModel.getKeys(), false);
            }
        });


        // The group is cleared before the listener is attached; applySong later checks a button
        // through checkKeyModifier, which keeps the listener from firing.
        keyModifierSection.clearChecked();
        keyModifierSection.addOnButtonCheckedListener(keyModifierListener);

        capoKeySelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capo popup receives the current minor state along with the alternate keys.
                capoKeyPopup.show(view, getActivity(), viewModel.getAlternateKeys(), isMinorKeySelected());
            }
        });

        // Apply the cached searching flags, as the setters only run when LiveData delivers a
        // value.
        praiseChartsStatusCheckbox.setVisibility(praiseChartsSearching ? View.INVISIBLE : View.VISIBLE);
        praiseChartsSearchingIndicator.setVisibility(praiseChartsSearching ? View.VISIBLE : View.INVISIBLE);

        searchingLyricsIndicator.setVisibility(lyricsSearching ? View.VISIBLE : View.INVISIBLE);
        importLyricsCheckBox.setVisibility(lyricsSearching ? View.INVISIBLE : View.VISIBLE);
        // Listeners are attached here once; the updaters then set checked states through
        // setCheckedSilently, so stored preferences are written only by user taps.
        importLyricsCheckBox.setOnCheckedChangeListener(lyricsCheckedListener);
        searchingChordChartsIndicator.setVisibility(lyricsSearching ? View.VISIBLE : View.INVISIBLE);
        downloadChordChartCheckBox.setVisibility(lyricsSearching ? View.INVISIBLE : View.VISIBLE);
        downloadChordChartCheckBox.setOnCheckedChangeListener(chordChartCheckedListener);

        importRehearsalMixCheckBox.setOnCheckedChangeListener(rehearsalMixCheckedListener);
        importRehearsalPackCheckBox.setOnCheckedChangeListener(rehearsalPackCheckedListener);
        importChartProCheckBox.setOnCheckedChangeListener(chartProCheckedListener);

        rehearsalPackHelpButton.setOnClickListener(this::onRehearsalPackHelpClicked);
        chartProHelpButton.setOnClickListener(this::onChartProHelpClicked);

        // The section shows only with the feature enabled, and the container itself is disabled.
        importPraiseChartsSection.setVisibility(peopleDataHelper.isPraiseChartsEnabled(getActivity()) ? View.VISIBLE : View.GONE);
        importPraiseChartsSection.setEnabled(false);

        // The saved song holds the edits that copyFieldsToSong made in onSaveInstanceState, so it
        // must replace the argument song before applySong runs.
        if (savedInstanceState != null) {
            song = savedInstanceState.getParcelable(BUNDLE_KEY_SAVED_SONG);
            processingAddSong = savedInstanceState.getBoolean(BUNDLE_KEY_SAVED_PROCESSING_ADD_SONG);
        }

        applySong(song);

        // Brings the overlay back after recreation when an add was in progress.
        if (processingAddSong) {
            hideProcessing();
        }

        return v;
    }

    /**
     * Semitone shift for the given key, used as the capo position.
     */
    private String getCapoKeyName(String key) {
        return String.valueOf(viewModel.calculateSemitoneShift(key));
    }

    /**
     * Only the minor button counts as minor; the major button, or no checked button at all, counts
     * as major.
     */
    private boolean isMinorKeySelected() {
        return keyModifierSection.getCheckedButtonId() == R.id.minor_toggle_button;
    }

    /**
     * These adapters turn a null LiveData value into false, or into 0 for licence counts, before
     * calling the setter.
     */
    private void onLyricsSearchingChanged(Boolean searching) {
        setLyricsSearching(searching != null ? searching : false);
    }

    private void onPraiseChartsSearchingChanged(Boolean searching) {
        setPraiseChartsSearching(searching != null ? searching : false);
    }

    private void onProcessingFilesChanged(Boolean filesProcessing) {
        setProcessingFiles(filesProcessing != null ? filesProcessing : false);
    }

    private void onRehearsalMixAvailableChanged(Boolean available) {
        setRehearsalMixAvailable(available != null ? available : false);
    }

    private void onRehearsalPackAvailableChanged(Boolean available) {
        setRehearsalPackAvailable(available != null ? available : false);
    }

    private void onChartProAvailableChanged(Boolean available) {
        setChartProAvailable(available != null ? available : false);
    }

    private void onRehearsalPackLicensesChanged(Integer licenses) {
        setRehearsalPackLicenses(licenses != null ? licenses : 0);
    }

    private void onChartProLicensesChanged(Integer licenses) {
        setChartProLicenses(licenses != null ? licenses : 0);
    }

    /**
     * Both help buttons open the matching licences-exceeded dialog; they are visible only while
     * the licence count is 0 or less.
     */
    private void onRehearsalPackHelpClicked(View view) {
        showRehearsalPackLicensesExceededDialog();
    }

    private void onChartProHelpClicked(View view) {
        showChartProLicensesExceededDialog();
    }

    // **************************************************************
    //
    //                  Setters
    //
    // **************************************************************

    public static AddSongSummaryInfoFragment newInstance(Song song, int addSongSource, boolean hasProperties) {
        // The code checks only the modes 0 and 1: 0 enables the title field, 1 enables the file
        // imports, and any other value enables neither.
        AddSongSummaryInfoFragment frag = new AddSongSummaryInfoFragment();
        Bundle b = new Bundle();
        b.putParcelable(BUNDLE_KEY_SONG, song);
        b.putInt(BUNDLE_KEY_ADD_SONG_SOURCE, addSongSource);
        b.putBoolean(BUNDLE_KEY_HAS_PROPERTIES, hasProperties);
        frag.setArguments(b);
        return frag;
    }


    /**
     * Each setter stores its value and then redraws the whole section, so the order in which
     * availability and licence counts arrive does not matter.
     */
    private void setChartProAvailable(boolean available) {
        chartProAvailable = available;
        updateChartProSection();
    }

    private void setChartProLicenses(int licenses) {
        chartProLicenses = licenses;
        updateChartProSection();
    }

    /**
     * Stores the flag and shows or hides the processing indicator to match.
     */
    private void setProcessingFiles(boolean filesProcessing) {
        processingFiles = filesProcessing;
        updateProcessingFilesIndicator();
    }

    /**
     * A null community song clears both flags, so the labels switch to the unavailable text and
     * both checkboxes are disabled and unchecked.
     */
    private void applyCcliSongInfo(CommunitySong ccliSong) {
        if (ccliSong != null) {
            songHasLyrics = ccliSong.isHasLyrics();
            songHasChordSheet = ccliSong.isHasChordSheet();
        } else {
            songHasLyrics = false;
            songHasChordSheet = false;
        }

        updateLyricsAndChordChartSections();
    }

    /**
     * A null organization hides both sections and leaves ccliConnected as it was.
     */
    private void applyOrganization(Organization organization) {
        if (organization != null) {
            ccliConnected = organization.isCcliConnected();
            updateLyricsAndChordChartSections();
        } else {
            importLyricsSection.setVisibility(View.GONE);
            importChordChartSection.setVisibility(View.GONE);
        }
    }

    /**
     * Elements of the incoming list are added to the fragment's own list, so the row checkboxes
     * set selected on those same purchase objects.
     */
    private void applyPraiseChartsPurchases(List<PraiseChartsPurchase> purchases) {
        this.praiseChartsPurchases.clear();
        if (purchases != null) {
            this.praiseChartsPurchases.addAll(purchases);
            updatePraiseChartsSection();
        }
    }

    /**
     * Stores the flag and redraws the rehearsal mix section.
     */
    private void setRehearsalMixAvailable(boolean available) {
        rehearsalMixAvailable = available;
        updateRehearsalMixSection();
    }

    /**
     * Both rehearsal pack setters store their value and redraw the section, which needs the flag
     * and the licence count together.
     */
    private void setRehearsalPackAvailable(boolean available) {
        rehearsalPackAvailable = available;
        updateRehearsalPackSection();
    }

    private void setRehearsalPackLicenses(int licenses) {
        rehearsalPackLicenses = licenses;
        updateRehearsalPackSection();
    }


    /**
     * While the lookup runs, the lyrics and chord chart checkboxes give way to spinners; INVISIBLE
     * keeps their layout space, so the rows do not jump.
     */
    private void setLyricsSearching(boolean lyricsSearching) {
        this.lyricsSearching = lyricsSearching;

        importLyricsCheckBox.setVisibility(lyricsSearching ? View.INVISIBLE : View.VISIBLE);
        searchingLyricsIndicator.setVisibility(lyricsSearching ? View.VISIBLE : View.INVISIBLE);
        downloadChordChartCheckBox.setVisibility(lyricsSearching ? View.INVISIBLE : View.VISIBLE);
        searchingChordChartsIndicator.setVisibility(lyricsSearching ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * The label reads searching or unavailable; the status section itself is shown only when the
     * purchase list is empty, as updatePraiseChartsSection decides.
     */
    private void setPraiseChartsSearching(boolean praiseChartsSearching) {
        this.praiseChartsSearching = praiseChartsSearching;

        praiseChartsStatusCheckbox.setVisibility(praiseChartsSearching ? View.INVISIBLE : View.VISIBLE);
        praiseChartsSearchingIndicator.setVisibility(praiseChartsSearching ? View.VISIBLE : View.INVISIBLE);
        praiseChartsStatusLabel.setText(praiseChartsSearching ?
                R.string.song_import_praise_charts_searching_label :
                R.string.song_import_praise_charts_unavailable_label);
    }

    /**
     * Clears processingAddSong, brings the options menu back and hides the overlay.
     */
    @Override
    public void showProcessing() {
        processingAddSong = false;
        setHasOptionsMenu(true);
        PCOAnimationUtils.hideLoading(runningAddSongOverlay);
    }

    /**
     * Sets processingAddSong, removes the options menu so save and next cannot be tapped, and
     * shows the overlay.
     */
    @Override
    public void hideProcessing() {
        processingAddSong = true;
        setHasOptionsMenu(false);
        PCOAnimationUtils.showLoading(runningAddSongOverlay);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItem = item.getItemId();
        // Next and save both save; onPrepareOptionsMenu shows only one of them, depending on
        // hasProperties.
        if (menuItem == R.id.next || menuItem == R.id.save) {
            saveSong();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_song_summary_info, menu);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Dismissing on pause keeps no popup attached to a view that may be torn down; both popups
        // are null-checked.
        if (startKeyPopup != null) {
            startKeyPopup.dismiss();
        }
        if (capoKeyPopup != null) {
            capoKeyPopup.dismiss();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Exactly one of save and next is visible at a time.
        menu.findItem(R.id.save).setVisible(!hasProperties);
        menu.findItem(R.id.next).setVisible(hasProperties);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The inherited controller may be null, so the title is only set when it exists.
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.song_add_song_summary_info_title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copying first makes the saved song include the current edits; with no view,
        // copyFieldsToSong returns early and the song is saved as it stands.
        copyFieldsToSong();
        outState.putParcelable(BUNDLE_KEY_SAVED_SONG, song);
        outState.putBoolean(BUNDLE_KEY_SAVED_PROCESSING_ADD_SONG, processingAddSong);
        outState.putBoolean(BUNDLE_KEY_SELECT_IMPORT_LYRICS, importLyricsSelected);
        outState.putBoolean(BUNDLE_KEY_SELECT_IMPORT_CHORD_CHART, importChordChartSelected);
        outState.putBoolean(BUNDLE_KEY_SELECT_IMPORT_REHEARSAL_MIX, importRehearsalMixSelected);
        outState.putBoolean(BUNDLE_KEY_SELECT_IMPORT_REHEARSAL_PACK, importRehearsalPackSelected);
        outState.putBoolean(BUNDLE_KEY_SELECT_IMPORT_CHART_PRO, importChartProSelected);
    }

    // **************************************************************
    //
    //                Events
    //
    // **************************************************************

    @Subscribe
    public void onKeySelectedEvent(KeySelectedEvent event) {

        // Capo keys allow several picks: the key at the event position flips its selected flag and
        // the popup stays open; a position outside the list flips nothing.
        if (event.capo) {
            int i = 0;
            for (Key key : viewModel.getAlternateKeys()) {
                if (event.position == i) {
                    key.setSelected(!key.isSelected());
                }
                i++;
            }
            if (capoKeyPopup != null) {
                capoKeyPopup.notifyKeysChanged();
            }
            updateCapoKeyInfo();
        } else {

            // The starting key allows one pick: the popup closes, and only the key at the event
            // position stays selected. selectedKey starts as the first key, so an out-of-range
            // position clears every flag yet still shows the first key's name.
            if (startKeyPopup != null) {
                startKeyPopup.dismiss();
            }
            int i = 0;
            Key selectedKey = viewModel.getKeys().get(0);
            for (Key key : viewModel.getKeys()) {
                if (event.position == i) {
                    key.setSelected(true);
                    selectedKey = key;
                } else {
                    key.setSelected(false);
                }
                i++;
            }
            // Picking the none entry, matched by its display text, leaves the key field empty and
            // hides the capo section.
            String noKey = getString(R.string.key_none_text);
            startKey.setText(TextUtils.equals(noKey, selectedKey.getName()) ? "" : selectedKey.getName());
            capoKeySection.setVisibility(TextUtils.equals(noKey, selectedKey.getName()) ? View.GONE : View.VISIBLE);
        }
    }

    // **************************************************************
    //
    //                Actions
    //
    // **************************************************************

    private void saveSong() {
        // The keyboard is hidden and the views are copied into the song; then only the purchases
        // whose selected flag is set go into the posted event, and the bus subscriber does the
        // saving.
        hideKeyboard();
        copyFieldsToSong();
        ArrayList<PraiseChartsPurchase> purchasesToImport = PraiseChartsPurchase.getSelectedPraiseChartsPurchases(praiseChartsPurchases);
        getScopedBus().post(new AddSongSaveSummaryInfoEvent(song, purchasesToImport));

    }

    // **************************************************************
    //
    //                General
    //
    // **************************************************************

    private void setCheckedSilently(CheckBox checkBox, CompoundButton.OnCheckedChangeListener listener, boolean checked) {
        // Detaching the listener means a programmatic change leaves the selection field and stored
        // preference alone. Example: chart-pro licences drop to 0, the box is unchecked, but
        // importChartProSelected stays true, so it is checked again when licences return.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(listener);
    }

    /**
     * Same pattern for the key toggle group, so checking a button from code does not run
     * keyModifierListener.
     */
    private void checkKeyModifier(MaterialButtonToggleGroup group, MaterialButtonToggleGroup.OnButtonCheckedListener listener, int checkedId) {
        group.removeOnButtonCheckedListener(listener);
        group.check(checkedId);
        group.addOnButtonCheckedListener(listener);
    }

    private void showChartProLicensesExceededDialog() {
        PlanningCenterOnlineAlertDialogFragment.newInstance(
                R.string.song_chart_pro_licenses_exceeded_title,
                R.string.song_chart_pro_licenses_exceeded_message
        ).show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showRehearsalPackLicensesExceededDialog() {
        PlanningCenterOnlineAlertDialogFragment.newInstance(
                R.string.song_rehearsal_pack_licenses_exceeded_title,
                R.string.song_rehearsal_pack_licenses_exceeded_message
        ).show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    // **************************************************************
    //
    //                Updaters
    //
    // **************************************************************

    private void copyFieldsToSong() {
        // Without a view there are no field values to read, so the song is left unchanged.
        if (getView() == null) {
            return;
        }

        song.setTitle(songTitle.getText().toString());

        // An import is requested only when all three flags hold. Example: ccliConnected true,
        // songHasLyrics false, importLyricsSelected true gives false.
        song.setImportCcliLyrics(ccliConnected && songHasLyrics && importLyricsSelected);
        song.setImportCcliChordCharts(ccliConnected && songHasChordSheet && importChordChartSelected);

        // An empty arrangement name falls back to the default name string.
        Arrangement arrangement = song.getArrangements().get(0);
        final String name = arrangementName.getText() != null &&
                !arrangementName.getText().toString().equals("") ?
                arrangementName.getText().toString() : getResources().getString(R.string.song_default_arrangement_name);
        arrangement.setName(name);

        // Each file import needs mode 1 and availability, and the pack and chart-pro imports also
        // need at least one licence. Example: rehearsalPackAvailable true, rehearsalPackLicenses
        // 0, importRehearsalPackSelected true gives false.
        arrangement.setImportRehearsalMix(rehearsalMixAvailable && importRehearsalMixSelected && addSongSource == 1);
        arrangement.setImportRehearsalPack(rehearsalPackAvailable && rehearsalPackLicenses > 0 && importRehearsalPackSelected && addSongSource == 1);
        arrangement.setImportChartPro(chartProAvailable && chartProLicenses > 0 && importChartProSelected && addSongSource == 1);

        // The starting key is built from the base name and the minor toggle. The alternate keys
        // are rebuilt from scratch each time, and only while the starting key is not empty, so
        // clearing the start key also drops every capo entry.
        final Key key = arrangement.getKeys().get(0);
        key.setStarting(Key.generateKeyName(startKey.getText().toString(), isMinorKeySelected()));
        key.getAlternateKeys().clear();
        if (!TextUtils.isEmpty(key.getStarting())) {
            for (Key alternateKey : viewModel.getAlternateKeys()) {
                if (alternateKey.isSelected()) {
                    final AlternateKey alternateKeyEntity = new AlternateKey();
                    alternateKeyEntity.setKey(alternateKey.getName());
                    alternateKeyEntity.setName("Capo " + getCapoKeyName(alternateKey.getName()));
                    key.getAlternateKeys().add(alternateKeyEntity);
                }
            }
        }
    }

    /**
     * Joins the selected alternate key names with ", " and appends "m" to each when minor is
     * checked. Example: C and D selected with minor gives "Cm, Dm"; with nothing selected the text
     * is empty.
     */
    private void updateCapoKeyInfo() {
        StringBuilder selectedKeyText = new StringBuilder();
        for (Key key : viewModel.getAlternateKeys()) {
            if (key.isSelected()) {
                if (selectedKeyText.length() > 0) {
                    selectedKeyText.append(", ");
                }
                selectedKeyText.append(key.getName());
                if (isMinorKeySelected()) {
                    selectedKeyText.append("m");
                }
            }
        }
        capoKeyInfo.setText(selectedKeyText.toString());
    }

    /**
     * The section shows in mode 1 when chart-pro is available, while the checkbox is enabled and
     * checked only with licences above 0. Example: available, 0 licences, selected gives a visible
     * section, a disabled and unchecked box, and a visible help button.
     */
    private void updateChartProSection() {
        importChartProSection.setVisibility(
                addSongSource == 1 &&
                        (chartProAvailable) ?
                        View.VISIBLE :
                        View.GONE
        );
        importChartProCheckBox.setEnabled(
                addSongSource == 1 &&
                        (chartProAvailable) &&
                        chartProLicenses > 0
        );
        setCheckedSilently(
                importChartProCheckBox,
                chartProCheckedListener,
                importChartProSelected &&
                        addSongSource == 1 &&
                        (chartProAvailable) &&
                        chartProLicenses > 0
        );
        chartProHelpButton.setVisibility(
                chartProLicenses <= 0 ?
                        View.VISIBLE :
                        View.GONE
        );
    }

    /**
     * The rebuild is posted to the container's message queue. Each row's checked state comes from
     * purchase.isSelected before its listener is attached, and the row index is stored as the
     * checkbox tag for praiseChartsCheckedListener.
     */
    private void updatePraiseChartsSection() {
        praiseChartsAvailableSection.post(new Runnable() {
            @Override
            public void run() {
                praiseChartsAvailableSection.removeAllViews();
                if (praiseChartsPurchases.size() > 0) {
                    for (int i = 0; i < praiseChartsPurchases.size(); i++) {
                        PraiseChartsPurchase purchase = praiseChartsPurchases.get(i);
                        View item = getLayoutInflater().inflate(R.layout.praise_charts_selection_item, null);
                        TextView importLabel = item.findViewById(R.id.import_praise_charts_label);
                        importLabel.setText(String.format(
                                getString(R.string.song_import_praise_charts_with_info_label),
                                purchase.getArtist()));
                        CheckBox importCheckbox = item.findViewById(R.id.import_praise_charts_checkbox);
                        importCheckbox.setChecked(purchase.isSelected());
                        importCheckbox.setTag(i);
                        importCheckbox.setOnCheckedChangeListener(praiseChartsCheckedListener);
                        praiseChartsAvailableSection.addView(item);
                    }
                    praiseChartsStatusSection.setVisibility(View.GONE);
                } else {
                    praiseChartsStatusSection.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Visibility is set only when it differs from the current state.
     */
    private void updateProcessingFilesIndicator() {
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

    /**
     * Same pattern as the other import sections, but without a licence check: mode 1 and
     * availability decide visibility, enablement and the checked state.
     */
    private void updateRehearsalMixSection() {
        importRehearsalMixSection.setVisibility(
                addSongSource == 1 &&
                        rehearsalMixAvailable ?
                        View.VISIBLE :
                        View.GONE
        );
        importRehearsalMixCheckBox.setEnabled(
                addSongSource == 1 &&
                        rehearsalMixAvailable);
        setCheckedSilently(
                importRehearsalMixCheckBox,
                rehearsalMixCheckedListener,
                importRehearsalMixSelected &&
                        addSongSource == 1 &&
                        rehearsalMixAvailable
        );
    }

    /**
     * Mirrors updateChartProSection with the rehearsal pack fields: visible when available in mode
     * 1, usable only with licences above 0, with the help button shown otherwise.
     */
    private void updateRehearsalPackSection() {
        importRehearsalPackSection.setVisibility(
                addSongSource == 1 &&
                        (rehearsalPackAvailable) ?
                        View.VISIBLE :
                        View.GONE
        );
        importRehearsalPackCheckBox.setEnabled(
                addSongSource == 1 &&
                        (rehearsalPackAvailable) &&
                        rehearsalPackLicenses > 0
        );
        setCheckedSilently(
                importRehearsalPackCheckBox,
                rehearsalPackCheckedListener,
                importRehearsalPackSelected &&
                        addSongSource == 1 &&
                        (rehearsalPackAvailable) &&
                        rehearsalPackLicenses > 0
        );
        rehearsalPackHelpButton.setVisibility(
                rehearsalPackLicenses <= 0 ?
                        View.VISIBLE :
                        View.GONE
        );
    }

    /**
     * Each section shows whenever the organization is connected; its label, enabled state and
     * checked state then depend on whether the song has that content. Example: connected, no chord
     * sheet gives a visible chord chart row with the unavailable text and a disabled, unchecked
     * box.
     */
    private void updateLyricsAndChordChartSections() {
        importLyricsSection.setVisibility(ccliConnected ? View.VISIBLE : View.GONE);
        importLyricsLabel.setText(songHasLyrics ?
                getString(R.string.song_import_lyrics_label) :
                getString(R.string.add_song_lyrics_unavailable_text));
        importLyricsSection.setEnabled(ccliConnected && songHasLyrics);
        importLyricsCheckBox.setEnabled(ccliConnected && songHasLyrics);
        setCheckedSilently(importLyricsCheckBox, lyricsCheckedListener, importLyricsSelected && ccliConnected && songHasLyrics);

        importChordChartSection.setVisibility(ccliConnected ? View.VISIBLE : View.GONE);
        importChordChartLabel.setText(songHasChordSheet ?
                getString(R.string.song_download_chord_chart_label) :
                getString(R.string.add_song_chord_chart_unavailable_text));
        importChordChartSection.setEnabled(ccliConnected && songHasChordSheet);
        downloadChordChartCheckBox.setEnabled(ccliConnected && songHasChordSheet);
        setCheckedSilently(downloadChordChartCheckBox, chordChartCheckedListener, importChordChartSelected && ccliConnected && songHasChordSheet);
    }


    /**
     * Fills the inputs from the song's title, first arrangement and first key; a starting key is
     * split into base name and minor toggle and selected in the view model so the popup shows it,
     * and the cursor is placed at the end of the arrangement name.
     */
    private void applySong(Song song) {
        if (song != null) {
            songTitle.setText(song.getTitle());

            Arrangement arrangement = song.getArrangements().get(0);
            arrangementName.setText(arrangement.getName());
            arrangementName.setSelection(arrangementName.getText().length());

            Key key = arrangement.getKeys().get(0);


            if (!TextUtils.isEmpty(key.getStarting())) {
                this.startKey.setText(Key.getBaseKeyName(key.getStarting()));
                checkKeyModifier(
                        keyModifierSection,
                        keyModifierListener,
                        Key.isKeyMinor(key.getStarting()) ?
                                R.id.minor_toggle_button :
                                R.id.major_toggle_button
                );
                capoKeySection.setVisibility(View.VISIBLE);
                viewModel.selectKey(Key.getBaseKeyName(key.getStarting()));
            } else {
                startKey.setText(startKey.getText());
                checkKeyModifier(
                        keyModifierSection,
                        keyModifierListener,
                        R.id.major_toggle_button
                );
                capoKeySection.setVisibility(View.GONE);
                viewModel.selectKey(getString(R.string.key_none_text));
            }
        }
        // These updaters run even for a null song, so every section matches the cached flags once
        // the view exists.
        updateCapoKeyInfo();
        updateLyricsAndChordChartSections();
        updateProcessingFilesIndicator();
        updateRehearsalMixSection();
        updateRehearsalPackSection();
        updateChartProSection();
        updatePraiseChartsSection();
    }


    // **************************************************************
    //
    //                Listeners n Watchers
    //
    // **************************************************************

    private View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(final View v, int keyCode, KeyEvent event) {
            // On back-key release the focus is cleared on a later loop pass; both branches return
            // false, so the back key is still handled normally.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        v.clearFocus();
                    }
                });
                return false;
            }
            return false;
        }
    };

    private final MaterialButtonToggleGroup.OnButtonCheckedListener keyModifierListener = new MaterialButtonToggleGroup.OnButtonCheckedListener() {
        @Override
        public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
            // Only check events for the two known buttons matter; uncheck events are ignored, and
            // the capo text is rebuilt so its "m" suffixes follow the toggle.
            if (isChecked && (checkedId == R.id.major_toggle_button || checkedId == R.id.minor_toggle_button)) {
                updateCapoKeyInfo();
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener lyricsCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Each checkbox listener records the choice and stores it through SongsUtils, so the
            // next add-song screen starts from it in onCreate.
            importLyricsSelected = b;
            SongsUtils.setImportCcliLyrics(getContext(), b);
        }
    };

    private final CompoundButton.OnCheckedChangeListener chordChartCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Records the chord chart choice and stores it as the preference onCreate reads next
            // time.
            importChordChartSelected = b;
            SongsUtils.setImportCcliChordChart(getContext(), b);
        }
    };

    private final CompoundButton.OnCheckedChangeListener rehearsalMixCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Records the rehearsal mix choice and stores it as the preference onCreate reads next
            // time.
            importRehearsalMixSelected = b;
            SongsUtils.setImportRehearsalMix(getContext(), b);
        }
    };

    private final CompoundButton.OnCheckedChangeListener rehearsalPackCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Records the rehearsal pack choice and stores it as the preference onCreate reads
            // next time.
            importRehearsalPackSelected = b;
            SongsUtils.setImportRehearsalPack(getContext(), b);
        }
    };

    private final CompoundButton.OnCheckedChangeListener chartProCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Records the chart-pro choice and stores it as the preference onCreate reads next
            // time.
            importChartProSelected = b;
            SongsUtils.setImportChartPro(getContext(), b);
        }
    };

    private final CompoundButton.OnCheckedChangeListener praiseChartsCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The tag is the row index set in updatePraiseChartsSection, and it points into
            // praiseChartsPurchases; saveSong later sends only the purchases marked selected here.
            int index = (int) compoundButton.getTag();
            praiseChartsPurchases.get(index).setSelected(b);
        }
    };
}
