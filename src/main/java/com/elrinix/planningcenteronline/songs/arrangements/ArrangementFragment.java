/*
 * Shows one song arrangement as a single scrolling list. The list holds a header (name, length,
 * tempo, meter, sequence, notes), a row of four tabs, and below them one of four sections: keys,
 * tags, schedule or files. All of these are joined in one MergeAdapter, and showDisplaySection
 * switches its pieces on and off. Six loaders fill the pieces from local data, while
 * ApiServiceHelper fetches from the server on first creation and on swipe refresh, after which the
 * loaders deliver the new rows. Clicks go to the SongDetailParent found in onAttach, or, for
 * attachments and tag assignment, are posted on the scoped Otto bus when there is none. Tag
 * editing is a mode entered and left through beginEditingCustomProperties and
 * endEditingCustomProperties, it survives recreation through saved state, and the chosen tab is
 * kept in default shared preferences.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.metronome.persistence.MetronomeDataHelperFactory;
import com.elrinix.metronome.persistence.currentvalues.MetronomeCurrentValuesDataHelper;
import com.elrinix.metronome.repositories.MetronomeRepository;
import com.elrinix.metronome.repositories.MetronomeRepositoryFactory;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongScheduledInstancesDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentContainer;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.SongScheduledInstance;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineViewModel;
import com.elrinix.planningcenteronline.attachments.AttachmentsUtils;
import com.elrinix.planningcenteronline.attachments.events.AttachmentSelectedEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.fragments.ToolbarProvider;
import com.elrinix.planningcenteronline.songs.SongDetailParent;
import com.elrinix.planningcenteronline.songs.SongScheduleListAdapter;
import com.elrinix.planningcenteronline.songs.SongsUtils;
import com.elrinix.planningcenteronline.songs.arrangements.events.AddArrangementKeyEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.AssignArrangementCustomPropertiesEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.ChordChartEditingActionSelectedEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.EditArrangementEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.EditLyricsAndChordsEvent;
import com.elrinix.planningcenteronline.songs.arrangements.keys.events.EditKeyEvent;
import com.elrinix.planningcenteronline.songs.events.SongDetailNavigationClickedEvent;
import com.elrinix.planningcenteronline.songs.events.SongSchedulePlanSelected;
import com.elrinix.planningcenteronline.views.ViewHelper;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.commonsware.cwac.merge.MergeAdapter;

import com.squareup.otto.Subscribe;

/**
 * Handles clicks for the whole merged list itself and routes each row by the inner adapter that
 * owns the clicked position.
 */
public class ArrangementFragment extends PlanningCenterOnlineBaseListFragment implements AdapterView.OnItemClickListener {

    /**
     * Loader ids are unique within this fragment's LoaderManager. RESOURCE_CURSOR_LOADER_ID is run
     * through the base class callbacks, which call createLoader and onCursorLoaded below; the
     * other ids use the callback objects defined in this class.
     */
    private static final int ARRANGEMENT_LOADER_ID = 0;
    private static final int KEYS_LOADER_ID = 1;
    private static final int ATTACHMENTS_LOADER_ID = 2;
    private static final int SCHEDULE_LOADER_ID = 3;
    private static final int CUSTOM_FIELD_OPTIONS_LOADER_ID = 4;
    private static final int RESOURCE_CURSOR_LOADER_ID = 5;

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ORGANIZATION_ID_KEY = "organization_id";
    private static final String SONG_ID_KEY = "song_id";
    private static final String ARRANGEMENT_ID_KEY = "arrangement_id";
    private static final String ARRANGEMENT_NAME_KEY = "arrangement_name";
    private static final String SONG_NAME_KEY = "song_name";
    private static final String EDITING_ENABLED_KEY = "editing_enabled";
    /**
     * Key for the custom fields loader bundle, not for the fragment arguments.
     */
    private static final String INCLUDE_EMPTY_FIELDS_KEY = "include_empty_fields";
    private static final String IN_SUB_CONTAINER_KEY = "in_sub_container";
    private static final String USE_ACTION_MODE_KEY = "use_action_mode";
    /**
     * Saved instance state key, so that tag editing is resumed when the fragment is recreated.
     */
    private static final String SAVED_ASSIGNING_CUSTOM_PROPERTIES_KEY = "saved_assigning_custom_properties";
    /**
     * Preference key, not a bundle key: the selected tab index from 0 to 3 is stored in the app's
     * default shared preferences.
     */
    private static final String CURRENT_DISPLAY_SECTION_ID_KEY =
            "com.elrinix.planningcenteronline.songs.arrangements.arrangement.CURRENT_DISPLAY_SECTION_ID_KEY";
    /**
     * Passed as the first argument to ArrangementViewModel.getResourceStatuses in onCreate.
     */
    private static final String ATTACHMENT_ACCESS_PERMISSIONS_KEY = "current_person_attachment_access_permissions";

    private int organizationId;
    private int songId;
    private int arrangementId;

    private String arrangementName;
    private String songName;
    private boolean editingEnabled;
    private boolean inSubContainer;
    private boolean useActionMode;
    private String permissions;
    private boolean canAccessSongAttachments;

    /**
     * True when the resource cursor from createLoader has at least one row, and set only in
     * onCursorLoaded. While true, it disables the edit menu item and the add key, lyrics, tags and
     * add file rows, and hides the header.
     */
    private boolean arrangementLoaded;

    private Arrangement arrangement;
    /**
     * Taken from the parent ToolbarProvider's isToolbarEnabled in onCreateView; it picks the
     * inverted menus and back arrow for the toolbar.
     */
    private boolean toolbarInverted = false;

    /**
     * Set from outside through setPendingSectionReset and consumed once in the next onResume,
     * which switches to the files tab.
     */
    private boolean pendingSectionReset = false;

    /**
     * Receiver of navigation and edit events, and it may stay null. Then most clicks do nothing,
     * while attachment and tag events go to the bus instead.
     */
    protected SongDetailParent songDetailParent;

    /**
     * These helpers come from factory singletons when the fragment object is constructed, before
     * any lifecycle call.
     */
    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    protected ArrangementsDataHelper arrangementsDataHelper = SongsDataHelperFactory.getInstance().getArrangementsDataHelper();
    protected KeysDataHelper keysDataHelper = SongsDataHelperFactory.getInstance().getKeysDataHelper();
    protected SongScheduledInstancesDataHelper scheduledInstancesDataHelper = SongsDataHelperFactory.getInstance().getScheduledInstancesDataHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    private final MetronomeCurrentValuesDataHelper metronomeValuesDataHelper = MetronomeDataHelperFactory.getInstance().getCurrentValuesDataHelper();
    private final MetronomeRepository metronomeRepository = MetronomeRepositoryFactory.getInstance().getRepository();

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * Header views are inflated in onCreateView as rows for the merged list rather than as part of
     * the fragment layout, and are filled by bindArrangementHeader.
     */
    private View headerView;
    private TextView titleView;
    private TextView lengthView;
    private TextView bpmView;
    private TextView meterView;
    private TextView sequenceView;
    private View notesSection;
    private TextView notesView;

    /**
     * The tab row and the row views below are standalone list rows too. The exceptions are
     * fileActionsSection, addFileSection and lyricsAndChordsSection, which sit in the fragment's
     * own layout.
     */
    private TabLayout displayControlTabs;
    private View displayControlSection;
    private View editTagsSection;
    private View editTagsPlusIcon;
    private TextView editTagsButtonLabel;
    private View addKeySection;
    private View fileActionsSection;
    private View addFileSection;
    private View lyricsAndChordsSection;
    private Toolbar toolbar;
    /**
     * Non-null only while an ActionMode started in beginEditingCustomProperties is running; it is
     * cleared in ModeCallback.onDestroyActionMode.
     */
    private ActionMode actionMode;
    /**
     * True while tags are being assigned. It makes the tag rows clickable and makes the tag loader
     * include fields that have no value.
     */
    private boolean assigningCustomProperties;

    private ArrangementKeysListAdapter keysAdapter;
    private SongScheduleListAdapter scheduleAdapter;
    private ArrangementCustomPropertiesListAdapter customPropertiesAdapter;
    private PlanningCenterOnlineViewModel rootViewModel;
    /**
     * True when the last resource status list was non-null and non-empty; only a change of this
     * flag triggers UI updates.
     */
    private boolean hasResourceStatuses;
    // Whether this arrangement was pushed onto the song detail back stack.
    private boolean addToBackStack;
    /**
     * The same list object is handed to attachmentsAdapter and refilled in place by the loader, so
     * it must stay one instance. Clicks index into it by the row's position tag.
     */
    private final List<AttachmentContainer> attachmentContainers = new ArrayList<>();
    private ArrangementAttachmentContainersListAdapter attachmentsAdapter;
    /**
     * Holds every list row in a fixed order. Sections are shown or hidden with setActive rather
     * than by adding or removing pieces.
     */
    private MergeAdapter concatAdapter;

    /**
     * Shared with customPropertiesAdapter in the same way attachmentContainers is shared with its
     * adapter.
     */
    private final ArrayList<CustomField> customFields = new ArrayList<>();


    /**
     * Only stores the flag; the switch to the files tab happens in onResume.
     */
    public void setPendingSectionReset(boolean pendingSectionReset) {
        this.pendingSectionReset = pendingSectionReset;
    }

    /**
     * Builds the fragment with all its values in the arguments bundle. onCreate reads them with
     * requireArguments, which throws when there are no arguments, so creating the fragment without
     * this method fails there.
     */
    public static ArrangementFragment newInstance(int organizationId, int songId, int arrangementId, String arrangementName,
                                                  String songName, boolean editingEnabled, boolean inSubContainer, boolean useActionMode) {
        ArrangementFragment arrangementFragment = new ArrangementFragment();
        Bundle args = new Bundle();
        args.putInt(ORGANIZATION_ID_KEY, organizationId);
        args.putInt(SONG_ID_KEY, songId);
        args.putInt(ARRANGEMENT_ID_KEY, arrangementId);
        args.putString(ARRANGEMENT_NAME_KEY, arrangementName);
        args.putString(SONG_NAME_KEY, songName);
        args.putBoolean(EDITING_ENABLED_KEY, editingEnabled);
        args.putBoolean(IN_SUB_CONTAINER_KEY, inSubContainer);
        args.putBoolean(USE_ACTION_MODE_KEY, useActionMode);
        arrangementFragment.setArguments(args);
        return arrangementFragment;
    }

    /**
     * Receives the event from the scoped Otto bus this fragment registers with in onCreate, and
     * opens the lyrics and chords editor the same way the lyrics row does.
     */
    @Subscribe
    public void onChordChartEditingActionSelected(ChordChartEditingActionSelectedEvent eventObj) {
        editLyricsAndChords();
    }

    /**
     * Feeds keysAdapter with a cursor of the arrangement's keys. On reset the adapter drops its
     * cursor, so it stops reading from one the loader is about to close.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> keysLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return keysDataHelper.loadKeysCursor(arrangementId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            keysAdapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            keysAdapter.swapCursor(null);
        }
    };

    /**
     * Copies the loaded containers into attachmentContainers, which the attachments adapter reads.
     * A null result empties the list rather than leaving old entries.
     */
    private final LoaderManager.LoaderCallbacks<List<AttachmentContainer>> attachmentsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<AttachmentContainer>>() {
        @Override
        public Loader<List<AttachmentContainer>> onCreateLoader(int i, Bundle bundle) {
            return arrangementsDataHelper.getAttachmentsLoader(arrangementId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<AttachmentContainer>> listLoader, List<AttachmentContainer> attachmentContainerList) {
            attachmentContainers.clear();
            if (attachmentContainerList != null) {
                attachmentContainers.addAll(attachmentContainerList);
            }
            attachmentsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<AttachmentContainer>> listLoader) {
            // noop
        }
    };

    /**
     * Hands the schedule cursor over only when it has rows. A null cursor, or one with 0 rows,
     * gives the adapter null, so the schedule section shows no rows.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> scheduleLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            return scheduledInstancesDataHelper.loadScheduledInstancesCursor(songId, arrangementId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null && cursor.getCount() > 0) {
                scheduleAdapter.swapCursor(cursor);
            } else {
                scheduleAdapter.swapCursor(null);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            scheduleAdapter.swapCursor(null);
        }
    };

    /**
     * Enables the add key row only when an arrangement was found, then stores it and refills the
     * header. A null result leaves any earlier arrangement and header text in place.
     * onCursorLoaded also sets the add key row's enabled state, so whichever call runs later
     * decides it.
     */
    private final LoaderManager.LoaderCallbacks<Arrangement> arrangementLoaderCallbacks = new LoaderManager.LoaderCallbacks<Arrangement>() {
        @Override
        public Loader<Arrangement> onCreateLoader(int i, Bundle bundle) {
            return arrangementsDataHelper.loadArrangement(arrangementId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Arrangement> loader, Arrangement data) {
            boolean found = data != null;
            ViewHelper.setViewEnabled(addKeySection, found);
            if (found) {
                arrangement = data;
                bindArrangementHeader();
            }
        }

        @Override
        public void onLoaderReset(Loader<Arrangement> loader) {
            // noop
        }
    };

    /**
     * The bundle decides whether fields without a value are loaded: beginEditingCustomProperties
     * restarts this loader with true, endEditingCustomProperties with false. A missing bundle
     * counts as false.
     */
    private final LoaderManager.LoaderCallbacks<List<CustomField>> customFieldsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<CustomField>>() {
        @Override
        public Loader<List<CustomField>> onCreateLoader(int i, Bundle bundle) {
            boolean includeEmptyFields = bundle != null ? bundle.getBoolean(INCLUDE_EMPTY_FIELDS_KEY, false) : false;
            return arrangementsDataHelper.getCustomFieldsLoader(organizationId, arrangementId, includeEmptyFields, getActivity());
        }

        // Uses the same clear-and-refill as the attachments loader, so the list shared with
        // customPropertiesAdapter stays the same object.
        @Override
        public void onLoadFinished(Loader<List<CustomField>> listLoader, List<CustomField> customFieldList) {
            customFields.clear();
            if (customFieldList != null) {
                customFields.addAll(customFieldList);
            }
            customPropertiesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<CustomField>> listLoader) {
            // noop
        }
    };

    /**
     * A parent fragment takes precedence over the activity. When there is a parent that is not a
     * SongDetailParent, the activity is not checked and songDetailParent stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof SongDetailParent) {
                songDetailParent = (SongDetailParent) getParentFragment();
            }
        } else if (context instanceof SongDetailParent) {
            songDetailParent = (SongDetailParent) context;
        }
    }

    /**
     * Needs the arguments from newInstance. Both observers follow this fragment's lifecycle: the
     * person comes from a view model scoped to the activity, while the resource statuses come from
     * one scoped to this fragment. Registering on the scoped bus is what lets
     * onChordChartEditingActionSelected receive events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = requireArguments().getInt(ORGANIZATION_ID_KEY);
        songId = requireArguments().getInt(SONG_ID_KEY);
        arrangementId = requireArguments().getInt(ARRANGEMENT_ID_KEY);
        arrangementName = requireArguments().getString(ARRANGEMENT_NAME_KEY);
        songName = requireArguments().getString(SONG_NAME_KEY);
        editingEnabled = requireArguments().getBoolean(EDITING_ENABLED_KEY);
        inSubContainer = requireArguments().getBoolean(IN_SUB_CONTAINER_KEY);
        useActionMode = requireArguments().getBoolean(USE_ACTION_MODE_KEY);

        rootViewModel = new ViewModelProvider(requireActivity()).get(PlanningCenterOnlineViewModel.class);
        rootViewModel.getCurrentPerson(peopleDataHelper).observe(this, this::onPersonChanged);

        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        ArrangementViewModel viewModel = viewModelProvider.get(ArrangementViewModel.class);
        viewModel.getResourceStatuses(ATTACHMENT_ACCESS_PERMISSIONS_KEY, 0, resourcesDataHelper)
                .observe(this, this::onResourceStatusesChanged);

        setHasOptionsMenu(true);
        getScopedBus().register(this);
    }

    /**
     * Without a parent toolbar, the arrangement menu is inflated into the activity's menu. With
     * one, the toolbar's own menu is set up instead, unless tag editing has put its done menu
     * there.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (toolbar == null) {
            inflater.inflate(R.menu.arrangement, menu);
        } else {
            if (!assigningCustomProperties) {
                setupArrangementActionBar();
            }
        }
    }

    /**
     * Inflates the fragment layout and every list row but builds no adapters; those need the
     * permissions read in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.arrangement, container, false);
        ButterKnife.bind(this, view);
        ready = true;

        // Rows placed in the list through the MergeAdapter need AbsListView.LayoutParams, so each
        // separately inflated row gets them right after inflating.
        headerView = inflater.inflate(R.layout.arrangement_header, container, false);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        titleView = (TextView) ViewUtils.findView(headerView, R.id.arrangement_title);
        // Shows the name passed in the arguments until bindArrangementHeader replaces it with the
        // loaded name.
        titleView.setText(arrangementName);
        TextView songTitleText = (TextView) ViewUtils.findView(headerView, R.id.song_title);
        songTitleText.setText(songName);
        lengthView = (TextView) ViewUtils.findView(headerView, R.id.length);
        bpmView = (TextView) ViewUtils.findView(headerView, R.id.bpm);
        meterView = (TextView) ViewUtils.findView(headerView, R.id.meter);
        sequenceView = (TextView) ViewUtils.findView(headerView, R.id.sequence);
        notesSection = ViewUtils.findView(headerView, R.id.arrangement_notes_section);
        notesView = (TextView) ViewUtils.findView(headerView, R.id.notes);
        // Notes stay hidden until a loaded arrangement has non-empty notes.
        notesSection.setVisibility(View.GONE);

        displayControlSection = inflater.inflate(R.layout.arrangement_display_control_section, container, false);
        displayControlSection.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        displayControlTabs = (TabLayout) ViewUtils.findView(displayControlSection, R.id.display_control_tabs_section);
        // Each tab's tag is its section index, matching the cases in showDisplaySection: 0 keys, 1
        // tags, 2 schedule, 3 files. The resulting count of 4 tabs is also the bound that
        // selectSavedTab checks against.
        TabLayout.Tab keyTab = displayControlTabs.newTab();
        keyTab.setIcon(R.drawable.arrangement_key_icon);
        keyTab.setTag(0);
        displayControlTabs.addTab(keyTab);
        TabLayout.Tab tagsTab = displayControlTabs.newTab();
        tagsTab.setIcon(R.drawable.song_detail_tags_icon);
        tagsTab.setTag(1);
        displayControlTabs.addTab(tagsTab);
        TabLayout.Tab scheduleTab = displayControlTabs.newTab();
        scheduleTab.setIcon(R.drawable.song_detail_schedule_icon);
        scheduleTab.setTag(2);
        displayControlTabs.addTab(scheduleTab);
        TabLayout.Tab fileTab = displayControlTabs.newTab();
        fileTab.setIcon(R.drawable.song_detail_files_icon);
        fileTab.setTag(3);
        displayControlTabs.addTab(fileTab);
        // Only a new selection changes the section; reselecting the current tab leaves it as it
        // is.
        displayControlTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getTag() != null) {
                    showDisplaySection((Integer) tab.getTag());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Noop
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Noop
            }
        });

        editTagsSection = inflater.inflate(R.layout.edit_tags_section, container, false);
        editTagsSection.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The edit tags row toggles tag editing on and off.
        editTagsSection.setOnClickListener(this::onEditTagsClicked);
        editTagsPlusIcon = ViewUtils.findView(editTagsSection, R.id.edit_tags_plus_icon);
        editTagsButtonLabel = (TextView) editTagsSection.findViewById(R.id.edit_tags_button_label);

        addKeySection = inflater.inflate(R.layout.add_key_section, container, false);
        addKeySection.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        addKeySection.setOnClickListener(this::onAddKeyClicked);

        // The file actions block is part of the fragment layout, not a list row, so
        // showAttachmentsSection and hideAttachmentsSection set its visibility directly.
        fileActionsSection = view.findViewById(R.id.file_actions_section_container);

        addFileSection = fileActionsSection.findViewById(R.id.add_file_section);
        addFileSection.setOnClickListener(this::onAddFileClicked);

        lyricsAndChordsSection = fileActionsSection.findViewById(R.id.lyrics_and_chords_section);
        lyricsAndChordsSection.setOnClickListener(this::onLyricsAndChordsClicked);

        // A toolbar is only available when the parent fragment is a ToolbarProvider. The toolbar
        // helpers below check for null and do nothing without one.
        if (getParentFragment() != null && getParentFragment() instanceof ToolbarProvider) {
            toolbar = ((ToolbarProvider) getParentFragment()).getToolbar();
            toolbarInverted = ((ToolbarProvider) getParentFragment()).isToolbarEnabled();
        }

        return initSwipeRefresh(view, false, android.R.id.list);
    }

    /**
     * Leaving while tags are being edited ends the mode, which also finishes a running ActionMode
     * and restores the toolbar.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (assigningCustomProperties) {
            endEditingCustomProperties();
        }
    }

    /**
     * The position is in the merged list, so the owning inner adapter decides the action. Rows
     * from added views, such as the header and the tab row, belong to none of the three adapter
     * types and do nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListAdapter innerAdapter = concatAdapter.getAdapter(position);
        if (innerAdapter instanceof ArrangementAttachmentContainersListAdapter) {
            AttachmentContainer attachmentContainer;
            // getItem on the merged adapter returns the item of the inner adapter that owns that
            // position.
            attachmentContainer = (AttachmentContainer) concatAdapter.getItem(position);
            Attachment attachment = attachmentContainer.getAttachment();
            // For expanded audio, the metronome is pointed at this arrangement before the
            // attachment is opened.
            if (attachment.isExpandedAudio()) {
                metronomeRepository.updateCurrentArrangement(arrangementId, metronomeValuesDataHelper, getActivity());
            }
            openAttachment(attachment);
        } else if (innerAdapter instanceof ArrangementCustomPropertiesListAdapter) {
            CustomField customField = (CustomField) concatAdapter.getItem(position);
            ArrangementCustomPropertiesListAdapter customPropertiesAdapter = (ArrangementCustomPropertiesListAdapter) innerAdapter;
            // The event carries the whole field list plus the clicked field's index within the
            // adapter.
            AssignArrangementCustomPropertiesEvent event =
                    new AssignArrangementCustomPropertiesEvent(
                            arrangement,
                            customFields,
                            customPropertiesAdapter.getPosition(customField));
            // Falls back to the bus when there is no parent, as openAttachment does.
            if (songDetailParent != null) {
                songDetailParent.onAssignArrangementCustomProperties(event);
            } else {
                getScopedBus().post(event);
            }
        } else if (innerAdapter instanceof ArrangementKeysListAdapter) {
            // Editing a key needs permission level at least 6, and nothing happens without a
            // parent.
            if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
                // Key rows come from a cursor adapter, so the item is the cursor moved to that
                // row, which is then parsed into a Key.
                Cursor c = (Cursor) concatAdapter.getItem(position);
                Key key = keysDataHelper.parseKey(c, false);
                if (songDetailParent != null) {
                    songDetailParent.onEditKey(new EditKeyEvent(songId, key, arrangement.getRehearsalMixId()));
                }
            }
        }
    }

    /**
     * Only the edit item is handled here. The toolbar also sends its clicks to this method,
     * through setupArrangementActionBar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.edit) {
            editArrangement();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With a parent toolbar, the edit item is removed from the toolbar's menu rather than from the
     * menu passed in. It is removed when permission is below level 6 or editing is disabled.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Menu targetMenu = menu;
        if (toolbar != null) {
            targetMenu = toolbar.getMenu();
        }
        if (!PermissionHelper.hasLevelAtLeast(permissions, 6) || !editingEnabled) {
            targetMenu.removeItem(R.id.edit);
        }
    }

    /**
     * The back toolbar is restored only outside tag editing, because during editing the toolbar
     * shows the done menu without a navigation icon. A pending reset forces the files tab (3) once
     * and then clears the flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!assigningCustomProperties) {
            setupBackToolbar();
        }
        if (actionBarController != null) {
            if (!inSubContainer) {
                actionBarController.setTitleResource(R.string.arrangement_title);
            }
        }
        if (pendingSectionReset) {
            pendingSectionReset = false;
            saveDisplaySection(3);
            selectSavedTab();
        }
    }

    /**
     * Only the editing flag is saved; the tab comes back from preferences instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_ASSIGNING_CUSTOM_PROPERTIES_KEY, assigningCustomProperties);
    }

    /**
     * Builds the adapters with the permissions read here and joins them with the prepared rows
     * into concatAdapter. It then selects the saved tab and starts the loaders. concatAdapter must
     * exist before selectSavedTab, because showing a section calls setActive on it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnRefreshListener(this::refreshArrangement);
        permissions = peopleDataHelper.getPermissions(getActivity());
        canAccessSongAttachments = peopleDataHelper.canAccessSongAttachments(getActivity());
        // Adapters start empty, the cursor adapters with null cursors and the list adapters with
        // the shared lists; the loaders fill them.
        keysAdapter = new ArrangementKeysListAdapter(getActivity(), null, 0, keysDataHelper);
        customPropertiesAdapter = new ArrangementCustomPropertiesListAdapter(getActivity(), R.layout.arrangement_custom_properties_list_row, 0, customFields);
        customPropertiesAdapter.setItemsDisabled(!assigningCustomProperties);
        // hasEditPermission is evaluated once here, so the attachments adapter keeps the value
        // from view creation.
        attachmentsAdapter = new ArrangementAttachmentContainersListAdapter(getActivity(), 0, 0, attachmentContainers, attachmentClickListener, attachmentInfoListener, chordChartListener, hasEditPermission());
        scheduleAdapter = new SongScheduleListAdapter(getActivity(), null, 0, scheduleClickListener, scheduledInstancesDataHelper);
        // Row order in the list is header, tabs, keys with the add key row, attachments, tags with
        // the edit tags row, then schedule; only the pieces of the selected section are active.
        concatAdapter = new MergeAdapter();
        concatAdapter.addView(headerView);
        concatAdapter.addView(displayControlSection);
        concatAdapter.addAdapter(keysAdapter);
        concatAdapter.addView(addKeySection);
        concatAdapter.addAdapter(attachmentsAdapter);
        concatAdapter.addAdapter(customPropertiesAdapter);
        concatAdapter.addView(editTagsSection);
        concatAdapter.addAdapter(scheduleAdapter);

        // Set the default or saved section
        selectSavedTab();
        getListView().setAdapter(concatAdapter);
        getListView().setOnItemClickListener(this);
        // On recreation, the saved editing flag is applied after selectSavedTab, so hiding the
        // tags section there cannot end it. beginEditingCustomProperties then restarts the tag
        // loader with empty fields included.
        if (savedInstanceState != null) {
            assigningCustomProperties = savedInstanceState.getBoolean(SAVED_ASSIGNING_CUSTOM_PROPERTIES_KEY);
            if (assigningCustomProperties) {
                beginEditingCustomProperties();
            }
        } else {
            // Server loads run only on a fresh start, and only when isReady() is false. A
            // recreated fragment relies on the local data the loaders read.
            if (!isReady()) {
                apiServiceHelper.loadArrangementAndScheduledInstances(getActivity(), songId, arrangementId, true, true, true);
                apiServiceHelper.loadArrangementCustomFields(getActivity(), organizationId);
                rootViewModel.refreshCurrentPerson();
            }
        }
        // Sets the add file row from the current flags before any loader or observer result
        // arrives.
        updateAddFileVisibility();
        // initLoader reuses a loader that already exists under the same id, for example after a
        // configuration change, and creates one only otherwise.
        LoaderManager.getInstance(this).initLoader(RESOURCE_CURSOR_LOADER_ID, null, loaderCallbacks);
        LoaderManager.getInstance(this).initLoader(ARRANGEMENT_LOADER_ID, null, arrangementLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(ATTACHMENTS_LOADER_ID, null, attachmentsLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(KEYS_LOADER_ID, null, keysLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(SCHEDULE_LOADER_ID, null, scheduleLoaderCallbacks);
        // When editing was restored above, beginEditingCustomProperties has already restarted this
        // loader, so initLoader keeps that one and ignores these arguments.
        LoaderManager.getInstance(this).initLoader(CUSTOM_FIELD_OPTIONS_LOADER_ID, buildCustomFieldsArgs(), customFieldsLoaderCallbacks);
    }

    /**
     * The row's position tag is its position inside scheduleAdapter, not in the merged list, so it
     * indexes scheduleAdapter directly. The plan is opened only through the parent.
     */
    private final View.OnClickListener scheduleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Cursor cursor = (Cursor) scheduleAdapter.getItem((Integer) v.getTag(R.id.LIST_POSITION_TAG_KEY));
            SongScheduledInstance scheduledInstance = scheduledInstancesDataHelper.parseScheduledInstance(cursor);
            if (songDetailParent != null) {
                SongSchedulePlanSelected songSchedulePlanSelected = new SongSchedulePlanSelected(organizationId, scheduledInstance.getPlanId(), scheduledInstance.getServiceTypeId());
                songDetailParent.onSongSchedulePlanSelected(songSchedulePlanSelected);
            }
        }
    };

    /**
     * Does the same as an attachment row in onItemClick, but is wired into the adapter's row
     * views; the position tag indexes attachmentContainers.
     */
    private final View.OnClickListener attachmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Attachment attachment = attachmentContainers.get((Integer) v.getTag(R.id.LIST_POSITION_TAG_KEY)).getAttachment();
            if (attachment.isExpandedAudio()) {
                metronomeRepository.updateCurrentArrangement(arrangementId, metronomeValuesDataHelper, getActivity());
            }
            openAttachment(attachment);
        }
    };

    private final View.OnClickListener attachmentInfoListener = this::onAttachmentInfoClicked;

    private final View.OnClickListener chordChartListener = this::onChordChartActionsClicked;

    /**
     * Sets the toolbar to show while editing the custom properties
     */
    private void setupCustomPropertiesActionBar() {
        if (toolbar != null) {
            toolbar.setTitle(R.string.edit_tags_cab_title);
            // Removes the back arrow and replaces the arrangement menu with the done menu;
            // endEditingCustomProperties puts both back.
            toolbar.setNavigationIcon(null);
            toolbar.getMenu().clear();
            toolbar.inflateMenu(toolbarInverted ? R.menu.custom_properties_action_mode_inverted : R.menu.custom_properties_action_mode);
            toolbar.setOnMenuItemClickListener(this::onCustomPropertiesMenuItemClicked);
        }
    }

    /**
     * Used only for the ActionMode started in beginEditingCustomProperties. The mode has no
     * actions of its own and only shows the editing title.
     */
    private final class ModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(getResources().getString(R.string.edit_tags_cab_title));
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return true;
        }

        /**
         * Closing the mode from outside, for example with back, also ends tag editing. The flag is
         * cleared before the mode is finished, so if finishing leads here again, editing is not
         * ended twice.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (assigningCustomProperties) {
                endEditingCustomProperties();
            }
            // Only the mode this fragment holds is cleared, so a callback from an older mode does
            // not drop a newer one.
            if (mode == actionMode) {
                actionMode = null;
            }
        }
    }

    /**
     * The file action block is shown only with permission level at least 6 and editing enabled.
     */
    private void showAttachmentsSection() {
        concatAdapter.setActive(attachmentsAdapter, true);
        if (PermissionHelper.hasLevelAtLeast(permissions, 6) && editingEnabled) {
            fileActionsSection.setVisibility(View.VISIBLE);
        } else {
            fileActionsSection.setVisibility(View.GONE);
        }
    }

    /**
     * The edit tags row is active under the same permission and editing condition.
     */
    private void showCustomPropertiesSection() {
        concatAdapter.setActive(customPropertiesAdapter, true);
        concatAdapter.setActive(editTagsSection, PermissionHelper.hasLevelAtLeast(permissions, 6) && editingEnabled);
    }

    private void showKeysSection() {
        concatAdapter.setActive(keysAdapter, true);
        concatAdapter.setActive(addKeySection, PermissionHelper.hasLevelAtLeast(permissions, 6) && editingEnabled);
    }

    private void showScheduleSection() {
        concatAdapter.setActive(scheduleAdapter, true);
    }

    private void hideAttachmentsSection() {
        concatAdapter.setActive(attachmentsAdapter, false);
        fileActionsSection.setVisibility(View.GONE);
    }

    /**
     * Leaving the tags section also ends tag editing, so the editing toolbar or ActionMode does
     * not stay up on another tab.
     */
    private void hideCustomPropertiesSection() {
        concatAdapter.setActive(customPropertiesAdapter, false);
        concatAdapter.setActive(editTagsSection, false);
        if (assigningCustomProperties) {
            endEditingCustomProperties();
        }
    }

    private void hideKeysSection() {
        concatAdapter.setActive(keysAdapter, false);
        concatAdapter.setActive(addKeySection, false);
    }

    private void hideScheduleSection() {
        concatAdapter.setActive(scheduleAdapter, false);
    }

    /**
     * Shows the actions for the attachment at the clicked list position.
     *
     * @param v the view
     */
    private void onAttachmentInfoClicked(View v) {
        // The position tag indexes attachmentContainers, the list the attachments adapter shows.
        AttachmentContainer attachmentContainer = attachmentContainers.get((Integer) v.getTag(R.id.LIST_POSITION_TAG_KEY));
        Attachment attachment = attachmentContainer.getAttachment();
        AttachmentsUtils.getInstance().showAttachmentActions(getChildFragmentManager(), attachment);
    }

    private void onChordChartActionsClicked(View v) {
        AttachmentContainer attachmentContainer = attachmentContainers.get((Integer) v.getTag(R.id.LIST_POSITION_TAG_KEY));
        Attachment attachment = attachmentContainer.getAttachment();
        ChordChartAttachmentActionsFragment chordChartActionsFragment = (ChordChartAttachmentActionsFragment) getChildFragmentManager().findFragmentByTag(ChordChartAttachmentActionsFragment.TAG);
        // Only show the actions dialog if it is not already shown
        if (chordChartActionsFragment == null) {
            chordChartActionsFragment = ChordChartAttachmentActionsFragment.newInstance(attachment);
            chordChartActionsFragment.show(getChildFragmentManager(), ChordChartAttachmentActionsFragment.TAG);
        }
    }

    /**
     * Valid indexes run from 0 to the tab count minus 1, and anything else is saved back as 0.
     */
    private void selectSavedTab() {
        // Get and validate the saved selection
        if (displayControlTabs.getTabCount() > 0) {
            // Example with 4 tabs: a saved 4 gives 4 + 1 > 4 and is reset to 0, while a saved 3
            // passes and selects the files tab.
            if (getSavedDisplaySection() + 1 > displayControlTabs.getTabCount() || getSavedDisplaySection() < 0) {
                saveDisplaySection(0);
            }
            TabLayout.Tab tab = displayControlTabs.getTabAt(getSavedDisplaySection());
            if (tab != null) {
                tab.select();
                // The section is shown explicitly, because selecting the tab that is already
                // selected only raises onTabReselected, which does nothing.
                showDisplaySection(getSavedDisplaySection());
            }
        }
    }

    private void onEditTagsClicked(View v) {
        // Toggle the editing state
        if (assigningCustomProperties) {
            endEditingCustomProperties();
        } else {
            beginEditingCustomProperties();
        }
    }

    /**
     * Passes the arrangement field, which is null until the arrangement loader delivers one.
     */
    private void onAddKeyClicked(View v) {
        if (songDetailParent != null) {
            songDetailParent.onAddArrangementKey(new AddArrangementKeyEvent(arrangement));
        }
    }

    /**
     * Shows the file options for this arrangement, using the ids and names from the arguments.
     */
    private void onAddFileClicked(View v) {
        SongsUtils.showArrangementFileOptions(getActivity(), organizationId, songId, songName, arrangementId, arrangementName);
    }

    private void onLyricsAndChordsClicked(View v) {
        editLyricsAndChords();
    }

    /**
     * Forwards clicks on the toolbar's back arrow, set in setupBackToolbar, to the parent.
     */
    private void onNavigationClicked(View v) {
        if (songDetailParent != null) {
            songDetailParent.onSongDetailNavigationClicked(new SongDetailNavigationClickedEvent());
        }
    }

    /**
     * Each case saves the index first, hides the other three sections and then shows its own;
     * hiding the tags section also ends tag editing. An index outside 0 to 3 changes nothing and
     * saves nothing.
     */
    private void showDisplaySection(int section) {
        switch (section) {
            case 0:
                saveDisplaySection(0);
                hideCustomPropertiesSection();
                hideScheduleSection();
                hideAttachmentsSection();
                showKeysSection();
                break;
            case 1:
                saveDisplaySection(1);
                hideKeysSection();
                hideScheduleSection();
                hideAttachmentsSection();
                showCustomPropertiesSection();
                break;
            case 2:
                saveDisplaySection(2);
                hideKeysSection();
                hideCustomPropertiesSection();
                hideAttachmentsSection();
                showScheduleSection();
                break;
            case 3:
                saveDisplaySection(3);
                hideKeysSection();
                hideCustomPropertiesSection();
                hideScheduleSection();
                showAttachmentsSection();
                break;
        }
    }

    /**
     * Returns false for every item, including done, so the click is reported as not handled.
     */
    private boolean onCustomPropertiesMenuItemClicked(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.assign_custom_properties_done) {
            endEditingCustomProperties();
        }
        return false;
    }

    /**
     * Builds the arguments for the custom fields loader
     *
     * @return a bundle telling whether empty fields are included
     */
    private Bundle buildCustomFieldsArgs() {
        Bundle args = new Bundle();
        // True while editing, so fields without a value are loaded as well.
        args.putBoolean(INCLUDE_EMPTY_FIELDS_KEY, assigningCustomProperties);
        return args;
    }

    /**
     * Begins editing the custom properties and shows the ActionMode or the editing toolbar
     */
    protected void beginEditingCustomProperties() {
        assigningCustomProperties = true;
        // Tag rows become clickable, and the loader restarts so that empty fields are listed.
        customPropertiesAdapter.setItemsDisabled(!assigningCustomProperties);
        LoaderManager.getInstance(this).restartLoader(CUSTOM_FIELD_OPTIONS_LOADER_ID, buildCustomFieldsArgs(), customFieldsLoaderCallbacks);
        // Without action mode use, only the row label and icon change. With it, a sub container or
        // an already running mode gets the toolbar swapped; otherwise a new ActionMode is started
        // through the action bar controller and kept in actionMode.
        if (useActionMode) {
            if (inSubContainer || actionMode != null) {
                if (toolbar != null) {
                    setupCustomPropertiesActionBar();
                }
            } else {
                if (actionBarController != null) {
                    actionMode = actionBarController.startActionMode(new ModeCallback());
                }
            }
        }
        // The edit tags row becomes the done button for leaving the mode.
        editTagsButtonLabel.setText(R.string.song_edit_tags_done_text);
        editTagsPlusIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Ends editing the custom properties and restores the ActionMode and toolbar
     */
    protected void endEditingCustomProperties() {
        // The flag is cleared first, so a ModeCallback.onDestroyActionMode triggered by
        // finishActionMode below does not call this method again.
        assigningCustomProperties = false;
        // The adapter is null when this runs before onViewCreated, and then the loader is not
        // restarted either.
        if (customPropertiesAdapter != null) {
            customPropertiesAdapter.setItemsDisabled(!assigningCustomProperties);
            LoaderManager.getInstance(this).restartLoader(CUSTOM_FIELD_OPTIONS_LOADER_ID, buildCustomFieldsArgs(), customFieldsLoaderCallbacks);
        }
        editTagsButtonLabel.setText(R.string.song_edit_tags_text);
        editTagsPlusIcon.setVisibility(View.VISIBLE);
        // Puts back the arrangement menu and back arrow even when no ActionMode was running.
        finishActionMode();
        setupArrangementActionBar();
        setupBackToolbar();
    }

    /**
     * Closes the ActionMode
     */
    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Sends an event to edit the current arrangement
     */
    private void editArrangement() {
        // Does nothing without a parent; the arrangement passed is null until it has loaded.
        if (songDetailParent != null) {
            songDetailParent.onEditArrangement(new EditArrangementEvent(arrangement));
        }
    }

    private void editLyricsAndChords() {
        if (songDetailParent != null) {
            songDetailParent.onEditLyricsAndChords(new EditLyricsAndChordsEvent(arrangement));
        }
    }

    /**
     * Hands the selected attachment to the parent, or posts it on the bus if there is none.
     *
     * @param attachment the attachment to open
     */
    private void openAttachment(Attachment attachment) {
        AttachmentSelectedEvent attachmentSelectedEvent = new AttachmentSelectedEvent(attachment, false, null);
        if (songDetailParent != null) {
            songDetailParent.onAttachmentSelected(attachmentSelectedEvent);
        } else {
            getScopedBus().post(attachmentSelectedEvent);
        }
    }

    /**
     * Sets up the toolbar title and the "Back" arrow
     */
    private void setupBackToolbar() {
        if (toolbar != null) {
            toolbar.setTitle(R.string.arrangement_title);
            toolbar.setNavigationIcon(toolbarInverted ? R.drawable.ic_song_detail_back_arrow_inverted : R.drawable.ic_song_detail_back_arrow);
            toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        }
    }

    /**
     * Fills the header views from the loaded Arrangement
     */
    private void bindArrangementHeader() {
        // A length or tempo of zero or less shows as empty text. For example, a length of 245
        // gives 245 / 60 = 4 and 245 % 60 = 5, shown as 4:05, and a tempo of 120 shows as 120.0.
        if (arrangement != null) {
            titleView.setText(arrangement.getName());
            if (arrangement.getLength() > 0) {
                lengthView.setText(String.format(Locale.US, "%d:%02d", arrangement.getLength() / 60, arrangement.getLength() % 60));
            } else {
                lengthView.setText("");
            }
            if (arrangement.getBpm() > 0) {
                bpmView.setText(Float.toString(arrangement.getBpm()));
            } else {
                bpmView.setText("");
            }
            if (arrangement.getMeter() != null) {
                meterView.setText(arrangement.getMeter());
            } else {
                meterView.setText("");
            }
            if (arrangement.getSequence() != null) {
                sequenceView.setText(arrangement.getSequence());
            } else {
                sequenceView.setText("");
            }
            // Notes that are null or empty hide the whole notes section.
            if (arrangement.getNotes() != null && !arrangement.getNotes().equals("")) {
                notesView.setText(arrangement.getNotes());
                notesSection.setVisibility(View.VISIBLE);
            } else {
                notesSection.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null list and an empty list both count as no statuses. The header and the add file row are
     * updated only when the flag flips.
     */
    private void onResourceStatusesChanged(List<ResourceStatus> resourceStatuses) {
        boolean newHasResourceStatuses = resourceStatuses != null && resourceStatuses.size() > 0;
        if (hasResourceStatuses != newHasResourceStatuses) {
            hasResourceStatuses = newHasResourceStatuses;
            updateEmptyState();
            updateAddFileVisibility();
        }
    }

    /**
     * A null person is ignored. Otherwise the add file row is updated only when the attachment
     * access flag flips from the value read in onViewCreated.
     */
    private void onPersonChanged(Person newPerson) {
        if (newPerson != null && canAccessSongAttachments != newPerson.isAccessSongAttachments()) {
            canAccessSongAttachments = newPerson.isAccessSongAttachments();
            updateAddFileVisibility();
        }
    }

    private void refreshArrangement() {
        // Refreshing reloads the arrangement and the current person but not the arrangement custom
        // fields that the first load also requests.
        apiServiceHelper.loadArrangementAndScheduledInstances(getActivity(), songId, arrangementId, true, true, true);
        rootViewModel.refreshCurrentPerson();
    }

    /**
     * Enabled only when there are no resource rows, no resource statuses and the person can access
     * song attachments; any one of these failing turns it off.
     */
    private void updateAddFileVisibility() {
        ViewHelper.setViewEnabled(addFileSection, !arrangementLoaded && !hasResourceStatuses && canAccessSongAttachments);
    }

    /**
     * Same condition as the section helpers: permission level at least 6 and editing enabled.
     */
    private boolean hasEditPermission() {
        return PermissionHelper.hasLevelAtLeast(permissions, 6) && editingEnabled;
    }

    public void setAddToBackStack(boolean addToBackStack) {
        this.addToBackStack = addToBackStack;
    }

    /**
     * The header is gone while either resource flag is true, and visible when both are false.
     */
    private void updateEmptyState() {
        setHeaderHidden(arrangementLoaded || hasResourceStatuses);
    }

    // The arrangement header row is hidden while the arrangement is being loaded or saved.
    private void setHeaderHidden(boolean hidden) {
        // headerView is null before onCreateView, so an early status change leaves nothing to
        // update.
        if (headerView != null) {
            headerView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Defaults to 0, the keys tab, when nothing is saved. The default preferences are shared by
     * every instance, so the choice carries over from one arrangement to the next.
     */
    private int getSavedDisplaySection() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(CURRENT_DISPLAY_SECTION_ID_KEY, 0);
    }

    private void saveDisplaySection(int section) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putInt(CURRENT_DISPLAY_SECTION_ID_KEY, section);
        // apply writes to disk in the background, but the in-memory value changes at once, so
        // getSavedDisplaySection sees it straight away.
        editor.apply();
    }

    /**
     * Inflates the arrangement menu into the provided toolbar
     */
    protected void setupArrangementActionBar() {
        // Clears the menu first so that repeated calls do not stack items, and sends toolbar
        // clicks to onOptionsItemSelected.
        if (toolbar != null) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(toolbarInverted ? R.menu.arrangement_inverted : R.menu.arrangement);
            toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        }
    }

    /**
     * Creates the cursor loader for the arrangement's resource entries
     *
     * @param id   the loader id
     * @param args the loader arguments
     * @return new Loader<Cursor> for this resource
     */
    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Every instance uses the same type string together with this arrangement's id.
        return resourcesDataHelper.createCursorLoader("arrangement", arrangementId, getActivity());
    }

    /**
     * Updates the menu and sections when the arrangement's resource entries change
     *
     * @param loader the loader that loaded the data
     * @param data   the loaded cursor
     */
    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        // Only a change of the flag updates the UI. For example, a first cursor with 2 rows sets
        // it, disables the edit item and the rows, and hides the header. A later cursor with 2
        // rows changes nothing, and one with 0 rows enables everything again.
        boolean arrangementFoundLoaded = data != null && data.getCount() > 0;
        if (arrangementLoaded != arrangementFoundLoaded) {
            arrangementLoaded = arrangementFoundLoaded;
            // optionsMenu comes from the base class and may be null before a menu exists; the edit
            // item may be missing after onPrepareOptionsMenu removed it.
            if (optionsMenu != null) {
                MenuItem editItem = optionsMenu.findItem(R.id.edit);
                if (editItem != null) {
                    editItem.setEnabled(!arrangementLoaded);
                }
            }
            updateEmptyState();
            ViewHelper.setViewEnabled(addKeySection, !arrangementLoaded);
            ViewHelper.setViewEnabled(lyricsAndChordsSection, !arrangementLoaded);
            ViewHelper.setViewEnabled(editTagsSection, !arrangementLoaded);
            updateAddFileVisibility();
        }
    }

}
