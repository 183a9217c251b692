/*
 * Lets the user review and adjust a file or link before it is uploaded as a new attachment, or
 * before an existing attachment is updated. The source holds the file name or the link URL and
 * name, and it fills the edit fields. When a file arrives without a name, a loader reads its
 * metadata to find one. The destination is a small tree: a type, an id and a name, then for songs
 * an arrangement child and a key grandchild. Each level is picked in a selection activity, and
 * every result edits destinationInfo and then re-renders through updateAttachToViews. The save
 * menu item validates what was entered, then either starts the upload service (creating a key
 * first when needed) or opens the update activity. Source, destination and dialog state are saved
 * in onSaveInstanceState and restored in onCreate.
 */
package com.elrinix.planningcenteronline.attachments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentParams;
import com.elrinix.pco.models.FileMetaData;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.planningcenteronline.attachments.attachto.AddKeyActivity;
import com.elrinix.planningcenteronline.attachments.attachto.AttachToArrangementSelectionActivity;
import com.elrinix.planningcenteronline.attachments.attachto.AttachToKeySelectionActivity;
import com.elrinix.planningcenteronline.attachments.attachto.AttachToMediaSelectionActivity;
import com.elrinix.planningcenteronline.attachments.attachto.AttachToSongSelectionActivity;
import com.elrinix.planningcenteronline.attachments.attachto.AttachToTypeSelectionActivity;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;

public class FileDetailsSummaryFragment extends PlanningCenterOnlineBaseFragment {

    /**
     * Fully qualified class name, from getName().
     */
    public static final String TAG = FileDetailsSummaryFragment.class.getName();

    /**
     * Argument keys: newInstance writes them and onCreate reads them.
     */
    private static final String BUNDLE_KEY_EDIT_MODE = "edit_mode";
    private static final String BUNDLE_KEY_FILE_SOURCE_INFO = "file_source_info";
    private static final String BUNDLE_KEY_FILE_DESTINATION_INFO = "file_destination_info";
    private static final String BUNDLE_KEY_ATTACHMENT = "attachment";

    /**
     * Saved-state keys. In onCreate the values stored under them replace the arguments, so edits
     * survive recreation.
     */
    private static final String BUNDLE_KEY_SAVED_FILE_SOURCE_INFO = "saved_file_source_info";
    private static final String BUNDLE_KEY_SAVED_FILE_DESTINATION_INFO = "saved_file_destination_info";
    private static final String BUNDLE_KEY_SAVED_SONG_REFRESHED = "saved_song_refreshed";
    private static final String BUNDLE_KEY_SAVED_FILE_INFO_ERROR_SHOWING = "saved_file_info_error_showing";
    private static final String BUNDLE_KEY_SAVED_ORIGINAL_FILE_SOURCE_INFO = "saved_original_file_source_info";

    /**
     * initLoader reuses a live loader with this id, so after recreation the metadata is not
     * fetched again.
     */
    private static final int LOADER_ID_METADATA = 1;

    // UI
    @BindView(R.id.file_details_attach_to_section)
    protected View fileDetailsAttachToSection;
    /**
     * Shows the destination type; tapping it opens the type picker.
     */
    @BindView(R.id.attach_to_type)
    protected TextView attachToType;
    /**
     * Shows the chosen song or media title, or a prompt for other types; tapping it opens the
     * picker for the current type.
     */
    @BindView(R.id.attach_to_name)
    protected TextView attachToName;
    /**
     * Arrangement row. It is only visible for a Song destination that already has an id.
     */
    @BindView(R.id.sub_type_section)
    protected View subTypeSection;
    @BindView(R.id.attach_to_sub_type)
    protected TextView attachToSubType;
    /**
     * Key row under the arrangement. It is enabled only once an arrangement is chosen.
     */
    @BindView(R.id.sub_sub_type_section)
    protected View subSubTypeSection;
    @BindView(R.id.attach_to_sub_sub_type)
    protected TextView attachToSubSubType;
    /**
     * File name section, hidden when the source is a link.
     */
    @BindView(R.id.file_details_file_section)
    protected View fileDetailsFileSection;
    @BindView(R.id.file_name_edit_text)
    protected EditText fileNameEditText;
    @BindView(R.id.file_extension_separator)
    protected View fileExtensionSeparator;
    /**
     * Read-only TextView for the extension. It stays hidden unless the original file name has an
     * extension.
     */
    @BindView(R.id.file_extension_edit_text)
    protected TextView fileExtensionEditText;
    @BindView(R.id.file_details_link_section)
    protected View fileDetailsLinkSection;
    @BindView(R.id.link_edit_text)
    protected EditText linkEditText;
    @BindView(R.id.link_name_edit_text)
    protected EditText linkNameEditText;

    // Non-UI
    private boolean editMode;
    /**
     * Working copy of the source. syncSourceFromFields writes the edit fields back into it before
     * validation and before state is saved.
     */
    private FileSourceInfo sourceInfo;
    /**
     * Snapshot taken when the file name first becomes known. Its extension, not the edited one,
     * decides whether the extension field is shown.
     */
    private FileSourceInfo originalSourceInfo;
    /**
     * Root holds type, id and name. For songs, child is the arrangement and child.child is the
     * key.
     */
    private FileDestinationInfo destinationInfo;
    private Attachment attachment;
    private Listener listener;
    /**
     * Makes sure the song reload request goes out only once per selected song; it is reset when a
     * different song is picked.
     */
    private boolean songRefreshed;
    /**
     * Built once in onCreate. errorDialogShowing is saved so the dialog can be shown again after
     * recreation.
     */
    private AlertDialog errorDialog;
    private boolean errorDialogShowing = false;

    private final OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance()
            .getOrganizationDataHelper();
    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * One key listener shared by every edit field.
     */
    private final android.view.View.OnKeyListener keyListener = (v, keyCode, event) -> onEditorKey(v, keyCode, event);

    private final LoaderManager.LoaderCallbacks<FileMetaData> metadataLoaderCallbacks = new LoaderManager.LoaderCallbacks<FileMetaData>() {

        public Loader<FileMetaData> onCreateLoader(int id, Bundle args) {
            // Uses the uri of the source as it stands when the loader is first created.
            return new FileMetadataLoader(getActivity(), sourceInfo.uri);
        }

        // A null result means the metadata could not be read, and refreshFromMetaData then shows
        // the error dialog.
        public void onLoadFinished(Loader<FileMetaData> loader, FileMetaData metaData) {
            refreshFromMetaData(metaData);
        }

        public void onLoaderReset(Loader<FileMetaData> loader) {
        }
    };

    /**
     * All launchers are registered as field initializers, during construction, because the
     * Activity Result API needs registration before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> attachToTypeLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::handleTypeResult
    );
    private final ActivityResultLauncher<Intent> songSelectionLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::handleSongResult
    );
    private final ActivityResultLauncher<Intent> mediaSelectionLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::handleMediaResult
    );
    private final ActivityResultLauncher<Intent> arrangementSelectionLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::handleArrangementResult
    );
    private final ActivityResultLauncher<Intent> keySelectionLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::handleKeyResult
    );
    private final ActivityResultLauncher<Intent> updateAttachmentLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::handleUpdateResult
    );
    private final ActivityResultLauncher<Intent> addKeyLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::handleAddKeyResult
    );

    /**
     * Implemented by the host activity, if it chooses to.
     */
    public interface Listener {
        /**
         * Called after an upload is handed off, or when the metadata error dialog is confirmed.
         */
        void onEditFinished();

        /**
         * Called when UpdateAttachmentActivity returns result code 1.
         */
        void onAttachmentUpdated();
    }

    /**
     * No-argument constructor that the framework uses to recreate the fragment; values reach it
     * through the arguments bundle.
     */
    public FileDetailsSummaryFragment() {

    }

    /**
     * Packs every value into the arguments bundle so it is still there when the system recreates
     * the fragment.
     */
    public static FileDetailsSummaryFragment newInstance(boolean editMode, FileSourceInfo sourceInfo, FileDestinationInfo destinationInfo, Attachment attachment) {
        FileDetailsSummaryFragment f = new FileDetailsSummaryFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_KEY_EDIT_MODE, editMode);
        args.putParcelable(BUNDLE_KEY_FILE_SOURCE_INFO, sourceInfo);
        args.putParcelable(BUNDLE_KEY_FILE_DESTINATION_INFO, destinationInfo);
        args.putParcelable(BUNDLE_KEY_ATTACHMENT, attachment);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // When the host does not implement Listener, listener stays null and every callback is
        // skipped.
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pull out arguments
        editMode = getArguments().getBoolean(BUNDLE_KEY_EDIT_MODE);
        // sourceInfo and destinationInfo come from the arguments first; saved state below
        // overrides them.
        sourceInfo = getArguments().getParcelable(BUNDLE_KEY_FILE_SOURCE_INFO);
        destinationInfo = getArguments().getParcelable(BUNDLE_KEY_FILE_DESTINATION_INFO);
        attachment = getArguments().getParcelable(BUNDLE_KEY_ATTACHMENT);

        // Restore Saved Instance State
        if (savedInstanceState != null) {
            // originalSourceInfo is only ever restored from saved state. On first creation it
            // stays null until the file name is known.
            sourceInfo = savedInstanceState.getParcelable(BUNDLE_KEY_SAVED_FILE_SOURCE_INFO);
            destinationInfo = savedInstanceState.getParcelable(BUNDLE_KEY_SAVED_FILE_DESTINATION_INFO);
            songRefreshed = savedInstanceState.getBoolean(BUNDLE_KEY_SAVED_SONG_REFRESHED);
            errorDialogShowing = savedInstanceState.getBoolean(BUNDLE_KEY_SAVED_FILE_INFO_ERROR_SHOWING);
            originalSourceInfo = savedInstanceState.getParcelable(BUNDLE_KEY_SAVED_ORIGINAL_FILE_SOURCE_INFO);
        }

        // Needed so the save item from onCreateOptionsMenu appears.
        setHasOptionsMenu(true);

        // Init error dialog
        errorDialog = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.add_file_file_info_error_title)
                .setMessage(R.string.add_file_file_info_error_message)
                .setPositiveButton(R.string.add_file_file_info_error_positive_button_text,
                    (dialog, which) -> onErrorDialogConfirmed(dialog, which))
                .setCancelable(false)
                .create();
    }

    /**
     * The dialog cannot be cancelled, so this button is the only way out, and it ends editing
     * through the listener.
     */
    private void onErrorDialogConfirmed(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onEditFinished();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_details_summary_fragment, container, false);

        ButterKnife.bind(this, view);

        // Link sources hide the file section and seed both link fields from sourceInfo.
        if ("link".equals(sourceInfo.sourceType)) {
            fileDetailsFileSection.setVisibility(View.GONE);
            // The URL is set before the watcher is attached, so the initial link name is not
            // replaced by one derived from the URL.
            linkEditText.setText(sourceInfo.url);
            linkEditText.setOnKeyListener(keyListener);
            linkEditText.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                public void afterTextChanged(Editable editable) {
                    // Every later change to the URL replaces the link name with one derived from
                    // it.
                    updateLinkNameFromLink();
                }
            });
            linkNameEditText.setText(sourceInfo.fileName);
            linkNameEditText.setOnKeyListener(keyListener);
        } else if ("file".equals(sourceInfo.sourceType)) {
            fileDetailsLinkSection.setVisibility(View.GONE);
            fileNameEditText.setEnabled(false);
            fileNameEditText.setOnKeyListener(keyListener);
            fileExtensionSeparator.setVisibility(View.GONE);
            fileExtensionEditText.setEnabled(false);
            fileExtensionEditText.setVisibility(View.GONE);
            fileExtensionEditText.setOnKeyListener(keyListener);
            // If the name is known, from the arguments or from restored state, the fields are
            // filled now. Otherwise the metadata loader finds it asynchronously and
            // refreshFromMetaData fills them.
            if (sourceInfo.fileName != null) {
                // Keeps a snapshot restored from saved state instead of taking a new one from an
                // edited name.
                if (originalSourceInfo == null) {
                    originalSourceInfo = FileSourceInfo.copy(sourceInfo);
                }
                populateFileFields();
                fileNameEditText.setEnabled(true);
                fileExtensionEditText.setEnabled(true);
            } else {
                startMetadataLoader();
            }
        }

        updateAttachToViews();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.file_details_summary, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The same save item updates an attachment in edit mode and adds a new one otherwise.
        if (item.getItemId() == R.id.save) {
            if (editMode) {
                saveEdits();
            } else {
                saveNewAttachment();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the error dialog again after a pause or a recreation, since the flag is never
        // cleared.
        if (errorDialogShowing) {
            errorDialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismiss error dialog
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped while a file name is still unknown. Syncing then would turn the null name into
        // an empty string, and after restore the loader would be skipped and the fields would stay
        // empty.
        if (!"file".equals(sourceInfo.sourceType) || sourceInfo.fileName != null) {
            syncSourceFromFields();
        }
        outState.putParcelable(BUNDLE_KEY_SAVED_FILE_SOURCE_INFO, sourceInfo);
        outState.putParcelable(BUNDLE_KEY_SAVED_FILE_DESTINATION_INFO, destinationInfo);
        outState.putBoolean(BUNDLE_KEY_SAVED_SONG_REFRESHED, songRefreshed);
        outState.putBoolean(BUNDLE_KEY_SAVED_FILE_INFO_ERROR_SHOWING, errorDialogShowing);
        outState.putParcelable(BUNDLE_KEY_SAVED_ORIGINAL_FILE_SOURCE_INFO, originalSourceInfo);
    }

    private void updateAttachToViews() {

        // In edit mode the destination cannot change, so the whole section is hidden.
        if (editMode) {
            fileDetailsAttachToSection.setVisibility(View.GONE);
        } else {
            attachToType.setText(destinationInfo.type);
            attachToType.setOnClickListener (v -> {
                onAttachToTypeClick(v);
            });
            attachToName.setText(destinationInfo.name);
            attachToName.setVisibility(View.VISIBLE);
            attachToName.setEnabled(true);
            attachToName.setOnClickListener(v -> {
                onAttachToNameClick(v);
            });
            // Media destinations have no arrangement or key level.
            if ("Media".equals(destinationInfo.type) && destinationInfo.id != null) {

                subTypeSection.setVisibility(View.GONE);
                subSubTypeSection.setVisibility(View.GONE);

            } else if ("Song".equals(destinationInfo.type) && destinationInfo.id != null) {

                // For a chosen song the arrangement row is always active. The key row is disabled
                // and has its click listener removed until an arrangement exists.
                subTypeSection.setVisibility(View.VISIBLE);
                attachToSubType.setOnClickListener(v -> {
                    onAttachToSubTypeClick(v);
                });
                subSubTypeSection.setVisibility(View.VISIBLE);
                attachToSubSubType.setEnabled(false);
                attachToSubSubType.setOnClickListener(null);
                if (destinationInfo.child != null) {
                    attachToSubType.setText(destinationInfo.child.name);
                    attachToSubSubType.setEnabled(true);
                    attachToSubSubType.setOnClickListener(v -> {
                        onAttachToSubSubTypeClick(v);
                    });
                    if (destinationInfo.child.child != null) {
                        attachToSubSubType.setText(destinationInfo.child.child.name);
                    } else {
                        // Placeholder text for a missing key, formatted with "Key".
                        attachToSubSubType.setText(
                                String.format(
                                        getString(R.string.attachment_file_details_sub_section_no_selection_text),
                                        "Key"));
                    }
                } else {
                    // With no arrangement, both rows show placeholders formatted with
                    // "Arrangement" and "Key".
                    attachToSubType.setText(
                            String.format(
                                    getString(R.string.attachment_file_details_sub_section_no_selection_text),
                                    "Arrangement"));
                    attachToSubSubType.setText(
                            String.format(
                                    getString(R.string.attachment_file_details_sub_section_no_selection_text),
                                    "Key"));
                }
            } else {
                // Covers a type with no id yet, or any other type. The name row shows a "select"
                // prompt for the type, or is hidden when the type is null or the "Select Option"
                // placeholder.
                subTypeSection.setVisibility(View.GONE);
                subSubTypeSection.setVisibility(View.GONE);
                if (destinationInfo.type != null && !TextUtils.equals(destinationInfo.type, "Select Option")) {
                    attachToName.setText(String.format(getString(R.string.attach_to_select_name_text), destinationInfo.type));
                } else {
                    attachToName.setVisibility(View.GONE);
                }
            }
        }
    }

    private void onAttachToTypeClick(View v) {
        openTypeSelection();
    }

    private void onAttachToNameClick(View v) {
        openAttachToSelection();
    }

    private void onAttachToSubTypeClick(View v) {
        openArrangementSelection();
    }

    private void onAttachToSubSubTypeClick(View v) {
        openKeySelection();
    }

    /**
     * Only Song and Media have pickers; any other type does nothing when tapped.
     */
    private void openAttachToSelection() {
        if ("Song".equals(destinationInfo.type)) {
            Intent intent = AttachToSongSelectionActivity.createIntent(getActivity());
            songSelectionLauncher.launch(intent);
        } else if ("Media".equals(destinationInfo.type)) {
            Intent intent = AttachToMediaSelectionActivity.createIntent(getActivity());
            mediaSelectionLauncher.launch(intent);
        }
    }

    /**
     * Reachable only for a Song with an id, which Integer.valueOf needs to be numeric. The song
     * reload is requested only the first time for each selected song.
     */
    private void openArrangementSelection() {
        if (!songRefreshed) {
            songRefreshed = true;
            int organizationId = organizationDataHelper.getCurrentOrganizationId(getActivity());
            apiServiceHelper.loadSongAndScheduledInstances(getActivity(), Integer.valueOf(destinationInfo.id), organizationId,
                    true, false, false,
                    false, true);
        }
        // Passes the current arrangement id, or null, so the picker can mark the current choice.
        Intent intent =
                AttachToArrangementSelectionActivity.createIntent(
                        Integer.valueOf(destinationInfo.id),
                        destinationInfo.child != null ? destinationInfo.child.id : null,
                        getActivity());
        arrangementSelectionLauncher.launch(intent);
    }

    /**
     * Needs an arrangement to be chosen, which is guaranteed because the key row is only clickable
     * then. The arrangement reload is requested every time the picker opens.
     */
    private void openKeySelection() {
        apiServiceHelper.loadArrangementAndScheduledInstances(getActivity(), Integer.valueOf(destinationInfo.id),
                Integer.valueOf(destinationInfo.child.id), true, false, true);
        Intent intent =
                AttachToKeySelectionActivity.createIntent(
                        Integer.valueOf(destinationInfo.id),
                        Integer.valueOf(destinationInfo.child.id),
                        destinationInfo.child.child != null ? destinationInfo.child.child.id : null,
                        getActivity());
        keySelectionLauncher.launch(intent);
    }

    private void openTypeSelection() {
        Intent intent = AttachToTypeSelectionActivity.createIntent(getActivity(), destinationInfo.type);
        attachToTypeLauncher.launch(intent);
    }

    /**
     * setDestinationType re-renders only when the type changed; the call after it re-renders in
     * every case.
     */
    private void handleTypeResult(ActivityResult result) {
        if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
            String selectedTypeName = result.getData().getStringExtra("selected_type_name");
            if (selectedTypeName != null) {
                setDestinationType(selectedTypeName);
                updateAttachToViews();
            }
        }
    }

    /**
     * Picking the same song again keeps its arrangement, key and refresh flag. A different song
     * clears the child and resets songRefreshed, so the next arrangement pick reloads it.
     */
    private void handleSongResult(ActivityResult result) {
        if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
            Song song =
                    result.getData().getParcelableExtra("selected_song");
            if (song != null) {
                String songId = String.valueOf(song.getId());
                if (!TextUtils.equals(destinationInfo.id, songId)) {
                    songRefreshed = false;
                    destinationInfo.id = String.valueOf(song.getId());
                    destinationInfo.child = null;
                }
                // The title is refreshed even when the id did not change.
                destinationInfo.name = song.getTitle();
                updateAttachToViews();
            }
        }
    }

    /**
     * Same id comparison as for songs. Media has no refresh flag.
     */
    private void handleMediaResult(ActivityResult result) {
        if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
            Media media =
                    result.getData().getParcelableExtra("selected_media");
            if (media != null) {
                String mediaId = String.valueOf(media.getId());
                if (!TextUtils.equals(destinationInfo.id, mediaId)) {
                    destinationInfo.id = String.valueOf(media.getId());
                    destinationInfo.child = null;
                }
                destinationInfo.name = media.getTitle();
                updateAttachToViews();
            }
        }
    }

    /**
     * A null arrangement id clears the arrangement and the key with it. A different id keeps the
     * node but drops its key. For example, going from arrangement "5" with a key to "7" leaves
     * arrangement "7" with no key.
     */
    private void handleArrangementResult(ActivityResult result) {
        if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
            String selectedArrangementId = result.getData().getStringExtra(
                    "selected_arrangement_id");
            String selectedArrangementName = result.getData().getStringExtra(
                    "selected_arrangement_name");
            if (selectedArrangementId == null) {
                destinationInfo.child = null;
            } else {
                if (destinationInfo.child == null) {
                    destinationInfo.child = FileDestinationInfo.createFromFields("Arrangement", selectedArrangementId, selectedArrangementName);
                } else {
                    if (!TextUtils.equals(selectedArrangementId, destinationInfo.child.id)) {
                        destinationInfo.child.id = selectedArrangementId;
                        destinationInfo.child.child = null;
                    }
                    destinationInfo.child.name = selectedArrangementName;
                }
            }
            updateAttachToViews();
        }
    }

    /**
     * Changing the type resets id, name and every child level, because a selection only makes
     * sense for its own type.
     */
    private void setDestinationType(String type) {
        if (!TextUtils.equals(destinationInfo.type, type)) {
            destinationInfo.type = type;
            destinationInfo.id = null;
            destinationInfo.name = null;
            destinationInfo.child = null;
            updateAttachToViews();
        }
    }

    /**
     * Assumes an arrangement exists, which is true because the key picker is opened only from the
     * enabled key row. A null key id clears the key.
     */
    private void handleKeyResult(ActivityResult result) {
        if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
            String selectedKeyId = result.getData().getStringExtra("selected_key_id");
            String selectedKeyName = result.getData().getStringExtra("selected_key_name");
            if (selectedKeyId == null) {
                destinationInfo.child.child = null;
            } else {
                if (destinationInfo.child.child == null) {
                    destinationInfo.child.child = FileDestinationInfo.createFromFields("Key", selectedKeyId, selectedKeyName);
                } else {
                    if (!TextUtils.equals(selectedKeyId, destinationInfo.child.child.id)) {
                        destinationInfo.child.child.id = selectedKeyId;
                    }
                    // The key name is always overwritten. A negative key id is kept and handled at
                    // save time by needsNewKey.
                    destinationInfo.child.child.name = selectedKeyName;
                }
            }
            updateAttachToViews();
        }
    }

    private void saveNewAttachment() {
        // Syncs first so validation sees the current field text.
        syncSourceFromFields();
        // The && stops after the first failing check, so the user sees at most one alert.
        if (validateSource() && hasValidDestination()) {
            // When the key has to be created first, the upload waits for handleAddKeyResult.
            if (needsNewKey()) {
                Key key = new Key();
                key.setArrangementId(Integer.valueOf(destinationInfo.child.id));
                // The new key is described by the selected key's display name.
                key.setStarting(destinationInfo.child.child.name);
                Intent intent = AddKeyActivity.createIntent(getActivity(), key, Integer.valueOf(destinationInfo.id));
                addKeyLauncher.launch(intent);
            } else {
                addFile();
            }
        }
    }

    /**
     * Sends the source and destination to AddFileService through AttachmentsUtils. Editing then
     * finishes at once, without waiting for the upload.
     */
    private void addFile() {
        Intent intent = new Intent(getActivity(), AddFileService.class);
        intent.setAction("ACTION_ADD_FILE");
        intent.putExtra("notification_tag", "attachment_file_upload");
        intent.putExtra("notification_content_subtitle", getString(R.string.add_file_initiated_subtitle));
        // Start time in milliseconds, passed as a string.
        intent.putExtra("PROCESS_TIMESTAMP", String.valueOf(System.currentTimeMillis()));
        putSourceExtra(intent, sourceInfo);
        putDestinationExtra(intent, destinationInfo);

        AttachmentsUtils.getInstance().startUpload(getActivity(), intent);
        if (listener != null) {
            listener.onEditFinished();
        }
    }

    private void putDestinationExtra(Intent intent, FileDestinationInfo destinationInfo) {
        intent.putExtra("file_destination_info", destinationInfo);
    }

    private void putSourceExtra(Intent intent, FileSourceInfo sourceInfo) {
        intent.putExtra("file_source_info", sourceInfo);
    }

    /**
     * True only for a Song destination whose key id parses to a negative number. For example, "-1"
     * gives true and "3" gives false. A non-numeric id makes Integer.valueOf throw.
     */
    private boolean needsNewKey() {
        if ("Song".equals(destinationInfo.type)) {
            if (destinationInfo.child != null && destinationInfo.child.child != null &&
                    Integer.valueOf(destinationInfo.child.child.id).intValue() < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Result codes 1 and 2 come from AddKeyActivity; any other code, such as a cancel, is ignored.
     */
    private void handleAddKeyResult(ActivityResult result) {
        switch (result.getResultCode()) {
            case 1:
                // A missing extra falls back to -1, which counts as a failure.
                int newKeyId = result.getData().getIntExtra("new_key_id", -1);
                if (newKeyId < 0) {
                    showAddKeyFailedAlert();
                } else {
                    // Storing the real id makes needsNewKey false from here on, and then the
                    // upload starts.
                    destinationInfo.child.child.id = String.valueOf(newKeyId);
                    addFile();
                }
                break;
            case 2:
                showAddKeyFailedAlert();
                break;
        }

    }

    private void showAddKeyFailedAlert() {
        PlanningCenterOnlineAlertDialogFragment f = PlanningCenterOnlineAlertDialogFragment.newInstance(
                R.string.add_key_failed_alert_title,
                R.string.add_key_failed_alert_message);
        f.show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    /**
     * 1 means updated and 2 means failed; any other code is ignored.
     */
    private void handleUpdateResult(ActivityResult result) {
        switch (result.getResultCode()) {
            case 1:
                if (listener != null) {
                    listener.onAttachmentUpdated();
                }
                break;
            case 2:
                showUpdateFailedAlert();
                break;
        }
    }

    private void showUpdateFailedAlert() {
        PlanningCenterOnlineAlertDialogFragment f = PlanningCenterOnlineAlertDialogFragment.newInstance(
                R.string.attachment_update_failed_alert_title,
                R.string.attachment_update_failed_alert_message);
        f.show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void updateAttachment() {
        // Only link sources pass their URL; for files this argument stays null.
        String urlOrFileName = null;
        if ("link".equals(sourceInfo.sourceType)) {
            urlOrFileName = sourceInfo.url;
        }
        AttachmentParams params = new AttachmentParams(null, sourceInfo.fileName, urlOrFileName, null);
        Intent intent = UpdateAttachmentActivity.createIntent(getActivity(), attachment, params);
        updateAttachmentLauncher.launch(intent);
    }

    private void showErrorDialog() {
        // Setting the flag lets onSaveInstanceState and onResume bring the dialog back.
        errorDialogShowing = true;
        errorDialog.show();
    }

    private void startMetadataLoader() {
        LoaderManager.getInstance(this).initLoader(LOADER_ID_METADATA, null, metadataLoaderCallbacks);
    }

    /**
     * Rebuilds the file name as base + "." + extension, or the base alone when the extension is
     * empty. For example, "notes" and "pdf" give "notes.pdf", and "notes" with "" gives "notes".
     */
    private void syncSourceFromFields() {
        if ("file".equals(sourceInfo.sourceType)) {
            String baseName = fileNameEditText.getText().toString();
            String extension = fileExtensionEditText.getText().toString();
            String fileNameFromFields = !TextUtils.isEmpty(extension) ?
                    baseName + "." + extension : baseName;
            sourceInfo.fileName = fileNameFromFields;
        } else if ("link".equals(sourceInfo.sourceType)) {
            sourceInfo.url = linkEditText.getText().toString();
            sourceInfo.fileName = linkNameEditText.getText().toString();
        }
    }

    private void refreshFromMetaData(FileMetaData fileMetaData) {
        if (fileMetaData != null) {
            // The loaded name becomes the source name, and the first known name is captured as the
            // original.
            sourceInfo.fileName = fileMetaData.name;
            if (originalSourceInfo == null) {
                originalSourceInfo = FileSourceInfo.copy(sourceInfo);
            }
            populateFileFields();
            fileNameEditText.setEnabled(true);
            fileExtensionEditText.setEnabled(true);
        } else {
            showErrorDialog();
        }

    }

    private void saveEdits() {
        syncSourceFromFields();
        if (validateSource()) {
            updateAttachment();
        }
    }

    /**
     * Needs originalSourceInfo to be set, which both callers do just before. The original decides
     * whether there is an extension field, and the current sourceInfo supplies the text shown.
     */
    private void populateFileFields() {
        if (!TextUtils.isEmpty(originalSourceInfo.getExtension())) {
            fileNameEditText.setText(sourceInfo.getBaseName());
            fileExtensionSeparator.setVisibility(View.VISIBLE);
            fileExtensionEditText.setVisibility(View.VISIBLE);
            fileExtensionEditText.setText(sourceInfo.getExtension());
        } else {
            fileNameEditText.setText(sourceInfo.fileName);
        }
    }

    /**
     * Uses the name FileSourceInfo finds in the URL, or clears the field when it finds none.
     */
    private void updateLinkNameFromLink() {
        String name = FileSourceInfo.getFileNameFromUrl(
                linkEditText.getText().toString());
        if (name != null) {
            linkNameEditText.setText(name);
        } else {
            linkNameEditText.setText("");
        }
    }

    /**
     * A Song with no arrangement or key still passes; only the placeholder type or a missing id
     * fails, and a failure shows an alert.
     */
    private boolean hasValidDestination() {
        boolean isValid = true;
        if ("Select Option".equals(destinationInfo.type) ||
                destinationInfo.id == null) {
            isValid = false;
            showInvalidDestinationAlert();
        }
        return isValid;
    }

    /**
     * Only the base name is checked, so an extension alone does not count as a name.
     */
    private boolean isFileNameValid() {
        return FileSourceInfo.isNotEmpty(sourceInfo.getBaseName());
    }

    private boolean isLinkValid() {
        return FileSourceInfo.isRemoteLink(sourceInfo.url);
    }

    private boolean isLinkNameValid() {
        return FileSourceInfo.isPresent(sourceInfo.fileName);
    }

    /**
     * For links the URL is checked before the name, so only one alert shows. Any source type other
     * than link or file fails with no alert.
     */
    private boolean validateSource() {
        boolean isValid = false;
        if ("link".equals(sourceInfo.sourceType)) {
            if (isLinkValid()) {
                if (isLinkNameValid()) {
                    isValid = true;
                } else {
                    showInvalidNameAlert();
                }
            } else {
                showInvalidLinkAlert();
            }
        } else if ("file".equals(sourceInfo.sourceType)) {
            if (isFileNameValid()) {
                isValid = true;
            } else {
                showInvalidNameAlert();
            }
        }
        return isValid;
    }

    private void showInvalidDestinationAlert() {

        // Any earlier alert with the same tag is removed in the same transaction that shows the
        // new one, so alerts never stack.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag(PlanningCenterOnlineAlertDialogFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.attachment_add_file_invalid_destination_title, "file".equals(sourceInfo.sourceType) ?
                R.string.attachment_add_file_invalid_destination_for_file_text :
                R.string.attachment_add_file_invalid_destination_for_link_text)
                .show(ft, PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showInvalidLinkAlert() {

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag(PlanningCenterOnlineAlertDialogFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.attachment_add_file_link_invalid_link_title,
                R.string.attachment_add_file_link_invalid_link_text)
                .show(ft, PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showInvalidNameAlert() {

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag(PlanningCenterOnlineAlertDialogFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.attachment_add_file_link_invalid_name_title,
                R.string.attachment_add_file_link_invalid_name_text)
                .show(ft, PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    /**
     * Static, so it holds no reference to the fragment. It returns false, so the back key is still
     * handled normally.
     */
    private static boolean onEditorKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Clear focus once the back key is released
                final View f = v;
                // Posted, so focus is cleared only after the current key event has finished
                // dispatching.
                v.post(f::clearFocus);
            }
        }
        return false;
    }
}
