/*
 * Shows a song's detail as a stack of child fragments: the song screen is added first into the
 * main container, and choosing an arrangement replaces it with an arrangement screen on the child
 * back stack. Add and edit requests arrive as events and become activity launches. The four result
 * callbacks only record flags and the returned arrangement, and onResume then shows that
 * arrangement or pops the top child. Navigation and back presses pop the child stack one entry at
 * a time; once the stack is empty, navigation asks the container controller found in onAttach to
 * close the detail.
 */
package com.elrinix.planningcenteronline.songs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.planningcenteronline.attachments.events.AttachmentSelectedEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ToolbarProvider;
import com.elrinix.planningcenteronline.songs.arrangements.AddArrangementActivity;
import com.elrinix.planningcenteronline.songs.arrangements.ArrangementAssignCustomPropertiesActivity;
import com.elrinix.planningcenteronline.songs.arrangements.ArrangementFragment;
import com.elrinix.planningcenteronline.songs.arrangements.EditArrangementActivity;
import com.elrinix.planningcenteronline.songs.arrangements.EditLyricsAndChordsActivity;
import com.elrinix.planningcenteronline.songs.arrangements.events.AddArrangementKeyEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.AssignArrangementCustomPropertiesEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.EditArrangementEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.EditLyricsAndChordsEvent;
import com.elrinix.planningcenteronline.songs.arrangements.keys.AddKeyActivity;
import com.elrinix.planningcenteronline.songs.arrangements.keys.EditKeyActivity;
import com.elrinix.planningcenteronline.songs.arrangements.keys.events.EditKeyEvent;
import com.elrinix.planningcenteronline.songs.events.AddSongArrangementEvent;
import com.elrinix.planningcenteronline.songs.events.ArrangementSelectedEvent;
import com.elrinix.planningcenteronline.songs.events.AssignSongCustomPropertiesEvent;
import com.elrinix.planningcenteronline.songs.events.CloseSongDetailContainerEvent;
import com.elrinix.planningcenteronline.songs.events.SongDetailNavigationClickedEvent;
import com.elrinix.planningcenteronline.songs.events.SongSchedulePlanSelected;

public class SongDetailParentFragment extends PlanningCenterOnlineBaseFragment implements
        ToolbarProvider,
        SongDetailParent {

    public static final String TAG = "SongDetailParentFragment";

    /**
     * Each launcher is tied to one result callback below; they are final because registration has
     * to happen in the constructor.
     */
    private final ActivityResultLauncher<Intent> addArrangementLauncher;
    private final ActivityResultLauncher<Intent> editArrangementLauncher;
    private final ActivityResultLauncher<Intent> editKeyLauncher;
    private final ActivityResultLauncher<Intent> addKeyLauncher;

    /**
     * Copied from the arguments bundle in onCreate; the keys match the ones written by
     * newInstance.
     */
    private int organizationId;
    private int songId;
    private String songTitle;
    private boolean editingEnabled;
    private boolean inSubContainer;
    private boolean useActionMode;
    /**
     * Read once in onViewCreated to tell the new song screen to show files on resume, then reset
     * so it only applies to that first creation.
     */
    private boolean showArrangementsFirst = false;
    /**
     * Arrangement shown on the next onResume when arrangementChanged is set; filled either by
     * setArrangement or by the add-arrangement result.
     */
    private Arrangement arrangement;
    /**
     * Consumed and cleared in onResume, and it takes priority over needsChildBackStackPop when
     * both are set.
     */
    private boolean arrangementChanged = false;
    /**
     * Passed to the arrangement fragment as its push flag when a pending arrangement is shown,
     * then reset to false.
     */
    private boolean addToBackStack = false;
    private boolean showAllModes = true;
    private boolean showDrilldown = false;
    /**
     * Set when the edit-arrangement activity returns result code 2. The next onResume pops one
     * child entry, unless a pending arrangement is shown first; in that case the pop stays pending
     * until a later resume.
     */
    private boolean needsChildBackStackPop = false;

    /**
     * Receives the close request when the child stack is empty. Stays null if the parent fragment
     * is not a controller, or, when there is no parent, if the host context is not one either.
     */
    protected SongDetailContainerController containerController;


    /**
     * Replaces whatever child sits in the main container with a new arrangement screen and always
     * records the replace on the child back stack, so back or navigation returns to the previous
     * child. isPush only reaches the new fragment's own setting and does not change this
     * transaction.
     */
    private void showArrangementFragment(Arrangement arrangement, String songName, boolean isPush) {
        ArrangementFragment arrangementFragment = ArrangementFragment.newInstance(
                organizationId,
                arrangement.getSongId(),
                arrangement.getId(),
                arrangement.getName(),
                songName,
                editingEnabled,
                inSubContainer,
                useActionMode);
        arrangementFragment.setAddToBackStack(isPush);
        FragmentManager arrangementFragmentManager = getChildFragmentManager();
        FragmentTransaction arrangementFragmentTransaction = arrangementFragmentManager.beginTransaction();
        arrangementFragmentTransaction.setCustomAnimations(R.anim.default_enter_animation, R.anim.default_exit_animation,
                R.anim.default_pop_enter_animation, R.anim.default_pop_exit_animation);
        arrangementFragmentTransaction.replace(R.id.main_container, arrangementFragment);
        arrangementFragmentTransaction.addToBackStack(null);
        arrangementFragmentTransaction.commit();
    }

    /**
     * Only a successful result carrying data and a non-null result_arrangement queues anything.
     * The arrangement is stored and shown in onResume, and the import snackbar appears when the
     * activity reports that imports were included.
     */
    private void onAddArrangementResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
            Arrangement arrangement = activityResult.getData().getParcelableExtra("result_arrangement");
            if (arrangement != null) {
                arrangementChanged = true;
                this.arrangement = arrangement;
                if (activityResult.getData().getBooleanExtra("includes_imports", false)) {
                    // show snackbar
                    SongsUtils.showSongFileImportSnackbar(getView(), getActivity());
                }
            }
        }
    }

    private void onEditArrangementResult(ActivityResult activityResult) {
        // Every other result code is ignored, including RESULT_OK.
        if (activityResult.getResultCode() == 2) {
            needsChildBackStackPop = true;
        }
    }

    private void onEditKeyResult(ActivityResult activityResult) {
        // Checks result code 1, unlike the add-key callback, which checks RESULT_OK; getData is
        // only read once the code matches.
        if (activityResult.getResultCode() == 1 &&
                activityResult.getData().getBooleanExtra("includes_imports", false)) {
            SongsUtils.showSongFileImportSnackbar(getView(), getActivity());
        }
    }

    private void onAddKeyResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK &&
                activityResult.getData().getBooleanExtra("includes_imports", false)) {
            SongsUtils.showSongFileImportSnackbar(getView(), getActivity());
        }
    }

    /**
     * Arguments go into a bundle rather than fields so they survive the fragment being recreated.
     * onCreate reads back the same six keys, so a key renamed here must be renamed there too.
     */
    public static SongDetailParentFragment newInstance(int organizationId, int songId, String songTitle,
                                                       boolean editingEnabled, boolean inSubContainer,
                                                       boolean useActionMode) {
        SongDetailParentFragment songDetailParentFragment = new SongDetailParentFragment();
        Bundle songDetailParentBundle = new Bundle();
        songDetailParentBundle.putInt("organization_id", organizationId);
        songDetailParentBundle.putInt("song_id", songId);
        songDetailParentBundle.putString("song_title", songTitle);
        songDetailParentBundle.putBoolean("editing_enabled", editingEnabled);
        songDetailParentBundle.putBoolean("in_sub_container", inSubContainer);
        songDetailParentBundle.putBoolean("use_action_mode", useActionMode);
        songDetailParentFragment.setArguments(songDetailParentBundle);
        return songDetailParentFragment;
    }

    /**
     * registerForActivityResult must be called before the fragment is created, so all four
     * launchers are registered here, each lambda routing its result to the matching handler.
     */
    public SongDetailParentFragment() {
        addArrangementLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> onAddArrangementResult(result)
        );
        editArrangementLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> onEditArrangementResult(result)
                );
        editKeyLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> onEditKeyResult(result)
                );
        addKeyLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> onAddKeyResult(result)
                );
    }

    /**
     * Only takes effect if set before onViewCreated builds the song screen on first creation.
     */
    public void setShowArrangementsFirst(boolean showArrangementsFirst) {
        this.showArrangementsFirst = showArrangementsFirst;
    }

    @Override
    public void onSongDetailNavigationClicked(SongDetailNavigationClickedEvent songDetailNavigationClickedEvent) {
        // When child entries exist, one is popped, so navigation steps back from an arrangement
        // screen. When there are none, the whole detail is closed through the controller, or
        // nothing happens if there is no controller.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        } else {
            if (containerController != null) {
                containerController.handleCloseEvent(new CloseSongDetailContainerEvent());
            }
        }
    }

    @Override
    public void onAddArrangementKey(AddArrangementKeyEvent addArrangementKeyEvent) {
        // The add-key screen's result goes to onAddKeyResult, which shows the import snackbar when
        // needed.
        Intent intent = AddKeyActivity.newIntent(
                getActivity(),
                addArrangementKeyEvent.arrangement.getSongId(),
                addArrangementKeyEvent.arrangement.getId(),
                organizationId,
                addArrangementKeyEvent.arrangement.getRehearsalMixId());
        addKeyLauncher.launch(intent);
    }

    /**
     * Together with setArrangementChanged and setAddToBackStack, this lets a caller queue an
     * arrangement for onResume to show.
     */
    public void setArrangement(Arrangement arrangement) {
        this.arrangement = arrangement;
    }

    @Override
    public void onAssignArrangementCustomProperties(AssignArrangementCustomPropertiesEvent assignArrangementCustomPropertiesEvent) {
        // Started without a result launcher, so nothing here reacts when this screen finishes.
        Intent intent = new Intent(getActivity(), ArrangementAssignCustomPropertiesActivity.class);
        intent.putExtra("arrangement", assignArrangementCustomPropertiesEvent.arrangement);
        intent.putParcelableArrayListExtra("custom_fields", assignArrangementCustomPropertiesEvent.customFields);
        intent.putExtra("custom_field_index", assignArrangementCustomPropertiesEvent.customFieldIndex);
        startActivity(intent);
    }

    @Override
    public void onAssignSongCustomProperties(AssignSongCustomPropertiesEvent assignSongCustomPropertiesEvent) {
        Intent intent = new Intent(getActivity(), SongAssignCustomPropertiesActivity.class);
        intent.putExtra("song", assignSongCustomPropertiesEvent.song);
        intent.putParcelableArrayListExtra("custom_fields", assignSongCustomPropertiesEvent.customFields);
        intent.putExtra("custom_field_index", assignSongCustomPropertiesEvent.customFieldIndex);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment takes precedence: if one exists, the host context is never checked,
        // and only a controller parent turns off this fragment's own navigation.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof SongDetailContainerController) {
                setNavigationEnabled(false);
                containerController = (SongDetailContainerController) getParentFragment();
            }
        } else if (context instanceof SongDetailContainerController) {
            containerController = (SongDetailContainerController) context;
        }
    }

    @Override
    public void onAttachmentSelected(AttachmentSelectedEvent attachmentSelectedEvent) {
        getScopedBus().post(attachmentSelectedEvent);
    }

    @Override
    public void onAddSongArrangement(AddSongArrangementEvent addSongArrangementEvent) {
        Intent intent = AddArrangementActivity.newIntent(
                getActivity(),
                addSongArrangementEvent.song,
                addSongArrangementEvent.customFields,
                organizationId);
        addArrangementLauncher.launch(intent);
    }

    @Override
    public void onEditArrangement(EditArrangementEvent editArrangementEvent) {
        Intent intent = EditArrangementActivity.newIntent(
                getActivity(),
                editArrangementEvent.arrangement,
                organizationId);
        editArrangementLauncher.launch(intent);
    }

    @Override
    public void onArrangementSelected(ArrangementSelectedEvent arrangementSelectedEvent) {
        // Passes false as the push flag, but showArrangementFragment still puts the replace on the
        // child back stack.
        showArrangementFragment(arrangementSelectedEvent.arrangement, arrangementSelectedEvent.songName, false);
    }

    @Override
    public void onSongSchedulePlanSelected(SongSchedulePlanSelected songPlanSelectedEvent) {
        getScopedBus().post(songPlanSelectedEvent);
    }

    @Override
    public void onEditLyricsAndChords(EditLyricsAndChordsEvent editLyricsAndChordsEvent) {
        startActivity(EditLyricsAndChordsActivity.createIntent(
                getActivity(),
                editLyricsAndChordsEvent.arrangement.getSongId(),
                editLyricsAndChordsEvent.arrangement.getId()));
    }

    @Override
    public void onEditKey(EditKeyEvent editKeyEvent) {
        Intent intent = EditKeyActivity.createIntent(getActivity(), editKeyEvent.songId, editKeyEvent.key, organizationId, editKeyEvent.rehearsalMixId);
        editKeyLauncher.launch(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; the values are read again on every creation,
        // including after recreation.
        this.organizationId = getArguments().getInt("organization_id");
        this.songId = getArguments().getInt("song_id");
        this.songTitle = getArguments().getString("song_title");
        this.editingEnabled = getArguments().getBoolean("editing_enabled");
        this.inSubContainer = getArguments().getBoolean("in_sub_container");
        this.useActionMode = getArguments().getBoolean("use_action_mode");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.song_detail_parent, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public Toolbar getToolbar() {
        // The toolbar comes only from a parent that provides one; when hosted directly in an
        // activity, this returns null.
        if (getParentFragment() instanceof ToolbarProvider) {
            return ((ToolbarProvider) getParentFragment()).getToolbar();
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: after the add-arrangement activity returns an arrangement, this replaces the
        // current child with that arrangement's screen, using addToBackStack as the push flag. It
        // then clears both flags so a later resume does not show the arrangement again.
        if (arrangementChanged) {
            showArrangementFragment(arrangement, songTitle, addToBackStack);
            arrangementChanged = false;
            addToBackStack = false;
        } else if (needsChildBackStackPop) {
            // pop last child fragment
            needsChildBackStackPop = false;
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean isToolbarEnabled() {
        // Same delegation as getToolbar, returning false when there is no providing parent.
        if (getParentFragment() instanceof ToolbarProvider) {
            return ((ToolbarProvider) getParentFragment()).isToolbarEnabled();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On recreation the child manager restores its own fragments, so the song screen is only
        // built on first creation; the tag lookup also avoids adding a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment songFragment = fragmentManager.findFragmentByTag(SongFragment.TAG);
            if (songFragment == null) {
                songFragment = SongFragment.newInstance(
                        organizationId,
                        songId,
                        songTitle,
                        editingEnabled, inSubContainer, useActionMode);
                ((SongFragment) songFragment).setShowFilesOnResume(showArrangementsFirst);
                showArrangementsFirst = false;
                FragmentManager arrangementFragmentManager = getChildFragmentManager();
                FragmentTransaction arrangementFragmentTransaction = arrangementFragmentManager.beginTransaction();
                // Added without a back stack entry, so the song screen sits at the bottom of the
                // child stack and popping cannot remove it. A back stack count of zero means only
                // the song screen is showing.
                arrangementFragmentTransaction.add(R.id.main_container, songFragment, SongFragment.TAG);
                arrangementFragmentTransaction.commit();
            }
        }
    }

    /**
     * Returns true when it consumed the back press by popping one child entry. Returns false in a
     * sub container, even if child entries exist, or when the stack is empty, leaving the press to
     * the caller.
     */
    public boolean handleBackPress() {
        if (inSubContainer) {
            return false;
        }
        int backStackEntryCount = getChildFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        } else {
            return false;
        }

    }

    /**
     * An arrangement must be set by the time onResume runs, since showArrangementFragment reads it
     * when this flag is true.
     */
    public void setArrangementChanged(boolean arrangementChanged) {
        this.arrangementChanged = arrangementChanged;
    }

    public void setAddToBackStack(boolean addToBackStack) {
        this.addToBackStack = addToBackStack;
    }

    // Display modes chosen by SongsParentFragment for how the song was opened.
    public void setShowAllModes(boolean showAllModes) {
        this.showAllModes = showAllModes;
    }

    public void setShowDrilldown(boolean showDrilldown) {
        this.showDrilldown = showDrilldown;
    }


}
