/*
 * Shows one person's profile screen. A header holds the name, photo, permission label, contact
 * shortcuts and teams and tags counts, and a pager below it holds schedule, blockout and message
 * pages. onCreate reads the arguments written by newInstance, attaches LiveData observers for
 * counts, photo-upload status and linked accounts, and starts a full sync on first creation only.
 * onViewCreated wires the pager and starts four loaders; the loader callbacks defined here fill
 * the header and enable the buttons once the person model arrives. The logged-in person id and
 * permission string decide, through isViewingSelf, canViewFullProfile and canEditPerson, which
 * sections, pages and menu items appear. Clicks become bus events, parent callbacks or launched
 * activities.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.ContactDataHelper;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ToolbarProvider;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderComposeEmailSelectedEvent;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderPhoneSelectedEvent;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderSendSMSSelectedEvent;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.BlockoutDatesFragment;
import com.elrinix.planningcenteronline.people.profile.contactinfo.EditContactInfoActivity;
import com.elrinix.planningcenteronline.people.profile.customproperties.CustomPropertiesActivity;
import com.elrinix.planningcenteronline.people.profile.events.ProfileNavigationClickedEvent;
import com.elrinix.planningcenteronline.people.profile.linkedaccounts.LinkAnotherAccountActivity;
import com.elrinix.planningcenteronline.people.profile.linkedaccounts.LinkedAccountsActivity;
import com.elrinix.planningcenteronline.people.profile.recentmessages.RecentMessagesFragment;
import com.elrinix.planningcenteronline.people.profile.schedule.ScheduleFragment;
import com.elrinix.planningcenteronline.people.profile.schedule.ShowPendingRequestsHandler;
import com.elrinix.planningcenteronline.people.profile.teams.TeamAssignmentActivity;
import com.elrinix.planningcenteronline.sidemenu.events.HelpEvent;
import com.elrinix.planningcenteronline.sidemenu.events.LogoutEvent;
import com.elrinix.planningcenteronline.sidemenu.events.SettingsEvent;
import com.elrinix.planningcenteronline.views.LockableViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Implements ShowPendingRequestsHandler only to pass the request on to the handler found in
 * onAttach, so code holding this fragment as a handler reaches the parent fragment or activity
 * that implements it.
 */
public class ProfileSummaryFragment extends PlanningCenterOnlineBaseFragment implements ShowPendingRequestsHandler {

    public static final String FRAGMENT_TAG = "com.elrinix.planningcenteronline.people.profile.ProfileSummaryFragment";
    /**
     * Set from the arguments in onCreate, along with the person fields below; the person id is
     * compared with loggedInPersonId to decide every self-only behavior.
     */
    private int organizationId;

    private int personId;
    /**
     * Start as the values passed to newInstance so the header can draw before any loader finishes;
     * the person cursor callback replaces them when the stored values differ.
     */
    private String personName;
    private String thumbnailUrl;
    @BindView(R.id.app_bar)
    protected AppBarLayout appBarLayout;

    /**
     * Full-size photo URL taken from the person cursor on each load; it stays null until that
     * loader delivers a row, and that null is what the photo viewer would receive.
     */
    private String photoUrl;

    @BindView(R.id.profile_tabs)
    protected TabLayout profileTabLayout;

    @BindView(R.id.profile_viewpager)
    protected LockableViewPager profileViewPager;

    @BindView(R.id.person_name)
    protected TextView name;

    @BindView(R.id.person_max_permissions)
    protected TextView headerMaxPermissions;

    @BindView(R.id.person_photo_thumbnail)
    protected ImageView personThumbnail;

    @BindView(R.id.person_photo_thumbnail_section)
    protected View personThumbnailSection;

    @BindView(R.id.updating_person_photo_progress)
    protected View updatingPersonPhotoProgress;

    @BindView(R.id.teams_and_tags_section)
    protected View teamsAndTagsSection;

    @BindView(R.id.teams_button)
    protected Button teamsButton;

    @BindView(R.id.tags_button)
    protected Button tagsButton;

    @BindView(R.id.primary_contact_info_section)
    protected View primaryContactInfoSection;

    @BindView(R.id.profile_email_button)
    protected ImageView emailButton;

    @BindView(R.id.profile_phone_button)
    protected ImageView phoneButton;

    @BindView(R.id.profile_sms_button)
    protected ImageView smsButton;

    @BindView(R.id.primary_email_address)
    protected TextView primaryEmailAddressText;

    @BindView(R.id.primary_phone_number)
    protected TextView primaryPhoneNumberText;

    @BindView(R.id.contact_buttons_section)
    protected View contactButtonsSection;

    @BindView(R.id.profile_summary_footer_section)
    protected View profileSummaryFooterSection;

    @BindView(R.id.extra_padding_left)
    protected View extraPaddingLeft;

    @BindView(R.id.extra_padding_right)
    protected View extraPaddingRight;

    @BindView(R.id.settings_button)
    protected View settingsButton;

    @BindView(R.id.help_button)
    protected View helpButton;

    /**
     * Contact values copied from the person model loader and sent in the email, SMS and phone bus
     * events; the matching buttons stay disabled until a value has been found.
     */
    private String primaryEmailAddress;
    private String primaryPhoneNumber;
    private String primaryMobileNumber;
    /**
     * Kept across recreation through the "SAVED_PHOTO_PATH" key, which is written in
     * onSaveInstanceState and read back in onViewCreated.
     */
    private String savedPhotoPath;

    /**
     * The toolbar supplied by a parent ToolbarProvider; when it is null, the menu and title go to
     * the host's options menu and actionBarController instead.
     */
    private Toolbar toolbar;

    /**
     * Receives the navigation (close) click; left null when neither the parent fragment nor the
     * activity implements ProfileParent.
     */
    protected ProfileParent profileParent;

    /**
     * Target for showPendingRequests; a parent fragment takes priority over the activity.
     */
    private ShowPendingRequestsHandler pendingRequestsHandler;

    /**
     * Cached so the button labels are rebuilt only when a count actually changes; each starts at
     * 0, which is also what a null LiveData value maps to.
     */
    private int teamCount;
    private int scheduleCount;
    private int tagCount;
    private ProfileSummaryViewModel viewModel;

    /**
     * Created in onCreate and applied to both the teams and the tags labels to color the count
     * part of the text.
     */
    private ForegroundColorSpan countSpan;

    /**
     * Helpers come from shared factory singletons at construction time; they are protected and
     * non-final, so a subclass can replace them before the lifecycle callbacks use them.
     */
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected ContactDataHelper contactDataHelper = PeopleDataHelperFactory.getInstance().getContactDataHelper();
    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected MessagesDataHelper messagesDataHelper = PeopleDataHelperFactory.getInstance().getMessagesDataHelper();
    protected LinkedAccountsDataHelper linkedAccountsDataHelper = OrganizationDataHelperFactory.getInstance().getLinkedAccountsDataHelper();


    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * True when the parent ToolbarProvider reports its toolbar enabled; selects the inverted menu
     * and close icon.
     */
    private boolean useInvertedToolbar = false;
    /**
     * True only while the app bar is fully expanded; pull-to-refresh is enabled only in that
     * state.
     */
    private boolean appBarExpanded = true;
    private boolean allowScheduleSelection;
    /**
     * Consumed once by setupTabs, which clears it and selects the messages page if the full set of
     * pages exists.
     */
    private boolean selectMessagesTabPending = false;
    /**
     * Changes only through updateLinkedAccountsState; together with isViewingSelf it decides the
     * organization-name title and the switch-accounts menu item.
     */
    private boolean hasLinkedAccounts;

    private Person person;
    /**
     * Raw max-permission string of the viewed person from the person cursor; shown in the header
     * and parsed by canEditPerson.
     */
    private String maxPermissions;
    private int loggedInPersonId;
    /**
     * The logged-in user's permission string, read once in onCreate and tested against the numeric
     * levels 5 and 7 in the permission checks.
     */
    private String userPermissions;
    /**
     * Set when the link-account activity returns result code 1; onResume then clears it and posts
     * a logout once.
     */
    private boolean logoutOnResume = false;

    /**
     * When true, the action bar title is left alone in onResume and updateActionBarTitle, and only
     * a supplied toolbar gets a title.
     */
    private boolean inSubContainer;

    /**
     * The bundle keys used here must match the ones read back in onCreate. The arguments survive
     * recreation, unlike plain fields.
     */
    public static ProfileSummaryFragment newInstance(int organizationId, int personId, String personName, String thumbnailUrl,
                                                     boolean inSubContainer, boolean allowScheduleSelection) {
        ProfileSummaryFragment fragment = new ProfileSummaryFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("person_id", personId);
        args.putString("person_name", personName);
        args.putString("thumbnail_url", thumbnailUrl);
        args.putBoolean("in_sub_container", inSubContainer);
        args.putBoolean("allow_schedule_selection", allowScheduleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes effect the next time onViewCreated runs setupTabs, so it must be called before the
     * view is created.
     */
    public void setSelectMessagesTab(boolean selectMessagesTab) {
        this.selectMessagesTabPending = selectMessagesTab;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ProfileParent) {
                profileParent = (ProfileParent) getParentFragment();
            }
        } else if (context instanceof  ProfileParent) {
            profileParent = (ProfileParent) context;
        }
        if (getParentFragment() instanceof ShowPendingRequestsHandler) {
            pendingRequestsHandler = (ShowPendingRequestsHandler) getParentFragment();
        } else if (context instanceof ShowPendingRequestsHandler) {
            pendingRequestsHandler = (ShowPendingRequestsHandler) context;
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

        setHasOptionsMenu(true);

        // Registers for bus events on the scoped bus that this fragment also posts its own click
        // events to.
        getScopedBus().register(this);

        // Observers use the fragment itself as lifecycle owner, so LiveData delivers only once the
        // fragment is started, which is after onCreateView has bound the views these callbacks
        // touch.
        viewModel = new ViewModelProvider(this).get(ProfileSummaryViewModel.class);
        viewModel.getTeamCount(personId, false).observe(this, this::onTeamCountUpdated);
        viewModel.getTeamPositionCount(personId, false).observe(this, this::onScheduleCountUpdated);
        viewModel.getResourceStatuses("person_photo_upload", personId, resourcesDataHelper).observe(this, this::updatePhotoProgress);
        viewModel.getLinkedAccounts(linkedAccountsDataHelper, organizationDataHelper).observe(this, this::updateLinkedAccountsState);

        // getActivity is used directly; at this point in the lifecycle the fragment is already
        // attached.
        countSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.profile_count_info_text_color));

        loggedInPersonId = peopleDataHelper.getCurrentPersonId(getActivity());
        userPermissions = peopleDataHelper.getPermissions(getActivity());

        // The sync is skipped on recreation, so a rotation does not refetch; a swipe refresh still
        // can.
        if (savedInstanceState == null) {
            loadProfileData(true);
        }
    }

    /**
     * Acts only on a change between empty or null and non-empty, so repeated emissions with the
     * same state do not invalidate the menu again. Example: emissions [], [a], [a, b] call
     * updateActionBarTitle once, on the second.
     */
    private void updateLinkedAccountsState(List<LinkedAccount> linkedAccountsList) {
        if (linkedAccountsList != null && linkedAccountsList.size() > 0) {
            if (!hasLinkedAccounts) {
                hasLinkedAccounts = true;
                updateActionBarTitle();
            }
        } else {
            if (hasLinkedAccounts) {
                hasLinkedAccounts = false;
                updateActionBarTitle();
            }
        }
    }

    /**
     * The spinner shows while any "person_photo_upload" status exists for this person and hides
     * when the list is empty or null. The visibility checks avoid redundant setVisibility calls on
     * every emission.
     */
    private void updatePhotoProgress(List<ResourceStatus> statuses) {
        if (statuses != null && statuses.size() > 0) {
            if (updatingPersonPhotoProgress.getVisibility() != View.VISIBLE) {
                updatingPersonPhotoProgress.setVisibility(View.VISIBLE);
            }
        } else {
            if (updatingPersonPhotoProgress.getVisibility() != View.GONE) {
                updatingPersonPhotoProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null count, such as before any data, is treated as 0.
     */
    private void onTeamCountUpdated(Integer count) {
        onTeamCountChanged(count != null ? count.intValue() : 0);
    }

    private void onScheduleCountUpdated(Integer count) {
        onScheduleCountChanged(count != null ? count.intValue() : 0);
    }

    /**
     * Stores the schedule count and rebuilds the teams button label only on a real change.
     */
    private void onScheduleCountChanged(int scheduleCount) {
        if (scheduleCount != this.scheduleCount) {
            this.scheduleCount = scheduleCount;
            updateTeamsButton();
        }
    }

    private void onTeamCountChanged(int teamCount) {
        if (teamCount != this.teamCount) {
            this.teamCount = teamCount;
            updateTeamsButton();
        }
    }

    /**
     * Full profile means viewing yourself or holding permission level 5 or higher; this decides
     * the page count, page titles and whether the tab strip exists.
     */
    private boolean canViewFullProfile() {
        return isViewingSelf() || PermissionHelper.hasLevelAtLeast(userPermissions, 5);
    }

    /**
     * Builds "title count" and colors from the end of the title to the end of the text. Example:
     * title "Tags" and tagCount 4 give "Tags 4" with the span over indexes 4 to 6, which is " 4".
     */
    private void updateTagsButton() {
        String title = getString(R.string.person_profile_tags_title);
        SpannableStringBuilder span = new SpannableStringBuilder(title + " " + tagCount);
        span.setSpan(countSpan, title.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tagsButton.setText(span);
    }

    private void updateMaxPermissions() {
        headerMaxPermissions.setText(maxPermissions);
    }

    /**
     * With force true, as on first creation, all three media and message flags stay false. With
     * force false, as on swipe refresh, the selected tab position 0, 1 or 2 sets exactly one flag,
     * and any other position sets none. The count queries are re-issued with true in both cases.
     */
    private void loadProfileData(boolean force) {
        boolean loadStandardMedia = false;
        boolean loadScheduledMedia = false;
        boolean loadMessages = false;
        if (!force) {
            switch (profileTabLayout.getSelectedTabPosition()) {
                case 0:
                    loadScheduledMedia = true;
                    break;
                case 1:
                    loadMessages = true;
                    break;
                case 2:
                    loadStandardMedia = true;
                    break;
            }
        }
        apiServiceHelper.startPersonSync(getActivity(), personId, organizationId, loadStandardMedia, loadMessages, loadScheduledMedia, true);
        // Called for the refresh only; the returned values are ignored here because the observers
        // attached in onCreate receive the updates.
        viewModel.getSentMessageCount(personId, true);
        viewModel.getReceivedMessageCount(personId, true);
        viewModel.getTeamCount(personId, true);
        viewModel.getTeamPositionCount(personId, true);
    }

    private void updateNameText() {
        name.setText(personName);
    }

    /**
     * Same label scheme as updateTagsButton, using teamCount. Example: "Teams" with a count of 3
     * colors " 3".
     */
    private void updateTeamsButton() {
        String title = getString(R.string.person_profile_teams_title);
        SpannableStringBuilder span = new SpannableStringBuilder(title + " " + teamCount);
        span.setSpan(countSpan, title.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        teamsButton.setText(span);
    }

    /**
     * Only URLs starting with "https:" are loaded. A null URL or any other scheme shows the
     * placeholder drawable.
     */
    private void updateThumbnail() {
        if (thumbnailUrl != null && thumbnailUrl.startsWith("https:")) {
            imageLoader.displayImage(thumbnailUrl, personThumbnail);
        } else {
            personThumbnail.setImageResource(R.drawable.missing_person_thumbnail_placeholder);
        }
    }

    /**
     * The pending flag is read and cleared first, so it fires at most once even if the view is
     * recreated. Without full-profile access, every tab is removed and swiping stays locked,
     * leaving the single schedule page.
     */
    private void setupTabs() {
        boolean selectMessagesTab = selectMessagesTabPending;
        if (selectMessagesTab) {
            selectMessagesTabPending = false;
        }
        if (canViewFullProfile()) {
            profileViewPager.setSwipeLocked(false);
            TabLayout.Tab tab = profileTabLayout.getTabAt(0);
            if (tab != null) {
                tab.setIcon(R.drawable.ic_profile_schedule);
            }
            // The same variable is reused, so after the third lookup it holds the messages tab at
            // position 2, which is the one selected below.
            tab = profileTabLayout.getTabAt(1);
            if (tab != null) {
                tab.setIcon(R.drawable.ic_profile_blockouts);
            }
            tab = profileTabLayout.getTabAt(2);
            if (tab != null) {
                tab.setIcon(R.drawable.ic_profile_messages);
            }
            if (selectMessagesTab) {
                profileTabLayout.selectTab(tab);
            }
        } else {
            profileTabLayout.removeAllTabs();
            profileViewPager.setSwipeLocked(true);
        }
    }

    /**
     * Uses the launcher registered at construction; its result may schedule a logout for the next
     * resume.
     */
    private void launchLinkAnotherAccount() {
        Intent intent = LinkAnotherAccountActivity.Companion.createIntent(requireActivity());
        linkAccountLauncher.launch(intent);
    }

    private void logout() {
        getScopedBus().post(new LogoutEvent());
    }

    private void openLinkedAccounts() {
        startActivity(LinkedAccountsActivity.createIntent(getActivity()));
    }

    /**
     * Always invalidates the menu, because the switch-accounts item depends on hasLinkedAccounts.
     * The title is changed only for yourself with linked accounts; otherwise onResume sets the
     * profile title.
     */
    private void updateActionBarTitle() {
        getActivity().invalidateOptionsMenu();
        if (isViewingSelf() && hasLinkedAccounts) {
            if (toolbar != null) {
                toolbar.setTitle(organizationDataHelper.getOrganizationName(getActivity()));
            }
            if (actionBarController != null && !inSubContainer) {
                actionBarController.setTitle(organizationDataHelper.getOrganizationName(getActivity()));
            }
        }
    }

    private void openPhotoViewer() {
        ProfileUtils.startProfilePictureViewer(getActivity(), photoUrl);
    }

    /**
     * Dereferences person, so the tags button that calls this stays disabled until the person
     * model loader delivers a non-null person.
     */
    private void openCustomProperties() {
        startActivity(CustomPropertiesActivity.createIntent(getActivity(), organizationId, personId, person.getFirstName()));
    }

    /**
     * Same precondition on person as openCustomProperties. The launcher result refreshes both
     * counts.
     */
    private void openTeamAssignment() {
        Intent intent = TeamAssignmentActivity.createIntent(getActivity(), organizationId, personId, person.getFirstName());
        teamAssignmentLauncher.launch(intent);
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        return resourcesDataHelper.createCursorLoader("person", personId, getActivity());
    }

    /**
     * Positions follow the tab order: 0 schedule, 1 blockouts, 2 messages. getCount never exceeds
     * 3, so the null default is not reached through the adapter.
     */
    private Fragment createTabFragment(int position) {
        switch (position) {
            case 0:
                return ScheduleFragment.newInstance(organizationId, personId, isViewingSelf(), allowScheduleSelection, false, false);
            case 1:
                return BlockoutDatesFragment.newInstance(organizationId, personId, false);
            case 2:
                return RecentMessagesFragment.newInstance(organizationId, personId, false, false);
            default:
                return null;
        }
    }

    /**
     * The array length matches getTabCount, 3 or 1, so getPageTitle stays in range; the single
     * page gets an empty title because its tab strip is removed anyway.
     */
    private String[] getTabTitles() {
        if (canViewFullProfile()) {
            return new String[]{
                    getResources().getString(R.string.person_profile_schedule_tab_title),
                    getResources().getString(R.string.person_profile_blockouts_tab_title),
                    getResources().getString(R.string.person_profile_messages_tab_title)
            };
        }
        return new String[] {""};
    }

    /**
     * Registered as field initializers because registerForActivityResult must be called before the
     * fragment is created.
     */
    private final ActivityResultLauncher<Intent> teamAssignmentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onTeamAssignmentResult(result));
    private final ActivityResultLauncher<Intent> linkAccountLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onLinkAccountResult(result));

    /**
     * Does nothing until the person model has loaded.
     */
    private void openEditContactInfo() {
        if (person != null) {
            startActivity(EditContactInfoActivity.newIntent(getActivity(), organizationId, person));
        }
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), ProfileSummaryFragment.class, "Profile", null);
    }

    /**
     * Callbacks for loader 0, which reads the person row with permissions and updates the name,
     * thumbnail, permission label and photo URL from it.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> personCursorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A null or empty cursor leaves every field as it was.
            if (cursor != null && cursor.moveToFirst()) {
                Person person = peopleDataHelper.cursorToPersonWithPermissions(cursor, false);

                // update name if name has changed
                if (!TextUtils.equals(person.getName(), personName)) {
                    personName = person.getName();
                    updateNameText();
                }
                // A null thumbnail URL in the row keeps the current one instead of clearing it,
                // and an unchanged URL does not reload the image.
                if (person.getPhotoThumbnailUrl() != null) {
                    if (!person.getPhotoThumbnailUrl().equals(thumbnailUrl)) {
                        thumbnailUrl = person.getPhotoThumbnailUrl();
                        updateThumbnail();
                    }
                }
                // Always invalidate menu if we get a max permission
                if (person.getMaxPermissions() != null) {
                    maxPermissions = person.getMaxPermissions();
                    updateMaxPermissions();
                    getActivity().invalidateOptionsMenu();
                }
                // Assigned even when null, unlike the thumbnail.
                photoUrl = person.getPhotoUrl();
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            return peopleDataHelper.getPersonCursorLoader(organizationId, personId, getActivity());
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

    };

    /**
     * Does nothing when no handler was found in onAttach.
     */
    @Override
    public void showPendingRequests() {
        if (pendingRequestsHandler != null){
            pendingRequestsHandler.showPendingRequests();
        }
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            setRefreshing(data.getCount() > 0);
        } else {
            setRefreshing(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (toolbar == null) {
            inflater.inflate(R.menu.person_profile_summary, menu);
        } else {
            toolbar.getMenu().clear();
            int menuResId = useInvertedToolbar ? R.menu.person_profile_summary_inverted : R.menu.person_profile_summary;
            toolbar.inflateMenu(menuResId);
            if (!canEditPerson()) {
                toolbar.getMenu().removeItem(R.id.edit);
            }
            toolbar.setOnMenuItemClickListener(item -> onToolbarItemSelected(item));
        }
    }

    private boolean onToolbarItemSelected(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ready = true;
        View rootLayout = inflater.inflate(R.layout.person_profile, container, false);

        ButterKnife.bind(this, rootLayout);

        emailButton.setEnabled(false);
        emailButton.setOnClickListener(this::onEmailClicked);
        smsButton.setEnabled(false);
        smsButton.setOnClickListener(this::onSmsClicked);
        if (!AndroidRuntimeUtils.hasSystemFeature(getActivity(), PackageManager.FEATURE_TELEPHONY)) {
            phoneButton.setVisibility(View.GONE);
        } else {
            phoneButton.setEnabled(false);
            phoneButton.setOnClickListener(this::onPhoneClicked);
        }

        // The toolbar and inverted flag must be set before the first menu creation and onResume,
        // which both branch on them.
        if (getParentFragment() != null && getParentFragment() instanceof ToolbarProvider) {
            toolbar = ((ToolbarProvider) getParentFragment()).getToolbar();
            useInvertedToolbar = ((ToolbarProvider) getParentFragment()).isToolbarEnabled();
        }

        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> onAppBarOffsetChanged(appBarLayout, verticalOffset));

        teamsButton.setEnabled(false);
        teamsButton.setOnClickListener(this::onTeamsClicked);
        tagsButton.setEnabled(false);
        tagsButton.setOnClickListener(this::onTagsClicked);

        // You see your own contact details and footer but no permission label or contact buttons;
        // for anyone else it is the reverse.
        if (isViewingSelf()) {
            headerMaxPermissions.setVisibility(View.GONE);
            contactButtonsSection.setVisibility(View.GONE);
        } else {
            primaryContactInfoSection.setVisibility(View.GONE);
            profileSummaryFooterSection.setVisibility(View.GONE);
        }

        helpButton.setOnClickListener(this::onHelpClicked);
        settingsButton.setOnClickListener(this::onSettingsClicked);

        // Returns the wrapper from initSwipeRefresh, not rootLayout itself, so that wrapper
        // becomes the fragment's view.
        return initSwipeRefresh(rootLayout, true, R.id.profile_tabs);
    }

    /**
     * Editing is allowed for yourself, at level 7 or higher, or at level 5 or higher when the
     * people tab is editable and your level is at least the viewed person's parsed max permission.
     * Example: a level-5 user viewing someone whose max parses to 7 gets false.
     */
    private boolean canEditPerson() {
        return isViewingSelf() || PermissionHelper.hasLevelAtLeast(userPermissions, 7) ||
                (PermissionHelper.hasLevelAtLeast(userPermissions, 5) &&
                        PermissionHelper.isEditable(peopleDataHelper.getPeopleTab(getActivity())) &&
                        PermissionHelper.hasLevelAtLeast(userPermissions, PermissionHelper.parseAccessLevel(maxPermissions))
                );
    }

    private boolean isViewingSelf() {
        return loggedInPersonId == personId;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit:
                openEditContactInfo();
                return true;
            case R.id.switch_accounts:
                openLinkedAccounts();
                return true;
            case R.id.profile_summary_logout:
                logout();
                return true;
            case R.id.profile_summary_link_another_account:
                launchLinkAnotherAccount();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ProfileSummaryPagerAdapter extends FragmentPagerAdapter {
        /**
         * The titles are captured once when the adapter is built, in onViewCreated, so a later
         * change in permissions does not relabel pages.
         */
        CharSequence tabTitles[] = getTabTitles();

        public ProfileSummaryPagerAdapter(FragmentManager fm) {
            // With this behavior only the visible page's fragment is resumed; the others remain at
            // most started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return createTabFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return getTabCount();
        }
    }

    /**
     * Kept in step with getTabTitles and createTabFragment: 3 pages for a full profile, otherwise
     * 1.
     */
    private int getTabCount() {
        if (canViewFullProfile()) {
            return 3;
        } else {
            return 1;
        }

    }

    /**
     * Both counts are re-requested whatever the result code, since assignments may have changed.
     */
    private void onTeamAssignmentResult(ActivityResult result) {
        viewModel.getTeamCount(personId, true);
        viewModel.getTeamPositionCount(personId, true);
    }

    /**
     * Only result code 1 schedules the logout; it runs in onResume rather than here.
     */
    private void onLinkAccountResult(ActivityResult result) {
        if (result.getResultCode() == 1) {
            logoutOnResume = true;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (!canEditPerson()) {
            if (toolbar != null) {
                toolbar.getMenu().removeItem(R.id.edit);
            } else {
                menu.removeItem(R.id.edit);
            }
        }
        if (!isViewingSelf() || !hasLinkedAccounts) {
            if (toolbar != null) {
                toolbar.getMenu().removeItem(R.id.switch_accounts);
            } else {
                menu.removeItem(R.id.switch_accounts);
            }
        }
        if (!isViewingSelf()) {
            if (toolbar != null) {
                toolbar.getMenu().removeItem(R.id.profile_summary_logout);
                toolbar.getMenu().removeItem(R.id.profile_summary_link_another_account);
            } else {
                menu.removeItem(R.id.profile_summary_logout);
                menu.removeItem(R.id.profile_summary_link_another_account);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (toolbar != null) {
            if (isViewingSelf() && hasLinkedAccounts) {
                toolbar.setTitle(organizationDataHelper.getOrganizationName(getActivity()));
            } else {
                toolbar.setTitle(R.string.person_profile_title);
            }
            toolbar.setNavigationIcon(useInvertedToolbar ? R.drawable.ic_person_profile_close_inverted: R.drawable.ic_person_profile_close);
            toolbar.setNavigationOnClickListener(v -> onNavigationClicked(v));
        }
        if (actionBarController != null && !inSubContainer) {
            if (isViewingSelf() && hasLinkedAccounts) {
                actionBarController.setTitle(organizationDataHelper.getOrganizationName(getActivity()));
            } else {
                actionBarController.setTitleResource(R.string.person_profile_title);
            }
        }

        // The flag is cleared before logout so the event is posted once per result.
        if (logoutOnResume) {
            logoutOnResume = false;
            logout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SAVED_PHOTO_PATH", savedPhotoPath);
    }

    /**
     * The adapter needs the child fragment manager so the page fragments are owned by this
     * fragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnRefreshListener(this::onSwipeRefresh);

        if (savedInstanceState != null) {
            savedPhotoPath = savedInstanceState.getString("SAVED_PHOTO_PATH");
        }

        personThumbnailSection.setOnClickListener(this::onPhotoClicked);

        ProfileSummaryPagerAdapter adapter = new ProfileSummaryPagerAdapter(getChildFragmentManager());
        profileViewPager.setAdapter(adapter);
        // A limit of 2 keeps all three pages alive, so switching pages does not recreate them.
        profileViewPager.setOffscreenPageLimit(2);
        profileTabLayout.setupWithViewPager(profileViewPager);

        // Locked first so that setupTabs decides unlocking, which happens only for a full profile.
        profileViewPager.setSwipeLocked(true);

        setupTabs();

        // Below level 5, others' teams and tags are hidden entirely; for yourself only tags is
        // hidden, and the side padding views are shown.
        if (!PermissionHelper.hasLevelAtLeast(userPermissions, 5)) {
            if (!isViewingSelf())  {
                teamsAndTagsSection.setVisibility(View.GONE);
            } else {
                tagsButton.setVisibility(View.GONE);
                extraPaddingLeft.setVisibility(View.VISIBLE);
                extraPaddingRight.setVisibility(View.VISIBLE);
            }
        }

        // Four loaders are started here. initLoader reuses an existing loader with the same id
        // after recreation instead of starting a new load.
        LoaderManager.getInstance(this).initLoader(0, null, personCursorCallbacks);
        LoaderManager.getInstance(this).initLoader(4, null, tagCountCallbacks);
        LoaderManager.getInstance(this).initLoader(5, null, loaderCallbacks);
        LoaderManager.getInstance(this).initLoader(6, null, personModelCallbacks);

        // Draws the header from the argument values and cached counts right away; the loaders and
        // observers update it later.
        updateTeamsButton();
        updateTagsButton();
        updateNameText();
        updateMaxPermissions();
        updateThumbnail();
    }

    private void onEmailClicked(View v) {
        // The address is null until the person model provides one; the button stays disabled until
        // then.
        getScopedBus().post(new ProfileHeaderComposeEmailSelectedEvent(personId, primaryEmailAddress));
    }

    private void onSmsClicked(View v) {
        getScopedBus().post(new ProfileHeaderSendSMSSelectedEvent(primaryMobileNumber));
    }

    private void onPhoneClicked(View v) {
        getScopedBus().post(new ProfileHeaderPhoneSelectedEvent(primaryPhoneNumber));
    }

    // Reloads the profile data for the currently selected tab.
    private void onSwipeRefresh() {
        loadProfileData(false);
    }

    private void onPhotoClicked(View v) {
        openPhotoViewer();
    }

    private void onTeamsClicked(View v) {
        openTeamAssignment();
    }

    private void onTagsClicked(View v) {
        openCustomProperties();
    }

    private void onHelpClicked(View view) {
        getScopedBus().post(new HelpEvent());
    }

    private void onSettingsClicked(View view) {
        getScopedBus().post(new SettingsEvent());
    }

    /**
     * Closing is delegated to the ProfileParent found in onAttach and does nothing without one.
     */
    private void onNavigationClicked(View v) {
        if (profileParent != null) {
            profileParent.onProfileNavigationClicked(new ProfileNavigationClickedEvent());
        }
    }

    /**
     * Callbacks for loader 4: the tag count is the number of rows in the person-properties cursor,
     * and the label is rebuilt only when it changes. A null or closed cursor is ignored.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> tagCountCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.getCount() != tagCount) {
                    tagCount = cursor.getCount();
                    updateTagsButton();
                }
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            return peopleDataHelper.getPersonPropertiesCursorLoader(personId, getActivity());
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };
    /**
     * Callbacks for loader 6, which delivers the Person model used for contact shortcuts, editing
     * and launching the teams and tags screens.
     */
    private final LoaderManager.LoaderCallbacks<Person> personModelCallbacks = new LoaderManager.LoaderCallbacks<Person>() {
        @Override
        public Loader<Person> onCreateLoader(int id, Bundle args) {
            return peopleDataHelper.getPersonLoader(organizationId, personId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Person> loader, Person data) {
            person = data;
            if (person != null) {
                // Each contact value enables its button and shows its text only when both the
                // object and its string are non-null; otherwise the button is disabled and the
                // text hidden.
                if (person.getContactData() != null) {
                    ContactData contactData = person.getContactData();

                    EmailAddress primaryEmailAddress = contactData.getPrimaryEmailAddress();
                    if (primaryEmailAddress != null && primaryEmailAddress.getAddress() != null) {
                        ProfileSummaryFragment.this.primaryEmailAddress = primaryEmailAddress.getAddress();
                        emailButton.setEnabled(true);
                        primaryEmailAddressText.setText(ProfileSummaryFragment.this.primaryEmailAddress);
                        primaryEmailAddressText.setVisibility(View.VISIBLE);
                    } else {
                        emailButton.setEnabled(false);
                        primaryEmailAddressText.setVisibility(View.GONE);
                    }
                    PhoneNumber primaryMobilePhoneNumber = contactData.getPrimaryMobilePhoneNumber();
                    if (primaryMobilePhoneNumber != null && primaryMobilePhoneNumber.getNumber() != null) {
                        ProfileSummaryFragment.this.primaryMobileNumber = primaryMobilePhoneNumber.getNumber();
                        smsButton.setEnabled(true);
                    } else {
                        smsButton.setEnabled(false);
                    }

                    PhoneNumber primaryPhoneNumber = contactData.getPrimaryPhoneNumber();
                    if (primaryPhoneNumber != null && primaryPhoneNumber.getNumber() != null) {
                        ProfileSummaryFragment.this.primaryPhoneNumber = primaryPhoneNumber.getNumber();
                        phoneButton.setEnabled(true);
                        primaryPhoneNumberText.setText(ProfileSummaryFragment.this.primaryPhoneNumber);
                        primaryPhoneNumberText.setVisibility(View.VISIBLE);
                    } else {
                        phoneButton.setEnabled(false);
                        primaryPhoneNumberText.setVisibility(View.GONE);
                    }
                }
            }
            // The teams and tags buttons follow person presence, because their click handlers
            // dereference person.
            if (person != null) {
                teamsButton.setEnabled(true);
                tagsButton.setEnabled(true);
            } else {
                teamsButton.setEnabled(false);
                tagsButton.setEnabled(false);
            }
            // The menu is rebuilt because the edit item depends on person data.
            getActivity().invalidateOptionsMenu();
        }

        @Override
        public void onLoaderReset(Loader<Person> loader) {

        }
    };

    /**
     * The offset is 0 only when the bar is fully expanded; any collapse disables pull-to-refresh,
     * so a downward drag scrolls the bar instead of refreshing.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        appBarExpanded = verticalOffset == 0;
        setSwipeEnabled(appBarExpanded);
    }

}
