/*
 * Lists the audio attachment cache using two loaders: id 0 fills cacheEntries, the list the
 * adapter shares, and id 1 reports the total byte count for the title. Checking rows drives the
 * action mode: onListItemClick starts, refreshes or finishes it depending on whether any position
 * is checked, and ModeCallback unchecks every row when the mode ends. Deletion runs only after
 * DeleteSelectedAudioFilesAlertDialogFragment calls back through
 * onSelectedAudioFilesDeleteConfirmed. Whether the action mode was open is saved in the instance
 * state, and the mode is started again in onViewCreated.
 */
package com.elrinix.planningcenteronline.settings;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.organization.CacheEntry;
import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.settings.loaders.AudioFileCacheSizeLoader;
import com.elrinix.planningcenteronline.settings.loaders.CachedAudioFilesLoader;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

/**
 * Cached audio files with multi-select: checking any row starts an action mode whose delete item
 * asks for confirmation, then hands the checked entries to apiServiceHelper.removeFromCache. The
 * title shows the total cache size in MB.
 */
public class CachedAudioFilesFragment extends PlanningCenterOnlineBaseListFragment
        implements DeleteSelectedAudioFilesAlertDialogFragment.DeleteSelectedAudioFilesListener {

    private CachedAudioFilesAdapter adapter;
    private ActionMode actionMode;
    /**
     * The fragment owns this list and the adapter holds the same reference. Each load clears and
     * refills it in place, so that reference stays valid.
     */
    private final List<CacheEntry> cacheEntries = new ArrayList<>();

    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    private final AudioAttachmentCache audioAttachmentCache = CacheFactory.getInstance().getAudioAttachmentCache();

    private final LoaderManager.LoaderCallbacks<List<CacheEntry>> cacheEntriesCallback
            = new LoaderManager.LoaderCallbacks<List<CacheEntry>>() {
        @Override
        public Loader<List<CacheEntry>> onCreateLoader(int id, Bundle args) {
            // The list is hidden behind the progress indicator until onLoadFinished shows it
            // again.
            setListShown(false);
            return new CachedAudioFilesLoader(getActivity(), audioAttachmentCache);
        }

        @Override
        public void onLoadFinished(Loader<List<CacheEntry>> loader, List<CacheEntry> cacheEntryList) {
            // A null result leaves the list empty, so the empty text appears.
            cacheEntries.clear();
            if (cacheEntryList != null) {
                cacheEntries.addAll(cacheEntryList);
            }
            adapter.notifyDataSetChanged();
            setListShown(true);
        }

        @Override
        public void onLoaderReset(Loader<List<CacheEntry>> loader) {
            // do nothing
        }
    };

    private final LoaderManager.LoaderCallbacks<Long> cacheSizeCallback
            = new LoaderManager.LoaderCallbacks<Long>() {
        @Override
        public Loader<Long> onCreateLoader(int id, Bundle args) {
            return new AudioFileCacheSizeLoader(getActivity(), audioAttachmentCache);
        }

        @Override
        public void onLoadFinished(Loader<Long> loader, Long sizeInBytes) {
            // A null size leaves the current title unchanged.
            if (sizeInBytes != null) {
                updateTitleWithCacheSize(sizeInBytes);
            }
        }

        @Override
        public void onLoaderReset(Loader<Long> loader) {
            // do nothing
        }
    };

    private void deleteSelectedFiles() {
        // The sparse array can keep false entries for rows that were unchecked, so each value is
        // tested. Its keys are list positions used as indexes into cacheEntries, which relies on
        // the list not having been reloaded since the rows were checked.
        SparseBooleanArray checkedArray = getListView().getCheckedItemPositions();
        ArrayList<CacheEntry> entriesToDelete = new ArrayList<>();
        for (int i = 0; i < checkedArray.size(); i++) {
            if (checkedArray.valueAt(i)) {
                entriesToDelete.add(cacheEntries.get(checkedArray.keyAt(i)));
            }
        }
        // Nothing is sent when no row is checked, but the action mode is still finished below.
        if (entriesToDelete.size() > 0) {
            apiServiceHelper.removeFromCache(getActivity(), entriesToDelete);
            Toast.makeText(getActivity(), getString(R.string.deleting_selected_audio_files), Toast.LENGTH_SHORT).show();
        }

        // Finishing the mode triggers onDestroyActionMode, which unchecks every row.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public static CachedAudioFilesFragment newInstance() {
        return new CachedAudioFilesFragment();
    }

    private void updateTitleWithCacheSize(long sizeInBytes) {
        // Whole megabytes, truncated: 5,767,168 bytes / 1024 / 1024 = 5.5, which shows as 5 MB.
        // Any size below 1,048,576 bytes shows as 0 MB.
        long calculatedMegabytes = (long) ((sizeInBytes / 1024f) / 1024f);
        // The title is set only when the host is an AppCompatActivity that has an action bar.
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.cached_audio_files_title) + " (" + calculatedMegabytes + " MB)");
        }
    }

    protected void showDeleteConfirmation() {
        // The dialog is shown through the child fragment manager so that its getParentFragment is
        // this fragment, which the dialog then takes as its listener.
        DeleteSelectedAudioFilesAlertDialogFragment.newInstance().show(getChildFragmentManager(), DeleteAudioFilesAlertDialogFragment.TAG);
    }

    private final class ModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.cached_audio_files_actionmode_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The code counts true values instead of using the array size. For example, checking
            // rows 1 and 3 and then unchecking row 1 leaves size 2 but a count of 1.
            int selectedCount = 0;
            SparseBooleanArray checkedArray = getListView().getCheckedItemPositions();
            for (int i = 0; i < checkedArray.size(); i++) {
                if (checkedArray.valueAt(i)) {
                    selectedCount++;
                }
            }
            // onListItemClick calls invalidate on every check change, which reruns this method and
            // updates the count.
            mode.setTitle(selectedCount + " Selected");
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_mode_delete_files) {
                showDeleteConfirmation();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Every row is unchecked, so the next action mode starts with no selection.
            for (int i = 0; i < getListView().getAdapter().getCount(); i++) {
                getListView().setItemChecked(i, false);
            }
            // The field is cleared only if this is the current mode, so destroying a stale mode
            // cannot null out a newer one.
            if (mode == actionMode) {
                actionMode = null;
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        // In CHOICE_MODE_MULTIPLE the ListView has already toggled the clicked row before calling
        // this method, so the array holds the new state.
        SparseBooleanArray checkedArray = getListView().getCheckedItemPositions();
        boolean anyCheckedItems = false;
        for (int i = 0; i < checkedArray.size() && !anyCheckedItems; i++) {
            if (checkedArray.valueAt(i)) {
                anyCheckedItems = true;
            }
        }
        if (anyCheckedItems) {
            if (actionMode == null) {
                // The first checked row opens the mode. Later changes call invalidate, which
                // reruns onPrepareActionMode to refresh the count in the title.
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new CachedAudioFilesFragment.ModeCallback());
            } else {
                actionMode.invalidate();
            }
        } else {
            // Unchecking the last row closes the mode.
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("saved_action_mode_showing", actionMode != null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new CachedAudioFilesAdapter(getActivity(), 0, cacheEntries);
        setListAdapter(adapter);
        // Multiple choice mode is needed for getCheckedItemPositions to return a checked-state
        // array; the ListView returns null for it when no choice mode is set.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        setEmptyText(getString(R.string.cached_audio_files_empty_text));
        if (savedInstanceState != null && savedInstanceState.getBoolean("saved_action_mode_showing", false)) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new CachedAudioFilesFragment.ModeCallback());
        }

        // initLoader reuses a loader that already exists under the same id across configuration
        // changes and delivers its last result. The ids 0 and 1 must stay distinct.
        LoaderManager.getInstance(this).initLoader(0, null, cacheEntriesCallback);
        LoaderManager.getInstance(this).initLoader(1, null, cacheSizeCallback);
    }

    @Override
    public void onSelectedAudioFilesDeleteConfirmed() {
        // Reached only from the positive button of the delete-selected dialog.
        deleteSelectedFiles();
    }
}
