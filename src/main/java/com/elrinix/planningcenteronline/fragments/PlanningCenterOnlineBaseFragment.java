/*
 * Base fragment that gathers shared screen plumbing: a ScopedBus, an optional swipe-refresh
 * wrapper, an empty-state delegate, cursor-loader callbacks, animation hooks and navigation
 * reporting. onAttach keeps the activity when it is an ActionBarController. onCreate sets created
 * and runs onInitialize only on a fresh creation. onViewCreated builds the empty-state delegate
 * from the four bound views, reports navigation and registers the child back-stack listener, and
 * onDestroyView resets the flags and unregisters that listener. Refresh and empty-state calls do
 * nothing until initSwipeRefresh or onViewCreated has created their delegates.
 */
package com.elrinix.planningcenteronline.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.ScopedBus;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.utils.UserAlertUtils;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.activities.NavigationRootManager;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class PlanningCenterOnlineBaseFragment extends Fragment implements AttachmentAwareFragment, SwipeRefreshable {

    /**
     * Set in onAttach only when the host implements ActionBarController and cleared in onDetach,
     * so subclasses must allow null.
     */
    protected ActionBarController actionBarController;

    private SwipeRefreshWrapperDelegate swipeRefreshDelegate;
    /**
     * Captured in onCreateOptionsMenu and null until the framework first builds the menu.
     */
    protected Menu optionsMenu;

    /**
     * Paused and resumed alongside the fragment; subclasses reach it through getScopedBus.
     */
    private final ScopedBus bus = new ScopedBus();

    /**
     * Filled by the generated binding. A field is null when the layout lacks its id, and
     * EmptyStateDelegate tolerates that.
     */
    @BindView(R.id.empty_state_not_loading_1)
    protected View emptyStateNotLoadingView1;
    @BindView(R.id.empty_state_not_loading_2)
    protected View emptyStateNotLoadingView2;

    @BindView(R.id.empty_state_loading_1)
    protected View emptyStateLoadingView1;
    @BindView(R.id.empty_state_loading_2)
    protected View emptyStateLoadingView2;

    private EmptyStateDelegate emptyStateDelegate;

    @Override
    public void markDirty() {
        needsRefresh = true;
    }

    protected boolean needsRefresh = false;

    protected boolean created = false;
    protected boolean ready = false;

    private boolean navigationEnabled = true;

    @Override
    public void setRefreshing(boolean refreshing) {
        // Does nothing until initSwipeRefresh has created the delegate.
        if (swipeRefreshDelegate != null) {
            swipeRefreshDelegate.setRefreshing(refreshing);
        }
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        if (swipeRefreshDelegate != null) {
            swipeRefreshDelegate.setSwipeEnabled(enabled);
        }

        // The same flag also sets the empty-state delegate's manual loading flag. Enabling swipe
        // therefore shows the loading views, and disabling it shows the not-loading views when no
        // loader is marked loading.
        if (emptyStateDelegate != null) {
            emptyStateDelegate.setLoading(enabled);
        }
    }

    protected ScopedBus getScopedBus() {
        return bus;
    }

    protected void hideKeyboard() {
        // getActivity() is used without a check, so call this only while attached. Nothing happens
        // when no view has focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public boolean isReady() {
        // True only when created is false and ready is true. onCreate sets created, and
        // onDestroyView clears both flags.
        return !created && ready;
    }

    protected void onInitialize() {
        // subclasses can initialize data, other elements, etc.
    }

    /**
     * Forwards loader creation to createLoader and finished cursors to onCursorLoaded, so
     * subclasses override those instead of writing callbacks. A reset is ignored.
     */
    protected LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onCursorLoaded(loader, data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return createLoader(id, args);
        }
    };

    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // The default asks the shared resources data helper for a cursor loader over a fixed
        // resource name with argument 0. Subclasses that start loaders override this.
        return SharedDataHelperFactory.getInstance().getResourcesDataHelper().createCursorLoader(
                "dummy_resource", 0, getActivity());
    }

    /**
     * Empty hooks, called from the listener set in onCreateAnimation, for subclasses to override.
     */
    protected void onEnterAnimationEnd(Animation animation) {}

    protected void onEnterAnimationRepeat(Animation animation) {}

    protected void onEnterAnimationStart(Animation animation) {}

    protected void onExitAnimationEnd(Animation animation) {}

    protected void onExitAnimationRepeat(Animation animation) {}

    protected void onExitAnimationStart(Animation animation) {}

    protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {

    }

    protected void updateNavigationState() {
        // With entries on the child back stack the screen is reported through openScreen,
        // otherwise through replaceScreen. Nothing is reported when navigation is disabled, the
        // fragment has no tag, or the activity is not a NavigationRootManager. requireActivity()
        // throws if the fragment is detached.
        int numberOfBackStackEntries = getChildFragmentManager().getBackStackEntryCount();
        if (navigationEnabled && getTag() != null) {
            if (requireActivity() instanceof NavigationRootManager) {
                if (numberOfBackStackEntries > 0) {
                    ((NavigationRootManager) requireActivity()).openScreen(getTag());
                } else {
                    ((NavigationRootManager) requireActivity()).replaceScreen(getTag());
                }
            }
        }
    }

    /**
     * Ignored before onViewCreated, while the delegate is still null.
     */
    protected void setEmptyStateLoading(int loaderId, boolean isLoading) {
        if (emptyStateDelegate != null) {
            emptyStateDelegate.setLoadingState(loaderId, isLoading);
        }
    }

    public void setNavigationEnabled(boolean navigationEnabled) {
        this.navigationEnabled = navigationEnabled;
    }

    protected void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        if (swipeRefreshDelegate != null) {
            swipeRefreshDelegate.setOnRefreshListener(onRefreshListener);
        }
    }

    protected void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, 0);
        }
    }

    public void showAlert(String title, String message) {
        UserAlertUtils.showAlert(getActivity(), title, message);
    }

    protected View initSwipeRefresh(View swipeRefreshableView, boolean swipeEnabled, int ... colorSchemeColorIds) {
        // Replaces any earlier delegate, so later refresh calls reach the newest one. It returns
        // that delegate's view.
        swipeRefreshDelegate = new SwipeRefreshWrapperDelegate(getContext(), swipeRefreshableView, swipeEnabled, colorSchemeColorIds);
        return swipeRefreshDelegate.getView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ActionBarController) {
            actionBarController = (ActionBarController) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        // A null bundle means a fresh creation rather than a restore, so onInitialize does not run
        // again when the framework recreates the fragment from saved state.
        if (savedInstanceState == null) {
            onInitialize();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

        // Only an animation loaded here from nextAnim gets the hook listener. An animation
        // supplied by super, or a nextAnim of 0, reaches no hook. enter is final so that the
        // anonymous listener can capture it.
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if (anim != null) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (enter) {
                            onEnterAnimationStart(animation);
                        } else {
                            onExitAnimationStart(animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (enter) {
                            onEnterAnimationEnd(animation);
                        } else {
                            onExitAnimationEnd(animation);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        if (enter) {
                            onEnterAnimationRepeat(animation);
                        } else {
                            onExitAnimationRepeat(animation);
                        }
                    }
                });
            }
        }

        return anim;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the flags and removing the listener undo onViewCreated, so a recreated view
        // registers the listener only once.
        created = false;
        ready = false;
        getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        actionBarController = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.resume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arrays copy the field values as they stand now, so the views must be bound before
        // this point. Rebinding later does not reach the delegate.
        emptyStateDelegate = new EmptyStateDelegate(
                new View[]{emptyStateNotLoadingView1, emptyStateNotLoadingView2},
                new View[]{emptyStateLoadingView1, emptyStateLoadingView2});

        updateNavigationState();
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    /**
     * Created once in a field initializer with this, so the same instance is both added and
     * removed.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = new BaseFragmentBackStackListener(this);

}
