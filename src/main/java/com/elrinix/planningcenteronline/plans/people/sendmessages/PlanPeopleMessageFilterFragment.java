/*
 * Builds a single scrolling filter screen for choosing which people on a plan receive a message,
 * then hands the resulting emailers and texters to a compose step by posting
 * ComposePlanPeopleMessageEvent on the scoped bus. A MergeAdapter joins header views, status rows,
 * a team list and a times list into one list, and sections are shown or hidden with setActive
 * rather than removed. On a fresh start an initialization loader supplies the who mode, the
 * assigned times and whether unassigned people exist. updateWhoSelection then forces a category
 * rebuild, which restarts the emailer and texter loaders, while initLoaders starts the category,
 * filter-string and times loaders. Every filter change updates the shared fields those loaders
 * read when they are created, then calls restartLoaders. When sendMessage is set, the screen waits
 * for both recipient loaders and posts the compose event itself.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.loaders.NewPlanEmailersLoader;
import com.elrinix.pco.content.plans.loaders.PlanEmailerInitializationLoader;
import com.elrinix.pco.content.plans.loaders.PlanServiceTimesLoader;
import com.elrinix.pco.content.plans.loaders.PlanTextersLoader;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.PlanEmailers;
import com.elrinix.pco.models.plans.PlanTexters;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.utils.StringUtils;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.plans.PlanDataSelectableTimesListAdapter;
import com.elrinix.planningcenteronline.plans.people.events.ComposePlanPeopleMessageEvent;
import com.elrinix.planningcenteronline.plans.people.events.EmailPeopleSelectionDoneEvent;
import com.elrinix.planningcenteronline.views.ViewUtils;

import com.commonsware.cwac.merge.MergeAdapter;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;

public class PlanPeopleMessageFilterFragment extends PlanningCenterOnlineBaseListFragment {

    public static final String TAG = "PlanPeopleMessageFilterFragment";

    /**
     * Data helpers and API objects are taken from singleton factories when the fragment is
     * constructed, so they are ready before any loader callback runs.
     */
    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected PlanPersonCategoriesDataHelper categoriesDataHelper = OrganizationDataHelperFactory.getInstance().getPlanPersonCategoriesDataHelper();
    protected OrganizationApi organizationApi = ApiFactory.getInstance().getOrganizationApi();
    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected PlanTimesDataHelper planTimesDataHelper = PlanDataHelperFactory.getInstance().getPlanTimes();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected PlanPeopleDataHelper planPeopleDataHelper = PlanDataHelperFactory.getInstance().getPlanPeople();
    private final PersonPlanPersonCategoriesDataHelper personCategoriesDataHelper = PeopleDataHelperFactory.getInstance().getPersonPlanPersonCategoriesDataHelper();

    /**
     * Mirrors the loading spinner, because setLoading writes this flag. It is therefore true
     * during a send-on-load wait as well as during initialization, and its saved value decides
     * whether a restore re-runs the init loader.
     */
    private boolean initializing;
    /**
     * Holds every header, row and sub-adapter in the order they are added in onViewCreated; that
     * order is the on-screen order.
     */
    private MergeAdapter sectionAdapter;

    private PlanPeopleMessageFilterTeamsListAdapter teamsAdapter;
    private PlanDataSelectableTimesListAdapter timesAdapter;

    // header
    private View filterHeader;

    private View preparedNotificationsButton;
    private View scheduledPeopleButton;
    private View neededPositionsButton;

    /**
     * Copied from the arguments in onCreate; newInstance writes these under the same keys.
     */
    private int organizationId;
    private int serviceTypeId;
    private int planId;
    /**
     * Comma-separated category ids from the arguments. While non-null, updateCategories overwrites
     * each category's excluded flag from it. It is set to null on restore and on the first team
     * toggle that changes exclusions, so the user's choices then win.
     */
    private String categoryIds;
    /**
     * Passed through unchanged into ComposePlanPeopleMessageEvent; nothing else here reads it.
     */
    private boolean myTeams;

    // status filter header
    private View statusFilterHeader;

    private View unconfirmedRow;
    private CheckBox unconfirmedCheckBox;

    private View confirmedRow;
    private CheckBox confirmedCheckBox;

    private View declinedRow;
    private CheckBox declinedCheckBox;

    // categories header
    private View categoriesHeader;

    // categories status
    private View categoriesStatusSection;
    private TextView categoriesStatusText;

    // times header
    private View timesHeader;
    private View timeNoneRow;
    private CheckBox timeNoneCheckBox;

    // email people section
    private View selectedSection;
    private TextView emailCountText;
    private TextView emailInfoText;
    private View loadingMessage;
    private View composeButton;

    /**
     * When true, the screen sends as soon as both recipient loaders report; maybeSendMessage
     * clears it after one attempt.
     */
    private boolean sendMessage;

    @BindView(R.id.loading_indicator)
    protected View loadingIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here rather than in onCreateView so that includedTimeIds is already
        // set if onCreateView restores nothing.
        organizationId = getArguments().getInt("organization_id");
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        categoryIds = getArguments().getString("category_ids");
        myTeams = getArguments().getBoolean("my_teams");
        includedTimeIds = getArguments().getIntegerArrayList("included_time_ids");
        setHasOptionsMenu(true);
        // Registering on the scoped bus is what lets onEmailPeopleSelectionDoneEvent receive
        // selection results.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // On restore, categoryIds is dropped so the argument list cannot override the excluded
        // flags the saved categories already carry. Every other filter field is reloaded from the
        // keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            categoryIds = null;
            who = savedInstanceState.getString("saved_who");
            unassignedPeopleExist = savedInstanceState.getBoolean("saved_unassigned_people_exist");
            includeNone = savedInstanceState.getBoolean("saved_include_none");
            assignedTimeIds = savedInstanceState.getIntegerArrayList("saved_assigned_times");
            categories = savedInstanceState.getParcelableArrayList("saved_categories");
            excludedCategoryIds = savedInstanceState.getIntegerArrayList("saved_excluded_categories");
            statuses = savedInstanceState.getStringArrayList("saved_statuses");
            peopleWithEmailsCount = savedInstanceState.getInt("saved_people_with_emails_count", 0);
            excludedPeopleIds = savedInstanceState.getIntegerArrayList("saved_excluded_people");
            includedTimeIds = savedInstanceState.getIntegerArrayList("saved_included_time_ids");
        } else {
            // Defaults for a first start: the prepared-notifications mode with Confirmed ("C") and
            // Unconfirmed ("U") statuses checked and Declined left unchecked.
            who = "WaitingNotifications";
            statuses.add("C");
            statuses.add("U");
        }

        View view = inflater.inflate(R.layout.plan_people_message_filter, container, false);

        ButterKnife.bind(this, view);

        // Each header and row is inflated on its own and given AbsListView layout params, because
        // it becomes a list item inside the MergeAdapter, not a child of the inflated layout.
        filterHeader = inflater.inflate(R.layout.plan_people_message_filter_header, container, false);
        filterHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        preparedNotificationsButton = ViewUtils.findView(filterHeader, R.id.prepared_notifications_button);
        scheduledPeopleButton = ViewUtils.findView(filterHeader, R.id.scheduled_people_button);
        neededPositionsButton = ViewUtils.findView(filterHeader, R.id.needed_positions_button);
        preparedNotificationsButton.setOnClickListener(v -> onPreparedNotificationsClicked(v));
        scheduledPeopleButton.setOnClickListener(v -> onScheduledPeopleClicked(v));
        neededPositionsButton.setOnClickListener(v -> onNeededPositionsClicked(v));

        statusFilterHeader = inflater.inflate(R.layout.plan_people_message_filter_status_filter_header, container, false);
        statusFilterHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // The three status rows share one row layout; the declined row uses a separate bottom-row
        // layout. Each gets its label text here, and its checkbox is kept for
        // updateStatusCheckboxes.
        unconfirmedRow = inflater.inflate(R.layout.plan_people_message_filter_status_list_row, container, false);
        unconfirmedRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        ((TextView) ViewUtils.findView(unconfirmedRow, R.id.status)).setText(R.string.plan_people_message_filter_status_unconfirmed_text);
        unconfirmedCheckBox = (CheckBox) ViewUtils.findView(unconfirmedRow, R.id.status_checkbox);

        confirmedRow = inflater.inflate(R.layout.plan_people_message_filter_status_list_row, container, false);
        confirmedRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        ((TextView) ViewUtils.findView(confirmedRow, R.id.status)).setText(R.string.plan_people_message_filter_status_confirmed_text);
        confirmedCheckBox = (CheckBox) ViewUtils.findView(confirmedRow, R.id.status_checkbox);

        declinedRow = inflater.inflate(R.layout.plan_people_message_filter_status_bottom_list_row, container, false);
        declinedRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        ((TextView) ViewUtils.findView(declinedRow, R.id.status)).setText(R.string.plan_people_message_filter_status_declined_text);
        declinedCheckBox = (CheckBox) ViewUtils.findView(declinedRow, R.id.status_checkbox);

        // Checkbox states are set before the listeners are attached below. Applying the saved or
        // default statuses therefore does not trigger the status handlers and an extra loader
        // restart.
        updateStatusCheckboxes();

        categoriesHeader = inflater.inflate(R.layout.plan_people_message_filter_categories_header, container, false);
        categoriesHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        unconfirmedCheckBox.setOnCheckedChangeListener((cb, checked) -> onUnconfirmedChecked(cb, checked));
        confirmedCheckBox.setOnCheckedChangeListener((cb, checked) -> onConfirmedChecked(cb, checked));
        declinedCheckBox.setOnCheckedChangeListener((cb, checked) -> onDeclinedChecked(cb, checked));

        categoriesStatusSection = inflater.inflate(R.layout.plan_people_message_filter_categories_status_section, container, false);
        categoriesStatusSection.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The categories status line is hidden at first by setActive in onViewCreated;
        // updateCategories shows it only when some categories are filtered out.
        categoriesStatusText = (TextView) ViewUtils.findView(categoriesStatusSection, R.id.email_people_categories_status);

        timesHeader = inflater.inflate(R.layout.plan_people_message_filter_times_header, container, false);
        timesHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        timeNoneRow = inflater.inflate(R.layout.plan_people_message_filter_status_time_none_list_row, container, false);
        timeNoneRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        ((TextView) ViewUtils.findView(timeNoneRow, R.id.status)).setText(R.string.plan_people_message_filter_time_none_text);
        // The "none" time row is added to the list in onViewCreated but stays inactive until
        // updateSectionVisibility finds unassigned people.
        timeNoneCheckBox = (CheckBox) ViewUtils.findView(timeNoneRow, R.id.status_checkbox);

        View emailPeopleSection = ViewUtils.findView(view, R.id.plan_people_message_filter_people_with_emails_section);
        selectedSection = ViewUtils.findView(view, R.id.email_people_selected_section);
        emailCountText = (TextView) ViewUtils.findView(emailPeopleSection, R.id.email_people_with_emails_count);
        emailInfoText = (TextView) ViewUtils.findView(emailPeopleSection, R.id.email_people_with_emails_info);
        loadingMessage = ViewUtils.findView(emailPeopleSection, R.id.loading_message_recipients);
        // Tapping the selected-people section opens the per-person picker. updateSendEnabled
        // enables it only when emailers is non-null and has people with emails.
        selectedSection.setOnClickListener(v -> onSelectPeopleClicked(v));

        // Needs emailCountText and emailInfoText from the lines above; on restore it shows the
        // saved count before any loader returns.
        updatePeopleCount();

        composeButton = ViewUtils.findView(emailPeopleSection, R.id.plan_people_message_filter_compose_button);
        // Compose posts the current emailers and texters directly. updateSendEnabled enables this
        // button only when emailers is non-null and the count is non-zero.
        composeButton.setOnClickListener(v -> onComposeClicked(v));

        return view;
    }


    /**
     * Receives the picker's result from the scoped bus. Replacing excludedPeopleIds and restarting
     * the recipient loaders makes the new exclusions take effect, since those loaders read the
     * list when they are created.
     */
    @Subscribe
    public void onEmailPeopleSelectionDoneEvent(EmailPeopleSelectionDoneEvent event) {
        excludedPeopleIds = event.excludedPeople;
        restartLoaders();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.plan_people_message_filter_title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves every filter field that onCreateView and onViewCreated read back, plus the loading
        // and send flags, so an interrupted send resumes after a configuration change. categoryIds
        // is not saved; the restore path clears it.
        outState.putString("saved_who", who);
        outState.putBoolean("saved_unassigned_people_exist", unassignedPeopleExist);
        outState.putBoolean("saved_include_none", includeNone);
        outState.putIntegerArrayList("saved_assigned_times", assignedTimeIds);
        outState.putParcelableArrayList("saved_categories", categories);
        outState.putIntegerArrayList("saved_excluded_categories", excludedCategoryIds);
        outState.putStringArrayList("saved_statuses", statuses);
        outState.putInt("saved_people_with_emails_count", peopleWithEmailsCount);
        outState.putIntegerArrayList("saved_excluded_people", excludedPeopleIds);
        outState.putBoolean("saved_initializing", initializing);
        outState.putBoolean("saved_send_message", sendMessage);
        outState.putIntegerArrayList("saved_included_time_ids", includedTimeIds);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The organization's clock, date order and time zone are read once and passed to the times
        // adapter for formatting.
        boolean isTwentyFourHour = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        int dateOrderPreference = organizationDataHelper.getOrganizationDateFormat(getActivity());
        String timeZone = organizationDataHelper.getOrganizationTimeZone(getActivity());
        // The adapters receive the categories and times lists built here. updateCategories and the
        // times callback clear and refill these same list objects, then notify the adapter,
        // instead of assigning new lists.
        teamsAdapter = new PlanPeopleMessageFilterTeamsListAdapter(
                getActivity(),
                0,
                0,
                categories,
                teamCheckedListener);
        timesAdapter = new PlanDataSelectableTimesListAdapter(
                getActivity(),
                0,
                0,
                times,
                timeCheckedListener,
                isTwentyFourHour,
                dateOrderPreference,
                timeZone);
        // The add order fixes the list layout: mode buttons, status header and three status rows,
        // team header and team list, categories status line, then times header, times list and the
        // "none" time row.
        sectionAdapter = new MergeAdapter();
        sectionAdapter.addView(filterHeader);
        sectionAdapter.addView(statusFilterHeader);
        sectionAdapter.addView(unconfirmedRow);
        sectionAdapter.addView(confirmedRow);
        sectionAdapter.addView(declinedRow);
        sectionAdapter.addView(categoriesHeader);
        sectionAdapter.addAdapter(teamsAdapter);
        sectionAdapter.addView(categoriesStatusSection);
        // Both rows start inactive; updateCategories and updateSectionVisibility turn them on once
        // the loaded data calls for it.
        sectionAdapter.setActive(categoriesStatusSection, false);
        sectionAdapter.addView(timesHeader);
        sectionAdapter.addAdapter(timesAdapter);
        sectionAdapter.addView(timeNoneRow);
        sectionAdapter.setActive(timeNoneRow, false);
        setListAdapter(sectionAdapter);

        // A fresh start runs the init loader and asks for fresh plan person and signup sheet
        // categories. A restore either resumes initialising or reapplies the saved who and starts
        // the data loaders.
        if (savedInstanceState == null) {
            LoaderManager.getInstance(this).initLoader(INIT_LOADER, null, initLoaderCallbacks);
            apiServiceHelper.loadPlanPersonCategories(getActivity(), serviceTypeId, true);
            apiServiceHelper.loadPlanSignupSheetCategories(getActivity(), serviceTypeId, planId);
        } else {
            // A restore with initializing true re-runs the init loader, and initLoader reuses a
            // running loader with the same id. Otherwise the saved who is applied to the buttons,
            // which restarts the recipient loaders, and the data loaders are reattached.
            sendMessage = savedInstanceState.getBoolean("saved_send_message");
            initializing = savedInstanceState.getBoolean("saved_initializing");
            setLoading(initializing || sendMessage);
            if (initializing) {
                LoaderManager.getInstance(this).initLoader(INIT_LOADER, null, initLoaderCallbacks);
            } else {
                updateWhoSelection();
                initLoaders();
            }
        }
    }

    /**
     * Loader ids must be distinct within this fragment's LoaderManager. The three filter ids share
     * statusLoaderCallbacks, which branches on the id.
     */
    private static final int CATEGORIES_LOADER = 0;
    private static final int PREPARED_FILTER_LOADER = 3;
    private static final int SCHEDULED_FILTER_LOADER = 4;
    private static final int NEEDED_FILTER_LOADER = 5;
    private static final int EMAILERS_LOADER = 1;
    private static final int TEXTERS_LOADER = 2;
    private static final int INIT_LOADER = 6;
    private static final int TIMES_LOADER = 7;

    /**
     * Holds one of "WaitingNotifications", "Scheduled" or "NeededPositions"; updateWhoSelection
     * maps it to the selected mode button.
     */
    private String who;
    /**
     * Time ids returned by the init loader. The times callback keeps only these times, and init
     * trims includedTimeIds to them.
     */
    private ArrayList<Integer> assignedTimeIds;
    private boolean unassignedPeopleExist = false;
    /**
     * Starts true when the init loader reports unassigned people; afterwards only the "none" time
     * checkbox changes it.
     */
    private boolean includeNone = false;
    /**
     * Time ids the user keeps checked. The list comes from the arguments, is trimmed to assigned
     * times at init and is edited by timeCheckedListener.
     */
    private ArrayList<Integer> includedTimeIds = new ArrayList<>();
    private ArrayList<Integer> excludedCategoryIds = new ArrayList<>();
    /**
     * Status codes "U", "C" and "D", one per status checkbox; each code appears at most once
     * because the handlers check contains before adding.
     */
    private ArrayList<String> statuses = new ArrayList<>();
    private ArrayList<Integer> excludedPeopleIds = new ArrayList<>();

    /**
     * Comma-separated category id lists, one per who mode, filled by statusLoaderCallbacks. An
     * empty string matches no category in updateCategories and hides the times section.
     */
    private String preparedFilter = "";
    private String scheduledFilter = "";
    private String neededFilter = "";
    private PlanEmailers emailers;
    private PlanTexters texters;
    /**
     * People with emails minus those the emailers model marks as excluded; shown by
     * updatePeopleCount and gates the compose button.
     */
    private int peopleWithEmailsCount;

    /**
     * Set only while sendMessage is true; maybeSendMessage sends once both are set.
     */
    private boolean emailersReady;
    private boolean textersReady;

    /**
     * True from a recipient loader's creation until its result arrives; while either is true,
     * updateSendEnabled keeps compose and selection disabled.
     */
    private boolean loadingEmailers;
    private boolean loadingTexters;

    /**
     * allCategories holds every loaded category; categories holds the subset whose id appears in
     * the current mode's filter and backs the team list.
     */
    private final ArrayList<PlanPersonCategory> allCategories = new ArrayList<>();
    private ArrayList<PlanPersonCategory> categories = new ArrayList<>();

    /**
     * Writes initializing as well as toggling the spinner, so a send in progress is also saved as
     * initializing.
     */
    protected void setLoading(boolean loading) {
        this.initializing = loading;
        if (loading) {
            PCOAnimationUtils.showLoading(loadingIndicator);
        } else {
            PCOAnimationUtils.hideLoading(loadingIndicator);
        }
    }

    /**
     * Must be called before the init loader finishes for the send-on-load path, because that
     * callback checks the flag to force "Scheduled" and keep the spinner on.
     */
    public void setSendMessage(boolean sendMessage) {
        this.sendMessage = sendMessage;
    }

    /**
     * initLoader reattaches existing loaders after a configuration change instead of reloading.
     * The emailer and texter loaders are not started here; updateWhoSelection starts them through
     * updateCategories(true).
     */
    protected void initLoaders() {
        LoaderManager.getInstance(this).initLoader(CATEGORIES_LOADER, null, categoriesLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(PREPARED_FILTER_LOADER, null, statusLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(SCHEDULED_FILTER_LOADER, null, statusLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(NEEDED_FILTER_LOADER, null, statusLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(TIMES_LOADER, null, timesLoaderCallbacks);
    }

    /**
     * Returns true when either model has at least one person: someone with an email, or someone
     * with a phone number.
     */
    private boolean hasRecipients() {
        if ((emailers != null && emailers.getPeopleWithEmails() != null && emailers.getPeopleWithEmails().size() > 0) ||
                texters != null && texters.getPeopleWithPhoneNumbers() != null && texters.getPeopleWithPhoneNumbers().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * restartLoader discards any running recipient loader and builds a new one from the current
     * who, categories, times, statuses, includeNone and excludedPeopleIds. Every filter change
     * must therefore come through here.
     */
    private void restartLoaders() {
        LoaderManager.getInstance(this).restartLoader(EMAILERS_LOADER, null, emailersLoaderCallbacks);
        LoaderManager.getInstance(this).restartLoader(TEXTERS_LOADER, null, texterLoaderCallbacks);
    }

    /**
     * Buttons are only switched on here, never back off once loading ends. With emailers holding 5
     * people with emails and a count of 0, selection is enabled and compose is left as it was.
     */
    protected void updateSendEnabled() {
        if (loadingEmailers || loadingTexters) {
            composeButton.setEnabled(false);
            selectedSection.setEnabled(false);
            loadingMessage.setVisibility(View.VISIBLE);
        } else {
            if (emailers != null) {
                if (emailers.getPeopleWithEmails().size() > 0) {
                    selectedSection.setEnabled(true);
                }
                if (peopleWithEmailsCount != 0) {
                    composeButton.setEnabled(true);
                }
            }
            loadingMessage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The mode buttons must already reflect who, because the selected button picks the filter
     * string and the status label. With force true the recipient loaders restart even when the
     * category list is unchanged.
     */
    protected void updateCategories(boolean force) {
        String filter = "";
        String status = "";
        if (preparedNotificationsButton.isSelected()) {
            filter = preparedFilter;
            status = getString(R.string.plan_people_message_filter_categories_status_prepared_notifications);
        } else if (scheduledPeopleButton.isSelected()) {
            filter = scheduledFilter;
            status = getString(R.string.plan_people_message_filter_categories_status_scheduled_people);
        } else if (neededPositionsButton.isSelected()) {
            filter = neededFilter;
            status = getString(R.string.plan_people_message_filter_categories_status_needed_signups);
        }
        // While argument category ids are present, each loaded category is marked excluded unless
        // listed; with categoryIds "4", categories 4, 7 and 9 end up with 7 and 9 excluded.
        if (categoryIds != null) {
            List<String> catIds = StringUtils.split(categoryIds, ",");
            for (PlanPersonCategory cat : allCategories) {
                cat.setExcluded(!catIds.contains(Integer.toString(cat.getId())));
            }
        }
        List<PlanPersonCategory> newPlanPersonCategories = new ArrayList<>();
        // This local list shadows the categoryIds field and holds the mode's filter ids, not the
        // argument ids.
        List<String> categoryIds = StringUtils.split(filter, ",");
        for (PlanPersonCategory category : allCategories) {
            if (categoryIds.contains(Integer.toString(category.getId()))) {
                newPlanPersonCategories.add(category);
            }
        }
        // The difference is computed before categories is refilled, because the check compares the
        // old contents with the new list.
        boolean different = teamsAdapter.categoriesChanged(categories, newPlanPersonCategories);
        categories.clear();
        categories.addAll(newPlanPersonCategories);
        if (different) {
            teamsAdapter.notifyDataSetChanged();
        }
        if (different || force) {
            restartLoaders();
        }
        // With filter "4,9" and loaded categories 4, 7 and 9, categories holds 2 of 3, so the
        // status line names the mode and is shown.
        if (categories.size() < allCategories.size()) {
            categoriesStatusText.setText(String.format(getString(R.string.plan_people_message_filter_categories_status_text), status));
            sectionAdapter.setActive(categoriesStatusSection, true);
        } else {
            sectionAdapter.setActive(categoriesStatusSection, false);
        }
    }

    /**
     * Waits until both recipient results have arrived, then clears sendMessage and the spinner so
     * this runs once per send. It either posts the compose event with its last flag true or shows
     * a no-recipients alert.
     */
    private void maybeSendMessage() {
        if (emailersReady && textersReady) {
            sendMessage = false;
            setLoading(false);
            if (hasRecipients()) {
                // The compose screen reads both models, so a side that failed to load goes empty.
                PlanEmailers sentEmailers = emailers != null ? emailers : new PlanEmailers();
                getScopedBus().post(
                        new ComposePlanPeopleMessageEvent(
                                sentEmailers,
                                texters != null ? texters : new PlanTexters(),
                                sentEmailers.getSubject(),
                                getRecipientTypes(who),
                                planId,
                                who,
                                categories,
                                excludedPeopleIds,
                                myTeams,
                                true));
            } else {
                showAlert(getString(R.string.plan_people_message_filter_no_recipients_text), null);
            }
        }
    }

    private final LoaderManager.LoaderCallbacks<List<PlanPersonCategory>> categoriesLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<PlanPersonCategory>>() {
        @Override
        public Loader<List<PlanPersonCategory>> onCreateLoader(int id, Bundle args) {
            // The categories load receives the current excludedCategoryIds, so a reload carries
            // the user's team exclusions.
            return categoriesDataHelper.updatePlanPersonCategoriesAsync(
                    serviceTypeId,
                    planId,
                    excludedCategoryIds,
                    null,
                    true,
                    plansDataHelper,
                    personCategoriesDataHelper,
                    peopleDataHelper,
                    getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<PlanPersonCategory>> loader, List<PlanPersonCategory> data) {
            // An empty or null result leaves allCategories empty, so updateCategories builds an
            // empty team list.
            allCategories.clear();
            if (data != null && data.size() > 0) {
                allCategories.addAll(data);
            }
            updateCategories(false);
        }

        @Override
        public void onLoaderReset(Loader<List<PlanPersonCategory>> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<String> statusLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            Loader<String> loader = null;
            switch (id) {
                case PREPARED_FILTER_LOADER:
                    loader = plansDataHelper.getPlanTitleLiveData(planId, getActivity());
                    break;
                case SCHEDULED_FILTER_LOADER:
                    loader = plansDataHelper.getPlanNoteLiveData(planId, getActivity());
                    break;
                case NEEDED_FILTER_LOADER:
                    loader = plansDataHelper.getPlanDateLiveData(planId, getActivity());
                    break;
                default:
                    loader = plansDataHelper.getPlanTitleLiveData(planId, getActivity());
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String resource) {
            // Stores the string in the filter for the loader's mode, then rebuilds categories
            // without forcing. The recipient loaders restart only if the visible category list
            // changed.
            switch (loader.getId()) {
                case PREPARED_FILTER_LOADER:
                    preparedFilter = resource;
                    break;
                case SCHEDULED_FILTER_LOADER:
                    scheduledFilter = resource;
                    break;
                case NEEDED_FILTER_LOADER:
                    neededFilter = resource;
                    break;
            }
            PlanPeopleMessageFilterFragment.this.updateCategories(false);
            PlanPeopleMessageFilterFragment.this.updateSectionVisibility();
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {

        }
    };

    private final LoaderManager.LoaderCallbacks<PlanEmailers> emailersLoaderCallbacks = new LoaderManager.LoaderCallbacks<PlanEmailers>() {
        @Override
        public Loader<PlanEmailers> onCreateLoader(int id, Bundle args) {
            // The flag is set and the UI refreshed before the loader is built, so compose is
            // disabled for as long as the load runs.
            loadingEmailers = true;
            updateSendEnabled();
            return new NewPlanEmailersLoader(
                    getActivity(),
                    who,
                    categories,
                    times,
                    statuses,
                    includeNone,
                    planId,
                    excludedPeopleIds,
                    plansApi,
                    plansDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<PlanEmailers> loader, PlanEmailers planEmailers) {
            PlanPeopleMessageFilterFragment.this.emailers = planEmailers;
            if (emailers != null) {
                // With 10 people with emails and 3 excluded, the count is 7.
                peopleWithEmailsCount = emailers.getPeopleWithEmails().size() - emailers.getExcludedPeopleCount();
            } else {
                peopleWithEmailsCount = 0;
            }
            // In send mode the ready flag is set before updateSendEnabled runs, so
            // maybeSendMessage can post as soon as the texters are also in.
            if (sendMessage) {
                emailersReady = true;
                maybeSendMessage();
            }
            // The count is updated before loadingEmailers is cleared, so updateSendEnabled sees
            // the new count when it decides on compose.
            updatePeopleCount();
            loadingEmailers = false;
            updateSendEnabled();
        }

        @Override
        public void onLoaderReset(Loader<PlanEmailers> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<PlanTexters> texterLoaderCallbacks = new LoaderManager.LoaderCallbacks<PlanTexters>() {
        @Override
        public Loader<PlanTexters> onCreateLoader(int id, Bundle args) {
            // Same pattern as the emailers loader: compose stays disabled until this result
            // arrives. The loader receives no data helper.
            loadingTexters = true;
            updateSendEnabled();
            return new PlanTextersLoader(getActivity(), who, categories, times, statuses, includeNone, planId, excludedPeopleIds, plansApi);

        }

        @Override
        public void onLoadFinished(Loader<PlanTexters> loader, PlanTexters planTexters) {
            PlanPeopleMessageFilterFragment.this.texters = planTexters;
            // Texters do not affect the count, but in send mode they must arrive before
            // maybeSendMessage can post.
            if (sendMessage) {
                textersReady = true;
                maybeSendMessage();
            }
            updatePeopleCount();
            loadingTexters = false;
            updateSendEnabled();
        }

        @Override
        public void onLoaderReset(Loader<PlanTexters> loader) {

        }
    };

    private final LoaderManager.LoaderCallbacks<PlanEmailerInitializationLoader.Results> initLoaderCallbacks = new LoaderManager.LoaderCallbacks<PlanEmailerInitializationLoader.Results>() {
        @Override
        public Loader<PlanEmailerInitializationLoader.Results> onCreateLoader(int id, Bundle args) {
            // The spinner is shown as the init loader is created, which also marks the fragment as
            // initializing for onSaveInstanceState.
            setLoading(true);
            return new PlanEmailerInitializationLoader(
                    getActivity(),
                    categoryIds,
                    includedTimeIds,
                    serviceTypeId,
                    planId,
                    organizationApi,
                    plansApi,
                    planTimesDataHelper,
                    planPeopleDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<PlanEmailerInitializationLoader.Results> loader, PlanEmailerInitializationLoader.Results initResults) {
            who = initResults.who;
            unassignedPeopleExist = initResults.unassignedPeopleExist;
            // includeNone is only turned on here, never off, so a restored or earlier value stays
            // when no unassigned people exist.
            if (unassignedPeopleExist) {
                includeNone = true;
            }
            assignedTimeIds = initResults.assignedTimes;
            // Keeps only argument time ids that are still assigned: included [10, 11, 12] against
            // assigned [11, 12, 13] leaves [11, 12].
            List<Integer> newIncludedTimes = new ArrayList<>();
            for (Integer includedTimeId : includedTimeIds) {
                if (assignedTimeIds.contains(includedTimeId)) {
                    newIncludedTimes.add(includedTimeId);
                }
            }
            includedTimeIds.clear();
            includedTimeIds.addAll(newIncludedTimes);
            // A send-on-load always uses the "Scheduled" mode and keeps the spinner until
            // maybeSendMessage hides it.
            if (sendMessage) {
                who = "Scheduled";
            } else {
                setLoading(false);
            }
            // updateWhoSelection forces a category rebuild, which starts the recipient loaders;
            // initLoaders then starts the category, filter and times loaders.
            updateWhoSelection();
            initLoaders();
        }

        @Override
        public void onLoaderReset(Loader<PlanEmailerInitializationLoader.Results> loader) {
        }
    };


    private final LoaderManager.LoaderCallbacks<List<PlanTime>> timesLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<PlanTime>>() {
        @Override
        public Loader<List<PlanTime>> onCreateLoader(int id, Bundle args) {
            // The loader receives includedTimeIds so the times it returns can reflect the user's
            // current time choices.
            return new PlanServiceTimesLoader(getActivity(), planId, includedTimeIds, planTimesDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<List<PlanTime>> loader, List<PlanTime> newTimes) {
            // Only times whose id is in assignedTimeIds are kept; loaded times 11, 13 and 20 with
            // assigned [11, 12, 13] keep 11 and 13.
            if (newTimes != null) {
                List<PlanTime> assignedTimes = new ArrayList<>();
                for (PlanTime time : newTimes) {
                    if (assignedTimeIds.contains(time.getId())) {
                        assignedTimes.add(time);
                    }
                }
                newTimes = assignedTimes;
            }
            // The comparison runs before times is cleared. Recipients reload only when the visible
            // times actually changed, since the loaders read times.
            boolean different = timesAdapter.listsDiffer(times, newTimes);
            times.clear();
            if (newTimes != null) {
                times.addAll(newTimes);
            }
            if (different) {
                timesAdapter.notifyDataSetChanged();
                restartLoaders();
            }
            updateSectionVisibility();
        }

        @Override
        public void onLoaderReset(Loader<List<PlanTime>> loader) {
        }
    };

    private final ArrayList<PlanTime> times = new ArrayList<>();

    /**
     * The button's tag is read as the row's index into categories. A check with no exclusions, a
     * check of an excluded team, or an uncheck of a team not yet excluded each trigger a reload;
     * other cases only update the flag.
     */
    private final CompoundButton.OnCheckedChangeListener teamCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = (Integer) buttonView.getTag();
            PlanPersonCategory category = categories.get(position);
            boolean refresh = false;
            if (isChecked) {
                if (excludedCategoryIds.size() == 0) {
                    refresh = true;
                    AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Compose Team Email Team Added");
                } else if (excludedCategoryIds.contains(category.getId())) {
                    // Integer.valueOf makes this remove by value; remove with a plain int would
                    // remove by index.
                    excludedCategoryIds.remove(Integer.valueOf(category.getId()));
                    refresh = true;
                    AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Compose Team Email Team Added");
                }
            } else {
                if (!excludedCategoryIds.contains(category.getId())) {
                    excludedCategoryIds.add(category.getId());
                    refresh = true;
                    AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Compose Team Email Team Removed");
                }
            }
            // The excluded flag is always synced to the checkbox, even when no reload happens.
            category.setExcluded(!isChecked);
            if (refresh) {
                // Once the user changes team choices, the argument category list must stop
                // overriding excluded flags in updateCategories.
                categoryIds = null;
                PlanPeopleMessageFilterFragment.this.restartLoaders();
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener timeCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is read as the row's index into times. A time id is added or removed only if
            // its presence actually changes, so recipients reload only on a real change.
            int position = (Integer) buttonView.getTag();
            PlanTime time = times.get(position);
            boolean refresh = false;
            if (isChecked) {
                if (!includedTimeIds.contains(time.getId())) {
                    includedTimeIds.add(time.getId());
                    refresh = true;
                }
            } else {
                if (includedTimeIds.contains(time.getId())) {
                    includedTimeIds.remove(Integer.valueOf(time.getId()));
                    refresh = true;
                }
            }
            time.setIncluded(isChecked);
            if (refresh) {
                PlanPeopleMessageFilterFragment.this.restartLoaders();
            }
            // The adapter is notified on every toggle, even without a reload, so the row redraws
            // with the new included state.
            timesAdapter.notifyDataSetChanged();
        }
    };

    private void updatePeopleCount() {
        emailCountText.setText(String.valueOf(peopleWithEmailsCount));
        // Only a count of exactly 1 uses the singular text; 0 and 7 both use the plural text.
        if (peopleWithEmailsCount == 1) {
            emailInfoText.setText(R.string.plan_people_message_filter_email_people_with_emails_text_single);
        } else {
            emailInfoText.setText(R.string.plan_people_message_filter_email_people_with_emails_text_multiple);
        }
    }

    /**
     * Sets exactly one mode button as selected and shows status rows for the two scheduling modes,
     * or hides them for needed positions. An unknown or null who leaves the buttons unchanged. The
     * forced updateCategories call always restarts the recipient loaders.
     */
    private void updateWhoSelection() {
        if (who != null) {
            if (who.equals("WaitingNotifications")) {
                preparedNotificationsButton.setSelected(true);
                scheduledPeopleButton.setSelected(false);
                neededPositionsButton.setSelected(false);
                showStatusRows();
            } else if (who.equals("Scheduled")) {
                preparedNotificationsButton.setSelected(false);
                scheduledPeopleButton.setSelected(true);
                neededPositionsButton.setSelected(false);
                showStatusRows();
            } else if (who.equals("NeededPositions")) {
                preparedNotificationsButton.setSelected(false);
                scheduledPeopleButton.setSelected(false);
                neededPositionsButton.setSelected(true);
                hideStatusRows();
            }
        }
        updateCategories(true);
        updateSectionVisibility();
    }

    private void updateStatusCheckboxes() {
        // The guard matters on restore, where getStringArrayList can return null if the key is
        // missing.
        if (statuses != null) {
            unconfirmedCheckBox.setChecked(statuses.contains("U"));
            confirmedCheckBox.setChecked(statuses.contains("C"));
            declinedCheckBox.setChecked(statuses.contains("D"));
        }
    }

    /**
     * The times section is hidden when there are no times and no unassigned people, when the
     * current mode's filter is empty, or in needed-positions mode. With "Scheduled", filter "4,9",
     * no times and unassigned people, the header and "none" row show but the times list stays
     * inactive.
     */
    private void updateSectionVisibility() {
        String filter = "";
        if (TextUtils.equals(who, "WaitingNotifications")) {
            filter = preparedFilter;
        } else if (TextUtils.equals(who, "Scheduled")) {
            filter = scheduledFilter;
        } else if (TextUtils.equals(who, "NeededPositions")) {
            filter = neededFilter;
        }
        if ((times.size() <= 0 && !unassignedPeopleExist) || TextUtils.isEmpty(filter) || TextUtils.equals(who, "NeededPositions")) {
            sectionAdapter.setActive(timesHeader, false);
            sectionAdapter.setActive(timesAdapter, false);
            sectionAdapter.setActive(timeNoneRow, false);
        } else {
            sectionAdapter.setActive(timesHeader, true);
            if (times.size() > 0) {
                sectionAdapter.setActive(timesAdapter, true);
            }
            if (unassignedPeopleExist) {
                // The listener is detached while the box is set from includeNone, so the
                // programmatic change does not call onIncludeNoneChanged and restart the loaders.
                timeNoneCheckBox.setOnCheckedChangeListener(null);
                timeNoneCheckBox.setChecked(includeNone);
                timeNoneCheckBox.setOnCheckedChangeListener(includeNoneListener);
                sectionAdapter.setActive(timeNoneRow, true);
            }
        }
    }

    /**
     * Maps the two scheduling modes to "Scheduling" and needed positions to the sign-up sheet
     * types; any other value, including null, gives an empty string.
     */
    private String getRecipientTypes(String who) {
        if (who != null) {
            if (who.equals("WaitingNotifications") || who.equals("Scheduled")) {
                return "Scheduling";
            } else if (who.equals("NeededPositions")) {
                return "SignupSheets,SignUpSheets";
            }
        }
        return "";
    }

    /**
     * The header and all three status rows are toggled together so the status section is never
     * half visible.
     */
    private void showStatusRows() {
        sectionAdapter.setActive(statusFilterHeader, true);
        sectionAdapter.setActive(unconfirmedRow, true);
        sectionAdapter.setActive(confirmedRow, true);
        sectionAdapter.setActive(declinedRow, true);
    }

    private void hideStatusRows() {
        sectionAdapter.setActive(statusFilterHeader, false);
        sectionAdapter.setActive(unconfirmedRow, false);
        sectionAdapter.setActive(confirmedRow, false);
        sectionAdapter.setActive(declinedRow, false);
    }

    private final CompoundButton.OnCheckedChangeListener includeNoneListener = (buttonView, isChecked) -> onIncludeNoneChanged(buttonView, isChecked);

    private void onIncludeNoneChanged(CompoundButton buttonView, boolean isChecked) {
        // Restarts only on a real change, so re-applying the same value does not reload
        // recipients.
        if (includeNone != isChecked) {
            includeNone = isChecked;
            PlanPeopleMessageFilterFragment.this.restartLoaders();
        }
    }

    private void onPreparedNotificationsClicked(View v) {
        // Unlike the other two mode handlers, this one does nothing when the mode is already
        // selected. who is set before updateWhoSelection because that method selects the buttons
        // that updateCategories reads.
        if (!who.equals("WaitingNotifications")) {
            who = "WaitingNotifications";
            updateWhoSelection();
            PlanPeopleMessageFilterFragment.this.restartLoaders();
            AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Compose Team Email Prepare Notifications Selected");
        }
    }

    private void onScheduledPeopleClicked(View v) {
        // who is set before updateWhoSelection, which selects the button, rebuilds categories for
        // this mode's filter and restarts the recipient loaders.
        who = "Scheduled";
        updateWhoSelection();
        PlanPeopleMessageFilterFragment.this.restartLoaders();
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Compose Team Email Scheduled People Selected");
    }

    private void onNeededPositionsClicked(View v) {
        // Needed-positions mode also hides the status rows and times section, through
        // updateWhoSelection and updateSectionVisibility.
        who = "NeededPositions";
        updateWhoSelection();
        PlanPeopleMessageFilterFragment.this.restartLoaders();
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Compose Team Email Needed Signups Selected");
    }

    /**
     * Keeps "U" present exactly when checked. A reload and an analytics event happen only on a
     * real change, so setting the box to its current state does nothing.
     */
    private void onUnconfirmedChecked(CompoundButton buttonView, boolean isChecked) {
        boolean refresh = false;
        if (isChecked) {
            if (!statuses.contains("U")) {
                statuses.add("U");
                refresh = true;
                AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Compose Team Email Pending Checked");
            }
        } else {
            if (statuses.contains("U")) {
                statuses.remove("U");
                refresh = true;
                AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Compose Team Email Pending Unchecked");
            }
        }
        if (refresh) {
            PlanPeopleMessageFilterFragment.this.restartLoaders();
        }
    }

    /**
     * Same rule as the unconfirmed handler, for the "C" code.
     */
    private void onConfirmedChecked(CompoundButton buttonView, boolean isChecked) {
        boolean refresh = false;
        if (isChecked) {
            if (!statuses.contains("C")) {
                statuses.add("C");
                refresh = true;
                AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Compose Team Email Confirmed Checked");
            }
        } else {
            if (statuses.contains("C")) {
                statuses.remove("C");
                refresh = true;
                AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Compose Team Email Confirmed Unchecked");
            }
        }
        if (refresh) {
            PlanPeopleMessageFilterFragment.this.restartLoaders();
        }
    }

    /**
     * Same rule as the unconfirmed handler, for the "D" code.
     */
    private void onDeclinedChecked(CompoundButton buttonView, boolean isChecked) {
        boolean refresh = false;
        if (isChecked) {
            if (!statuses.contains("D")) {
                statuses.add("D");
                refresh = true;
                AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Compose Team Email Declined Checked");
            }
        } else {
            if (statuses.contains("D")) {
                statuses.remove("D");
                refresh = true;
                AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Compose Team Email Declined Unchecked");
            }
        }
        if (refresh) {
            PlanPeopleMessageFilterFragment.this.restartLoaders();
        }
    }

    private void onSelectPeopleClicked(View v) {
        showPeopleSelection();
    }

    private void showPeopleSelection() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Any picker already shown under the same tag is removed in the same transaction, so at
        // most one is attached.
        Fragment existing = getChildFragmentManager().findFragmentByTag(MessagePlanPeopleSelectionFragment.TAG);
        if (existing != null) {
            fragmentTransaction.remove(existing);
        }
        // Adding to the back stack lets back navigation close the picker.
        fragmentTransaction.addToBackStack(null);
        // Requires emailers to be non-null; the section that opens this picker is enabled only
        // once updateSendEnabled sees a non-null emailers with people in it.
        MessagePlanPeopleSelectionFragment fragment = MessagePlanPeopleSelectionFragment
                .newInstance(
                        (ArrayList) emailers.getPeopleWithEmails(),
                        (ArrayList) emailers.getPeopleWithoutEmails(),
                        excludedPeopleIds,
                        false,
                        0);
        fragment.show(fragmentTransaction, MessagePlanPeopleSelectionFragment.TAG);
    }

    private void onComposeClicked(View v) {
        // The last flag is false here and true in maybeSendMessage, separating a manual compose
        // from a send-on-load.
        getScopedBus().post(
                new ComposePlanPeopleMessageEvent(
                        emailers,
                        texters,
                        emailers.getSubject(),
                        getRecipientTypes(who),
                        planId,
                        who,
                        categories,
                        excludedPeopleIds,
                        myTeams,
                        false));
    }

    /**
     * Stores every value under the keys onCreate reads; includedTimeIds may be null, and the init
     * loader then trims whatever list onCreate received.
     */
    public static PlanPeopleMessageFilterFragment newInstance(
            int organizationId,
            int serviceTypeId,
            int planId,
            String categoryIds,
            boolean myTeams,
            ArrayList<Integer> includedTimeIds) {
        PlanPeopleMessageFilterFragment fragment = new PlanPeopleMessageFilterFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putString("category_ids", categoryIds);
        args.putBoolean("my_teams", myTeams);
        args.putIntegerArrayList("included_time_ids", includedTimeIds);
        fragment.setArguments(args);
        return fragment;
    }
}
