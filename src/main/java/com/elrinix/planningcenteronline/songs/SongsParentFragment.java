/*
 * Hosts the songs screen: a song list in the main container and a song detail fragment shown
 * either in place of the list or in a right-side drawer, as the show_song_in_sub_container
 * resource decides. Detail requests arrive three ways: bus events, the add-song activity chain,
 * and navigation values in the fragment arguments. Activity results only record a pending song,
 * and onResume is what shows it. The saved display mode is compared on re-creation so that
 * onViewCreated can undo child fragments left over from the other mode, and handleBackPressed
 * routes back presses through the detail fragment, the drawer and the child back stack.
 */
package com.elrinix.planningcenteronline.songs;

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
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.RehearsalMixSong;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ToolbarProvider;
import com.elrinix.planningcenteronline.songs.events.AddSongSearchEvent;
import com.elrinix.planningcenteronline.songs.events.CloseSongDetailContainerEvent;
import com.elrinix.planningcenteronline.songs.events.SongSelectedEvent;

import androidx.activity.result.contract.ActivityResultContracts;

import com.squareup.otto.Subscribe;

public class SongsParentFragment extends PlanningCenterOnlineBaseFragment implements
        ToolbarProvider, SongDetailContainerController {

    public static final String TAG = "SongsParentFragment";

    /**
     * Set when a song is waiting to be shown; onResume clears it and shows pendingSong, so a song
     * chosen while paused appears once the fragment is active again.
     */
    private boolean hasPendingSong = false;
    private Song pendingSong;
    /**
     * Display mode read from resources in onCreate: true puts the detail in the drawer's
     * song_detail_container, false puts it in place of the list with a back stack entry.
     */
    private boolean showSongDetailInSubContainer;
    /**
     * True when the mode saved before re-creation differs from the current resource value, for
     * example when a configuration change selects a layout with a different boolean.
     */
    private boolean subContainerStateChanged;

    @BindView(R.id.songs_drawer_layout)
    protected DrawerLayout songsDrawerLayout;

    @BindView(R.id.song_detail_sub_container_toolbar)
    protected Toolbar toolbar;

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * Second step of adding a song: its result carries the created song, which becomes the pending
     * song. Launchers are registered in field initializers because registration has to happen
     * before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> addSongLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> handleSongSelectedResult(result));

    /**
     * First step of adding a song: the search activity's result either names an existing song or
     * supplies the data used to launch the add-song activity through addSongLauncher.
     */
    private final ActivityResultLauncher<Intent> addSongSearchLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> handleAddSongResult(result));


    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Closes the right drawer and locks it closed, so the user cannot swipe it back open once the
     * detail has been dismissed; the keyboard is hidden whether or not a drawer exists.
     */
    private void closeAndUnlockSongsDrawer() {
        if (songsDrawerLayout != null) {
            songsDrawerLayout.closeDrawer(Gravity.RIGHT);
            songsDrawerLayout.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        }
        hideKeyboard();
    }

    /**
     * Read on every call, so the value follows the current configuration's resources.
     */
    private boolean shouldShowSongInSubContainer() {
        return getResources().getBoolean(R.bool.show_song_in_sub_container);
    }

    /**
     * Closes the drawer and returns the fixed value 200 to the caller.
     */
    @Override
    public int handleCloseEvent(CloseSongDetailContainerEvent event) {
        closeAndUnlockSongsDrawer();
        return 200;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Starts custom-field and chart-setting loads for the organization before opening the search
     * activity. Note that the event's organizationId feeds the loads, while the intent takes
     * organization_id from the arguments.
     */
    @Subscribe
    public void onAddSongSearch(AddSongSearchEvent event) {
        apiServiceHelper.loadSongCustomFields(getActivity(), event.organizationId);
        apiServiceHelper.loadArrangementCustomFields(getActivity(), event.organizationId);
        apiServiceHelper.refreshPraiseChartsEnabled(getActivity());
        Intent intent = AddSongSearchActivity.createIntent(getActivity(), getArguments().getInt("organization_id"));
        addSongSearchLauncher.launch(intent);
    }

    /**
     * Only a RESULT_OK result whose data holds a non-null "song" sets the pending song; if
     * "includes_imports" is also true, an import snackbar is shown on this fragment's view.
     */
    private void handleSongSelectedResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                Song song = result.getData().getParcelableExtra("song");
                if (song != null) {
                    hasPendingSong = true;
                    pendingSong = song;
                    if (result.getData().getBooleanExtra("includes_imports", false)) {
                        SongsUtils.showSongFileImportSnackbar(getView(), getActivity());
                    }
                }
            }
        }
    }

    private void handleAddSongResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // An existing arrangement short-circuits the flow: the existing song is shown directly
            // and the add-song activity is not started.
            if (result.getData().getBooleanExtra("found_existing_arrangement", false)) {
                Song song = result.getData().getParcelableExtra("existing_song");
                if (song != null) {
                    hasPendingSong = true;
                    pendingSong = song;
                }
            } else {
                String title = result.getData().getStringExtra("song_title");
                CommunitySong ccliSong = result.getData().getParcelableExtra("ccli_song");
                RehearsalMixSong rehearsalMixSong = result.getData().getParcelableExtra("rehearsal_mix_song");
                int addSongSource = result.getData().getIntExtra("add_song_source", 0);

                // Forwards the search result's title, community and rehearsal-mix songs,
                // custom-field lists and source (default 0) to the add-song activity, whose result
                // returns through handleSongSelectedResult.
                Intent intent = AddSongActivity.createIntent(
                        getActivity(),
                        title,
                        ccliSong,
                        rehearsalMixSong,
                        result.getData().getParcelableArrayListExtra("song_custom_fields"),
                        result.getData().getParcelableArrayListExtra("arrangement_custom_fields"),
                        addSongSource,
                        getArguments().getInt("organization_id"));
                addSongLauncher.launch(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Only meaningful when restoring; on a fresh create the field stays false, so
            // onViewCreated never treats a new fragment as having changed mode.
            subContainerStateChanged = savedInstanceState.getBoolean("saved_show_song_detail_in_sub_container") != shouldShowSongInSubContainer();
        }

        showSongDetailInSubContainer = shouldShowSongInSubContainer();

        // Registers for the bus events handled by the @Subscribe methods; the register happens
        // here, so they cannot fire before the fragment is created.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.songs_parent, container, false);

        ButterKnife.bind(this, root);

        // The drawer exists only in layouts that have it, so every drawer call in this class is
        // null-checked.
        if (songsDrawerLayout != null) {
            songsDrawerLayout.setScrimColor(Color.TRANSPARENT);
            // Drawer shadow drawable
            songsDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_right, Gravity.RIGHT);
        }

        return root;
    }

    /**
     * Consumes one-shot navigation values from the arguments. Each key is removed after reading,
     * so a later resume does not show the same song again. Example: song 12 with arrangement -1
     * gives drilldown true and all-modes false; song 12 with arrangement 7 builds an arrangement
     * linked to song 12, adds key 3 if present, and passes all-modes true with addToBackStack
     * true.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        boolean showDrilldown = false;
        boolean showAllModes = true;
        boolean addToBackStack = false;
        if (args != null) {
            int navigationSongId = getArguments().getInt("navigation_song_id", -1);
            String navigationSongName = getArguments().getString("navigation_song_name");
            getArguments().remove("navigation_song_id");
            getArguments().remove("navigation_song_name");

            int navigationArrangementId = getArguments().getInt("navigation_arrangement_id", -1);
            String navigationArrangementName = getArguments().getString("navigation_arrangement_name");
            getArguments().remove("navigation_arrangement_id");
            getArguments().remove("navigation_arrangement_name");

            int navigationKeyId = getArguments().getInt("navigation_key_id", -1);
            String navigationKeyName = getArguments().getString("navigation_key_name");
            getArguments().remove("navigation_key_id");
            getArguments().remove("navigation_key_name");
            // -1 is the default when the key is absent, so no navigation song means any pending
            // song from an activity result is shown with all-modes true and no drilldown.
            if (navigationSongId != -1) {
                hasPendingSong = true;
                pendingSong = new Song();
                pendingSong.setId(navigationSongId);
                pendingSong.setTitle(navigationSongName);
                if (navigationArrangementId != -1) {
                    addToBackStack = true;
                    Arrangement arrangement = new Arrangement();
                    arrangement.setId(navigationArrangementId);
                    arrangement.setName(navigationArrangementName);
                    // Give the arrangement a reference to its song
                    arrangement.setSongId(navigationSongId);
                    pendingSong.addArrangement(arrangement);
                    if (navigationKeyId != -1) {
                        Key key = new Key();
                        key.setId(navigationKeyId);
                        key.setName(navigationKeyName);
                        arrangement.addKey(key);
                    }
                } else {
                    showDrilldown = true;
                    showAllModes = false;
                }
            }
        }
        // Cleared before showing, so a repeated resume does not add the same detail fragment
        // twice.
        if (hasPendingSong) {
            hasPendingSong = false;
            showSongDetail(pendingSong, showDrilldown, showAllModes, addToBackStack);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that the next onCreate can detect that the display mode changed.
        outState.putBoolean("saved_show_song_detail_in_sub_container", showSongDetailInSubContainer);
    }

    @Subscribe
    public void onSongSelected(SongSelectedEvent event) {
        showSongDetail(event.song, false, false, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a fresh creation adds the list fragment; after restoration the child fragment
        // manager has already brought its fragments back.
        if (savedInstanceState == null) {
            // needsRefresh comes from the base fragment; when it is set, the flag is cleared and
            // no list fragment is added.
            if (needsRefresh) {
                needsRefresh = false;
            } else {
                AllSongsFragment allSongsFragment = AllSongsFragment.newInstanceFromArgs(getArguments());
                FragmentTransaction songsFragmentTransaction =
                        getChildFragmentManager().beginTransaction();
                songsFragmentTransaction.replace(
                        R.id.songs_container,
                        allSongsFragment,
                        AllSongsFragment.TAG);
                songsFragmentTransaction.commit();
            }
        } else {
            if (subContainerStateChanged) {
                // Back stack entries were built for the previous mode, so all of them are popped
                // before the layout is used in the new mode.
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                // A detail left in the sub-container would not fit full-screen mode, so it is
                // removed, and the list shows again.
                if (!showSongDetailInSubContainer) { //If switched to fullscreen then remove song detail parent fragment
                    Fragment songDetailParentFragment =
                            getChildFragmentManager().findFragmentByTag(SongDetailParentFragment.TAG);
                    if (songDetailParentFragment != null) {
                        FragmentTransaction songDetailFragmentTransaction =
                                getChildFragmentManager().beginTransaction();
                        songDetailFragmentTransaction.remove(songDetailParentFragment);
                        songDetailFragmentTransaction.commit();
                    }
                }
            }
        }
    }

    /**
     * Builds a detail fragment for the song's id and title in the current display mode. The
     * arrangement settings come from pendingSong, not from the song argument, and apply only when
     * showAllModes is true and pendingSong has at least one arrangement, in which case the first
     * arrangement is used.
     */
    private void showSongDetail(Song song, boolean showDrilldown, boolean showAllModes, boolean addToBackstack) {
        SongDetailParentFragment songDetailParentFragment =
                SongDetailParentFragment.newInstance(getArguments().getInt(
                        "organization_id"),
                        song.getId(), song.getTitle(),
                        true,
                        showSongDetailInSubContainer,
                        true);
        if (showAllModes) {
            if (pendingSong != null && pendingSong.getArrangements() != null && pendingSong.getArrangements().size() > 0) {
                songDetailParentFragment.setShowAllModes(showAllModes);
                songDetailParentFragment.setAddToBackStack(addToBackstack);
                songDetailParentFragment.setArrangement(pendingSong.getArrangements().get(0));
            }
        }
        songDetailParentFragment.setShowDrilldown(showDrilldown);
        FragmentTransaction songDetailParentFragmentTransaction =
                getChildFragmentManager().beginTransaction();
        songDetailParentFragmentTransaction.setCustomAnimations(
                R.anim.default_enter_animation,
                R.anim.default_exit_animation,
                R.anim.default_pop_enter_animation,
                R.anim.default_pop_exit_animation
        );
        // Full-screen mode replaces the list and records a back stack entry so that
        // popChildFragment returns to it; sub-container mode opens the drawer and adds no entry.
        if (!showSongDetailInSubContainer) {
            songDetailParentFragmentTransaction.replace(R.id.songs_container, songDetailParentFragment, SongDetailParentFragment.TAG);
            songDetailParentFragmentTransaction.addToBackStack(null);
        } else {
            lockSongsDrawerClosed();
            songDetailParentFragmentTransaction.replace(R.id.song_detail_container, songDetailParentFragment, SongDetailParentFragment.TAG);
        }
        songDetailParentFragmentTransaction.commit();
    }

    /**
     * Opens the right drawer and locks it open, so the detail stays visible until
     * closeAndUnlockSongsDrawer runs.
     */
    private void lockSongsDrawerClosed() {
        if (songsDrawerLayout != null) {
            songsDrawerLayout.openDrawer(Gravity.RIGHT);
            songsDrawerLayout.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.RIGHT);
        }
    }

    // Handle back press - the child fragment backstack may need to be popped and/or the open drawer closed
    public boolean handleBackPressed() {
        // Starts as true; it becomes false only when popChildFragment finds an empty child back
        // stack, which lets the caller fall back to its default back handling.
        boolean backPressHandled = true;
        SongDetailParentFragment songDetailParentFragment =
                (SongDetailParentFragment) getChildFragmentManager().findFragmentByTag(SongDetailParentFragment.TAG);
        // The detail fragment gets the first chance; only if it declines does the drawer close or
        // the back stack pop.
        if (songDetailParentFragment != null) {
            if (!songDetailParentFragment.handleBackPress()) {
                if (songsDrawerLayout != null) {
                    if (songsDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        closeAndUnlockSongsDrawer();
                    } else {
                        AllSongsFragment allSongsFragment = (AllSongsFragment)
                                getChildFragmentManager().findFragmentByTag(AllSongsFragment.TAG);
                        if (allSongsFragment != null) {
                            // While the list's search is enabled the press is reported as handled
                            // without popping anything.
                            if (!allSongsFragment.isSearchEnabled()) {
                                backPressHandled = popChildFragment();
                            }
                        } else {
                            backPressHandled = popChildFragment();
                        }
                    }
                } else {
                    backPressHandled = popChildFragment();
                }
            }
        } else {
            // With no detail fragment, the same list search check decides whether to pop.
            AllSongsFragment allSongsFragment = (AllSongsFragment)
                    getChildFragmentManager().findFragmentByTag(AllSongsFragment.TAG);
            if (allSongsFragment != null) {
                if (!allSongsFragment.isSearchEnabled()) {
                    backPressHandled = popChildFragment();
                }
            } else {
                backPressHandled = popChildFragment();
            }
        }
        return backPressHandled;
    }

    /**
     * Pops a single entry and returns true only when the child back stack has at least one entry.
     */
    private boolean popChildFragment() {
        boolean backPressHandled = false;
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            backPressHandled = true;
        }
        return backPressHandled;
    }

}
