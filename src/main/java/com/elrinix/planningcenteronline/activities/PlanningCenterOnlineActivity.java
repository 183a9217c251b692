/*
 * Runs the main screen: a TopLevelNavigator swaps tab content into one container. Navigation
 * requests arrive from the bottom bar or navigation rail, event-bus messages, launch intents
 * (schedule widget, shortcuts, push notifications, app links) and activity results. Callbacks from
 * the navigator keep navigationIndex and navigationArgs current, and both are saved across
 * recreation. A plan in another organization is reached through a loader that fetches the linked
 * account and then switches to it. Tab visibility starts from stored permissions and is refreshed
 * when the current person's LiveData emits. setUpContent must build the navigator first, because
 * every navigation helper does nothing while it is null.
 */
package com.elrinix.planningcenteronline.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigationrail.NavigationRailView;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.authorization.oauth20.ApiAccessTokenRefreshFailedEvent;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.EmailTemplate;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.StreamUser;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.applinking.AppLinkingUtils;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils;
import com.elrinix.planningcenteronline.audioplayer.events.ShowAlbumDetailEvent;
import com.elrinix.planningcenteronline.audioplayer.ui.AudioPlayerActivity;
import com.elrinix.planningcenteronline.chat.ChatActivity;
import com.elrinix.planningcenteronline.chat.ChatViewModel;
import com.elrinix.planningcenteronline.chat.events.ShowChatEvent;
import com.elrinix.planningcenteronline.events.ShowMediaPlayerEvent;
import com.elrinix.planningcenteronline.media.events.MediaSchedulePlanSelectedEvent;
import com.elrinix.planningcenteronline.people.events.InitiatingPeopleSearchEvent;
import com.elrinix.planningcenteronline.people.events.PersonSchedulePlanSelectedEvent;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderComposeEmailSelectedEvent;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderPhoneSelectedEvent;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderSendSMSSelectedEvent;
import com.elrinix.planningcenteronline.people.profile.MessagesActivity;
import com.elrinix.planningcenteronline.people.profile.ProfileActivity;
import com.elrinix.planningcenteronline.people.profile.ProfileDialogFragment;
import com.elrinix.planningcenteronline.people.profile.events.ShowPersonMessagesEvent;
import com.elrinix.planningcenteronline.people.profile.events.ShowPersonProfileEvent;
import com.elrinix.planningcenteronline.people.profile.linkedaccounts.LinkedAccountsActivity;
import com.elrinix.planningcenteronline.people.sendmessages.ComposePeopleEmailActivity;
import com.elrinix.planningcenteronline.plans.CurrentPlanInfoProvider;
import com.elrinix.planningcenteronline.plans.MySchedulePlanHandler;
import com.elrinix.planningcenteronline.plans.PartialAcceptDeclineActivity;
import com.elrinix.planningcenteronline.plans.PlansUtils;
import com.elrinix.planningcenteronline.plans.events.AvailableSignupForNonActiveAccountSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.AvailableSignupSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.CloseSubContainerDetailEvent;
import com.elrinix.planningcenteronline.plans.live.PlanLiveActivity;
import com.elrinix.planningcenteronline.plans.people.planperson.events.PlanPersonHeaderComposeEmailSelectedEvent;
import com.elrinix.planningcenteronline.plans.signupsheets.SignupSheetsActivity;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtilsFactory;
import com.elrinix.planningcenteronline.shortcut.ShortcutHelper;
import com.elrinix.planningcenteronline.sidemenu.events.CloseSideMenuEvent;
import com.elrinix.planningcenteronline.sidemenu.events.HelpEvent;
import com.elrinix.planningcenteronline.sidemenu.events.LinkedAccountSelectedEvent;
import com.elrinix.planningcenteronline.sidemenu.events.LogoutEvent;
import com.elrinix.planningcenteronline.sidemenu.events.MySchedulePlanSelectedEvent;
import com.elrinix.planningcenteronline.sidemenu.events.SettingsEvent;
import com.elrinix.planningcenteronline.sidemenu.events.TopLevelNavigationEvent;
import com.elrinix.planningcenteronline.songs.events.InitiatingSongSearchEvent;
import com.elrinix.planningcenteronline.songs.events.SongSchedulePlanSelected;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.squareup.otto.Subscribe;

/**
 * The activity is passed to TopLevelNavigator as its listener, so onNavigated and onNavigationArgs
 * record what the navigator last showed; the CurrentPlanInfoProvider and MySchedulePlanHandler
 * methods below answer from that recorded index.
 */
public class PlanningCenterOnlineActivity extends PlanningCenterOnlineBaseMenuActivity
        implements CurrentPlanInfoProvider, MySchedulePlanHandler, TopLevelNavigator.NavigationListener,
        AttendanceAware {
    /**
     * The preference key is the simple class name plus ".first_run". isFirstRun reads it with a
     * default of true, so an install that has never written the key counts as a first run.
     */
    private static final String firstRunKey = PlanningCenterOnlineActivity.class.getSimpleName() + ".first_run";

    /**
     * Set in setUpContent from stored permission data and replaced by updatePermissionTabs; while
     * a flag is false, updateTabVisibility removes that tab's item from both the bottom bar and
     * the rail.
     */
    private boolean showPlansTab;
    private boolean showSongsTab;
    private boolean showMediaTab;
    private boolean showPeopleTab;

    /**
     * Both flags come from boolean resources, so resource qualifiers decide which of the two
     * navigation sections is visible; listeners are attached to both bars either way.
     */
    private boolean showBottomNavigation;
    private boolean showNavigationRail;
    /**
     * Created at the start of setUpContent; helpers that use it check for null first and return a
     * neutral value (false, -1 or no navigation) before it exists.
     */
    private TopLevelNavigator navigator;
    /**
     * -1 means the navigator has not yet reported a tab; onNavigated replaces it, and
     * onSaveInstanceState stores it so setUpContent can restore it after recreation.
     */
    private int navigationIndex = -1;
    private Bundle navigationArgs;
    private PlanningCenterOnlineViewModel viewModel;
    private ChatViewModel chatViewModel;
    /**
     * Latest value delivered by the chat view model; it may be null until loaded, and
     * onShowChatRequested checks it before building a chat intent.
     */
    private StreamUser streamUser;
    private View bottomNavigationSection;
    private BottomNavigationView bottomNavigation;
    private View navigationRailSection;
    private NavigationRailView navigationRail;

    /**
     * Registered with the network monitor in onResume and unregistered in onPause, so connectivity
     * messages reach the activity only while it is resumed.
     */
    private final NetworkStateChangeHandler networkHandler = new NetworkStateChangeHandler(this);
    /**
     * Guards the one-time folder load on the first Plans selection; it is saved in instance state
     * so a recreated activity does not load again on its next first selection.
     */
    private boolean plansTabSelected = false;

    /**
     * These helpers are protected and non-final, so a subclass can assign other instances; by
     * default each comes from its factory singleton.
     */
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    protected LinkedAccountsDataHelper linkedAccountsDataHelper =
            OrganizationDataHelperFactory.getInstance().getLinkedAccountsDataHelper();

    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    private final PushNotificationUtils pushNotificationUtils = PushNotificationUtilsFactory.getInstance().getUtils();

    /**
     * Loader id 1000 resolves the linked account for an organization other than the current one.
     * onCreateLoader stores the service type and plan ids in fields, and onLoadFinished reads them
     * back to switch accounts and open the plan.
     */
    private final LoaderManager.LoaderCallbacks<LinkedAccount> planLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LinkedAccount>() {
                private int serviceTypeId;
                private int planId;

                @Override
                public void onLoadFinished(Loader<LinkedAccount> loader, LinkedAccount data) {
                    // A null result means no linked account was found, so no switch happens; the
                    // loader is still destroyed below.
                    if (data != null) {
                        switchAccountAndShowPlan(data, serviceTypeId, planId);
                    }
                    // initLoader reuses an existing loader with the same id without calling
                    // onCreateLoader, so destroying it here lets the next loadPlanPeople call
                    // create a fresh loader and store new ids.
                    LoaderManager.getInstance(PlanningCenterOnlineActivity.this).destroyLoader(1000);
                }

                @Override
                public void onLoaderReset(Loader<LinkedAccount> loader) {
                    // do Nothing
                }

                @Override
                public Loader<LinkedAccount> onCreateLoader(int id, Bundle args) {
                    // The keys match those written by loadPlanPeople; Bundle.getInt returns 0 for
                    // a missing key.
                    int organizationId = args.getInt("organization_id");
                    serviceTypeId =  args.getInt("service_type_id");
                    planId =  args.getInt("plan_id");
                    return linkedAccountsDataHelper.createLinkedAccountLoader(organizationId,
                            PlanningCenterOnlineActivity.this);
                }
            };

    /**
     * Loader id 1001 follows the same pattern as the plan loader, but on success it switches
     * accounts and opens the sign-ups for the stored service type id and name.
     */
    private final LoaderManager.LoaderCallbacks<LinkedAccount> serviceTypeLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LinkedAccount>() {
                private int serviceTypeId;
                private String serviceTypeName;

                @Override
                public void onLoadFinished(Loader<LinkedAccount> loader, LinkedAccount data) {
                    if (data != null) {
                        switchAccountAndShowSignups(data,
                                serviceTypeId, serviceTypeName);
                    }
                    // Destroyed after every result, null or not, so the next
                    // loadServiceTypeSignups call runs onCreateLoader again with its own
                    // arguments.
                    LoaderManager.getInstance(PlanningCenterOnlineActivity.this).destroyLoader(1001);
                }

                @Override
                public void onLoaderReset(Loader<LinkedAccount> loader) {
                    // do Nothing
                }

                @Override
                public Loader<LinkedAccount> onCreateLoader(int id, Bundle args) {
                    int organizationId = args.getInt("organization_id");
                    serviceTypeId =  args.getInt("service_type_id");
                    serviceTypeName =  args.getString("service_type_name");
                    return linkedAccountsDataHelper.createLinkedAccountLoader(organizationId,
                            PlanningCenterOnlineActivity.this);
                }
            };

    /**
     * Shared by the bottom bar and the navigation rail. Each menu item maps to a tab index:
     * my_schedule 0, plans 1, songs 2, media 3, people 4. An event is posted on the bus so
     * onTopLevelNavigation does the navigation; returning false rejects the selection, leaving the
     * bar on its previous item.
     */
    private final NavigationBarView.OnItemSelectedListener onItemSelectedListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Selection is refused, and the locked message shown, only when the navigator
                    // reports both a loaded plan and a blocking state for the current tab.
                    if (isCurrentPlanLocked() && isNavigationBlocked()) {
                        PlansUtils.showPlanLockedMessage(getSupportFragmentManager());
                        return false;
                    }
                    dismissActionMode();
                    // A fresh selection posts its index with false as the second argument; the
                    // reselect listener posts the same indexes with true.
                    switch (item.getItemId()) {
                        case R.id.my_schedule:
                            getEventBus().post(new TopLevelNavigationEvent(0, false));
                            return true;

                        case R.id.plans: {
                            // Only the first Plans selection loads the current folder; later
                            // selections go straight to navigation, while reselecting Plans
                            // reloads it each time.
                            if (!plansTabSelected) {
                                plansTabSelected = true;
                                viewModel.loadCurrentFolder(currentOrganizationId);
                            }
                            getEventBus().post(new TopLevelNavigationEvent(1, false));
                            return true;
                        }

                        case R.id.songs:
                            getEventBus().post(new TopLevelNavigationEvent(2, false));
                            return true;

                        case R.id.media:
                            getEventBus().post(new TopLevelNavigationEvent(3, false));
                            return true;

                        case R.id.people:
                            getEventBus().post(new TopLevelNavigationEvent(4, false));
                            return true;

                        default:
                            return false;
                    }
                }
            };

    /**
     * Handles a tap on the item that is already selected: the same index mapping as selection, but
     * the event carries true, which onTopLevelNavigation uses as resetTitle.
     */
    private final NavigationBarView.OnItemReselectedListener onItemReselectedListener =
            new BottomNavigationView.OnNavigationItemReselectedListener() {
                @Override
                public void onNavigationItemReselected(MenuItem item) {
                    if (isCurrentPlanLocked() && isNavigationBlocked()) {
                        PlansUtils.showPlanLockedMessage(getSupportFragmentManager());
                        return;
                    }
                    dismissActionMode();
                    switch (item.getItemId()) {
                        case R.id.my_schedule:
                            getEventBus().post(new TopLevelNavigationEvent(0, true));
                            break;
                        case R.id.plans: {
                            // Every Plans reselect reloads the current folder for the current
                            // organization before posting navigation.
                            viewModel.loadCurrentFolder(currentOrganizationId);
                            getEventBus().post(new TopLevelNavigationEvent(1, true));
                            break;
                        }
                        case R.id.songs:
                            getEventBus().post(new TopLevelNavigationEvent(2, true));
                            break;
                        case R.id.media:
                            getEventBus().post(new TopLevelNavigationEvent(3, true));
                            break;
                        case R.id.people:
                            getEventBus().post(new TopLevelNavigationEvent(4, true));
                            break;
                    }
                }
            };

    /**
     * Kept in a field because SharedPreferences holds registered listeners weakly; a lambda
     * created inline at registration could be collected and stop receiving changes.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener =
            (sharedPreferences, key) -> onPreferenceChanged(sharedPreferences, key);

    private void onPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        // Only changes to the stored selected-tab index matter here; they resync the highlighted
        // item on both bars.
        if (key.equals(NavigationUtils.getSelectedNavigationIndexKey())) {
            refreshNavigationSelection();
        }
    }

    /**
     * registerForActivityResult has to be called before the activity reaches STARTED, which field
     * initialization satisfies because it runs during construction.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    PlanningCenterOnlineActivity::onNotificationPermissionResult);

    private static void onNotificationPermissionResult(Boolean isGranted) {
    }

    /**
     * Launching chat through this launcher routes its result to onChatClosed.
     */
    private final ActivityResultLauncher<Intent> chatLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onChatClosed);

    /**
     * The close is tracked for analytics before the result is inspected. RESULT_OK with data
     * remembers the channel the chat was on, so the next chat can reopen it. Result code 1 carries
     * a person id whose profile is opened.
     */
    private void onChatClosed(ActivityResult result) {
        AnalyticsManager.getInstance().trackEventWithAttributes(this, "Close Chat");

        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null ) {
                String channelId = data.getStringExtra("CURRENT_CHANNEL_ID");
                setChatChannelId(channelId);
            }
        } else if (result.getResultCode() == 1) {
            // Result code 1 opens the person through openPersonProfileById, which ignores ids that
            // do not parse to a positive number.
            Intent data = result.getData();
            if (data != null) {
                String personId = data.getStringExtra("PERSON_ID");
                openPersonProfileById(personId);
            }
        }
    }

    public Bundle getNavigationArgs() {
        return navigationArgs;
    }

    private int getContainerId() {
        return R.id.main_container;
    }

    /**
     * Builds the navigator first, then picks a starting tab. With saved state, only the index,
     * args and Plans-selected flag are restored. Without it, the first matching launch source
     * wins: pending media-player action, schedule widget, one of the shortcut actions, chat
     * conversation, or plain extras. After that it sets up views and tab visibility, registers on
     * the bus, handles app links and push registration, requests notification permission, and
     * wires the view models.
     */
    @Override
    protected void setUpContent(Bundle savedInstanceState) {
        navigator = new TopLevelNavigator(this, getSupportFragmentManager(), this, currentOrganizationId, getContainerId());

        // Stored selected index, used unless the launch extras name another tab.
        int currentNavigationIndex = NavigationUtils.getSelectedNavigationIndex(this);

        if (savedInstanceState != null) {
            // A missing key gives -1, so onNavigated is skipped and navigationIndex keeps its
            // initial -1.
            int navigationIndex = savedInstanceState.getInt("saved_navigation_index", -1);
            if (navigationIndex != -1) {
                onNavigated(navigationIndex);
            }
            onNavigationArgs(savedInstanceState.getBundle("saved_navigation_args"));
            plansTabSelected = savedInstanceState.getBoolean("saved_plans_tab_has_been_selected");
        } else {
            Bundle navigationArgsToShow = null;
            // The pending media-player action plays its playlist item only when it belongs to the
            // current organization; it is cleared in both cases so it cannot fire again on a later
            // launch.
            if (NavigationUtils.hasPendingShowMediaPlayerAction(this)) {
                navigateToTab(currentNavigationIndex, null);
                applyActiveOrganization(this);

                NavigationUtils.ShowMediaPlayerAction showMediaPlayerAction =
                        NavigationUtils.getPendingShowMediaPlayerAction(this);
                if (showMediaPlayerAction != null) {
                    int organizationId = showMediaPlayerAction.organizationId;
                    if (organizationId == currentOrganizationId) {
                        AudioPlayerUtils.playPlaylistItem(showMediaPlayerAction.planId,
                                showMediaPlayerAction.serviceTypeId, organizationId,
                                this, apiServiceHelper);
                        onShowMediaPlayerEvent(new ShowMediaPlayerEvent());
                    }
                }
                NavigationUtils.clearPendingShowMediaPlayerAction(this);
            } else if (getIntent().getBooleanExtra(
                    "com.elrinix.planningcenteronline.schedulewidget.FROM_SCHEDULE_WIDGET", false)) {
                // A missing extra gives organization 0. Any id other than the current one goes
                // through the linked-account loader in navigateToPlanFromIds, and
                // applyActiveOrganization is skipped.
                int organizationId = getIntent().getIntExtra("organization_id", 0);
                if (organizationId == currentOrganizationId) {
                    applyActiveOrganization(this);
                }
                navigateToPlanFromIds(organizationId,
                        getIntent().getIntExtra("service_type_id", 0),
                        getIntent().getIntExtra("plan_id", 0));
            } else if (("com.elrinix.planningcenteronline.intent_action_next_plan_shortcut".equals(getIntent().getAction()))
                    || ("com.elrinix.planningcenteronline.intent_action_send_message_shortcut".equals(getIntent().getAction()))
                    || ("com.elrinix.planningcenteronline.intent_action_media_player_shortcut".equals(getIntent().getAction()))
                    || ("om.elrinix.planningcenteronline.intent_action_show_plan_order_of_service".equals(getIntent().getAction()))
                    || ("om.elrinix.planningcenteronline.intent_action_show_plan_teams".equals(getIntent().getAction()))) {
                // The shortcut type comes from the intent action and chooses the plan section to
                // open; with no args bundle, nothing beyond the stored tab state is shown.
                Bundle navigationBundle = getIntent().getBundleExtra("navigation_args_to_show");
                if (navigationBundle != null) {
                    applyActiveOrganization(this);

                    handleAudioPlayerAction(navigationBundle.getInt("organization_id", 0),
                            navigationBundle.getInt("service_type_id", 0),
                            navigationBundle.getInt("plan_id", 0),
                            ShortcutHelper.getShortcutTypeIndex(getIntent().getAction()));
                }
            } else if ("com.elrinix.planningcenteronline.intent_action_show_chat_conversation".equals(getIntent().getAction())) {
                // The stored tab is shown first, then the chat is marked pending; it opens once an
                // active stream user is available.
                navigateToTab(currentNavigationIndex, null);
                Bundle navigationBundle = getIntent().getBundleExtra("navigation_args_to_show");
                if (navigationBundle != null) {
                    applyActiveOrganization(this);

                    openPersonMessages(pushNotificationUtils.getChatId(navigationBundle), pushNotificationUtils.getMessagesId(navigationBundle),
                            pushNotificationUtils.getKey(navigationBundle));
                }
            } else {
                // Example: extras with navigation_index_to_show 1 and a permission level below 4
                // resolve to tab 0; index 2 passes through unchanged.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    int navigationIndex = extras.getInt("navigation_index_to_show", -1);
                    if (navigationIndex != -1) {
                        currentNavigationIndex = resolveNavigationIndex(navigationIndex);
                    }
                    navigationArgsToShow = extras.getBundle("navigation_args_to_show");
                }
                navigateToTab(currentNavigationIndex, navigationArgsToShow);
                // The active organization is applied unless shouldNavigateFromBundle reports a
                // chat link from another organization.
                if (shouldNavigateFromBundle(extras)) {
                    applyActiveOrganization(this);
                }
            }
            // The side menu is set up only on a fresh start; the saved-state branch above does not
            // call it.
            setUpSideMenu(this);
        }

        // The views found below exist only after this layout is set, so the bar lookups and
        // updateTabVisibility must stay after it.
        setContentView(R.layout.main_no_background);

        setUpActionBar("");

        bottomNavigationSection = findViewById(R.id.bottom_navigation_section);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // Both bars get the same listener objects, so a tap on either posts the same navigation
        // events.
        bottomNavigation.setOnItemSelectedListener(onItemSelectedListener);
        bottomNavigation.setOnItemReselectedListener(onItemReselectedListener);

        navigationRailSection = findViewById(R.id.navigation_rail_section);
        navigationRail = findViewById(R.id.navigation_rail);
        navigationRail.setOnItemSelectedListener(onItemSelectedListener);
        navigationRail.setOnItemReselectedListener(onItemReselectedListener);

        // Initial tab permissions come from stored people data; updatePermissionTabs replaces them
        // when the current person loads.
        showPlansTab = PermissionHelper.isVisibleOrEditable(peopleDataHelper.getPlansTab(this));
        showSongsTab = PermissionHelper.isVisibleOrEditable(peopleDataHelper.getSongsTab(this));
        showMediaTab = PermissionHelper.isVisibleOrEditable(peopleDataHelper.getMediaTab(this));
        showPeopleTab = PermissionHelper.isVisibleOrEditable(peopleDataHelper.getPeopleTab(this));

        showBottomNavigation = getResources().getBoolean(R.bool.show_bottom_navigation);
        showNavigationRail = getResources().getBoolean(R.bool.show_navigation_rail);

        // Needs the four views and all six flags above to be set, because it dereferences the
        // views and reads the flags.
        updateTabVisibility();

        // From here the @Subscribe methods below receive bus events.
        getEventBus().register(this);

        if (getIntent() != null) {
            // handleAppLinkIntent runs an app-link action if the intent carries one, and otherwise
            // falls back to push-notification extras.
            handleAppLinkIntent(getIntent());
        }

        // Push registration is attempted only while the push runtime is not ready and the
        // availability check passes; onNetworkStateChanged retries when connectivity returns.
        if (!PushNotificationUtils.isRuntimeReady()) {
            if (pushNotificationUtils.isPlayServicesAvailable(this)) {
                pushNotificationUtils.registerForPushNotifications(PlanningCenterOnlineActivity.this);
            }
        }

        // The first launch just clears the flag; no other first-run step runs here.
        if (isFirstRun()) {
            markFirstRunDone();
        }
        // On versions without the runtime notification permission, nothing is requested.
        requestNotificationPermissionIfNeeded();

        viewModel = new ViewModelProvider(this).get(PlanningCenterOnlineViewModel.class);
        // Live updates start from onOrganizationChanged whenever the observed organization is
        // non-null and the session is authorized.
        viewModel.getOrganization(organizationDataHelper.getCurrentOrganizationId(this), organizationDataHelper)
                .observe(this, this::onOrganizationChanged);
        // Each emission of the current person can hide tabs whose permissions changed.
        viewModel.getCurrentPerson(peopleDataHelper).observe(this, this::updatePermissionTabs);
        chatViewModel = new ViewModelProvider(this).get(ChatViewModel.class);
        // Each stream user delivered goes to onStreamUserChanged, which may open a chat marked
        // pending.
        chatViewModel.loadStreamUser(this).observe(this, this::onStreamUserChanged);
        // the chat needs the person's stream user, which the people sync fetches
        chatViewModel.refreshStreamUser();
    }

    /**
     * A chat asked for before the stream user was known opens once it arrives.
     */
    private void onStreamUserChanged(StreamUser streamUser) {
        // isShowChat is the pending flag that openPersonMessages sets; onShowChat clears it, so
        // later stream-user updates do not reopen the chat.
        this.streamUser = streamUser;
        if (isShowChat()) {
            onShowChatRequested();
        }
    }

    /**
     * Chat opens only for a person with an active stream user.
     */
    @Override
    protected void onShowChatRequested() {
        // The active check receives the field as is, and the field may still be null here; when it
        // fails, no chat opens and the pending flag stays set.
        if (StreamUser.isActiveStreamUser(streamUser)) {
            onShowChat(new ShowChatEvent(currentOrganizationId, currentPersonId, streamUser.getApiKey(),
                    streamUser.getId(), currentPersonName, null));
        }
    }

    /**
     * Called from NetworkStateChangeHandler; push registration is retried only when connected, not
     * yet registered, and authorized.
     */
    public void onNetworkStateChanged(boolean isConnected, NetworkInfo networkInfo) {
        if ((isConnected)
                && (!PushNotificationUtils.isRuntimeReady())
                && (ApiUtils.getInstance().isAuthorized(this))) {
            pushNotificationUtils.registerForPushNotifications(PlanningCenterOnlineActivity.this);
        }
    }

    /**
     * Thin pass-through to navigateTo, used by the delayed navigation in onTopLevelNavigation.
     */
    private void navigateWithArgs(int navigationIndex, Bundle args, boolean resetTitle) {
        navigateTo(navigationIndex, args, resetTitle);
    }

    /**
     * Asks the navigator about the current tab; false before the navigator exists.
     */
    private boolean isNavigationBlocked() {
        return (navigator != null) && (navigator.isBlockingNavigation(getNavigationIndex()));
    }

    @Override
    public boolean isCurrentPlanLocked() {
        // True when the navigator reports a loaded plan on the current tab; combined with
        // isNavigationBlocked, it decides whether navigation shows the locked message.
        return (navigator != null) && (navigator.isCurrentPlanLoaded(getNavigationIndex()));
    }

    /**
     * When the plan sub-container is ready, callers post a close event and wait 200 ms before
     * navigating; otherwise they navigate at once.
     */
    private boolean isPlanSubContainerReady() {
        return (navigator != null) && (navigator.isPlanSubContainerReady(getNavigationIndex()));
    }

    /**
     * Closes the plan's detail pane before navigating away from it.
     */
    private void hideSignupSheet() {
        // Callers follow this post with a 200 ms delayed navigation instead of navigating right
        // away.
        getEventBus().post(new CloseSubContainerDetailEvent());
    }

    @Override
    public int getCurrentPlanId() {
        // -1 when no navigator exists yet; otherwise the navigator's plan id for the current tab.
        return (navigator == null ? -1 : navigator.getCurrentPlanId(getNavigationIndex()));
    }

    @Override
    protected String getChatChannelId() {
        // The channel id is held in the chat view model, which survives configuration changes,
        // under its stream user id accessors.
        return chatViewModel.getStreamUserId();
    }

    @Override
    protected void setChatChannelId(String cid) {
        chatViewModel.setStreamUserId(cid);
    }

    /**
     * Returns true when back was handled. When an overlay is showing it returns false, so
     * onBackPressed falls through to the default handling.
     */
    protected boolean handleBackNavigation() {
        if (isOverlayShowing()) {
            return false;
        }

        return (navigator != null) && (navigator.canPopTab(getNavigationIndex()));
    }

    private int getNavigationIndex() {
        return navigationIndex;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_UP outside the focused EditText clears focus and hides the keyboard. Raw
        // coordinates are screen coordinates, which match the rectangle from getGlobalVisibleRect.
        if(ev.getAction() == MotionEvent.ACTION_UP) {
            // Clear focus when touching outside of EditText
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }

        // The event is dispatched normally in every case; the focus handling above does not
        // consume it.
        return super.dispatchTouchEvent( ev );
    }

    @Override
    public void onNavigated(int navigationIndex) {
        // Listener callback that records the tab the navigator just showed; later calls pass this
        // value as the "from" index.
        this.navigationIndex = navigationIndex;
    }

    @Override
    public void clearPlanTime() {
        viewModel.clearPlanTime();
    }

    @Override
    public void onNavigationArgs(Bundle arguments) {
        // Stored and later written to saved state under saved_navigation_args.
        navigationArgs = arguments;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones setUpContent reads back when savedInstanceState is
        // non-null.
        outState.putInt("saved_navigation_index", getNavigationIndex());
        outState.putBundle("saved_navigation_args", getNavigationArgs());
        outState.putBoolean("saved_plans_tab_has_been_selected", plansTabSelected);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 5:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, R.string.blockout_notifications_none_success_message, Toast.LENGTH_SHORT).show();
                } else if (resultCode == 1) {
                    Toast.makeText(this, R.string.blockout_notifications_none_failure_message, Toast.LENGTH_SHORT).show();
                    String schedulerId = intent.getStringExtra("scheduler_id");
                    AppLinkingUtils.getInstance().startBlockoutNotificationsNoneConfirmation(this, 5, schedulerId);
                }
                break;
            case 10:
                if (resultCode == 2) {
                    int organizationIdToShow = intent.getIntExtra("organization_id", -1);
                    int serviceTypeIdToShow = intent.getIntExtra("service_type_id", -1);
                    int planIdToShow = intent.getIntExtra("plan_id", -1);
                    // Missing ids default to -1, which compares unequal to the current
                    // organization and goes to the linked-account loader.
                    deferPersonSchedulePlanEvent(organizationIdToShow, serviceTypeIdToShow, planIdToShow);
                }
                break;
            case 7:
                if (resultCode == 2) {
                    int organizationIdToShow = intent.getIntExtra("organization_id", -1);
                    int serviceTypeIdToShow = intent.getIntExtra("service_type_id", -1);
                    int planIdToShow = intent.getIntExtra("plan_id", -1);
                    deferPersonSchedulePlanEvent(organizationIdToShow, serviceTypeIdToShow, planIdToShow);
                }
                break;
            case 8:
                if (resultCode == 2) {
                    int organizationIdToShow = intent.getIntExtra("organization_id", -1);
                    int serviceTypeIdToShow = intent.getIntExtra("service_type_id", -1);
                    int planIdToShow = intent.getIntExtra("plan_id", -1);
                    deferPersonSchedulePlanEvent(organizationIdToShow, serviceTypeIdToShow, planIdToShow);
                }
                break;
            default:
        }
    }

    private void deferPersonSchedulePlanEvent(
            final int organizationId, final int serviceTypeId, final int planId) {
        // A Handler created without a looper uses the calling thread's looper, so the plan
        // selection runs on a later pass of the main loop instead of inside onActivityResult.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                onPersonSchedulePlanSelected(
                        new PersonSchedulePlanSelectedEvent(organizationId, serviceTypeId, planId));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when handleBackNavigation reports it did not handle the
        // press.
        if (!handleBackNavigation()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void clearNavigationExtras() {
        // Replacing the extras with an empty bundle means later reads of getIntent() in this
        // instance no longer see the push, shortcut or navigation data already acted on.
        getIntent().replaceExtras(new Bundle());
    }

    /******** App Linking ***********/

    private void handleAppLinkIntent(Intent intent) {
        // -1 means the intent is not an app link, and its extras are treated as push-notification
        // data. Each handled case removes the action code from getIntent() so the same link is not
        // acted on again.
        int appLinkAction = intent.getIntExtra(AppLinkingActivity.APP_LINKING_ACTION_CODE, -1);
        if (appLinkAction != -1) {
            switch (appLinkAction) {
                // Schedule request: accept shows the accept confirmation; respond shows either the
                // decline-reason dialog or, when partial acceptance is allowed, the partial
                // accept/decline screen.
                case 0: {
                    getIntent().removeExtra(AppLinkingActivity.APP_LINKING_ACTION_CODE);
                    int appLinkActionSubAction =
                            getIntent().getIntExtra(AppLinkingActivity.SCHEDULE_REQUEST_TYPE, AppLinkingActivity.NO_ACTION_CODE);
                    if (appLinkActionSubAction == AppLinkingActivity.SCHEDULE_REQUEST_TYPE_ACCEPT) {
                        AppLinkingUtils.getInstance().showAcceptConfirmation(getSupportFragmentManager(),
                                (PlanPerson) getIntent().getParcelableExtra(AppLinkingActivity.SCHEDULE_REQUEST_PLAN_PERSON));
                    } else if (appLinkActionSubAction == AppLinkingActivity.SCHEDULE_REQUEST_TYPE_RESPOND) {
                        boolean isPartialAccept =
                                getIntent().getBooleanExtra(AppLinkingActivity.SCHEDULE_REQUEST_CAN_ACCEPT_PARTIAL, false);
                        if(!isPartialAccept) {
                            AppLinkingUtils.getInstance().showDeclineReason(getSupportFragmentManager(),
                                    (PlanPerson) getIntent().getParcelableExtra(AppLinkingActivity.SCHEDULE_REQUEST_PLAN_PERSON));
                        } else {
                            PlanPerson planPerson = getIntent().getParcelableExtra(AppLinkingActivity.SCHEDULE_REQUEST_PLAN_PERSON);
                            openPartialAcceptDecline(planPerson);
                        }
                    }
                    break;
                }
                case 1: {
                    getIntent().removeExtra(AppLinkingActivity.APP_LINKING_ACTION_CODE);
                    // A missing sign-up parcel ends the case without opening anything.
                    AvailableSignup signup = intent.getParcelableExtra(AppLinkingActivity.SCHEDULE_REQUEST_AVAILABLE_SIGNUP);
                    if (signup != null) {
                        AppLinkingUtils.getInstance().startSignupSheetsActivity(this, signup.getPersonId(),
                                signup.getId(), signup.getServiceTypeName());
                    }
                    break;
                }
                case 2: {
                    getIntent().removeExtra(AppLinkingActivity.APP_LINKING_ACTION_CODE);
                    // Missing organization or person ids are passed on as -1.
                    AppLinkingUtils.getInstance().startBlockoutDatesActivity(this,
                            getIntent().getIntExtra(AppLinkingActivity.BLOCKOUT_DATES_ORGANIZATION_ID, -1),
                            getIntent().getIntExtra(AppLinkingActivity.BLOCKOUT_DATES_PERSON_ID, -1));
                    break;
                }
                case 3: {
                    getIntent().removeExtra(AppLinkingActivity.APP_LINKING_ACTION_CODE);
                    String schedulerId = intent.getStringExtra(AppLinkingActivity.BLOCKOUT_DATES_NONE_SCHEDULER_ID);
                    // Request code 5 sends the result to the matching case in onActivityResult,
                    // which can start this confirmation again on failure.
                    AppLinkingUtils.getInstance().startBlockoutNotificationsNoneConfirmation(this,
                            5, schedulerId);
                    break;
                }
                default: {
                    // don't do anything with the link
                }
            }
        } else {
            handleIntentExtras(intent);
        }
    }

    private boolean isFirstRun() {
        // True until markFirstRunDone writes false; apply() writes asynchronously, but the
        // in-memory value changes at once.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(firstRunKey, true);
    }

    private void markFirstRunDone() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean(firstRunKey, false)
                .apply();
    }

    /**
     * Called only after supportsNotificationPermission passes, so the POST_NOTIFICATIONS check
     * runs only on versions that define it.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    private boolean canPostNotifications() {
        return checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private boolean supportsNotificationPermission() {
        return AndroidRuntimeUtils.isAtLeastTiramisu();
    }

    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    private void requestNotificationPermission() {
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * A request is made only on versions with the runtime permission and only while it is not
     * granted; the result callback does nothing with the answer.
     */
    private void requestNotificationPermissionIfNeeded() {
        if (supportsNotificationPermission() && !canPostNotifications()) {
            requestNotificationPermission();
        }
    }

    /**
     * The navigator receives the current index as the source and the requested index as the
     * target; with no navigator the call does nothing.
     */
    private void navigateTo(int navigationIndex, Bundle args, boolean resetTitle) {
        if (navigator == null) {
            return;
        }
        navigator.navigateTo(getNavigationIndex(), navigationIndex, args, resetTitle, this);
    }

    /**
     * Extras are cleared first so the live message is not handled again when this activity is
     * shown later.
     */
    private void openPlanLive() {
        clearNavigationExtras();
        startActivity(new Intent(this, PlanLiveActivity.class));
    }

    /**
     * Plans (index 1) needs permission level 4 or more. Example: index 1 at level 3 gives 0 (My
     * Schedule); index 1 at level 4 stays 1; other indexes pass through unchanged.
     */
    private int resolveNavigationIndex(int navigationIndex) {
        if (navigationIndex == 1 && !PermissionHelper.hasLevelAtLeast(currentPermission, 4)) {
            return 0;
        } else {
            return navigationIndex;
        }
    }

    /**
     * Same as navigateTo with resetTitle false; used for launch and new-intent navigation.
     */
    private void navigateToTab(int navigationIndex, Bundle args) {
        if (navigator == null) {
            return;
        }
        navigator.navigateTo(getNavigationIndex(), navigationIndex, args, false, this);
    }

    /**
     * Shortcut type 1 opens the plan and then the audio player on top of it. Types 0, 2, 3 and 4
     * open a plan section, delayed by 200 ms when the plan sub-container must close first. Any
     * other type does nothing.
     */
    private void handleAudioPlayerAction(int organizationId, int serviceTypeId,
                                         int planId, int shortcutTypeIndex) {
        if (shortcutTypeIndex == 1) {
            openPlanSection(organizationId, serviceTypeId, planId, shortcutTypeIndex);
            Intent intent = new Intent(this, AudioPlayerActivity.class);
            // Tells the player which plan started it and asks it to check that plan against what
            // it is playing.
            intent.putExtra("check_for_plan_consistency", true);
            intent.putExtra("initiated_from_plan_id", planId);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // SINGLE_TOP with CLEAR_TOP reuses a running player instance and removes activities
            // above it instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            if ((shortcutTypeIndex == 0)
                    || (shortcutTypeIndex == 2)
                    || (shortcutTypeIndex == 3)
                    || (shortcutTypeIndex == 4)) {
                if (isPlanSubContainerReady()) {
                    hideSignupSheet();
                    new Handler().postDelayed(() -> {
                        navigateToPlanSection(organizationId, serviceTypeId, planId,
                                shortcutTypeIndex);
                    }, 200);
                } else {
                    openPlanSection(organizationId, serviceTypeId, planId, shortcutTypeIndex);
                }
            }
        }
    }

    /**
     * Delegates to openPlanSection; used as the delayed step in handleAudioPlayerAction.
     */
    private void navigateToPlanSection(int organizationId, int serviceTypeId,
                                         int planId, int shortcutTypeIndex) {
        openPlanSection(organizationId, serviceTypeId, planId, shortcutTypeIndex);
    }

    /**
     * Example: current organization 5. Ids (7, 3, 99) start loader 1000, which switches to
     * organization 7's linked account and then shows plan 99. Ids (5, 3, 99) navigate within the
     * current account to the Plans index, or to My Schedule if permissions forbid Plans.
     */
    private void navigateToPlanFromIds(int organizationId, int serviceTypeId, int planId) {
        if (organizationId != currentOrganizationId) {
            loadPlanPeople(organizationId, serviceTypeId, planId);
        } else {
            int navigationIndex = resolveNavigationIndex(1);
            if (isPlanSubContainerReady()) {
                hideSignupSheet();
                new Handler().postDelayed(() -> {
                    navigateToPlan(organizationId, planId, serviceTypeId, navigationIndex);
                }, 200);
            } else {
                Bundle args = new Bundle();
                args.putInt("organization_id", organizationId);
                args.putInt("plan_id", planId);
                args.putInt("service_type_id", serviceTypeId);
                navigateTo(navigationIndex, args, true);
            }
        }
    }

    /**
     * Same bundle as the immediate branch of navigateToPlanFromIds, built here for the delayed
     * path.
     */
    private void navigateToPlan(int organizationId, int planId, int serviceTypeId, int navigationIndex) {
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("plan_id", planId);
        args.putInt("service_type_id", serviceTypeId);
        navigateTo(navigationIndex, args, true);
    }

    /**
     * Live updates start only for a non-null organization with an authorized session; onStop stops
     * them.
     */
    private void onOrganizationChanged(Organization organization) {
        if ((organization != null) && (ApiUtils.getInstance().isAuthorized(this))) {
            apiServiceHelper.startLiveUpdates(this, organizationDataHelper.getCurrentOrganizationId(this));
        }
    }

    @Subscribe
    public void onApiAccessTokenRefreshFailed(ApiAccessTokenRefreshFailedEvent event) {
        handleAccessTokenRefreshFailed();
    }

    @Subscribe
    public void onLinkedAccountSelected(LinkedAccountSelectedEvent event) {
        startActivity(LinkedAccountsActivity.createIntent(this));
    }

    @Override
    @Subscribe
    public void onMySchedulePlanSelected(MySchedulePlanSelectedEvent event) {
        // Blocked when the current plan is locked, otherwise the same route as the widget launch,
        // including the loader for other organizations.
        if (isCurrentPlanLocked() && isNavigationBlocked()) {
            PlansUtils.showPlanLockedMessage(getSupportFragmentManager());
        } else {
            navigateToPlanFromIds(event.organizationId, event.serviceTypeId, event.planId);
        }
    }

    @Subscribe
    public void onPersonSchedulePlanSelected(PersonSchedulePlanSelectedEvent event) {
        if (isCurrentPlanLocked() && isNavigationBlocked()) {
            PlansUtils.showPlanLockedMessage(getSupportFragmentManager());
        } else {
            // Same organization test as navigateToPlanFromIds, but without the sub-container close
            // and 200 ms delay.
            if (event.organizationId != currentOrganizationId) {
                loadPlanPeople(event.organizationId, event.serviceTypeId, event.planId);
            } else {
                Bundle args = new Bundle();
                args.putInt("organization_id", event.organizationId);
                args.putInt("plan_id", event.planId);
                args.putInt("service_type_id", event.serviceTypeId);
                navigateTo(resolveNavigationIndex(1), args, true);

            }
        }
    }

    @Subscribe
    public void onAvailableSignupSelected(AvailableSignupSelectedEvent event) {
        // Opens sign-up sheets directly for the current account; sign-ups in another account go
        // through loader 1001 instead.
        startActivity(SignupSheetsActivity.createIntent(this,
                event.personId, event.availableSignupId, event.serviceTypeName));
    }

    @Subscribe
    public void onAvailableSignupForNonActiveAccountSelected(AvailableSignupForNonActiveAccountSelectedEvent event) {
        loadServiceTypeSignups(event.organizationId, event.serviceTypeId, event.serviceTypeName);
    }

    @Subscribe
    public void onInitiatingPeopleSearch(InitiatingPeopleSearchEvent event) {
        // Starting a search dismisses any overlay so it does not cover the results.
        if (isOverlayShowing()) {
            dismissOverlay();
        }
    }

    @Subscribe
    public void onInitiatingSongSearch(InitiatingSongSearchEvent event) {
        if (isOverlayShowing()) {
            dismissOverlay();
        }
    }

    @Subscribe
    public void onSongSchedulePlanSelectedEvent(SongSchedulePlanSelected event) {
        // Opens the plan at tab index 1 as given, without passing it through
        // resolveNavigationIndex.
        Bundle args = new Bundle();
        args.putInt("organization_id", event.organizationId);
        args.putInt("plan_id", event.planId);
        args.putInt("service_type_id", event.serviceTypeId);
        navigateTo(1, args, true);
    }

    @Subscribe
    public void onSettingsSelected(SettingsEvent settingsEvent) {
        showSettings();
    }

    @Subscribe
    public void onLogoutSelected(LogoutEvent logoutEvent) {
        logout();
    }

    @Subscribe
    public void onHelpSelected(HelpEvent helpEvent) {
        showHelp();
    }

    @Subscribe
    public void onTopLevelNavigation(TopLevelNavigationEvent event) {
        // resetTitle follows addToBackStack, so reselecting a tab (true) resets the title while a
        // fresh selection (false) does not.
        prepareForNavigation();
        final boolean resetTitle = event.addToBackStack;

        // The delayed path captures the target index before posting, so the lambda uses the
        // event's value.
        if (isPlanSubContainerReady()) {
            hideSignupSheet();
            final int navigationIndex = event.navigationId;
            new Handler().postDelayed(() -> {
                navigateWithArgs(navigationIndex, null, resetTitle);
            }, 200);
        } else {
            navigateTo(event.navigationId, null, resetTitle);
        }
    }

    @Subscribe
    public void onCloseSideMenu(CloseSideMenuEvent event) {
        // Closing the side menu also closes the plan detail pane if the sub-container is ready.
        if (isPlanSubContainerReady()) {
            hideSignupSheet();
        }
    }

    @Subscribe
    public void onMediaSchedulePlanSelected(MediaSchedulePlanSelectedEvent event) {
        // The plan object supplies both ids; the target index is 1 as given.
        Bundle args = new Bundle();
        args.putInt("organization_id", event.organizationId);
        args.putInt("plan_id", event.plan.getId());
        args.putInt("service_type_id", event.plan.getServiceTypeId());

        navigateTo(1, args, true);
    }

    @Subscribe
    public void onShowMediaPlayerEvent(ShowMediaPlayerEvent event) {
        // The same single-top, clear-top flags as the shortcut path, so an existing player
        // instance is brought forward.
        Intent intent = new Intent(PlanningCenterOnlineActivity.this, AudioPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Subscribe
    public void onShowAlbumDetail(ShowAlbumDetailEvent event) {
        // Album detail opens the media player; the event's contents are not read here.
        onShowMediaPlayerEvent(new ShowMediaPlayerEvent());
    }

    @Subscribe
    public void onShowChat(ShowChatEvent event) {
        // A stored thread id takes precedence over the channel id. The pending-chat flag is
        // cleared before launching, so onStreamUserChanged does not open a second chat.
        Intent intent = ChatActivity.createIntent(this, event.getOrganizationId(), event.getPersonId(),
                event.getStreamApiKey(), event.getStreamUserId(),
                getChatThreadId() != null ? getChatThreadId() : getChatChannelId(), getChatTargetId());
        setShowChat(false);
        AnalyticsManager.getInstance().trackEventWithAttributes(this, "Open Chat");
        chatLauncher.launch(intent);
    }

    @Subscribe
    public void onShowPersonMessages(ShowPersonMessagesEvent event) {
        // Request code 10 returns here; result 2 from it opens a plan.
        startActivityForResult(MessagesActivity.createIntent(this, event.organizationId, event.personId, event.message), 10);
    }

    @Subscribe
    public void onShowPersonProfle(ShowPersonProfileEvent event) {
        // A boolean resource decides between a dialog and a full activity; the activity path uses
        // request 7, whose result 2 opens a plan.
        if (getResources().getBoolean(R.bool.display_person_profile_as_popup)) {
            ProfileDialogFragment.newInstance(event.organizationId, event.personId, event.personName,
                            event.thumbnailUrl, event.allowScheduleSelection, false)
                    .show(getSupportFragmentManager(), ProfileDialogFragment.TAG);
        } else {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("organization_id", event.organizationId);
            intent.putExtra("person_id", event.personId);
            intent.putExtra("person_name", event.personName);
            intent.putExtra("thumbnail_url_name", event.thumbnailUrl);
            intent.putExtra("allow_schedule_selection", event.allowScheduleSelection);
            startActivityForResult(intent, 7);
        }
    }

    @Subscribe
    public void onPlanPersonHeaderComposeEmail(PlanPersonHeaderComposeEmailSelectedEvent event) {
        // At people permission level 6 or above, the in-app composer opens for this one person
        // with the "General" and "Welcome" templates; below that, a mailto chooser opens for the
        // event's address.
        if (PermissionHelper.hasLevelAtLeast(peopleDataHelper.getPermissions(this), 6)) {
            ArrayList<Integer> personIds = new ArrayList<>();
            personIds.add(event.personId);
            Intent intent = new Intent(this, ComposePeopleEmailActivity.class);
            intent.putExtra("people_ids", personIds);
            intent.putExtra("template_types_to_show", EmailTemplate.generateTemplateTypeFilter("General", "Welcome"));
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + event.emailAddress));
            startActivity(Intent.createChooser(intent, "Send Email"));
        }
    }

    @Subscribe
    public void onProfileHeaderComposeEmailSelected(ProfileHeaderComposeEmailSelectedEvent event) {
        // Same choice as the plan-person header: level 6 or above opens the in-app composer,
        // otherwise a mailto chooser.
        if (PermissionHelper.hasLevelAtLeast(peopleDataHelper.getPermissions(this), 6)) {
            ArrayList<Integer> personIds = new ArrayList<>();
            personIds.add(event.personId);
            Intent intent = new Intent(this, ComposePeopleEmailActivity.class);
            intent.putExtra("people_ids", personIds);
            intent.putExtra("template_types_to_show", EmailTemplate.generateTemplateTypeFilter("General", "Welcome"));
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + event.emailAddress));
            startActivity(Intent.createChooser(intent, "Send Email"));
        }
    }

    @Subscribe
    public void onProfileHeaderPhoneSelectedEvent(ProfileHeaderPhoneSelectedEvent event) {
        // ACTION_DIAL only fills in the dialer and needs no call permission.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", event.phoneNumber, null)));
    }

    @Subscribe
    public void onProfileHeaderSendSMSSelected(ProfileHeaderSendSMSSelectedEvent event) {
        // Opens an SMS app with the number; the message body is left empty.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", event.phoneNumber, null)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Network monitoring is paired with onPause so the handler is not called while the
        // activity is paused.
        networkStateMonitor.startListening(this);
        networkStateMonitor.registerHandler(networkHandler, 0);

        if (!PushNotificationUtils.isRuntimeReady()) {
            pushNotificationUtils.isPlayServicesAvailable(this);
        }

        // Brings both bars in line with the stored index after returning, for example from another
        // activity that changed it.
        refreshNavigationSelection();

        // Registered here and unregistered in onPause, so preference-driven resyncs happen only
        // while resumed.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        networkStateMonitor.unregisterHandler(networkHandler);
        networkStateMonitor.stopListening(this);
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    protected void onStart() {
        // Live updates are started from onOrganizationChanged, not here, and stopped in onStop
        // without an authorization check.
        super.onStart();
        // The last login update runs only for an authorized session; the live updates stop in
        // onStop has no such check.
        if (ApiUtils.getInstance().isAuthorized(this)) {
            apiServiceHelper.updateLastLogin(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the start in onOrganizationChanged; stopping runs whether or not updates
        // were started.
        apiServiceHelper.stopLiveUpdates(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() and clearNavigationExtras act on the new intent instead of
        // the launch intent.
        setIntent(intent);
        int navigationIndex = NavigationUtils.getSelectedNavigationIndex(this);
        Bundle navigationBundle = intent.getExtras();
        if (navigationBundle != null) {
            // As in setUpContent, an explicit index passes through resolveNavigationIndex; without
            // one, the stored selected index is used.
            int specifiedNavigationIndex = navigationBundle.getInt("navigation_index_to_show", -1);
            if (specifiedNavigationIndex != -1) {
                navigationIndex = resolveNavigationIndex(specifiedNavigationIndex);
            }
            handleIntentExtras(intent);
        }
        // The whole extras bundle, or null, becomes the navigation args.
        navigateToTab(navigationIndex, navigationBundle);

    }

    /**
     * True unless the bundle is a chat link from another organization. Example: a chat link with
     * source organization 7 while 5 is current gives false; any non-chat bundle gives true.
     */
    private boolean shouldNavigateFromBundle(Bundle navigationBundle) {
        return (!pushNotificationUtils.isChatLink(navigationBundle)) ||
                pushNotificationUtils.getSourceOrganizationId(navigationBundle) == currentOrganizationId;
    }

    private void handleIntentExtras(Intent intent) {
        if (intent != null) {
            // Order of checks: a link is handled as messages, then plans, then chat. Without a
            // link, a received message is checked, then a live message.
            if (pushNotificationUtils.hasLink(intent.getExtras())) {
                if (pushNotificationUtils.isMessagesLink(intent.getExtras())) {
                    showPersonMessagesFromPush(pushNotificationUtils.getMessageFromLink(intent.getExtras()));
                } else if (pushNotificationUtils.isPlansLink(intent.getExtras())) {
                    showPersonProfileFromPush(pushNotificationUtils.getServiceTypeId(intent.getExtras()),
                            pushNotificationUtils.getPlanId(intent.getExtras()),
                            pushNotificationUtils.buildChatKey(intent.getExtras()));
                } else if (pushNotificationUtils.isChatLink(intent.getExtras())) {
                    handleNotificationExtras(pushNotificationUtils.getChatId(intent.getExtras()),
                            pushNotificationUtils.getMessagesId(intent.getExtras()),
                            pushNotificationUtils.getSourceOrganizationId(intent.getExtras()),
                            pushNotificationUtils.getSourcePersonId(intent.getExtras()),
                            pushNotificationUtils.getLink(intent.getExtras()),
                            pushNotificationUtils.getKey(intent.getExtras()));
                }
            } else if (pushNotificationUtils.isMessageReceived(intent.getExtras())) {
                showPersonMessagesFromPush(pushNotificationUtils.getMessageFromId(intent.getExtras()));
            } else if (pushNotificationUtils.isLiveMessage(intent.getExtras())) {
                openPlanLive();
            }
        }
    }

    /**
     * setSelectedItemId calls the selection listener, so the listeners are detached while the
     * stored index is applied; this keeps the sync from posting navigation events. An index
     * outside 0 to 4 leaves the selected item unchanged.
     */
    private void refreshNavigationSelection() {
        int currentNavigationIndex = NavigationUtils.getSelectedNavigationIndex(this);
        if (bottomNavigation != null) {
            bottomNavigation.setOnItemSelectedListener(null);
            bottomNavigation.setOnItemReselectedListener(null);
            if (currentNavigationIndex == 0) {
                bottomNavigation.setSelectedItemId(R.id.my_schedule);
            } else if (currentNavigationIndex == 1) {
                bottomNavigation.setSelectedItemId(R.id.plans);
            } else if (currentNavigationIndex == 2) {
                bottomNavigation.setSelectedItemId(R.id.songs);
            } else if (currentNavigationIndex == 3) {
                bottomNavigation.setSelectedItemId(R.id.media);
            } else if (currentNavigationIndex == 4) {
                bottomNavigation.setSelectedItemId(R.id.people);
            }
            bottomNavigation.setOnItemSelectedListener(onItemSelectedListener);
            bottomNavigation.setOnItemReselectedListener(onItemReselectedListener);
        }
        if (navigationRail != null) {
            navigationRail.setOnItemSelectedListener(null);
            navigationRail.setOnItemReselectedListener(null);
            if (currentNavigationIndex == 0) {
                navigationRail.setSelectedItemId(R.id.my_schedule);
            } else if (currentNavigationIndex == 1) {
                navigationRail.setSelectedItemId(R.id.plans);
            } else if (currentNavigationIndex == 2) {
                navigationRail.setSelectedItemId(R.id.songs);
            } else if (currentNavigationIndex == 3) {
                navigationRail.setSelectedItemId(R.id.media);
            } else if (currentNavigationIndex == 4) {
                navigationRail.setSelectedItemId(R.id.people);
            }
            // Listeners are reattached after the sync so user taps navigate again.
            navigationRail.setOnItemSelectedListener(onItemSelectedListener);
            navigationRail.setOnItemReselectedListener(onItemReselectedListener);
        }
    }

    /**
     * Static, with a weak reference, so a queued message does not keep a finished activity alive;
     * a cleared reference drops the message.
     */
    private static class NetworkStateChangeHandler extends Handler {

        private final WeakReference<PlanningCenterOnlineActivity> weakActivity;

        public NetworkStateChangeHandler(PlanningCenterOnlineActivity activity) {
            this.weakActivity =  new WeakReference<PlanningCenterOnlineActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            PlanningCenterOnlineActivity activity = weakActivity.get();
            if (activity == null) {
                return;
            }
            boolean isConnected = msg.getData().getBoolean("IS_CONNECTED");
            NetworkInfo netInfo = msg.getData().getParcelable("NETWORK_INFO");
            NetworkInfo otherNetInfo = msg.getData().getParcelable("OTHER_NETWORK_INFO");
            String reason = msg.getData().getString("REASON");
            boolean isFailover = msg.getData().getBoolean("IS_FAILOVER");
            // Only the connection flag and primary network info are passed on.
            activity.onNetworkStateChanged(isConnected, netInfo);
        }
    }

    private void updateTabVisibility() {
        // Below permission level 4 both navigation sections are hidden; otherwise the resource
        // flags choose the bar or the rail.
        if (PermissionHelper.hasLevelAtLeast(currentPermission, 4)) {
            bottomNavigationSection.setVisibility(showBottomNavigation ? View.VISIBLE  : View.GONE);
            navigationRailSection.setVisibility(showNavigationRail ? View.VISIBLE  : View.GONE);
        } else {
            bottomNavigationSection.setVisibility(View.GONE);
            navigationRailSection.setVisibility(View.GONE);
        }

        // Removal happens only when a flag is false; a true flag leaves the menu item as it is.
        if (!showPlansTab) {
            bottomNavigation.getMenu().removeItem(R.id.plans);
            navigationRail.getMenu().removeItem(R.id.plans);
        }

        if (!showSongsTab) {
            bottomNavigation.getMenu().removeItem(R.id.songs);
            navigationRail.getMenu().removeItem(R.id.songs);
        }

        if (!showMediaTab) {
            bottomNavigation.getMenu().removeItem(R.id.media);
            navigationRail.getMenu().removeItem(R.id.media);
        }

        if (!showPeopleTab) {
            bottomNavigation.getMenu().removeItem(R.id.people);
            navigationRail.getMenu().removeItem(R.id.people);
        }
    }

    private void updatePermissionTabs(Person person) {
        // A null person is ignored. If all four flags are unchanged it returns early, so the menus
        // are touched only when permissions differ.
        if (person != null) {
            boolean showPlansTabUpdated = PermissionHelper.isVisibleOrEditable(person.getPlansTab());
            boolean showSongsTabUpdated = PermissionHelper.isVisibleOrEditable(person.getSongsTab());
            boolean showMediaTabUpdated = PermissionHelper.isVisibleOrEditable(person.getMediaTab());
            boolean showPeopleTabUpdated = PermissionHelper.isVisibleOrEditable(person.getPeopleTab());
            if ((showPlansTabUpdated == showPlansTab)
                    && (showSongsTabUpdated == showSongsTab)
                    && (showMediaTabUpdated == showMediaTab)
                    && (showPeopleTabUpdated == showPeopleTab)) {
                return;
            }

            showPlansTab = showPlansTabUpdated;
            showSongsTab = showSongsTabUpdated;
            showMediaTab = showMediaTabUpdated;
            showPeopleTab = showPeopleTabUpdated;

            updateTabVisibility();
        }
    }

    private void showPersonMessagesFromPush(Message message) {
        // Extras are cleared first, then the messages screen opens with request 10 for the current
        // person.
        clearNavigationExtras();
        onShowPersonMessages(
                new ShowPersonMessagesEvent(currentOrganizationId, currentPersonId, currentPersonName, message));
    }

    private void showPersonProfileFromPush(int serviceTypeId, int planId, String key) {
        clearNavigationExtras();

        // The notification is marked read first. Navigation happens only when both ids are
        // positive, and it is posted so it runs after the current work on the main thread.
        pushNotificationUtils.markNotificationRead(this, key);
        if ((serviceTypeId > 0) && (planId > 0)) {
            new Handler().post(() -> scheduleNavigationToPlan(serviceTypeId, planId));
        }
    }

    private void scheduleNavigationToPlan(int serviceTypeId, int planId) {
        // Uses the current organization, so navigateToPlanFromIds takes its same-account branch.
        navigateToPlanFromIds(currentOrganizationId, serviceTypeId, planId);
    }

    private void handleNotificationExtras(String threadId, String targetId, int sourceOrganizationId, int personId,
                                          String channelId, String key) {
        clearNavigationExtras();
        // Same organization opens the chat here. Another organization needs valid organization and
        // person ids, and otherwise nothing happens; with valid ids the link opens for that
        // person.
        if (sourceOrganizationId == currentOrganizationId) {
            openPersonMessages(threadId, targetId, key);
        } else {
            if ((pushNotificationUtils.isInvalidId(sourceOrganizationId)) ||
                (pushNotificationUtils.isInvalidId(personId))) {
                return;
            }
            openLinkForPerson(personId, channelId, key);
        }
    }

    private void openPersonMessages(String threadId, String targetId, String key) {
        // A key already handled is ignored, so one notification opens the chat once. A new key is
        // stored, and the thread, target and pending flag are set so onShowChat uses them.
        if (pushNotificationUtils.isNewChatKey(key, this)) {
            pushNotificationUtils.storeLastChatKey(key, this);
            setChatThreadId(threadId);
            setChatTargetId(targetId);
            setShowChat(true);
        }
    }

    private void openPartialAcceptDecline(PlanPerson planPerson) {
        // The plan and service type ids come from the PlanPerson; the organization is the current
        // one.
        Intent i = PartialAcceptDeclineActivity.createIntent(this, planPerson,
                planPerson.getPlanId(), planPerson.getServiceTypeId(), currentOrganizationId);
        startActivity(i);
    }

    protected void openPlanSection(int organizationId, int serviceTypeId, int planId, int shortcutTypeIndex) {
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("plan_id", planId);
        args.putInt("service_type_id", serviceTypeId);
        // Example: type 2 sets send_message; types 0 and 3 set show_order_of_service; type 4 sets
        // show_teams; type 1 adds no flag and opens the plan only.
        if (shortcutTypeIndex == 2) {
            args.putBoolean("send_message", true);
        } else if (shortcutTypeIndex == 0) {
            args.putBoolean("show_order_of_service", true);
        } else if (shortcutTypeIndex == 3) {
            args.putBoolean("show_order_of_service", true);
        } else if (shortcutTypeIndex == 4) {
            args.putBoolean("show_teams", true);
        }
        navigateTo(resolveNavigationIndex(1), args, true);
    }

    private void openPersonProfileById(String personId) {
        // Example: "42" opens person 42; null, "abc" or "0" leave 0 and nothing happens.
        int personIdAsInt = 0;
        if (personId != null) {
            try {
                personIdAsInt = Integer.parseInt(personId);
            } catch (NumberFormatException nfe) {
                // do nothing
            }
        }

        if (personIdAsInt > 0) {
            openLinkForPerson(personIdAsInt, pushNotificationUtils.getChatLinkPrefix(),
                    pushNotificationUtils.createSwitchChatAccountKey(personIdAsInt));
        }
    }

    private void loadPlanPeople(int organizationId, int serviceTypeId, int planId) {
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        // If loader 1000 still exists, initLoader reuses it with its earlier arguments;
        // onLoadFinished destroys it after each result so the next call starts fresh.
        LoaderManager.getInstance(PlanningCenterOnlineActivity.this)
                .initLoader(1000, args, planLoaderCallbacks);
    }

    private void loadServiceTypeSignups(int organizationId, int serviceTypeId, String serviceTypeName) {
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putString("service_type_name", serviceTypeName);
        // Same reuse rule for loader 1001, which its own callbacks destroy after each result.
        LoaderManager.getInstance(PlanningCenterOnlineActivity.this)
                .initLoader(1001, args, serviceTypeLoaderCallbacks);
    }
}
