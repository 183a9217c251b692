/*
 * Shows one song's details by flipping between two lists: one with the song header and its
 * arrangements, and one with the header plus tabbed sections for tags (custom fields), schedule
 * and files. Loaders feed cursors or field lists into per-section adapters. MergeAdapter joins
 * those adapters with inflated header, toggle and control rows, and setActive switches sections on
 * or off. Row clicks become events that go to the SongDetailParent found in onAttach, or to the
 * scoped bus when there is none. A tag-editing mode reloads fields with empty ones included and
 * takes over either an action mode or the parent's toolbar. The chosen section is kept in default
 * SharedPreferences, and the visibility flags are kept in the saved instance state.
 */
package com.elrinix.planningcenteronline.songs;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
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
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelperFactory;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.SongScheduledInstancesDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongScheduledInstance;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineViewModel;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.attachments.AttachmentsUtils;
import com.elrinix.planningcenteronline.attachments.events.AttachmentSelectedEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ToolbarProvider;
import com.elrinix.planningcenteronline.songs.events.AddSongArrangementEvent;
import com.elrinix.planningcenteronline.songs.events.ArrangementSelectedEvent;
import com.elrinix.planningcenteronline.songs.events.AssignSongCustomPropertiesEvent;
import com.elrinix.planningcenteronline.songs.events.SongDetailNavigationClickedEvent;
import com.elrinix.planningcenteronline.songs.events.SongSchedulePlanSelected;
import com.elrinix.planningcenteronline.views.SongHeaderView;
import com.elrinix.planningcenteronline.views.ViewHelper;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import com.commonsware.cwac.merge.MergeAdapter;

public class SongFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = "SongFragment";

    /**
     * Read from the fragment arguments in onCreate. newInstance writes them under the same keys.
     */
    private int organizationId;
    private int songId;
    private String songTitle;
    private boolean editingEnabled;
    private boolean inSubContainer;
    private boolean useActionMode;

    /**
     * Stays null until the song loader (id 0) delivers a row. The add-arrangement click is ignored
     * until then.
     */
    private Song song;

    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    protected SongsDataHelper songsDataHelper = SongsDataHelperFactory.getInstance().getSongsDataHelper();
    protected ArrangementsDataHelper arrangementsDataHelper = SongsDataHelperFactory.getInstance().getArrangementsDataHelper();
    protected AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().getAttachmentsDataHelper();
    protected SongScheduledInstancesDataHelper scheduledInstancesDataHelper = SongsDataHelperFactory.getInstance().getScheduledInstancesDataHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected CustomFieldsDataHelper customFieldsDataHelper = PropertiesDataHelperFactory.getInstance().getCustomFieldsDataHelper();
    private final MetronomeCurrentValuesDataHelper metronomeCurrentValuesDataHelper = MetronomeDataHelperFactory.getInstance().getCurrentValuesDataHelper();
    private final MetronomeRepository metronomeRepository = MetronomeRepositoryFactory.getInstance().getRepository();

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * Set in onAttach from the parent fragment or the host context. When it is null, every event
     * falls back to getScopedBus().
     */
    protected SongDetailParent detailParent;
    private PlanningCenterOnlineViewModel viewModel;

    /**
     * This flag, hasArrangements and hasResources together decide whether the add-file row is
     * enabled. Each one triggers a recompute only when its value actually changes.
     */
    private boolean canAccessAttachments;
    private boolean hasArrangements;
    private boolean hasResources;

    private String currentPersonPermissions;

    /**
     * True while tags are being edited. It switches the custom-field loader to include empty
     * fields, enables the custom properties adapter, and makes the toolbar show the edit-tags menu
     * instead of the song menu.
     */
    private boolean assigningCustomProperties;
    /**
     * A single list that is cleared and refilled in place by the custom-field loader. The custom
     * properties adapter and AssignSongCustomPropertiesEvent both hold this same instance, so
     * refilling it is enough to update them.
     */
    private final ArrayList<CustomField> customFields = new ArrayList<>();

    /**
     * Only set when tag editing starts an action mode through actionBarController. It is cleared
     * in onDestroyActionMode.
     */
    private ActionMode actionMode;
    private Toolbar toolbar;
    /**
     * Taken from the parent ToolbarProvider's isToolbarEnabled(). It picks the inverted close icon
     * and the inverted edit-tags menu.
     */
    private boolean inverted = false;

    private SongArrangementsListAdapter arrangementsListAdapter;
    private SongAttachmentsListAdapter attachmentsListAdapter;
    private SongCustomPropertiesListAdapter customPropertiesListAdapter;
    private SongScheduleListAdapter scheduleListAdapter;
    /**
     * Backs arrangementsListView, in this order: song header, top toggle row, arrangement rows,
     * then the add-arrangement row if the user may edit.
     */
    private MergeAdapter arrangementsConcatAdapter;
    /**
     * Backs allArrangementsListView, in this order: header, bottom toggle row, display tabs,
     * custom fields, edit-tags row, schedule rows, attachment rows. Which of the last four show is
     * set by setActive.
     */
    private MergeAdapter allArrangementsConcatAdapter;

    /**
     * Both flags are written to the saved state and read back in onCreateView before the header
     * views are built.
     */
    private boolean songDetailsShowing;
    private boolean allArrangementsVisible;

    private int activeTextColor;
    private int inactiveTextColor;

    @BindView(R.id.song_view_flipper)
    protected ViewFlipper songViewFlipper;
    @BindView(R.id.arrangements_list)
    protected ListView arrangementsListView;
    @BindView(R.id.all_arrangements_list)
    protected ListView allArrangementsListView;
    @BindView(R.id.add_file_section_container)
    protected View addFileSectionContainer;

    private SongHeaderView songHeaderView;
    private SongHeaderView allArrangementsSongHeaderView;
    private View topAllArrangementsSection;
    private View bottomAllArrangementsSection;
    private View addArrangementSection;
    private View displayControlSection;
    private TabLayout displayControlTabs;
    private View editTagsSection;
    private View editTagsPlusIcon;
    private TextView editTagsLabel;
    private View addFileSection;

    /**
     * Clears the menu before inflating, so repeated calls do not stack duplicate song items on the
     * shared toolbar. This also replaces the edit-tags menu and listener left by
     * setupEditTagsActionMode.
     */
    protected void updateOptionsMenu() {
        if (toolbar != null) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.song);
            toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        }
    }

    /**
     * The add-file container sits outside the list. It is shown only when the permission level is
     * at least 6 and editing is enabled, which is the same test as canAddFiles.
     */
    private void showAttachmentsSection() {
        allArrangementsConcatAdapter.setActive(attachmentsListAdapter, true);
        if (PermissionHelper.hasLevelAtLeast(currentPersonPermissions, 6) &&
                editingEnabled) {
            addFileSectionContainer.setVisibility(View.VISIBLE);
        } else {
            addFileSectionContainer.setVisibility(View.GONE);
        }
    }

    private void showScheduleSection() {
        allArrangementsConcatAdapter.setActive(scheduleListAdapter, true);
    }

    /**
     * The edit-tags row is a view inside the merge adapter, so hiding it with setActive also
     * removes it from list positions.
     */
    private void showCustomPropertiesSection() {
        allArrangementsConcatAdapter.setActive(customPropertiesListAdapter, true);
        allArrangementsConcatAdapter.setActive(editTagsSection, PermissionHelper.hasLevelAtLeast(currentPersonPermissions, 6) &&
                editingEnabled);
    }

    private void hideAttachmentsSection() {
        allArrangementsConcatAdapter.setActive(attachmentsListAdapter, false);
        addFileSectionContainer.setVisibility(View.GONE);
    }

    private void hideScheduleSection() {
        allArrangementsConcatAdapter.setActive(scheduleListAdapter, false);
    }

    /**
     * Leaving the tags section also ends tag editing, so the edit mode never stays on while its
     * rows are hidden.
     */
    private void hideCustomPropertiesSection() {
        allArrangementsConcatAdapter.setActive(customPropertiesListAdapter, false);
        allArrangementsConcatAdapter.setActive(editTagsSection, false);
        if (assigningCustomProperties) {
            stopAssigningCustomProperties();
        }
    }

    /**
     * The row is enabled only when all three flags allow it. For example, with no arrangements, no
     * resources and attachment access it is enabled; one arrangement is enough to disable it.
     */
    private void updateAddFileVisibility() {
        ViewHelper.setViewEnabled(addFileSection,
                !hasArrangements && !hasResources && canAccessAttachments);
    }

    /**
     * Swipe-to-refresh is allowed only once there are arrangements or resources.
     */
    private void updateLoadingState() {
        setSwipeEnabled(hasArrangements || hasResources);
    }

    /**
     * The false and null arguments are passed the same way from every caller in this class.
     */
    private void openAttachment(Attachment attachment) {
        AttachmentSelectedEvent attachmentSelectedEvent = new AttachmentSelectedEvent(attachment, false, null);
        if (detailParent != null) {
            detailParent.onAttachmentSelected(attachmentSelectedEvent);
        } else {
            getScopedBus().post(attachmentSelectedEvent);
        }
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * The value passed here reaches customPropertiesLoaderCallbacks.onCreateLoader. Because it is
     * read at call time, every restartLoader(3, ...) call picks up the current editing state.
     */
    private Bundle createCustomFieldsArgs() {
        Bundle args = new Bundle();
        args.putBoolean("include_empty_fields", assigningCustomProperties);
        return args;
    }

    private boolean canAddFiles() {
        return PermissionHelper.hasLevelAtLeast(currentPersonPermissions, 6) && editingEnabled;
    }

    private void onSongHeaderClicked(View v) {
        toggleSongDetails();
    }

    private void onTopAllArrangementsToggleClicked(View v) {
        setAllArrangementsVisible(!allArrangementsVisible);
    }

    private void onBottomAllArrangementsToggleClicked(View v) {
        setAllArrangementsVisible(!allArrangementsVisible);
    }

    /**
     * Tag editing is stopped first so the toolbar and action mode are back to normal. Loader 6 is
     * restarted rather than initialised so that each click runs a fresh load. Its callback then
     * posts the event and destroys the loader.
     */
    private void onAddArrangementClicked(View v) {
        if (song != null) {
            if (assigningCustomProperties) {
                stopAssigningCustomProperties();
            }
            LoaderManager.getInstance(this).restartLoader(6, null, addArrangementLoaderCallbacks);
        }
    }

    /**
     * A single row that toggles between the two editing states. Its label and plus icon are
     * updated by start/stopAssigningCustomProperties.
     */
    private void onEditTagsClicked(View v) {
        if (assigningCustomProperties) {
            stopAssigningCustomProperties();
        } else {
            startAssigningCustomProperties();
        }
    }

    private void onAddFileClicked(View v) {
        SongsUtils.showSongFileOptions(getActivity(), organizationId, songId, songTitle);
    }

    private void onNavigationClicked(View v) {
        if (detailParent != null) {
            detailParent.onSongDetailNavigationClicked(new SongDetailNavigationClickedEvent());
        }
    }

    /**
     * Set as the toolbar listener while tag editing. The done item leaves editing, which also puts
     * the song menu and title back on the toolbar.
     */
    private boolean onCustomPropertiesMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.assign_custom_properties_done) {
            stopAssigningCustomProperties();
            return false;
        }
        return false;
    }

    /**
     * Packs all settings into the arguments Bundle so they are restored when the system recreates
     * the fragment. onCreate reads them back under the same keys.
     */
    public static SongFragment newInstance(int organizationId, int songId, String songTitle,
                                           boolean editingEnabled, boolean inSubContainer,
                                           boolean useActionMode) {

        SongFragment songFragment = new SongFragment();

        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("song_id", songId);
        args.putString("song_title", songTitle);
        args.putBoolean("editing_enabled", editingEnabled);
        args.putBoolean("in_sub_container", inSubContainer);
        args.putBoolean("use_action_mode", useActionMode);
        songFragment.setArguments(args);

        return songFragment;
    }

    /**
     * A null or empty list counts as having no resources. Work is done only when the boolean
     * flips.
     */
    private void updateResourcesStatus(List<ResourceStatus> resourceStatuses) {
        boolean hasResourceStatuses = resourceStatuses != null &&
                resourceStatuses.size() > 0;
        if (hasResources != hasResourceStatuses) {
            hasResources = hasResourceStatuses;
            updateLoadingState();
            updateAddFileVisibility();
        }
    }

    /**
     * A null person is ignored, which keeps the last known access value. The add-file row is
     * recomputed only when the person's access flag differs from the stored one.
     */
    private void updateAttachmentAccess(Person currentPerson) {
        if (currentPerson != null &&
                canAccessAttachments != currentPerson.isAccessSongAttachments()) {
            canAccessAttachments = currentPerson.isAccessSongAttachments();
            updateAddFileVisibility();
        }
    }

    /**
     * Used as the swipe-refresh action. It requests the same song and schedule load as the first
     * view setup, and it also refreshes the current person so attachment access is re-evaluated.
     */
    private void reloadSong() {
        apiServiceHelper.loadSongAndScheduledInstances(getActivity(), songId, organizationId,
                true, false, false, false, true);
        viewModel.refreshCurrentPerson();
    }

    /**
     * Restores the song title and the close-style navigation icon on a shared toolbar. Navigation
     * clicks are forwarded to detailParent as a SongDetailNavigationClickedEvent.
     */
    private void updateToolbarForSong() {
        if (toolbar != null) {
            toolbar.setTitle(R.string.song_title);
            toolbar.setNavigationIcon(inverted ?
                    R.drawable.ic_song_detail_close_inverted :
                    R.drawable.ic_song_detail_close);
            toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        }
    }

    /**
     * Flipper child 1 is used when visible is true, and child 0 otherwise. Going back to child 0
     * ends tag editing, because the edit-tags row lives only in the other list.
     */
    private void setAllArrangementsVisible(boolean visible) {
        if (visible) {
            songViewFlipper.setDisplayedChild(1);
        } else {
            songViewFlipper.setDisplayedChild(0);
            if (assigningCustomProperties) {
                stopAssigningCustomProperties();
            }
        }
        allArrangementsVisible = visible;
    }

    /**
     * apply() writes asynchronously, but the in-memory preferences are updated at once. That is
     * why getCurrentDisplaySection right after this call already sees the new value.
     */
    private void saveDisplaySection(int sectionId) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        prefs.putInt("com.elrinix.planningcenteronline.songs.song.CURRENT_DISPLAY_SECTION_ID_KEY", sectionId);
        prefs.apply();
    }

    private int getCurrentDisplaySection() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getInt("com.elrinix.planningcenteronline.songs.song.CURRENT_DISPLAY_SECTION_ID_KEY", 0);
    }

    private void restoreDisplaySection() {
        // With no tabs there is nothing to select. A stored id outside the tab range is reset to 0
        // before use; with 3 tabs, a stored 3 gives 3 + 1 > 3 and becomes 0, and a stored -1 also
        // becomes 0.
        if (displayControlTabs.getTabCount() > 0) {
            if ((getCurrentDisplaySection() + 1) > displayControlTabs.getTabCount() ||
                    getCurrentDisplaySection() < 0) {
                saveDisplaySection(0);
            }
            // Selecting the tab may call selectDisplaySection through the tab listener. It is also
            // called directly, because selecting a tab that is already selected does not report a
            // new selection.
            TabLayout.Tab tab = displayControlTabs.getTabAt(getCurrentDisplaySection());
            if (tab != null) {
                tab.select();
                selectDisplaySection(getCurrentDisplaySection());
            }
        }
    }

    // 0: tags, 1: schedule, 2: files
    private void selectDisplaySection(int sectionId) {
        // Each case saves its id and hides the other two sections before showing its own, so
        // exactly one section is active afterwards. Any other id changes nothing and is not saved.
        switch (sectionId) {
            case 0:
                saveDisplaySection(0);
                hideScheduleSection();
                hideAttachmentsSection();
                showCustomPropertiesSection();
                break;
            case 1:
                saveDisplaySection(1);
                hideCustomPropertiesSection();
                hideAttachmentsSection();
                showScheduleSection();
                break;
            case 2:
                saveDisplaySection(2);
                hideCustomPropertiesSection();
                hideScheduleSection();
                showAttachmentsSection();
                break;
            default:
                break;
        }
    }

    /**
     * Used when tag editing cannot start its own action mode. It turns the shared toolbar into an
     * edit-tags bar: new title, no navigation icon, and the done menu routed to
     * onCustomPropertiesMenuItemSelected.
     */
    private void setupEditTagsActionMode() {
        if (toolbar != null) {
            toolbar.setTitle(R.string.edit_tags_cab_title);
            toolbar.setNavigationIcon(null);
            toolbar.getMenu().clear();
            toolbar.inflateMenu(inverted ?
                    R.menu.custom_properties_action_mode_inverted :
                    R.menu.custom_properties_action_mode);
            toolbar.setOnMenuItemClickListener(this::onCustomPropertiesMenuItemSelected);
        }
    }

    protected final View.OnClickListener songHeaderClickListener = this::onSongHeaderClicked;

    /**
     * The merge adapter maps a list position to the piece that owns it. Only arrangement rows
     * react, so taps on the header, toggle or add row fall through here and are handled by their
     * own click listeners.
     */
    protected final AdapterView.OnItemClickListener arrangementClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListAdapter adapter = arrangementsConcatAdapter.getAdapter(position);
            if (adapter instanceof SongArrangementsListAdapter) {
                if (assigningCustomProperties) {
                    stopAssigningCustomProperties();
                }
                // getItem on the merge adapter returns the arrangement adapter's cursor, already
                // moved to this row, and that cursor is turned into an arrangement.
                ArrangementSelectedEvent arrangementSelectedEvent =
                        new ArrangementSelectedEvent(arrangementsDataHelper.cursorToArrangement(
                                (Cursor) arrangementsConcatAdapter.getItem(position), false), songTitle);
                if (detailParent != null) {
                    detailParent.onArrangementSelected(arrangementSelectedEvent);
                } else {
                    getScopedBus().post(arrangementSelectedEvent);
                }
            }
        }
    };

    /**
     * Handles rows of the all-arrangements list. Attachment rows open the file; custom field rows
     * open field assignment, starting at the tapped field's index in the adapter.
     */
    protected final AdapterView.OnItemClickListener attachmentClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListAdapter adapter = allArrangementsConcatAdapter.getAdapter(position);
            if (adapter instanceof SongAttachmentsListAdapter) {
                Attachment attachment = attachmentsDataHelper
                        .createAttachmentFromCursor((Cursor) allArrangementsConcatAdapter.getItem(position));
                openAttachment(attachment);
            } else if (adapter instanceof SongCustomPropertiesListAdapter) {
                CustomField customField = (CustomField) allArrangementsConcatAdapter.getItem(position);
                // The shared customFields list is passed as-is, together with the tapped field's
                // index within the custom properties adapter.
                AssignSongCustomPropertiesEvent assignSongCustomPropertiesEvent =
                        new AssignSongCustomPropertiesEvent(song, customFields, ((SongCustomPropertiesListAdapter) adapter).getPosition(customField));
                if (detailParent != null) {
                    detailParent.onAssignSongCustomProperties(assignSongCustomPropertiesEvent);
                } else {
                    getScopedBus().post(assignSongCustomPropertiesEvent);
                }
            }
        }
    };

    /**
     * The row position is read from the clicked view's tag under LIST_POSITION_TAG_KEY, not from
     * the list. Without a detailParent, the tap does nothing.
     */
    protected final View.OnClickListener scheduleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SongScheduledInstance scheduledInstance =
                    scheduledInstancesDataHelper.parseScheduledInstance(
                            (Cursor) scheduleListAdapter.getItem((Integer) v.getTag(R.id.LIST_POSITION_TAG_KEY)));
            if (detailParent != null) {
                detailParent.onSongSchedulePlanSelected(new SongSchedulePlanSelected(
                        organizationId, scheduledInstance.getPlanId(), scheduledInstance.getServiceTypeId()));
            }
        }
    };

    /**
     * Before opening an expanded-audio attachment, the metronome repository's current arrangement
     * is updated with -1.
     */
    protected final View.OnClickListener attachmentPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Attachment attachment = attachmentsDataHelper
                    .createAttachmentFromCursor((Cursor) attachmentsListAdapter
                            .getItem((Integer) v.getTag(R.id.LIST_POSITION_TAG_KEY)));
            if (attachment.isExpandedAudio()) {
                metronomeRepository.updateCurrentArrangement(-1, metronomeCurrentValuesDataHelper, getActivity());
            }
            openAttachment(attachment);
        }
    };

    /**
     * Uses the child fragment manager, so the actions UI belongs to this fragment.
     */
    protected final View.OnClickListener attachmentOptionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Attachment attachment = attachmentsDataHelper.createAttachmentFromCursor((Cursor) attachmentsListAdapter
                    .getItem((Integer) v.getTag(R.id.LIST_POSITION_TAG_KEY)));
            AttachmentsUtils.getInstance()
                    .showAttachmentActions(getChildFragmentManager(), attachment);
        }
    };

    /**
     * Both header views change together so the two lists stay in step. The flag is flipped after
     * them and saved in onSaveInstanceState.
     */
    protected void toggleSongDetails() {
        if (songDetailsShowing) {
            songHeaderView.collapseDetails();
            allArrangementsSongHeaderView.collapseDetails();
        } else {
            songHeaderView.expandDetails();
            allArrangementsSongHeaderView.expandDetails();
        }
        songDetailsShowing = !songDetailsShowing;
    }

    /**
     * Returns true from create and item click so the mode opens and consumes clicks. The title is
     * set in onPrepareActionMode.
     */
    private final class ModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(getResources().getString(R.string.edit_tags_cab_title));
            return false;
        }

        /**
         * Covers a mode closed from outside, for example by the back button, by ending tag editing
         * too. stopAssigningCustomProperties clears the flag before it finishes the mode, so the
         * callback that finishing causes does not stop editing a second time.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (assigningCustomProperties) {
                stopAssigningCustomProperties();
            }
            // Cleared only when the closed mode is the one stored, so a newer mode reference is
            // not lost.
            if (mode == actionMode) {
                actionMode = null;
            }
        }
    }

    /**
     * Enables the custom properties rows and reloads fields. createCustomFieldsArgs now carries
     * true, so empty fields are listed too.
     */
    protected void startAssigningCustomProperties() {
        assigningCustomProperties = true;
        customPropertiesListAdapter.setDisabled(!assigningCustomProperties);
        LoaderManager.getInstance(this).restartLoader(3, createCustomFieldsArgs(), customPropertiesLoaderCallbacks);
        if (useActionMode) {
            // A top-level fragment opens a real action mode once. In a sub-container, or when a
            // mode already exists, it falls back to reshaping the parent's toolbar. If
            // useActionMode is false, neither happens.
            if (!inSubContainer && actionMode == null) {
                actionMode = (actionBarController != null) ? actionBarController.startActionMode(new ModeCallback()) : null;
            } else if (toolbar != null) {
                setupEditTagsActionMode();
            }
        }
        editTagsLabel.setText(R.string.song_edit_tags_done_text);
        editTagsPlusIcon.setVisibility(View.INVISIBLE);

    }

    /**
     * Records one analytics event for the song details screen.
     */
    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), SongFragment.class, "Song Details", null);
    }

    /**
     * Builds a cursor loader over resources of type "song" for this song. The id and args are not
     * used.
     */
    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        return resourcesDataHelper.createCursorLoader("song", songId, getActivity());
    }

    /**
     * The adapter check lets this run before onViewCreated has built the adapters. With the flag
     * false, the custom-field loader restarts without empty fields.
     */
    protected void stopAssigningCustomProperties() {
        assigningCustomProperties = false;
        if (customPropertiesListAdapter != null) {
            customPropertiesListAdapter.setDisabled(!assigningCustomProperties);
            LoaderManager.getInstance(this).restartLoader(3, createCustomFieldsArgs(), customPropertiesLoaderCallbacks);
        }

        editTagsLabel.setText(R.string.song_edit_tags_text);
        editTagsPlusIcon.setVisibility(View.VISIBLE);

        // Finishing the action mode may call onDestroyActionMode. The flag is already false at
        // that point, so that call does not come back here.
        finishActionMode();
        updateOptionsMenu();
        updateToolbarForSong();
    }

    /**
     * Reacts to a loaded cursor: any rows set hasArrangements. The add-arrangement and edit-tags
     * rows are enabled only while it is false, and loading state and add-file visibility follow.
     * Nothing changes if the flag keeps its value.
     */
    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        boolean hasCursor = cursor != null && cursor.getCount() > 0;
        if (hasArrangements != hasCursor) {
            hasArrangements = hasCursor;
            updateLoadingState();
            ViewHelper.setViewEnabled(addArrangementSection, !hasArrangements);
            ViewHelper.setViewEnabled(editTagsSection, !hasArrangements);
            updateAddFileVisibility();
        }
    }

    /**
     * A parent fragment takes priority: when one exists, the host context is never checked, even
     * if the parent is not a SongDetailParent.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof SongDetailParent) {
                detailParent = (SongDetailParent) getParentFragment();
            }
        } else {
            if (context instanceof SongDetailParent) {
                detailParent = (SongDetailParent) context;
            }
        }
    }

    /**
     * Both LiveData observers are bound to this fragment's lifecycle. The current person comes
     * from the activity-scoped view model, which is shared with other fragments. Resource statuses
     * come from a view model scoped to this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = requireArguments().getInt("organization_id");
        songId = requireArguments().getInt("song_id");
        songTitle = requireArguments().getString("song_title");
        editingEnabled = requireArguments().getBoolean("editing_enabled");
        inSubContainer = requireArguments().getBoolean("in_sub_container");
        useActionMode = requireArguments().getBoolean("use_action_mode");

        activeTextColor = ContextCompat.getColor(requireActivity(), R.color.song_all_arrangements_text_color_active);
        inactiveTextColor = ContextCompat.getColor(requireActivity(), R.color.song_all_arrangements_text_color_inactive);

        viewModel = new ViewModelProvider(requireActivity()).get(PlanningCenterOnlineViewModel.class);
        viewModel.getCurrentPerson(peopleDataHelper).observe(this, this::updateAttachmentAccess);

        // The 0 and the permission key are passed to getResourceStatuses exactly as written; any
        // result list goes to updateResourcesStatus.
        final SongViewModel svm = new ViewModelProvider(this).get(SongViewModel.class);
        svm.getResourceStatuses("current_person_attachment_access_permissions",
                        0, resourcesDataHelper)
                .observe(this, this::updateResourcesStatus);

        setHasOptionsMenu(true);
    }

    /**
     * Builds all the non-list rows that the merge adapters will hold. The adapters themselves are
     * assembled in onViewCreated, which runs after this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The flags are restored before the header views are created so that each header opens
        // expanded or collapsed as saved.
        if (savedInstanceState != null) {
            allArrangementsVisible = savedInstanceState.getBoolean("saved_all_arrangements_visible");
            songDetailsShowing = savedInstanceState.getBoolean("saved_song_details_showing");
        }

        ready = true;

        View layout = inflater.inflate(R.layout.song, container, false);
        ButterKnife.bind(this, layout);

        // Two header instances are needed because each list needs its own view objects. Both share
        // one click listener that toggles details on both.
        songHeaderView = new SongHeaderView(getContext(), songTitle, songHeaderClickListener, new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        allArrangementsSongHeaderView = new SongHeaderView(getContext(), songTitle, songHeaderClickListener, new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        if (songDetailsShowing) {
            songHeaderView.expandDetails();
            allArrangementsSongHeaderView.expandDetails();
        } else {
            songHeaderView.collapseDetails();
            allArrangementsSongHeaderView.collapseDetails();
        }

        // The same layout is inflated twice. The top copy in the arrangements list gets the
        // inactive text color and a hidden divider; the bottom copy in the all-arrangements list
        // gets the active color and a visible divider. Both toggles flip allArrangementsVisible.
        topAllArrangementsSection = inflater.inflate(R.layout.all_arrangements_section, container, false);
        topAllArrangementsSection.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        topAllArrangementsSection.findViewById(R.id.song_all_arrangements_toggle)
                .setOnClickListener(this::onTopAllArrangementsToggleClicked);
        TextView topAllArrangementsToggleText = ViewUtils.findView(topAllArrangementsSection, R.id.all_arrangements_text);
        topAllArrangementsToggleText.setTextColor(inactiveTextColor);
        ViewUtils.findView(topAllArrangementsSection, R.id.all_arrangements_divider).setVisibility(View.INVISIBLE);

        bottomAllArrangementsSection = inflater.inflate(R.layout.all_arrangements_section, container, false);
        bottomAllArrangementsSection.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        bottomAllArrangementsSection.findViewById(R.id.song_all_arrangements_toggle)
                .setOnClickListener(this::onBottomAllArrangementsToggleClicked);
        TextView bottomAllArrangementsToggleText = ViewUtils.findView(bottomAllArrangementsSection, R.id.all_arrangements_text);
        bottomAllArrangementsToggleText.setTextColor(activeTextColor);
        ViewUtils.findView(bottomAllArrangementsSection, R.id.all_arrangements_divider).setVisibility(View.VISIBLE);

        addArrangementSection = inflater.inflate(R.layout.add_song_arrangement_section, container, false);
        addArrangementSection.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        addArrangementSection.setOnClickListener(this::onAddArrangementClicked);

        displayControlSection = inflater.inflate(R.layout.song_display_control_section, container, false);
        displayControlSection.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        displayControlTabs = ViewUtils.findView(displayControlSection, R.id.display_control_tabs_section);
        // Each tab's tag holds its display section id
        TabLayout.Tab tagsTab = displayControlTabs.newTab();
        tagsTab.setIcon(R.drawable.song_detail_tags_icon);
        tagsTab.setTag(0);
        displayControlTabs.addTab(tagsTab);
        TabLayout.Tab scheduleTab = displayControlTabs.newTab();
        scheduleTab.setIcon(R.drawable.song_detail_schedule_icon);
        scheduleTab.setTag(1);
        displayControlTabs.addTab(scheduleTab);
        TabLayout.Tab filesTab = displayControlTabs.newTab();
        filesTab.setIcon(R.drawable.song_detail_files_icon);
        filesTab.setTag(2);
        displayControlTabs.addTab(filesTab);
        // Only a newly selected tab acts, and its Integer tag is the section id passed to
        // selectDisplaySection.
        displayControlTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getTag() != null) {
                    selectDisplaySection((Integer) tab.getTag());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        editTagsSection = inflater.inflate(R.layout.song_detail_edit_tags_section, container, false);
        editTagsSection.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        editTagsSection.setOnClickListener(this::onEditTagsClicked);
        editTagsPlusIcon = ViewUtils.findView(editTagsSection, R.id.edit_tags_plus_icon);
        editTagsLabel = editTagsSection.findViewById(R.id.edit_tags_button_label);

        // The add-file row comes from the bound container, not from the merge adapter. That is why
        // showAttachmentsSection and hideAttachmentsSection set the container's visibility
        // directly.
        addFileSection = addFileSectionContainer.findViewById(R.id.add_file_section);
        addFileSection.setOnClickListener(this::onAddFileClicked);

        // A toolbar is used only when the parent fragment provides one. If toolbar stays null,
        // menus are inflated into the normal options menu instead.
        if (getParentFragment() != null && getParentFragment() instanceof ToolbarProvider) {
            toolbar = ((ToolbarProvider) getParentFragment()).getToolbar();
            inverted = ((ToolbarProvider) getParentFragment()).isToolbarEnabled();
        }

        // Both list ids are passed to initSwipeRefresh together with the layout, and its result is
        // returned as the view.
        return initSwipeRefresh(layout, false, R.id.arrangements_list,
                R.id.all_arrangements_list);
    }

    /**
     * Order matters here: the adapters and merge adapters must exist before restoreDisplaySection,
     * because it calls setActive on allArrangementsConcatAdapter. The loaders are started last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setOnRefreshListener(this::reloadSong);

        // Permission and attachment access are read once here, before the adapters are built.
        // canAddFiles() therefore sees the current permissions when the attachments adapter is
        // created.
        currentPersonPermissions = peopleDataHelper.getPermissions(getActivity());
        canAccessAttachments = peopleDataHelper.canAccessSongAttachments(getActivity());

        // The cursor adapters start with null cursors and are filled when their loaders call
        // swapCursor.
        arrangementsListAdapter = new SongArrangementsListAdapter(
                getActivity(), null, 0, arrangementsDataHelper);
        attachmentsListAdapter = new SongAttachmentsListAdapter(
                getActivity(), null, 0, attachmentPlayClickListener, attachmentOptionsClickListener,
                canAddFiles(), attachmentsDataHelper);
        customPropertiesListAdapter = new SongCustomPropertiesListAdapter(
                getActivity(), R.layout.song_custom_properties_list_row, 0, customFields);
        customPropertiesListAdapter.setDisabled(!assigningCustomProperties);
        scheduleListAdapter = new SongScheduleListAdapter(
                getActivity(), null, 0, scheduleClickListener, scheduledInstancesDataHelper);

        // The add-arrangement row is added only for users whose permission level is at least 6 and
        // who have editing enabled; otherwise the list ends with the arrangement rows.
        arrangementsConcatAdapter = new MergeAdapter();
        arrangementsConcatAdapter.addView(songHeaderView);
        arrangementsConcatAdapter.addView(topAllArrangementsSection);
        arrangementsConcatAdapter.addAdapter(arrangementsListAdapter);

        if (PermissionHelper.hasLevelAtLeast(currentPersonPermissions, 6) &&
                editingEnabled) {
            arrangementsConcatAdapter.addView(addArrangementSection);
        }

        arrangementsListView.setAdapter(arrangementsConcatAdapter);
        arrangementsListView.setOnItemClickListener(arrangementClickListener);

        // Every section piece is added once. After this, sections are shown or hidden only through
        // setActive, never by adding or removing pieces.
        allArrangementsConcatAdapter = new MergeAdapter();
        allArrangementsConcatAdapter.addView(allArrangementsSongHeaderView);
        allArrangementsConcatAdapter.addView(bottomAllArrangementsSection);
        allArrangementsConcatAdapter.addView(displayControlSection);
        allArrangementsConcatAdapter.addAdapter(customPropertiesListAdapter);
        allArrangementsConcatAdapter.addView(editTagsSection);
        allArrangementsConcatAdapter.addAdapter(scheduleListAdapter);
        allArrangementsConcatAdapter.addAdapter(attachmentsListAdapter);

        allArrangementsListView.setAdapter(allArrangementsConcatAdapter);
        allArrangementsListView.setOnItemClickListener(attachmentClickListener);

        // Applies the saved tab, which activates one of the three sections.
        restoreDisplaySection();

        // On recreation, tag editing is resumed, which rebuilds the action mode or the toolbar
        // menu. The network loads run only when there is no saved state and isReady() reports
        // false.
        if (savedInstanceState != null) {
            assigningCustomProperties = savedInstanceState.getBoolean("saved_assigning_custom_properties");
            if (assigningCustomProperties) {
                startAssigningCustomProperties();
            }
        } else if (!isReady()) {
            // Requests fresh song data, schedule data and song custom fields, and refreshes the
            // current person.
            apiServiceHelper.loadSongAndScheduledInstances(getActivity(), songId, organizationId,
                    true, false, false, false, true);
            apiServiceHelper.loadSongCustomFields(getActivity(), organizationId);
            viewModel.refreshCurrentPerson();
        }

        // Puts the flipper on the saved list and refreshes the add-file row using the flags known
        // so far.
        setAllArrangementsVisible(allArrangementsVisible);
        updateAddFileVisibility();

        // initLoader reuses existing loaders across configuration changes. Ids 0 to 5 each have
        // their own callbacks; id 6 is started only on demand from onAddArrangementClicked.
        LoaderManager.getInstance(this).initLoader(0, null, songLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(1, null, arrangementsLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(2, null, attachmentsLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(3, createCustomFieldsArgs(), customPropertiesLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(4, null, scheduleLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(5, null, loaderCallbacks);
    }

    /**
     * These three flags are everything restored on recreation; everything else is reloaded or
     * recomputed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("saved_assigning_custom_properties", assigningCustomProperties);
        outState.putBoolean("saved_all_arrangements_visible", allArrangementsVisible);
        outState.putBoolean("saved_song_details_showing", songDetailsShowing);
    }

    /**
     * While tag editing uses a shared toolbar, the toolbar keeps its edit-tags menu; it is rebuilt
     * only when editing is off.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (toolbar == null) {
            inflater.inflate(R.menu.song, menu);
        } else if (!assigningCustomProperties) {
            updateOptionsMenu();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ends tag editing on detach, so no action mode or reshaped toolbar remains after the fragment
     * leaves.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (assigningCustomProperties) {
            stopAssigningCustomProperties();
        }
    }

    /**
     * The song title and icon are restored on the toolbar only outside tag editing, so an
     * edit-tags bar survives a resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!assigningCustomProperties) {
            updateToolbarForSong();
        }
        if (actionBarController != null &&
                !inSubContainer) {
            actionBarController.setTitleResource(R.string.song_title);
        }
        // A one-shot request set through setShowFilesOnResume: it switches to the all-arrangements
        // list and forces the files tab (id 2) by saving it and then restoring it.
        if (needToShowFiles) {
            needToShowFiles = false;
            setAllArrangementsVisible(true);
            saveDisplaySection(2);
            restoreDisplaySection();
        }
    }

    private boolean needToShowFiles = false;

    /**
     * Must be called before onResume to take effect; the flag is cleared the first time it is
     * acted on.
     */
    public void setShowFilesOnResume(boolean show) {
        needToShowFiles = show;
    }

    /**
     * Loader 0: the first row becomes the song and fills both headers. A null or empty cursor
     * leaves the previous song in place.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> songLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    return songsDataHelper.getSongCursorLiveData(songId, getActivity());
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    if (data != null && data.moveToFirst()) {
                        song = songsDataHelper.getSongFromCursor(data, false);
                        songHeaderView.setSongDetails(song);
                        allArrangementsSongHeaderView.setSongDetails(song);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                }
            };

    /**
     * Loader 1: an empty cursor is swapped out as null, so the adapter holds a cursor only when it
     * has rows.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> arrangementsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    return arrangementsDataHelper.loadSongArrangementsCursor(songId, getActivity());
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    // Only the arrangement adapter's cursor changes here; hasArrangements is set
                    // in onCursorLoaded, not by this loader.
                    if (data != null && data.getCount() != 0) {
                        arrangementsListAdapter.swapCursor(data);
                    } else {
                        arrangementsListAdapter.swapCursor(null);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    arrangementsListAdapter.swapCursor(null);
                }
            };

    private final LoaderManager.LoaderCallbacks<Cursor> attachmentsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    return songsDataHelper.getSongAttachmentsCursorLiveData(songId, getActivity());
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    if (data != null && data.getCount() != 0) {
                        attachmentsListAdapter.swapCursor(data);
                    } else {
                        attachmentsListAdapter.swapCursor(null);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    attachmentsListAdapter.swapCursor(null);
                }
            };

    /**
     * Loader 3: args choose between all fields and only the song's filled fields. Missing args
     * mean only filled fields.
     */
    private final LoaderManager.LoaderCallbacks<List<CustomField>> customPropertiesLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<CustomField>>() {
                @Override
                public Loader<List<CustomField>> onCreateLoader(int id, Bundle args) {
                    boolean allFields = false;
                    if (args != null) {
                        allFields = args.getBoolean("include_empty_fields", false);
                    }
                    return songsDataHelper.getCustomFieldsLiveData(organizationId, songId, allFields, getActivity());
                }

                @Override
                public void onLoadFinished(Loader<List<CustomField>> loader, List<CustomField> data) {
                    // The list is refilled in place instead of being replaced, so the adapter and
                    // any pending assignment event keep seeing the same instance. Null data leaves
                    // it empty.
                    customFields.clear();
                    if (data != null) {
                        customFields.addAll(data);
                    }
                    customPropertiesListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onLoaderReset(Loader<List<CustomField>> loader) {
                }
            };

    /**
     * Loader 4: schedule rows follow the same rule as the other cursor loaders, where empty means
     * null.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> scheduleLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    return scheduledInstancesDataHelper
                            .loadScheduledInstancesForSong(songId, getActivity());
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    if (data != null && data.getCount() != 0) {
                        scheduleListAdapter.swapCursor(data);
                    } else {
                        scheduleListAdapter.swapCursor(null);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    scheduleListAdapter.swapCursor(null);
                }
            };

    /**
     * Loader 6: loads the organization's arrangement custom fields, limited to filled fields as
     * the false argument requests, and turns them into an add-arrangement event for the current
     * song.
     */
    private final LoaderManager.LoaderCallbacks<List<CustomField>> addArrangementLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<CustomField>>() {
                @Override
                public Loader<List<CustomField>> onCreateLoader(int id, Bundle args) {
                    return customFieldsDataHelper.createCustomFieldsLoader(
                            organizationId, "arrangement",
                            false, getActivity());
                }

                @Override
                public void onLoadFinished(Loader<List<CustomField>> loader, List<CustomField> data) {
                    // The data is copied into a new list, so the event does not share the loader's
                    // list.
                    ArrayList<CustomField> availableCustomFields = new ArrayList<>(data);
                    AddSongArrangementEvent addSongArrangementEvent = new AddSongArrangementEvent(song, availableCustomFields);
                    if (detailParent != null) {
                        detailParent.onAddSongArrangement(addSongArrangementEvent);
                    } else {
                        getScopedBus().post(addSongArrangementEvent);
                    }
                    // Destroying the loader after one delivery stops it from firing the event
                    // again later. The next click then starts a new load through restartLoader.
                    LoaderManager.getInstance(SongFragment.this).destroyLoader(6);
                }

                @Override
                public void onLoaderReset(Loader<List<CustomField>> loader) {
                }
            };
}
