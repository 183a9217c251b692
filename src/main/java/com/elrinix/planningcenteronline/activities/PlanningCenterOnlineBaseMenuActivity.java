package com.elrinix.planningcenteronline.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.bus.ScopedBus;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.OAuthTokenProvider;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.network.NetworkConnectivityListener;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.analytics.EventLogUtils;
import com.elrinix.planningcenteronline.attachments.AttachmentOpenerFragment;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtilsFactory;
import com.elrinix.planningcenteronline.settings.SettingsActivity;
import com.elrinix.planningcenteronline.shortcut.ShortcutHelper;
import com.elrinix.planningcenteronline.sidemenu.NavigationMenuFragment;
import com.elrinix.planningcenteronline.sidemenu.events.CloseSideMenuEvent;
import com.elrinix.planningcenteronline.sidemenu.events.LogoutCleanupEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's signed-in screens. onCreate sends a signed-out user to the sign-in screen;
 * otherwise it reads the session (organization, person, permission) and runs the subclass's
 * content hook. It owns the toolbar (set up whenever a layout with R.id.toolbar is set), the side
 * drawer with NavigationMenuFragment (R.id.drawer_layout / R.id.side_menu_container), the
 * lifecycle-scoped event bus, the screen stack used by fragments (NavigationRootManager), the
 * action mode, and the account actions: logout, help, settings and switching to a linked account.
 */
public abstract class PlanningCenterOnlineBaseMenuActivity extends AppCompatActivity
        implements ActionBarController, NavigationRootManager, ApiAccessErrorAlertDialogFragment.OnDismissListener {

    protected OrganizationDataHelper organizationDataHelper =
            OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected MessagesDataHelper messagesDataHelper = PeopleDataHelperFactory.getInstance().getMessagesDataHelper();
    protected LinkedAccountsDataHelper linkedAccountsDataHelper =
            OrganizationDataHelperFactory.getInstance().getLinkedAccountsDataHelper();

    /**
     * Watches connectivity while a subclass has it listening (register/unregister in its
     * onResume/onPause) and passes changes to the handlers added to it.
     */
    protected NetworkConnectivityListener networkStateMonitor = new NetworkConnectivityListener();

    /**
     * The organization the screen works in. Set to the current organization before the content
     * hook runs; most screens replace it with the "organization_id" extra.
     */
    protected int organizationId = -1;
    protected int currentOrganizationId = -1;
    protected int currentPersonId = -1;
    protected String currentPersonName;
    protected String currentPermission;

    private final ScopedBus scopedBus = new ScopedBus();
    private final SideMenuEventHandler sideMenuEventHandler = new SideMenuEventHandler();

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private boolean drawerEnabled = true;
    private boolean tabsEnabled = true;
    private ActionMode actionMode;
    private CharSequence pendingTitle;

    /**
     * Screen ids (fragment tags) opened in this activity, root first.
     */
    private final ArrayList<String> screenStack = new ArrayList<>();

    private String chatChannelId;
    private String chatThreadId;
    private String chatTargetId;
    private boolean showChat;

    private PlanningCenterOnlineBaseMenuActivityViewModel baseViewModel;

    /**
     * Settings finishes with SettingsActivity.sourceMode when the user chose to log out.
     */
    private final ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);

    private void onSettingsResult(ActivityResult result) {
        if (result.getResultCode() == SettingsActivity.sourceMode) {
            logout();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ApiUtils.getInstance().isAuthorized(this)) {
            startAuthorization();
            return;
        }
        loadSession();
        organizationId = currentOrganizationId;

        baseViewModel = new ViewModelProvider(this).get(PlanningCenterOnlineBaseMenuActivityViewModel.class);
        baseViewModel.getPerson(currentOrganizationId, currentPersonId, peopleDataHelper)
                .observe(this, this::onPersonLoaded);

        scopedBus.register(sideMenuEventHandler);

        onCreateLoggedIn(savedInstanceState);

        // The headless opener shows the files that the screens' AttachmentSelectedEvents point
        // at; it retains itself, so a recreated activity finds it again.
        if (getSupportFragmentManager().findFragmentByTag(AttachmentOpenerFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(AttachmentOpenerFragment.newInstance(false), AttachmentOpenerFragment.TAG)
                    .commit();
        }
    }

    /**
     * Reads the signed-in session from the stored organization and person.
     */
    private void loadSession() {
        currentOrganizationId = organizationDataHelper.getCurrentOrganizationId(this);
        currentPersonId = peopleDataHelper.getCurrentPersonId(this);
        currentPersonName = peopleDataHelper.getCurrentPersonName(this);
        currentPermission = peopleDataHelper.getPermissions(this);
    }

    /**
     * Sends a signed-out user to the sign-in screen. The launch request (action, data and
     * navigation args) travels along, and the sign-in screen hands it to the main screen.
     */
    protected void startAuthorization() {
        Intent authorizationIntent = new Intent(this, PlanningCenterOnlineAuthorizationActivity.class);
        Intent originalIntent = getIntent();
        if (originalIntent != null) {
            authorizationIntent.setAction(originalIntent.getAction());
            authorizationIntent.setData(originalIntent.getData());
            Bundle args = originalIntent.getBundleExtra("navigation_args_to_show");
            if (args != null) {
                authorizationIntent.putExtra("navigation_args_to_show", args);
            }
        }
        startActivity(authorizationIntent);
        finish();
    }

    /**
     * Runs once the user is known to be signed in. Subclasses build their screen in one of the
     * content hooks below; each screen overrides exactly one of them.
     */
    protected void onCreateLoggedIn(Bundle savedInstanceState) {
        setUpContent(savedInstanceState);
        setupContent(savedInstanceState);
        onInitialize(savedInstanceState);
        onCreateContent(savedInstanceState);
        initContent(savedInstanceState);
        onInitContent(savedInstanceState);
        onSetupContent(savedInstanceState);
        onCreateActivity(savedInstanceState);
        initializeActivity(savedInstanceState);
        initializeScreen(savedInstanceState);
        initActivity(savedInstanceState);
        initialize(savedInstanceState);
    }

    protected void setUpContent(Bundle savedInstanceState) {}

    protected void setupContent(Bundle savedInstanceState) {}

    protected void onInitialize(Bundle savedInstanceState) {}

    protected void onCreateContent(Bundle savedInstanceState) {}

    protected void initContent(Bundle savedInstanceState) {}

    protected void onInitContent(Bundle savedInstanceState) {}

    protected void onSetupContent(Bundle savedInstanceState) {}

    protected void onCreateActivity(Bundle savedInstanceState) {}

    protected void initializeActivity(Bundle savedInstanceState) {}

    protected void initializeScreen(Bundle savedInstanceState) {}

    protected void initActivity(Bundle savedInstanceState) {}

    protected void initialize(Bundle savedInstanceState) {}

    /**
     * Keeps the session fields in step with the signed-in person.
     */
    protected void onPersonLoaded(Person person) {
        if (person != null) {
            currentPersonName = person.getName();
            if (person.getPermissions() != null) {
                currentPermission = person.getPermissions();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        scopedBus.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scopedBus.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (drawerLayout != null && drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Event bus
    // ---------------------------------------------------------------------------------------

    /**
     * A bus scoped to this activity: subscribers registered here receive events only while the
     * activity is resumed.
     */
    public ScopedBus getEventBus() {
        return scopedBus;
    }

    public ScopedBus getScopedBus() {
        return scopedBus;
    }

    public ScopedBus getBus() {
        return scopedBus;
    }

    // ---------------------------------------------------------------------------------------
    // Toolbar and drawer
    // ---------------------------------------------------------------------------------------

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onContentViewSet();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onContentViewSet();
    }

    /**
     * Sets the layout's toolbar as the action bar and hooks up the drawer, when the layout has
     * them.
     */
    private void onContentViewSet() {
        View toolbarView = findViewById(R.id.toolbar);
        if (toolbarView instanceof Toolbar) {
            toolbar = (Toolbar) toolbarView;
            setSupportActionBar(toolbar);
        }
        View drawerView = findViewById(R.id.drawer_layout);
        if (drawerView instanceof DrawerLayout) {
            drawerLayout = (DrawerLayout) drawerView;
            if (drawerEnabled && toolbar != null) {
                drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                        R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawerLayout.addDrawerListener(drawerToggle);
                drawerToggle.syncState();
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
        View tabsView = findViewById(R.id.tabs);
        if (tabsView != null) {
            tabsView.setVisibility(tabsEnabled ? View.VISIBLE : View.GONE);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (pendingTitle != null) {
                actionBar.setTitle(pendingTitle);
            }
        }
        onNavigationChanged();
    }

    /**
     * Called before super.onCreate by screens without a side menu.
     */
    protected void setDrawerEnabled(boolean enabled) {
        drawerEnabled = enabled;
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(enabled
                    ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(enabled);
        }
    }

    protected void setTabsEnabled(boolean enabled) {
        tabsEnabled = enabled;
        View tabsView = findViewById(R.id.tabs);
        if (tabsView != null) {
            tabsView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Puts the side menu into the drawer. A restored activity already has it.
     */
    protected void setUpSideMenu(PlanningCenterOnlineBaseMenuActivity activity) {
        if (getSupportFragmentManager().findFragmentByTag(NavigationMenuFragment.TAG) == null) {
            NavigationMenuFragment menuFragment = NavigationMenuFragment.newInstance(currentOrganizationId,
                    currentPersonName, currentPersonId, peopleDataHelper.getMaxPermissions(activity));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.side_menu_container, menuFragment, NavigationMenuFragment.TAG);
            transaction.commit();
        }
    }

    protected void closeSideMenu() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * The open side menu counts as an overlay over the screen.
     */
    protected boolean isOverlayShowing() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    protected void dismissOverlay() {
        closeSideMenu();
    }

    /**
     * Clears what belongs to the screen being left before a top-level navigation.
     */
    protected void prepareForNavigation() {
        dismissActionMode();
        closeSideMenu();
    }

    /**
     * Close icon instead of the drawer toggle; screens without a menu override this.
     */
    protected void setShowCloseIcon(boolean show) {
    }

    /**
     * Called after the toolbar or the screen stack changed.
     */
    protected void onNavigationChanged() {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(drawerEnabled && screenStack.size() <= 1);
        }
    }

    public ToolbarHelper getToolbarHelper() {
        return new ToolbarHelper();
    }

    /**
     * Small helper for screens that set their navigation up on their own.
     */
    public class ToolbarHelper {
        public void setUpNavigation(AppCompatActivity activity) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            onNavigationChanged();
        }
    }

    public void setToolbarTitle(String title) {
        pendingTitle = title;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setToolbarTitle(int titleResourceId) {
        setToolbarTitle(getString(titleResourceId));
    }

    public void setActionBarTitle(String title) {
        setToolbarTitle(title);
    }

    public void setScreenTitle(String title) {
        setToolbarTitle(title);
    }

    public void setScreenTitleText(String title) {
        setToolbarTitle(title);
    }

    public void setTitleText(String title) {
        setToolbarTitle(title);
    }

    public void setActivityTitle(String title) {
        setToolbarTitle(title);
    }

    protected void setUpActionBar(String title) {
        setToolbarTitle(title);
    }

    protected void setupToolbar(String title) {
        setToolbarTitle(title);
    }

    protected void setupToolbar() {
        setToolbarTitle("");
    }

    protected void setUpToolbar() {
        setToolbarTitle("");
    }

    protected void setupActionBar() {
        setToolbarTitle("");
    }

    // ActionBarController

    @Override
    public void setTitleResource(int titleResourceId) {
        setToolbarTitle(titleResourceId);
    }

    @Override
    public void setTitle(String title) {
        setToolbarTitle(title);
    }

    @Override
    public void attachCustomView(View view, ActionBar.LayoutParams layoutParams) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(view, layoutParams);
        }
    }

    @Override
    public void showCustomActionBarView(View view) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(view != null);
            actionBar.setCustomView(view);
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        actionMode = startSupportActionMode(callback);
        return actionMode;
    }

    @Override
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    protected void dismissActionMode() {
        finishActionMode();
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        if (mode == actionMode) {
            actionMode = null;
        }
    }

    // NavigationRootManager

    @Override
    public void openScreen(String screenId) {
        if (screenStack.isEmpty() || !TextUtils.equals(screenStack.get(screenStack.size() - 1), screenId)) {
            screenStack.add(screenId);
        }
        onNavigationChanged();
    }

    @Override
    public void replaceScreen(String screenId) {
        screenStack.clear();
        screenStack.add(screenId);
        onNavigationChanged();
    }

    @Override
    public void popToRoot() {
        while (screenStack.size() > 1) {
            screenStack.remove(screenStack.size() - 1);
        }
        onNavigationChanged();
    }

    // ---------------------------------------------------------------------------------------
    // Back and up navigation
    // ---------------------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            navigateUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isOverlayShowing()) {
            closeSideMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The toolbar's up/close button. The screens hook in under different names; each default
     * hands on to the next, ending in onBackNavigation.
     */
    protected void navigateUp() {
        onUpNavigation();
    }

    protected void onUpNavigation() {
        handleUpNavigation();
    }

    protected void handleUpNavigation() {
        onUpButtonPressed();
    }

    protected void onUpButtonPressed() {
        onNavigateBack();
    }

    protected void onNavigateBack() {
        onCloseRequested();
    }

    protected void onCloseRequested() {
        onCancelSelection();
    }

    protected void onCancelSelection() {
        onBackNavigation();
    }

    protected void onBackNavigation() {
        onBackPressed();
    }

    protected void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void onClose() {
        finish();
    }

    // ---------------------------------------------------------------------------------------
    // Account actions
    // ---------------------------------------------------------------------------------------

    public void showSettings() {
        settingsLauncher.launch(new Intent(this, SettingsActivity.class));
    }

    public void openSettings() {
        showSettings();
    }

    /**
     * Fetches the person's encrypted support identifier, then opens the help center with it.
     */
    public void showHelp() {
        final int userId = currentPersonId;
        final android.content.Context appContext = getApplicationContext();
        new Thread(() -> {
            String identifier = null;
            try {
                identifier = ApiFactory.getInstance().getOrganizationApi()
                        .getZendeskEncryptedUserIdentifier(appContext, userId);
            } catch (Exception e) {
                // the help center opens without the identifier
            }
            final String supportIdentifier = identifier;
            new Handler(Looper.getMainLooper()).post(() -> openHelpCenter(supportIdentifier));
        }).start();
    }

    public void openHelp() {
        showHelp();
    }

    private void openHelpCenter(String supportIdentifier) {
        if (isFinishing()) {
            return;
        }
        Uri.Builder helpUri = Uri.parse(getString(R.string.help_center_url)).buildUpon();
        if (!TextUtils.isEmpty(supportIdentifier)) {
            helpUri.appendQueryParameter("jwt", supportIdentifier);
        }
        Intent helpIntent = new Intent(Intent.ACTION_VIEW, helpUri.build());
        if (helpIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(helpIntent);
        }
    }

    /**
     * Signs out: unregisters this device from push, stops the players and the metronome, removes
     * the shortcuts, clears the token and organization data, and opens the sign-in screen.
     */
    public void logout() {
        PushNotificationUtils pushNotificationUtils = PushNotificationUtilsFactory.getInstance().getUtils();
        pushNotificationUtils.unregisterPushDevice(getApplicationContext(),
                ApiUtils.getInstance().getAccessToken(this),
                ApiUtils.getInstance().getTokenSecret(this),
                ApiUtils.getInstance().getRefreshToken(this));
        BusProvider.getBus().post(new LogoutCleanupEvent());
        BusProvider.getBus().post(new com.elrinix.pco.events.LogoutEvent());
        AudioPlayerUtils.stopPlayerService(this);
        if (AndroidRuntimeUtils.isShortcutsSupported()) {
            ShortcutHelper.clearDynamicShortcuts(this);
        }
        EventLogUtils.getInstance().logLogout();
        AnalyticsManager.getInstance().reset(this);
        ApiUtils.getInstance().logout(this);

        Intent loginIntent = new Intent(this, PlanningCenterOnlineAuthorizationActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }

    /**
     * The stored token could not be refreshed: the user is told, and dismissing signs out.
     */
    protected void handleAccessTokenRefreshFailed() {
        if (getSupportFragmentManager().findFragmentByTag(ApiAccessErrorAlertDialogFragment.TAG) == null
                && !getSupportFragmentManager().isStateSaved()) {
            ApiAccessErrorAlertDialogFragment.newInstance(R.string.api_access_error_title,
                    R.string.api_access_error_message)
                    .show(getSupportFragmentManager(), ApiAccessErrorAlertDialogFragment.TAG);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        logout();
    }

    /**
     * Makes this screen's organization the one the session works in.
     */
    protected void applyActiveOrganization(PlanningCenterOnlineBaseMenuActivity activity) {
        loadSession();
        organizationId = currentOrganizationId;
    }

    /**
     * Signs in as the linked account and opens the main screen for it.
     */
    protected void switchToLinkedAccount(LinkedAccount linkedAccount) {
        switchAccount(linkedAccount, null, null);
    }

    protected void switchAccountAndShowPlan(LinkedAccount linkedAccount, int serviceTypeId, int planId) {
        Bundle navigationArgs = new Bundle();
        navigationArgs.putInt("organization_id", linkedAccount.getOrganizationId());
        navigationArgs.putInt("service_type_id", serviceTypeId);
        navigationArgs.putInt("plan_id", planId);
        switchAccount(linkedAccount, null, navigationArgs);
    }

    protected void switchAccountAndShowSignups(LinkedAccount linkedAccount, int serviceTypeId, String serviceTypeName) {
        Bundle navigationArgs = new Bundle();
        navigationArgs.putInt("organization_id", linkedAccount.getOrganizationId());
        navigationArgs.putInt("service_type_id", serviceTypeId);
        navigationArgs.putString("service_type_name", serviceTypeName);
        switchAccount(linkedAccount, null, navigationArgs);
    }

    /**
     * Opens a chat link in the account of the given person (a linked account of this user).
     * Nothing happens when no linked account belongs to that person.
     */
    protected void openLinkForPerson(int personId, String link, String key) {
        List<LinkedAccount> linkedAccounts = linkedAccountsDataHelper.getLinkedAccounts(this, organizationDataHelper);
        if (linkedAccounts == null) {
            return;
        }
        for (LinkedAccount linkedAccount : linkedAccounts) {
            if (linkedAccount.getLinkedAccountUserId() == personId) {
                PushNotificationUtils pushNotificationUtils = PushNotificationUtilsFactory.getInstance().getUtils();
                Bundle navigationArgs = new Bundle();
                pushNotificationUtils.setLink(navigationArgs, link);
                pushNotificationUtils.setKey(navigationArgs, key);
                switchAccount(linkedAccount,
                        "com.elrinix.planningcenteronline.intent_action_show_chat_conversation", navigationArgs);
                return;
            }
        }
    }

    /**
     * Clears the organization data and signs in as the linked account; the sign-in screen then
     * opens the main screen with the given action and navigation args.
     */
    protected void switchAccount(OAuthTokenProvider account, String action, Bundle navigationArgs) {
        ApiUtils.getInstance().clearOrganizationData(this);
        Intent linkIntent = new Intent(this, PlanningCenterOnlineAuthorizationActivity.class);
        if (action != null) {
            linkIntent.setAction(action);
        }
        linkIntent.putExtra("switching_accounts", true);
        linkIntent.putExtra("linked_account_user_id", account.getLinkedAccountUserId());
        linkIntent.putExtra("oauth_token_extra", account.getOAuthToken());
        linkIntent.putExtra("oauth_token_secret_extra", account.getOAuthTokenSecret());
        linkIntent.putExtra("navigation_args_to_show", navigationArgs);
        linkIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(linkIntent);
        AudioPlayerUtils.stopPlayerService(this);
        getEventBus().post(new LogoutCleanupEvent());
        finish();
    }

    // ---------------------------------------------------------------------------------------
    // Chat state kept for the main screen
    // ---------------------------------------------------------------------------------------

    protected String getChatChannelId() {
        return chatChannelId;
    }

    protected void setChatChannelId(String channelId) {
        this.chatChannelId = channelId;
    }

    protected String getChatThreadId() {
        return chatThreadId;
    }

    protected void setChatThreadId(String threadId) {
        this.chatThreadId = threadId;
    }

    protected String getChatTargetId() {
        return chatTargetId;
    }

    protected void setChatTargetId(String targetId) {
        this.chatTargetId = targetId;
    }

    protected boolean isShowChat() {
        return showChat;
    }

    protected void setShowChat(boolean showChat) {
        this.showChat = showChat;
        if (showChat) {
            onShowChatRequested();
        }
    }

    /**
     * The chat for the stored thread and target should open; the main screen does it.
     */
    protected void onShowChatRequested() {
    }

    /**
     * Receives the side menu's events on the activity's bus. Otto only finds handlers declared
     * on the registered object's own class, so the base's handlers live here.
     */
    private class SideMenuEventHandler {
        @Subscribe
        public void onCloseSideMenu(CloseSideMenuEvent event) {
            closeSideMenu();
        }
    }
}
