/*
 * Hosts the media screen: an index fragment in media_container and, once an item is chosen, a
 * MediaFragment shown in one of two ways. It is either stacked over the index with a back-stack
 * entry, or placed in media_detail_container inside a right-hand drawer that is opened and locked.
 * The show_media_in_sub_container resource boolean picks the mode; onCreate captures it and the
 * instance state saves it, so a recreation in the other mode can clear stale child fragments in
 * onViewCreated. Selection and deletion arrive as events on the scoped bus. Deletion launches
 * DeleteMediaActivity, and on result code 1 the detail is dismissed in the next onResume.
 */
package com.elrinix.planningcenteronline.media;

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
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ToolbarProvider;
import com.elrinix.planningcenteronline.media.events.CloseMediaContainerEvent;
import com.elrinix.planningcenteronline.media.events.DeleteMediaEvent;
import com.elrinix.planningcenteronline.media.events.MediaSelectedEvent;

import com.squareup.otto.Subscribe;

public class MediaParentFragment extends PlanningCenterOnlineBaseFragment implements ToolbarProvider, MediaContainerController {

    public static final String TAG = MediaParentFragment.class.getSimpleName();

    /**
     * The mode for this instance, read once in onCreate; the resource value can differ between
     * configurations.
     */
    private boolean showMediaInSubContainer;

    /**
     * True when the saved mode differs from the current resource value, meaning the fragment was
     * recreated under the other configuration.
     */
    private boolean subContainerChanged;

    /**
     * Set by the delete result callback and consumed in onResume, so child-fragment changes wait
     * until the fragment is resumed.
     */
    private boolean pendingMediaDeleted;

    @BindView(R.id.media_drawer_layout)
    protected DrawerLayout mediaDrawerLayout;

    @BindView(R.id.media_item_sub_container_toolbar)
    protected Toolbar toolbar;

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * Registered in a field initializer so that registration happens before the fragment is
     * created, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> deleteMediaLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onDeleteMediaResult(result)
    );

    private void closeMediaDrawer() {
        // The drawer view is optional and is null in layouts without it.
        if (mediaDrawerLayout != null) {
            mediaDrawerLayout.closeDrawer(Gravity.RIGHT);
            // Locking closed stops the user from swiping the detail drawer back open.
            mediaDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        }
        hideKeyboard();
    }

    private boolean isShowMediaInSubContainer() {
        // Reads the resource on every call, so it reflects the current configuration, unlike
        // showMediaInSubContainer.
        return getResources().getBoolean(R.bool.show_media_in_sub_container);
    }

    private void onDeleteMediaResult(ActivityResult result) {
        // Only result code 1 marks a completed delete; any other code leaves the detail in place.
        if (result.getResultCode() == 1) {
            pendingMediaDeleted = true;
        }
    }

    private boolean popChildFragment() {
        boolean statePopped = false;
        // popBackStack is asynchronous, so the return value only reports that an entry existed,
        // not that the pop has finished.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            statePopped = true;
        }
        return statePopped;
    }

    private void closeAndLockMediaDrawer() {
        if (mediaDrawerLayout != null) {
            // Opens the drawer that holds the detail and locks it open so it cannot be swiped
            // shut; closeMediaDrawer reverses both steps.
            mediaDrawerLayout.openDrawer(Gravity.RIGHT);
            mediaDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.RIGHT);
        }

    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public int onCloseMediaContainer(CloseMediaContainerEvent event) {
        closeMediaDrawer();
        return 200;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Compares the mode saved before recreation with the current resource value; for
            // example, saved true and now false sets subContainerChanged.
            subContainerChanged = savedInstanceState.getBoolean("saved_show_media_in_sub_container") != isShowMediaInSubContainer();
        }
        showMediaInSubContainer = isShowMediaInSubContainer();
        // Registering enables the @Subscribe handlers onDeleteMedia and onMediaSelected.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.media_parent, container, false);
        // Binds the drawer and toolbar; either one stays null if the inflated layout lacks it.
        ButterKnife.bind(this, rootView);
        if (mediaDrawerLayout != null) {
            // A transparent scrim leaves the index undimmed beside the open drawer.
            mediaDrawerLayout.setScrimColor(Color.TRANSPARENT);
            mediaDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_right, Gravity.RIGHT);
        }
        return rootView;
    }

    @Subscribe
    public void onDeleteMedia(DeleteMediaEvent event) {
        Intent deleteMediaIntent = new Intent(getActivity(), DeleteMediaActivity.class);
        // The id is passed to the delete screen as the media_id extra.
        deleteMediaIntent.putExtra("media_id", event.mediaId);
        deleteMediaLauncher.launch(deleteMediaIntent);
    }

    @Subscribe
    public void onMediaSelected(MediaSelectedEvent event) {
        MediaFragment mediaFragment = MediaFragment.newInstance(
                event.organizationId,
                event.media.getId(),
                event.media.getTitle(),
                event.media.getThumbnailUrl(),
                event.media.getImageUrl(),
                true,
                showMediaInSubContainer);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The four animations cover enter and exit, plus pop enter and pop exit for back-stack
        // pops.
        fragmentTransaction.setCustomAnimations(
                R.anim.default_enter_animation,
                R.anim.default_exit_animation,
                R.anim.default_pop_enter_animation,
                R.anim.default_pop_exit_animation);

        // Stacked mode adds a back-stack entry so that Back returns to the index. Drawer mode adds
        // no entry and opens the drawer instead, so a new selection replaces the previous detail
        // in place.
        if (!showMediaInSubContainer) {
            fragmentTransaction.replace(R.id.media_container, mediaFragment, MediaFragment.CLASS_NAME);
            fragmentTransaction.addToBackStack(null);
        } else {
            closeAndLockMediaDrawer();
            fragmentTransaction.replace(R.id.media_detail_container, mediaFragment, MediaFragment.CLASS_NAME);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so that a later resume does not close the drawer or pop again.
        if (pendingMediaDeleted) {
            pendingMediaDeleted = false;
            if (showMediaInSubContainer) {
                closeMediaDrawer();
            } else {
                // Pops the detail entry that onMediaSelected pushed.
                getChildFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate after recreation can tell whether the mode changed.
        outState.putBoolean("saved_show_media_in_sub_container", showMediaInSubContainer);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a fresh creation adds the index; after recreation the child fragment manager
        // restores its own children.
        if (savedInstanceState == null) {
            // When the inherited needsRefresh flag is set, it is cleared and no index fragment is
            // added on this pass.
            if (needsRefresh) {
                needsRefresh = false;
            } else {
                // The index fragment receives this fragment's arguments unchanged.
                MediaIndexFragment mediaIndexFragment = MediaIndexFragment.newInstanceFromArguments(getArguments());
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.media_container, mediaIndexFragment, MediaIndexFragment.TAG);
                fragmentTransaction.commit();
            }
        } else if (subContainerChanged) {
            // Drops every back-stack entry, including a stacked detail left from the old mode.
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            if (!showMediaInSubContainer) {
                // After a switch to stacked mode, a detail restored in the drawer container would
                // otherwise stay, so it is found by tag and removed.
                Fragment mediaFrag = getChildFragmentManager().findFragmentByTag(MediaFragment.CLASS_NAME);
                if (mediaFrag != null) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.remove(mediaFrag);
                    transaction.commit();
                }
            }
        }

    }


    public boolean handleBackPress() {
        // true means the back press was consumed. It becomes false only when popChildFragment
        // finds an empty back stack.
        boolean handled = true;

        MediaFragment mediaFragment = (MediaFragment) getChildFragmentManager().findFragmentByTag(MediaFragment.CLASS_NAME);
        if (mediaFragment != null) {
            // When the detail allows inline editing, nothing is done here and the press is still
            // reported as handled.
            if (!mediaFragment.allowsInlineEditing()) {
                if (mediaDrawerLayout != null) {
                    // An open drawer is closed first, so only a second Back press can pop
                    // anything.
                    if (mediaDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        closeMediaDrawer();
                    } else {
                        MediaIndexFragment mediaIndexFragment = (MediaIndexFragment) getChildFragmentManager().findFragmentByTag(MediaIndexFragment.TAG);
                        if (mediaIndexFragment != null) {
                            // While the index's search is active, the press is consumed without a
                            // pop.
                            if (!mediaIndexFragment.isSearchActive()) {
                                handled = popChildFragment();
                            }
                        } else {
                            handled = popChildFragment();
                        }
                    }
                } else {
                    handled = popChildFragment();
                }
            }
        } else {
            // Without a detail fragment the same search check applies. For example, with no
            // detail, the index present, search inactive and an empty back stack, the method
            // returns false and leaves Back to the host.
            MediaIndexFragment mediaIndexFragment = (MediaIndexFragment) getChildFragmentManager().findFragmentByTag(MediaIndexFragment.TAG);
            if (mediaIndexFragment != null) {
                if (!mediaIndexFragment.isSearchActive()) {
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
}
