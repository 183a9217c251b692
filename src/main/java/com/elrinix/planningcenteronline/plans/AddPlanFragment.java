/*
 * Runs the screen for creating new plans for one service type. It is a list fragment whose merged
 * adapter shows a header row (template spinner, quantity spinner, starts-on date) followed by
 * service, rehearsal and other time sections. On view creation a loader fetches a NewPlan with no
 * base date. Picking a date posts an event on the scoped bus that this same fragment receives; it
 * hides every section and restarts the loader with that date. Each result refills the four shared
 * lists in place, reselects the saved template, and reshows only non-empty sections. The save and
 * discard menu items post bus events for another subscriber to act on.
 */
package com.elrinix.planningcenteronline.plans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.ButterKnife;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.plans.loaders.NewPlanLoader;
import com.elrinix.pco.models.plans.NewPlan;
import com.elrinix.pco.models.plans.NewPlanTemplate;
import com.elrinix.pco.models.plans.NewPlanTime;
import com.elrinix.pco.utils.StringUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.plans.events.DiscardNewPlanEvent;
import com.elrinix.planningcenteronline.plans.events.NewPlanStartsOnDateSetEvent;
import com.elrinix.planningcenteronline.plans.events.SaveNewPlanEvent;
import com.elrinix.planningcenteronline.plans.templates.PlanTemplatesListAdapter;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.commonsware.cwac.merge.MergeAdapter;

import com.squareup.otto.Subscribe;

/**
 * Fragment class for Adding a new Plan (using Templates and possibly Plan Dates provided)
 */

public class AddPlanFragment extends PlanningCenterOnlineBaseListFragment {
    /**
     * Just the fully qualified class name of this class.
     */
    public static final String FRAGMENT_CLASS_NAME = AddPlanFragment.class.getName();

    public static final String TAG = AddPlanFragment.class.getSimpleName();

    /**
     * Read from the fragment arguments in onCreate and passed to every loader and to the save
     * event.
     */
    private int serviceTypeId;
    /**
     * Latest loader result, or null before the first load or after a null result. savePlan does
     * nothing while it is null. The starts-on click reads its first service time directly.
     */
    private NewPlan plan;
    private View headerView;
    private View templateSpinnerSection;
    private Spinner templateSpinner;
    /**
     * Id of the chosen template. It is restored from saved state and used after each load to find
     * the spinner position again. It stays 0 until the user selects something or a value is
     * restored.
     */
    private int templateId;
    private Spinner quantitySpinner;
    /**
     * One-based count of plans to create, derived from the quantity spinner position.
     */
    private int quantity = 1;

    private View startsOnDateSection;
    private TextView startsOnDateText;

    private PlanTemplatesListAdapter templatesAdapter;
    /**
     * These lists are the backing data of the spinner and time adapters. They are final and
     * refilled in place, so the adapters always see the current contents.
     */
    private final List<NewPlanTemplate> templates = new ArrayList<>();
    private final List<NewPlanTime> serviceTimes = new ArrayList<>();
    private final List<NewPlanTime> rehearsalTimes = new ArrayList<>();
    private final List<NewPlanTime> otherTimes = new ArrayList<>();

    private NewPlanTimesListAdapter serviceTimesAdapter;
    private NewPlanTimesListAdapter rehearsalTimesAdapter;
    private NewPlanTimesListAdapter otherTimesAdapter;

    /**
     * Merges the header view, three section header views and three time adapters, in the order
     * they are added in onViewCreated. Sections are shown or hidden with setActive instead of
     * being removed.
     */
    private MergeAdapter sectionAdapter;

    private View serviceTimesHeader;
    private View rehearsalTimesHeader;
    private View otherTimesHeader;

    /**
     * Both values come from the current organization in onViewCreated. They are used by the time
     * adapters and by every date conversion that uses the organization's zone.
     */
    private String timeFormat;
    private String timeZoneId;

    /**
     * Stores the service type id under the key that onCreate reads back.
     */
    public static AddPlanFragment newInstance(int serviceTypeId) {
        AddPlanFragment fragment = new AddPlanFragment();
        Bundle args = new Bundle();
        args.putInt("service_type_id", serviceTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    protected PlansApi plansApi;
    protected OrganizationDataHelper organizationDataHelper;

    /**
     * Obtains the API and organization helper from their singleton factories. The fields are
     * protected so subclasses can replace them.
     */
    public AddPlanFragment() {
        super();
        plansApi = ApiFactory.getInstance().getPlansApi();
        organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackScreen(getActivity(), AddPlanFragment.class, "Add Plan", null);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance, since the arguments bundle is read
        // without a null check.
        serviceTypeId = getArguments().getInt("service_type_id");
        setHasOptionsMenu(true);
        // Registering here lets onNewPlanStartsOnDateSet receive the event that
        // onStartsOnDateSelected posts.
        getScopedBus().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_plan, menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.add_plan, container, false);
        ButterKnife.bind(this, view);

        // Restores the user's choices from before recreation. The quantity is applied when the
        // quantity adapter is attached in onViewCreated. The template id is applied after the next
        // load finishes.
        if (savedInstanceState != null) {
            quantity = savedInstanceState.getInt("saved_quantity", 1);
            templateId = savedInstanceState.getInt("saved_template_id");
        }


        // The header is inflated on its own with AbsListView parameters because it becomes a row
        // of the merged list adapter, not part of the fragment layout.
        headerView = inflater.inflate(R.layout.add_plan_header, container, false);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        templateSpinnerSection = ViewUtils.findView(headerView, R.id.template_spinner_section);
        // Kept invisible, not gone, until showAllSections finds at least one template.
        templateSpinnerSection.setVisibility(View.INVISIBLE);

        templateSpinner = (Spinner)ViewUtils.findView(headerView, R.id.plan_templates);
        templateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes straight into templates, because that list backs
                // the spinner's adapter.
                templateId = templates.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        quantitySpinner = (Spinner)ViewUtils.findView(headerView, R.id.plan_quantity);
        quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means one plan, position 1 means two, and so on.
                quantity = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        startsOnDateSection = ViewUtils.findView(headerView, R.id.starts_on_date_section);

        startsOnDateText = (TextView)ViewUtils.findView(headerView, R.id.starts_on_date);

        View startOnContainer = ViewUtils.findView(headerView, R.id.starts_on_container);
        startOnContainer.setOnClickListener(v -> onStartsOnClicked(v));

        // The three section headers share one layout and differ only in their text.
        serviceTimesHeader = inflater.inflate(R.layout.new_plan_times_type_header, container, false);
        serviceTimesHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView serviceHeaderText = (TextView)ViewUtils.findView(serviceTimesHeader, R.id.time_type);
        serviceHeaderText.setText(R.string.plan_add_plan_service_times_header_text);

        rehearsalTimesHeader = inflater.inflate(R.layout.new_plan_times_type_header, container, false);
        rehearsalTimesHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView rehearsalHeaderText = (TextView) ViewUtils.findView(rehearsalTimesHeader, R.id.time_type);
        rehearsalHeaderText.setText(R.string.plan_add_plan_rehearsal_times_header_text);

        otherTimesHeader = inflater.inflate(R.layout.new_plan_times_type_header, container, false);
        otherTimesHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView otherHeaderText = (TextView)ViewUtils.findView(otherTimesHeader, R.id.time_type);
        otherHeaderText.setText(R.string.plan_add_plan_other_times_header_text);

        return view;
    }

    /**
     * Starts On section clicked
     * @param view View clicked
     */
    private void onStartsOnClicked(View view) {
        // The first service time is treated as the plan's start. updateStartsOnDate and savePlan
        // read the same entry.
        String dateTimeString = plan.getServiceTimes().get(0).getStartsAt();
        showDatePicker(dateTimeString);
    }

    /**
     * Kept in a field so onResume can attach the same listener to a picker found again by its tag
     * after recreation.
     */
    private final MaterialPickerOnPositiveButtonClickListener<Long> dateSelectedListener = selectedDate -> onStartsOnDateSelected(selectedDate);

    /**
     * The picker's selection is midnight UTC of the chosen day, so reading the fields in a UTC
     * calendar gives that day unchanged. The month stays zero-based, as Calendar.set expects in
     * onNewPlanStartsOnDateSet.
     */
    private void onStartsOnDateSelected(Long selectedDate) {
        TimeZone utcTimeZone = TimeZone.getTimeZone("GMT+0000");
        Calendar startsAtCal = Calendar.getInstance(utcTimeZone, Locale.US);
        startsAtCal.setTimeInMillis(selectedDate);
        getScopedBus().post(new NewPlanStartsOnDateSetEvent(
                startsAtCal.get(Calendar.YEAR),
                startsAtCal.get(Calendar.MONTH),
                startsAtCal.get(Calendar.DATE)));
    }

    /**
     * Show the pre-filled date picker for Plan Times
     * @param startsAt Time of Plan
     */
    private void showDatePicker(String startsAt) {

        // The API timestamp is first placed in the organization's zone to find its local calendar
        // day. For example, a start late in the UTC day falls on the next day in a zone ahead of
        // UTC, and that next day is the one preselected.
        TimeZone tz = TimeZone.getTimeZone(timeZoneId);
        Calendar cal = Calendar.getInstance(tz, Locale.US);
        Date date = ApiDateUtils.parseApiDate(startsAt, Locale.US, true);
        cal.setTime(date);
        // clear() zeroes every field, so after setting year, month and day the millis are exactly
        // midnight UTC of that local day. That is the form the picker expects for its selection.
        Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"), Locale.US);
        utcCal.clear();
        utcCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        MaterialDatePicker<Long> datePicker =
                MaterialDatePicker.Builder.datePicker()
                        .setSelection(utcCal.getTimeInMillis())
                        .build();
        datePicker.addOnPositiveButtonClickListener(dateSelectedListener);
        // The tag must match the lookup in onResume.
        datePicker.show(getChildFragmentManager(), "date_selection_tag");
    }

    /**
     * Update the Starts On date when we have a date provided
     */
    private void updateStartsOnDate() {
        // The date row is shown only when a service time exists, and hidden otherwise.
        if (plan != null && plan.getServiceTimes() != null && plan.getServiceTimes().size() > 0) {
            String startsAt = plan.getServiceTimes().get(0).getStartsAt();
            // The date is formatted in the organization's zone so the text matches the day the
            // picker preselects.
            String startsOnDate = ApiDateUtils.formatDateWithZone(startsAt, "MMMM d, yyyy",
                    Locale.US, true, timeZoneId);
            startsOnDateText.setText(startsOnDate);
            startsOnDateSection.setVisibility(View.VISIBLE);
        }
        else {
            startsOnDateSection.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onNewPlanStartsOnDateSet(NewPlanStartsOnDateSetEvent event) {
        // The calendar keeps the current time of day, and only its date fields reach the
        // yyyy-MM-dd string sent to the loader.
        TimeZone utcTimeZone = TimeZone.getTimeZone("GMT+0000");
        Calendar baseDateCal = Calendar.getInstance(utcTimeZone, Locale.US);
        baseDateCal.set(event.year, event.month, event.day);
        String baseDate = ApiDateUtils.formatDate(baseDateCal.getTime(), "yyyy-MM-dd", Locale.US, true);
        // Hide Template List Stuff...
        hideAllSections();
        // Fetch Templates, Service Times, Rehearsal Times, and Other Times For Date(Must fetch)
        Bundle bundle = new Bundle();
        bundle.putString("base_date", baseDate);
        // restartLoader drops the loader started in onViewCreated and creates a new one with the
        // base date. Both use id 0, so only one load is active at a time.
        LoaderManager.getInstance(AddPlanFragment.this).restartLoader(0, bundle, newPlanLoaderCallbacks);
    }


    /**
     * LoaderCallback for Loading the new Plan with its Templates and Times
     */
    private final LoaderManager.LoaderCallbacks<NewPlan> newPlanLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<NewPlan>() {

                @Override
                public Loader<NewPlan> onCreateLoader(int id, Bundle args) {
                    // The args are null for the initial initLoader call, so the first load has no
                    // base date.
                    String baseDate = null;
                    if (args != null) {
                        baseDate = args.getString("base_date");
                    }
                    return new NewPlanLoader(getActivity(), serviceTypeId, baseDate, plansApi);
                }

                @Override
                public void onLoadFinished(Loader<NewPlan> loader, NewPlan plan) {
                    // The lists are cleared in place because the adapters hold these exact
                    // references. A null result leaves all four empty.
                    templates.clear();
                    serviceTimes.clear();
                    rehearsalTimes.clear();
                    otherTimes.clear();

                    if (plan != null) {
                        AddPlanFragment.this.plan = plan;
                        if (AddPlanFragment.this.plan.getTemplates() != null) {
                            templates.addAll(AddPlanFragment.this.plan.getTemplates());
                        }
                        if (AddPlanFragment.this.plan.getServiceTimes() != null) {
                            serviceTimes.addAll(AddPlanFragment.this.plan.getServiceTimes());
                        }
                        if (AddPlanFragment.this.plan.getRehearsalTimes() != null) {
                            rehearsalTimes.addAll(AddPlanFragment.this.plan.getRehearsalTimes());
                        }
                        if (AddPlanFragment.this.plan.getOtherTimes() != null) {
                            otherTimes.addAll(AddPlanFragment.this.plan.getOtherTimes());
                        }

                    } else {
                        AddPlanFragment.this.plan = null;
                    }

                    // The spinner adapter must see the new list before setSelection, or the
                    // position could point past its old contents.
                    templatesAdapter.notifyDataSetChanged();
                    // Looks for the saved template id and falls back to position 0 when it is
                    // absent. With templates whose ids are 4, 7 and 9 and templateId 9, the
                    // position is 2.
                    if (templates.size() > 0) {
                        int selectedPosition = 0;
                        for (NewPlanTemplate template : templates) {
                            if (templateId == template.getId()) {
                                selectedPosition = templates.indexOf(template);
                                break;
                            }
                        }
                        templateSpinner.setSelection(selectedPosition);
                    }

                    serviceTimesAdapter.notifyDataSetChanged();
                    rehearsalTimesAdapter.notifyDataSetChanged();
                    otherTimesAdapter.notifyDataSetChanged();

                    // Sections are reshown only after every adapter has been notified, and the
                    // date row is then updated from the new plan.
                    showAllSections();
                    updateStartsOnDate();
                }

                @Override
                public void onLoaderReset(Loader<NewPlan> loader) {
                }
            };



    /**
     * Called before a reload so rows for the previous date are not shown while the new plan loads.
     */
    public void hideAllSections() {
        sectionAdapter.setActive(headerView, false);
        sectionAdapter.setActive(serviceTimesHeader, false);
        sectionAdapter.setActive(serviceTimesAdapter, false);
        sectionAdapter.setActive(rehearsalTimesHeader, false);
        sectionAdapter.setActive(rehearsalTimesAdapter, false);
        sectionAdapter.setActive(otherTimesHeader, false);
        sectionAdapter.setActive(otherTimesAdapter, false);
    }

    /**
     * The header row is always shown. Each time section and its header are shown together only
     * when that list is non-empty. The template spinner section is only ever made visible here,
     * never hidden again.
     */
    public void showAllSections() {
        sectionAdapter.setActive(headerView, true);
        if (templates.size() > 0) {
            templateSpinnerSection.setVisibility(View.VISIBLE);
        }

        if (serviceTimes.size()  > 0) {
            sectionAdapter.setActive(serviceTimesHeader, true);
            sectionAdapter.setActive(serviceTimesAdapter, true);
        } else {
            sectionAdapter.setActive(serviceTimesHeader, false);
            sectionAdapter.setActive(serviceTimesAdapter, false);
        }
        if (rehearsalTimes.size()  > 0) {
            sectionAdapter.setActive(rehearsalTimesHeader, true);
            sectionAdapter.setActive(rehearsalTimesAdapter, true);
        } else {
            sectionAdapter.setActive(rehearsalTimesHeader, false);
            sectionAdapter.setActive(rehearsalTimesAdapter, false);
        }
        if (otherTimes.size()  > 0) {
            sectionAdapter.setActive(otherTimesHeader, true);
            sectionAdapter.setActive(otherTimesAdapter, true);
        } else {
            sectionAdapter.setActive(otherTimesHeader, false);
            sectionAdapter.setActive(otherTimesAdapter, false);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both ids come from the add_plan menu inflated in onCreateOptionsMenu. Any other item
        // goes to the superclass.
        switch (item.getItemId()) {
            case R.id.save:
                savePlan();
                return true;
            case R.id.delete:
                discardPlan();
                return true;

        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Shown by AddPlanActivity while the new plan is being created.
     */
    public void showProgress() {
        setProgressVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        setProgressVisibility(View.GONE);
    }

    /**
     * Does nothing when the view is not created yet or the layout has no loading indicator.
     */
    private void setProgressVisibility(int visibility) {
        View view = getView();
        View progress = view != null ? view.findViewById(R.id.loading_indicator) : null;
        if (progress != null) {
            progress.setVisibility(visibility);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.plan_add_plan_title);
        }

        // A picker shown before recreation is restored by the child fragment manager under its
        // tag, and the positive-button listener is attached to it again here.
        MaterialDatePicker datePicker = (MaterialDatePicker)getChildFragmentManager().findFragmentByTag("date_selection_tag");
        if (datePicker != null) {
            datePicker.addOnPositiveButtonClickListener(dateSelectedListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the keys that onCreateView reads back.
        outState.putInt("saved_quantity", quantity);
        outState.putInt("saved_template_id", templateId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes a current organization exists. The 12-hour pattern is the default unless the
        // organization uses 24-hour time.
        boolean use24HourFormat = organizationDataHelper.getCurrentOrganization(getActivity()).isTwentyFourHourTime();

        timeFormat = "h:mm a";
        if (use24HourFormat) {
            timeFormat = "HH:mm";
        }

        timeZoneId = organizationDataHelper.getCurrentOrganization(getActivity()).getTimeZone();


        // The adapters are created here, after onCreateView has built the spinners and section
        // headers they attach to.
        templatesAdapter = new PlanTemplatesListAdapter(getActivity(), 0, 0, templates);
        templateSpinner.setAdapter(templatesAdapter);

        ArrayAdapter<CharSequence> quantityAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.new_plan_quantities, R.layout.default_light_spinner_item);
        quantityAdapter.setDropDownViewResource(R.layout.default_spinner_dropdown_item);
        quantitySpinner.setAdapter(quantityAdapter);
        // Converts the one-based quantity back to a spinner position, so a restored quantity of 3
        // selects position 2.
        quantitySpinner.setSelection(quantity - 1);

        // All three sections use the same day pattern, time pattern and organization zone.
        serviceTimesAdapter = new NewPlanTimesListAdapter(getActivity(), 0, 0, serviceTimes,
                "EEE, MMM d", timeFormat, timeZoneId);
        rehearsalTimesAdapter = new NewPlanTimesListAdapter(getActivity(), 0, 0, rehearsalTimes,
                "EEE, MMM d", timeFormat, timeZoneId);
        otherTimesAdapter = new NewPlanTimesListAdapter(getActivity(), 0, 0, otherTimes,
                "EEE, MMM d", timeFormat, timeZoneId);

        // The order of adding sets the row order: header, service times, rehearsal times, other
        // times. Every part starts inactive until the first load calls showAllSections.
        sectionAdapter = new MergeAdapter();

        sectionAdapter.addView(headerView);
        sectionAdapter.setActive(headerView, false);

        sectionAdapter.addView(serviceTimesHeader);
        sectionAdapter.setActive(serviceTimesHeader, false);
        sectionAdapter.addAdapter(serviceTimesAdapter);
        sectionAdapter.setActive(serviceTimesAdapter, false);

        sectionAdapter.addView(rehearsalTimesHeader);
        sectionAdapter.setActive(rehearsalTimesHeader, false);
        sectionAdapter.addAdapter(rehearsalTimesAdapter);
        sectionAdapter.setActive(rehearsalTimesAdapter, false);

        sectionAdapter.addView(otherTimesHeader);
        sectionAdapter.setActive(otherTimesHeader, false);
        sectionAdapter.addAdapter(otherTimesAdapter);
        sectionAdapter.setActive(otherTimesAdapter, false);

        setListAdapter(sectionAdapter);

        // Start the loader that fetches the new Plan with its Templates and Times
        LoaderManager.getInstance(AddPlanFragment.this).initLoader(0, null, newPlanLoaderCallbacks);
    }

    /**
     * Only posts the event. Whatever is subscribed on the scoped bus performs the discard.
     */
    private void discardPlan() {
        getScopedBus().post(new DiscardNewPlanEvent());
    }

    private void savePlan() {
        if (plan != null) {

            // Stays empty when the plan has no service times. Otherwise it is the first service
            // time's day in the organization's zone.
            String startsOnDateString = "";
            if (plan.getServiceTimes() != null && plan.getServiceTimes().size() > 0) {
                String startsAt = plan.getServiceTimes().get(0).getStartsAt();
                startsOnDateString = ApiDateUtils.formatDateWithZone(startsAt, "yyyy-MM-dd", Locale.US, true, timeZoneId);
            }
            // Sends the current spinner choices. The template id is 0 if no template was ever
            // selected or restored.
            getScopedBus().post(new SaveNewPlanEvent(serviceTypeId, startsOnDateString, quantity, templateId));
        }
    }
}
