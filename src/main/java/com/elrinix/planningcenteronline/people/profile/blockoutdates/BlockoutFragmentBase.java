/*
 * Base for blockout editing screens that run add, update and delete requests through loaders and
 * report the outcome. Each loader reads the shared conflict field, raises its busy flag and calls
 * refreshOptionsAndState when created. On finish it syncs availability conflicts and posts a
 * BlockoutDateEditingCompleteEvent on success or shows a failure toast, then clears the flag,
 * refreshes again and destroys itself. Subclasses supply the API and data helpers and update their
 * views in updateEditingState. conflict must be set before any loader starts.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.loaders.AddBlockoutDateLoader;
import com.elrinix.pco.content.people.loaders.DeleteBlockoutDateLoader;
import com.elrinix.pco.content.people.loaders.UpdateBlockoutDateLoader;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutDateEditingCompleteEvent;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BlockoutFragmentBase extends PlanningCenterOnlineBaseFragment {

    @BindView(R.id.editing_blocker)
    protected View editingBlocker;

    /**
     * isAdding, isUpdating and isDeleting are true from loader creation until its result is
     * handled, so updateEditingState and the rebuilt options menu can read them.
     */
    protected boolean isAdding = false;
    protected boolean isUpdating = false;
    protected boolean isDeleting = false;
    protected boolean isSaving;
    protected boolean isEditing;

    /**
     * Read by each loader when created and by the finish handlers for person and group ids, so it
     * must be non-null from then on.
     */
    protected AvailabilityConflict conflict;

    protected ImageLoader eventBus = ImageLoader.getInstance();


    // Callbacks for adding blockout
    protected LoaderManager.LoaderCallbacks<List<ApiResponseWrapper>> addBlockoutCallbacks =
            new LoaderManager.LoaderCallbacks<List<ApiResponseWrapper>>() {
                @Override
                public Loader<List<ApiResponseWrapper>> onCreateLoader(int i, Bundle bundle) {
                    isAdding = true;
                    refreshOptionsAndState();
                    // The start bundle must be non-null and carry "people_ids", as built by
                    // buildPeopleBundle.
                    ArrayList<Integer> peopleIds = bundle.getIntegerArrayList("people_ids");
                    return new AddBlockoutDateLoader(getActivity(), conflict, peopleIds,
                            getPeopleApi(), getPeopleDataHelper());
                }

                @Override
                public void onLoadFinished(Loader<List<ApiResponseWrapper>> loader, List<ApiResponseWrapper> apiResponseWrappers) {
                    if(apiResponseWrappers != null) {
                        // Success needs every wrapper to pass, and an empty list also counts as
                        // success because the loop rejects nothing. On failure a single response
                        // gives a toast, while several, e.g. three responses with one failure,
                        // open the save-error dialog.
                        boolean independentSuccess = true;
                        for(ApiResponseWrapper wrapper : apiResponseWrappers) {
                            if(!ApiUtils.getInstance().isSuccessWrapper(wrapper)) {
                                independentSuccess = false;
                                break;
                            }
                        }
                        if(independentSuccess) {
                            getApiServiceHelper().syncAvailabilityConflicts(getActivity(), conflict.getPersonId(), true);
                            getScopedBus().post(new BlockoutDateEditingCompleteEvent());
                        } else {
                            if(apiResponseWrappers.size() == 1) {
                                Toast.makeText(getActivity(), R.string.blockout_date_save_failure_message, Toast.LENGTH_SHORT).show();
                            } else {
                                showSaveErrorDialog();
                            }
                        }
                    }
                    else
                        Toast.makeText(getActivity(), R.string.blockout_date_save_failure_message, Toast.LENGTH_SHORT).show();
                    isAdding = false;
                    refreshOptionsAndState();
                    // Destroying the finished loader makes the next initLoader with this id build
                    // a new request instead of redelivering this cached result.
                    LoaderManager.getInstance(BlockoutFragmentBase.this).destroyLoader(loader.getId());
                }

                @Override
                public void onLoaderReset(Loader<List<ApiResponseWrapper>> loader) {

                }
            };

    // Callbacks for Updating Blockout
    protected LoaderManager.LoaderCallbacks<ApiResponseWrapper> updateBlockoutCallbacks =
            new LoaderManager.LoaderCallbacks<ApiResponseWrapper>() {

                @Override
                public Loader<ApiResponseWrapper> onCreateLoader(int id, Bundle args) {
                    isUpdating = true;
                    refreshOptionsAndState();
                    return new UpdateBlockoutDateLoader(getActivity(), conflict, getPeopleApi(),
                            getPeopleDataHelper(), getHouseholdMembersDataHelper());
                }

                @Override
                public void onLoadFinished(Loader<ApiResponseWrapper> loader, ApiResponseWrapper data) {
                    if(ApiUtils.getInstance().isSuccessWrapper(data)) {
                        int currentPersonId = getPeopleDataHelper().getCurrentPersonId(getActivity());
                        // Grouped entries, with a non-empty group identifier and a nonzero total
                        // group count, sync the current person's conflicts; others sync the
                        // conflict's own person, e.g. a group count of 0 falls back to
                        // conflict.getPersonId().
                        if(!TextUtils.isEmpty(conflict.getGroupIdentifier()) && conflict.getTotalGroupCount() != 0)  {
                            getApiServiceHelper().syncAvailabilityConflicts(getActivity(), currentPersonId, true);
                        } else {
                            getApiServiceHelper().syncAvailabilityConflicts(getActivity(), conflict.getPersonId(), true);
                        }
                        getScopedBus().post(new BlockoutDateEditingCompleteEvent());
                    } else {
                        Toast.makeText(getActivity(), R.string.blockout_date_save_failure_message, Toast.LENGTH_SHORT).show();
                    }
                    isUpdating = false;
                    refreshOptionsAndState();
                    LoaderManager.getInstance(BlockoutFragmentBase.this).destroyLoader(loader.getId());
                }

                @Override
                public void onLoaderReset(Loader<ApiResponseWrapper> loader) {

                }
            };

    // Callbacks for deleting a blockout date
    protected LoaderManager.LoaderCallbacks<ApiResponseWrapper> deleteBlockoutCallbacks =
            new LoaderManager.LoaderCallbacks<ApiResponseWrapper>() {
                @Override
                public Loader<ApiResponseWrapper> onCreateLoader(int id, Bundle args) {
                    isDeleting = true;
                    refreshOptionsAndState();
                    return new DeleteBlockoutDateLoader(getActivity(), conflict, getPeopleApi(),
                            getPeopleDataHelper(), getHouseholdMembersDataHelper());
                }

                @Override
                public void onLoadFinished(Loader<ApiResponseWrapper> loader, ApiResponseWrapper data) {
                    if(ApiUtils.getInstance().isSuccessWrapper(data)) {
                        int currentPersonId = getPeopleDataHelper().getCurrentPersonId(getActivity());
                        // Same choice of whose conflicts to sync as after an update.
                        if(!TextUtils.isEmpty(conflict.getGroupIdentifier())
                                && conflict.getTotalGroupCount() != 0)  {
                            getApiServiceHelper().syncAvailabilityConflicts(getActivity(), currentPersonId, true);
                        } else {
                            getApiServiceHelper().syncAvailabilityConflicts(getActivity(), conflict.getPersonId(), true);
                        }
                        getScopedBus().post(new BlockoutDateEditingCompleteEvent());
                    }
                    else
                        Toast.makeText(getActivity(), R.string.blockout_date_delete_failure_message, Toast.LENGTH_SHORT).show();
                    isDeleting = false;
                    refreshOptionsAndState();
                    LoaderManager.getInstance(BlockoutFragmentBase.this).destroyLoader(loader.getId());
                }

                @Override
                public void onLoaderReset(Loader<ApiResponseWrapper> loader) {

                }
            };


    abstract void updateEditingState();

    abstract PeopleApi getPeopleApi();
    abstract PeopleDataHelper getPeopleDataHelper();
    abstract HouseholdMembersDataHelper getHouseholdMembersDataHelper();
    abstract ApiServiceHelper getApiServiceHelper();

    /**
     * Needs an attached activity; the options menu is invalidated so it is rebuilt with the
     * current busy flags, then the subclass updates its own views.
     */
    protected void refreshOptionsAndState() {
        getActivity().invalidateOptionsMenu();
        updateEditingState();
    }

    private void showSaveErrorDialog() {
        BlockoutSaveErrorDialogFragment saveErrorDialogFragment =
                BlockoutSaveErrorDialogFragment.newInstance();
        saveErrorDialogFragment.show(getChildFragmentManager(),
                BlockoutSaveErrorDialogFragment.TAG);
    }

    /**
     * Copied into an ArrayList because putIntegerArrayList accepts only that type; the key must
     * match the one read in addBlockoutCallbacks.
     */
    protected Bundle buildPeopleBundle(List<Integer> selectedPeople) {
        ArrayList<Integer> peopleIds = new ArrayList<>(selectedPeople);
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("people_ids", peopleIds);
        return bundle;
    }

}
