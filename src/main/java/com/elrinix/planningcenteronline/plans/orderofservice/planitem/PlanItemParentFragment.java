/*
 * Hosts the plan item form as a child fragment inside a detail container, and turns its save and
 * delete requests into background loaders. Toolbar Save and Delete post initiate events on the
 * scoped bus. Add, update and delete events that arrive on the same bus each start a loader. Each
 * loader's callbacks show the loading indicator, react to the result, destroy the loader and hide
 * the indicator again. The running loader id and the loading flag are saved with the instance
 * state and reattached in onViewCreated. Unsaved-change and isDetailFor checks are answered by the
 * child form, which is looked up by its tag.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.media.MediaActivity;
import com.elrinix.planningcenteronline.plans.ConfirmCloseDirtyPlanDataFragment;
import com.elrinix.planningcenteronline.plans.PlanDataDetailAware;
import com.elrinix.planningcenteronline.plans.PlanDetailParentFragment;
import com.elrinix.planningcenteronline.plans.events.CloseSubContainerDetailEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.AddPlanItemEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.DeletePlanItemEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.InitiatePlanItemDeleteEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.InitiatePlanItemSaveEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemDetailsSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemMediaSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemSongSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.UpdatePlanItemEvent;
import com.elrinix.planningcenteronline.songs.SongActivity;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

/**
 * Satisfies the detail contracts through getPlanTitle, isDetailFor and hasUnsavedChanges, and
 * delegates the last two to the child PlanItemFragment.
 */
public class PlanItemParentFragment
    extends PlanningCenterOnlineBaseFragment
    implements PlanDataDetailAware, PlanDetailParentFragment {

  public static final String TAG = "PlanItemParentFragment";
  /**
   * Saved-state keys are kept apart from the argument keys, so values restored in onCreate
   * override what the arguments supplied.
   */
  private static final String KEY_SAVED_PLAN_ITEM_ID = "saved_plan_item_id";
  private static final String KEY_SAVED_IN_EDIT_MODE = "saved_in_edit_mode";
  /**
   * Loader bookkeeping written in onSaveInstanceState and read back in onViewCreated to reattach a
   * save or delete that was still running.
   */
  private static final String KEY_LOADING_IN_PROGRESS = "saved_loading_in_progress";
  private static final String KEY_CURRENT_LOADER_ID = "saved_current_loader_id";
  private static final String KEY_ORGANIZATION_ID = "organization_id";
  private static final String KEY_SERVICE_TYPE_ID = "service_type_id";
  private static final String KEY_PLAN_ID = "plan_id";
  private static final String KEY_PLAN_ITEM = "plan_item";
  private static final String KEY_PERMISSIONS = "permissions";
  private static final String KEY_PLAN_ITEM_ID = "plan_item_id";
  private static final String KEY_PLAN_ITEM_SONG_ID = "plan_item_song_id";
  private static final String KEY_ORDERED_PLAN_ITEM_IDS = "ordered_plan_item_ids";
  private static final String KEY_IN_EDIT_MODE = "in_edit_mode";

  /**
   * Add and update share planItemSaveCallbacks and are told apart by these ids, while delete has
   * its own callbacks; -1 in currentLoaderId means no loader.
   */
  private static final int LOADER_ID_ADD_PLAN_ITEM = 0;
  private static final int LOADER_ID_UPDATE_PLAN_ITEM = 1;
  private static final int LOADER_ID_DELETE_PLAN_ITEM = 2;

  private int organizationId;
  private int serviceTypeId;
  private int planId;
  /**
   * Starts from the arguments but is replaced by the saved value when the fragment is recreated.
   */
  private int planItemId;
  private int planItemSongId;
  private String permissions;
  private PlanItem planItem;
  /**
   * Handed only to the add loader.
   */
  private ArrayList<Integer> orderedPlanItemIds;
  private boolean inEditMode;

  @BindView(R.id.loading_indicator) View loadingIndicator;
  @BindView(R.id.toolbar) Toolbar toolbar;

  /**
   * Set together by showLoading and cleared together by hideLoading.
   */
  private boolean loadingInProgress;
  private int currentLoaderId = -1;

  protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
  protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
  protected PlanItemsDataHelper planItemsDataHelper = PlanDataHelperFactory.getInstance().getPlanItems();

  private final AppWidgetRepository appWidgetRepository = AppWidgetComponentFactory.getInstance().getRepository();

  /**
   * Packs every value into the arguments bundle, which onCreate reads back, so the values survive
   * fragment recreation.
   */
  public static PlanItemParentFragment newInstance(
      int organizationId,
      int serviceTypeId,
      int planId,
      int planItemId,
      int planItemSongId,
      PlanItem planItem,
      boolean inEditMode,
      String permissions,
      ArrayList<Integer> orderedPlanItemIds
  ) {
    PlanItemParentFragment planDataDetailParentFragment = new PlanItemParentFragment();
    Bundle args = new Bundle();
    args.putInt(KEY_ORGANIZATION_ID, organizationId);
    args.putInt(KEY_SERVICE_TYPE_ID, serviceTypeId);
    args.putInt(KEY_PLAN_ID, planId);
    args.putInt(KEY_PLAN_ITEM_ID, planItemId);
    args.putInt(KEY_PLAN_ITEM_SONG_ID, planItemSongId);
    args.putParcelable(KEY_PLAN_ITEM, planItem);
    args.putBoolean(KEY_IN_EDIT_MODE, inEditMode);
    args.putString(KEY_PERMISSIONS, permissions);
    args.putIntegerArrayList(KEY_ORDERED_PLAN_ITEM_IDS, orderedPlanItemIds);
    planDataDetailParentFragment.setArguments(args);
    return planDataDetailParentFragment;
  }

  @Override
  public String getPlanTitle() {
    return TAG;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    organizationId = getArguments().getInt(KEY_ORGANIZATION_ID);
    serviceTypeId = getArguments().getInt(KEY_SERVICE_TYPE_ID);
    planId = getArguments().getInt(KEY_PLAN_ID);
    planItemId = getArguments().getInt(KEY_PLAN_ITEM_ID);
    planItemSongId = getArguments().getInt(KEY_PLAN_ITEM_SONG_ID);
    planItem = getArguments().getParcelable(KEY_PLAN_ITEM);
    inEditMode = getArguments().getBoolean(KEY_IN_EDIT_MODE);
    permissions = getArguments().getString(KEY_PERMISSIONS);
    orderedPlanItemIds = getArguments().getIntegerArrayList(KEY_ORDERED_PLAN_ITEM_IDS);

    getScopedBus().register(this);
    if (savedInstanceState != null) {
      planItemId = savedInstanceState.getInt(KEY_SAVED_PLAN_ITEM_ID);
      inEditMode = savedInstanceState.getBoolean(KEY_SAVED_IN_EDIT_MODE);
    }
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    toolbar.getMenu().clear();
    toolbar.inflateMenu(R.menu.plan_item_inverted);
    toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View v = inflater.inflate(R.layout.plan_data_detail_parent_fragment, container, false);
    ButterKnife.bind(this, v);
    return v;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.save:
        getScopedBus().post(new InitiatePlanItemSaveEvent());
        return true;
      case R.id.delete:
        getScopedBus().post(new InitiatePlanItemDeleteEvent());
        return true;
      default:
        // Invoke the superclass to handle it.
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Only show save and delete options if user has sufficient permissions
    if (!PermissionHelper.hasLevelAtLeast(permissions, 6)) {
      toolbar.getMenu().clear();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    toolbar.setTitle(R.string.plan_item_title);
    toolbar.setNavigationIcon(R.drawable.ic_plan_detail_close_inverted);
    toolbar.setNavigationOnClickListener(view -> onNavigationClicked(view));
  }

  private void onNavigationClicked(View view) {
    closeDetail();
  }

  private void showDeleteFailedMessage() {
    Toast.makeText(getActivity(), R.string.plan_item_delete_failed_text, Toast.LENGTH_SHORT).show();
  }

  private void showSaveFailedMessage() {
    Toast.makeText(getActivity(), R.string.plan_item_save_failed_text, Toast.LENGTH_SHORT).show();
  }

  /**
   * When the child form reports unsaved changes, a confirmation dialog is shown instead of
   * closing. Otherwise the detail is closed by posting CloseSubContainerDetailEvent.
   */
  private void closeDetail() {
    if (hasUnsavedChanges()) {
      showCloseConfirmation();
    }
    else {
      getScopedBus().post(new CloseSubContainerDetailEvent());
    }
  }

  /**
   * Records the loader id so onSaveInstanceState can persist which loader is running.
   */
  private void showLoading(int loaderId) {
    currentLoaderId = loaderId;
    loadingInProgress = true;
    PCOAnimationUtils.showView(loadingIndicator);
  }

  private void hideLoading() {
    currentLoaderId = -1;
    loadingInProgress = false;
    PCOAnimationUtils.hideView(loadingIndicator);
  }

  private void showCloseConfirmation() {
    ConfirmCloseDirtyPlanDataFragment fragment =
        ConfirmCloseDirtyPlanDataFragment.newInstance(0);
    // Shown in the child fragment manager under the dialog's own TAG.
    fragment.show(getChildFragmentManager(), ConfirmCloseDirtyPlanDataFragment.TAG);
  }

  @SuppressWarnings("unused")
  @Subscribe
  public void onPlanItemSongSelected(PlanItemSongSelectedEvent event) {
    Intent intent = new Intent(getActivity(), SongActivity.class);
    intent.putExtra("organization_id", organizationId);
    intent.putExtra("song_id", event.songId);
    intent.putExtra("song_title", event.songTitle);
    intent.putExtra("allow_editing", true);
    startActivity(intent);
  }

  @SuppressWarnings("unused")
  @Subscribe
  public void onPlanItemMediaSelected(PlanItemMediaSelectedEvent event) {
    Intent intent = new Intent(getActivity(), MediaActivity.class);
    intent.putExtra("organization_id", organizationId);
    intent.putExtra("media_id", event.media.getId());
    intent.putExtra("media_title", event.media.getTitle());
    intent.putExtra("thumbnail_url", event.media.getThumbnailUrl());
    intent.putExtra("image_url", event.media.getImageUrl());
    startActivity(intent);
  }

  @SuppressWarnings("unused")
  @Subscribe
  public void onPlanItemDetailsSelected(PlanItemDetailsSelectedEvent event) {
    Intent intent = new Intent(getActivity(), PlanItemDetailsActivity.class);
    intent.putExtra("details", event.details);
    startActivity(intent);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (savedInstanceState == null) {
      if (planItemSongId != 0) {
        apiServiceHelper.refreshSong(getActivity(), planItemSongId, organizationId, true, true, true, true,
            true);
      }

      apiServiceHelper.refreshServiceType(getActivity(), serviceTypeId, true);

      PlanItemFragment planItemFragment = PlanItemFragment.newInstance(organizationId, serviceTypeId, planId,
          planItemId, planItem, inEditMode, permissions, false);

      FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
      fragmentTransaction.replace(R.id.container, planItemFragment, PlanItemFragment.TAG);
      fragmentTransaction.commit();
    }
    else {
      boolean wasLoading = savedInstanceState.getBoolean(KEY_LOADING_IN_PROGRESS);
      int loaderId = savedInstanceState.getInt(KEY_CURRENT_LOADER_ID);
      // A loader that no longer exists (for example after the process was killed) cannot be
      // reattached, so it is treated as not running.
      if (LoaderManager.getInstance(this).getLoader(loaderId) == null) {
        // Saved id -1 also lands here, because no loader is registered under -1, so the switch
        // falls to default.
        loaderId = -1;
        wasLoading = false;
      }
      if (wasLoading) {
        showLoading(loaderId);
      }
      // reattach to any running loaders
      switch (loaderId) {
        case LOADER_ID_ADD_PLAN_ITEM:
          LoaderManager.getInstance(this).initLoader(LOADER_ID_ADD_PLAN_ITEM, null,
              planItemSaveCallbacks);
          break;
        case LOADER_ID_UPDATE_PLAN_ITEM:
          LoaderManager.getInstance(this).initLoader(LOADER_ID_UPDATE_PLAN_ITEM, null,
              planItemSaveCallbacks);
          break;
        case LOADER_ID_DELETE_PLAN_ITEM:
          LoaderManager.getInstance(this).initLoader(LOADER_ID_DELETE_PLAN_ITEM, null,
              planItemDeleteCallbacks);
          break;
        default:
          // nothing to do here
      }
    }
  }

  /**
   * Stores loading state alongside the plan item id and edit mode, which onCreate and
   * onViewCreated read back.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(KEY_LOADING_IN_PROGRESS, loadingInProgress);
    outState.putInt(KEY_CURRENT_LOADER_ID, currentLoaderId);
    outState.putInt(KEY_SAVED_PLAN_ITEM_ID, planItemId);
    outState.putBoolean(KEY_SAVED_IN_EDIT_MODE, inEditMode);
  }

  @Override
  public boolean isDetailFor(int planItemId) {
    // The id is forwarded to the child form. If the child is not attached yet, this returns
    // false.
    PlanItemFragment planItemFragment =
        (PlanItemFragment) getChildFragmentManager().findFragmentByTag(PlanItemFragment.TAG);
    if (planItemFragment != null) {
      return planItemFragment.isDetailFor(planItemId);
    }
    return false;
  }

  @SuppressWarnings("unused")
  @Subscribe
  public void onAddPlanItem(AddPlanItemEvent event) {
    Bundle args = new Bundle();
    args.putInt("plan_id", event.planId);
    args.putParcelable("plan_item", event.planItem);
    LoaderManager.getInstance(this).initLoader(LOADER_ID_ADD_PLAN_ITEM, args, planItemSaveCallbacks);
  }

  @SuppressWarnings("unused")
  @Subscribe
  public void onUpdatePlanItem(UpdatePlanItemEvent event) {
    Bundle args = new Bundle();
    args.putParcelable("plan_item", event.planItem);
    LoaderManager.getInstance(this).initLoader(LOADER_ID_UPDATE_PLAN_ITEM, args, planItemSaveCallbacks);
  }

  @SuppressWarnings("unused")
  @Subscribe
  public void onDeletePlanItem(DeletePlanItemEvent event) {
    Bundle args = new Bundle();
    args.putInt("plan_item_id", event.planItemId);
    LoaderManager.getInstance(this).initLoader(LOADER_ID_DELETE_PLAN_ITEM, args, planItemDeleteCallbacks);
  }

  /**
   * Delete flow: create a DeletePlanItemLoader for the id carried by the event, then on finish
   * refresh or report failure and tear down.
   */
  private final LoaderManager.LoaderCallbacks<PlanItemRemoveResponse> planItemDeleteCallbacks =
      new LoaderManager.LoaderCallbacks<PlanItemRemoveResponse>() {

        @Override
        public Loader<PlanItemRemoveResponse> onCreateLoader(int id, Bundle args) {
          // The id passed here is LOADER_ID_DELETE_PLAN_ITEM, which showLoading records for saved
          // state.
          showLoading(id);
          int planItemId = args.getInt("plan_item_id");
          return new DeletePlanItemLoader(
              getActivity(),
              serviceTypeId,
              planId,
              planItemId,
              plansApi,
              planItemsDataHelper
          );
        }

        @Override
        public void onLoadFinished(Loader<PlanItemRemoveResponse> loader, PlanItemRemoveResponse loadResult) {
          // A non-null response means the delete succeeded. The plan and the app widget are
          // refreshed before the detail closes.
          if (loadResult != null) {
            apiServiceHelper.loadPlan(getActivity(), planId,
                serviceTypeId, organizationId, true);
            appWidgetRepository.setRefreshing(true, getActivity());
            getScopedBus().post(new CloseSubContainerDetailEvent());
          }
          else {
            showDeleteFailedMessage();
          }
          // Dispose of loader
          LoaderManager.getInstance(PlanItemParentFragment.this).destroyLoader(LOADER_ID_DELETE_PLAN_ITEM);
          hideLoading();
        }

        @Override
        public void onLoaderReset(Loader<PlanItemRemoveResponse> loader) {
        }
      };

  /**
   * Save flow shared by add and update. The loader id picks both the loader class in
   * onCreateLoader and the follow-up in onLoadFinished.
   */
  private final LoaderManager.LoaderCallbacks<Integer> planItemSaveCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
      showLoading(id);
      // Stays null for any id other than add or update.
      AsyncTaskLoaderBase<Integer> loader = null;
      PlanItem planItem;
      switch (id) {
        case LOADER_ID_ADD_PLAN_ITEM:
          // Uses the plan id carried by the event, which shadows the field of the same name.
          int planId = args.getInt("plan_id");
          planItem = args.getParcelable("plan_item");
          loader = new AddAndSavePlanItemLoader(
              getActivity(),
              organizationId,
              serviceTypeId,
              planId,
              planItem,
              orderedPlanItemIds,
              plansApi,
              planItemsDataHelper
          );
          break;
        case LOADER_ID_UPDATE_PLAN_ITEM:
          planItem = args.getParcelable("plan_item");
          loader = new UpdateAndSavePlanItemLoader(
              getActivity(),
              organizationId,
              serviceTypeId,
              planItem,
              plansApi,
              planItemsDataHelper
          );
          break;
      }
      return loader;
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer loadResult) {
      // The id tells an add result from an update result, since both share these callbacks.
      int id = loader.getId();
      switch (id) {
        case LOADER_ID_ADD_PLAN_ITEM:
          if (loadResult != null) {
            apiServiceHelper.loadPlan(getActivity(), planId,
                serviceTypeId, organizationId, true);
            appWidgetRepository.setRefreshing(true, getActivity());
            getScopedBus().post(new CloseSubContainerDetailEvent());
          }
          else {
            showSaveFailedMessage();
          }
          // Dispose of loader
          LoaderManager.getInstance(PlanItemParentFragment.this).destroyLoader(LOADER_ID_ADD_PLAN_ITEM);
          break;
        case LOADER_ID_UPDATE_PLAN_ITEM:
          // Unlike add, a successful update does not call loadPlan. Only the widget is
          // refreshed before closing.
          if (loadResult != null) {
            appWidgetRepository.setRefreshing(true, getActivity());
            getScopedBus().post(new CloseSubContainerDetailEvent());
          }
          else {
            showSaveFailedMessage();
          }
          // Dispose of loader
          LoaderManager.getInstance(PlanItemParentFragment.this).destroyLoader(LOADER_ID_UPDATE_PLAN_ITEM);
          break;
      }
      // Runs for both ids, so the indicator hides whether the save succeeded or failed.
      hideLoading();
    }
  };

  @Override
  public boolean hasUnsavedChanges() {
    PlanItemFragment planItemFragment =
        (PlanItemFragment) getChildFragmentManager().findFragmentByTag(PlanItemFragment.TAG);
    if (planItemFragment != null) {
      return planItemFragment.hasUnsavedChanges();
    }
    return false;
  }

}
