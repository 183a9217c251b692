/*
 * Hosts PlanNoteFragment and runs the add, update and delete requests for one plan note. Save and
 * delete events from the bus start loaders with ids 0 (add), 1 (update) and 2 (delete). The
 * callbacks set a busy flag on creation, then either show an alert on failure or reload the plan
 * and finish on success. Afterwards they clear the flag and destroy the loader. The flags and the
 * pending note are saved with the instance state, and initActivity restarts the matching loader
 * after recreation, so a request in flight keeps its spinner and its result.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanNotesDataHelper;
import com.elrinix.pco.content.plans.loaders.AddPlanNoteLoader;
import com.elrinix.pco.content.plans.loaders.DeletePlanNoteLoader;
import com.elrinix.pco.content.plans.loaders.UpdatePlanNoteLoader;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.pco.utils.UserAlertUtils;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.plans.PlanDataEditingActivityBase;
import com.elrinix.planningcenteronline.plans.notes.events.DeletePlanNoteEvent;
import com.elrinix.planningcenteronline.plans.notes.events.SavePlanNoteEvent;

import java.util.List;

import androidx.loader.content.Loader;
import com.squareup.otto.Subscribe;

public class PlanNoteActivity extends PlanDataEditingActivityBase
        implements ProcessingAware {
    public static final String TAG = "PlanNoteActivity";

    /**
     * Read from the intent extras, where -1 marks a missing value and ends the activity early.
     */
    private int serviceTypeId;
    private int planId;
    /**
     * True when the screen creates a new note. It picks loader 0 over 1 for saves and turns delete
     * into a plain finish.
     */
    private boolean addMode;

    /*
     * Note of the last save or delete request. It is kept in the saved state together with the
     * flags below, so that a request still running when the activity is recreated can be restarted.
     */
    private PlanNote planNoteToSave;

    /**
     * Each flag is true from loader creation until its onLoadFinished. At most one request of each
     * kind runs, because each kind uses a fixed loader id.
     */
    private boolean addingPlanNote = false;
    private boolean updatingPlanNote = false;
    private boolean deletingPlanNote = false;

    protected ApiServiceHelper apiServiceHelper;
    protected PlansApi plansApi;
    protected PlanNotesDataHelper planNotesDataHelper;

    /**
     * Dependencies are taken from the shared factories when the instance is constructed, before
     * any lifecycle callback uses them.
     */
    public PlanNoteActivity() {
        apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
        plansApi = ApiFactory.getInstance().getPlansApi();
        planNotesDataHelper = PlanDataHelperFactory.getInstance().getPlanNotes();
    }

    /**
     * The extra keys match those read in initActivity, and planNote is handed unchanged to
     * PlanNoteFragment.
     */
    public static Intent createIntent(Context context, int pcoServiceTypeId, int planId, PlanNote planNote, boolean addMode) {
        Intent i = new Intent(context, PlanNoteActivity.class);
        i.putExtra("service_type_id", pcoServiceTypeId);
        i.putExtra("plan_id", planId);
        i.putExtra("plan_note", planNote);
        i.putExtra("add_mode", addMode);
        return i;

    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        serviceTypeId = getIntent().getIntExtra("service_type_id", -1);
        planId = getIntent().getIntExtra("plan_id", -1);
        PlanNote planNote = getIntent().getParcelableExtra("plan_note");
        addMode = getIntent().getBooleanExtra("add_mode", false);

        // Finishing before setContentView also skips the bus subscription at the end, so this
        // screen then receives no events.
        if (planId == -1 || serviceTypeId == -1) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }
        setContentView(R.layout.main_no_background);
        setToolbarTitle("");

        // The fragment is added only on a fresh start. On recreation the fragment manager restores
        // it, and the saved flags and note are read instead.
        if (savedInstanceState == null) {
            Fragment f = PlanNoteFragment.newInstance(serviceTypeId, planNote, true);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, f, PlanNoteFragment.TAG);
            ft.commit();
        } else {
            planNoteToSave = savedInstanceState.getParcelable("saved_plan_note_to_save");
            addingPlanNote = savedInstanceState.getBoolean("saved_adding_plan_note", false);
            updatingPlanNote = savedInstanceState.getBoolean("saved_updating_plan_note", false);
            deletingPlanNote = savedInstanceState.getBoolean("saved_deleting_plan_note", false);
        }

        // Runs only after recreation, since the flags start false. initLoader reuses a loader that
        // survived with the same id and redelivers its result; otherwise it calls onCreateLoader
        // with these args, which is why planNoteToSave must have been saved.
        if (addingPlanNote || updatingPlanNote || deletingPlanNote) {
            showProcessing();
            if (deletingPlanNote) {
                Bundle args = new Bundle();
                args.putInt("plan_note_id", planNoteToSave.getId());
                LoaderManager.getInstance(this).initLoader(2, args, deleteLoaderCallbacks);
            } else {
                Bundle args = new Bundle();
                args.putParcelable("plan_note", planNoteToSave);
                if (addingPlanNote) {
                    LoaderManager.getInstance(this).initLoader(0, args, saveLoaderCallbacks);
                } else {
                    LoaderManager.getInstance(this).initLoader(1, args, saveLoaderCallbacks);
                }
            }
        }

        getBus().subscribe(this);
    }

    @Override
    public void showProcessing() {
        // Forwards to every current fragment that implements ProcessingAware, so the spinner lives
        // in the fragments rather than here.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment: fragments) {
                if (fragment instanceof ProcessingAware) {
                    ((ProcessingAware)fragment).showProcessing();
                }
            }
        }
    }

    @Override
    public void hideProcessing() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment: fragments) {
                if (fragment instanceof ProcessingAware) {
                    ((ProcessingAware)fragment).hideProcessing();
                }
            }
        }
    }


    /**
     * Shared by ids 0 and 1; the id passed to onCreateLoader and read back from loader.getId()
     * tells add from update.
     */
    private final LoaderManager.LoaderCallbacks<ApiResponseWrapper> saveLoaderCallbacks =
      new LoaderManager.LoaderCallbacks<ApiResponseWrapper>() {
          @Override
          public Loader<ApiResponseWrapper> onCreateLoader(int id, Bundle args) {
              PlanNote planNote = args.getParcelable("plan_note");
              AsyncTaskLoaderBase<ApiResponseWrapper> loader = null;
              switch(id) {
                  case 0: // add
                      // Setting the flag here, not in the event handler, covers both fresh
                      // requests and restarts after recreation.
                      addingPlanNote = true;
                      loader = new AddPlanNoteLoader(PlanNoteActivity.this, serviceTypeId, planId, planNote, plansApi, planNotesDataHelper);
                      break;
                  case 1: // update
                      updatingPlanNote = true;
                      loader = new UpdatePlanNoteLoader(PlanNoteActivity.this, serviceTypeId, planId, planNote, plansApi, planNotesDataHelper);
                      break;
              }
              showProcessing();
              return loader;
          }

          @Override
          public void onLoadFinished(Loader<ApiResponseWrapper> loader, ApiResponseWrapper data) {
              // On success the plan is refreshed and the activity finishes. A null result
              // is reported with error code -1.
              if (data != null) {
                  if(ApiUtils.getInstance().isSuccessWrapper(data)) {
                      apiServiceHelper.loadPlan(PlanNoteActivity.this, planId, serviceTypeId, organizationDataHelper.getCurrentOrganizationId(PlanNoteActivity.this), true);

                      finish();
                  } else {
                      UserAlertUtils.showAlert(PlanNoteActivity.this, getString(R.string.plan_note_save_failure_message),
                              ApiUtils.getInstance().getErrorMessage(data.responseCode));
                  }
              } else {
                  UserAlertUtils.showAlert(PlanNoteActivity.this, getString(R.string.plan_note_save_failure_message),
                          ApiUtils.getInstance().getErrorMessage(-1));
              }
              // Flags are cleared after either outcome, so a failed save leaves the user on the
              // screen with the alert and no spinner, able to try again.
              switch (loader.getId()) { // id
                  case 0:
                      addingPlanNote = false;
                      break;
                  case 1:
                      updatingPlanNote = false;
                      break;
              }
              hideProcessing();

              // Destroying the finished loader keeps a later initLoader or configuration change
              // from delivering this result a second time.
              LoaderManager.getInstance(PlanNoteActivity.this)
                      .destroyLoader(loader.getId());
          }

          @Override
          public void onLoaderReset(Loader<ApiResponseWrapper> loader) {

          }
      };

    private final LoaderManager.LoaderCallbacks<ApiResponseWrapper> deleteLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<ApiResponseWrapper>() {
                @Override
                public Loader<ApiResponseWrapper> onCreateLoader(int id, Bundle args) {
                    deletingPlanNote = true;
                    // Delete sends only the note id, while saves send the whole note.
                    int planNoteId = args.getInt("plan_note_id");
                    showProcessing();
                    return new DeletePlanNoteLoader(PlanNoteActivity.this, serviceTypeId, planId, planNoteId, plansApi, planNotesDataHelper);
                }

                @Override
                public void onLoadFinished(Loader<ApiResponseWrapper> loader, ApiResponseWrapper data) {
                    // Uses the same outcome handling as saves, with the delete failure text.
                    if (data != null) {
                        if(ApiUtils.getInstance().isSuccessWrapper(data)) {
                            apiServiceHelper.loadPlan(PlanNoteActivity.this, planId, serviceTypeId, organizationDataHelper.getCurrentOrganizationId(PlanNoteActivity.this), true);
                            finish();
                        } else {
                            UserAlertUtils.showAlert(PlanNoteActivity.this, getString(R.string.plan_note_delete_failure_message),
                                    ApiUtils.getInstance().getErrorMessage(data.responseCode));
                        }
                    } else {
                        UserAlertUtils.showAlert(PlanNoteActivity.this, getString(R.string.plan_note_delete_failure_message),
                                ApiUtils.getInstance().getErrorMessage(-1));
                    }
                    // Only one delete loader id exists, so the flag is cleared unconditionally.
                    deletingPlanNote = false;

                    hideProcessing();

                    LoaderManager.getInstance(PlanNoteActivity.this)
                            .destroyLoader(loader.getId());
                }

                @Override
                public void onLoaderReset(Loader<ApiResponseWrapper> loader) {

                }
            };


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read in initActivity; without them a request in flight would
        // lose its spinner and its result after rotation.
        outState.putParcelable("saved_plan_note_to_save", planNoteToSave);
        outState.putBoolean("saved_adding_plan_note", addingPlanNote);
        outState.putBoolean("saved_updating_plan_note", updatingPlanNote);
        outState.putBoolean("saved_deleting_plan_note", deletingPlanNote);
    }

    @Subscribe
    public void onDeletePlanNote(DeletePlanNoteEvent event) {
        // In add mode no delete request is made and the screen simply closes.
        if (!addMode) {
            planNoteToSave = event.planNote; // needed to restore state on rotation or backgrounding
            Bundle args = new Bundle();
            args.putInt("plan_note_id", event.planNote.getId());
            // Unlike initLoader, restartLoader discards any existing loader with id 2 and starts a
            // new request with this note's id.
            LoaderManager.getInstance(this)
                    .restartLoader(2, args, deleteLoaderCallbacks); // delete
        } else {
            finish();
        }
    }

    @Subscribe
    public void onSavePlanNoteEvent(SavePlanNoteEvent event) {
        planNoteToSave = event.planNote; // needed to restore state on rotation or backgrounding
        Bundle args = new Bundle();
        args.putParcelable("plan_note", planNoteToSave);
        // Add mode creates the note through loader 0, otherwise loader 1 updates it; both go
        // through saveLoaderCallbacks.
        if (addMode) {
            LoaderManager.getInstance(this).restartLoader(0, args, saveLoaderCallbacks);
        } else {
            LoaderManager.getInstance(this).restartLoader(1, args, saveLoaderCallbacks);
        }
    }

    @Override
    public String getFragmentTag() {
        // Matches the tag used when the fragment was added in initActivity.
        return PlanNoteFragment.TAG;
    }
}
