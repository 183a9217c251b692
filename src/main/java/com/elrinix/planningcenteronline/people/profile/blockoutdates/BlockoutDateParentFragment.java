/*
 * Hosts the blockout date form and the conflicts list as two child fragments in a view flipper. It
 * switches between them and keeps only the visible child's options menu and a matching action bar
 * title. The arguments from newInstance are read in onCreate and passed on to the children. Those
 * children are added once in onViewCreated and found by tag after recreation. conflictsShowing is
 * the shared state: a ShowBlockoutConflictsEvent sets it through showConflicts, and
 * handleBackPressed clears it through showBlockoutDateForm. It is saved, so onCreateView,
 * onViewCreated and onResume restore the same page.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.ShowBlockoutConflictsEvent;

import com.squareup.otto.Subscribe;

public class BlockoutDateParentFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = BlockoutDateParentFragment.class.getSimpleName();

    private static final String SAVED_BLOCKOUT_CONFLICTS_SHOWING = "saved_blockout_conflicts_showing";

    /**
     * True means flipper child 1 (conflicts) is displayed, false means child 0 (the form); the two
     * show methods keep this flag and the flipper in step.
     */
    private boolean conflictsShowing = false;

    private AvailabilityConflict availabilityConflict;
    private boolean editMode;
    private boolean householdMode;

    @BindView(R.id.blockout_screen_view_flipper)
    protected ViewFlipper blockoutScreenViewFlipper;

    protected PeopleDataHelper peopleDataHelper;

    public static BlockoutDateParentFragment newInstance(AvailabilityConflict availabilityConflict, boolean editMode, boolean householdMode) {
        BlockoutDateParentFragment f = new BlockoutDateParentFragment();
        Bundle args = new Bundle();
        args.putParcelable("availability_conflict", availabilityConflict);
        args.putBoolean("in_edit_mode", editMode);
        args.putBoolean("household_mode", householdMode);
        f.setArguments(args);
        return f;
    }


    public BlockoutDateParentFragment() {
        // Required empty public constructor
        peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        availabilityConflict = getArguments().getParcelable("availability_conflict");
        editMode = getArguments().getBoolean("in_edit_mode");
        householdMode = getArguments().getBoolean("household_mode");
        // Registering on the scoped bus is what delivers ShowBlockoutConflictsEvent to
        // onShowBlockoutConflicts.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.blockout_date_parent, container, false);
        ButterKnife.bind(this, v);
        // The saved flag is read before the child is chosen, so rotating on the conflicts page
        // reopens there. The fade animations are attached only after this initial pick.
        if (savedInstanceState != null) {
            conflictsShowing = savedInstanceState.getBoolean(SAVED_BLOCKOUT_CONFLICTS_SHOWING);
        }
        if (conflictsShowing) {
            blockoutScreenViewFlipper.setDisplayedChild(1);
        } else {
            blockoutScreenViewFlipper.setDisplayedChild(0);
        }
        blockoutScreenViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        blockoutScreenViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_BLOCKOUT_CONFLICTS_SHOWING, conflictsShowing);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            // The title follows the visible page: conflicts, otherwise edit or add depending on
            // editMode.
            if (conflictsShowing) {


                actionBarController.setTitleResource(R.string.blockout_conflicts_title);
            } else {
                if (editMode) {
                    actionBarController.setTitleResource(R.string.blockout_date_edit_title);
                } else {
                    actionBarController.setTitleResource(R.string.blockout_date_add_title);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BlockoutDateFragment blockoutDateFragment;
        BlockoutConflictsFragment blockoutConflictsFragment;
        // On first creation both children go in one transaction, and only the form contributes
        // menu items. On restore, the children are found by tag, their menu flags are re-applied
        // to match conflictsShowing, and the menu is invalidated so it rebuilds.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            blockoutDateFragment = BlockoutDateFragment.newInstance(availabilityConflict, editMode, householdMode);
            blockoutDateFragment.setHasOptionsMenu(true);
            ft.replace(R.id.blockout_date_container, blockoutDateFragment, BlockoutDateFragment.TAG);
            blockoutConflictsFragment = BlockoutConflictsFragment.newInstance(editMode);
            blockoutConflictsFragment.setHasOptionsMenu(false);
            ft.replace(R.id.blockout_conflicts_container, blockoutConflictsFragment, BlockoutConflictsFragment.TAG);
            ft.commit();
        } else {
            // These casts and the later calls expect both children to be attached under their
            // tags.
            blockoutDateFragment = (BlockoutDateFragment) getChildFragmentManager().findFragmentByTag(BlockoutDateFragment.TAG);
            blockoutConflictsFragment = (BlockoutConflictsFragment) getChildFragmentManager().findFragmentByTag(BlockoutConflictsFragment.TAG);
            // Only the visible child contributes options menu items
            if (conflictsShowing) {
                blockoutDateFragment.setHasOptionsMenu(false);
                blockoutConflictsFragment.setHasOptionsMenu(true);
            } else {
                blockoutDateFragment.setHasOptionsMenu(true);
                blockoutConflictsFragment.setHasOptionsMenu(false);
            }
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Returns true when the back press was used to return from conflicts to the form; false leaves
     * normal back handling to the caller.
     */
    public boolean handleBackPressed() {
        if (conflictsShowing) {
            showBlockoutDateForm();
            return true;
        }
        return false;
    }

    @Subscribe
    public void onShowBlockoutConflicts(ShowBlockoutConflictsEvent e) {
        showConflicts();
    }

    /**
     * Sets the flag first, then flips to child 1 and moves menu ownership to the conflicts child.
     * Invalidating the menu makes the activity rebuild it from the newly flagged child.
     */
    private void showConflicts() {
        conflictsShowing = true;
        blockoutScreenViewFlipper.setDisplayedChild(1);
        BlockoutDateFragment blockoutDateFragment = (BlockoutDateFragment) getChildFragmentManager().findFragmentByTag(BlockoutDateFragment.TAG);
        blockoutDateFragment.setHasOptionsMenu(false);
        BlockoutConflictsFragment blockoutConflictsFragment = (BlockoutConflictsFragment) getChildFragmentManager().findFragmentByTag(BlockoutConflictsFragment.TAG);
        blockoutConflictsFragment.setHasOptionsMenu(true);
        getActivity().invalidateOptionsMenu();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.blockout_conflicts_title);
        }
    }

    /**
     * Mirrors showConflicts: it returns to child 0, gives the form back its menu, and restores the
     * edit or add title.
     */
    private void showBlockoutDateForm() {
        conflictsShowing = false;
        blockoutScreenViewFlipper.setDisplayedChild(0);
        BlockoutDateFragment blockoutDateFragment = (BlockoutDateFragment) getChildFragmentManager().findFragmentByTag(BlockoutDateFragment.TAG);
        blockoutDateFragment.setHasOptionsMenu(true);
        BlockoutConflictsFragment blockoutConflictsFragment = (BlockoutConflictsFragment) getChildFragmentManager().findFragmentByTag(BlockoutConflictsFragment.TAG);
        blockoutConflictsFragment.setHasOptionsMenu(false);
        getActivity().invalidateOptionsMenu();
        if (actionBarController != null) {
            if (editMode) {
                actionBarController.setTitleResource(R.string.blockout_date_edit_title);
            } else {
                actionBarController.setTitleResource(R.string.blockout_date_add_title);
            }
        }
    }

}
