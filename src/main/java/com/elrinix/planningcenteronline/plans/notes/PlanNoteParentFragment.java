/*
 * Hosts a plan-note editor child fragment under its own toolbar and turns scoped-bus events into
 * add, update or delete requests run through loaders. The toolbar's save and delete items only
 * post initiate events; work starts when a SavePlanNoteEvent or DeletePlanNoteEvent arrives, using
 * loader id 0 for add, 1 for update and 2 for delete. The pending note and three in-progress flags
 * go into the saved instance state, so after recreation onViewCreated can reconnect with
 * initLoader. A successful operation posts CloseSubContainerDetailEvent to close the detail, while
 * a failure shows an alert and leaves it open.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanNotesDataHelper;
import com.elrinix.pco.content.plans.loaders.AddPlanNoteLoader;
import com.elrinix.pco.content.plans.loaders.DeletePlanNoteLoader;
import com.elrinix.pco.content.plans.loaders.UpdatePlanNoteLoader;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.plans.ConfirmCloseDirtyPlanDataFragment;
import com.elrinix.planningcenteronline.plans.PlanDataDetailAware;
import com.elrinix.planningcenteronline.plans.PlanDetailParentFragment;
import com.elrinix.planningcenteronline.plans.events.CloseSubContainerDetailEvent;
import com.elrinix.planningcenteronline.plans.notes.events.DeletePlanNoteEvent;
import com.elrinix.planningcenteronline.plans.notes.events.InitiatePlanNoteDeleteEvent;
import com.elrinix.planningcenteronline.plans.notes.events.InitiatePlanNoteSaveEvent;
import com.elrinix.planningcenteronline.plans.notes.events.PlanNoteEditingCompleteEvent;
import com.elrinix.planningcenteronline.plans.notes.events.SavePlanNoteEvent;

import java.util.List;

import com.squareup.otto.Subscribe;

/**
 * Acts as the parent container of one PlanNoteFragment, found by its TAG, and forwards processing
 * and detail queries to its children.
 */
public class PlanNoteParentFragment extends PlanningCenterOnlineBaseFragment
        implements PlanDataDetailAware, ProcessingAware, PlanDetailParentFragment {

    public static final String TAG = PlanNoteParentFragment.class.getSimpleName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.loading_indicator)
    View loadingIndicator;

    /**
     * These four values are copied from the arguments in onCreate and passed on to the child
     * fragment and to the loaders.
     */
    private int serviceTypeId;
    private int planId;
    private PlanNote planNote;
    private boolean addMode;

    /**
     * Holds the note last handed to a save or delete, so a recreated fragment can rebuild the
     * loader arguments from it.
     */
    private PlanNote pendingPlanNote;

    /**
     * Each flag is true from a loader's onCreateLoader until its onLoadFinished, and is read in
     * onViewCreated to decide which loader to reattach.
     */
    private boolean addingPlanNote = false;
    private boolean updatingPlanNote = false;
    private boolean deletingPlanNote = false;

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
    protected PlanNotesDataHelper planNotesDataHelper = PlanDataHelperFactory.getInstance().getPlanNotes();

    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    /**
     * The argument keys written here must match the keys read back in onCreate.
     */
    public static PlanNoteParentFragment newInstance(int serviceTypeId, int planId, PlanNote planNote, boolean addMode) {
        PlanNoteParentFragment f = new PlanNoteParentFragment();
        Bundle args = new Bundle();
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putParcelable("plan_note", planNote);
        args.putBoolean("add_mode", addMode);
        f.setArguments(args);
        return f;
    }

    @Override
    public void showProcessing() {
        // Shows the busy state by calling showProcessing on every child that implements
        // ProcessingAware, and skips the loop when the child list is null.
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (Fragment fragment : childFragments) {
                if (fragment instanceof ProcessingAware) {
                    ((ProcessingAware) fragment).showProcessing();
                }
            }
        }
    }

    @Override
    public void hideProcessing() {
        // Mirrors showProcessing and clears the busy state on each ProcessingAware child.
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (Fragment fragment : childFragments) {
                if (fragment instanceof ProcessingAware) {
                    ((ProcessingAware) fragment).hideProcessing();
                }
            }
        }
    }

    @Override
    public boolean isDetailFor(int planNoteId) {
        // Returns false when no editor child has been added yet, and otherwise lets the child
        // decide whether it shows the given note.
        Fragment sp = getChildFragmentManager().findFragmentByTag(PlanNoteFragment.TAG);
        if (sp == null) {
            return false;
        } else {
            return ((PlanNoteFragment) sp).isDetailFor(planNoteId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        planNote = getArguments().getParcelable("plan_note");
        addMode = getArguments().getBoolean("add_mode");

        // Registering on the scoped bus is what lets the @Subscribe methods below receive save,
        // delete and editing-complete events.
        getScopedBus().subscribe(this);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The toolbar menu is cleared before inflating, so repeated menu creation does not stack
        // duplicate items, and toolbar clicks are routed into onOptionsItemSelected.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.plan_note_inverted);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.plan_data_detail_parent_fragment, container, false);
        ButterKnife.bind(this, v);

        return v;
    }

    @Subscribe
    public void onDeletePlanNote(DeletePlanNoteEvent event) {
        // A note in add mode was never stored on the server, so deleting it only closes the
        // detail. Otherwise restartLoader with id 2 drops any earlier delete loader and runs a new
        // one for this note id.
        if (!addMode) {
            pendingPlanNote = event.planNote;
            deletingPlanNote = true;
            Bundle delArgs = new Bundle();
            delArgs.putInt("plan_note_id", event.planNote.getId());
            LoaderManager.getInstance(this).restartLoader(2, delArgs, deleteLoaderCallbacks);
        } else {
            getScopedBus().post(new CloseSubContainerDetailEvent());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Delete and save only announce intent here; nothing reaches the server until the
            // matching DeletePlanNoteEvent or SavePlanNoteEvent is received.
            case R.id.delete:
                getScopedBus().post(new InitiatePlanNoteDeleteEvent());
                return true;
            case R.id.save:
                getScopedBus().post(new InitiatePlanNoteSaveEvent());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe
    public void onPlanNoteEditingCompleteEvent(PlanNoteEditingCompleteEvent event) {
        // Closes the detail container once editing is reported complete.
        getScopedBus().post(new CloseSubContainerDetailEvent());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title, close icon and navigation listener are applied each time the fragment resumes.
        toolbar.setTitle(R.string.plan_note_title);
        toolbar.setNavigationIcon(R.drawable.ic_plan_detail_close_inverted);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View view) {
        // User Click the Close Icon
        closeOrConfirm();
    }

    @Subscribe
    public void onSavePlanNoteEvent(SavePlanNoteEvent event) {
        // pendingPlanNote is set before the loader starts, because onSaveInstanceState and the
        // reattach path in onViewCreated depend on it.
        pendingPlanNote = event.planNote;

        Bundle args = new Bundle();
        args.putParcelable("plan_note", pendingPlanNote);

        // restartLoader discards any loader already holding the same id, so the note passed in
        // args is always the one sent. Add mode uses id 0 and edit mode uses id 1.
        if (addMode) {
            LoaderManager.getInstance(this).restartLoader(0, args, saveLoaderCallbacks);
        } else {
            LoaderManager.getInstance(this).restartLoader(1, args, saveLoaderCallbacks);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisting these lets a rotation during a request resume tracking it instead of losing
        // the result.
        outState.putParcelable("saved_plan_note_to_save", pendingPlanNote);
        outState.putBoolean("saved_adding_plan_note", addingPlanNote);
        outState.putBoolean("saved_updating_plan_note", updatingPlanNote);
        outState.putBoolean("saved_deleting_plan_note", deletingPlanNote);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child editor is only added on first creation, because on recreation the child
        // fragment manager restores it; in that case the pending state is read back instead.
        if (savedInstanceState == null) {
            PlanNoteFragment planNoteFragment =
                    PlanNoteFragment.newInstance(serviceTypeId, planNote, false);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, planNoteFragment, PlanNoteFragment.TAG);
            fragmentTransaction.commit();
        } else {
            pendingPlanNote = savedInstanceState.getParcelable("saved_plan_note_to_save");
            addingPlanNote = savedInstanceState.getBoolean("saved_adding_plan_note", false);
            updatingPlanNote = savedInstanceState.getBoolean("saved_updating_plan_note", false);
            deletingPlanNote = savedInstanceState.getBoolean("saved_deleting_plan_note", false);
        }

        // Reattach to an operation that was still running
        if (addingPlanNote || updatingPlanNote || deletingPlanNote) {
            showProcessing();
            Bundle args = new Bundle();
            // initLoader returns the surviving loader for that id when one exists, so its result
            // reaches the new callbacks; otherwise it starts a fresh request from args. For
            // example, rotating during an update leaves updatingPlanNote true, and initLoader(1)
            // reconnects to the running update. Delete is checked first.
            if (deletingPlanNote) {
                // pendingPlanNote is set by onDeletePlanNote or onSavePlanNoteEvent before any
                // flag turns true, so it is present whenever this branch runs.
                args.putInt("plan_note_id", pendingPlanNote.getId());
                LoaderManager.getInstance(this).initLoader(2, args, deleteLoaderCallbacks);
            } else {
                args.putParcelable("plan_note", pendingPlanNote);
                if (addingPlanNote) {
                    LoaderManager.getInstance(this).initLoader(0, args, saveLoaderCallbacks);
                } else {
                    LoaderManager.getInstance(this).initLoader(1, args, saveLoaderCallbacks);
                }
            }
        }
    }

    @Override
    public boolean hasUnsavedChanges() {
        PlanNoteFragment planNoteFragment =
                (PlanNoteFragment) getChildFragmentManager().findFragmentByTag(PlanNoteFragment.TAG);
        // Returns false when there is no editor child. In add mode the note always counts as
        // unsaved; otherwise the child decides.
        return planNoteFragment != null && (addMode || planNoteFragment.hasUnsavedChanges());
    }

    private void closeOrConfirm() {
        // A dirty editor asks for confirmation first; a clean one closes at once.
        if (hasUnsavedChanges()) {
            // Display confirm dialog
            showConfirmCloseDialog();
        } else {
            // close this fragment
            getScopedBus().post(new CloseSubContainerDetailEvent());
        }
    }

    private void showConfirmCloseDialog() {
        ConfirmCloseDirtyPlanDataFragment confirmCloseDirtyPlanDataFragment =
                ConfirmCloseDirtyPlanDataFragment.newInstance(0);
        confirmCloseDirtyPlanDataFragment.show(getChildFragmentManager(), ConfirmCloseDirtyPlanDataFragment.TAG);
    }

    @Override
    public String getPlanTitle() {
        // Returns the class's simple name as the title.
        return TAG;
    }

    private final LoaderManager.LoaderCallbacks<ApiResponseWrapper> saveLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<ApiResponseWrapper>() {
                @Override
                public Loader<ApiResponseWrapper> onCreateLoader(int id, Bundle args) {
                    // The loader stays null for any id other than 0 or 1, and this callback object
                    // is only used with those two ids.
                    AsyncTaskLoaderBase<ApiResponseWrapper> planNoteLoader = null;
                    PlanNote planNote = args.getParcelable("plan_note");
                    switch (id) {
                        case 0: // New
                            // The flag is set here rather than by the caller, so a fresh loader
                            // created by initLoader after recreation also marks the operation as
                            // running.
                            addingPlanNote = true;
                            planNoteLoader = new AddPlanNoteLoader(getActivity(), serviceTypeId, planId, planNote, plansApi, planNotesDataHelper);
                            break;
                        case 1: // Update
                            updatingPlanNote = true;
                            planNoteLoader = new UpdatePlanNoteLoader(getActivity(), serviceTypeId, planId, planNote, plansApi, planNotesDataHelper);
                            break;
                    }
                    showProcessing();
                    return planNoteLoader;
                }

                @Override
                public void onLoadFinished(Loader<ApiResponseWrapper> loader, ApiResponseWrapper data) {
                    // Handle API errors
                    if (data != null) {
                        // A non-null wrapper that fails the success check shows the error text for
                        // its response code. Success closes the detail. A null result is also
                        // treated as a failure, with -1 passed for the message.
                        if (!ApiUtils.getInstance().isSuccessWrapper(data)) {
                            showAlert(
                                    getString(R.string.plan_note_save_failure_message),
                                    ApiUtils.getInstance().getErrorMessage(data.responseCode)
                            );
                        } else {
                            getScopedBus().post(new CloseSubContainerDetailEvent());
                        }
                    } else {
                        showAlert(
                                getString(R.string.plan_note_save_failure_message),
                                ApiUtils.getInstance().getErrorMessage(-1)
                        );
                    }
                    // Once an add has finished, whether it succeeded or failed, the plan is
                    // reloaded with the current organization id. Only the add path reloads here;
                    // the update path just clears its flag.
                    switch (loader.getId()) {
                        case 0:
                            apiServiceHelper.loadPlan(getActivity(), planId, serviceTypeId, organizationDataHelper.getCurrentOrganizationId(getActivity()), true);
                            addingPlanNote = false;
                            break;
                        case 1:
                            updatingPlanNote = false;
                            break;
                    }
                    hideProcessing();
                    // Destroying the finished loader keeps its cached result from being delivered
                    // again when the fragment restarts or initLoader is called with the same id.
                    LoaderManager.getInstance(PlanNoteParentFragment.this).destroyLoader(loader.getId());
                }

                @Override
                public void onLoaderReset(Loader<ApiResponseWrapper> loader) {

                }
            };

    private final LoaderManager.LoaderCallbacks<ApiResponseWrapper> deleteLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<ApiResponseWrapper>() {
                @Override
                public Loader<ApiResponseWrapper> onCreateLoader(int id, Bundle args) {
                    showProcessing();
                    int planNoteId = args.getInt("plan_note_id");
                    // Deletion needs only the note id, which comes from the args built in
                    // onDeletePlanNote or onViewCreated.
                    return new DeletePlanNoteLoader(getActivity(), serviceTypeId, planId, planNoteId, plansApi, planNotesDataHelper);
                }

                @Override
                public void onLoadFinished(Loader<ApiResponseWrapper> loader, ApiResponseWrapper data) {
                    if (data != null) {
                        if (!ApiUtils.getInstance().isSuccessWrapper(data)) {
                            showAlert(
                                    getString(R.string.plan_note_delete_failure_message),
                                    ApiUtils.getInstance().getErrorMessage(data.responseCode)
                            );
                        } else {
                            // Unlike save, delete reloads the plan only on success, and does so
                            // before posting the close event.
                            apiServiceHelper.loadPlan(getActivity(), planId, serviceTypeId, organizationDataHelper.getCurrentOrganizationId(getActivity()), true);
                            getScopedBus().post(new CloseSubContainerDetailEvent());
                        }
                    } else {
                        showAlert(
                                getString(R.string.plan_note_delete_failure_message),
                                ApiUtils.getInstance().getErrorMessage(-1)
                        );
                    }
                    // The flag is cleared on both success and failure, so a later recreation does
                    // not try to reattach a delete that has already finished.
                    deletingPlanNote = false;
                    hideProcessing();
                    LoaderManager.getInstance(PlanNoteParentFragment.this).destroyLoader(loader.getId());
                }

                @Override
                public void onLoaderReset(Loader<ApiResponseWrapper> loader) {

                }
            };


}
