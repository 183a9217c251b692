/*
 * Edits a single plan time, either a new one or an existing one: its name, date, start and end
 * time, time type, and for each person category whether it is included, which regular service
 * times it covers, and its reminder. The screen is one list built from separate header cells plus
 * a categories adapter, all merged into one MergeAdapter. Loaders run in a chain: loader 2 fetches
 * regular service times and, when it finishes, starts loader 0 for the categories; loader 3
 * decides whether the future-plans option shows; loader 1 saves and loader 4 deletes. Pickers and
 * child dialogs report back through events on the scoped bus, and the handlers rewrite the start
 * and end strings of planTime in place. The isSaving and isDeleting flags survive recreation so
 * that onViewCreated can reconnect to a save or delete that is still running.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.ButterKnife;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.RegularServiceTimesDataHelper;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.loaders.DeletePlanTimeLoader;
import com.elrinix.pco.content.plans.loaders.SavePlanTimeLoader;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.RegularServiceTime;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.plans.PlanDataDetailAware;
import com.elrinix.planningcenteronline.plans.times.events.CategoryRegularServiceTimeSelectedEvent;
import com.elrinix.planningcenteronline.plans.times.events.CategoryReminderSelectedEvent;
import com.elrinix.planningcenteronline.plans.times.events.DeletePlanTimeConfirmationEvent;
import com.elrinix.planningcenteronline.plans.times.events.InitiatePlanTimeDeleteEvent;
import com.elrinix.planningcenteronline.plans.times.events.InitiatePlanTimeSaveEvent;
import com.elrinix.planningcenteronline.plans.times.events.PlanTimeDateSetEvent;
import com.elrinix.planningcenteronline.plans.times.events.PlanTimeEditingCompleteEvent;
import com.elrinix.planningcenteronline.plans.times.events.PlanTimeNameSelectedEvent;
import com.elrinix.planningcenteronline.plans.times.events.PlanTimeTimeSetEvent;
import com.elrinix.planningcenteronline.plans.times.events.UpdatePlanTimeNameEvent;
import com.elrinix.planningcenteronline.views.SpinnerHelper;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.commonsware.cwac.merge.MergeAdapter;

import com.squareup.otto.Subscribe;

/**
 * Implements isDetailFor for PlanDataDetailAware and showProcessing and hideProcessing for
 * ProcessingAware. Every later method works on the shared planTime and categories fields.
 */
public class PlanTimeFragment extends PlanningCenterOnlineBaseListFragment
        implements PlanDataDetailAware, ProcessingAware {

    public static final String FRAGMENT_CLASS_NAME = PlanTimeFragment.class.getName();

    /**
     * Instance-state keys. onCreate restores the original plan time and the edit mode from them,
     * and onCreateView restores everything else.
     */
    private static final String KEY_SAVED_PLAN_TIME = "saved_plan_time";
    private static final String KEY_SAVED_CATEGORIES = "saved_categories";
    private static final String KEY_SAVED_UPDATE_IN_FUTURE_PLANS = "saved_update_in_future_plans";
    private static final String KEY_SAVED_UPDATE_EXISTING_SCHEDULED_PEOPLE = "saved_update_existing_scheduled_people";
    private static final String KEY_SAVED_SAVING_PLAN_TIME = "saved_saving_plan_time";
    private static final String KEY_SAVED_DELETING_PLAN_TIME = "saved_deleting_plan_time";
    private static final String KEY_SAVED_NON_PLAN_TIME_DATA_MODIFIED = "saved_non_plan_time_data_modified";
    private static final String KEY_SAVED_ORIGINAL_PLAN_TIME = "saved_original_plan_time";
    /**
     * Argument keys. newInstance writes them and onCreate reads them back.
     */
    private static final String KEY_ARG_SERVICE_TYPE_ID = "service_type_id";
    private static final String KEY_ARG_PLAN_ID = "plan_id";
    private static final String KEY_ARG_PLAN_TIME = "plan_time";
    private static final String KEY_ARG_IN_EDIT_MODE = "in_edit_mode";
    private static final String KEY_ARG_SERVICE_TIMES_DISABLED = "service_times_disabled";
    private static final String KEY_ARG_SHOW_OPTIONS_MENU_ITEMS = "show_options_menu_items";
    private static final String KEY_SAVED_IN_EDIT_MODE = "saved_in_edit_mode";
    private static final String KEY_SAVED_SHOW_UPDATE_EXISTING_SCHEDULED_PEOPLE_SECTION = "saved_show_update_existing_scheduled_people_section";
    /**
     * Used when dateFormatType is not 2. The UK pattern below puts the day before the month and is
     * used when dateFormatType is 2.
     */
    private static final String DATE_FORMAT_OUTPUT = "E, MMM dd, yyyy";
    private static final String DATE_FORMAT_OUTPUT_UK = "E, dd MMM, yyyy";
    /**
     * The 12-hour pattern, so 14:05 shows as "2:05 PM". The 24-hour branch uses "HH:mm" instead.
     */
    private static final String TIME_FORMAT_OUTPUT_12 = "h:mm a";

    /**
     * Set only by markModified, and only for category edits. Those edits live outside planTime, so
     * comparing planTime against originalPlanTime cannot catch them, and hasUnsavedChanges reads
     * this flag as well.
     */
    private boolean nonPlanTimeDataModified = false;
    /**
     * Each flag is true from the moment its loader is created until its onLoadFinished runs. The
     * flags drive the processing indicator and the options menu, and they stop the categories
     * loader from overwriting the per-category flags while a save or delete is running.
     */
    private boolean isSaving = false;
    private boolean isDeleting = false;
    /**
     * Mirrors the future-plans checkbox and is handed to SavePlanTimeLoader when a save starts.
     */
    private boolean updateInFuturePlans;
    /**
     * Mirrors the update-existing checkbox. Category edits made in edit mode force that checkbox
     * on, and its listener then sets this field to true as well.
     */
    private boolean updateExistingScheduledPeople;
    /**
     * Remembers that the update-existing section was revealed, so onCreateView can show it again
     * after recreation.
     */
    private boolean showUpdateExistingSection = false;

    /**
     * Not final because onCreateView may swap in a restored list. categoriesAdapter is built
     * later, in onViewCreated, so the adapter always wraps the list this field holds at that
     * point.
     */
    private ArrayList<PlanPersonCategory> categories = new ArrayList<>();

    /**
     * The complete set of regular service times for the service type. A category counts as
     * covering every time when its included-id list has as many entries as this list. This list
     * also supplies the ids when a category is switched back to covering all times.
     */
    private final ArrayList<RegularServiceTime> regularServiceTimes = new ArrayList<>();
    /**
     * Maps a regular service time id to its description and is shared with the categories adapter.
     * Entries are added or overwritten each time the service times load, and they are never
     * removed.
     */
    private final HashMap<Integer,String> regularServiceTimeNames = new HashMap<>();

    /**
     * Collaborators taken from the factory singletons when the fragment is constructed. The fields
     * are protected so they can be replaced.
     */
    protected PlanTimesDataHelper planTimesDataHelper = PlanDataHelperFactory.getInstance().getPlanTimes();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected RegularServiceTimesDataHelper regularServiceTimesDataHelper = OrganizationDataHelperFactory.getInstance().getRegularServiceTimesDataHelper();
    protected ServiceTypesDataHelper serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().getServiceTypesDataHelper();

    private int serviceTypeId;
    private int planId;
    /**
     * The working copy that every edit changes in place. originalPlanTime is the snapshot taken
     * before any edit, and hasUnsavedChanges compares against it.
     */
    private PlanTime planTime;
    private PlanTime originalPlanTime;
    /**
     * True when editing an existing time and false when creating one. This flag changes the note
     * text, whether a save reloads the plan, and whether confirming a delete calls the server at
     * all.
     */
    private boolean inEditMode;
    /**
     * Picks the time-type arrays that leave out the service type.
     */
    private boolean serviceTimesDisabled;
    /**
     * Controls setHasOptionsMenu and whether onResume sets the action bar title.
     */
    private boolean showOptionsMenuItems;

    private View nameView;
    private TextView nameText;
    private View dateView;
    private TextView dateText;
    private View startTimeView;
    private TextView startTimeText;
    private View endTimeView;
    private TextView endTimeText;
    private View typeView;
    private SpinnerHelper typeSpinner;
    private View assignedTeamsView;
    private View reminderSectionView;
    private TextView reminderInfoText;
    private View futurePlansSection;
    private CheckBox updateFuturePlansCheckBox;
    private CheckBox updateExistingCheckBox;
    private View updateExistingSection;

    private View processingIndicator;
    private View refreshProgressView;

    /**
     * Kept because the time listeners read the chosen hour and minute from these fields, not from
     * the click. showTimePicker sets them when a picker opens, and onResume rebinds them to any
     * restored picker.
     */
    private MaterialTimePicker startTimePicker;
    private MaterialTimePicker endTimePicker;

    /**
     * Organization display settings, read in onViewCreated. Every formatting and picker method
     * needs them, and timeZoneId in particular.
     */
    private boolean use24HourFormat;
    private int dateFormatType;
    private String timeZoneId;
    private PlanTimeCategoriesListAdapter categoriesAdapter;

    /**
     * Holds the rows in this order: name, date, start, end, type, assigned-teams header,
     * categories, reminder note. setActive hides or shows the header and the categories while they
     * load.
     */
    private MergeAdapter sectionAdapter;

    /**
     * Runs parallel to the spinner's names array, so a spinner position indexes straight into this
     * array to give the type value.
     */
    private String[] timeTypeValues;

    /**
     * The category menu currently open, or null once it has been dismissed.
     */
    private PopupMenu popupMenu;

    /**
     * Callbacks for loader 0. This loader starts only after the regular service times have loaded,
     * because the category flags and the included-id lists depend on them.
     */
    private final LoaderManager.LoaderCallbacks<List<PlanPersonCategory>> categoriesLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<PlanPersonCategory>>() {
        @Override
        public Loader<List<PlanPersonCategory>> onCreateLoader(int id, Bundle args) {
            // Hides the category rows while they load. They come back only when a non-empty result
            // arrives.
            sectionAdapter.setActive(categoriesAdapter,false);
            return planTimesDataHelper.fetchPlanPersonCategories(serviceTypeId,
                    planTime.getId(),getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<PlanPersonCategory>> loader, List<PlanPersonCategory> data) {
            // A null or empty result leaves the previous categories in place and keeps the
            // category rows and the assigned-teams header hidden.
            if (data != null && data.size() > 0) {
                categories.clear();
                categories.addAll(data);
                // While a save or delete is running, the fetched categories keep the flags they
                // arrived with. This covers the reload that follows a failed save, which starts
                // before isSaving is cleared.
                if (!isSaving && !isDeleting) {
                    for (PlanPersonCategory category : categories) {
                        // Applies the same split as applyTimeTypeToCategories without resetting
                        // the included ids. With "service", each category gets its inclusion
                        // checkbox unlocked and per-time selection turned off. With any other
                        // type, inclusion is locked and per-time selection is turned on.
                        if (timeTypeValues[typeSpinner.getSelectedPosition()].equals("service")) {
                            category.setRstsEnabled(false);
                            category.setChangingInclusionAllowed(true);
                        } else {
                            category.setRstsEnabled(true);
                            category.setChangingInclusionAllowed(false);
                        }
                    }
                }
                categoriesAdapter.notifyDataSetChanged();
                // The assigned-teams header appears only once at least one category exists.
                sectionAdapter.setActive(assignedTeamsView,true);
                sectionAdapter.setActive(categoriesAdapter,true);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<PlanPersonCategory>> loader) {
        }
    };

    /**
     * Callbacks for loader 2, the first step of the chain.
     */
    private final LoaderManager.LoaderCallbacks<List<RegularServiceTime>> regularServiceTimesLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<RegularServiceTime>>() {
        @Override
        public Loader<List<RegularServiceTime>> onCreateLoader(int id, Bundle bundle) {
            sectionAdapter.setActive(categoriesAdapter,false);
            return regularServiceTimesDataHelper.getRegularServiceTimesAsync(serviceTypeId,getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<RegularServiceTime>> loader, List<RegularServiceTime> data) {
            // Cleared even when the result is null, so a failed fetch leaves no stale times
            // behind. The names map is left as it is.
            regularServiceTimes.clear();
            if (data != null) {
                regularServiceTimes.addAll(data);
                // update names
                for (RegularServiceTime regularServiceTime : data) {
                    regularServiceTimeNames.put(regularServiceTime.getId(),regularServiceTime.getDescription());
                }
            }
            // Destroying the finished loader means that a later initLoader(2), such as the one
            // after recreation, fetches again instead of redelivering this result. The categories
            // loader then starts because its handling needs regularServiceTimes filled.
            LoaderManager.getInstance(PlanTimeFragment.this).destroyLoader(2);
            sectionAdapter.setActive(categoriesAdapter,true);
            LoaderManager.getInstance(PlanTimeFragment.this).initLoader(0,null,categoriesLoaderCallbacks);
        }

        @Override
        public void onLoaderReset(Loader<List<RegularServiceTime>> loader) {
        }
    };

    /**
     * Callbacks for loader 3. The future-plans section shows only when the service type's
     * frequency is exactly "Weekly". A null result or any other frequency keeps it hidden.
     */
    private final LoaderManager.LoaderCallbacks<ServiceType> serviceTypeLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceType>() {
        @Override
        public Loader<ServiceType> onCreateLoader(int id, Bundle bundle) {
            return serviceTypesDataHelper.getServiceTypeAsync(serviceTypeId,getActivity());
        }

        @Override
        public void onLoadFinished(Loader<ServiceType> loader, ServiceType data) {
            if (data != null && TextUtils.equals(data.getFrequency(), "Weekly")) {
                futurePlansSection.setVisibility(View.VISIBLE);
            } else {
                futurePlansSection.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceType> loader) {
        }
    };

    /**
     * A field, not an inline lambda, so onResume can attach the same listener to a date picker
     * restored after recreation.
     */
    private final MaterialPickerOnPositiveButtonClickListener<Long> datePickedListener = date -> onDatePicked(date);

    /**
     * Applies the chosen start hour and minute to the current start date in the organization's
     * zone. If the new start falls after the current end, the end is moved to equal the start. For
     * example, with 09:00–10:00 and 11:30 picked, the event carries a start of 11:30 and an end of
     * 11:30.
     */
    private final View.OnClickListener startTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId),Locale.US);
            startCalendar.setTime(ApiDateUtils.parseApiDate(planTime.getStartsAt(),Locale.US,true));
            int hour = startTimePicker.getHour();
            int minute = startTimePicker.getMinute();
            startCalendar.set(Calendar.HOUR_OF_DAY,hour);
            startCalendar.set(Calendar.MINUTE,minute);
            Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.US);
            endCalendar.setTime(ApiDateUtils.parseApiDate(planTime.getEndsAt(),Locale.US,true));
            // The comparison includes the date as well, because both calendars come from the full
            // startsAt and endsAt values.
            if (startCalendar.after(endCalendar)) {
                endCalendar.setTime(startCalendar.getTime());
            }
            getScopedBus().post(new PlanTimeTimeSetEvent(startCalendar.get(Calendar.HOUR_OF_DAY),startCalendar.get(Calendar.MINUTE),endCalendar.get(Calendar.HOUR_OF_DAY),endCalendar.get(Calendar.MINUTE),true));
        }
    };

    /**
     * Applies the chosen end hour and minute to the end date. An end earlier than the start is
     * clamped to the start, so with a start of 09:00 and 08:15 picked, the end becomes 09:00. The
     * event repeats the end value in both pairs and sets isStartTime to false. In that case
     * onPlanTimeTimeSetEvent reads only the first pair.
     */
    private final View.OnClickListener endTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId),Locale.US);
            startCalendar.setTime(ApiDateUtils.parseApiDate(planTime.getStartsAt(),Locale.US,true));
            Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.US);
            endCalendar.setTime(ApiDateUtils.parseApiDate(planTime.getEndsAt(),Locale.US,true));
            int hour = endTimePicker.getHour();
            int minute = endTimePicker.getMinute();
            endCalendar.set(Calendar.HOUR_OF_DAY,hour);
            endCalendar.set(Calendar.MINUTE,minute);
            if (endCalendar.before(startCalendar)) {
                endCalendar.setTime(startCalendar.getTime());
            }
            getScopedBus().post(new PlanTimeTimeSetEvent(endCalendar.get(Calendar.HOUR_OF_DAY),endCalendar.get(Calendar.MINUTE),endCalendar.get(Calendar.HOUR_OF_DAY),endCalendar.get(Calendar.MINUTE),false));
        }
    };

    /**
     * The button's tag holds the category's list position. Unchecking excludes the category,
     * empties its included times and sets its assignment to "time_preferences". Checking includes
     * it, covers every regular service time and sets its assignment to "team".
     */
    private final CompoundButton.OnCheckedChangeListener categoryCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = (Integer)buttonView.getTag();
            PlanPersonCategory category = categories.get(position);
            category.setExcluded(!isChecked);
            if (category.getMinistryTimeSplitTeamsAttributes() != null) {
                if (!isChecked) {
                    category.getMinistryTimeSplitTeamsAttributes().setIncludedRegularServiceTimes(new ArrayList<Integer>());
                    category.getMinistryTimeSplitTeamsAttributes().setAssignedTo("time_preferences");
                } else {
                    List<Integer> allIds = new ArrayList<>();
                    for (RegularServiceTime rst : regularServiceTimes) {
                        allIds.add(rst.getId());
                    }
                    category.getMinistryTimeSplitTeamsAttributes().setIncludedRegularServiceTimes(allIds);
                    category.getMinistryTimeSplitTeamsAttributes().setAssignedTo("team");
                }
            }
            // In edit mode, changing inclusion forces the update-existing checkbox on and shows
            // its section. setChecked fires that checkbox's listener, which also sets
            // updateExistingScheduledPeople.
            if (inEditMode) {
                updateExistingCheckBox.setChecked(true);
                updateExistingSection.setVisibility(View.VISIBLE);
                showUpdateExistingSection = true;
            }
            categoriesAdapter.notifyDataSetChanged();
            markModified();
        }
    };

    private final View.OnClickListener categoryClickListener = view ->
            onInclusionDisabledClick(view);

    private final View.OnClickListener categoryMoreClickListener = view ->
            showCategoryMenu(view);

    /**
     * Callbacks for loader 1. The result is a status code and is null when the loader produced
     * none.
     */
    private final LoaderManager.LoaderCallbacks<Integer> saveLoaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle bundle) {
            // The flag is raised inside onCreateLoader so the indicator and the menu lock as soon
            // as the save starts. The loader captures planTime, categories and both update flags
            // at this moment, which is why savePlanTime reads the name field first.
            isSaving = true;
            updateLoadingState();
            return new SavePlanTimeLoader(getActivity(),
                    serviceTypeId,
                    planId,
                    planTime,
                    categories,
                    updateInFuturePlans,
                    plansApi,
                    planTimesDataHelper,
                    inEditMode,
                    updateExistingScheduledPeople);
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer data) {
            if (data != null) {
                // On success, the plan is reloaded only for a newly created time, editing is
                // ended, and the categories loader is dropped.
                if (ApiUtils.getInstance().isSuccessCode(data)) {
                    // The plan is refreshed only after creating a new time. An edit does not
                    // trigger this refresh.
                    if (!inEditMode) {
                        apiServiceHelper.loadPlan(getActivity(),
                                planId,
                                serviceTypeId,
                                organizationDataHelper.getCurrentOrganizationId(getActivity()),
                                true);
                    }
                    getScopedBus().post(new PlanTimeEditingCompleteEvent());
                    LoaderManager.getInstance(PlanTimeFragment.this).destroyLoader(0);
                } else {
                    // On failure, the API's error message for the code is shown. The categories
                    // are fetched again unless loader 0 is already running.
                    showAlert(getString(R.string.plan_time_save_failure_message),
                            ApiUtils.getInstance().getErrorMessage(data));
                    // Reload the categories
                    if (!LoaderManager.getInstance(PlanTimeFragment.this).getLoader(0).isStarted()) {
                        LoaderManager.getInstance(PlanTimeFragment.this).initLoader(0, null, categoriesLoaderCallbacks);
                    }
                }
            } else {
                // A null result is reported with the error message for code -1.
                showAlert(getString(R.string.plan_time_save_failure_message),
                        ApiUtils.getInstance().getErrorMessage(-1));
            }
            // Cleared in every branch so the screen unlocks whether the save succeeded or failed.
            isSaving = false;
            updateLoadingState();
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {
        }
    };

    /**
     * Callbacks for loader 4, which deletes the time by its id.
     */
    private final LoaderManager.LoaderCallbacks<ApiResponseWrapper> deleteLoaderCallbacks = new LoaderManager.LoaderCallbacks<ApiResponseWrapper>() {
        @Override
        public Loader<ApiResponseWrapper> onCreateLoader(int id, Bundle bundle) {
            isDeleting = true;
            updateLoadingState();
            return new DeletePlanTimeLoader(getActivity(),
                    serviceTypeId,
                    planId,
                    planTime.getId(),
                    plansApi,
                    planTimesDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<ApiResponseWrapper> loader, ApiResponseWrapper data) {
            // A non-null wrapper that is not a success reports its responseCode. A null wrapper is
            // reported with the message for code -1.
            if (data != null) {
                if (ApiUtils.getInstance().isSuccessWrapper(data)) {
                    // A successful delete always refreshes the plan and then ends editing.
                    apiServiceHelper.loadPlan(getActivity(),
                            planId,
                            serviceTypeId,
                            organizationDataHelper.getCurrentOrganizationId(getActivity()),
                            true);
                    getScopedBus().post(new PlanTimeEditingCompleteEvent());
                } else {
                    showAlert(getString(R.string.plan_time_delete_failure_message),
                            ApiUtils.getInstance().getErrorMessage(data.responseCode));
                }
            } else {
                showAlert(getString(R.string.plan_time_delete_failure_message),
                        ApiUtils.getInstance().getErrorMessage(-1));
            }
            // Destroyed in every branch. After this, onViewCreated's initLoader(4) can reconnect
            // only to a delete that is still running and never redelivers a finished one.
            LoaderManager.getInstance(PlanTimeFragment.this).destroyLoader(loader.getId());
            isDeleting = false;
            updateLoadingState();
        }

        @Override
        public void onLoaderReset(Loader<ApiResponseWrapper> loader) {
        }
    };

    private void updateNameText() {
        this.nameText.setText(planTime.getName());
    }

    /**
     * The chosen reminder comes back through CategoryReminderSelectedEvent.
     */
    private void showCategoryReminders(int position) {
        showReminderSelection(categories.get(position).getId(),categories.get(position).getReminderIndex());
    }

    /**
     * The name is read first so the save sees any typed text. restartLoader starts a new save even
     * when an earlier loader 1 still exists.
     */
    private void savePlanTime() {
        readNameFromView();
        LoaderManager.getInstance(this).restartLoader(1,null,saveLoaderCallbacks);
    }

    /**
     * invalidateOptionsMenu leads to onPrepareOptionsMenu, which puts the progress view on save
     * and disables delete while either operation runs.
     */
    private void updateLoadingState() {
        if (isSaving || isDeleting) {
            showProcessing();
        } else {
            hideProcessing();
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Called when the spinner changes type. "service" includes every category again, gives each
     * category with split attributes all regular service times and sets its assignment to "team".
     * Other types only lock inclusion and enable per-time selection, leaving exclusions and
     * included times alone. With no categories loaded this does nothing, and markModified is not
     * called from here.
     */
    private void applyTimeTypeToCategories(boolean isService) {
        if (this.categories != null && this.categories.size() > 0) {
            for (PlanPersonCategory category : categories) {
                if (isService) {
                    category.setRstsEnabled(false);
                    category.setExcluded(false);
                    category.setChangingInclusionAllowed(true);
                    if (category.getMinistryTimeSplitTeamsAttributes() != null) {
                        List<Integer> allIds = new ArrayList<>();
                        for (RegularServiceTime rst : regularServiceTimes) {
                            allIds.add(rst.getId());
                        }
                        category.getMinistryTimeSplitTeamsAttributes().setIncludedRegularServiceTimes(allIds);
                        category.getMinistryTimeSplitTeamsAttributes().setAssignedTo("team");
                    }
                } else {
                    category.setRstsEnabled(true);
                    category.setChangingInclusionAllowed(false);
                }
            }
            categoriesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The tag holds the category's position. "Split team times" is offered only when the category
     * has per-time selection on and split attributes; otherwise the menu shows reminders alone.
     */
    private void showCategoryMenu(View anchor) {
        final int position = (Integer) anchor.getTag();
        popupMenu = new PopupMenu(getContext(), anchor);
        if (categories.get(position) != null && categories.get(position).isRstsEnabled() && categories.get(position).getMinistryTimeSplitTeamsAttributes() != null) {
            popupMenu.getMenu().add(1, R.id.split_team_times, 1, getResources().getString(R.string.plan_time_split_team_times_text));
            popupMenu.getMenu().add(1, R.id.reminders, 2, getResources().getString(R.string.plan_time_reminders_text));
        } else {
            popupMenu.getMenu().add(1, R.id.reminders, 1, getResources().getString(R.string.plan_time_reminders_text));
        }
        popupMenu.setOnMenuItemClickListener(item -> onCategoryMenuItemSelected(position, item));
        popupMenu.setOnDismissListener(menu -> onPopupDismissed(menu));
        popupMenu.show();
    }

    private void showInclusionDisabledAlert() {
        PlanningCenterOnlineAlertDialogFragment
                .newInstance(R.string.plan_time_category_inclusion_checkbox_disabled_title, R.string.plan_time_category_inclusion_checkbox_disabled_message).show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    /**
     * Opens the service-time selector preset with the category's current included ids. The cast
     * requires the stored list to be an ArrayList. The result comes back through
     * CategoryRegularServiceTimeSelectedEvent.
     */
    private void showRegularServiceTimesSelection(PlanPersonCategory category) {
        PlanTimeCategoryRegularServiceTimesSelectionFragment.newInstance(category.getId(), category.getName(), serviceTypeId,(ArrayList<Integer>)category.getMinistryTimeSplitTeamsAttributes().getIncludedRegularServiceTimes())
                .show(getChildFragmentManager(), PlanTimeCategoryRegularServiceTimesSelectionFragment.TAG);
    }

    /**
     * Passes the plan time's start and the organization's zone along with the category id and
     * current reminder index.
     */
    private void showReminderSelection(int categoryId, int startingIndex) {
        PlanTimeCategoryReminderSelectionFragment.newInstance(categoryId, startingIndex, planTime.getStartsAt(),timeZoneId)
                .show(getChildFragmentManager(), PlanTimeCategoryReminderSelectionFragment.TAG);
    }

    /**
     * The initial selection is the start date at midnight in the organization's zone. onDatePicked
     * turns the returned value into a calendar day.
     */
    private void showDatePicker() {
        Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.US);
        startCalendar.setTime(ApiDateUtils.parseApiDate(planTime.getStartsAt(),Locale.US,true));
        startCalendar.set(Calendar.HOUR_OF_DAY,0);
        startCalendar.set(Calendar.MINUTE,0);
        startCalendar.set(Calendar.SECOND,0);
        startCalendar.set(Calendar.MILLISECOND,0);
        MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker()
                .setSelection(startCalendar.getTimeInMillis())
                .build();
        picker.addOnPositiveButtonClickListener(datePickedListener);
        // The tag lets onResume find this picker again after recreation.
        picker.show(getChildFragmentManager(),"date_selection_tag");
    }

    private void showDeleteConfirmation() {
        DeletePlanTimeConfirmationDialogFragment
                .newInstance().show(getChildFragmentManager(), DeletePlanTimeConfirmationDialogFragment.DELETE_CONFIRMATION_TAG);
    }

    /**
     * Opens the time picker at the current start or end hour and minute in the organization's
     * zone. Format 1 is the 24-hour clock and 0 is the 12-hour clock.
     */
    private void showTimePicker(boolean start) {
        Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.US);
        startCalendar.setTime(ApiDateUtils.parseApiDate(planTime.getStartsAt(),Locale.US,true));
        Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.US);
        endCalendar.setTime(ApiDateUtils.parseApiDate(planTime.getEndsAt(),Locale.US,true));
        Calendar pickerCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId),Locale.US);
        if (start) {
            pickerCalendar.setTime(ApiDateUtils.parseApiDate(planTime.getStartsAt(), Locale.US, true));
        } else {
            pickerCalendar.setTime(ApiDateUtils.parseApiDate(planTime.getEndsAt(), Locale.US, true));
        }
        pickerCalendar.set(Calendar.HOUR_OF_DAY,start ? startCalendar.get(Calendar.HOUR_OF_DAY) : endCalendar.get(Calendar.HOUR_OF_DAY));
        pickerCalendar.set(Calendar.MINUTE, start ? startCalendar.get(Calendar.MINUTE) : endCalendar.get(Calendar.MINUTE));
        MaterialTimePicker picker = new MaterialTimePicker.Builder()
                .setTimeFormat(use24HourFormat ? 1 : 0)
                .setHour(pickerCalendar.get(Calendar.HOUR_OF_DAY))
                .setMinute(pickerCalendar.get(Calendar.MINUTE))
                .build();
        // The picker is stored after it is shown, because the shared listeners read the hour and
        // minute from startTimePicker or endTimePicker.
        picker.addOnPositiveButtonClickListener(start ? startTimeClickListener : endTimeClickListener);
        picker.show(getChildFragmentManager(), start ? "start_time_selection_tag" : "end_time_selection_tag");
        if (start) {
            startTimePicker = picker;
        } else {
            endTimePicker = picker;
        }
    }

    private void showCategoryServiceTimes(int position) {
        showRegularServiceTimesSelection(categories.get(position));
    }

    /**
     * Copies the edited name from the view into planTime. Both save and hasUnsavedChanges depend
     * on it.
     */
    private void readNameFromView() {
        this.planTime.setName(nameText.getText().toString());
    }

    /**
     * Tracks category-level changes only. Changes to planTime are found by comparison instead.
     */
    private void markModified() {
        nonPlanTimeDataModified = true;
    }

    /**
     * Formats the date and both times in the organization's zone. For example, a 14:05 start shows
     * as "14:05" with the 24-hour setting and "2:05 PM" otherwise.
     */
    private void updateDateAndTimeTexts() {
        // day before month
        if (dateFormatType == 2) {
            dateText.setText(ApiDateUtils.formatDateWithZone(planTime.getStartsAt(),
                    DATE_FORMAT_OUTPUT_UK, Locale.US, true, timeZoneId));
        } else {
            dateText.setText(ApiDateUtils.formatDateWithZone(planTime.getStartsAt(),
                    DATE_FORMAT_OUTPUT, Locale.US, true, timeZoneId));
        }
        if (use24HourFormat) {
            startTimeText.setText(ApiDateUtils.formatDateWithZone(planTime.getStartsAt(),"HH:mm",Locale.US,true,timeZoneId));
            endTimeText.setText(ApiDateUtils.formatDateWithZone(planTime.getEndsAt(),"HH:mm",Locale.US,true,timeZoneId));
        } else {
            startTimeText.setText(ApiDateUtils.formatDateWithZone(planTime.getStartsAt(),TIME_FORMAT_OUTPUT_12,Locale.US,true,timeZoneId));
            endTimeText.setText(ApiDateUtils.formatDateWithZone(planTime.getEndsAt(),TIME_FORMAT_OUTPUT_12,Locale.US,true,timeZoneId));
        }

    }

    private void initiateDelete() {
        showDeleteConfirmation();
    }

    /**
     * Selects the spinner entry whose value matches the plan time's type. If nothing matches, the
     * selection stays as it was.
     */
    private void selectTimeTypeSpinner() {
        for (int i=0; i<timeTypeValues.length;i++) {
            if (planTime.getTimeType().equals(timeTypeValues[i])) {
                typeSpinner.setSelection(i);
                break;
            }
        }
    }

    private boolean isModified() {
        return nonPlanTimeDataModified;
    }

    /**
     * The date picker returns the chosen day as milliseconds read in GMT, so the year, month and
     * day are taken in GMT to get the picked calendar day. Calendar.MONTH is zero-based, and the
     * date handler passes it straight back to Calendar.set.
     */
    private void onDatePicked(Long date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"),Locale.US);
        calendar.setTimeInMillis(date);
        getScopedBus().post(new PlanTimeDateSetEvent(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE)));
    }

    private void onInclusionDisabledClick(View view) {
        showInclusionDisabledAlert();
    }

    /**
     * Sent through the bus, where onPlanTimeNameSelected opens the name editor.
     */
    private void onNameClicked(View view) {
        getScopedBus().post(new PlanTimeNameSelectedEvent(planTime.getName()));
    }

    private void onDateClicked(View view) {
        showDatePicker();
    }

    private void onStartTimeClicked(View view) {
        showTimePicker(true);
    }

    private void onEndTimeClicked(View view) {
        showTimePicker(false);
    }

    /**
     * These two only mirror their checkboxes. The save loader reads the fields when it is created.
     */
    private void onUpdateFuturePlansChecked(CompoundButton buttonView, boolean isChecked) {
        updateInFuturePlans = isChecked;
    }

    private void onUpdateExistingChecked(CompoundButton buttonView, boolean isChecked) {
        updateExistingScheduledPeople = isChecked;
    }

    /**
     * Returns true for any item, so a click never falls through to other handlers.
     */
    private boolean onCategoryMenuItemSelected(int position, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.split_team_times:
                showCategoryServiceTimes(position);
                break;
            case R.id.reminders:
                showCategoryReminders(position);
                break;
        }
        return true;
    }

    private void onPopupDismissed(PopupMenu menu) {
        popupMenu = null;
    }


    /**
     * Packs everything onCreate needs into the arguments. The plan time goes in as a Parcelable.
     */
    public static PlanTimeFragment newInstance(int serviceTypeId, int planId, PlanTime planTime, boolean inEditMode, boolean serviceTimesDisabled, boolean showOptionsMenuItems) {
        PlanTimeFragment fragment = new PlanTimeFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_ARG_SERVICE_TYPE_ID,serviceTypeId);
        arguments.putInt(KEY_ARG_PLAN_ID,planId);
        arguments.putParcelable(KEY_ARG_PLAN_TIME, planTime);
        arguments.putBoolean(KEY_ARG_IN_EDIT_MODE,inEditMode);
        arguments.putBoolean(KEY_ARG_SERVICE_TIMES_DISABLED, serviceTimesDisabled);
        arguments.putBoolean(KEY_ARG_SHOW_OPTIONS_MENU_ITEMS, showOptionsMenuItems);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void hideProcessing() {
        PCOAnimationUtils.hideLoading(processingIndicator);
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager
                .getInstance()
                .trackScreen(getActivity(), PlanTimeFragment.class, "Plan Time Details", null);
    }

    @Override
    public void showProcessing() {
        PCOAnimationUtils.showLoading(processingIndicator);
    }

    /**
     * Matches on the plan time id only.
     */
    @Override
    public boolean isDetailFor(int planTimeId) {
        return planTime.getId() == planTimeId;
    }

    /**
     * Finds the category by id and ignores the event when it has no ids or the category has no
     * split attributes. If the included category now covers fewer times than exist, it becomes
     * excluded with the assignment "time_preferences". For example, 2 ids selected out of 3
     * regular times gives 2 < 3, so the category is excluded. Selecting all of them later does not
     * include it again.
     */
    @Subscribe
    public void onCategoryRegularServiceTimeSelectedEvent(CategoryRegularServiceTimeSelectedEvent event) {
        for (PlanPersonCategory category : categories) {
            if (category.getId() == event.categoryId) {
                if (event.regularServiceTimeIds != null && category.getMinistryTimeSplitTeamsAttributes() != null) {
                    // Only a change reported in edit mode forces the update-existing option on.
                    if (inEditMode && event.changed) {
                        updateExistingCheckBox.setChecked(true);
                        updateExistingSection.setVisibility(View.VISIBLE);
                        showUpdateExistingSection = true;
                    }
                    category.getMinistryTimeSplitTeamsAttributes().setIncludedRegularServiceTimes(event.regularServiceTimeIds);
                    if (!category.isExcluded() && event.regularServiceTimeIds.size() < regularServiceTimes.size()) {
                        category.setExcluded(true);
                        category.getMinistryTimeSplitTeamsAttributes().setAssignedTo("time_preferences");
                    }
                    markModified();
                    categoriesAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Stores the reminder index on the matching category, then dismisses the reminder dialog
     * whether or not a category matched.
     */
    @Subscribe
    public void onCategoryReminderSelectedEvent(CategoryReminderSelectedEvent event) {
        for (PlanPersonCategory category : categories) {
            if (category.getId() == event.categoryId) {
                category.setReminderIndex(event.reminderIndex);
                markModified();
                categoriesAdapter.notifyDataSetChanged();
                break;
            }
        }
        DialogFragment fragment = (PlanTimeCategoryReminderSelectionFragment)this.getChildFragmentManager().findFragmentByTag(PlanTimeCategoryReminderSelectionFragment.TAG);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    /**
     * Arguments are read on every creation. On recreation the saved edit mode overrides the
     * argument.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceTypeId = getArguments().getInt(KEY_ARG_SERVICE_TYPE_ID);
        planId = getArguments().getInt(KEY_ARG_PLAN_ID);
        planTime = getArguments().getParcelable(KEY_ARG_PLAN_TIME);
        inEditMode = getArguments().getBoolean(KEY_ARG_IN_EDIT_MODE);
        serviceTimesDisabled = getArguments().getBoolean(KEY_ARG_SERVICE_TIMES_DISABLED);
        showOptionsMenuItems = getArguments().getBoolean(KEY_ARG_SHOW_OPTIONS_MENU_ITEMS);

        if (savedInstanceState == null) {
            // The snapshot is taken before any edit. After recreation it comes from saved state,
            // so it still reflects the time as it was first opened.
            originalPlanTime = PlanTimeEditorHelper.copyPlanTime(planTime);
        } else {
            originalPlanTime = savedInstanceState.getParcelable(KEY_SAVED_ORIGINAL_PLAN_TIME);
            inEditMode = savedInstanceState.getBoolean(KEY_SAVED_IN_EDIT_MODE);
        }

        setHasOptionsMenu(showOptionsMenuItems);
        // Subscribed here, so bus events reach the handlers before the views exist. This includes
        // the name and date handlers, which need views and timeZoneId set up later.
        getScopedBus().subscribe(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.plan_time, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The plan time and categories are replaced only when saved state holds them, so a missing
        // entry keeps the argument copy or the empty list.
        if (savedInstanceState != null) {
            PlanTime tempPlanTime = savedInstanceState.getParcelable(KEY_SAVED_PLAN_TIME);
            if (tempPlanTime != null) {
                planTime = tempPlanTime;
            }
            ArrayList<PlanPersonCategory> tempCategories = savedInstanceState.getParcelableArrayList(KEY_SAVED_CATEGORIES);
            if (tempCategories != null) {
                categories = tempCategories;
            }
            updateInFuturePlans = savedInstanceState.getBoolean(KEY_SAVED_UPDATE_IN_FUTURE_PLANS,false);
            updateExistingScheduledPeople = savedInstanceState.getBoolean(KEY_SAVED_UPDATE_EXISTING_SCHEDULED_PEOPLE,false);
            isSaving = savedInstanceState.getBoolean(KEY_SAVED_SAVING_PLAN_TIME,false);
            isDeleting = savedInstanceState.getBoolean(KEY_SAVED_DELETING_PLAN_TIME,false);
            nonPlanTimeDataModified = savedInstanceState.getBoolean(KEY_SAVED_NON_PLAN_TIME_DATA_MODIFIED);
            originalPlanTime = savedInstanceState.getParcelable(KEY_SAVED_ORIGINAL_PLAN_TIME);
            showUpdateExistingSection = savedInstanceState.getBoolean(KEY_SAVED_SHOW_UPDATE_EXISTING_SCHEDULED_PEOPLE_SECTION);
        }

        // The names array chosen below uses the same flag, so spinner positions line up with these
        // values.
        if (!serviceTimesDisabled) {
            timeTypeValues = getResources().getStringArray(R.array.plan_time_type_values);
        } else {
            timeTypeValues = getResources().getStringArray(R.array.plan_time_type_values_no_service);
        }

        View view = inflater.inflate(R.layout.plan_time, container, false);

        ButterKnife.bind(this, view);

        // Name cell
        nameView = inflater.inflate(R.layout.plan_time_name, container, false);
        // Each cell is inflated on its own and given list layout params because it becomes a row
        // in the MergeAdapter, not part of this layout.
        nameView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        nameView.setOnClickListener(v -> onNameClicked(v));
        nameText = (TextView) ViewUtils.findView(nameView,R.id.plan_time_name);
        nameText.setText(planTime.getName());

        // Date cell
        dateView = inflater.inflate(R.layout.plan_time_date, container, false);
        dateView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        dateView.setOnClickListener(v -> onDateClicked(v));
        dateText = (TextView) ViewUtils.findView(dateView,R.id.plan_time_date);

        // Start time cell
        startTimeView = inflater.inflate(R.layout.plan_time_start_time, container, false);
        startTimeView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        startTimeView.setOnClickListener(v -> onStartTimeClicked(v));
        startTimeText = (TextView) ViewUtils.findView(startTimeView,R.id.plan_time_start_time);

        // End time cell
        endTimeView = inflater.inflate(R.layout.plan_time_end_time, container, false);
        endTimeView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        endTimeView.setOnClickListener(v -> onEndTimeClicked(v));
        endTimeText = (TextView) ViewUtils.findView(endTimeView,R.id.plan_time_end_time);

        // Type View
        typeView = inflater.inflate(R.layout.plan_time_type, container, false);
        typeView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        typeSpinner = new SpinnerHelper(ViewUtils.findView(typeView,R.id.time_type_spinner));
        // Each selection writes the type into planTime and reapplies the category flags for that
        // type.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                planTime.setTimeType(timeTypeValues[pos]);
                applyTimeTypeToCategories(timeTypeValues[pos].equals("service"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        int timeTypeNamesResId = serviceTimesDisabled ? R.array.plan_time_type_names_no_service : R.array.plan_time_type_names;
        ArrayAdapter<CharSequence> timeTypeSpinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                timeTypeNamesResId, R.layout.plan_time_spinner_item);
        timeTypeSpinnerAdapter.setDropDownViewResource(R.layout.plan_time_spinner_dropdown_item);
        typeSpinner.setAdapter(timeTypeSpinnerAdapter);

        // Assigned to teams cell
        assignedTeamsView = inflater.inflate(R.layout.plan_time_assigned_teams, container, false);
        assignedTeamsView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // Reminder cell
        reminderSectionView = inflater.inflate(R.layout.plan_time_reminder_time_section, container, false);
        reminderSectionView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        reminderInfoText = (TextView)ViewUtils.findView(reminderSectionView,R.id.reminder_time_info);

        // Future plans options
        TextView futurePlansNote = (TextView)ViewUtils.findView(view,R.id.future_plans_action_note);
        if (inEditMode) {
            futurePlansNote.setText(getResources().getString(R.string.plan_time_update_in_future_plans_note_text));
        } else {
            futurePlansNote.setText(getResources().getString(R.string.plan_time_create_in_future_plans_note_text));
        }
        futurePlansSection = ViewUtils.findView(view,R.id.update_future_plans_section_container);
        // Hidden until loader 3 reports a weekly service type.
        futurePlansSection.setVisibility(View.GONE);

        updateFuturePlansCheckBox = (CheckBox)ViewUtils.findView(view, R.id.update_in_future_plans_checkbox);
        // The saved value is applied before the listener is attached.
        updateFuturePlansCheckBox.setChecked(updateInFuturePlans);
        updateFuturePlansCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                onUpdateFuturePlansChecked(buttonView,isChecked));

        // Edit Items options (update existing scheduled people changes)
        updateExistingCheckBox = (CheckBox)ViewUtils.findView(view, R.id.update_existing_scheduled_people_checkbox);
        updateExistingCheckBox.setChecked(updateExistingScheduledPeople);
        updateExistingCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onUpdateExistingChecked(buttonView,isChecked));

        updateExistingSection = ViewUtils.findView(view,R.id.update_existing_scheduled_people_container);
        // Restores whether a category edit had already revealed this section.
        if (showUpdateExistingSection) {
            updateExistingSection.setVisibility(View.VISIBLE);
        } else {
            updateExistingSection.setVisibility(View.GONE);
        }

        processingIndicator = ViewUtils
                .findView(view, R.id.running_plan_time_processing_indicator);

        // Shown as the save item's action view while a save or delete runs.
        refreshProgressView = inflater.inflate(R.layout.refresh_progress_layout, container, false);

        return view;
    }

    /**
     * In edit mode the confirmed delete runs loader 4 against the server. A time still being
     * created has nothing on the server, so editing simply ends.
     */
    @Subscribe
    public void onDeletePlanTimeConfirmationEvent(DeletePlanTimeConfirmationEvent event) {
        if (inEditMode) {
            LoaderManager.getInstance(this).restartLoader(4,null,deleteLoaderCallbacks);
        } else {
            getScopedBus().post(new PlanTimeEditingCompleteEvent());
        }
    }

    @Subscribe
    public void onInitiatePlanTimeDelete(InitiatePlanTimeDeleteEvent event) {
        initiateDelete();
    }

    /**
     * Reached both from the bus and directly from the save menu item.
     */
    @Subscribe
    public void onInitiatePlanTimeSave(InitiatePlanTimeSaveEvent event) {
        savePlanTime();
    }

    /**
     * Save and delete go through the same handlers as their bus events.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                onInitiatePlanTimeSave(new InitiatePlanTimeSaveEvent());
                return true;
            case R.id.delete:
                onInitiatePlanTimeDelete(new InitiatePlanTimeDeleteEvent());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Keeps each time of day and moves both start and end to the chosen year, month and day, read
     * in the organization's zone. Both values are written back in the API pattern, and the texts
     * are then refreshed.
     */
    @Subscribe
    public void onPlanTimeDateSetEvent(PlanTimeDateSetEvent event) {
        String startsAt;
        String endsAt;

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.US);
        calendar.setTime(ApiDateUtils.parseApiDate(planTime.getStartsAt(),Locale.US,true));

        calendar.set(event.year,event.month,event.dayOfMonth);
        startsAt = ApiDateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US,true);

        calendar.setTime(ApiDateUtils.parseApiDate(planTime.getEndsAt(),Locale.US,true));

        calendar.set(event.year,event.month,event.dayOfMonth);
        endsAt = ApiDateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US,true);

        planTime.setStartsAt(startsAt);
        planTime.setEndsAt(endsAt);

        updateDateAndTimeTexts();
    }

    @Subscribe
    public void onPlanTimeNameSelected(PlanTimeNameSelectedEvent event) {
        EditPlanTimeNameFragment
                .newInstance(planTime.getPlanId(), planTime.getId(), event.name)
                .show(getChildFragmentManager(), EditPlanTimeNameFragment.TAG);
    }

    /**
     * A start event sets the start's hour and minute and also the end pair, which the listener may
     * already have clamped. An end event changes only the end.
     */
    @Subscribe
    public void onPlanTimeTimeSetEvent(PlanTimeTimeSetEvent event) {
        String startsAt;
        String endsAt;

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.US);

        if (event.isStartTime) {
            // startTime was clicked
            calendar.setTime(ApiDateUtils.parseApiDate(planTime.getStartsAt(), Locale.US, true));
            calendar.set(Calendar.HOUR_OF_DAY, event.hourOfDay);
            calendar.set(Calendar.MINUTE, event.minute);
            startsAt = ApiDateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US, true);
            calendar.setTime(ApiDateUtils.parseApiDate(planTime.getEndsAt(),Locale.US,true));
            calendar.set(Calendar.HOUR_OF_DAY, event.endHourOfDay);
            calendar.set(Calendar.MINUTE, event.endMinute);
            endsAt = ApiDateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US, true);
            planTime.setStartsAt(startsAt);
            planTime.setEndsAt(endsAt);
        } else {
            // endTime was clicked
            calendar.setTime(ApiDateUtils.parseApiDate(planTime.getEndsAt(), Locale.US, true));
            calendar.set(Calendar.HOUR_OF_DAY, event.hourOfDay);
            calendar.set(Calendar.MINUTE, event.minute);
            endsAt = ApiDateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US, true);
            planTime.setEndsAt(endsAt);
        }

        updateDateAndTimeTexts();
    }

    /**
     * While either operation runs, save shows the progress view and delete is disabled. Otherwise
     * both return to normal. Missing items are skipped.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (isSaving || isDeleting) {
            MenuItem saveItem = menu.findItem(R.id.save);
            if (saveItem != null) {
                saveItem.setActionView(refreshProgressView);
            }
            MenuItem deleteItem = menu.findItem(R.id.delete);
            if (deleteItem != null) {
                deleteItem.setEnabled(false);
            }
        } else {
            MenuItem saveItem = menu.findItem(R.id.save);
            if (saveItem != null) {
                saveItem.setActionView(null);
            }
            MenuItem deleteItem = menu.findItem(R.id.delete);
            if (deleteItem != null) {
                deleteItem.setEnabled(true);
            }
        }
    }

    /**
     * Restored picker dialogs do not keep their click listeners, so they are attached again here.
     * The picker fields are rebound too, and they become null when no picker is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null && showOptionsMenuItems) {
            actionBarController.setTitleResource(R.string.plan_time_title);
        }
        MaterialDatePicker datePicker = (MaterialDatePicker) getChildFragmentManager().findFragmentByTag("date_selection_tag");
        if (datePicker != null) {
            datePicker.addOnPositiveButtonClickListener(datePickedListener);
        }
        startTimePicker = (MaterialTimePicker) getChildFragmentManager().findFragmentByTag("start_time_selection_tag");
        if (startTimePicker != null) {
            startTimePicker.addOnPositiveButtonClickListener(startTimeClickListener);
        }
        endTimePicker = (MaterialTimePicker) getChildFragmentManager().findFragmentByTag("end_time_selection_tag");
        if (endTimePicker != null) {
            endTimePicker.addOnPositiveButtonClickListener(endTimeClickListener);
        }
    }

    /**
     * Saves every field that onCreate and onCreateView read back, including the running flags that
     * let onViewCreated reconnect loaders.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_SAVED_PLAN_TIME, planTime);
        outState.putBoolean(KEY_SAVED_UPDATE_IN_FUTURE_PLANS, updateInFuturePlans);
        outState.putBoolean(KEY_SAVED_UPDATE_EXISTING_SCHEDULED_PEOPLE, updateExistingScheduledPeople);
        outState.putBoolean(KEY_SAVED_SAVING_PLAN_TIME, isSaving);
        outState.putBoolean(KEY_SAVED_DELETING_PLAN_TIME, isDeleting);
        outState.putParcelableArrayList(KEY_SAVED_CATEGORIES, categories);
        outState.putBoolean(KEY_SAVED_NON_PLAN_TIME_DATA_MODIFIED, nonPlanTimeDataModified);
        outState.putParcelable(KEY_SAVED_ORIGINAL_PLAN_TIME, originalPlanTime);
        outState.putBoolean(KEY_SAVED_IN_EDIT_MODE, inEditMode);
        outState.putBoolean(KEY_SAVED_SHOW_UPDATE_EXISTING_SCHEDULED_PEOPLE_SECTION, showUpdateExistingSection);
    }

    /**
     * Applied only when both the plan id and the plan time id match this screen's plan time.
     */
    @Subscribe
    public void onUpdatePlanTimeName(UpdatePlanTimeNameEvent event) {
        if (event.planId == planTime.getPlanId() && event.planTimeId == planTime.getId()) {
            planTime.setName(event.name);
            updateNameText();
            hideKeyboard();
        }
    }

    /**
     * The organization settings are read before anything is formatted, because
     * updateDateAndTimeTexts and the pickers need timeZoneId and the format flags.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        use24HourFormat = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        dateFormatType = organizationDataHelper.getOrganizationDateFormat(getActivity());
        timeZoneId = organizationDataHelper.getOrganizationTimeZone(getActivity());

        String reminderHelperText;
        if (use24HourFormat) {
            // The example time in the reminder note follows the organization's 24-hour or 12-hour
            // setting.
            reminderHelperText = String.format(getResources().getString(R.string.plan_time_category_reminder_note_text),"10:00");
        } else {
            reminderHelperText = String.format(getResources().getString(R.string.plan_time_category_reminder_note_text),"10:00am");
        }
        reminderInfoText.setText(reminderHelperText);

        // Built after onCreateView has restored the categories, so the adapter wraps the current
        // list. It shares the names map that the service-time loader fills.
        categoriesAdapter = new PlanTimeCategoriesListAdapter(getActivity(), 0,0, categories, categoryCheckedListener, categoryClickListener, categoryMoreClickListener, regularServiceTimeNames);

        sectionAdapter = new MergeAdapter();
        sectionAdapter.addView(nameView);
        sectionAdapter.addView(dateView);
        sectionAdapter.addView(startTimeView);
        sectionAdapter.addView(endTimeView);
        sectionAdapter.addView(typeView);
        sectionAdapter.addView(assignedTeamsView);
        // The assigned-teams header stays hidden until the categories loader delivers at least one
        // category.
        sectionAdapter.setActive(assignedTeamsView,false);
        sectionAdapter.addAdapter(categoriesAdapter);
        sectionAdapter.addView(reminderSectionView);
        setListAdapter(sectionAdapter);

        updateDateAndTimeTexts();
        selectTimeTypeSpinner();

        // Starts the chain in which loader 2 leads to loader 0, alongside loader 3 for the
        // future-plans section.
        LoaderManager.getInstance(this).initLoader(2,null,regularServiceTimesLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(3,null,serviceTypeLoaderCallbacks);
        // reconnect to a save or delete that was running before recreation
        if (isSaving || isDeleting) {
            // Re-attaches to the running operation. Its onLoadFinished will clear the flag and
            // unlock the screen.
            processingIndicator.setVisibility(View.VISIBLE);
            if (isSaving) {
                LoaderManager.getInstance(this).initLoader(1,null,saveLoaderCallbacks);
            } else {
                LoaderManager.getInstance(this).initLoader(4,null,deleteLoaderCallbacks);
            }
        }
        // Categories are loaded once per fresh creation, not on every recreation.
        if (savedInstanceState == null) {
            // Asks the service helper to load the plan's person categories only on a fresh
            // creation, not after recreation.
            apiServiceHelper.loadPlanPersonCategories(getActivity(),serviceTypeId, true);
        }
    }

    /**
     * A new time always counts as unsaved. An edited time counts as unsaved when its categories
     * changed or planTime differs from the snapshot. Reading the name first means typed text
     * counts, and it also writes that text into planTime.
     */
    @Override
    public boolean hasUnsavedChanges() {
        readNameFromView();
        return !inEditMode || isModified() || !PlanTimeEditorHelper.arePlanTimesEqual(planTime, originalPlanTime);
    }
}
