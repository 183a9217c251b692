/*
 * Shows and edits one plan item as a single scrolling list built from one MergeAdapter. The list
 * holds a header (title, type, length, service position, description), a tab row, song info,
 * medias, notes and five attachment groups; rows are switched on and off with setActive instead of
 * being rebuilt. The item comes from the fragment arguments, from saved state, or from loader 7.
 * showContentForItem then fills the views and starts numbered loaders, each keyed by the song,
 * arrangement or key id stored on planItem at the moment the loader is created. Edits arrive as
 * bus events from child dialogs or as activity results, change the in-memory planItem, and reach
 * the rest of the app only when savePlanItem posts AddPlanItemEvent or UpdatePlanItemEvent. The
 * chosen tab is kept in default shared preferences, so every visibility rule reads
 * getDisplaySection rather than a field.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;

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
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.SeriesDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.pco.utils.UserAlertUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.application.ApplicationUtils;
import com.elrinix.planningcenteronline.attachments.events.AttachmentSelectedEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.plans.PlanDataDetailAware;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.AddItemNoteEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.AddPlanItemEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.DeletePlanItemConfirmationEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.DeletePlanItemEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.ImportInfoFromPlanItemEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.InitiatePlanItemDeleteEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.InitiatePlanItemSaveEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.LinkItemMediaEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.LinkSongEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemDescriptionSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemDetailsSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemLengthSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemMediaSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemNoteCategorySelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemSongSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemTitleSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemUnlinkSongEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.SelectItemNoteEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.UpdatePlanItemDescriptionEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.UpdatePlanItemEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.UpdatePlanItemLengthEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.UpdatePlanItemNoteContentEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.UpdatePlanItemTitleEvent;
import com.elrinix.planningcenteronline.plans.times.DeletePlanTimeConfirmationDialogFragment;
import com.elrinix.planningcenteronline.views.ViewUtils;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.ArrayList;
import java.util.List;

import com.commonsware.cwac.merge.MergeAdapter;

import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;

/**
 * Inherits getScopedBus, actionBarController, the list view and the unsaved-changes hook from the
 * base list fragment. Implements PlanDataDetailAware so a host can ask through isDetailFor whether
 * this instance shows a given plan item id.
 */
public class PlanItemFragment extends PlanningCenterOnlineBaseListFragment
    implements PlanDataDetailAware {

    public static final String TAG = "PlanItemFragment";

    /**
     * The data helpers are taken from factory singletons when the fragment is constructed. Each
     * loader callback below passes them ids read from planItem at the time the loader is created,
     * not at the time it finishes.
     */
    protected PlanItemsDataHelper planItemsHelper = PlanDataHelperFactory.getInstance().getPlanItems();
    protected SongsDataHelper songsHelper = SongsDataHelperFactory.getInstance().getSongsDataHelper();
    protected ArrangementsDataHelper arrangementsHelper = SongsDataHelperFactory.getInstance().getArrangementsDataHelper();
    protected KeysDataHelper keysHelper = SongsDataHelperFactory.getInstance().getKeysDataHelper();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected ResourcesDataHelper resourcesHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    protected ServiceTypesDataHelper serviceTypesHelper = OrganizationDataHelperFactory.getInstance().getServiceTypesDataHelper();
    protected PlansDataHelper plansHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected PlanTimesDataHelper planTimesHelper = PlanDataHelperFactory.getInstance().getPlanTimes();
    protected SeriesDataHelper seriesHelper = PlanDataHelperFactory.getInstance().getSeries();

    /**
     * Used only when an expanded-audio attachment is tapped in onAttachmentItemClick, to point the
     * metronome's current values at the item's arrangement.
     */
    private final MetronomeCurrentValuesDataHelper metronomeValuesHelper =
        MetronomeDataHelperFactory.getInstance().getCurrentValuesDataHelper();
    private final MetronomeRepository metronomeRepository =
        MetronomeRepositoryFactory.getInstance().getRepository();


    /**
     * The one adapter behind the whole list. Every section is added exactly once in onViewCreated,
     * so the add order there is the order on screen, and visibility changes go through setActive.
     * It stays null until onViewCreated, and the loader callbacks and update helpers that touch it
     * assume it has been built.
     */
    private MergeAdapter sectionAdapter;
    private int organizationId;
    private int serviceTypeId;
    /**
     * planId and planItemId come from the arguments. planItemId can be replaced from saved state.
     * Both filter the Update* bus events, so events meant for another plan or item are ignored.
     */
    private int planId;
    private int planItemId;
    /**
     * planItem is the working copy that every edit changes in place. originalPlanItem is a copy
     * made with PlanItemEditorHelper.copy when the item first arrives, and hasUnsavedChanges
     * compares the two.
     */
    private PlanItem planItem;
    private PlanItem originalPlanItem;
    /**
     * When true, saving posts UpdatePlanItemEvent, the type selector stays hidden, and unsaved
     * changes are judged by comparing with originalPlanItem. When false, saving posts
     * AddPlanItemEvent and hasUnsavedChanges always reports true.
     */
    private boolean inEditMode;
    /**
     * Filled by loader 10. With zero or one plan time the position spinner is shown; with two or
     * more, updateServicePosition shows a text summary instead.
     */
    private final List<PlanTime> planTimes = new ArrayList<>();
    private PopupMenu popupMenu;
    /**
     * Permission string for this item. Every editing control, footer and click handler is gated on
     * PermissionHelper.hasLevelAtLeast(permissions, 6).
     */
    private String permissions;
    private boolean showOptionsMenuItems;

    /**
     * Both values come from the plan observed through PlanItemViewModel. Together they decide
     * canShowAttachments, which gates only the song, arrangement and key attachment groups.
     */
    private String planPermissions;
    private boolean rehearsable;

    // VIEW FIELDS
    private View headerView;
    private TextView titleView;
    private View typeSelectionSection;
    private View itemTypeButton;
    private View headerButton;

    private View editLengthSection;
    private View lengthContainer;
    private TextView lengthMinutesView;
    private TextView lengthSecondsView;
    private Spinner servicePositionSpinner;
    private TextView positionTimeInfoView;

    private View descriptionAndDetailsSection;
    private TextView descriptionView;
    private View descriptionSection;
    private View detailsSection;
    private View showDetailsButton;

    private View displayControlSection;
    private TabLayout sectionTabLayout;

    private View songInfoSection;
    private View loadingSongView;
    private View songOverflowButton;
    private View songSection;
    private TextView songTitleView;
    private View songTitleSection;

    private View arrangementKeyButtonFrame;
    private View arrangementSpinnerSection;
    private Spinner arrangementSpinner;
    private View keySpinnerSection;
    private Spinner keySpinner;

    private View songEmptyView;
    private View linkSongButtonFrame;

    private View arrangementSection;
    private TextView arrangementBpmView;
    private TextView arrangementMeterView;
    private TextView arrangementSequenceView;

    private View mediaEmptyView;
    private View mediaFooter;
    private View linkMediaButton;

    private View notesEmptyView;
    private View notesFooter;
    private View addNoteButton;

    private View attachmentsEmptyView;
    private View itemAttachmentsHeader;
    private View itemAttachmentsFooter;
    private View songAttachmentsHeader;
    private View songAttachmentsFooter;
    private View arrangementAttachmentsHeader;
    private View arrangementAttachmentsFooter;
    private View keyAttachmentsHeader;
    private View keyAttachmentsFooter;
    private View mediaAttachmentsHeader;
    private View mediaAttachmentsFooter;

    /**
     * Each adapter wraps the list of the same name below. Those lists are cleared and refilled in
     * place and never replaced, so an adapter only needs notifyDataSetChanged to pick up new
     * contents.
     */
    private PlanItemMediasListAdapter mediasAdapter;
    private PlanItemNotesListAdapter notesAdapter;
    private PlanItemAttachmentsListAdapter itemAttachmentsAdapter;
    private PlanItemAttachmentsListAdapter songAttachmentsAdapter;
    private PlanItemAttachmentsListAdapter arrangementAttachmentsAdapter;
    private PlanItemAttachmentsListAdapter keyAttachmentsAdapter;
    private PlanItemAttachmentsListAdapter mediaAttachmentsAdapter;

    private final List<Media> medias = new ArrayList<>();
    private final List<PlanItemNote> planItemNotes = new ArrayList<>();
    private final List<Attachment> itemAttachments = new ArrayList<>();
    private final List<Attachment> songAttachments = new ArrayList<>();
    private final List<Attachment> arrangementAttachments = new ArrayList<>();
    private final List<Attachment> keyAttachments = new ArrayList<>();
    private final List<Attachment> mediaAttachments = new ArrayList<>();

    /**
     * Set by onSongPicked when the picked result carries a source item with content. onResume
     * consumes it to show the import confirmation dialog, rather than the result callback showing
     * it.
     */
    private boolean importPending;
    private PlanItem importSourceItem;

    // LOADER CALLBACKS
    private final LoaderManager.LoaderCallbacks<List<Attachment>> itemAttachmentsCallbacks = new LoaderManager.LoaderCallbacks<List<Attachment>>() {
        @NonNull
        @Override
        public Loader<List<Attachment>> onCreateLoader(int id, @Nullable Bundle args) {
            return planItemsHelper.fetchPlanItemAttachments(serviceTypeId, planId, planItemId, serviceTypesHelper, plansHelper, getActivity());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<Attachment>> loader) {
            // On reset only the header and footer rows are hidden; the adapter rows and the list
            // are left as they were.
            sectionAdapter.setActive(itemAttachmentsHeader, false);
            sectionAdapter.setActive(itemAttachmentsFooter, false);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<Attachment>> loader, @Nullable List<Attachment> data) {
            // The list is cleared before the null check, so a null result leaves the group empty
            // instead of keeping stale rows.
            itemAttachments.clear();
            if (data != null) {
                itemAttachments.addAll(data);
            }

            // The group is shown only on the attachments tab (section 3). The tab is read from
            // preferences at the moment loading finishes, so a load that finishes after the user
            // moved to another tab keeps the group hidden.
            if (itemAttachments.size() > 0 && getDisplaySection() == 3) {
                sectionAdapter.setActive(itemAttachmentsHeader, true);
                sectionAdapter.setActive(itemAttachmentsAdapter, true);
                sectionAdapter.setActive(itemAttachmentsFooter, true);
            } else {
                sectionAdapter.setActive(itemAttachmentsHeader, false);
                sectionAdapter.setActive(itemAttachmentsAdapter, false);
                sectionAdapter.setActive(itemAttachmentsFooter, false);
            }

            // Runs after setActive and before updateEmptyViews, because updateEmptyViews reads
            // this adapter's count to decide whether to show the shared empty row.
            itemAttachmentsAdapter.notifyDataSetChanged();

            updateEmptyViews();
        }
    };

    /**
     * Loader 0: the linked song. It is started only when the song id is not 0. initLoader reuses
     * an existing loader with the same id, so the song id is read again only after clearSong has
     * destroyed this loader.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> songCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            // Reads planItem's song id each time the loader is created; a null planItem here would
            // throw, which is why every start of this loader happens after planItem has been set.
            return songsHelper.getSongCursorLiveData(planItem.getSongId(), getActivity());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor data) {
            // Only the first row is used. Both the song object and its id are copied from the
            // cursor before the song section is redrawn.
            if (data != null) {
                if (data.moveToFirst()) {
                    Song song = songsHelper.getSongFromCursor(data, false);
                    planItem.setSong(song);
                    planItem.setSongId(song.getId());
                    updateSongInfo();
                }
            }
        }
    };

    /**
     * Loader 1: attachments of the linked song, keyed by planItem's song id at creation time.
     */
    private final LoaderManager.LoaderCallbacks<List<Attachment>> songAttachmentsCallbacks = new LoaderManager.LoaderCallbacks<List<Attachment>>() {
        @NonNull
        @Override
        public Loader<List<Attachment>> onCreateLoader(int id, @Nullable Bundle args) {
            return planItemsHelper.fetchSongAttachments(serviceTypeId, planId, planItem.getSongId(), serviceTypesHelper, plansHelper, getActivity());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<Attachment>> loader) {
            // Reset clears the backing list, so destroying this loader in clearSong also removes
            // the old song's attachments from the empty-view count.
            songAttachments.clear();
            sectionAdapter.setActive(songAttachmentsHeader, false);
            sectionAdapter.setActive(songAttachmentsFooter, false);
            updateEmptyViews();
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<Attachment>> loader, @Nullable List<Attachment> data) {
            songAttachments.clear();
            if (data != null) {
                songAttachments.addAll(data);
            }

            songAttachmentsAdapter.notifyDataSetChanged();
            // Whether the rows show is left to updateSongAttachments, which adds the
            // canShowAttachments check on top of the tab and count checks.
            updateSongAttachments();

            updateEmptyViews();
        }
    };

    /**
     * Loader 2: the song's arrangements, feeding the arrangement spinner.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> arrangementsCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            return arrangementsHelper.loadSongArrangementsCursor(planItem.getSongId(), getActivity());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            arrangementSpinnerSection.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor data) {
            // A null, closed or empty cursor hides the spinner section instead of showing an empty
            // spinner.
            if (data != null && !data.isClosed() && data.moveToFirst()) {
                arrangementSpinner.setAdapter(new PlanItemSongArrangementsListAdapter(getActivity(), data, 0, arrangementsHelper));
                // Walks the cursor from the first row to find the row whose id matches the item's
                // arrangement; if none matches, position 0 is used. Example: rows with ids 11, 42
                // and 57 and an arrangement id of 42 give position 1. Whatever the spinner then
                // reports goes through arrangementSelectedListener, which does nothing when the id
                // already matches the item's arrangement.
                if (planItem.getArrangementId() != 0) {
                    int arrangementPos = 0;
                    while (!data.isAfterLast()) {
                        if (arrangementsHelper.cursorToArrangement(data, true).getId() == planItem.getArrangementId()) {
                            arrangementPos = data.getPosition();
                            break;
                        }
                        data.moveToNext();
                    }
                    arrangementSpinner.setSelection(arrangementPos);
                } else {
                    arrangementSpinner.setSelection(0);
                }

                // Only ever enables the spinner; below level 6 it stays disabled as
                // applyPermissions left it.
                if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
                    arrangementSpinner.setEnabled(true);
                }
                arrangementSpinnerSection.setVisibility(View.VISIBLE);
            } else {
                arrangementSpinnerSection.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Loader 3: attachments of the selected arrangement. arrangementSelectedListener restarts it
     * rather than calling initLoader, so that the new arrangement id is read.
     */
    private final LoaderManager.LoaderCallbacks<List<Attachment>> arrangementAttachmentsCallbacks = new LoaderManager.LoaderCallbacks<List<Attachment>>() {
        @NonNull
        @Override
        public Loader<List<Attachment>> onCreateLoader(int id, @Nullable Bundle args) {
            return planItemsHelper.fetchArrangementAttachments(serviceTypeId, planId, planItem.getArrangementId(), serviceTypesHelper, plansHelper, getActivity());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<Attachment>> loader) {
            arrangementAttachments.clear();
            sectionAdapter.setActive(arrangementAttachmentsHeader, false);
            sectionAdapter.setActive(arrangementAttachmentsFooter, false);
            updateEmptyViews();
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<Attachment>> loader, @Nullable List<Attachment> data) {
            arrangementAttachments.clear();
            if (data != null) {
                arrangementAttachments.addAll(data);
            }

            arrangementAttachmentsAdapter.notifyDataSetChanged();
            updateArrangementAttachments();

            updateEmptyViews();
        }
    };

    /**
     * Loader 4: keys of the selected arrangement, feeding the key spinner; restarted whenever the
     * arrangement changes.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> keysCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            return keysHelper.loadKeysCursor(planItem.getArrangementId(), getActivity());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            keySpinnerSection.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor data) {
            if (data != null && !data.isClosed() && data.moveToFirst()) {
                keySpinner.setAdapter(new PlanItemArrangementKeysListAdapter(getActivity(), data, 0, keysHelper));
                // The listener is attached again here because arrangementSelectedListener detaches
                // it while it swaps in an empty adapter. Attaching it only after a non-empty
                // adapter is set keeps stale or empty rows from changing the item's key.
                keySpinner.setOnItemSelectedListener(keySelectedListener);

                // Same search as for arrangements. Example: key rows with ids 3 and 7 and a key id
                // of 7 give position 1; a key id of 0 or one that is not found gives position 0.
                if (planItem.getKeyId() != 0) {
                    int keyPos = 0;
                    while (!data.isAfterLast()) {
                        if (keysHelper.parseKey(data, true).getId() == planItem.getKeyId()) {
                            keyPos = data.getPosition();
                            break;
                        }
                        data.moveToNext();
                    }
                    keySpinner.setSelection(keyPos);
                } else {
                    keySpinner.setSelection(0);
                }

                keySpinnerSection.setVisibility(View.VISIBLE);
            } else {
                keySpinnerSection.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Loader 5: attachments of the selected key, keyed by planItem's key id at creation time.
     */
    private final LoaderManager.LoaderCallbacks<List<Attachment>> keyAttachmentsCallbacks = new LoaderManager.LoaderCallbacks<List<Attachment>>() {
        @NonNull
        @Override
        public Loader<List<Attachment>> onCreateLoader(int id, @Nullable Bundle args) {
            return planItemsHelper.fetchKeyAttachments(serviceTypeId, planId, planItem.getKeyId(), serviceTypesHelper, plansHelper, getActivity());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<Attachment>> loader) {
            keyAttachments.clear();
            sectionAdapter.setActive(keyAttachmentsHeader, false);
            sectionAdapter.setActive(keyAttachmentsFooter, false);
            updateEmptyViews();
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<Attachment>> loader, @Nullable List<Attachment> data) {
            keyAttachments.clear();
            if (data != null) {
                keyAttachments.addAll(data);
            }

            keyAttachmentsAdapter.notifyDataSetChanged();
            updateKeyAttachments();

            updateEmptyViews();
        }
    };

    /**
     * Loader 9: attachments of the item's medias, looked up by the ids from getMediaIds. It is
     * restarted whenever the media list changes (pick, remove, import), so the current ids are
     * read each time. Like the item group, it does not check canShowAttachments.
     */
    private final LoaderManager.LoaderCallbacks<List<Attachment>> mediaAttachmentsCallbacks = new LoaderManager.LoaderCallbacks<List<Attachment>>() {
        @NonNull
        @Override
        public Loader<List<Attachment>> onCreateLoader(int id, @Nullable Bundle args) {
            return planItemsHelper.fetchAttachmentsByIds(getMediaIds(), getActivity());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<Attachment>> loader) {
            sectionAdapter.setActive(mediaAttachmentsHeader, false);
            sectionAdapter.setActive(mediaAttachmentsFooter, false);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<Attachment>> loader, @Nullable List<Attachment> data) {
            mediaAttachments.clear();
            if (data != null) {
                mediaAttachments.addAll(data);
            }

            if (mediaAttachments.size() > 0 && getDisplaySection() == 3) {
                sectionAdapter.setActive(mediaAttachmentsHeader, true);
                sectionAdapter.setActive(mediaAttachmentsAdapter, true);
                sectionAdapter.setActive(mediaAttachmentsFooter, true);
            } else {
                sectionAdapter.setActive(mediaAttachmentsHeader, false);
                sectionAdapter.setActive(mediaAttachmentsAdapter, false);
                sectionAdapter.setActive(mediaAttachmentsFooter, false);
            }

            mediaAttachmentsAdapter.notifyDataSetChanged();

            updateEmptyViews();
        }
    };

    /**
     * Loader 8: resource rows of type "song" for the linked song. It is restarted after a new song
     * is picked so that the new song id is read.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> songResourcesCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            return resourcesHelper.createCursorLoader("song", planItem.getSongId(), getContext());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            loadingSongView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor data) {
            if (data != null) {
                if (data.getCount() > 0) {
                    // The loading indicator is visible exactly when the cursor has at least one
                    // row; a null or empty cursor hides it.
                    loadingSongView.setVisibility(View.VISIBLE);
                } else {
                    loadingSongView.setVisibility(View.INVISIBLE);
                }
            } else {
                loadingSongView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Loader 10: the plan's times for "service", used to choose between the position spinner and
     * the times summary.
     */
    private final LoaderManager.LoaderCallbacks<List<PlanTime>> planTimesCallbacks = new LoaderManager.LoaderCallbacks<List<PlanTime>>() {
        @NonNull
        @Override
        public Loader<List<PlanTime>> onCreateLoader(int id, @Nullable Bundle args) {
            // Passing true disables the position controls while the times load; onLoadFinished
            // passes false to enable them again for level 6 or above.
            setPositionEnabled(true);
            return planTimesHelper.fetchPlanTimesInRange(planId, "service", null, getActivity());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<PlanTime>> loader) {
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<PlanTime>> loader, @Nullable List<PlanTime> data) {
            setPositionEnabled(false);
            planTimes.clear();
            if (data != null) {
                planTimes.addAll(data);
            }
            // Runs after planTimes is refilled, because updateServicePosition decides its layout
            // from planTimes.size().
            updateServicePosition();
        }
    };

    /**
     * Kept in a field so both branches that build the notes adapter share it. Long-click is wired
     * even without edit permission, so copying a note to the clipboard works read-only.
     */
    private final View.OnLongClickListener noteLongClickListener = this::onNoteLongClick;

    /**
     * Loader 7: used only when neither the arguments nor saved state supplied a PlanItem.
     */
    private final LoaderManager.LoaderCallbacks<PlanItem> planItemCallbacks = new LoaderManager.LoaderCallbacks<PlanItem>() {
        @NonNull
        @Override
        public Loader<PlanItem> onCreateLoader(int id, @Nullable Bundle args) {
            // Hides the tabs and list while the item is fetched, so no half-filled sections show.
            hideContent();
            return planItemsHelper.fetchPlanItem(planItemId, getActivity());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<PlanItem> loader) {}

        @Override
        public void onLoadFinished(@NonNull Loader<PlanItem> loader, @Nullable PlanItem data) {
            // A null result leaves the content hidden; nothing is filled and no snapshot is taken.
            if (data != null) {
                planItem = data;
                // The snapshot is taken before any view work, so hasUnsavedChanges compares later
                // edits against the item exactly as it was loaded.
                originalPlanItem = PlanItemEditorHelper.copy(planItem);
                showContentForItem();
                showContent();
                requestMediaDownloads();
            }
            // The loader is destroyed after its first delivery, so later changes to the underlying
            // data cannot call back and replace planItem while the user is editing it.
            LoaderManager.getInstance(PlanItemFragment.this).destroyLoader(7);
        }
    };

    /**
     * The launchers are registered during field initialization, which registerForActivityResult
     * requires: it must be called before the fragment is created. Results come back to
     * onSongPicked, onMediaPicked and onPositionPicked.
     */
    private final ActivityResultLauncher<Intent> songPickerLauncher =
        registerForActivityResult(new StartActivityForResult(), this::onSongPicked);
    private final ActivityResultLauncher<Intent> mediaPickerLauncher =
        registerForActivityResult(new StartActivityForResult(), this::onMediaPicked);
    private final ActivityResultLauncher<Intent> positionPickerLauncher =
        registerForActivityResult(new StartActivityForResult(), this::onPositionPicked);

    /**
     * Attached to the arrangement spinner in onCreateView.
     */
    private final AdapterView.OnItemSelectedListener arrangementSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Cursor c = (Cursor) arrangementSpinner.getAdapter().getItem(position);
            Arrangement arrangement = arrangementsHelper.cursorToArrangement(c, true);
            // Acts only when the chosen arrangement differs from the item's arrangement, so the
            // spinner re-reporting the current selection changes nothing. Example: with
            // arrangement 42 and key 7, choosing arrangement 57 copies its length, clears the key
            // to 0 and reloads the keys for 57.
            if (planItem.getArrangementId() != arrangement.getId()) {
                planItem.setArrangementId(arrangement.getId());
                planItem.setArrangement(arrangement);
                // Choosing an arrangement overwrites the item's length with the arrangement's
                // length.
                planItem.setLength(arrangement.getLength());
                updateLength();
                updateArrangementInfo();
                // Hides the key spinner, detaches its listener and gives it an empty adapter
                // before clearing the key. This keeps the old arrangement's key rows from
                // reporting a selection that would set a key belonging to another arrangement.
                keySpinnerSection.setVisibility(View.INVISIBLE);
                keySpinner.setOnItemSelectedListener(null);
                keySpinner.setAdapter(new PlanItemArrangementKeysListAdapter(getActivity(), null, 0, keysHelper));
                planItem.setKeyId(0);
                planItem.setKey(null);
                // The old key's attachments loader is destroyed rather than restarted, because the
                // key id is now 0. Loaders 3 and 4 are restarted so that they read the new
                // arrangement id.
                LoaderManager.getInstance(PlanItemFragment.this).destroyLoader(5);
                LoaderManager.getInstance(PlanItemFragment.this).restartLoader(3, null, arrangementAttachmentsCallbacks);
                LoaderManager.getInstance(PlanItemFragment.this).restartLoader(4, null, keysCallbacks);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Attached to the key spinner in onCreateView and again each time keysCallbacks fills the
     * spinner.
     */
    private final AdapterView.OnItemSelectedListener keySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Cursor c = (Cursor) keySpinner.getAdapter().getItem(position);
            Key key = keysHelper.parseKey(c, true);
            // Like the arrangement listener, it ignores a selection equal to the current key. A
            // new key restarts loader 5 so its attachments are fetched for the new id.
            if (planItem.getKeyId() != key.getId()) {
                planItem.setKeyId(key.getId());
                planItem.setKey(key);
                LoaderManager.getInstance(PlanItemFragment.this).restartLoader(5, null, keyAttachmentsCallbacks);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    // HELPERS

    private void showContent() {
        // INVISIBLE rather than GONE keeps the list's space in the layout while content is hidden.
        sectionTabLayout.setEnabled(true);
        getListView().setVisibility(View.VISIBLE);
    }

    private void hideContent() {
        sectionTabLayout.setEnabled(false);
        getListView().setVisibility(View.INVISIBLE);
    }

    /**
     * Driven by the plan LiveData observed in onCreate; a null plan is ignored.
     */
    private void updateForPlan(@Nullable Plan plan) {
        if (plan != null) {
            // Recomputes only when rehearsable or the plan permissions actually changed;
            // TextUtils.equals treats two nulls as equal. The three gated attachment groups and
            // the empty row are then redrawn, because canShowAttachments depends on both values.
            if (rehearsable != plan.isRehearsable() || !TextUtils.equals(planPermissions, plan.getPermissions())) {
                rehearsable = plan.isRehearsable();
                planPermissions = plan.getPermissions();

                updateSongAttachments();
                updateArrangementAttachments();
                updateKeyAttachments();
                updateEmptyViews();
            }
        }
    }

    /**
     * Hides the arrangement section when there is no arrangement, or when the bpm, meter and
     * sequence texts are all empty.
     */
    private void updateArrangementInfo() {
        if (planItem.getArrangement() != null) {
            arrangementSection.setVisibility(View.VISIBLE);
            Arrangement arrangement = planItem.getArrangement();
            // A bpm of 0 counts as missing; any other value is printed with Float.toString.
            // Example: 72 shows as "72.0".
            String bpmString = arrangement.getBpm() != 0
                ? Float.toString(arrangement.getBpm())
                : "";
            String meterString = arrangement.getMeter() != null
                ? arrangement.getMeter()
                : "";
            // The item's own sequence string takes priority over the arrangement's sequence; if
            // both are null the text is empty.
            String sequenceString = planItem.getArrangmentSequenceToS() != null
                ? planItem.getArrangmentSequenceToS()
                : arrangement.getSequence() != null
                    ? arrangement.getSequence()
                    : "";


            arrangementBpmView.setText(bpmString);
            arrangementMeterView.setText(meterString);
            arrangementSequenceView.setText(sequenceString);
            if (bpmString.equals("") && meterString.equals("") && sequenceString.equals("")) {
                arrangementSection.setVisibility(View.GONE);
            }
        } else {
            arrangementSection.setVisibility(View.GONE);
        }
    }

    /**
     * The shared empty row shows only on the attachments tab and only when every group that could
     * be visible is empty. The song, arrangement and key groups count as empty whenever
     * canShowAttachments is false, because they are hidden then. Example: no item attachments, 3
     * song attachments, plan permission below 4 and not rehearsable, no other attachments, tab 3:
     * the empty row is shown.
     */
    private void updateEmptyViews() {
        sectionAdapter.setActive(attachmentsEmptyView,
            itemAttachmentsAdapter.getCount() == 0 &&
                (songAttachmentsAdapter.getCount() == 0 || !canShowAttachments()) &&
                (arrangementAttachmentsAdapter.getCount() == 0 || !canShowAttachments()) &&
                (keyAttachmentsAdapter.getCount() == 0 || !canShowAttachments()) &&
                mediaAttachmentsAdapter.getCount() == 0 &&
                getDisplaySection() == 3);
    }

    /**
     * A null item type is treated as a regular item, not a header.
     */
    private void updateSectionsForType() {
        if (planItem.getItemType() != null && planItem.getItemType().equals("header")) {
            itemTypeButton.setSelected(false);
            headerButton.setSelected(true);
            editLengthSection.setVisibility(View.GONE);
            descriptionAndDetailsSection.setVisibility(View.GONE);
            displayControlSection.setVisibility(View.GONE);

            // A header has no song, media, notes or attachments, so every list section after the
            // tab row is switched off.
            sectionAdapter.setActive(songInfoSection, false);
            sectionAdapter.setActive(mediasAdapter, false);
            sectionAdapter.setActive(mediaEmptyView, false);
            sectionAdapter.setActive(mediaFooter, false);
            sectionAdapter.setActive(notesAdapter, false);
            sectionAdapter.setActive(notesEmptyView, false);
            sectionAdapter.setActive(notesFooter, false);
            sectionAdapter.setActive(attachmentsEmptyView, false);
            sectionAdapter.setActive(itemAttachmentsHeader, false);
            sectionAdapter.setActive(itemAttachmentsAdapter, false);
            sectionAdapter.setActive(itemAttachmentsFooter, false);
            sectionAdapter.setActive(songAttachmentsHeader, false);
            sectionAdapter.setActive(songAttachmentsAdapter, false);
            sectionAdapter.setActive(songAttachmentsFooter, false);
            sectionAdapter.setActive(arrangementAttachmentsHeader, false);
            sectionAdapter.setActive(arrangementAttachmentsAdapter, false);
            sectionAdapter.setActive(arrangementAttachmentsFooter, false);
            sectionAdapter.setActive(keyAttachmentsHeader, false);
            sectionAdapter.setActive(keyAttachmentsAdapter, false);
            sectionAdapter.setActive(keyAttachmentsFooter, false);
            sectionAdapter.setActive(mediaAttachmentsHeader, false);
            sectionAdapter.setActive(mediaAttachmentsAdapter, false);
            sectionAdapter.setActive(mediaAttachmentsFooter, false);
        } else {
            itemTypeButton.setSelected(true);
            headerButton.setSelected(false);
            editLengthSection.setVisibility(View.VISIBLE);
            descriptionAndDetailsSection.setVisibility(View.VISIBLE);
            displayControlSection.setVisibility(View.VISIBLE);
            // Restores the tab and the saved section before the loaders start, so their callbacks
            // find the right tab in preferences when they decide visibility.
            selectSectionTab();
            showSection(getDisplaySection());
            // initLoader leaves existing loaders running and only creates the missing ones, so
            // switching between header and item more than once does not refetch. Loaders for song,
            // arrangement and key start only when the matching id is not 0.
            LoaderManager.getInstance(this).initLoader(6, null, itemAttachmentsCallbacks);
            if (planItem.getSongId() != 0) {
                LoaderManager.getInstance(this).initLoader(0, null, songCallbacks);
                LoaderManager.getInstance(this).initLoader(1, null, songAttachmentsCallbacks);
                LoaderManager.getInstance(this).initLoader(2, null, arrangementsCallbacks);
            }
            if (planItem.getArrangementId() != 0) {
                LoaderManager.getInstance(this).initLoader(3, null, arrangementAttachmentsCallbacks);
                LoaderManager.getInstance(this).initLoader(4, null, keysCallbacks);
            }
            if (planItem.getKeyId() != 0) {
                LoaderManager.getInstance(this).initLoader(5, null, keyAttachmentsCallbacks);
            }
            LoaderManager.getInstance(this).initLoader(9, null, mediaAttachmentsCallbacks);
        }
    }

    private void updateDescription() {
        descriptionView.setText(planItem.getDescription());
    }

    private void updateLength() {
        // Splits total seconds into minutes and two-digit seconds. Example: 245 gives "4" and
        // "05"; 600 gives "10" and "00".
        lengthMinutesView.setText(Integer.toString(planItem.getLength() / 60));
        String seconds = Integer.toString(planItem.getLength() % 60);
        if (seconds.length() == 1) {
            seconds = "0" + seconds;
        }
        lengthSecondsView.setText(seconds);
    }

    /**
     * Asks the API helper to load each distinct media id once. Example: medias with ids 3, 5, 3
     * lead to loads for 3 and 5 only.
     */
    private void requestMediaDownloads() {
        if (planItem != null && planItem.getMedias() != null && planItem.getMedias().size() > 0) {
            List<Integer> mediaIds = new ArrayList<>();
            for (Media media : planItem.getMedias()) {
                if (!mediaIds.contains(media.getId())) {
                    mediaIds.add(media.getId());
                }
            }
            for (int id : mediaIds) {
                apiServiceHelper.loadMedia(getActivity(), id, organizationId, false, true);
            }
        }
    }

    /**
     * Copies the item's medias into the adapter's list in the same order. That order matters
     * because removeMediaClickListener uses a row's position to index planItem's medias.
     */
    private void refreshMedias() {
        medias.clear();
        medias.addAll(planItem.getMedias());
        mediasAdapter.notifyDataSetChanged();
        sectionAdapter.setActive(mediaEmptyView, medias.size() > 0 ? false : true);
    }

    /**
     * Copies the item's notes in the same order. That order matters because onNoteClick and
     * onDeleteNoteMenuItem use a row's tag position to index planItem's notes.
     */
    private void refreshNotes() {
        planItemNotes.clear();
        planItemNotes.addAll(planItem.getPlanItemNotes());
        notesAdapter.notifyDataSetChanged();
        sectionAdapter.setActive(notesEmptyView, planItemNotes.size() > 0 ? false : true);
    }

    /**
     * Read-only users see the song title but cannot tap it, because the title section is enabled
     * only at level 6 or above.
     */
    private void updateSongInfo() {
        if (planItem.getSong() != null) {
            songTitleView.setText(planItem.getSong().getTitle());
            if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
                songTitleSection.setEnabled(true);
            }
            songSection.setVisibility(View.VISIBLE);
            songEmptyView.setVisibility(View.GONE);
            linkSongButtonFrame.setVisibility(View.GONE);
            arrangementKeyButtonFrame.setVisibility(View.VISIBLE);
        } else {
            songSection.setVisibility(View.GONE);
            songEmptyView.setVisibility(View.VISIBLE);
            // With no song, the link button is shown only at level 6 or above; below that it stays
            // hidden as applyPermissions left it.
            if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
                linkSongButtonFrame.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateTitle() {
        titleView.setText(planItem.getTitle());
    }

    /**
     * Calls saveFromViews first so the length and title shown on screen are copied into planItem
     * before it is posted.
     */
    private void savePlanItem() {
        saveFromViews();
        if (inEditMode) {
            getScopedBus().post(new UpdatePlanItemEvent(organizationId, serviceTypeId, planItem));
        } else {
            getScopedBus().post(new AddPlanItemEvent(organizationId, serviceTypeId, planId, planItem));
        }
    }

    /**
     * The tab choice is stored app-wide, so the next plan item opens on the same tab, and the
     * value survives restarts of the app.
     */
    private void saveDisplaySection(int section) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("com.elrinix.planningcenteronline.plans.orderofservice.planitem.CURRENT_DISPLAY_SECTION_ID_KEY", section);
        editor.apply();
    }

    /**
     * A saved value outside the tab range is rewritten to 0 before a tab is chosen. Example: a
     * stored 5 with 4 tabs gives 5 + 1 > 4, so the notes tab is selected. Once the tab listener is
     * attached, selecting a different tab runs showSection; selecting the current tab only reaches
     * the empty onTabReselected.
     */
    private void selectSectionTab() {
        if (sectionTabLayout.getTabCount() > 0) {
            if (getDisplaySection() + 1 > sectionTabLayout.getTabCount()
                || getDisplaySection() < 0) {
                saveDisplaySection(0);
            }
            TabLayout.Tab tab = sectionTabLayout.getTabAt(getDisplaySection());
            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * A true argument means the plan times are loading and disables both controls. False
     * re-enables them only at level 6 or above, so lower levels never get them back.
     */
    private void setPositionEnabled(boolean enabled) {
        if (enabled) {
            servicePositionSpinner.setEnabled(false);
            positionTimeInfoView.setEnabled(false);
        } else {
            if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
                servicePositionSpinner.setEnabled(true);
                positionTimeInfoView.setEnabled(true);
            }
        }
    }

    private void updateDetailsVisibility() {
        // The details section shows only for a non-null, non-empty detail.
        if (planItem.getDetail() != null && !planItem.getDetail().equals("")) {
            detailsSection.setVisibility(View.VISIBLE);
        } else {
            detailsSection.setVisibility(View.GONE);
        }
    }

    /**
     * The spinner position and label come from the item's flags: post-service maps to 2,
     * pre-service to 0, otherwise 1; post-service wins if both flags are set. Setting the
     * selection also runs the spinner's listener, which writes the same index back through
     * setServicePosition.
     */
    private void updateServicePosition() {
        servicePositionSpinner.setSelection(1);
        String selectedString = getResources().getStringArray(R.array.plan_item_service_positions)[1];

        if (planItem.isPostService()) {
            servicePositionSpinner.setSelection(2);
            selectedString = getResources().getStringArray(R.array.plan_item_service_positions)[2];
        } else if (planItem.isPreservice()) {
            servicePositionSpinner.setSelection(0);
            selectedString = getResources().getStringArray(R.array.plan_item_service_positions)[0];
        }

        // With zero or one plan time there is nothing to choose per time, so the plain spinner is
        // shown.
        if (planTimes.size() <= 1) {
            servicePositionSpinner.setVisibility(View.VISIBLE);
            positionTimeInfoView.setVisibility(View.INVISIBLE);
        } else {
            // Otherwise the label is followed by the number of times that include the item. The
            // number is "All" when no time is excluded, and it never goes below 0. Example: 3 plan
            // times with one excluded entry give the label followed by "2".
            String timePosition = "All";
            if (planItem.getPlanItemTimes() != null && planItem.getPlanItemTimes().size() > 0) {
                int numberExcluded = 0;
                for (PlanItemTime planItemTime : planItem.getPlanItemTimes()) {
                    if (planItemTime.isExclude()) {
                        numberExcluded++;
                    }
                }
                if (numberExcluded > 0) {
                    int includedTimes = planTimes.size() - numberExcluded;
                    timePosition = Integer.toString(includedTimes < 0 ? 0 : includedTimes);
                }
            }

            StringBuilder options = new StringBuilder()
                .append(selectedString)
                .append(" ")
                .append(timePosition);

            positionTimeInfoView.setText(options.toString());
            positionTimeInfoView.setVisibility(View.VISIBLE);
            servicePositionSpinner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Song, arrangement and key attachments show when the plan permission is at level 4 or above,
     * or when the plan is rehearsable.
     */
    private boolean canShowAttachments() {
        return PermissionHelper.hasLevelAtLeast(planPermissions, 4) || rehearsable;
    }

    /**
     * Only disables or hides controls and never enables them. It runs once after the views are
     * built; the enabling paths elsewhere all check level 6 themselves.
     */
    private void applyPermissions() {
        if (!PermissionHelper.hasLevelAtLeast(permissions, 6)) {
            titleView.setEnabled(false);
            lengthContainer.setEnabled(false);
            servicePositionSpinner.setEnabled(false);
            positionTimeInfoView.setEnabled(false);
            descriptionSection.setEnabled(false);
            linkSongButtonFrame.setVisibility(View.GONE);
            arrangementSpinner.setEnabled(false);
            keySpinner.setEnabled(false);
            songOverflowButton.setVisibility(View.GONE);
        }
    }

    // id 0 shows the note actions, id 1 the song title actions
    private void showPopupMenu(int id, View anchor) {
        // A new popup is built for each tap and anchored to the tapped view. For notes, that
        // view's tag carries the row position used by onDeleteNoteMenuItem.
        popupMenu = new PopupMenu(getContext(), anchor);
        switch (id) {
            case 0:
                popupMenu.inflate(R.menu.plan_item_delete_note_actions);
                popupMenu.setOnMenuItemClickListener(item -> onDeleteNoteMenuItem(anchor, item));
                break;
            case 1:
                popupMenu.inflate(R.menu.plan_item_song_title_actions);
                popupMenu.setOnMenuItemClickListener(this::onUnlinkSongMenuItem);
                break;
        }
        // Clearing the field on dismiss means popupMenu is non-null only while a popup is open.
        popupMenu.setOnDismissListener(this::onPopupDismiss);
        popupMenu.show();
    }

    /**
     * Defaults to 0, the notes tab, when nothing has been saved yet.
     */
    private int getDisplaySection() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return sp.getInt("com.elrinix.planningcenteronline.plans.orderofservice.planitem.CURRENT_DISPLAY_SECTION_ID_KEY", 0);
    }

    private void confirmDelete() {
        DeletePlanItemConfirmationDialogFragment.newInstance()
            .show(getChildFragmentManager(), DeletePlanTimeConfirmationDialogFragment.DELETE_CONFIRMATION_TAG);
    }

    /**
     * Unlike requestMediaDownloads, duplicate ids are kept. A null or empty media list gives an
     * empty id list.
     */
    private List<Integer> getMediaIds() {
        List<Integer> ids = new ArrayList<>();
        if (planItem != null && planItem.getMedias() != null && planItem.getMedias().size() > 0) {
            for (Media media : planItem.getMedias()) {
                ids.add(media.getId());
            }
        }
        return ids;
    }

    /**
     * Runs when the attachments tab is shown. For a loader that already delivered data, initLoader
     * hands that data to onLoadFinished again, which reapplies the tab check now that section 3 is
     * saved. Loaders already finished therefore show their groups without fetching again.
     */
    private void initLoaders() {
        LoaderManager.getInstance(this).initLoader(6, null, itemAttachmentsCallbacks);
        if (planItem.getSongId() != 0) {
            LoaderManager.getInstance(this).initLoader(1, null, songAttachmentsCallbacks);
        }
        if (planItem.getArrangementId() != 0) {
            LoaderManager.getInstance(this).initLoader(3, null, arrangementAttachmentsCallbacks);
        }
        if (planItem.getKeyId() != 0) {
            LoaderManager.getInstance(this).initLoader(5, null, keyAttachmentsCallbacks);
        }
        LoaderManager.getInstance(this).initLoader(9, null, mediaAttachmentsCallbacks);
        // Also recomputed directly, because groups whose loaders are not started (ids of 0) never
        // call back to update the empty row.
        updateEmptyViews();
    }

    /**
     * Same mapping as updateServicePosition; it is passed to the position editor as its starting
     * index.
     */
    private int getServicePositionIndex() {
        return planItem.isPostService() ? 2 : planItem.isPreservice() ? 0 : 1;
    }

    private void confirmImport() {
        ConfirmImportFromPlanItemDialogFragment.newInstance("song", importSourceItem)
            .show(getChildFragmentManager(), ConfirmImportFromPlanItemDialogFragment.TAG);
    }

    /**
     * Fills the lists and text first. updateSectionsForType then applies tab visibility and starts
     * the attachment and song loaders. The plan times loader starts last, so the first
     * updateServicePosition pass sees an empty planTimes and shows the spinner until the times
     * arrive.
     */
    private void showContentForItem() {
        refreshNotes();
        refreshMedias();
        updateTitle();
        updateLength();
        updateDescription();
        updateSongInfo();
        updateArrangementInfo();
        updateDetailsVisibility();
        updateServicePosition();
        updateSectionsForType();
        LoaderManager.getInstance(this).initLoader(8, null, songResourcesCallbacks);
        LoaderManager.getInstance(this).initLoader(10, null, planTimesCallbacks);
    }

    /**
     * Rebuilds the length from the minute and second fields, starting from the current length
     * split so that a field it cannot read keeps its old part. Example: "4" and "05" give 4 * 60 +
     * 5 = 245.
     */
    private void saveFromViews() {
        if (planItem != null) {
            int minutes = planItem.getLength() / 60;
            int seconds = planItem.getLength() % 60;
            // A parse failure stops at the first bad field. Example: minutes "4" and seconds "x5"
            // keep 4 minutes and the old seconds. An empty field also throws here, which keeps
            // that part's old value.
            try {
                if (lengthMinutesView != null && lengthMinutesView.getText() != null) {
                    minutes = Integer.valueOf(lengthMinutesView.getText().toString());
                }
                if (lengthSecondsView != null && lengthSecondsView.getText() != null) {
                    seconds = Integer.valueOf(lengthSecondsView.getText().toString());
                }
            } catch (NumberFormatException e) {
                // keep the values read so far
            }
            planItem.setLength(minutes * 60 + seconds);
            // The title field's text replaces the item's title, so anything that set planItem's
            // title without calling updateTitle would be lost at the next save.
            if (titleView != null && titleView.getText() != null) {
                planItem.setTitle(titleView.getText().toString());
            }
        }
    }

    // GUI HELPERS

    private void updateSongAttachments() {
        // The same three checks apply to the arrangement and key groups below: the group has rows,
        // canShowAttachments allows it, and the attachments tab is saved.
        if (songAttachments.size() > 0 && canShowAttachments() && getDisplaySection() == 3) {
            sectionAdapter.setActive(songAttachmentsHeader, true);
            sectionAdapter.setActive(songAttachmentsAdapter, true);
            sectionAdapter.setActive(songAttachmentsFooter, true);
        } else {
            sectionAdapter.setActive(songAttachmentsHeader, false);
            sectionAdapter.setActive(songAttachmentsAdapter, false);
            sectionAdapter.setActive(songAttachmentsFooter, false);
        }
    }

    private void updateArrangementAttachments() {
        if (arrangementAttachments.size() > 0 && canShowAttachments() && getDisplaySection() == 3) {
            sectionAdapter.setActive(arrangementAttachmentsHeader, true);
            sectionAdapter.setActive(arrangementAttachmentsAdapter, true);
            sectionAdapter.setActive(arrangementAttachmentsFooter, true);
        } else {
            sectionAdapter.setActive(arrangementAttachmentsHeader, false);
            sectionAdapter.setActive(arrangementAttachmentsAdapter, false);
            sectionAdapter.setActive(arrangementAttachmentsFooter, false);
        }
    }

    private void updateKeyAttachments() {
        if (keyAttachments.size() > 0 && canShowAttachments() && getDisplaySection() == 3) {
            sectionAdapter.setActive(keyAttachmentsHeader, true);
            sectionAdapter.setActive(keyAttachmentsAdapter, true);
            sectionAdapter.setActive(keyAttachmentsFooter, true);
        } else {
            sectionAdapter.setActive(keyAttachmentsHeader, false);
            sectionAdapter.setActive(keyAttachmentsAdapter, false);
            sectionAdapter.setActive(keyAttachmentsFooter, false);
        }
    }

    /**
     * Hides the shared empty row and all fifteen header, adapter and footer entries, so the
     * attachment tab's sections leave no rows behind on other tabs.
     */
    private void hideAttachmentSections() {
        sectionAdapter.setActive(attachmentsEmptyView, false);
        sectionAdapter.setActive(itemAttachmentsHeader, false);
        sectionAdapter.setActive(itemAttachmentsAdapter, false);
        sectionAdapter.setActive(itemAttachmentsFooter, false);
        sectionAdapter.setActive(songAttachmentsHeader, false);
        sectionAdapter.setActive(songAttachmentsAdapter, false);
        sectionAdapter.setActive(songAttachmentsFooter, false);
        sectionAdapter.setActive(arrangementAttachmentsHeader, false);
        sectionAdapter.setActive(arrangementAttachmentsAdapter, false);
        sectionAdapter.setActive(arrangementAttachmentsFooter, false);
        sectionAdapter.setActive(keyAttachmentsHeader, false);
        sectionAdapter.setActive(keyAttachmentsAdapter, false);
        sectionAdapter.setActive(keyAttachmentsFooter, false);
        sectionAdapter.setActive(mediaAttachmentsHeader, false);
        sectionAdapter.setActive(mediaAttachmentsAdapter, false);
        sectionAdapter.setActive(mediaAttachmentsFooter, false);
    }

    /**
     * The media footer is added to the adapter only at level 6 or above. Both this method and
     * hideMediaSection check the same level, so neither touches a footer that was never added.
     */
    private void showMediaSection() {
        sectionAdapter.setActive(mediasAdapter, true);
        // The empty row shows only when the media list is empty.
        sectionAdapter.setActive(mediaEmptyView, medias.size() > 0 ? false : true);
        if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
            sectionAdapter.setActive(mediaFooter, true);
        }
    }

    private void hideMediaSection() {
        sectionAdapter.setActive(mediasAdapter, false);
        sectionAdapter.setActive(mediaEmptyView, false);
        if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
            sectionAdapter.setActive(mediaFooter, false);
        }
    }

    /**
     * The same footer rule applies to notes.
     */
    private void showNotesSection() {
        sectionAdapter.setActive(notesAdapter, true);
        sectionAdapter.setActive(notesEmptyView, planItemNotes.size() > 0 ? false : true);
        if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
            sectionAdapter.setActive(notesFooter, true);
        }
    }

    private void hideNotesSection() {
        sectionAdapter.setActive(notesAdapter, false);
        sectionAdapter.setActive(notesEmptyView, false);
        if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
            sectionAdapter.setActive(notesFooter, false);
        }
    }

    private void hideSongInfoSection() {
        sectionAdapter.setActive(songInfoSection, false);
    }

    private void showSongInfoSection() {
        sectionAdapter.setActive(songInfoSection, true);
    }

    // HELPERS

    private void showSection(int id) {
        switch (id) {
            case 0: // notes
                saveDisplaySection(0);
                hideSongInfoSection();
                hideMediaSection();
                hideAttachmentSections();
                showNotesSection();
                break;
            case 1: // song
                saveDisplaySection(1);
                hideMediaSection();
                hideNotesSection();
                hideAttachmentSections();
                showSongInfoSection();
                break;
            case 2: // media
                saveDisplaySection(2);
                hideSongInfoSection();
                hideNotesSection();
                hideAttachmentSections();
                showMediaSection();
                break;
            case 3: // attachments
                saveDisplaySection(3);
                hideSongInfoSection();
                hideMediaSection();
                hideNotesSection();
                initLoaders();
                break;
        }
    }

    // EVENTS

    private boolean onDeleteNoteMenuItem(View fromView, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.delete_note) {
            // The tag holds the row position, which indexes planItem's notes directly because
            // refreshNotes keeps planItemNotes in the same order.
            int adapterPosition = (int) fromView.getTag();
            PlanItemNote planItemNote = planItem.getPlanItemNotes().get(adapterPosition);
            int categoryId = planItemNote.getCategoryId();
            String categoryName= planItemNote.getCategoryName();
            PlanItemDeleteNoteDialogFragment.newInstance(planId, planItemId, categoryId, categoryName)
                .show(getChildFragmentManager(), PlanItemDeleteNoteDialogFragment.TAG);
        }
        // Returns true for any menu item, so the popup treats every click as handled.
        return true;
    }

    private boolean onUnlinkSongMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.unlink_song) {
            new PlanItemUnlinkSongDialogFragment().show(getChildFragmentManager(), PlanItemUnlinkSongDialogFragment.FRAGMENT_TAG);
        }
        return true;
    }

    private void onPopupDismiss(PopupMenu popupMenu) {
        this.popupMenu = null;
    }

    private boolean onNoteLongClick(View fromView) {
        // Copies the note's visible text rather than the model value, then confirms the copy with
        // a message through UserAlertUtils.
        TextView noteTextView = fromView.findViewById(R.id.plan_item_note);
        CharSequence text = noteTextView.getText();
        if (text != null) {
            ApplicationUtils.copyToClipboard(
                getActivity(),
                getString(R.string.plan_item_note_clipboard_label),
                text.toString()
            );
            UserAlertUtils.showAlertWithGravity(
                getContext(),
                getString(R.string.plan_item_note_copied_message),
                null,
                17,
                0,
                0
            );
        }
        // Returning true consumes the long-press, so the row's click handler does not also run.
        return true;
    }

    private void onSongPicked(ActivityResult result) {
        // Any result other than RESULT_OK leaves the item unchanged. For RESULT_OK, the returned
        // intent is read without a null check.
        if (result.getResultCode() == Activity.RESULT_OK) {

            Song song = result.getData().getParcelableExtra("song_key");
            if (song != null) {
                planItem.setSongId(song.getId());
                planItem.setSong(song);
                // Picking a song replaces the item's title with the song title.
                planItem.setTitle(song.getTitle());

                updateTitle();
                updateSongInfo();
            }

            Arrangement arrangement = result.getData().getParcelableExtra("arrangement_key");
            if (arrangement != null) {
                planItem.setArrangementId(arrangement.getId());
                planItem.setArrangement(arrangement);
                // A picked arrangement also replaces the item's length with the arrangement's
                // length.
                planItem.setLength(arrangement.getLength());

                updateArrangementInfo();
                updateLength();
            }

            // Loaders 0, 1, 2 and 4 use initLoader, which creates them only if they do not already
            // exist. Loader 8 is restarted so the loading indicator follows the new song.
            if (planItem.getSongId() != 0) {
                LoaderManager.getInstance(this).initLoader(0, null, songCallbacks);
                LoaderManager.getInstance(this).initLoader(1, null, songAttachmentsCallbacks);
                LoaderManager.getInstance(this).initLoader(2, null, arrangementsCallbacks);
                LoaderManager.getInstance(this).initLoader(4, null, keysCallbacks);
                LoaderManager.getInstance(this).restartLoader(8, null, songResourcesCallbacks);
            }

            // Saves the song tab and selects it. Selecting a different tab runs showSection(1)
            // through the tab listener.
            saveDisplaySection(1);
            selectSectionTab();

            PlanItem sourcePlanItem = result.getData().getParcelableExtra("plan_item_key");
            // An import is queued only when the picker returned a source item that
            // PlanItemEditorHelper.hasContent accepts; onResume then asks the user to confirm.
            if (sourcePlanItem != null && PlanItemEditorHelper.hasContent(sourcePlanItem)) {
                importPending = true;
                importSourceItem = sourcePlanItem;
            }
        }
    }

    private void onTitleClick(View fromView) {
        getScopedBus().post(new PlanItemTitleSelectedEvent(planItem.getTitle()));
    }

    private void onItemTypeClick(View fromView) {
        // The type strings "item" and "header" are what updateSectionsForType compares against;
        // only "header" changes the layout.
        planItem.setItemType("item");
        updateSectionsForType();
    }

    private void onHeaderTypeClick(View fromView) {
        planItem.setItemType("header");
        updateSectionsForType();
    }

    private void onLengthClick(View fromView) {
        getScopedBus().post(new PlanItemLengthSelectedEvent(planItem.getLength()));
    }

    private void onPositionTimeClick(View fromView) {
        openPositionEditor();
    }

    private void onDescriptionClick(View fromView) {
        getScopedBus().post(new PlanItemDescriptionSelectedEvent(planItem.getDescription()));
    }

    private void onDetailsClick(View fromView) {
        getScopedBus().post(new PlanItemDetailsSelectedEvent(planItem.getDetail()));
    }

    private void onSongOverflowClick(View fromView) {
        showPopupMenu(1, fromView);
    }

    private void onSongTitleClick(View fromView) {
        getScopedBus().post(new PlanItemSongSelectedEvent(planItem.getSongId(), planItem.getSong().getTitle()));
    }

    private void onLinkSongClick(View fromView) {
        getScopedBus().post(new LinkSongEvent());
    }

    private void onLinkMediaClick(View fromView) {
        getScopedBus().post(new LinkItemMediaEvent());
    }

    private void onNoteClick(View fromView) {
        // The tag holds the row position, which indexes planItem's notes in the same order as the
        // adapter.
        int adapterPosition = (int) fromView.getTag();
        PlanItemNote planItemNote = planItem.getPlanItemNotes().get(adapterPosition);
        getScopedBus().post(new SelectItemNoteEvent(organizationId, serviceTypeId, planItemNote));
    }

    private void onNoteOverflowClick(View fromView) {
        showPopupMenu(0, fromView);
    }

    private void onAddNoteClick(View fromView) {
        getScopedBus().post(new AddItemNoteEvent(organizationId, serviceTypeId));
    }

    /**
     * The position is in the merged list, so the owning adapter is looked up first. Taps on
     * header, footer or empty rows match neither branch and are ignored.
     */
    private void onAttachmentItemClick(AdapterView l, View v, int position, long id) {
        ListAdapter adapter = sectionAdapter.getAdapter(position);
        if (adapter instanceof PlanItemMediasListAdapter) {
            Media media = (Media) sectionAdapter.getItem(position);
            getScopedBus().post(new PlanItemMediaSelectedEvent(media, organizationId, serviceTypeId, planId));
        } else if (adapter instanceof PlanItemAttachmentsListAdapter) {
            Attachment attachment = (Attachment) sectionAdapter.getItem(position);
            if (attachment.isExpandedAudio()) {
                // For an expanded-audio attachment, the metronome is set to the item's arrangement
                // only when the attachment belongs to an arrangement and the arrangement id is
                // above 0; otherwise it is set to -1.
                int arrangementId = (attachment.isAssociatedWithArrangement() && planItem.getArrangementId() > 0) ? planItem.getArrangementId() : -1;
                metronomeRepository.updateCurrentArrangement(arrangementId, metronomeValuesHelper, getActivity());
            }
            getScopedBus().post(new AttachmentSelectedEvent(attachment, false, null));
        }
    }

    private void onMediaPicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // The returned intent and its media are read without null checks for RESULT_OK.
            Media media = (Media) result.getData().getParcelableExtra("media_key");
            boolean add = true;
            // A media whose id is already on the item is not added twice. The attachments reload,
            // the download request and the list refresh still run either way.
            for (int i=0; i<planItem.getMedias().size(); i++) {
                if (planItem.getMedias().get(i).getId() == media.getId()) {
                    add = false;
                }
            }
            if (add) {
                planItem.getMedias().add(media);
            }

            LoaderManager.getInstance(this).restartLoader(9, null, mediaAttachmentsCallbacks);

            apiServiceHelper.loadMedia(
                getActivity(), media.getId(), organizationId, false, true);
            refreshMedias();

            // An item with an empty title takes both the media's title and its length; an item
            // that already has a title keeps its title and length.
            if (TextUtils.isEmpty(planItem.getTitle())) {
                planItem.setTitle(media.getTitle());
                planItem.setLength(media.getLength());
                updateTitle();
                updateLength();
            }

            // Switches to the media tab the same way onSongPicked switches to the song tab.
            saveDisplaySection(2);
            selectSectionTab();
        }
    }

    /**
     * Clears song, arrangement and key together, because the arrangement and key only make sense
     * for the linked song.
     */
    private void clearSong() {
        planItem.setSong(null);
        planItem.setSongId(0);
        planItem.setArrangement(null);
        planItem.setArrangementId(0);
        planItem.setKey(null);
        planItem.setKeyId(0);

        // Destroying loaders 0 to 5 makes the next initLoader create fresh loaders that read the
        // new ids. Destroying a loader that delivered data also runs its onLoaderReset, which for
        // 1, 3 and 5 clears the matching attachment list.
        LoaderManager.getInstance(this).destroyLoader(0);
        LoaderManager.getInstance(this).destroyLoader(2);
        LoaderManager.getInstance(this).destroyLoader(4);
        LoaderManager.getInstance(this).destroyLoader(1);
        LoaderManager.getInstance(this).destroyLoader(3);
        LoaderManager.getInstance(this).destroyLoader(5);

        updateSongInfo();
        updateArrangementInfo();
    }

    private void onPositionPicked(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // The result must carry both a valid index (not -1) and a times list, or nothing
            // changes.
            int selectedPosition = result.getData().getIntExtra("plan_item_service_position_index", -1);
            ArrayList<PlanItemTime> planItemTimes = result.getData().getParcelableArrayListExtra("plan_item_times");
            if (selectedPosition != -1 && planItemTimes != null) {
                setServicePosition(selectedPosition);
                if (planItem != null) {
                    // Replaces the contents of the item's existing times list rather than the list
                    // itself.
                    planItem.getPlanItemTimes().clear();
                    planItem.getPlanItemTimes().addAll(planItemTimes);
                    updateServicePosition();
                }
            }
        }
    }

    /**
     * planItem may be null, in which case onViewCreated fetches the item with loader 7 using
     * planItemId.
     */
    public static PlanItemFragment newInstance(
        int organizationId,
        int serviceTypeId,
        int planId,
        int planItemId,
        PlanItem planItem,
        boolean inEditMode,
        String permissions,
        boolean showOptionsMenuItems
    ) {
        PlanItemFragment fragment = new PlanItemFragment();

        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemId);
        args.putParcelable("plan_item", planItem);
        args.putBoolean("in_edit_mode", inEditMode);
        args.putString("permissions", permissions);
        args.putBoolean("show_options_menu_items", showOptionsMenuItems);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Maps the spinner index to the two flags: 0 is pre-service, 2 is post-service, and 1 or any
     * other value clears both. Called from the spinner listener and from onPositionPicked.
     */
    protected void setServicePosition(int index) {
        if (planItem != null) {
            switch (index) {
                case 0:
                    planItem.setPreservice(true);
                    planItem.setPostService(false);
                    break;
                case 1:
                    planItem.setPreservice(false);
                    planItem.setPostService(false);
                    break;
                case 2:
                    planItem.setPreservice(false);
                    planItem.setPostService(true);
                    break;
                default:
                    planItem.setPreservice(false);
                    planItem.setPostService(false);
            }
        }
    }

    /**
     * Sends a copy of the times list, so the editor cannot change the item's own list; its answer
     * comes back through onPositionPicked.
     */
    protected void openPositionEditor() {
        Intent intent = new Intent(getActivity(), PlanItemPositionAndTimesActivity.class);
        intent.putExtra("plan_id", planId);
        intent.putExtra("plan_item_id", planItemId);
        intent.putExtra("plan_item_service_position_index", getServicePositionIndex());
        intent.putParcelableArrayListExtra("plan_item_times", new ArrayList<>(planItem.getPlanItemTimes()));
        positionPickerLauncher.launch(intent);
    }

    // PLANNING CENTER BASE LIST FRAGMENT

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), PlanItemFragment.class, "Plan Item Details", null);
    }

    // PLAN DATA DETAIL AWARE

    @Override
    public boolean isDetailFor(int id) {
        // Compares with planItemId, which onCreate may have replaced from saved state.
        return id == planItemId;
    }

    // EVENTS

    @Subscribe
    public void onAddItemNote(AddItemNoteEvent addItemNoteEvent) {
        // Opens the note category chooser for this service type.
        PlanItemNoteCategorySelectionFragment.newInstance(serviceTypeId)
            .show(getChildFragmentManager(), EditPlanItemNoteFragment.TAG);
    }

    // LIFECYCLE

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The arguments are read on every creation; saved values below then override the edit mode
        // and the item id.
        organizationId = getArguments().getInt("organization_id");
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        planItemId = getArguments().getInt("plan_item_id");
        planItem = getArguments().getParcelable("plan_item");
        inEditMode = getArguments().getBoolean("in_edit_mode");
        permissions = getArguments().getString("permissions");
        showOptionsMenuItems = getArguments().getBoolean("show_options_menu_items");
        setHasOptionsMenu(showOptionsMenuItems);

        // Registers before the link events below are posted, so this fragment's own subscribers
        // can receive them.
        getScopedBus().register(this);

        if (bundle != null) {
            inEditMode = bundle.getBoolean("saved_in_edit_mode");
            planItemId = bundle.getInt("saved_plan_item_id");
        }

        // A new item whose type is "song" or "media" opens the matching picker at once. This
        // happens only on first creation (no saved bundle), so recreating the fragment does not
        // open the picker again.
        if (!inEditMode && bundle == null && planItem != null && planItem.getItemType() != null) {
            switch (planItem.getItemType()) {
                case "song":
                    onLinkSong(new LinkSongEvent());
                    break;
                case "media":
                    onLinkItemMedia(new LinkItemMediaEvent());
                    break;
            }
        }

        // The snapshot is taken only on first creation; after recreation it is restored from saved
        // state in onViewCreated instead.
        if (bundle == null && planItem != null) {
            originalPlanItem = PlanItemEditorHelper.copy(planItem);
        }

        // The observed plan feeds updateForPlan, which controls whether song, arrangement and key
        // attachments may show.
        new ViewModelProvider(this).get(PlanItemViewModel.class)
            .loadPlan(planId, plansHelper, seriesHelper)
            .observe(this, plan -> updateForPlan(plan));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.plan_item, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Below level 6 the save and delete actions are removed from the menu each time it is
        // prepared.
        if (!PermissionHelper.hasLevelAtLeast(permissions, 6)) {
            menu.removeItem(R.id.delete);
            menu.removeItem(R.id.save);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Calls the subscriber methods directly with fresh events instead of posting them on the
        // bus.
        switch (menuItem.getItemId()) {
            case R.id.save:
                onInitiatePlanItemSave(new InitiatePlanItemSaveEvent());
                break;
            case R.id.delete:
                onInitiatePlanItemDelete(new InitiatePlanItemDeleteEvent());
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Most sections below are inflated on their own and given AbsListView layout params,
        // because they become rows of the MergeAdapter rather than children of this layout.
        View view = inflater.inflate(R.layout.plan_item, container, false);
        ButterKnife.bind(this, view);

        headerView = inflater.inflate(R.layout.plan_item_header_section, container, false);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        titleView = (TextView) ViewUtils.findView(headerView, R.id.plan_item_title);
        titleView.setOnClickListener(this::onTitleClick);
        typeSelectionSection = ViewUtils.findView(headerView, R.id.plan_item_type_selection_section);
        // The type selector is hidden when the floating action menu resource flag is set, or when
        // an existing item is being edited.
        if (getResources().getBoolean(R.bool.allow_floating_action_menu)) {
            typeSelectionSection.setVisibility(View.GONE);
        } else if (inEditMode) {
            typeSelectionSection.setVisibility(View.GONE);
        } else {
            typeSelectionSection.setVisibility(View.VISIBLE);
        }
        itemTypeButton = ViewUtils.findView(headerView, R.id.plan_item_item_button);
        itemTypeButton.setOnClickListener(this::onItemTypeClick);
        headerButton = ViewUtils.findView(headerView, R.id.plan_item_header_button);
        headerButton.setOnClickListener(this::onHeaderTypeClick);

        editLengthSection = ViewUtils.findView(headerView, R.id.plan_item_edit_length_section);
        lengthContainer = ViewUtils.findView(headerView, R.id.plan_item_length_container);
        lengthContainer.setOnClickListener(this::onLengthClick);
        lengthMinutesView = (TextView) ViewUtils.findView(headerView, R.id.plan_item_length_minutes);
        lengthSecondsView = (TextView) ViewUtils.findView(headerView, R.id.plan_item_length_seconds);

        servicePositionSpinner = (Spinner) ViewUtils.findView(headerView, R.id.plan_item_service_position);
        // Any selection change, including one set in code by updateServicePosition, writes the
        // position flags straight into planItem.
        servicePositionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setServicePosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
            R.array.plan_item_service_positions, R.layout.plan_item_edit_time_type_spinner_item);
        adapter.setDropDownViewResource(R.layout.plan_item_edit_spinner_dropdown_item);
        servicePositionSpinner.setAdapter(adapter);

        positionTimeInfoView = (TextView) ViewUtils.findView(headerView, R.id.plan_item_position_time_info);
        positionTimeInfoView.setOnClickListener(this::onPositionTimeClick);

        descriptionAndDetailsSection = ViewUtils.findView(headerView, R.id.plan_item_description_and_details_section);

        descriptionView = (TextView) ViewUtils.findView(headerView, R.id.plan_item_description);
        descriptionSection = ViewUtils.findView(headerView, R.id.plan_item_description_section);
        descriptionSection.setOnClickListener(this::onDescriptionClick);

        detailsSection = ViewUtils.findView(headerView, R.id.plan_item_details_section);
        showDetailsButton = ViewUtils.findView(headerView, R.id.show_item_details_button);
        showDetailsButton.setOnClickListener(this::onDetailsClick);

        displayControlSection = inflater.inflate(R.layout.plan_item_display_control_section, container, false);
        displayControlSection.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        sectionTabLayout = (TabLayout) ViewUtils.findView(displayControlSection, R.id.plan_item_section_tab_layout);
        TabLayout.Tab noteTab = sectionTabLayout.newTab();
        noteTab.setIcon(R.drawable.plan_item_edit_notes_icon);
        noteTab.setText(R.string.plan_item_notes_tab_title_text);
        // Each tab's tag is its section id; onTabSelected casts the tag back to an int and passes
        // it to showSection.
        noteTab.setTag(0);
        sectionTabLayout.addTab(noteTab);

        TabLayout.Tab songTab = sectionTabLayout.newTab();
        songTab.setIcon(R.drawable.plan_item_edit_song_icon);
        songTab.setText(R.string.plan_item_song_tab_title_text);
        songTab.setTag(1);
        sectionTabLayout.addTab(songTab);

        TabLayout.Tab mediaTab = sectionTabLayout.newTab();
        mediaTab.setIcon(R.drawable.plan_item_edit_media_icon);
        mediaTab.setText(R.string.plan_item_media_tab_title_text);
        mediaTab.setTag(2);
        sectionTabLayout.addTab(mediaTab);

        TabLayout.Tab filesTab = sectionTabLayout.newTab();
        filesTab.setIcon(R.drawable.plan_item_edit_files_icon);
        filesTab.setText(R.string.plan_item_attachments_tab_title_text);
        filesTab.setTag(3);
        sectionTabLayout.addTab(filesTab);

        // Runs before the listener below is attached, so it selects the saved tab without calling
        // showSection; updateSectionsForType shows the section later.
        selectSectionTab();

        sectionTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getTag() != null) {
                    showSection((int) tab.getTag());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        // The tabs stay disabled until showContent runs after the item is available.
        sectionTabLayout.setEnabled(false);

        songInfoSection = inflater.inflate(R.layout.plan_item_song_info_section, container, false);
        songInfoSection.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        loadingSongView = ViewUtils.findView(songInfoSection, R.id.plan_item_loading_song);
        songOverflowButton = ViewUtils.findView(songInfoSection, R.id.plan_item_song_overflow_button);
        songOverflowButton.setOnClickListener(this::onSongOverflowClick);
        songSection = ViewUtils.findView(songInfoSection, R.id.plan_item_song_section);
        songTitleView = (TextView) ViewUtils.findView(songInfoSection, R.id.plan_item_song_title);
        songTitleSection = ViewUtils.findView(songInfoSection, R.id.plan_item_song_title_section);
        songTitleSection.setOnClickListener(this::onSongTitleClick);
        // Disabled until updateSongInfo enables it for users at level 6 or above.
        songTitleSection.setEnabled(false);
        arrangementKeyButtonFrame = ViewUtils.findView(songInfoSection, R.id.song_arrangement_key_button_frame);
        arrangementSpinnerSection = ViewUtils.findView(songInfoSection, R.id.arrangement_spinner_section);
        // Both spinner sections start invisible and become visible only when their loaders deliver
        // rows.
        arrangementSpinnerSection.setVisibility(View.INVISIBLE);
        arrangementSpinner = (Spinner) ViewUtils.findView(songInfoSection, R.id.arrangement_spinner);
        arrangementSpinner.setOnItemSelectedListener(arrangementSelectedListener);
        keySpinnerSection = ViewUtils.findView(songInfoSection, R.id.key_spinner_section);
        keySpinnerSection.setVisibility(View.INVISIBLE);
        keySpinner = (Spinner) ViewUtils.findView(songInfoSection, R.id.key_spinner);
        keySpinner.setOnItemSelectedListener(keySelectedListener);

        songEmptyView = ViewUtils.findView(songInfoSection, R.id.plan_item_song_empty);
        songEmptyView.setVisibility(View.GONE);
        linkSongButtonFrame = ViewUtils.findView(songInfoSection, R.id.link_song_button_frame);
        // Visible by default; applyPermissions hides it below level 6.
        linkSongButtonFrame.setVisibility(View.VISIBLE);
        linkSongButtonFrame.setOnClickListener(this::onLinkSongClick);

        arrangementSection = ViewUtils.findView(songInfoSection, R.id.arrangement_section);
        arrangementBpmView = (TextView) ViewUtils.findView(songInfoSection, R.id.arrangement_bpm);
        arrangementMeterView = (TextView) ViewUtils.findView(songInfoSection, R.id.arrangement_meter);
        arrangementSequenceView = (TextView) ViewUtils.findView(songInfoSection, R.id.arrangement_sequence);

        mediaEmptyView = inflater.inflate(R.layout.plan_item_media_empty, container, false);
        mediaEmptyView.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mediaFooter = inflater.inflate(R.layout.plan_item_medias_footer, container, false);
        mediaFooter.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        linkMediaButton = ViewUtils.findView(mediaFooter, R.id.link_media_button);
        linkMediaButton.setOnClickListener(this::onLinkMediaClick);

        notesEmptyView = inflater.inflate(R.layout.plan_item_notes_empty, container, false);
        notesEmptyView.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        notesFooter = inflater.inflate(R.layout.plan_item_notes_footer, container, false);
        notesFooter.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        addNoteButton = ViewUtils.findView(notesFooter, R.id.add_note_button);
        addNoteButton.setOnClickListener(this::onAddNoteClick);

        attachmentsEmptyView = inflater.inflate(R.layout.plan_item_attachments_empty, container, false);
        attachmentsEmptyView.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // The five attachment groups share one header layout and one footer layout, told apart
        // only by the header text.
        itemAttachmentsHeader = inflater.inflate(R.layout.plan_item_attachments_section_header, container, false);
        itemAttachmentsHeader.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        TextView itemAttachmentsHeaderView = (TextView) ViewUtils.findView(itemAttachmentsHeader, R.id.plan_item_attachment_section_header);
        itemAttachmentsHeaderView.setText(R.string.plan_item_item_attachments_header_text);
        itemAttachmentsFooter = inflater.inflate(R.layout.plan_item_attachments_section_footer, container, false);
        itemAttachmentsFooter.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        songAttachmentsHeader = inflater.inflate(R.layout.plan_item_attachments_section_header, container, false);
        songAttachmentsHeader.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        TextView songAttachmentsHeaderView = (TextView) ViewUtils.findView(songAttachmentsHeader, R.id.plan_item_attachment_section_header);
        songAttachmentsHeaderView.setText(R.string.plan_item_song_attachments_header_text);
        songAttachmentsFooter = inflater.inflate(R.layout.plan_item_attachments_section_footer, container, false);
        songAttachmentsFooter.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        arrangementAttachmentsHeader = inflater.inflate(R.layout.plan_item_attachments_section_header, container, false);
        arrangementAttachmentsHeader.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        TextView arrangementAttachmentsHeaderView = (TextView) ViewUtils.findView(arrangementAttachmentsHeader, R.id.plan_item_attachment_section_header);
        arrangementAttachmentsHeaderView.setText(R.string.plan_item_arrangement_attachments_header_text);
        arrangementAttachmentsFooter = inflater.inflate(R.layout.plan_item_attachments_section_footer, container, false);
        arrangementAttachmentsFooter.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        keyAttachmentsHeader = inflater.inflate(R.layout.plan_item_attachments_section_header, container, false);
        keyAttachmentsHeader.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        TextView keyAttachmentsHeaderView = (TextView) ViewUtils.findView(keyAttachmentsHeader, R.id.plan_item_attachment_section_header);
        keyAttachmentsHeaderView.setText(R.string.plan_item_key_attachments_header_text);
        keyAttachmentsFooter = inflater.inflate(R.layout.plan_item_attachments_section_footer, container, false);
        keyAttachmentsFooter.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        mediaAttachmentsHeader = inflater.inflate(R.layout.plan_item_attachments_section_header, container, false);
        mediaAttachmentsHeader.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        TextView mediaAttachmentsHeaderView = (TextView) ViewUtils.findView(mediaAttachmentsHeader, R.id.plan_item_attachment_section_header);
        mediaAttachmentsHeaderView.setText(R.string.plan_item_media_attachments_header_text);
        mediaAttachmentsFooter = inflater.inflate(R.layout.plan_item_attachments_section_footer, container, false);
        mediaAttachmentsFooter.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // Runs last because it touches views created above.
        applyPermissions();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // A saved item replaces the argument item. The snapshot is restored even if it is
            // null.
            PlanItem p = savedInstanceState.getParcelable("saved_plan_item");
            if (p != null) {
                planItem = p;
            }
            originalPlanItem = savedInstanceState.getParcelable("saved_original_plan_item");
        }

        // The remove-media handler is passed only at level 6 or above; otherwise the adapter gets
        // null.
        if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
            mediasAdapter = new PlanItemMediasListAdapter(getActivity(), R.layout.plan_item_medias_list_row,
                R.id.plan_item_media_title, medias, removeMediaClickListener);
        } else {
            mediasAdapter = new PlanItemMediasListAdapter(getActivity(), R.layout.plan_item_medias_list_row,
                R.id.plan_item_media_title, medias, null);
        }

        // Note click and overflow handlers are passed only at level 6 or above; long-press copy is
        // passed at every level.
        if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
            notesAdapter = new PlanItemNotesListAdapter(getActivity(), R.layout.plan_item_notes_list_row,
                R.id.plan_item_note_category, planItemNotes, this::onNoteClick, noteLongClickListener,
                this::onNoteOverflowClick);
        } else {
            notesAdapter = new PlanItemNotesListAdapter(getActivity(), R.layout.plan_item_notes_list_row,
                R.id.plan_item_note_category, planItemNotes, null, noteLongClickListener, null);
        }
        // The adapter shows every note (it has no collapsed state); its rows stay enabled.
        notesAdapter.setDisabled(false);

        itemAttachmentsAdapter = new PlanItemAttachmentsListAdapter(getActivity(), 0, 0, itemAttachments);
        songAttachmentsAdapter = new PlanItemAttachmentsListAdapter(getActivity(), 0, 0, songAttachments);
        arrangementAttachmentsAdapter = new PlanItemAttachmentsListAdapter(getActivity(), 0, 0, arrangementAttachments);
        keyAttachmentsAdapter = new PlanItemAttachmentsListAdapter(getActivity(), 0, 0, keyAttachments);
        mediaAttachmentsAdapter = new PlanItemAttachmentsListAdapter(getActivity(), 0, 0, mediaAttachments);

        // Order of rows on screen: header, tab row, song info, then media, notes and attachments.
        // Media and notes footers are added only at level 6 or above. Every empty row, attachment
        // header and footer starts inactive; showSection then picks the visible sections.
        sectionAdapter = new MergeAdapter();

        sectionAdapter.addView(headerView);

        sectionAdapter.addView(displayControlSection);
        sectionAdapter.addView(songInfoSection);
        sectionAdapter.addView(mediaEmptyView);
        sectionAdapter.setActive(mediaEmptyView, false);
        sectionAdapter.addAdapter(mediasAdapter);
        if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
            sectionAdapter.addView(mediaFooter);
        }
        sectionAdapter.addView(notesEmptyView);
        sectionAdapter.setActive(notesEmptyView, false);
        sectionAdapter.addAdapter(notesAdapter);
        if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
            sectionAdapter.addView(notesFooter);
        }
        sectionAdapter.addView(attachmentsEmptyView);
        sectionAdapter.setActive(attachmentsEmptyView, false);
        sectionAdapter.addView(itemAttachmentsHeader);
        sectionAdapter.setActive(itemAttachmentsHeader, false);
        sectionAdapter.addAdapter(itemAttachmentsAdapter);
        sectionAdapter.addView(itemAttachmentsFooter);
        sectionAdapter.setActive(itemAttachmentsFooter, false);
        sectionAdapter.addView(songAttachmentsHeader);
        sectionAdapter.setActive(songAttachmentsHeader, false);
        sectionAdapter.addAdapter(songAttachmentsAdapter);
        sectionAdapter.addView(songAttachmentsFooter);
        sectionAdapter.setActive(songAttachmentsFooter, false);
        sectionAdapter.addView(arrangementAttachmentsHeader);
        sectionAdapter.setActive(arrangementAttachmentsHeader, false);
        sectionAdapter.addAdapter(arrangementAttachmentsAdapter);
        sectionAdapter.addView(arrangementAttachmentsFooter);
        sectionAdapter.setActive(arrangementAttachmentsFooter, false);
        sectionAdapter.addView(keyAttachmentsHeader);
        sectionAdapter.setActive(keyAttachmentsHeader, false);
        sectionAdapter.addAdapter(keyAttachmentsAdapter);
        sectionAdapter.addView(keyAttachmentsFooter);
        sectionAdapter.setActive(keyAttachmentsFooter, false);
        sectionAdapter.addView(mediaAttachmentsHeader);
        sectionAdapter.setActive(mediaAttachmentsHeader, false);
        sectionAdapter.addAdapter(mediaAttachmentsAdapter);
        sectionAdapter.addView(mediaAttachmentsFooter);
        sectionAdapter.setActive(mediaAttachmentsFooter, false);

        setListAdapter(sectionAdapter);
        // The click handler receives merged-list positions; onAttachmentItemClick maps them back
        // to the owning adapter.
        getListView().setOnItemClickListener(this::onAttachmentItemClick);

        // An item that is already available is shown at once. Media downloads are requested only
        // on first creation, not after recreation.
        if (planItem != null) {
            showContentForItem();
            showContent();
            if (savedInstanceState == null) {
                requestMediaDownloads();
            }
        } else {
            LoaderManager.getInstance(this).initLoader(7, null, planItemCallbacks);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the action bar title only when this fragment is not hosted inside a
        // PlanItemParentFragment.
        if (actionBarController != null && (getParentFragment() == null || !(getParentFragment() instanceof PlanItemParentFragment))) {
            actionBarController.setTitleResource(R.string.plan_item_title);
        }

        // The flag is cleared before the dialog is shown, so the prompt appears once per pick.
        if (importPending) {
            importPending = false;
            if (importSourceItem != null) {
                confirmImport();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle save) {
        super.onSaveInstanceState(save);
        // Copies the length and title fields into planItem before it is stored, so typed values
        // survive recreation.
        saveFromViews();
        save.putParcelable("saved_plan_item", planItem);
        save.putParcelable("saved_original_plan_item", originalPlanItem);
        save.putBoolean("saved_in_edit_mode", inEditMode);
        save.putInt("saved_plan_item_id", planItemId);
    }

    /**
     * The row tag holds the row position, which indexes planItem's medias directly because
     * refreshMedias keeps the adapter list in the same order. The attachments loader is restarted
     * so the removed media's attachments disappear.
     */
    private final View.OnClickListener removeMediaClickListener = v -> {
        int position = (int) v.getTag();
        planItem.getMedias().remove(position);
        LoaderManager.getInstance(PlanItemFragment.this).restartLoader(9, null, mediaAttachmentsCallbacks);
        refreshMedias();
    };

    // EVENTS

    @Subscribe
    public void onDeletePlanItemConfirmationEvent(DeletePlanItemConfirmationEvent deletePlanItemConfirmationEvent) {
        // Confirmation from the delete dialog becomes a delete request for this item's id.
        getScopedBus().post(new DeletePlanItemEvent(planItemId));
    }

    @Subscribe
    public void onImportInfoFromPlanItem(ImportInfoFromPlanItemEvent importInfoFromPlanItemEvent) {
        // Merges a source item into this one without overwriting notes or medias the item already
        // has.
        if (planItem != null && importInfoFromPlanItemEvent.planItemToImportFrom != null) {
            final PlanItem sourcePlanItem = importInfoFromPlanItemEvent.planItemToImportFrom;

            if (sourcePlanItem.getPlanItemNotes() != null && importInfoFromPlanItemEvent.planItemToImportFrom.getPlanItemNotes().size() > 0) {
                for (PlanItemNote sourcePlanItemNote : importInfoFromPlanItemEvent.planItemToImportFrom.getPlanItemNotes()) {
                    boolean add = true;
                    // A note is copied only for a category the item does not have yet, so existing
                    // notes win. Example: existing categories 1 and 2 and source categories 2 and
                    // 3 add only category 3.
                    for (PlanItemNote planItemNote : planItem.getPlanItemNotes()) {
                        if (planItemNote.getCategoryId() == sourcePlanItemNote.getCategoryId()) {
                            add = false;
                        }
                    }
                    if (add) {
                        PlanItemNote planItemNote = PlanItemNote.newPlanItemNote();
                        planItemNote.setCategoryId(sourcePlanItemNote.getCategoryId());
                        planItemNote.setCategoryName(sourcePlanItemNote.getCategoryName());
                        planItemNote.setNote(sourcePlanItemNote.getNote());
                        planItem.getPlanItemNotes().add(planItemNote);
                    }
                }
                refreshNotes();
            }

            if (importInfoFromPlanItemEvent.planItemToImportFrom.getMedias() != null && importInfoFromPlanItemEvent.planItemToImportFrom.getMedias().size() > 0) {
                for (Media media : importInfoFromPlanItemEvent.planItemToImportFrom.getMedias()) {
                    boolean addItem = true;
                    // Medias are matched by id. Each new one is added and its download requested;
                    // then loader 9 is restarted and the list refreshed.
                    for (Media existing : planItem.getMedias()) {
                        if (existing.getId() == media.getId()) {
                            addItem = false;
                        }
                    }
                    if (addItem) {
                        planItem.getMedias().add(media);
                        apiServiceHelper.loadMedia(
                            getActivity(), media.getId(), organizationId, false, true);
                    }
                }
                LoaderManager.getInstance(this).restartLoader(9, null, mediaAttachmentsCallbacks);
                refreshMedias();
            }

            // The detail is copied only when the source has one and the item's own detail is null
            // or empty.
            if (importInfoFromPlanItemEvent.planItemToImportFrom.getDetail() != null && !"".equals(importInfoFromPlanItemEvent.planItemToImportFrom.getDetail())
                && (planItem.getDetail() == null || "".equals(planItem.getDetail()))) {
                planItem.setDetail(importInfoFromPlanItemEvent.planItemToImportFrom.getDetail());
                updateDetailsVisibility();
            }

            if (importInfoFromPlanItemEvent.planItemToImportFrom.getSelectedLayoutId() != null) {
                planItem.setSelectedLayoutId(importInfoFromPlanItemEvent.planItemToImportFrom.getSelectedLayoutId());
            }

            // Any non-null source title replaces the item's title.
            if (importInfoFromPlanItemEvent.planItemToImportFrom.getTitle() != null) {
                planItem.setTitle(importInfoFromPlanItemEvent.planItemToImportFrom.getTitle());
                updateTitle();
            }

        }
    }

    @Subscribe
    public void onInitiatePlanItemDelete(InitiatePlanItemDeleteEvent initiatePlanItemDeleteEvent) {
        confirmDelete();
    }

    @Subscribe
    public void onInitiatePlanItemSave(InitiatePlanItemSaveEvent initiatePlanItemSaveEvent) {
        savePlanItem();
    }

    @Subscribe
    public void onLinkItemMedia(LinkItemMediaEvent linkItemMediaEvent) {
        Intent intent = new Intent(getActivity(), PlanItemLinkMediaActivity.class);
        intent.putExtra("organization_id", organizationId);
        mediaPickerLauncher.launch(intent);
    }

    @Subscribe
    public void onLinkSong(LinkSongEvent songEvent) {
        Intent intent = new Intent(getActivity(), PlanItemLinkSongActivity.class);
        intent.putExtra("organization_id", organizationId);
        intent.putExtra("service_type_id", serviceTypeId);
        songPickerLauncher.launch(intent);
    }

    @Subscribe
    public void onPlanItemDescriptionSelectedEvent(PlanItemDescriptionSelectedEvent planItemDescriptionSelectedEvent) {
        EditPlanItemDescriptionFragment.newInstance(planId, planItemId, planItemDescriptionSelectedEvent.planItemDescription)
            .show(getChildFragmentManager(), EditPlanItemDescriptionFragment.TAG);
    }

    @Subscribe
    public void onPlanItemLengthSelected(PlanItemLengthSelectedEvent planItemLengthSelectedEvent) {
        // The chosen length comes back as UpdatePlanItemLengthEvent, checked against planId and
        // planItemId in onUpdatePlanItemLength.
        PlanItemLengthPicker.newInstance(planId, planItemId, planItemLengthSelectedEvent.length).show(getChildFragmentManager(), PlanItemLengthPicker.TAG);
    }

    @Subscribe
    public void onPlanItemNoteCategorySelected(PlanItemNoteCategorySelectedEvent planItemNoteCategorySelectedEvent) {
        // Pre-fills the editor with the item's existing note for that category, or an empty string
        // for a category with no note yet.
        String noteValue = "";
        for (PlanItemNote planItemNote : planItem.getPlanItemNotes()) {
            if (planItemNote.getCategoryId() == planItemNoteCategorySelectedEvent.categoryId) {
                noteValue = planItemNote.getNote();
                break;
            }
        }
        EditPlanItemNoteFragment.newInstance(planId, planItemId, planItemNoteCategorySelectedEvent.categoryId,
            planItemNoteCategorySelectedEvent.categoryName, noteValue).show(getChildFragmentManager(), EditPlanItemNoteFragment.TAG);
    }

    @Subscribe
    public void onPlanItemTitleSelected(PlanItemTitleSelectedEvent planItemTitleSelectedEvent) {
        EditPlanItemTitleFragment.newInstance(planId, planItemId, planItemTitleSelectedEvent.planItemTitle).show(getChildFragmentManager(), EditPlanItemTitleFragment.TAG);
    }

    @Subscribe
    public void onPlanItemUnlinkSongEvent(PlanItemUnlinkSongEvent planItemUnlinkSongEvent) {
        clearSong();
    }

    @Subscribe
    public void onSelectItemNote(SelectItemNoteEvent selectItemNoteEvent) {
        EditPlanItemNoteFragment.newInstance(planId, planItemId,
                selectItemNoteEvent.note.getCategoryId(), selectItemNoteEvent.note.getCategoryName(), selectItemNoteEvent.note.getNote())
            .show(getChildFragmentManager(), EditPlanItemNoteFragment.TAG);
    }

    @Subscribe
    public void onUpdatePlanItemDescription(UpdatePlanItemDescriptionEvent updatePlanItemDescriptionEvent) {
        // The bus is shared, so updates are applied only when both planId and planItemId match
        // this fragment's item.
        if (updatePlanItemDescriptionEvent.planId == planId && updatePlanItemDescriptionEvent.planItemId == planItemId) {
            planItem.setDescription(updatePlanItemDescriptionEvent.description);
            updateDescription();
        }
    }

    @Subscribe
    public void onUpdatePlanItemLength(UpdatePlanItemLengthEvent updatePlanItemLengthEvent) {
        if (updatePlanItemLengthEvent.planId == planId && updatePlanItemLengthEvent.planItemId == planItemId) {
            planItem.setLength(updatePlanItemLengthEvent.length);
            updateLength();
        }
    }

    @Subscribe
    public void onUpdatePlanItemNoteContent(UpdatePlanItemNoteContentEvent updatePlanItemNoteContentEvent) {
        // Applies an edited note only when both ids match this fragment's item.
        if (updatePlanItemNoteContentEvent.planId == planId && updatePlanItemNoteContentEvent.planItemId == planItemId) {
            boolean foundNote = false;
            PlanItemNote deleteNote = null;
            for (PlanItemNote planItemNote : planItem.getPlanItemNotes()) {
                if (planItemNote.getCategoryId() == updatePlanItemNoteContentEvent.categoryId) {
                    // A null or empty note removes that category's note. Any other text replaces
                    // the note in place. Example: "" for an existing category deletes its note,
                    // and "Intro" for a missing category adds a new note.
                    if (updatePlanItemNoteContentEvent.note == null || "".equals(updatePlanItemNoteContentEvent.note)) {
                        foundNote = true;
                        deleteNote = planItemNote;
                    } else {
                        foundNote = true;
                        planItemNote.setNote(updatePlanItemNoteContentEvent.note);
                    }
                    break;
                }
            }
            // Removal happens after the loop, so the list is not changed while it is being
            // iterated.
            if (deleteNote != null) {
                planItem.getPlanItemNotes().remove(deleteNote);
            } else if (!foundNote && updatePlanItemNoteContentEvent.note != null && !"".equals(updatePlanItemNoteContentEvent.note)) {
                PlanItemNote planItemNote = PlanItemNote.newPlanItemNote();
                planItemNote.setCategoryId(updatePlanItemNoteContentEvent.categoryId);
                planItemNote.setCategoryName(updatePlanItemNoteContentEvent.categoryName);
                planItemNote.setNote(updatePlanItemNoteContentEvent.note);
                planItem.getPlanItemNotes().add(planItemNote);
            }
            refreshNotes();
        }
    }

    @Subscribe
    public void onUpdatePlanItemTitle(UpdatePlanItemTitleEvent updatePlanItemTitleEvent) {
        if (updatePlanItemTitleEvent.planId == planId && updatePlanItemTitleEvent.planItemId == planItemId) {
            planItem.setTitle(updatePlanItemTitleEvent.title);
            updateTitle();
        }
    }

    // UNSAVED CHANGES

    @Override
    public boolean hasUnsavedChanges() {
        // Copies the length and title fields into planItem first, so typed values count. A new
        // item always reports unsaved changes; an edited item reports them when it differs from
        // the snapshot according to PlanItemEditorHelper.isSameItem.
        saveFromViews();
        return !inEditMode || !PlanItemEditorHelper.isSameItem(originalPlanItem, planItem);
    }
}
