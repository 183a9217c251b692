/*
 * Shows one person's scheduled plans together with a profile footer (last update, last login, max
 * permissions, person id) and a calendar-subscribe button. newInstance packs the settings into
 * arguments, and onCreate reads them back. onCreate also reads the viewer's permissions, observes
 * the plan and person LiveData from ScheduleViewModel, and starts a sync on first creation.
 * onCreateView binds the views and sets their first visibility, and onViewCreated reads the
 * organization's date settings and builds the adapter. Because LiveData only delivers to a started
 * owner, showPlans and updatePersonInfo run after onViewCreated has set up what they use.
 */
package com.elrinix.planningcenteronline.people.profile.schedule;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.ContactDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.people.events.PersonSchedulePlanSelectedEvent;
import com.elrinix.planningcenteronline.plans.PlansUtils;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtilsFactory;
import com.elrinix.planningcenteronline.sidemenu.CalendarLinkWarningAlertDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScheduleFragment extends PlanningCenterOnlineBaseFragment {
    public static final String FRAGMENT_TAG = ScheduleFragment.class.getName();

    /**
     * Resolved from factory singletons in the constructor; protected and non-final, so a subclass
     * or same-package code can replace them after construction.
     */
    protected ApiServiceHelper apiServiceHelper;
    protected ResourcesDataHelper resourcesDataHelper;
    protected PeopleDataHelper peopleDataHelper;
    protected ContactDataHelper contactDataHelper;
    protected PlansDataHelper plansDataHelper;
    protected OrganizationDataHelper organizationDataHelper;
    protected PushNotificationUtils pushNotificationUtils;

    @BindView(R.id.person_max_permissions)
    protected TextView maxPermissionsTextView;
    @BindView(R.id.person_footer_divider)
    protected View footerDivider;
    @BindView(R.id.person_id)
    protected TextView personIdTextView;
    @BindView(R.id.person_last_update_value)
    protected TextView lastUpdateTextView;
    @BindView(R.id.last_login_section)
    protected View lastLoginSection;
    @BindView(R.id.person_last_login_value)
    protected TextView lastLoginTextView;

    @BindView(R.id.profile_schedule_recycler_view)
    protected RecyclerView schedulePlansRecyclerView;
    @BindView(android.R.id.empty)
    protected View emptyView;
    @BindView(R.id.schedule_empty_image)
    protected View emptyImage;
    @BindView(R.id.profile_schedule_empty_text)
    protected TextView emptyText;

    @BindView(R.id.person_profile_subscribe_to_calendar_section)
    protected View subscribeToCalendarSection;
    @BindView(R.id.subscribe_to_calendar_button)
    protected View subscribeToCalendarButton;

    /**
     * Handed to ProfileScheduleAdapter in onViewCreated. showPlans refills this same list in
     * place, and onPlanClicked indexes into it using the row tag, so the field is never
     * reassigned.
     */
    private final List<Plan> plans = new ArrayList<>();
    private ProfileScheduleAdapter scheduleAdapter;

    /**
     * Filled from the fragment arguments in onCreate; the keys must match those written by
     * newInstance.
     */
    private int organizationId;
    private int personId;
    private boolean isLoggedInPerson;
    private boolean allowScheduleSelection;
    private boolean allowRefresh;
    private boolean showLargeEmptyState;

    /**
     * Organization display settings read in onViewCreated and used by updatePersonInfo to format
     * timestamps.
     */
    private boolean is24HourTime;
    private int dateFormat;
    private String timeZone;

    /**
     * Permission string read in onCreate before canViewSchedule or onCreateView use it.
     */
    private String permissions;

    private String maxPermissions;
    private String lastUpdateText;
    private String lastLoginText;
    /**
     * Stays null until a person with an iCal code arrives, and clicks on the subscribe button are
     * ignored while it is null.
     */
    private String icalCode;

    /**
     * Fragments are recreated through this no-argument constructor, so every dependency is
     * resolved here rather than passed in.
     */
    public ScheduleFragment() {
        super();
        this.apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
        this.resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
        this.peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
        this.contactDataHelper = PeopleDataHelperFactory.getInstance().getContactDataHelper();
        this.plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
        this.organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
        this.pushNotificationUtils = PushNotificationUtilsFactory.getInstance().getUtils();
    }

    /**
     * A viewer sees the schedule if it is their own, or if their permission level is at least 5.
     * For example, someone viewing another person's profile at level 4 gets false: no sync starts
     * and the plan list stays empty.
     */
    private boolean canViewSchedule() {
        return isLoggedInPerson || PermissionHelper.hasLevelAtLeast(permissions, 5);
    }

    /**
     * The row tag holds the plan's index in plans. A viewable plan posts a selection event with
     * organization, service type and plan ids; otherwise the user gets the not-viewable message
     * instead.
     */
    private void onPlanClicked(View view) {
        Plan plan = plans.get((Integer) view.getTag(R.id.PROFILE_SCHEDULE_ROW_TAG_KEY));
        if (!plan.isNotViewable()) {
            getScopedBus().post(new PersonSchedulePlanSelectedEvent(plan.getOrganization().getId(), plan.getServiceTypeId(), plan.getId()));
        } else {
            PlansUtils.showPlanNotViewable(getActivity(), plan);
        }
    }

    private void onSubscribeToCalendarClicked(View view) {
        if(icalCode != null) {
            CalendarLinkWarningAlertDialogFragment.newInstance(icalCode)
                    .show(getChildFragmentManager(), CalendarLinkWarningAlertDialogFragment.TAG);
        }
    }

    /**
     * Stores every setting in the argument Bundle so it survives recreation; onCreate reads the
     * same keys back.
     */
    public static ScheduleFragment newInstance(int organizationId, int personId, boolean isLoggedInPerson, boolean allowScheduleSelection, boolean allowRefresh, boolean showLargeEmptyState) {
        ScheduleFragment instance = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("person_id", personId);
        args.putBoolean("is_logged_in_person", isLoggedInPerson);
        args.putBoolean("allow_schedule_selection", allowScheduleSelection);
        args.putBoolean("allow_refresh", allowRefresh);
        args.putBoolean("show_large_empty_state", showLargeEmptyState);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Returns nothing. Shown data only changes through the observers registered in onCreate; the
     * four boolean flags are passed through unchanged.
     */
    private void refreshSchedule() {
        apiServiceHelper.startPersonSync(getActivity(), personId, organizationId, false, false, true, true);

    }

    /**
     * A null person is ignored. A null, empty or whitespace-only timestamp leaves the previous
     * text on screen, and each timestamp is formatted with the organization's 24-hour flag, date
     * format and time zone in the US locale.
     */
    private void updatePersonInfo(Person person) {
        if (person == null) {
            return;
        }
        if (person.getUpdatedAt() != null && !person.getUpdatedAt().trim().equals("")) {
            String lastUpdateFormat = ApiDateUtils.getDateTimeFormatPattern(is24HourTime, dateFormat);
            String newLastUpdate = ApiDateUtils.formatDateWithZone(person.getUpdatedAt(), lastUpdateFormat, Locale.US, true, timeZone);
            if (!newLastUpdate.equals(lastUpdateText)) {
                lastUpdateText = newLastUpdate;
            }
            lastUpdateTextView.setText(lastUpdateText);
        }

        if (person.getLoggedInAt() != null && !person.getLoggedInAt().trim().equals("")) {
            // The last-login pattern comes from getDateTimePattern, whereas last update above uses
            // getDateTimeFormatPattern.
            String lastLoginFormat = ApiDateUtils.getDateTimePattern(is24HourTime, dateFormat);
            String newLastLogin = ApiDateUtils.formatDateWithZone(person.getLoggedInAt(), lastLoginFormat, Locale.US, true, timeZone);
            if (!newLastLogin.equals(lastLoginText)) {
                lastLoginText = newLastLogin;
            }
            lastLoginTextView.setText(lastLoginText);
        }

        // A null value leaves both the text and the divider as they were. An empty string clears
        // the text and hides the divider, and any other value shows it.
        if (person.getMaxPermissions() != null) {
            maxPermissions = person.getMaxPermissions();
            maxPermissionsTextView.setText(maxPermissions);

            if (TextUtils.isEmpty(maxPermissions)) {
                footerDivider.setVisibility(View.GONE);
            } else {
                footerDivider.setVisibility(View.VISIBLE);
            }
        }

        personIdTextView.setText(Integer.toString(personId));
        // Overwritten on every update, so a person without a code turns the subscribe click back
        // into a no-op.
        icalCode = person.getIcalCode();
    }

    /**
     * The list is cleared first, so a null list or a viewer without permission ends up with no
     * rows. Visibility only changes when the schedule is viewable. Otherwise both views keep the
     * GONE state from onCreateView. Example: viewable with zero plans hides the recycler and shows
     * the empty view.
     */
    private void showPlans(List<Plan> plans) {
        this.plans.clear();
        if(plans != null && canViewSchedule()) {
            this.plans.addAll(plans);
        }
        scheduleAdapter.notifyDataSetChanged();
        if (canViewSchedule()) {
            if (this.plans.size() > 0) {
                schedulePlansRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                schedulePlansRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), ScheduleFragment.class, "Profile Schedule", null);
    }

    /**
     * Ignores id and args and always opens a cursor over the "person" resource for this personId.
     */
    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        return resourcesDataHelper.createCursorLoader("person", personId, getActivity());
    }

    /**
     * With rows present (say a count of 3), the refresh menu item is disabled and swipe-refresh is
     * enabled. With zero rows or a null cursor, the menu item is enabled and swipe is disabled.
     */
    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            if (optionsMenu != null && optionsMenu.findItem(R.id.refresh) != null) {
                optionsMenu.findItem(R.id.refresh).setEnabled(cursor.getCount() <= 0);
            }
            setSwipeEnabled(cursor.getCount() <= 0 ? false : true);
        } else {
            if (optionsMenu != null && optionsMenu.findItem(R.id.refresh) != null) {
                optionsMenu.findItem(R.id.refresh).setEnabled(true);
            }
            setSwipeEnabled(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = getArguments().getInt("organization_id");
        personId = getArguments().getInt("person_id");
        isLoggedInPerson = getArguments().getBoolean("is_logged_in_person");
        allowScheduleSelection = getArguments().getBoolean("allow_schedule_selection");
        allowRefresh = getArguments().getBoolean("allow_refresh");
        showLargeEmptyState = getArguments().getBoolean("show_large_empty_state");

        // Only the logged-in person's view listens on the scoped bus.
        if (isLoggedInPerson) {
            getScopedBus().register(this);
        }

        permissions = peopleDataHelper.getPermissions(getActivity());

        // Scoped to this fragment, so the same ViewModel and its LiveData survive configuration
        // changes; its getters keep the arguments from their first call.
        ScheduleViewModel viewModel = new ViewModelProvider(this).get(ScheduleViewModel.class);

        final Observer<List<Plan>> plansObserver = new Observer<List<Plan>>() {
            @Override
            public void onChanged(@Nullable List<Plan> plans) {
                showPlans(plans);
            }
        };
        // Bound to the fragment's lifecycle, not the view's, and delivered only while the fragment
        // is started.
        viewModel.getPlansLiveData(personId, isLoggedInPerson, plansDataHelper).observe(this, plansObserver);

        final Observer<Person> personObserver = new Observer<Person>() {
            @Override
            public void onChanged(@Nullable Person person) {
                updatePersonInfo(person);
            }
        };
        viewModel.getPersonLiveData(organizationId, personId, peopleDataHelper).observe(this, personObserver);

        // A non-null saved state means the fragment is being restored, so no second sync starts
        // after, for example, a rotation.
        if (savedInstanceState == null) {
            if (canViewSchedule()) {
                refreshSchedule();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.person_schedule, container, false);
        ButterKnife.bind(this, root);

        schedulePlansRecyclerView.setNestedScrollingEnabled(false);
        // The list starts hidden, and only showPlans reveals it once at least one plan arrives.
        schedulePlansRecyclerView.setVisibility(View.GONE);

        if (canViewSchedule()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if(!showLargeEmptyState) {
            emptyImage.setVisibility(View.GONE);
        }

        if (isLoggedInPerson) {
            emptyText.setText(R.string.my_schedule_empty_text);
        } else {
            emptyText.setText(R.string.person_profile_schedule_empty_text);
        }



        if (PermissionHelper.hasLevelAtLeast(permissions, 5)) {
            lastLoginSection.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the section's space in the layout.
            lastLoginSection.setVisibility(View.INVISIBLE);
        }

        if(!isLoggedInPerson) {
            subscribeToCalendarSection.setVisibility(View.GONE);
        }

        subscribeToCalendarButton.setOnClickListener(view -> onSubscribeToCalendarClicked(view));

        // With refresh allowed, the returned view is the wrapper built by initSwipeRefresh, not
        // the inflated root.
        if (allowRefresh) {
            return initSwipeRefresh(root, false, R.id.profile_schedule_container);
        } else {
            return root;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Bound to this instance once and given to the adapter only when schedule selection is
     * allowed; null is passed otherwise.
     */
    private final View.OnClickListener onClickListener = this::onPlanClicked;

    /**
     * Swipe refresh reruns the same sync as onCreate. The date settings must be read here, before
     * the observers first deliver a person.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnRefreshListener(() -> refreshSchedule());
        is24HourTime = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        dateFormat = organizationDataHelper.getOrganizationDateFormat(getActivity());
        timeZone = organizationDataHelper.getOrganizationTimeZone(getActivity());

        scheduleAdapter = new ProfileScheduleAdapter(plans, allowScheduleSelection ? onClickListener : null);
        schedulePlansRecyclerView.setAdapter(scheduleAdapter);
        LoaderManager.getInstance(this).initLoader(2, null, loaderCallbacks);
    }
}
