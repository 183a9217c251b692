/*
 * Shows a person's pending (unconfirmed) schedule requests on a profile screen as a grid of plan
 * cards, with a count and an accept-all button. onCreate reads the arguments set by newInstance.
 * onViewCreated starts two loaders: one feeds plans through onPlansLoaded into the adapter and the
 * count, and the other uses the inherited cursor callbacks, with onCursorLoaded turning
 * swipe-to-refresh on only when the resources cursor has rows. A swipe, and the first creation for
 * the logged-in person, start a person sync through the API helper. Click handlers find a plan
 * from the position tag on the clicked view, so the inherited plans list is filled with the same
 * items, in the same order, as the list given to the adapter.
 */
package com.elrinix.planningcenteronline.people.profile.schedule;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.ContactDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.ToolbarProvider;
import com.elrinix.planningcenteronline.people.events.PersonSchedulePlanSelectedEvent;
import com.elrinix.planningcenteronline.people.profile.ProfileParent;
import com.elrinix.planningcenteronline.people.profile.events.ProfileNavigationClickedEvent;
import com.elrinix.planningcenteronline.plans.MyScheduleContainerFragment;
import com.elrinix.planningcenteronline.plans.MySchedulePendingPlansListAdapter;
import com.elrinix.planningcenteronline.plans.PlansUtils;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtilsFactory;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PendingRequestsFragment extends MyScheduleContainerFragment {

  /**
   * Copied from the fragment arguments in onCreate; newInstance defines the keys.
   */
  private int organizationId;
  private int personId;

  /**
   * isLoggedInPerson controls bus registration and the automatic first sync; inSubContainer stops
   * onResume from setting the host action bar title.
   */
  private boolean isLoggedInPerson;
  private boolean inSubContainer;

  /**
   * The ImageLoader singleton, passed as the last argument to the adapter.
   */
  private final ImageLoader eventBus = ImageLoader.getInstance();
  /**
   * Each helper comes from a factory singleton when the fragment instance is constructed, before
   * any arguments are read.
   */
  protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
  protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
  protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
  protected ContactDataHelper contactDataHelper = PeopleDataHelperFactory.getInstance().getContactDataHelper();
  protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
  protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
  protected PushNotificationUtils pushNotificationUtils = PushNotificationUtilsFactory.getInstance().getUtils();

  @BindView(R.id.my_schedule_count)
  protected TextView pendingCount;

  @BindView(R.id.my_schedule_accept_all_button)
  protected View acceptAllButton;

  @BindView(R.id.profile_schedule_recycler_view)
  protected RecyclerView schedulePlansRecyclerView;
  /**
   * Created in onCreateView, so it is null before then; the loader callbacks and updateGridColumns
   * both use it.
   */
  protected MySchedulePendingPlansListAdapter pendingPlansAdapter;

  protected View.OnClickListener onPlanClickListener;
  /**
   * Both listeners are built in the constructor, and each reads the row's position tag from the
   * clicked view.
   */
  private final View.OnClickListener onPlanViewClickListener;

  protected ProfileParent profileParent;

  /**
   * Toolbar of a ToolbarProvider parent, or null; when null, the menu goes into the host options
   * menu and onResume leaves the toolbar alone.
   */
  private Toolbar toolbar;

  private boolean toolbarInverted = false;

  public PendingRequestsFragment() {
    onPlanClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onPlanItemClicked(v);
      }
    };
    onPlanViewClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onPlanViewClicked(v);
      }
    };
  }

  @Override
  protected void onInitialize() {
    AnalyticsManager.getInstance().trackItemEvent(getActivity(), PendingRequestsFragment.class, "Profile Schedule", null);
  }

  @Override
  protected Loader<Cursor> createLoader(int id, Bundle args) {
    // Cursor over this person's "person" resources; onCursorLoaded uses only its row count.
    return resourcesDataHelper.createCursorLoader("person", personId, getActivity());
  }

  @Override
  protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
    // Swipe-to-refresh is on only when the cursor exists and has at least one row; a null or empty
    // cursor turns it off.
    if (data != null) {
      setSwipeEnabled(data.getCount() > 0 ? true : false);
    } else {
      setSwipeEnabled(false);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A parent fragment takes precedence: if a parent exists but is not a ProfileParent, the
    // activity is not checked, profileParent stays null, and back clicks do nothing.
    if (getParentFragment() != null) {
      if (getParentFragment() instanceof ProfileParent) {
        profileParent = (ProfileParent) getParentFragment();
      }
    } else if (context instanceof ProfileParent) {
      profileParent = (ProfileParent) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // getArguments() is used directly, so the fragment must be created through newInstance; a
    // missing key reads as 0 or false.
    organizationId = getArguments().getInt("organization_id");
    personId = getArguments().getInt("person_id");
    isLoggedInPerson = getArguments().getBoolean("is_logged_in_person");
    inSubContainer = getArguments().getBoolean("in_sub_container");

    // Only the logged-in person's screen registers on the scoped bus.
    if (isLoggedInPerson) {
      getScopedBus().register(this);
    }

    // Without this, onCreateOptionsMenu is not called for this fragment.
    setHasOptionsMenu(true);
  }

  private void onPlanItemClicked(View view) {
    // The position tag indexes the inherited plans list, which onPlansLoaded fills in the same
    // order as the adapter's list.
    Plan plan = plans.get(((Integer) view.getTag(R.id.MY_SCHEDULE_POSITION)));
    // A viewable plan is posted on the scoped bus with the org, service type and plan ids taken
    // from the view's tags; a plan flagged not viewable is opened through PlansUtils.showPlan.
    if (!plan.isNotViewable()) {
      getScopedBus().post(
              new PersonSchedulePlanSelectedEvent(
                      (Integer) view.getTag(R.id.MY_SCHEDULE_PLAN_ORG_ID),
                      (Integer) view.getTag(R.id.MY_SCHEDULE_PLAN_SERVICE_TYPE_ID),
                      (Integer) view.getTag(R.id.MY_SCHEDULE_PLAN_PLAN_ID)));
    } else {
      PlansUtils.showPlan(getActivity(), plan);
    }
  }

  private void onPlanViewClicked(View view) {
    // Unlike the row click, this always opens the plan through PlansUtils, whatever its viewable
    // flag.
    Plan plan = plans.get(((Integer) view.getTag(R.id.MY_SCHEDULE_POSITION)));
    PlansUtils.showPlan(getActivity(), plan);
  }

  private void updateGridColumns() {
    // This runs from a post queued in onCreateView, so the fragment may have left its activity by
    // then; the guard skips the work in that case.
    if (!isAdded() || isRemoving()) {
      return;
    }
    // Columns count the whole cards that fit: a 1000px-wide list with 320px cards gives 1000 / 320
    // = 3, and any width below one card, including 0, gives 1.
    int cardWidth = (int) getResources().getDimension(R.dimen.my_schedule_card_width);
    int columnCount;
    if (schedulePlansRecyclerView.getWidth() < cardWidth) {
      columnCount = 1;
    } else {
      columnCount = schedulePlansRecyclerView.getWidth() / cardWidth;
    }
    GridLayoutManager gridLayoutManager = (GridLayoutManager) schedulePlansRecyclerView.getLayoutManager();
    // The span count changes only when it differs, but the adapter is told the count every time.
    if (columnCount != gridLayoutManager.getSpanCount()) {
      gridLayoutManager.setSpanCount(columnCount);
    }
    pendingPlansAdapter.setColumnCount(columnCount);
  }


  /**
   * Loader id 1 supplies the person's plans, and every result goes through onPlansLoaded.
   */
  private final LoaderManager.LoaderCallbacks<List<Plan>> plansLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Plan>>() {
    @Override
    public Loader<List<Plan>> onCreateLoader(int id, Bundle args) {
      return plansDataHelper.getPlansLiveData(personId, false, true, isLoggedInPerson, getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Plan>> loader, List<Plan> data) {
      onPlansLoaded(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Plan>> loader) {
      plans.clear();
      pendingPlansAdapter.notifyDataSetChanged();
    }
  };

  private void onPlansLoaded(List<Plan> data) {
    // The list is rebuilt from scratch on each load; a null result leaves both lists empty, shows
    // 0 and hides accept-all.
    plans.clear();
    List<Plan> pendingPlans = new ArrayList<>();
    if (data != null) {
      // Only unconfirmed plans are pending requests
      for (Plan plan : data) {
        // Example: statuses C, U, null and U keep the two U plans, so the count shows 2 and
        // positions 0 and 1 match the adapter's rows.
        if (plan.getCombinedStatus() != null && plan.getCombinedStatus().equals("U")) {
          plans.add(plan);
          pendingPlans.add(plan);
        }
      }
    }
    pendingPlansAdapter.setPlans(pendingPlans);
    updatePendingCount();
  }


  private void loadPendingRequests() {
    // Serves as both the swipe-refresh action and the first load for the logged-in person.
    apiServiceHelper.startPersonSync(getActivity(), personId, organizationId, false, false, true, true);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setOnRefreshListener(this::loadPendingRequests);

    // The first sync runs only on a fresh creation and only for the logged-in person; after
    // recreation, or for another person, data comes from the loaders until a swipe.
    if (savedInstanceState == null) {
      if (isLoggedInPerson) {
        loadPendingRequests();
      }
    }

    // initLoader reuses an existing loader with the same id, so a recreated view gets the last
    // results without a new load; id 2 uses the inherited loaderCallbacks.
    LoaderManager.getInstance(this).initLoader(1, null, plansLoaderCallbacks);
    LoaderManager.getInstance(this).initLoader(2, null, loaderCallbacks);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View rootView = inflater.inflate(R.layout.person_pending_requests,
            container, false);
    // Binding must follow inflation, since the next steps use the bound views.
    ButterKnife.bind(this, rootView);

    // Accept-all starts hidden; updatePendingCount shows it once at least one pending plan is
    // loaded.
    acceptAllButton.setVisibility(View.GONE);
    acceptAllButton.setOnClickListener(acceptAllClickListener);

    schedulePlansRecyclerView.setNestedScrollingEnabled(false);
    // One column until updateGridColumns runs with the list's measured width.
    schedulePlansRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
    // The adapter gets this class's two plan listeners, the accept and decline listeners inherited
    // from the container, a starting column count of one, and the image loader.
    pendingPlansAdapter = new MySchedulePendingPlansListAdapter(
            getActivity(),
            onPlanClickListener,
            onPlanViewClickListener,
            acceptPersonClickListener,
            declinePersonClickListener,
            partialAcceptDeclineClickListener,
            acceptAllForPlanClickListener,
            declineAllForPlanClickListener,
            null,
            organizationId,
            false,
            1,
            eventBus);
    schedulePlansRecyclerView.setAdapter(pendingPlansAdapter);
    // Queued with post so the width is read later rather than now, before layout, when it would be
    // 0.
    schedulePlansRecyclerView.post(this::updateGridColumns);

    // The parent's toolbar is used when the parent provides one; isToolbarEnabled selects the
    // inverted back arrow in onResume.
    if (getParentFragment() != null && getParentFragment() instanceof ToolbarProvider) {
      toolbar = ((ToolbarProvider) getParentFragment()).getToolbar();
      toolbarInverted = ((ToolbarProvider) getParentFragment()).isToolbarEnabled();
    }

    // The returned view is the one from initSwipeRefresh for the schedule container, not rootView.
    return initSwipeRefresh(rootView, false, R.id.profile_schedule_container);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    super.onCreateOptionsMenu(menu, menuInflater);
    // With no parent toolbar, the menu goes into the host options menu; otherwise the toolbar's
    // menu is cleared first so repeated calls do not stack items, and its clicks go through
    // onOptionsItemSelected.
    if (toolbar == null) {
      menuInflater.inflate(R.menu.person_profile_pending_requests, menu);
    } else {
      toolbar.getMenu().clear();
      toolbar.inflateMenu(R.menu.person_profile_pending_requests);
      toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // There are no cases of its own, so every item goes to the superclass.
    switch (item.getItemId()) {
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Title and back arrow are set again on every resume, and the arrow calls onBackClicked.
    if (toolbar != null) {
      toolbar.setTitle(R.string.person_pending_requests_title);
      toolbar.setNavigationIcon(toolbarInverted ?
              R.drawable.ic_person_profile_back_arrow_inverted
              : R.drawable.ic_person_profile_back_arrow);
      toolbar.setNavigationOnClickListener(this::onBackClicked);
    }

    // The host action bar title is set only when there is an action bar controller and the
    // fragment is not in a sub-container.
    if (actionBarController != null && !inSubContainer) {
      actionBarController.setTitleResource(R.string.person_pending_requests_title);
    }
  }

  /**
   * These keys must match the ones read in onCreate.
   */
  public static PendingRequestsFragment newInstance(int organizationId, int personId, boolean isLoggedInPerson, boolean inSubContainer) {
    PendingRequestsFragment pendingRequestsFragment = new PendingRequestsFragment();
    Bundle args = new Bundle();
    args.putInt("organization_id", organizationId);
    args.putInt("person_id", personId);
    args.putBoolean("is_logged_in_person", isLoggedInPerson);
    args.putBoolean("in_sub_container", inSubContainer);
    pendingRequestsFragment.setArguments(args);
    return pendingRequestsFragment;
  }

  private void onBackClicked(View view) {
    // Does nothing when onAttach found no ProfileParent.
    if (profileParent != null) {
      profileParent.onProfileNavigationClicked(new ProfileNavigationClickedEvent());
    }
  }

  protected void updatePendingCount() {
    // The count comes from the shared plans list, so it includes only unconfirmed plans.
    pendingCount.setText(Integer.toString(plans.size()));
    if(plans.size() > 0) {
      acceptAllButton.setVisibility(View.VISIBLE);
    } else {
      acceptAllButton.setVisibility(View.GONE);
    }
  }


}
