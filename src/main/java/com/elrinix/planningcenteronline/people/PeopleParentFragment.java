/*
 * Hosts the people list and person-profile child fragments and decides where a selected profile
 * appears. A boolean resource picks the mode. In one mode the profile replaces the list inside the
 * people container and is pushed on the back stack. In the other it goes into a sub container
 * inside a right-hand drawer that is locked open. The add-person flow chains two activity
 * launchers: the search result leads to the add-person screen, and that result is kept as a
 * pending selection that onResume replays through onPersonSelected. The saved mode is compared
 * with the current one on restore, so fragments left over from the other mode can be cleared. Bus
 * events arrive through the scoped bus, which onCreate registers on.
 */
package com.elrinix.planningcenteronline.people;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ToolbarProvider;
import com.elrinix.planningcenteronline.people.events.AddPersonSearchEvent;
import com.elrinix.planningcenteronline.people.events.PersonSelectedEvent;
import com.elrinix.planningcenteronline.people.profile.ProfileContainerController;
import com.elrinix.planningcenteronline.people.profile.ProfileHeaderDialogFragment;
import com.elrinix.planningcenteronline.people.profile.ProfileParentFragment;
import com.elrinix.planningcenteronline.people.profile.events.CloseProfileContainerEvent;
import com.elrinix.planningcenteronline.people.profile.events.ShowPersonProfileEvent;

import com.squareup.otto.Subscribe;

public class PeopleParentFragment extends PlanningCenterOnlineBaseFragment implements ToolbarProvider, ProfileContainerController {

    public static final String TAG = "PeopleParentFragment";
    

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    /**
     * Hosts the profile drawer; absent on layouts that show the profile
     * in the people container instead.
     */
    @BindView(R.id.people_drawer_layout)
    protected DrawerLayout peopleDrawerLayout;


    @BindView(R.id.person_profile_sub_container_toolbar)
    protected Toolbar toolbar;

    /**
     * Comes from the show_person_profile_in_sub_container resource and is set again in each
     * onCreate.
     */
    private boolean showProfileInSubContainer;

    /**
     * True only when the saved mode differs from the current resource value, for example after a
     * configuration change that swaps layouts.
     */
    private boolean restoredShowProfileInSubContainer;

    /**
     * Set by the add-person result and consumed in onResume, which turns the person into a
     * selection.
     */
    private boolean pendingPersonSelect;
    private Person pendingPerson;

    /**
     * Both launchers are registered as field initializers, because registerForActivityResult must
     * be called before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> addPersonLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                onAddPersonResult(result);
            });

    private final ActivityResultLauncher<Intent> addPersonSearchLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                onAddPersonSearchResult(result);
            });


    /**
     * Locking the drawer closed keeps the user from swiping it back open. The keyboard is hidden
     * even when the layout has no drawer.
     */
    private void closeProfileDrawer() {
        if (peopleDrawerLayout != null) {
            peopleDrawerLayout.closeDrawer(Gravity.RIGHT);
            // Set drawer to be in a closed state and not able to be opened.
            peopleDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        }
        hideKeyboard();

    }


    private boolean shouldShowProfileInSubContainer() {
        return getResources().getBoolean(R.bool.show_person_profile_in_sub_container);
    }

    /**
     * Results without OK or without data are ignored and leave no pending selection.
     */
    private void onAddPersonResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            pendingPersonSelect = true;
            pendingPerson = result.getData().getParcelableExtra("person");
        }
    }

    /**
     * Passes the person and the custom fields from the search result into the add-person screen,
     * whose own result reaches onAddPersonResult.
     */
    private void onAddPersonSearchResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent intent = AddPersonActivity.createIntent(getActivity(),
                    (Person)result.getData().getParcelableExtra("person"),
                    result.getData().getParcelableArrayListExtra("custom_fields"));
            addPersonLauncher.launch(intent);
        }
    }


    @Subscribe
    public void onAddPersonSearch(AddPersonSearchEvent event) {
        // Starts loading the organization's custom fields before the search opens; the search
        // result later carries custom fields into the add-person screen.
        apiServiceHelper.loadPersonCustomFields(getActivity(), event.organizationId);
        Intent intent = AddPersonSearchActivity.createIntent(getActivity(), event.organizationId);
        addPersonSearchLauncher.launch(intent);
    }

    /**
     * popBackStack is asynchronous. The return value only says an entry existed to pop.
     */
    private boolean popChildFragment() {
        boolean handled = false;
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // For example, a state saved as true and a resource now false gives true, which tells
            // onViewCreated to clean up.
            restoredShowProfileInSubContainer = savedInstanceState.getBoolean("saved_show_person_profile_in_sub_container") != shouldShowProfileInSubContainer();
        }
        showProfileInSubContainer = shouldShowProfileInSubContainer();
        getScopedBus().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.people_parent, container, false);
        ButterKnife.bind(this, view);

        // The drawer exists only in some layouts. It gets a transparent scrim and a right-edge
        // shadow.
        if (peopleDrawerLayout != null) {
            peopleDrawerLayout.setScrimColor(Color.TRANSPARENT);
            peopleDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_right, Gravity.RIGHT);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a fresh creation the list fragment is added under PeopleFragment.LOG_TAG, the tag
        // handleBackPress looks up. When needsRefresh is set, the flag is cleared and nothing is
        // added.
        if (savedInstanceState == null) {
            if (needsRefresh) {
                needsRefresh = false;
            } else {
                PeopleFragment peopleFragment = PeopleFragment.newInstance(getArguments());
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.people_container, peopleFragment, PeopleFragment.LOG_TAG);
                fragmentTransaction.commit();
            }
        } else {
            // The profile container mode changed since the state was saved
            if (restoredShowProfileInSubContainer) {
                // Drops every back-stack entry, including profile entries pushed while in the
                // other mode.
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                // Remove a profile left over from the sub container
                if (!showProfileInSubContainer) {
                    // A profile in the sub container was never on the back stack, so it has to be
                    // removed directly.
                    Fragment profile = getChildFragmentManager().findFragmentByTag(ProfileParentFragment.TAG);
                    if (profile != null) {
                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.remove(profile);
                        fragmentTransaction.commit();
                    }
                }
            }
        }
    }

    /**
     * Handles a back press within the child fragments.
     * @return true if the back press was consumed
     */
    public boolean handleBackPress() {
        // Order of checks: first the open profile pops its own children; then an open drawer is
        // closed; then this fragment's own back stack is popped. A PeopleFragment that reports
        // isFilterShortcutAllowed skips the pop, and handled stays true, so the press counts as
        // consumed. When no PeopleFragment is found, the result is whatever popChildFragment
        // reports.
        boolean handled = true;
        ProfileParentFragment profileParentFragment = (ProfileParentFragment) getChildFragmentManager().findFragmentByTag(ProfileParentFragment.TAG);
        if (profileParentFragment != null) {
            if (!profileParentFragment.popChildFragment()) {
                if (peopleDrawerLayout != null) {
                    if (peopleDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        closeProfileDrawer();
                        handled = true;
                    } else {
                        PeopleFragment peopleFragment = (PeopleFragment) getChildFragmentManager().findFragmentByTag(PeopleFragment.LOG_TAG);
                        if (peopleFragment != null) {
                            if (!peopleFragment.isFilterShortcutAllowed()) {
                                handled = popChildFragment();
                            }
                        } else {
                            handled = popChildFragment();
                        }
                    }
                } else {
                    handled = popChildFragment();
                }
            } else {
                handled = true;
            }
        } else {
            PeopleFragment peopleFragment = (PeopleFragment) getChildFragmentManager().findFragmentByTag(PeopleFragment.LOG_TAG);
            if (peopleFragment != null) {
                if (!peopleFragment.isFilterShortcutAllowed()) {
                    handled = popChildFragment();
                }
            } else {
                handled = popChildFragment();
            }
        }
        return handled;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this flag back to detect a mode change.
        outState.putBoolean("saved_show_person_profile_in_sub_container", showProfileInSubContainer);
    }

    @Subscribe
    public void onPersonSelected(PersonSelectedEvent event) {
        // Three outcomes: selecting yourself posts ShowPersonProfileEvent; a permission level of
        // at least 5 opens the full profile fragment; anything lower shows only the profile header
        // dialog.
        int primaryUserId = peopleDataHelper.getCurrentPersonId(getActivity());
        String primaryUserAccessLevel = peopleDataHelper.getPermissions(getActivity());
        if (primaryUserId == event.personId) {
            getScopedBus().post(new ShowPersonProfileEvent(event.organizationId, event.personId, event.personName, event.thumbnailUrl, true, false));
        } else if (PermissionHelper.hasLevelAtLeast(primaryUserAccessLevel, 5)) {
            ProfileParentFragment profileFragment = ProfileParentFragment.newInstance(event.organizationId, event.personId, event.personName, event.thumbnailUrl, showProfileInSubContainer, true);

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.default_enter_animation, R.anim.default_exit_animation, R.anim.default_pop_enter_animation, R.anim.default_pop_exit_animation);

            // In container mode the profile goes on the back stack so Back returns to the list. In
            // sub-container mode the drawer is opened and locked, and no back-stack entry is
            // added.
            if (!showProfileInSubContainer) {
                fragmentTransaction.replace(R.id.people_container, profileFragment, ProfileParentFragment.TAG);
                fragmentTransaction.addToBackStack(null);
            } else {
                lockProfileDrawerClosed();
                fragmentTransaction.replace(R.id.person_profile_container, profileFragment, ProfileParentFragment.TAG);
            }
            fragmentTransaction.commit();
        } else {
            ProfileHeaderDialogFragment.newInstance(event.organizationId, event.personId, event.personName, event.thumbnailUrl).show(getChildFragmentManager(), ProfileHeaderDialogFragment.TAG);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the selection runs, so a later resume can't repeat it. The
        // organization id comes from the required arguments, and requireArguments throws if there
        // are none.
        if (pendingPersonSelect) {
            pendingPersonSelect = false;
            if (pendingPerson != null) {
                onPersonSelected(new PersonSelectedEvent(requireArguments().getInt("organization_id"), pendingPerson.getId(), pendingPerson.getName(), pendingPerson.getPhotoThumbnailUrl()));
                pendingPerson = null;
            }
        }
    }

    @Override
    public int closeProfileContainer(CloseProfileContainerEvent event) {
        // Closes and locks the drawer, then returns the fixed value 200.
        closeProfileDrawer();
        return 200;
    }

    /**
     * Shows the profile drawer and locks it open.
     */
    private void lockProfileDrawerClosed() {
        // Does nothing in layouts without the drawer.
        if (peopleDrawerLayout != null) {
            peopleDrawerLayout.openDrawer(Gravity.RIGHT);
            peopleDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.RIGHT);
        }
    }



}
