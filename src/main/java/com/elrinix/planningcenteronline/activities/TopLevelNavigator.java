/*
 * Switches among five top-level sections, each a parent fragment found by tag in one container: My
 * Schedule 0, Plans 1, Songs 2, Media 3 and People 4. navigateTo drives a switch. It pops to the
 * root, detaches the current section, and attaches a kept instance of the destination or adds a
 * new one in a single transaction. It also fills in a default organization id, records the
 * selected index and notifies the listener. The query methods find a section's fragment by tag and
 * ask it about back handling, the current plan and edit mode. Each returns false or -1 when the
 * fragment is absent or the section has no plan.
 */
package com.elrinix.planningcenteronline.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.AttachmentAwareFragment;
import com.elrinix.planningcenteronline.media.MediaParentFragment;
import com.elrinix.planningcenteronline.people.PeopleParentFragment;
import com.elrinix.planningcenteronline.plans.CurrentPlanInfoProvider;
import com.elrinix.planningcenteronline.plans.MyScheduleParentFragment;
import com.elrinix.planningcenteronline.plans.PlanSubContainerAware;
import com.elrinix.planningcenteronline.plans.PlansParentFragment;
import com.elrinix.planningcenteronline.songs.SongsParentFragment;

public class TopLevelNavigator {

    /**
     * Fragments are located by the parent fragments' TAG constants, so each section exists in this
     * manager at most once under its tag.
     */
    private final FragmentManager fragmentManager;
    private final Context context;
    private final NavigationListener navigationListener;
    /**
     * Organization id written into the navigation args when the caller's bundle lacks one.
     */
    private final int organizationId;
    private final int containerId;

    public TopLevelNavigator(Context context, FragmentManager fragmentManager, NavigationListener navigationListener, int organizationId, int containerId) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.navigationListener = navigationListener;
        this.organizationId = organizationId;
        this.containerId = containerId;
    }

    /**
     * With resetRoot, any existing instance under the tag is removed and a new one is added with
     * args. Otherwise a detached instance is reattached and args are ignored, marked dirty first
     * if it is an AttachmentAwareFragment, and a new instance is created only when none exists.
     */
    private void showFragment(String tag, String className, FragmentTransaction transaction, Bundle args,
                              boolean resetRoot, int containerId) {

        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry synchronously,
        // before the section change is applied.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Set before any operation is added so the animations apply to each operation in this
        // transaction.
        transaction.setCustomAnimations(R.anim.default_enter_animation,
                R.anim.default_exit_animation,
                R.anim.default_pop_enter_animation,
                R.anim.default_pop_exit_animation);

        Fragment toShow = fragmentManager.findFragmentByTag(tag);
        if (resetRoot) {
            if (toShow != null) {
                transaction.remove(toShow);
            }
            transaction.add(containerId, instantiateFragment(context, className, args), tag);
        } else {
            if (toShow == null) {
                transaction.add(containerId, instantiateFragment(context, className, args), tag);
            } else {
                if (toShow instanceof AttachmentAwareFragment) {
                    ((AttachmentAwareFragment) toShow).markDirty();
                }
                transaction.attach(toShow);
            }
        }
    }

    private void detachFragment(Fragment target, FragmentTransaction transaction) {
        if(target != null) {
            transaction.detach(target);
        }
    }

    /**
     * Created through the manager's FragmentFactory with the context's class loader, and given its
     * arguments before the transaction adds it.
     */
    private Fragment instantiateFragment(Context context, String className, Bundle args) {
        Fragment fragment = fragmentManager.getFragmentFactory()
                .instantiate(context.getClassLoader(), className);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns -1 for any section other than 0 or 1, when the section's fragment is absent, or when
     * it is not a CurrentPlanInfoProvider; for example, navSection 2 gives -1.
     */
    public int getCurrentPlanId(int navSection) {
        // Only applicable to plan and my schedule
        if (navSection != 0 && navSection != 1) {
            return -1;
        }
        String planNavTag = navSection == 0 ? MyScheduleParentFragment.TAG : PlansParentFragment.TAG;
        Fragment planNavFragment = fragmentManager.findFragmentByTag(planNavTag);
        if (planNavFragment instanceof  CurrentPlanInfoProvider) {
            return ((CurrentPlanInfoProvider)planNavFragment).getCurrentPlanId();
        }
        return -1;
    }

    /**
     * Passes back handling to the tab's parent fragment; Songs uses handleBackPressed, the others
     * handleBackPress. It returns false when the fragment is absent or the tab is outside 0 to 4,
     * and each cast requires the fragment under that tag to be of the named class.
     */
    public boolean canPopTab(int tab) {
        switch (tab) {
            case 0:
                MyScheduleParentFragment myScheduleParentFragment
                        = (MyScheduleParentFragment) fragmentManager.findFragmentByTag(MyScheduleParentFragment.TAG);
                if (myScheduleParentFragment != null) {
                    return myScheduleParentFragment.handleBackPress();
                }
                break;
            case 1:
                PlansParentFragment plansParentFragment
                        = (PlansParentFragment) fragmentManager.findFragmentByTag(PlansParentFragment.TAG);
                if (plansParentFragment != null) {
                    return plansParentFragment.handleBackPress();
                }
                break;
            case 2:
                SongsParentFragment songsParentFragment
                        = (SongsParentFragment) fragmentManager.findFragmentByTag(SongsParentFragment.TAG);
                if (songsParentFragment != null) {
                    return songsParentFragment.handleBackPressed();
                }
                break;
            case 3:
                MediaParentFragment mediaParentFragment
                        = (MediaParentFragment) fragmentManager.findFragmentByTag(MediaParentFragment.TAG);
                if (mediaParentFragment != null) {
                    return mediaParentFragment.handleBackPress();
                }
                break;
            case 4:
                PeopleParentFragment peopleParentFragment
                        = (PeopleParentFragment) fragmentManager.findFragmentByTag(PeopleParentFragment.TAG);
                if (peopleParentFragment != null) {
                    return peopleParentFragment.handleBackPress();
                }
                break;
            default:
                // Does not support other cases
                return false;
        }
        return false;
    }

    /**
     * The parent fragment of My Schedule (0) or Plans (1), the only sections that hold a plan; null
     * for any other section or while it is absent.
     */
    private Fragment findPlanNavFragment(int navSection) {
        if (navSection != 0 && navSection != 1) {
            return null;
        }
        return fragmentManager.findFragmentByTag(navSection == 0 ? MyScheduleParentFragment.TAG : PlansParentFragment.TAG);
    }

    /**
     * True only when the plan fragment reports its sub-container both shown and ready. The cast
     * requires a fragment that implements CurrentPlanInfoProvider to also implement
     * PlanSubContainerAware.
     */
    public boolean isPlanSubContainerReady(int navSection) {
        Fragment planNavFragment = findPlanNavFragment(navSection);
        if (planNavFragment instanceof  CurrentPlanInfoProvider) {
            PlanSubContainerAware planNavPlanSubContainerAware
                    = (PlanSubContainerAware) planNavFragment;
            return planNavPlanSubContainerAware.isSubContainerShown() && planNavPlanSubContainerAware.isSubContainerReady();
        }
        return false;
    }

    /**
     * True while the plan held in the section is being edited, so leaving it would drop the edit.
     */
    public boolean isBlockingNavigation(int navSection) {
        Fragment planNavFragment = findPlanNavFragment(navSection);
        return planNavFragment instanceof PlanSubContainerAware && ((PlanSubContainerAware) planNavFragment).isPlanInEditMode();
    }

    /**
     * Answers with the fragment's isCurrentPlanLocked, and returns false for sections other than 0
     * and 1 or when the fragment is absent.
     */
    public boolean isCurrentPlanLoaded(int navSection) {
        Fragment planNavFragment = findPlanNavFragment(navSection);
        if (planNavFragment instanceof  CurrentPlanInfoProvider) {
            return ((CurrentPlanInfoProvider)planNavFragment).isCurrentPlanLocked();
        }
        return false;
    }

    /**
     * navigatingInBottomNav is passed to showFragment as resetRoot, so bottom-nav navigation
     * rebuilds the destination fragment while other navigation reuses its detached instance.
     */
    public void navigateTo(int currentTab,
                           int destinationTab,
                           Bundle destinationNavigationArgs,
                           boolean navigatingInBottomNav,
                           NavigationRootManager navigationRootManager) {
        // Committing after the state is saved throws IllegalStateException, so this returns with
        // nothing changed and the listener not notified.
        if (fragmentManager.isStateSaved() || fragmentManager.isDestroyed()) {
            // Don't navigate once the state is saved or the manager is destroyed
            return;
        }
        // Ensure our stack is cleaned up
        navigationRootManager.popToRoot();

        // Section switches are not added to the back stack, so back does not undo them.
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .disallowAddToBackStack();
        // detach current fragment and attach
        // the new selection
        Fragment currentFragment = null;
        // An unknown currentTab leaves currentFragment null, and detachFragment then skips the
        // detach.
        switch (currentTab) {
            case 0:
                currentFragment = fragmentManager.findFragmentByTag(MyScheduleParentFragment.TAG);
                break;
            case 1:
                currentFragment = fragmentManager.findFragmentByTag(PlansParentFragment.TAG);
                break;
            case 2:
                currentFragment = fragmentManager.findFragmentByTag(SongsParentFragment.TAG);
                break;
            case 3:
                currentFragment = fragmentManager.findFragmentByTag(MediaParentFragment.TAG);
                break;
            case 4:
                currentFragment = fragmentManager.findFragmentByTag(PeopleParentFragment.TAG);
                break;
        }

        // The detach and the later attach or add share one transaction, so they apply together at
        // commit.
        detachFragment(currentFragment, transaction);

        // Select fragment to show for navigating to tab
        String tag = "";
        String className = null;

        // Default the organization id when the arguments don't carry one
        if (destinationNavigationArgs == null) {
            destinationNavigationArgs = new Bundle();
        }
        if (destinationNavigationArgs.getInt("organization_id", -1) == -1) {
            destinationNavigationArgs.putInt("organization_id", organizationId);
        }
        // Every time we show the parent nav item let's mark it as selected
        switch (destinationTab) {
            case 0: {
                tag = MyScheduleParentFragment.TAG;
                className = MyScheduleParentFragment.class.getName();
                NavigationUtils.setSelectedNavigationIndex(context, 0);
                break;
            }
            case 1: {
                tag = PlansParentFragment.TAG;
                className = PlansParentFragment.class.getName();
                NavigationUtils.setSelectedNavigationIndex(context, 1);
                break;
            }
            case 2: {
                tag = SongsParentFragment.TAG;
                className = SongsParentFragment.class.getName();
                NavigationUtils.setSelectedNavigationIndex(context, 2);
                break;
            }
            case 3: {
                tag = MediaParentFragment.TAG;
                className = MediaParentFragment.class.getName();
                NavigationUtils.setSelectedNavigationIndex(context, 3);
                break;
            }
            case 4: {
                tag = PeopleParentFragment.TAG;
                className = PeopleParentFragment.class.getName();
                NavigationUtils.setSelectedNavigationIndex(context, 4);
                break;
            }
        }
        showFragment(tag, className, transaction, destinationNavigationArgs, navigatingInBottomNav, containerId);
        // An empty transaction is not committed.
        if (!transaction.isEmpty()) {
            // Only commit if we have something to do on the stack
            transaction.commit();
        }
        // Notify the listener
        if (navigationListener != null) {
            // The listener gets the destination tab and the final args, including any defaulted
            // organization id.
            navigationListener.onNavigated(destinationTab);
            navigationListener.onNavigationArgs(destinationNavigationArgs);
        }
    }

    /**
     * Receives the section index and its arguments after each navigateTo that passes the state
     * check.
     */
    public interface NavigationListener {
        void onNavigated(int navigationSection);
        void onNavigationArgs(Bundle navigationArgs);
    }
}
