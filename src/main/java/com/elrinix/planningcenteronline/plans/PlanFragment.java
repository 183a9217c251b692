/*
 * Hosts one plan's screen and sends its detail requests either into a right-hand drawer pane
 * inside this fragment or into separate activities, depending on a multipane boolean resource.
 * onCreate reads the organization, service type and plan ids from the arguments and registers on
 * the scoped bus. onCreateView binds views and restores the pane flags, and onViewCreated installs
 * the section navigation children and starts a loader that keeps the current Plan for
 * next/previous navigation. Before replacing a visible detail pane, the show handlers ask the
 * shown child fragment whether it has unsaved changes; if it does, they show a confirmation dialog
 * instead, and the matching Confirm event opens the detail without that check. The expanded and
 * detail-showing flags survive configuration changes through the saved state, and a change of
 * layout mode since the save is handed to the parent fragment.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.plans.PlansApiConstants;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.activities.CurrentPlayListItemVisibilityController;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils;
import com.elrinix.planningcenteronline.audioplayer.events.CurrentPlayListItemVisibilityChangedEvent;
import com.elrinix.planningcenteronline.audioplayer.ui.AudioPlayerActivity;
import com.elrinix.planningcenteronline.events.ShowMediaPlayerEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.people.profile.events.ShowPersonProfileEvent;
import com.elrinix.planningcenteronline.plans.events.CloseSubContainerDetailEvent;
import com.elrinix.planningcenteronline.plans.events.ConfirmShowImportPeopleFromTemplateDetailEvent;
import com.elrinix.planningcenteronline.plans.events.ConfirmShowPlanItemDetailEvent;
import com.elrinix.planningcenteronline.plans.events.ConfirmShowPlanNoteDetailEvent;
import com.elrinix.planningcenteronline.plans.events.ConfirmShowPlanPersonDetailEvent;
import com.elrinix.planningcenteronline.plans.events.ConfirmShowPlanPositionDetailEvent;
import com.elrinix.planningcenteronline.plans.events.ConfirmShowPlanTimeDetailEvent;
import com.elrinix.planningcenteronline.plans.events.ContractSubContainerEvent;
import com.elrinix.planningcenteronline.plans.events.PlanOpenMediaPlayerEvent;
import com.elrinix.planningcenteronline.plans.events.PlanPlanForMusicStandSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.PlanRefreshEvent;
import com.elrinix.planningcenteronline.plans.events.PlanSectionRefreshEvent;
import com.elrinix.planningcenteronline.plans.events.ShowNextPlanEvent;
import com.elrinix.planningcenteronline.plans.events.ShowOpenInAppMenuEvent;
import com.elrinix.planningcenteronline.plans.events.ShowPlanItemDetailEvent;
import com.elrinix.planningcenteronline.plans.events.ShowPlanNoteDetailEvent;
import com.elrinix.planningcenteronline.plans.events.ShowPlanPersonDetailEvent;
import com.elrinix.planningcenteronline.plans.events.ShowPlanPersonProfileEvent;
import com.elrinix.planningcenteronline.plans.events.ShowPlanTimeDetailEvent;
import com.elrinix.planningcenteronline.plans.events.ShowPreviousPlanEvent;
import com.elrinix.planningcenteronline.plans.live.OpenLiveInBrowserOptionFragment;
import com.elrinix.planningcenteronline.plans.live.PlanLiveActivity;
import com.elrinix.planningcenteronline.plans.live.events.OpenLiveInBrowserEvent;
import com.elrinix.planningcenteronline.plans.live.events.PlanLiveSelectedEvent;
import com.elrinix.planningcenteronline.plans.notes.PlanNoteActivity;
import com.elrinix.planningcenteronline.plans.notes.PlanNoteParentFragment;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.PlanItemActivity;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.PlanItemParentFragment;
import com.elrinix.planningcenteronline.plans.people.events.ImportPeopleFromTemplateEvent;
import com.elrinix.planningcenteronline.plans.people.events.PlanPositionSelectedEvent;
import com.elrinix.planningcenteronline.plans.people.events.SchedulePeopleEvent;
import com.elrinix.planningcenteronline.plans.people.events.SendMessagesEvent;
import com.elrinix.planningcenteronline.plans.people.neededpositions.PlanPositionActivity;
import com.elrinix.planningcenteronline.plans.people.neededpositions.PlanPositionParentFragment;
import com.elrinix.planningcenteronline.plans.people.planperson.PlanPersonActivity;
import com.elrinix.planningcenteronline.plans.people.planperson.PlanPersonParentFragment;
import com.elrinix.planningcenteronline.plans.people.schedule.SchedulePeopleActivity;
import com.elrinix.planningcenteronline.plans.people.sendmessages.PlanPeopleMessageFilterActivity;
import com.elrinix.planningcenteronline.plans.templates.ImportPlanTemplateActivity;
import com.elrinix.planningcenteronline.plans.templates.ImportPlanTemplateParentFragment;
import com.elrinix.planningcenteronline.plans.times.PlanTimeActivity;
import com.elrinix.planningcenteronline.plans.times.PlanTimeParentFragment;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.squareup.otto.Subscribe;

/**
 * Serves as both the custom action bar handler and the sub-container host: the bar's full-screen
 * toggle drives the summary pane, and the PlanSubContainerAware queries report the drawer pane's
 * state and unsaved edits to callers.
 */
public class PlanFragment extends PlanningCenterOnlineBaseFragment implements PlanCustomActionBarHandler, PlanSubContainerAware {
	public static final String CLASS_NAME = PlanFragment.class.getName();

	/**
	 * Read from the arguments in onCreate and passed unchanged to every detail pane, activity and
	 * navigation fragment this class creates.
	 */
	private int organizationId;

	private int serviceTypeId;

	/**
	 * Starts from the arguments, can be overridden by saved state in onCreateView, and is replaced
	 * by next/previous navigation; the loader and the audio ContextProvider read this field at
	 * call time, so both follow those changes.
	 */
	private int planId;

	/**
	 * Section tab index to preselect when the first navigation is installed; -1 means no
	 * preference, and resetPendingPosition restores -1 after one use so a later navigation does
	 * not reuse it.
	 */
	private int pendingPosition = -1;

	/**
	 * May be null when the inflated layout has no drawer, so every use checks for null first.
	 */
	@BindView(R.id.plan_drawer_layout)
	protected DrawerLayout planDrawerLayout;

	/**
	 * Its visibility alone decides isSubContainerVisible; when the layout lacks this view, every
	 * pane query returns false.
	 */
	@BindView(R.id.plan_sub_container_detail_pane)
	protected View planSubContainerDetailPane;

	/**
	 * Hidden while subContainerExpanded is true and shown otherwise; both onCreateView and the
	 * collapse/expand methods keep it in step with that flag.
	 */
	@BindView(R.id.plan_summary_pane)
	protected View planSummaryPane;


	/**
	 * Scoped to this fragment, so it survives configuration changes; reset before a refresh and
	 * before switching to another plan so stale section data is not reused.
	 */
	private PlanViewModel planViewModel;

	/**
	 * Built in onCreate with contextProvider and bound to the player service when the media player
	 * is opened while the current play list item is not visible.
	 */
	private PlanAudioPlayerServiceConnection audioPlayerServiceConnection;

	/**
	 * Only non-null between showCustomActionBar and hideCustomActionBar; collapseSummaryPane and
	 * expandSummaryPane skip it when null.
	 */
	private View summarySectionActionBarView;

	/**
	 * Same lifetime as summarySectionActionBarView; its icon shows expand while the summary is
	 * visible and contract while it is hidden.
	 */
	private ImageView fullScreenToggle;

	protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();

	/**
	 * Supplies the Plan loader created in planLoaderCallbacks.
	 */
	protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();

	protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

	protected ServiceTypesDataHelper serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().getServiceTypesDataHelper();

	protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

	/**
	 * Last non-null Plan from the loader; it stays null until the first load, so next/previous
	 * requests before then do nothing.
	 */
	private Plan plan;

	/**
	 * Fixed in onCreate from the resource, so each fragment instance uses a single layout mode for
	 * its whole life.
	 */
	private boolean multiPane;

	/**
	 * True only when restored state was saved in the other layout mode; onViewCreated then hands
	 * the plan to the parent instead of building navigation here.
	 */
	private boolean savedMultiPane = false;

	/**
	 * True hides the summary pane and summary action bar section so the sub container fills the
	 * screen; saved and restored across configuration changes.
	 */
	private boolean subContainerExpanded = false;

	/**
	 * Set by openSubContainer and cleared by closeDetailPane; isSubContainerShown also requires
	 * the pane view to be visible, so a stale true flag alone does not report a shown pane.
	 */
	private boolean subContainerDetailShowing = false;

	/**
	 * Cached from the hosting activity when the view is created and on each visibility-changed
	 * event; onPlanOpenMediaPlayer uses it to pick between reopening the player activity and
	 * binding the service.
	 */
	private boolean currentPlayListItemVisible = false;

	public PlanFragment() {
		// Required empty public constructor
	}

	/**
	 * Bundle keys must match the ones onCreate reads with requireArguments; ids left out would
	 * read back as 0.
	 */
	public static PlanFragment newInstance(int organizationId, int serviceTypeId, int planId) {
		PlanFragment fragment = new PlanFragment();

		Bundle args = new Bundle();
		args.putInt("organization_id", organizationId);
		args.putInt("service_type_id", serviceTypeId);
		args.putInt("plan_id", planId);

		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Argument reads use requireArguments, so a fragment created without newInstance fails here
	 * instead of running with missing ids.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		organizationId = requireArguments().getInt("organization_id");
		serviceTypeId = requireArguments().getInt("service_type_id");
		planId = requireArguments().getInt("plan_id");

		if (savedInstanceState != null) {
			// multipane state restoration
			boolean savedState = savedInstanceState.getBoolean("saved_multipane");
			// Compares the saved mode with the current resource; for example, saved true and now
			// false yields true, meaning the layout mode changed during the configuration change.
			savedMultiPane = savedState != isMultiPane();
		}

		multiPane = isMultiPane();

		// Uses this fragment as the ViewModelStoreOwner, so the same PlanViewModel comes back
		// after recreation.
		planViewModel = new ViewModelProvider(this).get(PlanViewModel.class);

		// contextProvider is a field initializer and runs at construction, so it already exists
		// here even though it is declared later in the class.
		audioPlayerServiceConnection = new PlanAudioPlayerServiceConnection(contextProvider);
		// Registering in onCreate means @Subscribe handlers can receive events before the view
		// exists; handlers that touch views null-check them or go through methods that do.
		getScopedBus().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// isSubContainerReady also needs getView() to be non-null, which only holds after this
		// method returns the root view.
		ready = true;

		View rootView = inflater.inflate(R.layout.plan, container, false);
		ButterKnife.bind(this, rootView);

		// The transparent scrim keeps the summary readable behind the open drawer, and the shadow
		// drawable is attached to the right edge where the detail drawer opens.
		if (planDrawerLayout != null) {
			// transparent scrim
			planDrawerLayout.setScrimColor(Color.TRANSPARENT);
			// drawer shadow on the right side
			planDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_right, Gravity.RIGHT);
		}

		// The saved planId wins over the argument because next/previous navigation may have moved
		// to another plan; the current value is kept if the key is missing.
		if (savedInstanceState != null) {
			planId = savedInstanceState.getInt("plan_id", planId);
			subContainerExpanded = savedInstanceState.getBoolean("saved_sub_container_expanded", false);
			subContainerDetailShowing = savedInstanceState.getBoolean("saved_sub_container_detail_showing", false);
		}

		// Restores summary pane visibility from the saved expanded flag so the first frame already
		// matches the full-screen toggle state.
		if (planSummaryPane != null) {
			if (subContainerExpanded) {
				planSummaryPane.setVisibility(View.GONE);
			} else {
				planSummaryPane.setVisibility(View.VISIBLE);
			}
		}

		// Animated layout changes are enabled only on the multipane container; single pane does
		// not use that container here.
		if (multiPane) {
            PCOAnimationUtils.enableLayoutTransitions((ViewGroup) rootView.findViewById(R.id.plan_multi_pane_container));
		}
		// Seeds currentPlayListItemVisible; afterwards onCurrentPlayListItemVisibilityChanged
		// keeps it current.
		if (getActivity() instanceof CurrentPlayListItemVisibilityController) {
			updateCurrentPlayListVisibility((CurrentPlayListItemVisibilityController)getActivity());
		}

		return rootView;
	}

	/**
	 * Logs one "View Plan" analytics event when the base fragment initializes this one.
	 */
	@Override
	protected void onInitialize() {
		AnalyticsManager.getInstance().trackItemEvent(getActivity(), PlanFragment.class, "View Plan", null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// handle configuration changes to restore state of multipane layout
		if (savedMultiPane
				&& (getParentFragment() != null)
				&& (getParentFragment() instanceof MultipanePlanModeChangeHandler)) {
			((MultipanePlanModeChangeHandler) getParentFragment()).onPlanModeChanged(organizationId, serviceTypeId, planId);
		} else {
			// With no saved state, navigation children are built here using any pending tab index;
			// with saved state the child FragmentManager restores the existing children, so they
			// are not replaced.
			if (savedInstanceState == null && !isReady()) {

				showSectionNavigation(planId, pendingPosition);

				resetPendingPosition();
			}

			// Loader id 0 is shared with restartLoader in next/previous navigation; initLoader
			// reattaches an existing loader after recreation instead of creating a second one.
			LoaderManager.getInstance(this).initLoader(0, null, planLoaderCallbacks);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Ends any running action mode so it does not stay on screen after the fragment stops.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (actionBarController != null) {
			actionBarController.finishActionMode();
		}
	}

	/**
	 * Clears the title so the custom view takes its place, then looks up the summary section and
	 * toggle inside the supplied bar view and matches their state to subContainerExpanded, so a
	 * restored expanded state shows the bar correctly.
	 */
	@Override
	public void showCustomActionBar(View view) {

		if (actionBarController != null) {
			actionBarController.setTitle("");
			actionBarController.showCustomActionBarView(view);
		}

		summarySectionActionBarView = ViewUtils.findView(view, R.id.plan_summary_action_bar_section);
		if (summarySectionActionBarView != null) {
			if (subContainerExpanded) {
				summarySectionActionBarView.setVisibility(View.GONE);
			} else {
				summarySectionActionBarView.setVisibility(View.VISIBLE);
			}
		}

		fullScreenToggle = (ImageView) ViewUtils.findView(view, R.id.full_screen_toggle);
		if (fullScreenToggle != null) {
			if (subContainerExpanded) {
				fullScreenToggle.setImageResource(R.drawable.ic_action_main_view_contract);
			} else {
				fullScreenToggle.setImageResource(R.drawable.ic_action_main_view_expand);
			}
			// Clicking flips the summary pane through toggleSummaryPane, which also updates this
			// icon.
			fullScreenToggle.setOnClickListener(this::onFullScreenToggleClick);
		}

		View openInApp = ViewUtils.findView(view, R.id.open_in_app);
		if (openInApp != null) {
			openInApp.setOnClickListener(this::onOpenInAppClick);
		}
	}

	/**
	 * Restores the plain title and drops the bar view references so later collapse or expand calls
	 * stop updating views that are no longer shown.
	 */
	@Override
	public void hideCustomActionBar() {
		if (actionBarController != null) {
			actionBarController.setTitleResource(R.string.plan_title);
			actionBarController.finishActionMode();
		}
		summarySectionActionBarView = null;

		fullScreenToggle = null;
	}

	private void onFullScreenToggleClick(View anchor) {
		toggleSummaryPane();
	}

	/**
	 * Posts the clicked view with the event so a listener can anchor its menu to it.
	 */
	private void onOpenInAppClick(View anchor) {
		getScopedBus().post(new ShowOpenInAppMenuEvent(anchor));
	}


	/**
	 * Registered as a field initializer because AndroidX requires result launchers to be
	 * registered before the fragment is created; only the plan item activity is started through
	 * it, so only its result codes reach handleDetailResult.
	 */
	private final ActivityResultLauncher<Intent> importPlanItemLauncher = registerForActivityResult(
			new StartActivityForResult(), result -> {
				handleDetailResult(result);
			}
	);

	/**
	 * Reads the layout-dependent resource; it needs an attached fragment, which holds when
	 * onCreate calls it.
	 */
	private boolean isMultiPane() {
		return getResources().getBoolean(R.bool.multipane_plan);
	}

	public int getPlanId() {
		return planId;
	}

	/**
	 * Reports false when the layout has no detail pane view.
	 */
	public boolean isSubContainerVisible() {
		return planSubContainerDetailPane != null && planSubContainerDetailPane.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean isSubContainerShown() {
		// Needs both the flag set by openSubContainer and a visible pane view.
		return subContainerDetailShowing && isSubContainerVisible();
	}

	@Override
	public boolean isSubContainerReady() {
		// True once onCreateView has run and the root view is attached to this fragment.
		return ready && getView() != null;
	}

	@Override
	public boolean isPlanInEditMode() {
		// Edit mode is reported whenever the shown detail has unsaved changes, using the same
		// check the show handlers use before replacing the pane.
		return isDirtyDetailShowing();
	}

	/**
	 * Mirrors handleBackPress without acting: single pane consumes only with child back-stack
	 * entries, multipane whenever the detail pane is visible.
	 */
	@Override
	public boolean canHandleBackPress() {
		if (!multiPane) {
			return getChildFragmentManager().getBackStackEntryCount() > 0;
		}
		return isSubContainerVisible();
	}

	/**
	 * In multipane, a request for the time already shown is ignored; otherwise the pane is
	 * replaced directly when it is hidden or clean, and a confirm dialog is shown when it holds
	 * unsaved changes. Single pane always starts PlanTimeActivity.
	 */
	@Subscribe
	public void onShowPlanTimeDetail(ShowPlanTimeDetailEvent event) {
		if (multiPane) {
			if (!isDetailShowingFor(PlanTimeParentFragment.TAG, event.planTime.getId())) {
				// check for dirty data before replacing pane and show confirm navigation away dialog
				if (!isSubContainerVisible() || !isDirtyDetailShowing()) {
					showPlanTimeDetailPane(event.serviceTypeId, event.planId,
							event.planTime, event.inEditMode, event.serviceTimesDisabled);
				} else {
					showConfirmPlanTimeDetail(event.serviceTypeId, event.planId,
							event.planTime, event.inEditMode, event.serviceTimesDisabled);
				}
			}
		} else {
			startPlanTimeActivity(event.serviceTypeId, event.planId,
					event.planTime, event.inEditMode, event.serviceTimesDisabled);
		}
	}

	/**
	 * Same decision as onShowPlanTimeDetail, keyed on the note id and PlanNoteParentFragment's
	 * tag.
	 */
	@Subscribe
	public void onShowPlanNoteDetail(ShowPlanNoteDetailEvent event) {
		if (multiPane) {
			if (!isDetailShowingFor(PlanNoteParentFragment.TAG, event.planNote.getId())) {
				// check for dirty data before replacing pane and show confirm navigation away dialog
				if (!isSubContainerVisible() || !isDirtyDetailShowing()) {
					showPlanNoteDetailPane(event.serviceTypeId, event.planId, event.planNote, event.addMode);
				} else {
					showConfirmPlanNoteDetail(event.serviceTypeId, event.planId, event.planNote, event.addMode);
				}
			}
		} else {
			startPlanNoteActivity(event.serviceTypeId, event.planId, event.planNote, event.addMode);
		}
	}

	/**
	 * Arrives after the user confirms leaving unsaved data, so it opens the detail without
	 * repeating the duplicate or dirty checks.
	 */
	@Subscribe
	public void onConfirmShowPlanTimeDetail(ConfirmShowPlanTimeDetailEvent event) {
		if (multiPane) {
			showPlanTimeDetailPane(event.serviceTypeId, event.planId, event.planTime, event.inEditMode, event.serviceTimesDisabled);
		} else {
			startPlanTimeActivity(event.serviceTypeId, event.planId, event.planTime, event.inEditMode, event.serviceTimesDisabled);
		}
	}

	/**
	 * Confirmed counterpart of onShowPlanNoteDetail; it skips the checks for the same reason.
	 */
	@Subscribe
	public void onConfirmShowPlanNoteDetail(ConfirmShowPlanNoteDetailEvent event) {
		if (multiPane) {
			showPlanNoteDetailPane(event.serviceTypeId, event.planId, event.planNote, event.addMode);
		} else {
			startPlanNoteActivity(event.serviceTypeId, event.planId, event.planNote, event.addMode);
		}
	}

	/**
	 * Starts through importPlanItemLauncher rather than startActivity so the activity's failure
	 * result codes can raise toasts in handleDetailResult.
	 */
	private void startPlanItemActivity(int organizationId, int serviceTypeId, int planId,
											  int planItemId, int planItemSongId, PlanItem planItem,
											  boolean inEditMode, String permissions, ArrayList<Integer> orderedPlanItemIds) {
		Intent intent = new Intent(getActivity(), PlanItemActivity.class);
		intent.putExtra("organization_id", organizationId);
		intent.putExtra("service_type_id", serviceTypeId);
		intent.putExtra("plan_id", planId);
		intent.putExtra("plan_item_id", planItemId);
		intent.putExtra("plan_item_song_id", planItemSongId);
		intent.putExtra("plan_item", planItem);
		intent.putExtra("in_edit_mode", inEditMode);
		intent.putExtra("permissions", permissions);
		intent.putExtra("ordered_plan_item_ids", orderedPlanItemIds);
		importPlanItemLauncher.launch(intent);
	}

	private void startPlanNoteActivity(int serviceTypeId, int planId,
											  PlanNote planNote, boolean addMode) {
		// PlanNoteActivity.createIntent builds the extras, so the note screen's keys are not
		// repeated here.
		Intent intent = PlanNoteActivity.createIntent(getActivity(), serviceTypeId, planId, planNote, addMode);
		startActivity(intent);
	}

	/**
	 * The extra keys must match what PlanTimeActivity reads; there is no result callback, so
	 * failures there raise no toast here.
	 */
	private void startPlanTimeActivity(int serviceTypeId, int planId,
										  PlanTime planTime, boolean inEditMode, boolean serviceTimesDisabled) {
		Intent intent = new Intent(getActivity(), PlanTimeActivity.class);
		intent.putExtra("service_type_id", serviceTypeId);
		intent.putExtra("plan_id", planId);
		intent.putExtra("plan_time", planTime);
		intent.putExtra("in_edit_mode", inEditMode);
		intent.putExtra("service_times_disabled", serviceTimesDisabled);
		startActivity(intent);
	}

	/**
	 * Opens and locks the drawer first, then replaces whatever detail the pane holds; the tag lets
	 * findFragmentByTags locate it, and no back stack entry is added, so back in multipane goes
	 * through handleBackPress.
	 */
	private void showPlanItemDetailPane(int organizationId, int serviceTypeId, int planId,
										int planItemId, int planItemSongId, PlanItem planItem,
										boolean inEditMode, String permissions, ArrayList<Integer> orderedPlanItemIds) {

		openSubContainer();

		PlanItemParentFragment planItemParentFragment = PlanItemParentFragment.newInstance(
				organizationId, serviceTypeId, planId, planItemId, planItemSongId, planItem,
				inEditMode, permissions, orderedPlanItemIds);

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.plan_sub_container_detail_pane,
				planItemParentFragment,
				PlanItemParentFragment.TAG);
		transaction.commit();
	}

	/**
	 * Same three-way decision as the other show handlers, keyed on planItemId; note that the
	 * event's ordered ids field is named orderPlanItemIds while the confirm event's is
	 * orderedPlanItemIds.
	 */
	@Subscribe
	public void onShowPlanItemDetail(ShowPlanItemDetailEvent event) {
		if (multiPane) {
			if (!isDetailShowingFor(PlanItemParentFragment.TAG, event.planItemId)) {
				// check for dirty data before replacing pane and show confirm navigation away dialog
				if (!isSubContainerVisible() || !isDirtyDetailShowing()) {
					showPlanItemDetailPane(event.organizationId, event.serviceTypeId, event.planId,
							event.planItemId, event.planItemSongId, event.planItem, event.inEditMode,
							event.permissions, event.orderPlanItemIds);
				} else {
					showConfirmPlanItemDetail(event.organizationId, event.serviceTypeId, event.planId,
							event.planItemId, event.planItemSongId, event.planItem,
							event.inEditMode, event.permissions, event.orderPlanItemIds);
				}
			}
		} else {
			startPlanItemActivity(event.organizationId, event.serviceTypeId,
					event.planId, event.planItemId, event.planItemSongId, event.planItem,
					event.inEditMode, event.permissions, event.orderPlanItemIds);
		}
	}

	/**
	 * Confirmed path: opens the plan item detail directly in the current layout mode.
	 */
	@Subscribe
	public void onConfirmShowPlanItemDetail(ConfirmShowPlanItemDetailEvent event) {
		if (multiPane) {
			showPlanItemDetailPane(event.organizationId, event.serviceTypeId,
					event.planId, event.planItemId, event.planItemSongId, event.planItem,
					event.inEditMode, event.permissions, event.orderedPlanItemIds);
		} else {
			startPlanItemActivity(event.organizationId, event.serviceTypeId,
					event.planId, event.planItemId, event.planItemSongId, event.planItem,
					event.inEditMode, event.permissions, event.orderedPlanItemIds);
		}
	}

	/**
	 * Sends the user to install the companion app: a store-specific market URI is tried first and,
	 * if no activity can handle it, a web page URI is opened instead; the store chosen depends on
	 * PlansUtils.isAmazonDevice().
	 */
	@Subscribe
	public void onMusicStandsNotInstalled(MusicStandNotInstalledEvent event) {
		if (PlansUtils.isAmazonDevice()) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=com.elrinix.musicstand")));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.elrinix.musicstand")));
			}
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elrinix.musicstand")));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.elrinix.musicstand")));
			}
		}
	}

	/**
	 * The keys written here are read back in onCreate (saved_multipane) and onCreateView (the
	 * rest); the parent call comes last, after this fragment's values are in the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("plan_id", planId);
		outState.putBoolean("saved_sub_container_expanded", subContainerExpanded);
		outState.putBoolean("saved_sub_container_detail_showing", subContainerDetailShowing);
		outState.putBoolean("saved_multipane", multiPane);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Re-reads visibility from the host activity; hosts that are not
	 * CurrentPlayListItemVisibilityController leave the cached value unchanged.
	 */
	@Subscribe
	public void onCurrentPlayListItemVisibilityChanged(CurrentPlayListItemVisibilityChangedEvent event) {
		if (getActivity() instanceof CurrentPlayListItemVisibilityController) {
			updateCurrentPlayListVisibility((CurrentPlayListItemVisibilityController)getActivity());
		}
	}

	private void updateCurrentPlayListVisibility(CurrentPlayListItemVisibilityController currentPlayListItemVisibilityController) {
		currentPlayListItemVisible = currentPlayListItemVisibilityController.isCurrentItemVisible();
	}

	/**
	 * When the current play list item is visible, the player activity is reopened with SINGLE_TOP
	 * and CLEAR_TOP so an existing instance is brought forward; otherwise the player service is
	 * bound and ShowMediaPlayerEvent is posted. Both paths log the event's analytics name.
	 */
	@Subscribe
	public void onPlanOpenMediaPlayer(PlanOpenMediaPlayerEvent event) {
		if (currentPlayListItemVisible) {
			startActivity(AudioPlayerActivity.createIntent(requireActivity(), true, planId, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else {
			AudioPlayerUtils.bindPlayerService(getActivity(), audioPlayerServiceConnection);
			getScopedBus().post(new ShowMediaPlayerEvent());
		}
		AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), event.getEventLogName());
	}

	/**
	 * Clears cached plan state first so the sections reload fresh data when they handle
	 * PlanSectionRefreshEvent.
	 */
	@Subscribe
	public void onPlanRefresh(PlanRefreshEvent event) {
		planViewModel.reset();
		getScopedBus().post(new PlanSectionRefreshEvent());
	}

	/**
	 * getLaunchIntentForPackage returns null when the companion package is not installed; that
	 * case, or a failed capability check, prompts an install instead of launching.
	 */
	@Subscribe
	public void onPlanPlanForMusicStandSelectedEvent(PlanPlanForMusicStandSelectedEvent event) {
		PackageManager pm = requireActivity().getPackageManager();
		Intent ms = pm.getLaunchIntentForPackage("com.elrinix.musicstand");
		if (ms == null || !PlansUtils.canOpenPlanInMusicStand(requireActivity())) {
			PlansUtils.promptMusicStandInstall(this);
		} else {
			Bundle planData = buildMusicStandBundle(event);
			// The new task and clear task flags start the companion app in its own fresh task with
			// the custom view-plan action and the plan bundle.
			ms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			ms.setAction("com.elrinix.musicstand.ACTION_VIEW_PLAN_IN_MUSIC_STAND");
			ms.putExtra("plan_data", planData);
			startActivity(ms);
		}
	}

	/**
	 * Copies the event's identifiers, dates and service type name into the bundle sent to the
	 * companion app under the plan_data extra.
	 */
	private Bundle buildMusicStandBundle(PlanPlanForMusicStandSelectedEvent event) {
		Bundle planData = new Bundle();
		planData.putInt("organization_id", event.organizationId);
		planData.putInt("organization_account_center_id", event.organizationAccountCenterId);
		planData.putInt("service_type_id", event.serviceTypeId);
		planData.putInt("plan_id", event.planId);
		planData.putString("plan_dates", event.planDates);
		planData.putString("plan_service_type_name", event.serviceTypeName);
		return planData;
	}

	@Subscribe
	public void onOpenLiveInBrowser(OpenLiveInBrowserEvent event) {
		// Formats the event's plan id into the template returned by
		// PlansApiConstants.liveVersion3() and opens the resulting URL with an ACTION_VIEW intent.
		String url = String.format(PlansApiConstants.liveVersion3(), event.planId);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Opens PlanLiveActivity when the runtime supports it; otherwise it shows a dialog offering to
	 * open live in the browser, which can lead to onOpenLiveInBrowser.
	 */
	@Subscribe
	public void onPlanLiveSelectedEvent(PlanLiveSelectedEvent event) {
		if (AndroidRuntimeUtils.isPlanLiveSupported()) {
			Intent i = new Intent(getActivity(), PlanLiveActivity.class);
			i.putExtra("organization_id", event.organizationId);
			i.putExtra("service_type_id", event.serviceTypeId);
			i.putExtra("plan_id", event.planId);
			startActivity(i);
		} else {
			OpenLiveInBrowserOptionFragment.newInstance(event.planId).show(getChildFragmentManager(), OpenLiveInBrowserOptionFragment.TAG);
		}
	}

	/**
	 * Only result codes 3 (delete failure toast) and 5 or 7 (save failure toast) are acted on; any
	 * other code, including success, shows nothing.
	 */
	private void handleDetailResult(final ActivityResult result) {
		if (result.getResultCode() == 3) {
			Toast.makeText(getActivity(), R.string.plan_item_delete_failed_text, Toast.LENGTH_SHORT).show();
		} else if (result.getResultCode() == 5
				|| result.getResultCode() == 7) {
			Toast.makeText(getActivity(), R.string.plan_item_save_failed_text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Locking the drawer open stops the user from swiping it shut; only closeDetailPane unlocks it
	 * by locking it closed.
	 */
	private void openSubContainer() {
		subContainerDetailShowing = true;
		if (planDrawerLayout != null) {
			planDrawerLayout.openDrawer(Gravity.RIGHT);
			planDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.RIGHT);
		}
	}

	/**
	 * Locking closed stops the empty drawer from being swiped open; the keyboard is hidden because
	 * the detail being closed may have had focus in an input.
	 */
	private void closeDetailPane() {
		subContainerDetailShowing = false;
		if (planDrawerLayout != null) {
			planDrawerLayout.closeDrawer(Gravity.RIGHT);
			planDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		}
		hideKeyboard();
	}

	/**
	 * Maps a selected section tab index to the detail tags it can show: 0 items, 1 the person,
	 * position and template tags, 2 times, 3 notes; any other index gives null.
	 */
	private String[] getSectionTags(int section) {
		switch (section) {
			case 0:
				return new String[]{PlanItemParentFragment.TAG};
			case 1:
				return new String[]{PlanPersonParentFragment.TAG, PlanPositionParentFragment.TAG, ImportPlanTemplateParentFragment.TAG};
			case 2:
				return new String[]{PlanTimeParentFragment.TAG};
			case 3:
				return new String[]{PlanNoteParentFragment.TAG};
			default:
				return null;
		}
	}

	/**
	 * Returns the first fragment found, in array order, for the given tags, or null when tags is
	 * null or no tag matches.
	 */
	private Fragment findFragmentByTags(String[] tags) {
		Fragment frag = null;
		if (tags != null) {
			for (String tag : tags) {
				frag = getChildFragmentManager().findFragmentByTag(tag);
				if (frag != null) {
					return frag;
				}
			}
		}
		return frag;
	}

	/**
	 * Collects the detail tags for the tab selected in each child PlanSectionShowingProvider;
	 * multipane has two navigation children, so tags can repeat, which only affects order of
	 * lookup. Returns null instead of an empty array.
	 */
	private String[] collectShownFragmentTags() {
		List<String> activeTags = new ArrayList<String>();
		for (Fragment frag : getChildFragmentManager().getFragments()) {
			if (frag instanceof PlanSectionShowingProvider) {
				int section = ((PlanSectionShowingProvider) frag).getSelectedTabIndex();
				String[] tags = getSectionTags(section);
				if (tags != null && tags.length > 0) {
					activeTags.addAll(Arrays.asList(tags));
				}
			}
		}
		return activeTags.isEmpty() ? null : activeTags.toArray(new String[0]);
	}

	/**
	 * True only when the pane is visible and the detail found under the selected sections' tags
	 * implements both interfaces, has a getPlanTitle() equal to the given tag, and reports
	 * isDetailFor(id); for example, a shown time detail for id 12 blocks a second request for id
	 * 12.
	 */
	public boolean isDetailShowingFor(String planDetailTag, int id) {
		if (!isSubContainerVisible()) return false;
		String[] activeTags = collectShownFragmentTags();
		if (activeTags != null) {
			Fragment frag = findFragmentByTags(activeTags);
			if ((frag instanceof PlanDetailParentFragment)
					&& (frag instanceof PlanDataDetailAware)
					&& planDetailTag.equals(((PlanDetailParentFragment) frag).getPlanTitle())) {
				return ((PlanDataDetailAware) frag).isDetailFor(id);
			}
		}
		return false;
	}

	/**
	 * Looks up the detail for the selected sections the same way as isDetailShowingFor but without
	 * the tag match, and reports its unsaved-changes flag; false when the pane is hidden or no
	 * such detail is found.
	 */
	public boolean isDirtyDetailShowing() {
		if (isSubContainerVisible()) {
			String[] activeTags = collectShownFragmentTags();
			if (activeTags != null) {
				Fragment frag = findFragmentByTags(activeTags);
				if (frag instanceof PlanDataDetailAware) {
					return ((PlanDataDetailAware) frag).hasUnsavedChanges();
				}
			}
		}
		return false;
	}

	/**
	 * Single pane pops one child back stack entry; multipane with a visible pane either asks
	 * before discarding unsaved changes or posts a close event that onCloseSubContainerDetail
	 * handles. Returns false when nothing was consumed so the caller can handle back itself.
	 */
	public boolean handleBackPress() {
		if (!multiPane) {
			if (getChildFragmentManager().getBackStackEntryCount() > 0) {
				getChildFragmentManager().popBackStack();
				return true;
			}
		} else if (isSubContainerVisible()) {
			if (isDirtyDetailShowing()) {
				showConfirmCloseDirtyPlanData();
				return true;
			} else {
				getScopedBus().post(new CloseSubContainerDetailEvent());
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes effect only if set before onViewCreated installs the first navigation, since that call
	 * reads and then resets it.
	 */
	public void setPendingPosition(int pendingPosition) {
		this.pendingPosition = pendingPosition;
	}

	private void resetPendingPosition() {
		this.pendingPosition = -1;
	}

	/**
	 * The three true arguments match the copy_people, copy_items and copy_notes extras in
	 * startImportPlanTemplateActivity, so both layouts import the same parts.
	 */
	private void showImportPlanTemplateDetail(final int organizationId, final int serviceTypeId, final int planId) {

		openSubContainer();

		ImportPlanTemplateParentFragment importPlanTemplateParentFragment = ImportPlanTemplateParentFragment.newInstance(
				organizationId, serviceTypeId, planId, true, true, true);

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.plan_sub_container_detail_pane,
				importPlanTemplateParentFragment,
				ImportPlanTemplateParentFragment.TAG);
		transaction.commit();
	}

	private void startImportPlanTemplateActivity(int organizationId, int serviceTypeId, int planId) {
		Intent intent = new Intent(getActivity(), ImportPlanTemplateActivity.class);
		intent.putExtra("organization_id", organizationId);
		intent.putExtra("service_type_id", serviceTypeId);
		intent.putExtra("plan_id", planId);
		intent.putExtra("copy_people", true);
		intent.putExtra("copy_items", true);
		intent.putExtra("copy_notes", true);
		startActivity(intent);
	}

	/**
	 * Confirmed template import: opens it in the pane or the activity without checking for unsaved
	 * data again.
	 */
	@Subscribe
	public void onConfirmShowImportPeopleFromTemplateDetail(ConfirmShowImportPeopleFromTemplateDetailEvent event) {
		if (multiPane) {
			showImportPlanTemplateDetail(event.organizationId, event.serviceTypeId, event.planId);
		} else {
			startImportPlanTemplateActivity(event.organizationId, event.serviceTypeId, event.planId);
		}
	}

	/**
	 * Single place that closes the drawer pane; handleBackPress reaches it by posting the event.
	 */
	@Subscribe
	public void onCloseSubContainerDetail(CloseSubContainerDetailEvent event) {
		closeDetailPane();
	}

	/**
	 * Forwards every scheduling field of the event to SchedulePeopleActivity as extras; the
	 * activity is started without a result callback.
	 */
	@Subscribe
	public void onSchedulePeopleEvent(SchedulePeopleEvent event) {
		Intent intent = new Intent(getActivity(), SchedulePeopleActivity.class);
		intent.putExtra("organization_id", event.organizationId);
		intent.putExtra("service_type_id", event.serviceTypeId);
		intent.putExtra("plan_id", event.planId);
		intent.putExtra("category_id", event.categoryId);
		intent.putExtra("category_name", event.categoryName);
		intent.putExtra("initiated_from_code", event.initiatedFromCode);
		intent.putExtra("is_multi_day", event.isMultiDay);
		intent.putExtra("is_multi_time", event.isMultiTime);
		intent.putExtra("time_id", event.timeId);
		startActivity(intent);
	}

	/**
	 * Forwards the message filter fields to PlanPeopleMessageFilterActivity unchanged.
	 */
	@Subscribe
	public void onSendMessagesEvent(SendMessagesEvent event) {
		Intent intent = new Intent(getActivity(), PlanPeopleMessageFilterActivity.class);
		intent.putExtra("organization_id", event.organizationId);
		intent.putExtra("service_type_id", event.serviceTypeId);
		intent.putExtra("plan_id", event.planId);
		intent.putExtra("category_ids", event.categoryIds);
		intent.putExtra("included_time_ids", event.includedTimeIds);
		intent.putExtra("my_teams", event.myTeams);
		intent.putExtra("send_message", event.sendMessage);
		startActivity(intent);
	}

	/**
	 * Template import has no record id, so the duplicate check passes 0; otherwise it follows the
	 * same hidden-or-clean versus confirm decision as the other handlers.
	 */
	@Subscribe
	public void onImportPeopleFromTemplate(ImportPeopleFromTemplateEvent event) {
		if (multiPane) {
			if (isDetailShowingFor(ImportPlanTemplateParentFragment.TAG, 0)) return;
			if (!isSubContainerVisible() || !isDirtyDetailShowing()) {
				showImportPlanTemplateDetail(event.organizationId, event.serviceTypeId, event.planId);
			} else {
				showConfirmImportPeopleFromTemplate(event.organizationId, event.serviceTypeId, event.planId);
			}
		} else {
			startImportPlanTemplateActivity(event.organizationId, event.serviceTypeId, event.planId);
		}
	}

	@Subscribe
	public void onShowNextPlan(ShowNextPlanEvent event) {
		showNextPlan();
	}

	@Subscribe
	public void onShowPreviousPlan(ShowPreviousPlanEvent event) {
		showPreviousPlan();
	}

	/**
	 * Re-posts the plan person as a general profile request; the two trailing false flags are
	 * fixed for requests from a plan.
	 */
	@Subscribe
	public void onShowPersonProfile(ShowPlanPersonProfileEvent event) {
		getScopedBus().post(new ShowPersonProfileEvent(event.organizationId, event.personId, event.personName,
				event.thumbnailUrl, false, false));
	}

	/**
	 * Confirmed person detail, opened without the duplicate or dirty checks.
	 */
	@Subscribe
	public void onConfirmShowPlanPersonDetail(ConfirmShowPlanPersonDetailEvent event) {
		if (multiPane) {
			showPlanPersonDetailPane(event.organizationId, event.serviceTypeId, event.planId, event.planPersonId, event.isMultiDay);
		} else {
			startPlanPersonActivity(event.organizationId, event.serviceTypeId, event.planId, event.planPersonId, event.isMultiDay);
		}
	}

	/**
	 * Skips a person already shown, then opens directly or asks for confirmation depending on
	 * unsaved data in the pane.
	 */
	@Subscribe
	public void onShowPlanPersonDetail(ShowPlanPersonDetailEvent event) {
		if (multiPane) {
			if (isDetailShowingFor(PlanPersonParentFragment.TAG, event.planPersonId)) return;
			if (!isSubContainerVisible() || !isDirtyDetailShowing()) {
				showPlanPersonDetailPane(event.organizationId, event.serviceTypeId, event.planId, event.planPersonId, event.isMultiDay);
			} else {
				// check for dirty data before replacing pane and show confirm navigation away dialog
				showConfirmPlanPersonDetail(event.organizationId, event.serviceTypeId, event.planId, event.planPersonId, event.isMultiDay);
			}
		} else {
			startPlanPersonActivity(event.organizationId, event.serviceTypeId, event.planId, event.planPersonId, event.isMultiDay);
		}
	}

	/**
	 * Confirmed position detail, opened without the duplicate or dirty checks.
	 */
	@Subscribe
	public void onConfirmShowPlanPositionDetail(ConfirmShowPlanPositionDetailEvent event) {
		if (multiPane) {
			showPlanPositionDetailPane(event.organizationId, event.serviceTypeId, event.planId, event.categoryId,
					event.categoryPositionId, event.planPositionName, event.neededPositionsCount, event.timeId);
		} else {
			startPlanPositionActivity(event.organizationId, event.serviceTypeId, event.planId, event.categoryId,
					event.categoryPositionId, event.planPositionName, event.neededPositionsCount, event.timeId);
		}
	}

	/**
	 * The duplicate check uses categoryPositionId, so selecting another time of the same position
	 * while its detail is shown does nothing.
	 */
	@Subscribe
	public void onPlanPositionSelectedEvent(PlanPositionSelectedEvent event) {
		if (multiPane) {
			if (isDetailShowingFor(PlanPositionParentFragment.TAG, event.categoryPositionId)) return;
			if (!isSubContainerVisible() || !isDirtyDetailShowing()) {
				showPlanPositionDetailPane(event.organizationId, event.serviceTypeId, event.planId, event.categoryId,
						event.categoryPositionId, event.planPositionName, event.neededPositionsCount, event.timeId);
			} else {
				// check for dirty data before replacing pane and show confirm navigation away dialog
				showConfirmPlanPositionDetail(event.organizationId, event.serviceTypeId, event.planId, event.categoryId,
						event.categoryPositionId, event.planPositionName, event.neededPositionsCount, event.timeId);
			}
		} else {
			startPlanPositionActivity(event.organizationId, event.serviceTypeId, event.planId, event.categoryId,
					event.categoryPositionId, event.planPositionName, event.neededPositionsCount, event.timeId);
		}
	}

	/**
	 * Extra keys here must match what PlanPersonActivity reads.
	 */
	private void startPlanPersonActivity(int organizationId, int serviceTypeId, int planId,
												int planPersonId, boolean isMultiDay) {
		Intent intent = new Intent(getActivity(), PlanPersonActivity.class);
		intent.putExtra("organization_id", organizationId);
		intent.putExtra("service_type_id", serviceTypeId);
		intent.putExtra("plan_id", planId);
		intent.putExtra("plan_person_id", planPersonId);
		intent.putExtra("is_multi_day", isMultiDay);
		startActivity(intent);
	}

	/**
	 * The needed count is passed as the initial value under needed_positions_count.
	 */
	private void startPlanPositionActivity(int organizationId, int serviceTypeId, int planId,
													int categoryId, int categoryPositionId, String planPositionName,
													int initialNeededPositionsCount, int timeId) {
		Intent intent = new Intent(getActivity(), PlanPositionActivity.class);
		intent.putExtra("organization_id", organizationId);
		intent.putExtra("service_type_id", serviceTypeId);
		intent.putExtra("plan_id", planId);
		intent.putExtra("category_id", categoryId);
		intent.putExtra("category_position_id", categoryPositionId);
		intent.putExtra("plan_position_name", planPositionName);
		intent.putExtra("needed_positions_count", initialNeededPositionsCount);
		intent.putExtra("time_id", timeId);
		startActivity(intent);
	}

	/**
	 * Same pane replacement as showPlanItemDetailPane, tagged with PlanPersonParentFragment.TAG so
	 * the people section can find it.
	 */
	private void showPlanPersonDetailPane(final int organizationId, final int serviceTypeId, final int planId,
												 final int planPersonId, final boolean isMultiDay) {

		openSubContainer();

		PlanPersonParentFragment planPersonParentFragment = PlanPersonParentFragment.newInstance(
				organizationId, serviceTypeId, planId, planPersonId, isMultiDay);
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.plan_sub_container_detail_pane,
				planPersonParentFragment,
				PlanPersonParentFragment.TAG);
		transaction.commit();
	}

	/**
	 * Tagged with PlanPositionParentFragment.TAG, one of the tags that section index 1 maps to.
	 */
	private void showPlanPositionDetailPane(final int organizationId, final int serviceTypeId, final int planId,
													final int categoryId, final int categoryPositionId, final String planPositionName,
													final int initialNeededPositionsCount, final int timeId) {

		openSubContainer();

		PlanPositionParentFragment planPositionParentFragment = PlanPositionParentFragment.newInstance(
				organizationId, serviceTypeId, planId, categoryId, categoryPositionId, planPositionName,
				initialNeededPositionsCount, timeId);
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.plan_sub_container_detail_pane,
				planPositionParentFragment,
				PlanPositionParentFragment.TAG);
		transaction.commit();
	}

	/**
	 * Tagged with PlanTimeParentFragment.TAG, which section index 2 maps to.
	 */
	private void showPlanTimeDetailPane(final int serviceTypeId, final int planId,
											   final PlanTime planTime, final boolean inEditMode, final boolean serviceTimesDisabled) {

		openSubContainer();

		PlanTimeParentFragment planTimeParentFragment = PlanTimeParentFragment.newInstance(
				serviceTypeId, planId, planTime, inEditMode, serviceTimesDisabled);
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.plan_sub_container_detail_pane,
				planTimeParentFragment,
				PlanTimeParentFragment.TAG);
		transaction.commit();
	}

	/**
	 * Tagged with PlanNoteParentFragment.TAG, which section index 3 maps to.
	 */
	private void showPlanNoteDetailPane(int serviceTypeId, int planId,
											   PlanNote planNote, boolean addMode) {

		openSubContainer();

		PlanNoteParentFragment planNoteParentFragment = PlanNoteParentFragment.newInstance(
				serviceTypeId, planId, planNote, addMode);
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.plan_sub_container_detail_pane,
				planNoteParentFragment,
				PlanNoteParentFragment.TAG);
		transaction.commit();
	}

	/**
	 * Shown as a child dialog so it belongs to this fragment's FragmentManager.
	 */
	private void showConfirmCloseDirtyPlanData() {
		ConfirmCloseDirtyPlanDataFragment.newInstance(0)
				.show(getChildFragmentManager(), ConfirmCloseDirtyPlanDataFragment.TAG);
	}

	/**
	 * Each confirm dialog carries the full request, so the confirm event it leads to can rebuild
	 * the same detail without state held here.
	 */
	private void showConfirmImportPeopleFromTemplate(
			final int organizationId, final int serviceTypeId, final int planId) {
		ConfirmShowImportPeopleFromTemplateDetailFragment.newInstance(organizationId, serviceTypeId, planId)
				.show(getChildFragmentManager(), ConfirmShowImportPeopleFromTemplateDetailFragment.TAG);
	}

	/**
	 * Carries every plan item argument, including the ordered ids, into the dialog.
	 */
	private void showConfirmPlanItemDetail(
			final int organizationId, final int serviceTypeId, final int planId,
			final int planItemId, final int planItemSongId, PlanItem planItem,
			boolean inEditMode, String permissions, ArrayList<Integer> orderedPlanItemIds) {

		ConfirmShowPlanItemDetailFragment confirmShowPlanItemDetailFragment =
				ConfirmShowPlanItemDetailFragment.newInstance(
						organizationId, serviceTypeId, planId, planItemId, planItemSongId,
						planItem, inEditMode, permissions, orderedPlanItemIds);
		confirmShowPlanItemDetailFragment.show(getChildFragmentManager(), ConfirmShowPlanItemDetailFragment.TAG);
	}

	/**
	 * Carries the note request into the dialog.
	 */
	private void showConfirmPlanNoteDetail(
			int serviceTypeId, int planId, PlanNote planNote, boolean addMode) {

		ConfirmShowPlanNoteDetailFragment confirmShowPlanNoteDetailFragment =
				ConfirmShowPlanNoteDetailFragment.newInstance(
						serviceTypeId, planId, planNote, addMode);
		confirmShowPlanNoteDetailFragment.show(getChildFragmentManager(), ConfirmShowPlanNoteDetailFragment.TAG);
	}

	/**
	 * Carries the time request into the dialog.
	 */
	private void showConfirmPlanTimeDetail(
			int serviceTypeId, int planId, PlanTime planTime, boolean inEditMode, boolean serviceTimesDisabled) {

		ConfirmShowPlanTimeDetailFragment confirmShowPlanTimeDetailFragment =
				ConfirmShowPlanTimeDetailFragment.newInstance(
						serviceTypeId, planId, planTime, inEditMode, serviceTimesDisabled);
		confirmShowPlanTimeDetailFragment.show(getChildFragmentManager(), ConfirmShowPlanTimeDetailFragment.TAG);
	}

	/**
	 * Carries the person request into the dialog.
	 */
	private void showConfirmPlanPersonDetail(
			final int organizationId, final int serviceTypeId, final int planId,
			final int planPersonId, final boolean isMultiDay) {

		ConfirmShowPlanPersonDetailFragment confirmShowPlanPersonDetailFragment
				= ConfirmShowPlanPersonDetailFragment.newInstance(
				organizationId, serviceTypeId, planId, planPersonId, isMultiDay);
		confirmShowPlanPersonDetailFragment.show(getChildFragmentManager(), ConfirmShowPlanPersonDetailFragment.TAG);
	}

	/**
	 * Carries the position request into the dialog.
	 */
	private void showConfirmPlanPositionDetail(
			final int organizationId, final int serviceTypeId, final int planId,
			final int categoryId, final int categoryPositionId, final String planPositionName,
			final int initialNeededPositionsCount, final int timeId) {

		ConfirmShowPlanPositionDetailFragment confirmShowPlanPositionDetailFragment
				= ConfirmShowPlanPositionDetailFragment.newInstance(
				organizationId, serviceTypeId, planId, categoryId, categoryPositionId, planPositionName,
				initialNeededPositionsCount, timeId);
		confirmShowPlanPositionDetailFragment.show(getChildFragmentManager(), ConfirmShowPlanPositionDetailFragment.TAG);
	}

	/**
	 * Lets other screens restore the summary pane without going through the toggle button.
	 */
	@Subscribe
	public void onContractSubContainerEvent(ContractSubContainerEvent event) {
		collapseSummaryPane();
	}

	/**
	 * The flag is set first and each view is null-checked, so this works before the view or custom
	 * action bar exists and the state is still applied later by onCreateView or
	 * showCustomActionBar.
	 */
	private void collapseSummaryPane() {
		subContainerExpanded = false;
		if (planSummaryPane != null) {
			planSummaryPane.setVisibility(View.VISIBLE);
		}
		if (summarySectionActionBarView != null) {
			summarySectionActionBarView.setVisibility(View.VISIBLE);
		}
		if (fullScreenToggle != null) {
			fullScreenToggle.setImageResource(R.drawable.ic_action_main_view_expand);
		}
	}

	/**
	 * Mirror of collapseSummaryPane that hides the summary and shows the contract icon.
	 */
	private void expandSummaryPane() {
		subContainerExpanded = true;
		if (planSummaryPane != null) {
			planSummaryPane.setVisibility(View.GONE);
		}
		if (summarySectionActionBarView != null) {
			summarySectionActionBarView.setVisibility(View.GONE);
		}
		if (fullScreenToggle != null) {
			fullScreenToggle.setImageResource(R.drawable.ic_action_main_view_contract);
		}
	}

	/**
	 * Picks the opposite of the current expanded state.
	 */
	private void toggleSummaryPane() {
		if (subContainerExpanded) {
			collapseSummaryPane();
		} else {
			expandSummaryPane();
		}
	}

	/**
	 * planId is updated before restartLoader because onCreateLoader reads the field;
	 * showSectionNavigation gets the new id as a parameter, so its call can come first.
	 */
	private void showNextPlan() {
		if (plan != null) {
			planViewModel.reset();
			showSectionNavigation(plan.getNextPlanId(), -1);
			planId = plan.getNextPlanId();
			LoaderManager.getInstance(this).restartLoader(0, null, planLoaderCallbacks);
		}
	}

	/**
	 * Same steps as showNextPlan using the previous plan's id.
	 */
	private void showPreviousPlan() {
		if (plan != null) {
			planViewModel.reset();
			showSectionNavigation(plan.getPrevPlanId(), -1);
			planId = plan.getPrevPlanId();
			LoaderManager.getInstance(this).restartLoader(0, null, planLoaderCallbacks);
		}
	}

	/**
	 * Multipane installs two navigation fragments, one in the summary pane and one in the sub
	 * container, that differ in their boolean and index arguments; single pane installs one. All
	 * replacements commit in one transaction, and both multipane children share one tag.
	 */
	private void showSectionNavigation(int planId, int section) {

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (multiPane) {
			PlanSectionNavigationFragment planSummaryFragment = PlanSectionNavigationFragment.newInstance(
					organizationId, serviceTypeId, planId, true, 0, true);
			planSummaryFragment.setPendingTabIndex(section);
			ft.replace(R.id.plan_summary_pane, planSummaryFragment, PlanSectionNavigationFragment.TAG);

			PlanSectionNavigationFragment planSectionNavigationFragment = PlanSectionNavigationFragment.newInstance(
					organizationId, serviceTypeId, planId, false, 1, true);
			planSectionNavigationFragment.setPendingTabIndex(section);
			ft.replace(R.id.plan_sub_container, planSectionNavigationFragment, PlanSectionNavigationFragment.TAG);
		} else {
			PlanSectionNavigationFragment planSectionNavigationFragment = PlanSectionNavigationFragment.newInstance(
					organizationId, serviceTypeId, planId, true, 0, false);
			planSectionNavigationFragment.setPendingTabIndex(section);
			ft.replace(R.id.plan_sub_container, planSectionNavigationFragment, PlanSectionNavigationFragment.TAG);
		}

		ft.commit();
	}

	/**
	 * The loader is created for the planId current at creation time, so restartLoader after
	 * changing planId loads the new plan; a null result keeps the previous Plan.
	 */
	private final LoaderManager.LoaderCallbacks<Plan> planLoaderCallbacks
			= new LoaderManager.LoaderCallbacks<Plan>() {

		@Override
		public Loader<Plan> onCreateLoader(int id, Bundle args) {
			return plansDataHelper.getPlanLiveData(planId, getActivity());
		}

		@Override
		public void onLoadFinished(Loader<Plan> loader, Plan data) {
			if (data != null) {
				plan = data;
			}
		}

		@Override
		public void onLoaderReset(Loader<Plan> loader) {
		}
	};

	/**
	 * Created at construction and passed to the audio service connection in onCreate.
	 */
	private final PlanAudioPlayerServiceConnection.ContextProvider contextProvider = new PlanAudioPlayerServiceConnection.ContextProvider() {

		// True while the fragment is added, including while it is being removed.
		@Override
		public boolean shouldUnbind() {
			return PlanFragment.this.isAdded();
		}

		@Override
		public boolean shouldPlay() {
			// Unlike shouldUnbind, this is false while the fragment is being removed.
			return PlanFragment.this.isAdded() && !PlanFragment.this.isRemoving();
		}

		// Returns the field at call time, so it follows next/previous navigation.
		@Override
		public int getPlanId() {
			return planId;
		}

		// requireActivity throws when the fragment is detached, so callers should check
		// shouldUnbind or shouldPlay first.
		@Override
		public Context getContext() {
			return PlanFragment.this.requireActivity();
		}
	};

}
