/*
 * Hosts the plan item screen and carries out the add, update and delete requests its fragment
 * posts on the event bus. onInitialize checks the required intent extras, shows PlanItemFragment
 * and starts background loads. Each edit event starts a loader whose id picks the operation: 0
 * adds, 1 updates, 2 deletes. While a loader runs, the fragment is removed and a loading indicator
 * shown; when it finishes, the activity sets a result code, may reload the plan and refresh
 * widgets, then finishes. The loader id, its args and the loading flag go into instance state so
 * recreation resumes the operation.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory;
import com.elrinix.pco.appwidgets.AppWidgetRepository;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.loaders.AddAndSavePlanItemLoader;
import com.elrinix.pco.content.plans.loaders.DeletePlanItemLoader;
import com.elrinix.pco.content.plans.loaders.UpdateAndSavePlanItemLoader;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemRemoveResponse;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.audioplayer.ui.AudioPlayerActivity;
import com.elrinix.planningcenteronline.events.ShowMediaPlayerEvent;
import com.elrinix.planningcenteronline.media.MediaActivity;
import com.elrinix.planningcenteronline.plans.PlanDataEditingActivityBase;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.AddPlanItemEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.DeletePlanItemEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemDetailsSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemMediaSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemSongSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.UpdatePlanItemEvent;
import com.elrinix.planningcenteronline.songs.SongActivity;

import java.util.ArrayList;

import androidx.loader.content.Loader;
import com.squareup.otto.Subscribe;

public class PlanItemActivity extends PlanDataEditingActivityBase {
    public static final String TAG = "PlanItemActivity";

    private int serviceTypeId;

    private int planId;

    /**
     * The view that startLoading animates; assigned in onInitialize before any restored loader
     * calls startLoading.
     */
    private View loadingIndicator;

    /**
     * Set by startLoading and saved, so a recreated activity shows the indicator again.
     */
    private boolean loadingInProgress;

    /**
     * Read from the "disable_audio_file_playing" extra; nothing in this activity reads it yet.
     */
    private boolean disableAudioFilePlaying;

    /**
     * Id of the running loader, or -1 when none has started; -1 matches no case of the restore
     * switch, so nothing is restarted.
     */
    private int currentLoaderId = -1;

    /**
     * Passed unchanged to AddAndSavePlanItemLoader; null when the extra is absent.
     */
    private ArrayList<Integer> orderedPlanItemIds;

    /**
     * Args of the current loader, saved so a recreated activity can create it again.
     */
    private Bundle currentLoaderArgs;

    /**
     * When false, the loaders receive null instead of planItemsDataHelper.
     */
    private boolean savePlanItemChanges;

    /**
     * These helpers come from the factories' getInstance accessors when the activity is
     * constructed.
     */
    protected PlanItemsDataHelper planItemsDataHelper = PlanDataHelperFactory.getInstance().getPlanItems();

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();

    private final AppWidgetRepository appWidgetRepository = AppWidgetComponentFactory.getInstance()
            .getRepository();

    /**
     * Removes the plan item screen, if present, so only the loading indicator is visible while an
     * operation runs.
     */
    private void removePlanItemFragment() {
        Fragment t = getSupportFragmentManager().findFragmentByTag(PlanItemFragment.TAG);
        if (t != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(t);
            transaction.commit();
        }
    }

    /**
     * Called from both onCreateLoader methods and from the restore path; records the id for
     * onSaveInstanceState.
     */
    private void startLoading(int loaderId) {
        currentLoaderId = loaderId;
        loadingInProgress = true;
        PCOAnimationUtils.showLoading(loadingIndicator);
        removePlanItemFragment();
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        organizationId = getIntent().getIntExtra("organization_id", -1);
        serviceTypeId = getIntent().getIntExtra("service_type_id", -1);
        planId = getIntent().getIntExtra("plan_id", -1);
        int planItemId = getIntent().getIntExtra("plan_item_id", -1);
        // 0 means no song. Only a nonzero id triggers loadSongAndScheduledInstances.
        int planItemSongId = getIntent().getIntExtra("plan_item_song_id", 0);
        PlanItem planItem = getIntent().getParcelableExtra("plan_item");
        // Defaults to true when the extra is absent, as does save_plan_item_changes below.
        boolean inEditMode = getIntent().getBooleanExtra("in_edit_mode", true);
        String permissions = getIntent().getStringExtra("permissions");
        orderedPlanItemIds = getIntent().getIntegerArrayListExtra("ordered_plan_item_ids");
        savePlanItemChanges = getIntent().getBooleanExtra("save_plan_item_changes", true);
        disableAudioFilePlaying = getIntent().getBooleanExtra("disable_audio_file_playing", false);

        // If any of the three is missing, the activity ends before content is set and before it
        // registers on the event bus, so no events reach it.
        if (organizationId == -1 || serviceTypeId == -1 || planId == -1) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        setContentView(R.layout.plan_item_main);

        setToolbarTitle(R.string.plan_item_title);

        // First creation only: after recreation the fragment manager restores PlanItemFragment
        // itself, and the background loads are not repeated.
        if (savedInstanceState == null) {
            if (planItemSongId != 0) {
                apiServiceHelper.loadSongAndScheduledInstances(this, planItemSongId, organizationId,
                        true, true, true, true, true);
            }
            apiServiceHelper.loadPlanItemNoteCategories(this, serviceTypeId, true);
            PlanItemFragment t = PlanItemFragment.newInstance(organizationId, serviceTypeId,
                    planId, planItemId, planItem, inEditMode, permissions, true);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag lets removePlanItemFragment and getFragmentTag find this fragment by
            // PlanItemFragment.TAG.
            transaction.replace(R.id.main_container, t, PlanItemFragment.TAG);
            transaction.commit();
        }

        // Must be looked up before the restore block, because startLoading animates it.
        loadingIndicator = findViewById(R.id.loading_indicator);
        if (savedInstanceState != null) {
            // These locals shadow the fields; startLoading writes the id back into the field.
            boolean loadingInProgress = savedInstanceState.getBoolean("saved_loading_in_progress");
            int currentLoaderId = savedInstanceState.getInt("saved_current_loader_id");
            currentLoaderArgs = savedInstanceState.getBundle("saved_current_loader_args");
            if (loadingInProgress) {
                startLoading(currentLoaderId);
            }
            // The saved id selects the callbacks: 0 and 1 share planItemLoaderCallbacks, 2 uses
            // removePlanItemLoaderCallbacks. The saved original args are passed.
            switch (currentLoaderId) {
                case 0:
                    // initLoader reattaches the callbacks to a loader that survived recreation;
                    // otherwise it calls onCreateLoader with the saved args, which runs
                    // startLoading again.
                    LoaderManager.getInstance(this).initLoader(0, currentLoaderArgs, planItemLoaderCallbacks);
                    break;
                case 1:
                    LoaderManager.getInstance(this).initLoader(1, currentLoaderArgs, planItemLoaderCallbacks);
                    break;
                case 2:
                    LoaderManager.getInstance(this).initLoader(2, currentLoaderArgs, removePlanItemLoaderCallbacks);
                    break;
            }

        }
        // Registration comes last, so subscriber methods only run once the screen and any restored
        // loader are set up.
        getEventBus().register(this);
    }

    @Subscribe
    public void onAddPlanItem(AddPlanItemEvent event) {
        // Uses the event's service type and plan ids but the activity's organization id; loader 0
        // performs the add.
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", event.serviceTypeId);
        args.putInt("plan_id", event.planId);
        args.putParcelable("plan_item", event.planItem);
        // If loader 0 already exists, initLoader reuses it and ignores these args instead of
        // starting a second add.
        LoaderManager.getInstance(this).initLoader(0, args, planItemLoaderCallbacks);
    }

    @Subscribe
    public void onDeletePlanItem(DeletePlanItemEvent event) {
        // Delete uses the activity's own service type and plan ids together with the event's item
        // id.
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", event.planItemId);
        LoaderManager.getInstance(this).initLoader(2, args, removePlanItemLoaderCallbacks);
    }

    @Subscribe
    public void onPlanItemDetailsSelected(PlanItemDetailsSelectedEvent event) {
        Intent i = new Intent(this, PlanItemDetailsActivity.class);
        i.putExtra("details", event.details);
        startActivity(i);
    }

    @Subscribe
    public void onPlanItemMediaSelected(PlanItemMediaSelectedEvent event) {
        Intent i = new Intent(this, MediaActivity.class);
        i.putExtra("organization_id", organizationId);
        i.putExtra("media_id", event.media.getId());
        i.putExtra("media_title", event.media.getTitle());
        i.putExtra("thumbnail_url", event.media.getThumbnailUrl());
        i.putExtra("image_url", event.media.getImageUrl());
        startActivity(i);
    }

    @Subscribe
    public void onPlanItemSongSelected(PlanItemSongSelectedEvent event) {
        Intent i = new Intent(this, SongActivity.class);
        i.putExtra("organization_id", organizationId);
        i.putExtra("song_id", event.songId);
        i.putExtra("song_title", event.songTitle);
        // Songs opened from here always allow editing.
        i.putExtra("allow_editing", true);
        startActivity(i);
    }

    @Subscribe
    public void onShowMediaPlayer(ShowMediaPlayerEvent event) {
        Intent i = new Intent(this, AudioPlayerActivity.class);
        // Together with CLEAR_TOP this brings an existing player to the front and clears the
        // activities above it, instead of stacking a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Subscribe
    public void onUpdatePlanItem(UpdatePlanItemEvent event) {
        // Unlike add, no plan id is passed; loader 1 gets only the organization, the service type
        // and the plan item.
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", event.serviceTypeId);
        args.putParcelable("plan_item", event.planItem);
        LoaderManager.getInstance(this).initLoader(1, args, planItemLoaderCallbacks);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onInitialize reads these values back to resume loading after recreation.
        outState.putBoolean("saved_loading_in_progress", loadingInProgress);
        outState.putInt("saved_current_loader_id", currentLoaderId);
        // The args are saved so a restore that has to recreate the loader issues the same request.
        outState.putBundle("saved_current_loader_args", currentLoaderArgs);
    }

    @Override
    public String getFragmentTag() {
        return PlanItemFragment.TAG;
    }

    /**
     * Shared by loader 0 (add) and loader 1 (update); both deliver an Integer plan item id, and a
     * null result is treated as failure.
     */
    private final LoaderManager.LoaderCallbacks<Integer> planItemLoaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            // Runs whenever a loader is actually created, including after recreation, so the
            // indicator and saved args are set up each time.
            startLoading(id);
            currentLoaderArgs = args;

            AsyncTaskLoaderBase<Integer> loader;

            switch (id) {
                case 0:
                    int organizationId = args.getInt("organization_id");
                    int serviceTypeId = args.getInt("service_type_id");
                    int planId = args.getInt("plan_id");
                    PlanItem pi = args.getParcelable("plan_item");
                    loader = new AddAndSavePlanItemLoader(PlanItemActivity.this, organizationId,
                            serviceTypeId, planId, pi, orderedPlanItemIds, plansApi,
                            savePlanItemChanges ? planItemsDataHelper : null);
                    break;
                case 1:
                    organizationId = args.getInt("organization_id");
                    serviceTypeId = args.getInt("service_type_id");
                    pi = args.getParcelable("plan_item");
                    loader = new UpdateAndSavePlanItemLoader(PlanItemActivity.this, organizationId,
                            serviceTypeId, pi, plansApi, savePlanItemChanges ? planItemsDataHelper : null);
                    break;
                default:
                    // Any other id yields no loader; only ids 0 and 1 are paired with these
                    // callbacks.
                    loader = null;
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer planItemId) {
            // The finished loader's id, not currentLoaderId, picks the branch.
            int id = loader.getId();

            switch (id) {
                case 0:
                    // A null id means the add failed, giving result 5 and no refresh. Success
                    // gives 4 and refreshes both the plan and the widgets.
                    if (planItemId != null) {
                        setResult(4);
                        // planId, serviceTypeId and organizationId here are the activity's fields
                        // from the intent, not the loader's args.
                        apiServiceHelper.loadPlan(PlanItemActivity.this,
                                planId, serviceTypeId, organizationId, true);
                        appWidgetRepository.setRefreshing(true, PlanItemActivity.this);
                    } else {
                        setResult(5);
                    }
                    // Destroyed before finishing so LoaderManager neither holds nor redelivers the
                    // finished result.
                    LoaderManager.getInstance(PlanItemActivity.this).destroyLoader(0);
                    finish();
                    break;
                case 1:
                    // Update success gives 6 and refreshes widgets but, unlike add, does not
                    // reload the plan; a null id gives 7.
                    if (planItemId != null) {
                        setResult(6);
                        appWidgetRepository.setRefreshing(true, PlanItemActivity.this);
                    } else {
                        setResult(7);
                    }
                    LoaderManager.getInstance(PlanItemActivity.this).destroyLoader(1);
                    finish();
                    break;
            }

        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {
            loader.getId();
        }
    };

    /**
     * Callbacks for loader 2 only, which deletes one plan item; a null response means failure.
     */
    private final LoaderManager.LoaderCallbacks<PlanItemRemoveResponse> removePlanItemLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<PlanItemRemoveResponse>() {
        @Override
        public Loader<PlanItemRemoveResponse> onCreateLoader(int id, Bundle args) {
            // Same bookkeeping as in planItemLoaderCallbacks, so a delete also resumes after
            // recreation.
            startLoading(id);
            currentLoaderArgs = args;
            int serviceTypeId = args.getInt("service_type_id");
            int planId = args.getInt("plan_id");
            int planItemId = args.getInt("plan_item_id");
            return new DeletePlanItemLoader(PlanItemActivity.this, serviceTypeId, planId, planItemId,
                    plansApi, savePlanItemChanges ? planItemsDataHelper : null);
        }

        @Override
        public void onLoadFinished(Loader<PlanItemRemoveResponse> loader, PlanItemRemoveResponse result) {
            // On success the caller gets result 2 with the plan id and the removed item's id from
            // the response, and the plan and widgets are refreshed; failure gives 3 with no data.
            if (result != null) {
                Intent i = new Intent();
                i.putExtra("plan_id", planId);
                i.putExtra("plan_item_id", result.getId());
                setResult(2, i);
                apiServiceHelper.loadPlan(PlanItemActivity.this,
                        planId, serviceTypeId, organizationId, true);
                appWidgetRepository.setRefreshing(true, PlanItemActivity.this);
            } else {
                setResult(3);
            }
            // Cleared before finishing, as with loaders 0 and 1.
            LoaderManager.getInstance(PlanItemActivity.this).destroyLoader(2);
            finish();
        }

        @Override
        public void onLoaderReset(Loader<PlanItemRemoveResponse> loader) {
        }
    };
}
