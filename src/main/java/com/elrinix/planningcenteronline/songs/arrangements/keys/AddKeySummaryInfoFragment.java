/*
 * A form screen that edits one song key: its name, its starting and ending keys with major or
 * minor modifiers, a list of alternate keys, and options to import related files with it. onCreate
 * reads the Key from the arguments and subscribes to view-model LiveData (organization, community
 * song, multitrack availability and counts, and purchased charts), each of which updates a field
 * and redraws its import section. bindKey pushes editedKey into the views, and collectKeyFromForm
 * reads the views back into it. Saving collects the form and posts an AddKeySaveSummaryInfoEvent
 * on the scoped bus with the key and the selected purchases.
 */
package com.elrinix.planningcenteronline.songs.arrangements.keys;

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

import androidx.lifecycle.Observer;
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
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.songs.KeySelectionPopup;
import com.elrinix.planningcenteronline.songs.SongsUtils;
import com.elrinix.planningcenteronline.songs.arrangements.keys.events.AddKeySaveSummaryInfoEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ProcessingAware through showProcessing and hideProcessing, which change the
 * processing flag, the options menu and the running overlay together.
 */
public class AddKeySummaryInfoFragment extends PlanningCenterOnlineBaseFragment implements ProcessingAware {

    public static final String TAG = "AddKeySummaryInfoFragment";

    @BindView(R.id.key_name)
    protected EditText keyName;

    @BindView(R.id.clear_description_button)
    protected View clearDescriptionButton;

    @BindView(R.id.start_key)
    protected TextView startKey;

    @BindView(R.id.start_key_modifier_section)
    protected MaterialButtonToggleGroup startKeyModifierSection;
    @BindView(R.id.end_key)
    protected TextView endKey;

    @BindView(R.id.end_key_modifier_section)
    protected MaterialButtonToggleGroup endKeyModifierSection;

    @BindView(R.id.alternate_keys_container)
    protected LinearLayout alternateKeysContainer;

    @BindView(R.id.add_alternate_key)
    protected View addAlternateKeyButton;

    @BindView(R.id.running_overlay)
    protected View runningAddEditKeyOverlay;

    @BindView(R.id.processing_files_indicator)
    protected View processingFilesIndicator;

    @BindView(R.id.import_chord_chart_section)
    protected View importChordChartSection;

    @BindView(R.id.import_chord_chart_download_check)
    protected CheckBox downloadChordChartCheckBox;

    @BindView(R.id.import_chord_chart_label)
    protected TextView importChordChartLabel;

    @BindView(R.id.searching_chord_charts_indicator)
    protected View searchingChordChartsIndicator;

    @BindView(R.id.import_rehearsal_mix_section)
    protected View importRehearsalMixSection;

    @BindView(R.id.import_rehearsal_mix_check)
    protected CheckBox importRehearsalMixCheckBox;

    @BindView(R.id.import_rehearsal_pack_section)
    protected View importRehearsalPackSection;

    @BindView(R.id.import_rehearsal_pack_check)
    protected CheckBox importRehearsalPackCheckBox;

    @BindView(R.id.rehearsal_pack_help_button)
    protected View rehearsalPackHelpButton;

    @BindView(R.id.import_chart_pro_section)
    protected View importChartProSection;

    @BindView(R.id.import_chart_pro_check)
    protected CheckBox importChartProCheckBox;

    @BindView(R.id.chart_pro_help_button)
    protected View chartProHelpButton;

    @BindView(R.id.import_praise_charts_section)
    protected View importPraiseChartsSection;

    @BindView(R.id.praise_charts_status_section)
    protected View praiseChartsStatusSection;

    @BindView(R.id.praise_charts_status_label)
    protected TextView praiseChartsStatusLabel;

    @BindView(R.id.praise_charts_status_checkbox)
    protected View praiseChartsStatusCheckbox;

    @BindView(R.id.praise_charts_searching_indicator)
    protected View praiseChartsSearchingIndicator;

    @BindView(R.id.praise_charts_available_section)
    protected LinearLayout praiseChartsAvailableSection;

    /**
     * Both helpers are fetched from their factories when the fragment is constructed, so they are
     * available in onCreate before any view exists.
     */
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    private KeySelectionPopup startKeyPopup;
    private List<Key> startKeyOptions;
    private KeySelectionPopup endKeyPopup;
    private List<Key> endKeyOptions;
    /**
     * Package-private, unlike the start and end popups; it is used from the row click handlers
     * built in populateAlternateKeys.
     */
    KeySelectionPopup alternateKeyPopup;
    List<Key> alternateKeyOptions;

    /**
     * Working copy that the form reads into and writes from. It starts as the argument key in
     * onCreate and is replaced by the saved copy in onCreateView after recreation.
     */
    protected Key editedKey;
    /**
     * A snapshot of the argument key, taken only on first creation and then carried through saved
     * state rather than copied again.
     */
    protected Key originalKey;
    protected int songId;
    protected String rehearsalMixId;
    /**
     * Saved and restored with the instance state so that the overlay state can be reapplied when
     * the view is rebuilt.
     */
    protected boolean processing = false;
    /**
     * Holds the user's stored choice, not whether importing will happen; collectKeyFromForm
     * combines it with ccliConnected and hasChordSheet.
     */
    protected boolean downloadChordChart;
    protected boolean ccliConnected = false;
    private boolean chordChartsSearching;
    private boolean praiseChartsSearching;
    private boolean hasChordSheet;
    private boolean filesProcessing;
    private boolean rehearsalMixAvailable = false;
    private boolean rehearsalPackAvailable = false;
    private int rehearsalPackCount = 0;
    private boolean chartProAvailable = false;
    private int chartProCount = 0;
    private boolean importRehearsalMix;
    private boolean importRehearsalPack;
    private boolean importChartPro;
    AddKeySummaryInfoViewModel viewModel;

    /**
     * Each PraiseCharts checkbox row stores its position in this list as a tag, so the list must
     * keep its order between populatePraiseCharts and a checkbox toggle.
     */
    protected List<PraiseChartsPurchase> praiseChartsPurchases = new ArrayList<>();

    private boolean isEndKeyMinor() {
        // When no toggle is checked, getCheckedButtonId does not match the minor button, so the
        // key is treated as major.
        return endKeyModifierSection.getCheckedButtonId() == R.id.end_key_minor_toggle_button;
    }

    private boolean isStartKeyMinor() {
        return startKeyModifierSection.getCheckedButtonId() == R.id.start_key_minor_toggle_button;
    }

    private void onFilesProcessingChanged(Boolean isProcessing) {
        // LiveData can deliver a null Boolean, and unboxing null would throw, so null is mapped to
        // false here and in the handlers below.
        setFilesProcessing(isProcessing != null ? isProcessing.booleanValue() : false);
    }

    private void onRehearsalMixAvailableChanged(Boolean isAvailable) {
        setRehearsalMixAvailable(isAvailable != null ? isAvailable.booleanValue() : false);
    }

    private void onRehearsalPackAvailableChanged(Boolean isAvailable) {
        setRehearsalPackAvailable(isAvailable != null ? isAvailable.booleanValue() : false);
    }

    private void onChartProAvailableChanged(Boolean isAvailable) {
        setChartProAvailable(isAvailable != null ? isAvailable.booleanValue() : false);
    }

    private void onRehearsalPackCountChanged(Integer count) {
        // A null count becomes 0, which disables the matching checkbox and shows its help button.
        setRehearsalPackCount(count != null ? count : 0);
    }

    private void onChartProCountChanged(Integer count) {
        setChartProCount(count != null ? count : 0);
    }

    private void onRehearsalPackHelpClick(View view) {
        // This help button is visible only when the rehearsal pack count is 0, so the dialog
        // explains that the licenses are used up.
        showRehearsalPackLicensesExceededDialog();
    }

    private void onChartProHelpClick(View view) {
        showChartProLicensesExceededDialog();
    }

    /**
     * The three argument keys written here are the ones onCreate reads back with requireArguments.
     */
    public static AddKeySummaryInfoFragment newInstance(Key key, int songId, String rehearsalMixId) {
        AddKeySummaryInfoFragment fragment = new AddKeySummaryInfoFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key", key);
        arguments.putInt("song_id", songId);
        arguments.putString("rehearsal_mix_id", rehearsalMixId);

        fragment.setArguments(arguments);

        return fragment;
    }

    private void setChartProAvailable(boolean chartProAvailable) {
        this.chartProAvailable = chartProAvailable;
        updateChartProSection();
    }

    private void setChartProCount(int chartProCount) {
        this.chartProCount = chartProCount;
        updateChartProSection();
    }

    private void setFilesProcessing(boolean isProcessing) {
        this.filesProcessing = isProcessing;
        updateFilesProcessingIndicator();
    }

    private void applyCommunitySong(CommunitySong song) {
        if (song != null) {
            // Drives both the chord chart label text and whether the download checkbox is enabled.
            hasChordSheet = song.isHasChordSheet();
        } else {
            hasChordSheet = false;
        }
        updateChordChartSection();
    }

    private void applyOrganization(Organization organization) {
        if (organization != null) {
            ccliConnected = organization.isCcliConnected();
            updateChordChartSection();
        } else {
            // A null organization hides the section without changing ccliConnected, so a later
            // non-null value redraws it through updateChordChartSection.
            importChordChartSection.setVisibility(View.GONE);
        }
    }

    private void applyPraiseChartsPurchases(List<PraiseChartsPurchase> purchases) {
        // Cleared first so the list reflects only the latest delivery. Rows are rebuilt only for a
        // non-null list.
        praiseChartsPurchases.clear();
        if (purchases != null) {
            praiseChartsPurchases.addAll(purchases);
            populatePraiseCharts();
        }
    }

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

    private void setChordChartsSearching(boolean searching) {
        this.chordChartsSearching = searching;
        // The checkbox and the spinner share one slot. INVISIBLE rather than GONE keeps the row
        // from changing size while searching.
        downloadChordChartCheckBox.setVisibility(searching ? View.INVISIBLE : View.VISIBLE);
        searchingChordChartsIndicator.setVisibility(searching ? View.VISIBLE : View.INVISIBLE);
    }

    private void setPraiseChartsSearching(boolean searching) {
        this.praiseChartsSearching = searching;
        praiseChartsStatusCheckbox.setVisibility(searching ? View.INVISIBLE : View.VISIBLE);
        praiseChartsSearchingIndicator.setVisibility(searching ? View.VISIBLE : View.INVISIBLE);
        // After a search ends, the label falls back to the unavailable text. It stays visible only
        // while populatePraiseCharts finds no purchases and shows the status section.
        praiseChartsStatusLabel.setText(searching ? R.string.song_import_praise_charts_searching_label
                : R.string.song_import_praise_charts_unavailable_label);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind must run before any bound view is touched below.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.add_edit_key_summary_info, container, false);
        ButterKnife.bind(this, view);

        keyName.setVisibility(View.VISIBLE);
        // The same back-key listener is given to each alternate key name field in
        // populateAlternateKeys.
        keyName.setOnKeyListener(clearFocusOnBackListener);
        clearDescriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyName.setText(null);
            }
        });

        startKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startKeyPopup.showWithListener(v, getActivity(), startKeyOptions, false, startKeySelectedListener);
            }
        });
        // Cleared here and checked again by bindKey from the key's starting value.
        startKeyModifierSection.clearChecked();
        endKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endKeyPopup.showWithListener(v, getActivity(), endKeyOptions, false, endKeySelectedListener);
            }
        });
        endKeyModifierSection.clearChecked();

        addAlternateKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is read first so that text typed in existing rows is kept in editedKey
                // before the list grows and the rows are rebuilt.
                collectKeyFromForm();
                // The new entry comes from the view model, based on the current starting key and
                // the alternate keys already present.
                editedKey.getAlternateKeys().add(viewModel.findAlternateKey(editedKey.getStarting(), editedKey.getAlternateKeys()));
                bindKey(editedKey);
            }
        });

        downloadChordChartCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                downloadChordChart = isChecked;
                SongsUtils.setImportCcliChordChart(getContext(), isChecked);
            }
        });
        searchingChordChartsIndicator.setVisibility(chordChartsSearching ? View.VISIBLE : View.INVISIBLE);
        downloadChordChartCheckBox.setVisibility(chordChartsSearching ? View.INVISIBLE : View.VISIBLE);
        // This replaces the anonymous listener set just above with downloadChordChartListener, the
        // same object setCheckedSilently reattaches.
        downloadChordChartCheckBox.setOnCheckedChangeListener(downloadChordChartListener);

        if (savedInstanceState != null) {
            // onCreate has already set editedKey from the arguments, so after recreation the saved
            // copy, which holds the user's unsaved edits, overrides it here.
            editedKey = savedInstanceState.getParcelable("saved_key");
            originalKey = savedInstanceState.getParcelable("saved_original_key");
            processing = savedInstanceState.getBoolean("saved_processing_key");
        }

        rehearsalPackHelpButton.setOnClickListener(this::onRehearsalPackHelpClick);
        chartProHelpButton.setOnClickListener(this::onChartProHelpClick);

        // This gate matches the one in onCreate that decides whether the PraiseCharts LiveData is
        // observed at all.
        importPraiseChartsSection.setVisibility(peopleDataHelper.isPraiseChartsEnabled(getActivity()) ? View.VISIBLE : View.GONE);

        importPraiseChartsSection.setEnabled(false);
        praiseChartsStatusCheckbox.setVisibility(praiseChartsSearching ? View.INVISIBLE : View.VISIBLE);
        praiseChartsSearchingIndicator.setVisibility(praiseChartsSearching ? View.VISIBLE : View.INVISIBLE);

        // Runs even when editedKey is null: bindKey then skips the key fields but still redraws
        // every import section from the current fields.
        bindKey(editedKey);

        // When processing was restored as true, hideProcessing is called, which shows the running
        // overlay and removes the options menu again.
        if (processing) {
            hideProcessing();
        }

        return view;
    }

    View.OnKeyListener clearFocusOnBackListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(final View v, int keyCode, KeyEvent event) {
            // Only the release of the back key triggers clearing, so one press clears focus once.
            // The clear is posted so it runs after the current key event is handled.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    v.post(new Runnable() {
                               public void run() {
                                   v.clearFocus();
                               }
                           }
                    );
                }
            }
            // Returning false leaves the event unconsumed, so the back key still goes on to its
            // normal handling.
            return false;
        }
    };

    View.OnClickListener removeAlternateKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the form first because every row is rebuilt afterward. Unread text in other
            // rows would otherwise be lost.
            collectKeyFromForm();
            // The cast unboxes the tag to a primitive int, so List.remove(int) removes by position
            // and not by object. For example, with rows tagged 0, 1 and 2, removing row 1 drops
            // the second entry, and the rebuild retags the rows 0 and 1.
            int index = (int) v.getTag();
            editedKey.getAlternateKeys().remove(index);
            bindKey(editedKey);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs on every creation, including after recreation; onCreateView then replaces the
        // key with the saved copy when one exists.
        editedKey = requireArguments().getParcelable("key");
        songId = requireArguments().getInt("song_id");
        rehearsalMixId = requireArguments().getString("rehearsal_mix_id");

        // On first creation, the import choices come from stored preferences; after recreation
        // they come from the saved state, so toggles made on this screen survive.
        if (savedInstanceState == null) {
            originalKey = KeyEditorHelper.copyKey(editedKey);
            downloadChordChart = SongsUtils.isImportCcliChordChart(getActivity());
            importRehearsalMix = SongsUtils.isImportRehearsalMix(getActivity());
            importRehearsalPack = SongsUtils.isImportRehearsalPack(getActivity());
            importChartPro = SongsUtils.isImportChartPro(getActivity());
        } else {
            downloadChordChart = savedInstanceState.getBoolean("saved_import_song_select_chord_chart");
            importRehearsalMix = savedInstanceState.getBoolean("saved_import_rehearsal_mix");
            importRehearsalPack = savedInstanceState.getBoolean("saved_import_rehearsal_pack");
            importChartPro = savedInstanceState.getBoolean("saved_import_chart_pro");
        }

        setHasOptionsMenu(true);
        // Registers this fragment with the same scoped bus that saveKey posts to.
        getScopedBus().register(this);

        startKeyPopup = new KeySelectionPopup(false, true);
        endKeyPopup = new KeySelectionPopup(false, true);
        alternateKeyPopup = new KeySelectionPopup(false, true);

        startKeyOptions = new ArrayList<>();
        // Each string in the array becomes a fresh Key carrying only that name, which is the form
        // KeySelectionPopup receives as options.
        for (String keyName : getResources().getStringArray(R.array.song_start_keys)) {
            Key key = Key.createNewKey();
            key.setName(keyName);
            startKeyOptions.add(key);
        }

        endKeyOptions = new ArrayList<>();
        for (String keyName : getResources().getStringArray(R.array.song_end_keys)) {
            Key key = Key.createNewKey();
            key.setName(keyName);
            endKeyOptions.add(key);
        }

        alternateKeyOptions = new ArrayList<>();
        for (String keyName : getResources().getStringArray(R.array.song_alternate_keys)) {
            Key key = Key.createNewKey();
            key.setName(keyName);
            alternateKeyOptions.add(key);
        }

        // A local variable is used while wiring the observers; the field is set only at the end of
        // onCreate.
        AddKeySummaryInfoViewModel viewModel = new ViewModelProvider(this).get(AddKeySummaryInfoViewModel.class);
        // The observers use the fragment as lifecycle owner, so LiveData delivers values only once
        // the fragment is started. That is after onCreateView has bound the views these callbacks
        // touch.
        viewModel.getOrganization(organizationDataHelper.getCurrentOrganizationId(getActivity()), organizationDataHelper).observe(this, new Observer<Organization>() {
            @Override
            public void onChanged(Organization organization) {
                applyOrganization(organization);
            }
        });

        viewModel.getCommunitySong().observe(this, new Observer<CommunitySong>() {
            @Override
            public void onChanged(CommunitySong song) {
                applyCommunitySong(song);
            }
        });
        viewModel.getChordChartsSearching().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean chordChartsSearching) {
                setChordChartsSearching(chordChartsSearching != null ? chordChartsSearching : false);
            }
        });
        // The view model is scoped to this fragment and survives recreation, so loading is started
        // only on first creation. A songId of 0 or less skips the community song lookup.
        if (savedInstanceState == null) {
            if (songId > 0) {
                viewModel.loadCommunitySong(songId);
            }
        }

        // When PraiseCharts is disabled, neither its LiveData is observed nor a load started, so
        // praiseChartsPurchases stays empty.
        if (peopleDataHelper.isPraiseChartsEnabled(getActivity())) {
            viewModel.getPraiseChartsPurchases().observe(this, new Observer<List<PraiseChartsPurchase>>() {
                @Override
                public void onChanged(List<PraiseChartsPurchase> praiseChartsPurchases) {
                    applyPraiseChartsPurchases(praiseChartsPurchases);
                }
            });
            viewModel.getPraiseChartsSearching().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean praiseChartsSearching) {
                    setPraiseChartsSearching(praiseChartsSearching != null ? praiseChartsSearching : false);
                }
            });
            if (savedInstanceState == null) {
                if (songId > 0) {
                    viewModel.loadPraiseCharts(songId);
                }
            }
        }

        viewModel.getFilesProcessing().observe(this, this::onFilesProcessingChanged);
        viewModel.getRehearsalMixAvailable().observe(this, this::onRehearsalMixAvailableChanged);
        viewModel.getRehearsalPackAvailable().observe(this, this::onRehearsalPackAvailableChanged);
        viewModel.getChartProAvailable().observe(this, this::onChartProAvailableChanged);
        viewModel.getRehearsalPackCount().observe(this, this::onRehearsalPackCountChanged);
        viewModel.getChartProCount().observe(this, this::onChartProCountChanged);

        if (savedInstanceState == null) {
            viewModel.loadMultiTracks(organizationDataHelper.getCurrentOrganizationId(getActivity()), peopleDataHelper.getCurrentPersonId(getActivity()));
        }

        // The click handlers for adding alternate keys and for computing the capo read this field.
        this.viewModel = viewModel;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_key_summary_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item except save goes to the base class.
        if (id != R.id.save) {
            return super.onOptionsItemSelected(item);
        }

        saveKey();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popups are created in onCreate, so the null checks only matter if onPause runs
        // without it. Dismissing avoids leaving an open popup anchored to a view that is going
        // away.
        if (startKeyPopup != null) {
            startKeyPopup.dismiss();
        }
        if (endKeyPopup != null) {
            endKeyPopup.dismiss();
        }
        if (alternateKeyPopup != null) {
            alternateKeyPopup.dismiss();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is reapplied after returning from another
        // screen.
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.arrangement_add_key_title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Collects the form first so that the saved key includes unsaved edits. The keys written
        // here are the ones read back in onCreate and onCreateView.
        collectKeyFromForm();
        outState.putParcelable("saved_key", editedKey);
        outState.putParcelable("saved_original_key", originalKey);
        outState.putBoolean("saved_import_song_select_chord_chart", downloadChordChart);
        outState.putBoolean("saved_processing_key", processing);
        outState.putBoolean("saved_import_rehearsal_mix", importRehearsalMix);
        outState.putBoolean("saved_import_rehearsal_pack", importRehearsalPack);
        outState.putBoolean("saved_import_chart_pro", importChartPro);
    }

    private KeySelectedListener startKeySelectedListener = new KeySelectedListener() {
        @Override
        public void onKeySelected(Key key) {
            // Only the display text changes; editedKey is updated from this text in
            // collectKeyFromForm.
            startKey.setText(key.getName());
            startKeyPopup.dismiss();
        }
    };

    private KeySelectedListener endKeySelectedListener = new KeySelectedListener() {
        @Override
        public void onKeySelected(Key key) {
            // Choosing the "same" entry leaves the end key text empty and hides its modifier.
            // collectKeyFromForm then passes that empty text to Key.generateKeyName for the
            // ending.
            if (TextUtils.equals(key.getName(), getString(R.string.key_same_text))) {
                endKey.setText(null);
                endKeyModifierSection.setVisibility(View.GONE);
            } else {
                endKey.setText(key.getName());
                endKeyModifierSection.setVisibility(View.VISIBLE);
            }
            endKeyPopup.dismiss();
        }
    };

    private CompoundButton.OnCheckedChangeListener downloadChordChartListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            downloadChordChart = isChecked;
            // The choice is saved as a preference as soon as it changes, so it becomes the default
            // the next time this screen is opened fresh.
            SongsUtils.setImportCcliChordChart(getContext(), isChecked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener importRehearsalMixListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            importRehearsalMix = isChecked;
            SongsUtils.setImportRehearsalMix(getContext(), isChecked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener importRehearsalPackListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            importRehearsalPack = isChecked;
            SongsUtils.setImportRehearsalPack(getContext(), isChecked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener importChartProListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            importChartPro = isChecked;
            SongsUtils.setImportChartPro(getContext(), isChecked);
        }
    };

    private CompoundButton.OnCheckedChangeListener praiseChartsCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The tag holds the purchase's index in praiseChartsPurchases
            int position = (int) compoundButton.getTag();
            praiseChartsPurchases.get(position).setSelected(isChecked);
        }
    };

    protected void collectKeyFromForm() {
        if (getView() != null) {
            // Chord chart import is requested only when all three hold. For example, with
            // ccliConnected true, hasChordSheet false and downloadChordChart true, the key gets
            // false.
            editedKey.setImportCcliChordCharts(ccliConnected && hasChordSheet && downloadChordChart);

            // Both an empty and a null text produce an empty name rather than null.
            if (keyName.getText() != null && !keyName.getText().toString().equals("")) {
                editedKey.setName(keyName.getText().toString());
            } else {
                editedKey.setName("");
            }
            // The toggle group decides the minor suffix, and Key.generateKeyName joins it with the
            // base name shown in the text view.
            editedKey.setStarting(Key.generateKeyName(startKey.getText().toString(), isStartKeyMinor()));
            editedKey.setEnding(Key.generateKeyName(endKey.getText().toString(), isEndKeyMinor()));
            // The alternate key list is rebuilt from the row views in their on-screen order, so
            // the views, not the earlier list, are the source of truth.
            editedKey.getAlternateKeys().clear();
            int count = alternateKeysContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = alternateKeysContainer.getChildAt(i);
                TextView keyName = child.findViewById(R.id.alternate_key_name);
                TextView keyValue = child.findViewById(R.id.alternate_key_key);
                AlternateKey alternateKey = new AlternateKey();
                alternateKey.setName(keyName.getText() == null ? null : keyName.getText().toString());
                alternateKey.setKey(keyValue.getText() == null ? null : keyValue.getText().toString());
                editedKey.getAlternateKeys().add(alternateKey);
            }
            // Each multitrack import also requires a rehearsalMixId. The pack and ChartPro imports
            // also need a license count above zero, the same rule that enables their checkboxes.
            editedKey.setImportRehearsalMix(rehearsalMixAvailable && importRehearsalMix && !TextUtils.isEmpty(rehearsalMixId));
            editedKey.setImportRehearsalPack(rehearsalPackAvailable && rehearsalPackCount > 0 && importRehearsalPack && !TextUtils.isEmpty(rehearsalMixId));
            editedKey.setImportChartPro(chartProAvailable && chartProCount > 0 && importChartPro && !TextUtils.isEmpty(rehearsalMixId));
        }
    }

    protected void bindKey(Key key) {
        if (key != null) {
            keyName.setText(key.getName());
            // An empty starting key leaves whatever text startKey already shows.
            if (!TextUtils.isEmpty(key.getStarting())) {
                startKey.setText(Key.getBaseKeyName(key.getStarting()));
            }
            // The toggle is always set from Key.isKeyMinor, even when the starting key is empty.
            startKeyModifierSection.check(Key.isKeyMinor(key.getStarting()) ? R.id.start_key_minor_toggle_button : R.id.start_key_major_toggle_button);
            if (!TextUtils.isEmpty(key.getEnding())) {
                endKey.setText(Key.getBaseKeyName(key.getEnding()));
                endKeyModifierSection.setVisibility(View.VISIBLE);
            } else {
                // With no ending key, the modifier toggles are hidden, matching the "same" choice
                // in endKeySelectedListener.
                endKeyModifierSection.setVisibility(View.GONE);
            }
            endKeyModifierSection.check(Key.isKeyMinor(key.getEnding()) ? R.id.end_key_minor_toggle_button : R.id.end_key_major_toggle_button);
            populateAlternateKeys();
        }
        // The section refreshes run whether or not a key was given, so they reflect the latest
        // LiveData-driven fields.
        updateChordChartSection();
        updateFilesProcessingIndicator();
        updateRehearsalMixSection();
        updateRehearsalPackSection();
        updateChartProSection();
        populatePraiseCharts();
    }

    private void setCheckedSilently(CheckBox checkbox, CompoundButton.OnCheckedChangeListener listener, boolean checked) {
        // Detaching the listener keeps a programmatic check from writing the field and the stored
        // preference. Otherwise, hiding an unavailable option would overwrite the user's saved
        // choice with false.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(checked);
        checkbox.setOnCheckedChangeListener(listener);
    }

    private void saveKey() {
        hideKeyboard();
        collectKeyFromForm();
        // Only purchases whose checkboxes were ticked are passed on; the list itself is left
        // unchanged.
        ArrayList<PraiseChartsPurchase> selectedPurchases = PraiseChartsPurchase.getSelectedPraiseChartsPurchases(praiseChartsPurchases);
        // The actual save is handled by whatever subscribes to this event on the scoped bus.
        getScopedBus().post(new AddKeySaveSummaryInfoEvent(editedKey, selectedPurchases));
    }

    @Override
    public void showProcessing() {
        // Sets processing to false, restores the options menu and hides the running overlay.
        processing = false;
        setHasOptionsMenu(true);
        PCOAnimationUtils.hideLoading(runningAddEditKeyOverlay);
    }

    @Override
    public void hideProcessing() {
        // Sets processing to true, removes the options menu so save cannot be pressed again, and
        // shows the running overlay.
        processing = true;
        setHasOptionsMenu(false);
        PCOAnimationUtils.showLoading(runningAddEditKeyOverlay);
    }

    private void showChartProLicensesExceededDialog() {
        PlanningCenterOnlineAlertDialogFragment fragment = PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.song_chart_pro_licenses_exceeded_title, R.string.song_chart_pro_licenses_exceeded_message);
        fragment.show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showRehearsalPackLicensesExceededDialog() {
        PlanningCenterOnlineAlertDialogFragment fragment = PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.song_rehearsal_pack_licenses_exceeded_title, R.string.song_rehearsal_pack_licenses_exceeded_message);
        fragment.show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void populateAlternateKeys() {
        // Posted so the rebuild runs on a later pass of the view's message queue rather than
        // during the current call.
        alternateKeysContainer.post(new Runnable() {
            public void run() {
                alternateKeysContainer.removeAllViews();
                int index = 0;
                // Null entries get no row, but index still advances, so each row's tag equals its
                // entry's position in the alternate key list.
                for (AlternateKey alternateKey : editedKey.getAlternateKeys()) {
                    if (alternateKey != null) {
                        View v = getActivity().getLayoutInflater().inflate(R.layout.alternate_key, alternateKeysContainer, false);
                        final TextView nameView = v.findViewById(R.id.alternate_key_name);
                        nameView.setText(alternateKey.getName());
                        nameView.setOnKeyListener(clearFocusOnBackListener);
                        final TextView keyView = v.findViewById(R.id.alternate_key_key);
                        keyView.setText(alternateKey.getKey());
                        View selectionArea = v.findViewById(R.id.alternate_key_selection);
                        selectionArea.setTag(index);
                        selectionArea.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                alternateKeyPopup.showWithListener(v, getActivity(), alternateKeyOptions, false, new KeySelectedListener() {
                                    public  void onKeySelected(Key key) {
                                        keyView.setText(key.getName());
                                        // The name field is filled from the view model's capo
                                        // calculation, using the current start key text and the
                                        // chosen alternate key.
                                        nameView.setText(viewModel.calculateCapo(startKey.getText() != null ? startKey.getText().toString() : null, key.getName()));
                                        alternateKeyPopup.dismiss();
                                    }
                                });
                            }
                        });
                        View remove = v.findViewById(R.id.remove_alternate_key_button);
                        // The remove button carries the same position tag that
                        // removeAlternateKeyListener uses as the list index.
                        remove.setTag(index);
                        remove.setOnClickListener(removeAlternateKeyListener);
                        alternateKeysContainer.addView(v);
                    }
                    index++;
                }
            }
        });
    }

    private void updateChartProSection() {
        // The section shows when ChartPro is available, but the checkbox is enabled only with a
        // count above zero. For example, if it is available with a count of 0, the section is
        // visible, the box is disabled and unchecked, and the help button is shown.
        importChartProSection.setVisibility(!TextUtils.isEmpty(rehearsalMixId) && chartProAvailable ? View.VISIBLE : View.GONE);
        importChartProCheckBox.setEnabled(!TextUtils.isEmpty(rehearsalMixId) && chartProAvailable && chartProCount > 0);
        setCheckedSilently(importChartProCheckBox, importChartProListener,
                importChartPro && !TextUtils.isEmpty(rehearsalMixId) && chartProAvailable && chartProCount > 0);
        chartProHelpButton.setVisibility(chartProCount > 0 ? View.GONE : View.VISIBLE);
    }

    private void populatePraiseCharts() {
        // Posted like populateAlternateKeys; the list is read when the runnable runs, not when it
        // was posted.
        praiseChartsAvailableSection.post(new Runnable() {
            public void run() {
                praiseChartsAvailableSection.removeAllViews();
                if (praiseChartsPurchases.size() > 0) {
                    int index = 0;
                    for (PraiseChartsPurchase purchase : praiseChartsPurchases) {
                        View v = getLayoutInflater().inflate(R.layout.praise_charts_selection_item, null);
                        TextView label = v.findViewById(R.id.import_praise_charts_label);
                        label.setText(String.format(getString(R.string.song_import_praise_charts_with_info_label), purchase.getArtist()));

                        CheckBox checkbox = v.findViewById(R.id.import_praise_charts_checkbox);
                        // The checkbox starts from the purchase's own selected flag, so rebuilding
                        // the rows keeps earlier choices.
                        checkbox.setChecked(purchase.isSelected());
                        checkbox.setTag(index);
                        checkbox.setOnCheckedChangeListener(praiseChartsCheckListener);

                        praiseChartsAvailableSection.addView(v);
                        index++;
                    }
                    // The status row is hidden once there is at least one purchase row, and shown
                    // when the list is empty.
                    praiseChartsStatusSection.setVisibility(View.GONE);
                } else {
                    praiseChartsStatusSection.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateFilesProcessingIndicator() {
        if (filesProcessing) {
            // Visibility is changed only when it differs from the target, so repeated updates with
            // the same value do nothing.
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
        // The section needs both a rehearsalMixId and availability; unlike the pack and ChartPro
        // sections, no license count is involved.
        importRehearsalMixSection.setVisibility(!TextUtils.isEmpty(rehearsalMixId) && rehearsalMixAvailable ? View.VISIBLE : View.GONE);
        importRehearsalMixCheckBox.setEnabled(!TextUtils.isEmpty(rehearsalMixId) && rehearsalMixAvailable);
        setCheckedSilently(importRehearsalMixCheckBox, importRehearsalMixListener,
                importRehearsalMix && !TextUtils.isEmpty(rehearsalMixId) && rehearsalMixAvailable);
    }

    private void updateRehearsalPackSection() {
        importRehearsalPackSection.setVisibility(!TextUtils.isEmpty(rehearsalMixId) && rehearsalPackAvailable ? View.VISIBLE : View.GONE);
        importRehearsalPackCheckBox.setEnabled(!TextUtils.isEmpty(rehearsalMixId) && rehearsalPackAvailable && rehearsalPackCount > 0);
        setCheckedSilently(importRehearsalPackCheckBox, importRehearsalPackListener,
                importRehearsalPack && !TextUtils.isEmpty(rehearsalMixId) && rehearsalPackAvailable && rehearsalPackCount > 0);
        // The help button shows whenever the pack count is 0, even if the section itself is
        // hidden.
        rehearsalPackHelpButton.setVisibility(rehearsalPackCount > 0 ? View.GONE : View.VISIBLE);
    }

    private void updateChordChartSection() {
        // Without a CCLI connection the whole section is hidden. With one but no chord sheet, the
        // section shows the unavailable label and a disabled, unchecked box.
        importChordChartSection.setVisibility(ccliConnected ? View.VISIBLE : View.GONE);
        importChordChartLabel.setText(getString(hasChordSheet ? R.string.song_download_chord_chart_label : R.string.add_song_chord_chart_unavailable_text));
        importChordChartSection.setEnabled(ccliConnected && hasChordSheet);
        downloadChordChartCheckBox.setEnabled(ccliConnected && hasChordSheet);
        setCheckedSilently(downloadChordChartCheckBox, downloadChordChartListener, downloadChordChart && ccliConnected && hasChordSheet);
    }
}
