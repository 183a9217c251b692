/*
 * Hosts a person's profile screens inside its own child fragment manager. On a fresh view it adds
 * the profile summary, and showPendingRequests replaces that with the pending-requests screen on
 * the back stack. A navigation click pops that stack or, when it is empty, asks the container
 * found in onAttach to close the profile. onCreate reads the newInstance arguments, registers on
 * the scoped bus and looks up the current user's id. Toolbar queries go to a parent fragment that
 * provides one.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ToolbarProvider;
import com.elrinix.planningcenteronline.people.profile.events.CloseProfileContainerEvent;
import com.elrinix.planningcenteronline.people.profile.events.ProfileNavigationClickedEvent;
import com.elrinix.planningcenteronline.people.profile.schedule.PendingRequestsFragment;
import com.elrinix.planningcenteronline.people.profile.schedule.ShowPendingRequestsHandler;

public class ProfileParentFragment extends PlanningCenterOnlineBaseFragment implements ToolbarProvider, ProfileParent, ShowPendingRequestsHandler {

  public static final String TAG = ProfileParentFragment.class.getSimpleName();

  protected PeopleDataHelper peopleDataHelper;

  protected ProfileContainerController container;

  private int organizationId;
  private int personId;
  private int currentPersonId;
  private String personName;
  private String thumbnailUrl;
  private boolean inSubContainer;
  private boolean allowScheduleSelection;
  private boolean refreshOnLoad;

  public static ProfileParentFragment newInstance(int organizationId, int personId, String personName,
                                                  String thumbnailUrl, boolean inSubContainer, boolean allowScheduleSelection) {
    ProfileParentFragment profileParentFragment = new ProfileParentFragment();
    Bundle args = new Bundle();
    args.putInt("organization_id", organizationId);
    args.putInt("person_id", personId);
    args.putString("person_name", personName);
    args.putString("thumbnail_url", thumbnailUrl);
    args.putBoolean("in_sub_container", inSubContainer);
    args.putBoolean("allow_schedule_selection", allowScheduleSelection);
    profileParentFragment.setArguments(args);
    return profileParentFragment;
  }

  public ProfileParentFragment() {
    // refreshOnLoad is not in the arguments, so it only takes effect if set on this instance
    // through setRefreshOnLoad before the view is created.
    refreshOnLoad = false;
    peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
  }

  @Override
  public boolean isToolbarEnabled() {
    // Returns false when there is no ToolbarProvider parent, including when this fragment sits
    // directly in an activity.
    if (getParentFragment() instanceof ToolbarProvider){
      return ((ToolbarProvider)getParentFragment()).isToolbarEnabled();
    }

    return false;
  }

  @Override
  public void showPendingRequests() {
    PendingRequestsFragment pendingRequestsFragment = PendingRequestsFragment.newInstance(
      organizationId, personId, personId == currentPersonId, inSubContainer);

    FragmentManager fragmentManager = getChildFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    ft.setCustomAnimations(
      R.anim.default_enter_animation,
      R.anim.default_exit_animation,
      R.anim.default_pop_enter_animation,
      R.anim.default_pop_exit_animation);
    ft.replace(R.id.main_container, pendingRequestsFragment);
    // Adding to the child back stack is what lets onProfileNavigationClicked and popChildFragment
    // return to the summary.
    ft.addToBackStack(null);
    ft.commit();
  }

  @Override
  public void onProfileNavigationClicked(ProfileNavigationClickedEvent profileNavigationClickedEvent) {
    // Example: after showPendingRequests the count is 1, so a click pops back to the summary. On
    // the summary the count is 0, so the container is asked to close. With no container, the click
    // does nothing.
    if (getChildFragmentManager().getBackStackEntryCount() > 0) {
      getChildFragmentManager().popBackStack();
    } else {
      if (container != null){
        container.closeProfileContainer(new CloseProfileContainerEvent());
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // A parent fragment takes priority: if one exists but does not implement
    // ProfileContainerController, container stays null even when the activity implements it.
    if (getParentFragment() != null) { // Use parent's ProfileContainerController
      if (getParentFragment() instanceof  ProfileContainerController) {
        container = (ProfileContainerController) getParentFragment();
      }
    } else {  // Use the ProfileContainerController of container Activity
      if (context instanceof ProfileContainerController) {
        container = (ProfileContainerController) context;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    organizationId = getArguments().getInt("organization_id");
    personId = getArguments().getInt("person_id");
    personName = getArguments().getString("person_name");
    thumbnailUrl = getArguments().getString("thumbnail_url");
    inSubContainer = getArguments().getBoolean("in_sub_container");
    allowScheduleSelection = getArguments().getBoolean("allow_schedule_selection");
    getScopedBus().register(this);

    // Computed once here; showPendingRequests compares it with personId.
    currentPersonId = peopleDataHelper.getCurrentPersonId(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.profile_parent, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // On restore, the child fragment manager brings back the summary itself, and the tag check
      // keeps a second summary from being added.
      if (savedInstanceState == null){
          FragmentManager fragmentManager = getChildFragmentManager();
          String tag = ProfileSummaryFragment.FRAGMENT_TAG;
          if (fragmentManager.findFragmentByTag(tag) == null){
              ProfileSummaryFragment profileSummaryFragment = ProfileSummaryFragment.newInstance(organizationId, personId, personName, thumbnailUrl, inSubContainer, allowScheduleSelection);
              // The flag is consumed once, so only the first summary created opens on its messages
              // tab.
              if (refreshOnLoad){
                  refreshOnLoad = false;
                  profileSummaryFragment.setSelectMessagesTab(true);
              }
              FragmentTransaction ft = getChildFragmentManager().beginTransaction();
              ft.add(R.id.main_container, profileSummaryFragment, tag);
              ft.commit();
          }
      }
  }

  /**
   *
   * @return true if consumed
   */
  public boolean popChildFragment(){
    boolean consumed = false;

    // Inside a sub-container this always returns false, leaving back handling to the caller;
    // otherwise it consumes back only when a child screen is stacked.
    if (!inSubContainer && getChildFragmentManager().getBackStackEntryCount() > 0) {
      getChildFragmentManager().popBackStack();
      consumed = true;
    }

    return consumed;
  }

  public void setRefreshOnLoad(boolean refreshOnLoad){
      this.refreshOnLoad = refreshOnLoad;
  }

  @Override
  public Toolbar getToolbar() {
    // Without a ToolbarProvider parent, callers get null.
    if (getParentFragment() instanceof ToolbarProvider) {
      return ((ToolbarProvider) getParentFragment()).getToolbar();
    }

    return null;
  }
}
