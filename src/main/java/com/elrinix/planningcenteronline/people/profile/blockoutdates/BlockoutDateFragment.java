/*
 * Edits one availability conflict (a blockout) in place. Pickers and selection dialogs post events
 * on the scoped bus, and the @Subscribe handlers write each chosen value back into conflict as a
 * UTC timestamp string. They also keep the end from falling before the start, then refresh the
 * matching labels. Household members come from a view model scoped to the parent fragment, which
 * keeps the selected person IDs across recreation. Saving first runs loader 0 to fetch schedule
 * conflicts, and only an empty result chains into loader 1 (add) or loader 2 (update); loader 3
 * deletes and loader 4 looks up a linked account. The in-flight loader flags are saved with the
 * instance state and resumed in onViewCreated.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.loaders.PersonScheduleBetweenDatesLoader;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutConflictsUpdatedEvent;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutDateDateSetEvent;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutDateEditingCompleteEvent;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutDateTimeSetEvent;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutRepeatFrequencySelectedEvent;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutRepeatIntervalSelectedEvent;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutRepeatPeriodSelectedEvent;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutRepeatUntilDateSetEvent;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutRepeatUntilSelectedEvent;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutSaveErrorConfirmationEvent;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.DeleteBlockoutDateConfirmationEvent;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.ShowBlockoutConflictsEvent;
import com.elrinix.planningcenteronline.views.ExtendedEditText;
import com.elrinix.planningcenteronline.views.ImageViewAwareFixed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.squareup.otto.Subscribe;

/**
 * The edited conflict and the isEditing, isSaving, isAdding, isUpdating and isDeleting flags are
 * not declared here and come from BlockoutFragmentBase, as do the add, update and delete loader
 * callbacks. This class supplies the form, the date and time rules, the household selection and
 * the conflict check that runs before every save.
 */
public class BlockoutDateFragment extends BlockoutFragmentBase {

    public static final String TAG = BlockoutDateFragment.class.getSimpleName();

    /**
     * Argument keys read back in onCreate. EXTRA_HOUSEHOLD_MODE carries the isSaving flag passed
     * to newInstance, and that flag decides whether household members are loaded.
     */
    private static final String EXTRA_AVAILABILITY_CONFLICT = "availability_conflict";
    private static final String EXTRA_IN_EDIT_MODE = "in_edit_mode";
    private static final String EXTRA_HOUSEHOLD_MODE = "household_mode";

    /**
     * Key under which onSaveInstanceState stores the edited conflict. onCreateView prefers it over
     * the argument copy, so edits made before recreation are kept.
     */
    private static final String SAVED_AVAILABILITY_CONFLICT = "saved_" + EXTRA_AVAILABILITY_CONFLICT;

    /**
     * Parallel to REPEAT_FREQUENCY_LABELS: the same index picks the stored value and its label.
     * indexOfRepeatFrequency maps a null or unknown value to index 0, "no_repeat".
     */
    private static final String[] REPEAT_FREQUENCY_VALUES = new String[] {
            "no_repeat",
            "every_1",
            "every_2",
            "every_3",
            "every_4",
            "every_5",
            "every_6",
            "every_7",
            "every_8",
    };

    private static final String[] REPEAT_FREQUENCY_LABELS = new String[] {
            "Does not repeat",
            "Every",
            "Every two",
            "Every three",
            "Every four",
            "Every five",
            "Every six",
            "Every seven",
            "Every eight",
    };

    /**
     * REPEAT_PERIOD_VALUES and both label arrays share indices. The singular labels are used only
     * when the frequency is "every_1", so "every_2" with "monthly" reads "months".
     */
    private static final String[] REPEAT_PERIOD_VALUES = new String[] {
            "daily",
            "weekly",
            "monthly",
            "yearly"
    };

    private static final String[] REPEAT_PERIOD_SINGULAR_LABELS = new String[] {
            "day",
            "week",
            "month",
            "year"
    };

    private static final String[] REPEAT_PERIOD_PLURAL_LABELS = new String[] {
            "days",
            "weeks",
            "months",
            "years"
    };

    /**
     * showRepeatIntervalDialog indexes this array with BlockoutDatesUtils.weekOfMonthIndex for the
     * start date to offer the week-of-month choice. updateRepeatIntervalText accepts every one of
     * these five values.
     */
    private static final String[] WEEK_OF_MONTH_VALUES= new String[] {
            "week_of_month_1",
            "week_of_month_2",
            "week_of_month_3",
            "week_of_month_4",
            "week_of_month_last"
    };

    /**
     * Index 0 means no end to the repetition (repeatUntil null) and index 1 means a stored end
     * date. onBlockoutRepeatUntilSelected compares against index 0, and updateRepeatUntilText
     * shows these values directly as the row text.
     */
    private static final String[] REPEAT_UNTIL_VALUES= new String[] {
            "forever",
            "until"
    };

    private static final String[] REPEAT_UNTIL_LABELS= new String[] {
            "forever",
            "until"
    };

    /**
     * Saved-state key for gettingPersonSchedule, which is true while the conflicts loader (id 0)
     * is running.
     */
    private static final String SCHEDULES_BETWEEN_DATES_CONFLICTS_LOADER_STATE_KEY = "getting_person_schedule_between_dates";
    private static final String SAVED_SCHEDULES_BETWEEN_DATES_CONFLICTS_LOADER_STATE_KEY = "saved_" + SCHEDULES_BETWEEN_DATES_CONFLICTS_LOADER_STATE_KEY;

    /**
     * Obtained from the parent fragment in onCreate. It owns the selected member ID list and the
     * household-mode flag, so both outlive this fragment instance.
     */
    private BlockoutDateViewModel viewModel;

    @BindView(R.id.all_day) protected CompoundButton allDayToggle;

    @BindView(R.id.start_date_container) protected View startDateContainer;
    @BindView(R.id.start_date) protected TextView startDate;
    @BindView(R.id.start_time_container) protected View startTimeContainer;
    @BindView(R.id.start_time) protected TextView startTime;

    @BindView(R.id.blockout_shared_container) protected View sharedContainer;
    @BindView(R.id.blockout_linked_accounts_toggle) protected View linkedAccounts;
    @BindView(R.id.blockout_this_account_toggle) protected View thisAccount;

    @BindView(R.id.repeat_frequency) protected TextView repeatFrequency;

    @BindView(R.id.repeat_period) protected TextView repeatPeriod;

    @BindView(R.id.repeat_interval) protected TextView repeatInterval;

    @BindView(R.id.repeat_until) protected TextView repeatUntil;
    @BindView(R.id.repeat_until_date) protected TextView repeatUntilEnd;

    @BindView(R.id.end_date_container) protected View endDateContainer;
    @BindView(R.id.end_date) protected TextView endDate;
    @BindView(R.id.end_time_container) protected View endTimeContainer;
    @BindView(R.id.end_time) protected TextView endTime;

    @BindView(R.id.reason) protected ExtendedEditText reason;

    @BindView(R.id.blockout_toggle_household_member_avatar) protected ImageView groupToggleMyAvatar;

    @BindView(R.id.blockout_group_options_container) protected View groupOptionsContainer;
    @BindView(R.id.blockout_group_my_blockout_toggle) protected View myBlockoutToggle;
    @BindView(R.id.blockout_group_household_toggle) protected View householdBlockoutToggle;
    @BindView(R.id.group_household_toggle_recyclerview) protected RecyclerView groupHouseholdToggleRecyclerView;
    /**
     * Both adapters are built in onViewCreated over the same householdMembers list. Filling that
     * list and notifying an adapter is enough to redraw whichever row is visible.
     */
    private BlockoutDateHouseholdGroupMembersRecyclerAdapter groupMembersAdapter;

    @BindView(R.id.blockout_household_summary_section) protected View blockoutHouseholdSummarySection;

    @BindView(R.id.selected_household_members_count) protected TextView selectedHouseholdMembersCount;
    @BindView(R.id.household_filter_recycler_view) protected RecyclerView householdFilterRecyclerView;
    private BlockoutDateHouseholdMembersRecyclerAdapter householdMembersAdapter;

    /**
     * Helpers are taken from the shared factories when the fragment is constructed. The base class
     * reaches them through the get...() overrides in the helpers region.
     */
    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected LinkedAccountsDataHelper linkedAccountsDataHelper = OrganizationDataHelperFactory.getInstance().getLinkedAccountsDataHelper();
    protected HouseholdMembersDataHelper householdMembersDataHelper = PeopleDataHelperFactory.getInstance().getHouseholdMembersDataHelper();

    /**
     * True while loader 0 checks for schedule conflicts. It drives the menu progress view and
     * editingBlocker, and it is saved so the check resumes after recreation.
     */
    private boolean gettingPersonSchedule = false;

    /**
     * Organization display settings read in onViewCreated before any label is formatted. A
     * dateFormatStyle of 2 switches the date labels to day-before-month order.
     */
    private boolean use24HourFormat;
    private int dateFormatStyle;

    /**
     * Members shown in the visible household list. onHouseholdMembersLoaded clears and refills it,
     * and both recycler adapters hold this same instance.
     */
    private final ArrayList<HouseholdMember> householdMembers = new ArrayList<>();

    /**
     * Set by the linked-account loader (id 4). updateSharedContainer shows the share choice only
     * when this is true.
     */
    private boolean hasLinkedAccount = false;

    private View progressView;

    /**
     * ID of the signed-in person from peopleDataHelper. It is compared with conflict.getPersonId()
     * wherever the UI depends on who owns the blockout.
     */
    private int currentPersonId;

    /**
     * Held as fields so onResume can attach the same listener instance to a picker restored by tag
     * after recreation, as well as to the pickers created in showDatePicker.
     */
    private final MaterialPickerOnPositiveButtonClickListener<Long> startDateListener = selection -> onStartDateSelected(selection);

    private final MaterialPickerOnPositiveButtonClickListener<Long> endDateListener = selection -> onEndDateSelected(selection);

    private final MaterialPickerOnPositiveButtonClickListener<Long> repeatUntilDateListener = selection -> onRepeatUntilDateSelected(selection);

    /**
     * Reads the chosen hour and minute from startTimePicker. showTimePicker or onResume must have
     * pointed that field at the picker that was confirmed.
     */
    private final View.OnClickListener startTimeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            getScopedBus().post(new BlockoutDateTimeSetEvent(startTimePicker.getHour(), startTimePicker.getMinute(), true));
        }
    };
    private final View.OnClickListener endTimeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            getScopedBus().post(new BlockoutDateTimeSetEvent(endTimePicker.getHour(), endTimePicker.getMinute(), false));
        }
    };

    /**
     * Back-key handling for the reason field; see onReasonKey.
     */
    private final View.OnKeyListener keyListener = (v, keyCode, event) -> onReasonKey(v, keyCode, event);

    /**
     * Kept because the time click listeners read their result from these pickers. Each show and
     * each resume reassigns them.
     */
    private MaterialTimePicker startTimePicker;
    private MaterialTimePicker endTimePicker;

    //region Listeners

    // Selected dates arrive as UTC midnight milliseconds
    private void onStartDateSelected(Long selection)
    {
        // The GMT calendar turns the UTC-midnight selection back into the calendar date that was
        // tapped. Reading it in a zone west of UTC would give the previous day. The event handler
        // then applies that date in the conflict's own zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"), Locale.US);
        cal.setTimeInMillis(selection);
        getScopedBus().post(new BlockoutDateDateSetEvent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), true));
    }

    private void onEndDateSelected(Long selection)
    {
        // Same conversion as for the start date; the false flag makes the handler update the end.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"), Locale.US);
        cal.setTimeInMillis(selection);
        getScopedBus().post(new BlockoutDateDateSetEvent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), false));
    }

    private void onRepeatUntilDateSelected(Long selection)
    {
        // Same conversion; onBlockoutRepeatUntilDateSet then moves a date earlier than the start
        // day up to the start day.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"), Locale.US);
        cal.setTimeInMillis(selection);
        getScopedBus().post(new BlockoutRepeatUntilDateSetEvent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
    }

    // Start View.OnClickListeners

    private void onStartDateClicked(View v)
    {
        // Both timestamps are passed. showDatePicker uses the flag to choose which date is
        // preselected, and constrains only the end picker.
        showDatePicker(conflict.getStartsAt(), conflict.getEndsAt(), true);
    }

    private void onStartTimeClicked(View v)
    {
        // The picker opens on the stored start time as seen in the conflict's time zone.
        showTimePicker(conflict.getStartsAt(), true);
    }

    private void onEndDateClicked(View v)
    {
        showDatePicker(conflict.getStartsAt(), conflict.getEndsAt(), false);
    }

    private void onEndTimeClicked(View v)
    {
        showTimePicker(conflict.getEndsAt(), false);
    }

    private void onLinkedAccountClicked(View v)
    {
        // Updates the toggle UI and the conflict's share flag together. updateSharedContainer
        // later re-selects the toggles from conflict.isShare().
        setShareSelected(true);
        conflict.setShare(true);
    }

    private void onThisAccountClicked(View v)
    {
        setShareSelected(false);
        conflict.setShare(false);
    }

    private void onRepeatFrequencyClicked(View v)
    {
        showRepeatFrequencyDialog();
    }

    private void onRepeatPeriodClicked(View v)
    {
        showRepeatPeriodDialog();
    }

    private void onRepeatIntervalClicked(View v)
    {
        showRepeatIntervalDialog();
    }

    private void onRepeatUntilClicked(View v)
    {
        showRepeatUntilDialog();
    }

    private void onRepeatUntilDateClicked(View v)
    {
        // The stored repeat-until value is date-only, so it is reformatted into the API timestamp
        // pattern that showRepeatUntilDatePicker parses with parseApiDate.
        showRepeatUntilDatePicker(ApiDateUtils.formatRepeatUntilDate(conflict.getRepeatUntil(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US));
    }

    private void onMyBlockoutClicked(View view)
    {
        // "My blockout" sets applyToGroup to false and the household toggle sets it to true. The
        // delete confirmation receives this flag.
        setMyBlockoutSelected(true);
        conflict.setApplyToGroup(false);
    }

    private void onHouseholdBlockoutClicked(View view)
    {
        setMyBlockoutSelected(false);
        conflict.setApplyToGroup(true);
    }

    private void onAllDayToggled(CompoundButton cb, boolean isAllDay)
    {
        // Turning all-day on hides both time rows and pins the stored times to the all-day values.
        if(isAllDay)
        {
            startTimeContainer.setVisibility(View.GONE);
            endTimeContainer.setVisibility(View.GONE);
            conflict.setToAllDayStartAndEndTime();
            updateStartTimeText();
            updateEndTimeText();
        }
        else
        {
            // When turning all-day off, default start and end times replace the range only if it
            // still holds the all-day values. This keeps the time rows from showing the all-day
            // bounds.
            if(conflict.isAvailabilityConflictAllDay())
            {
                conflict.setToDefaultStartAndEndTime();
                updateStartTimeText();
                updateEndTimeText();
            }
            startTimeContainer.setVisibility(View.VISIBLE);
            endTimeContainer.setVisibility(View.VISIBLE);
        }
    }

    private void onReasonFocusChanged(View v, boolean hasFocus)
    {
        // The reason is copied into the conflict when the field loses focus. saveBlockout copies
        // it again in case focus never left.
        if(!hasFocus)
        {
            conflict.setReason(reason.getText().toString());
        }
    }

    //endregion

    public static BlockoutDateFragment newInstance(AvailabilityConflict conflict, boolean isEditing, boolean isSaving)
    {
        // isSaving is stored under EXTRA_HOUSEHOLD_MODE, and onCreate reads it back into isSaving.
        BlockoutDateFragment f = new BlockoutDateFragment();

        Bundle b = new Bundle();
        b.putParcelable(EXTRA_AVAILABILITY_CONFLICT, conflict);
        b.putBoolean(EXTRA_IN_EDIT_MODE, isEditing);
        b.putBoolean(EXTRA_HOUSEHOLD_MODE, isSaving);
        f.setArguments(b);

        return f;
    }

    public BlockoutDateFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments give the initial state. After recreation, onCreateView swaps in the saved copy
        // of the conflict.
        conflict = getArguments().getParcelable(EXTRA_AVAILABILITY_CONFLICT);
        isEditing = getArguments().getBoolean(EXTRA_IN_EDIT_MODE);
        isSaving = getArguments().getBoolean(EXTRA_HOUSEHOLD_MODE);
        currentPersonId = peopleDataHelper.getCurrentPersonId(getActivity());

        getScopedBus().register(this);

        if(savedInstanceState == null)
        {
            // Only on first creation does a group household conflict default to applying to the
            // group. After recreation, the saved conflict keeps the user's choice.
            if(conflict.isGroupHouseholdAvailabilityConflict())
            {
                conflict.setApplyToGroup(true);
            }
        }

        // getParentFragment() must be non-null here. Keying the view model to the parent keeps the
        // selected member IDs and the household mode across this fragment's recreation.
        viewModel = new ViewModelProvider(getParentFragment()).get(BlockoutDateViewModel.class);

        // Members load only when saving and the blockout is the current person's or a group
        // household one. LiveData delivers only to an active observer, which is after
        // onViewCreated has created both adapters used by onHouseholdMembersLoaded.
        if(isSaving && (conflict.getPersonId() == currentPersonId || conflict.isGroupHouseholdAvailabilityConflict()))
        {
            viewModel.getHouseholdMembers(currentPersonId, householdMembersDataHelper).observe(this, (households) ->
            {
                onHouseholdMembersLoaded(households);
            });
        }
    }

    private void onHouseholdMembersLoaded(List<HouseholdMember> members)
    {
        // The list is cleared on every delivery, so a repeated result replaces the old rows
        // instead of adding to them.
        householdMembers.clear();
        if(members != null && members.size() > 0)
        {
            // A new blockout gets a preselected set of members.
            if(!isEditing)
            {
                // householdMode marks the selection as already seeded. The view model outlives
                // recreation, so a later delivery keeps the user's edits instead of reseeding. The
                // seed is every member included in the filter whose schedule may be managed, with
                // duplicates skipped.
                if(!viewModel.isHouseholdMode())
                {
                    for(HouseholdMember hm : members)
                    {
                        if(hm.isIncludedInFilter())
                        {
                            if(hm.isScheduleManageePermissionAllowed())
                            {
                                if(!viewModel.getSelectedMemberIds().contains(hm.getPersonId()))
                                {
                                    viewModel.getSelectedMemberIds().add(hm.getPersonId());
                                }
                            }
                        }
                    }

                    // If no member qualified, the current person alone is selected, so the save
                    // has at least one person.
                    if(viewModel.getSelectedMemberIds().size() == 0)
                    {
                        viewModel.getSelectedMemberIds().add(currentPersonId);
                    }

                    viewModel.setHouseholdMode(true);
                }

                // A household made up of only the current person gets no member picker; only the
                // share row may appear.
                if(members.size() == 1 && members.get(0).getPersonId() == currentPersonId)
                {
                    updateSharedContainer();
                    blockoutHouseholdSummarySection.setVisibility(View.GONE);
                }
                else
                {
                    // Otherwise, only members whose schedules can be managed are listed, and their
                    // selected flags are then synced from the view model.
                    for(HouseholdMember hm : members)
                    {
                        if(hm.isScheduleManageePermissionAllowed())
                        {
                            householdMembers.add(hm);
                        }
                    }
                    refreshHouseholdSelection();
                    blockoutHouseholdSummarySection.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // When editing, the selection is seeded once from the conflict's group person IDs.
                if(!viewModel.isHouseholdMode())
                {
                    for(HouseholdMember hm : members)
                    {
                        if(conflict.getGroupPersonIds().contains(hm.getPersonId()))
                        {
                            if(!viewModel.getSelectedMemberIds().contains(hm.getPersonId()))
                            {
                                viewModel.getSelectedMemberIds().add(hm.getPersonId());
                            }
                        }
                    }

                    viewModel.setHouseholdMode(true);
                }

                // Only members in the conflict's group are listed. The current person's thumbnail
                // fills the avatar beside the group toggles.
                for(HouseholdMember hm : members)
                {
                    if(conflict.getGroupPersonIds().contains(hm.getPersonId()))
                    {
                        householdMembers.add(hm);
                        if(hm.getPersonId() == currentPersonId)
                        {
                            eventBus.displayImage(hm.getPhotoThumbnailUrl(), new ImageViewAwareFixed(groupToggleMyAvatar));
                        }
                    }
                }
                groupMembersAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            // With no members returned, the current person alone is selected and the household
            // summary stays hidden.
            if(viewModel.getSelectedMemberIds().size() == 0)
            {
                viewModel.getSelectedMemberIds().add(currentPersonId);
            }
            updateSharedContainer();
            blockoutHouseholdSummarySection.setVisibility(View.GONE);
        }
    }

    //region Event Bus

    @Subscribe
    public void onBlockoutDateDateSetEvent(BlockoutDateDateSetEvent e)
    {
        // Applies a picked date while keeping the stored time of day. The stored UTC timestamp is
        // parsed and viewed in the conflict's zone, its year, month and day are replaced, and the
        // result is written back in UTC.
        TimeZone tz = TimeZone.getTimeZone(conflict.getTimeZone());
        Calendar startCal = Calendar.getInstance(tz, Locale.US);
        Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone(conflict.getTimeZone()), Locale.US);
        Calendar repeatUntilCal = Calendar.getInstance(TimeZone.getTimeZone(conflict.getTimeZone()), Locale.US);
        if(e.isStartDate)
        {
            startCal.setTime(ApiDateUtils.parseApiDate(conflict.getStartsAt(), Locale.US, true));
            // Example: start on the 10th at 09:00, end on the 10th at 17:00. Picking the 12th
            // gives a start of the 12th at 09:00, which puts the end before the start. The end is
            // therefore copied from the start and, for an all-day blockout, moved to the all-day
            // end time.
            startCal.set(e.year, e.month, e.day);
            conflict.setStartsAt(ApiDateUtils.formatDateInZone(startCal.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US, "GMT+0000"));

            endCal.setTime(ApiDateUtils.parseApiDate(conflict.getEndsAt(), Locale.US, true));
            if(endCal.before(startCal))
            {
                endCal.setTime(startCal.getTime());
                if(conflict.isAvailabilityConflictAllDay())
                {
                    endCal.set(Calendar.HOUR_OF_DAY, AvailabilityConflict.getAvailabilityConflictAllDayEndTimeHour());
                    endCal.set(Calendar.MINUTE, AvailabilityConflict.getAvailabilityConflictAllDayEndTimeMinute());
                    endCal.set(Calendar.SECOND, AvailabilityConflict.getAvailabilityConflictAllDayEndTimeSecond());
                }
            }
            conflict.setEndsAt(ApiDateUtils.formatDateInZone(endCal.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US, "GMT+0000"));

            // An existing repeat-until date may not fall before the new start day. The start is
            // truncated to midnight first, so an until date on the start day itself is kept. An
            // earlier until date is replaced by the start day, stored date-only in the conflict's
            // zone.
            if(!TextUtils.isEmpty(conflict.getRepeatUntil()))
            {
                // puts start time to be 00:00:00
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 0);
                startCal.set(Calendar.SECOND, 0);

                repeatUntilCal.setTime(ApiDateUtils.parseDate(conflict.getRepeatUntil(), Locale.US, "yyyy-MM-dd", true));
                if(repeatUntilCal.before(startCal))
                {
                    conflict.setRepeatUntil(ApiDateUtils.formatDateInZone(startCal.getTime(), "yyyy-MM-dd", Locale.US, conflict.getTimeZone()));
                    updateRepeatUntilText();
                }
            }

            // The monthly interval label is refreshed because its ordinal day and weekday follow
            // the start date.
            updateStartDateText();
            updateEndDateText();
            updateEndTimeText();
            updateRepeatIntervalText(); // weekdays and monthdays
        }
        else
        {
            // End date: the picked date is applied to the stored end time. If that lands before
            // the start, the end becomes equal to the start.
            startCal.setTime(ApiDateUtils.parseApiDate(conflict.getStartsAt(), Locale.US, true));

            endCal.setTime(ApiDateUtils.parseApiDate(conflict.getEndsAt(), Locale.US, true));
            endCal.set(e.year, e.month, e.day);

            if(endCal.before(startCal))
            {
                endCal.setTime(startCal.getTime());
            }
            conflict.setEndsAt(ApiDateUtils.formatDateInZone(endCal.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US, "GMT+0000"));

            updateEndDateText();
            updateEndTimeText();
            updateRepeatIntervalText(); // weekdays and monthdays
        }
    }

    @Subscribe
    public void onDeleteBlockoutDateConfirmationEvent(DeleteBlockoutDateConfirmationEvent e)
    {
        // Delete uses loader id 3. onViewCreated restarts it with the same id when isDeleting was
        // saved.
        LoaderManager.getInstance(this).initLoader(3, null, deleteBlockoutCallbacks);
    }

    @Subscribe
    public void onGroupBlockoutAddErrorConfirmation(BlockoutSaveErrorConfirmationEvent e)
    {
        // Availability conflicts for this person are synced before editing ends.
        getApiServiceHelper().syncAvailabilityConflicts(getActivity(), conflict.getPersonId(), true);
        getScopedBus().post(new BlockoutDateEditingCompleteEvent());
    }

    @Subscribe
    public void onBlockoutDateTimeSetEvent(BlockoutDateTimeSetEvent event)
    {
        // Replaces only the hour and minute in the conflict's zone; the date and seconds are kept.
        TimeZone tz = TimeZone.getTimeZone(conflict.getTimeZone());
        Calendar cal = Calendar.getInstance(tz, Locale.US);
        if(event.isStartTime) // start time
        {
            cal.setTime(ApiDateUtils.parseApiDate(conflict.getStartsAt(), Locale.US, true));
            cal.set(Calendar.HOUR_OF_DAY, event.hour);
            cal.set(Calendar.MINUTE, event.minute);

            conflict.setStartsAt(ApiDateUtils.formatDateInZone(cal.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US, "GMT+0000"));

            Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone(conflict.getTimeZone()), Locale.US);
            endCal.setTime(ApiDateUtils.parseApiDate(conflict.getEndsAt(), Locale.US, true));

            // Example: start 09:00 and end 10:00 on the same day. Setting the start to 11:30 would
            // leave the end before it, so the end also becomes 11:30.
            if(endCal.before(cal))
            {
                endCal.setTime(cal.getTime());
            }
            conflict.setEndsAt(ApiDateUtils.formatDateInZone(endCal.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US, "GMT+0000"));

            updateStartTimeText();
            updateEndTimeText();
        }
        else // end time
        {
            // An end time earlier than the start is replaced by the start. Against a 09:00 start,
            // an end of 08:00 becomes 09:00, a zero-length range.
            cal.setTime(ApiDateUtils.parseApiDate(conflict.getEndsAt(), Locale.US, true));
            cal.set(Calendar.HOUR_OF_DAY, event.hour);
            cal.set(Calendar.MINUTE, event.minute);

            Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone(conflict.getTimeZone()), Locale.US);
            startCal.setTime(ApiDateUtils.parseApiDate(conflict.getStartsAt(), Locale.US, true));
            if(cal.before(startCal))
            {
                cal.setTime(startCal.getTime());
            }
            conflict.setEndsAt(ApiDateUtils.formatDateInZone(cal.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US, "GMT+0000"));

            updateEndTimeText();
        }
    }

    @Subscribe
    public void onBlockoutRepeatFrequencySelected(BlockoutRepeatFrequencySelectedEvent event)
    {
        // The frequency label is updated first because updateRepeatFrequencyText can clear the
        // period, interval and until values for "no_repeat". It can also default the period, which
        // the next two calls display.
        conflict.setRepeatFrequency(event.value);
        updateRepeatFrequencyText();
        updateRepeatPeriodText();
        updateRepeatUntilText();
    }

    @Subscribe
    public void onBlockoutRepeatIntervalSelected(BlockoutRepeatIntervalSelectedEvent event)
    {
        conflict.setRepeatInterval(event.value);
        updateRepeatIntervalText();
    }

    @Subscribe
    public void onBlockoutRepeatPeriodSelected(BlockoutRepeatPeriodSelectedEvent event)
    {
        // updateRepeatPeriodText also sets or clears the interval. "monthly" defaults it to
        // "exact_day_of_month", and any other period clears it.
        conflict.setRepeatPeriod(event.value);
        updateRepeatPeriodText();
    }

    @Subscribe
    public void onBlockoutRepeatUntilDateSet(BlockoutRepeatUntilDateSetEvent e)
    {
        // The until date is stored date-only in the conflict's zone and may not precede the start
        // day. Picking the 5th for a blockout that starts on the 12th stores the 12th.
        TimeZone tz = TimeZone.getTimeZone(conflict.getTimeZone());
        Calendar startCal = Calendar.getInstance(tz, Locale.US);
        startCal.setTime(ApiDateUtils.parseApiDate(conflict.getStartsAt(), Locale.US, true));
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);

        Calendar repeatUntilCal = Calendar.getInstance(TimeZone.getTimeZone(conflict.getTimeZone()), Locale.US);
        // Both calendars are set to 00:00:00 on their day, so an until date on the start day does
        // not compare as before it.
        repeatUntilCal.set(e.year, e.month, e.day, 0, 0, 0);
        if(repeatUntilCal.before(startCal))
        {
            repeatUntilCal.setTime(startCal.getTime());
        }

        // Only the date part is stored
        conflict.setRepeatUntil(ApiDateUtils.formatDateInZone(repeatUntilCal.getTime(), "yyyy-MM-dd", Locale.US, conflict.getTimeZone()));

        updateRepeatUntilText();
    }

    @Subscribe
    public void onBlockoutRepeatUntilSelected(BlockoutRepeatUntilSelectedEvent event)
    {
        // "forever" clears the until date. "until" keeps an existing date, or defaults to the
        // start day so the date row has a value to show.
        if(event.value.equals(REPEAT_UNTIL_VALUES[0]))
        {
            conflict.setRepeatUntil(null);
        }
        else
        {
            if(TextUtils.isEmpty(conflict.getRepeatUntil()))
            {
                TimeZone tz = TimeZone.getTimeZone(conflict.getTimeZone());
                Calendar startCal = Calendar.getInstance(tz, Locale.US);
                startCal.setTime(ApiDateUtils.parseApiDate(conflict.getStartsAt(), Locale.US, true));
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 0);
                startCal.set(Calendar.SECOND, 0);

                // Only the date part is stored
                conflict.setRepeatUntil(ApiDateUtils.formatDateInZone(startCal.getTime(), "yyyy-MM-dd", Locale.US, conflict.getTimeZone()));
            }
        }

        updateRepeatUntilText();
    }

    //endregion

    @Override
    protected void onInitialize()
    {
        // Reports this screen to AnalyticsManager when the base class initializes.
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), BlockoutDateFragment.class, "Blockout Date", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // These flags mirror the loaders in flight. onViewCreated uses them to reattach to the
        // same loader after recreation.
        outState.putParcelable(SAVED_AVAILABILITY_CONFLICT, conflict);
        outState.putBoolean(SAVED_SCHEDULES_BETWEEN_DATES_CONFLICTS_LOADER_STATE_KEY, gettingPersonSchedule);
        outState.putBoolean("saved_adding_blockout_date", isAdding);
        outState.putBoolean("saved_updating_blockout_date", isUpdating);
        outState.putBoolean("saved_deleting_blockout_date", isDeleting);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu provides the save and delete items that onOptionsItemSelected and
        // onPrepareOptionsMenu look up.
        inflater.inflate(R.menu.blockout_date, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // State is restored here, before the views are bound and filled from conflict, so the form
        // shows the edited values. A missing saved conflict leaves the one from the arguments.
        if(savedInstanceState != null)
        {
            AvailabilityConflict sacc = savedInstanceState.getParcelable(SAVED_AVAILABILITY_CONFLICT);
            if(sacc != null)
            {
                conflict = sacc;
            }
            gettingPersonSchedule = savedInstanceState.getBoolean(SAVED_SCHEDULES_BETWEEN_DATES_CONFLICTS_LOADER_STATE_KEY, false);
            isAdding = savedInstanceState.getBoolean("saved_adding_blockout_date", false);
            isUpdating = savedInstanceState.getBoolean("saved_updating_blockout_date", false);
            isDeleting = savedInstanceState.getBoolean("saved_deleting_blockout_date", false);
        }

        View view = inflater.inflate(R.layout.blockout_date, container, false);

        ButterKnife.bind(this, view);

        // The household summary and share rows start hidden. onHouseholdMembersLoaded and
        // updateSharedContainer show them when their conditions hold.
        blockoutHouseholdSummarySection.setVisibility(View.GONE);

        householdFilterRecyclerView.setFocusable(false);
        householdFilterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        householdFilterRecyclerView.setNestedScrollingEnabled(true);

        sharedContainer.setVisibility(View.GONE);

        linkedAccounts.setOnClickListener((v) -> onLinkedAccountClicked(v));
        thisAccount.setOnClickListener((v) -> onThisAccountClicked(v));

        // The my/household choice is offered only for a group household blockout owned by the
        // current person.
        if(conflict.isGroupHouseholdAvailabilityConflict() && conflict.getPersonId() == currentPersonId)
        {
            groupOptionsContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            groupOptionsContainer.setVisibility(View.GONE);
        }

        setMyBlockoutSelected(!conflict.isApplyToGroup());

        myBlockoutToggle.setOnClickListener((v) -> onMyBlockoutClicked(v));
        householdBlockoutToggle.setOnClickListener((v) -> onHouseholdBlockoutClicked(v));

        groupHouseholdToggleRecyclerView.setFocusable(false);
        groupHouseholdToggleRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        groupHouseholdToggleRecyclerView.setNestedScrollingEnabled(true);

        startDateContainer.setOnClickListener((v) -> onStartDateClicked(v));
        startTimeContainer.setOnClickListener((v) -> onStartTimeClicked(v));
        endDateContainer.setOnClickListener((v) -> onEndDateClicked(v));
        endTimeContainer.setOnClickListener((v) -> onEndTimeClicked(v));

        // The toggle is set before its listener is attached, so this initial state does not run
        // onAllDayToggled and does not reset the stored times.
        if(conflict.isAvailabilityConflictAllDay())
        {
            allDayToggle.setChecked(true);
            startTimeContainer.setVisibility(View.GONE);
            endTimeContainer.setVisibility(View.GONE);
        }
        else
        {
            allDayToggle.setChecked(false);
            startTimeContainer.setVisibility(View.VISIBLE);
            endTimeContainer.setVisibility(View.VISIBLE);
        }
        allDayToggle.setOnCheckedChangeListener((cb, isChecked) -> onAllDayToggled(cb, isChecked));

        reason.setText(conflict.getReason());
        reason.setOnKeyListener(keyListener);

        reason.setOnFocusChangeListener((v, hasFocus) -> onReasonFocusChanged(v, hasFocus));

        repeatFrequency.setOnClickListener((v) -> onRepeatFrequencyClicked(v));
        repeatPeriod.setOnClickListener((v) -> onRepeatPeriodClicked(v));
        repeatInterval.setOnClickListener((v) -> onRepeatIntervalClicked(v));
        repeatUntil.setOnClickListener((v) -> onRepeatUntilClicked(v));
        repeatUntilEnd.setOnClickListener((v) -> onRepeatUntilDateClicked(v));

        // Repeat settings are read-only while editing: every repeat control is disabled.
        if(isEditing)
        {
            repeatFrequency.setEnabled(false);
            repeatPeriod.setEnabled(false);
            repeatInterval.setEnabled(false);
            repeatUntil.setEnabled(false);
            repeatUntilEnd.setEnabled(false);
        }

        // Progress view that replaces the save action while an operation runs.
        progressView = inflater.inflate(R.layout.refresh_progress_layout, container, false);

        updateEditingState();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The delete item doubles as done. When editing it asks for delete confirmation; for a new
        // blockout it ends editing.
        switch(item.getItemId())
        {
            case R.id.delete:
                onDeleteOrDoneClicked();
                return true;
            case R.id.save:
                saveBlockout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // These cases mark when a blockout editing loader might be running
        if(gettingPersonSchedule || isAdding || isUpdating || isDeleting)
        {
            // While any operation runs, the spinner replaces the save action and delete is
            // disabled, so no second request starts from the menu.
            MenuItem doneItem = menu.findItem(R.id.save);
            if(doneItem != null)
            {
                MenuItemCompat.setActionView(doneItem, progressView);
            }

            MenuItem deleteItem = menu.findItem(R.id.delete);
            if(deleteItem != null)
            {
                deleteItem.setEnabled(false);
            }
        }
        else
        {
            // Clearing the action view restores the normal save button.
            MenuItem doneItem = menu.findItem(R.id.save);
            if(doneItem != null)
            {
                MenuItemCompat.setActionView(doneItem, null);
            }

            MenuItem deleteItem = menu.findItem(R.id.delete);
            if(deleteItem != null)
            {
                deleteItem.setEnabled(true);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Pickers are child fragments that the FragmentManager restores by tag. Listeners are
        // reattached here so a picker that was open during recreation reports to this instance.
        MaterialDatePicker startDatePickerDialog = (MaterialDatePicker)getChildFragmentManager().findFragmentByTag("start_date_selection_tag");
        if(startDatePickerDialog != null)
        {
            startDatePickerDialog.addOnPositiveButtonClickListener(startDateListener);
        }
        MaterialDatePicker endDatePickerDialog = (MaterialDatePicker)getChildFragmentManager().findFragmentByTag("end_date_selection_tag");
        if(endDatePickerDialog != null)
        {
            endDatePickerDialog.addOnPositiveButtonClickListener(endDateListener);
        }
        MaterialDatePicker untilDatePickerDialog = (MaterialDatePicker)getChildFragmentManager().findFragmentByTag("repeat_until_date_selection_tag");
        if(untilDatePickerDialog != null)
        {
            untilDatePickerDialog.addOnPositiveButtonClickListener(repeatUntilDateListener);
        }
        // Restored time pickers are also stored back into the fields, because their listeners read
        // the hour and minute from them.
        startTimePicker = (MaterialTimePicker) getChildFragmentManager().findFragmentByTag("start_time_selection_tag");
        if(startTimePicker != null)
        {
            startTimePicker.addOnPositiveButtonClickListener(startTimeListener);
        }
        endTimePicker = (MaterialTimePicker) getChildFragmentManager().findFragmentByTag("end_time_selection_tag");
        if(endTimePicker != null)
        {
            endTimePicker.addOnPositiveButtonClickListener(endTimeListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The formatting settings must be loaded before the update*Text calls below.
        use24HourFormat = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        dateFormatStyle = organizationDataHelper.getOrganizationDateFormat(getActivity());
        // For a new blockout owned by the current person, loader 4 looks up a linked account. A
        // new blockout for anyone else has sharing forced off.
        if(!isEditing)
        {
            if(conflict.getPersonId() == currentPersonId)
            {
                Bundle args = new Bundle();
                args.putInt("organization_id", organizationDataHelper.getCurrentOrganizationId(getActivity()));
                LoaderManager.getInstance(this).initLoader(4, args, linkedAccountLoaderCallbacks);
            }
            else
            {
                conflict.setShare(false);
            }
        }
        // Both adapters wrap the same householdMembers list. The member adapter routes taps to
        // householdMemberClickListener.
        householdMembersAdapter = new BlockoutDateHouseholdMembersRecyclerAdapter(householdMembers, householdMemberClickListener, eventBus);
        householdFilterRecyclerView.setAdapter(householdMembersAdapter);

        groupMembersAdapter = new BlockoutDateHouseholdGroupMembersRecyclerAdapter(householdMembers, eventBus);
        groupHouseholdToggleRecyclerView.setAdapter(groupMembersAdapter);

        updateStartDateText();
        updateStartTimeText();
        updateEndDateText();
        updateEndTimeText();
        updateRepeatFrequencyText();
        updateRepeatPeriodText();
        updateRepeatIntervalText();
        updateRepeatUntilText();

        // Resumes at most one in-flight operation, checked in this order: conflict check (0), add
        // (1), update (2), delete (3). initLoader with an existing id reconnects to that loader
        // instead of starting a new one.
        if(gettingPersonSchedule)
        {
            LoaderManager.getInstance(this).initLoader(0, null, conflictsLoaderCallbacks);
        }
        else if(isAdding)
        {
            LoaderManager.getInstance(this).initLoader(1, buildPeopleBundle(viewModel.getSelectedMemberIds()), addBlockoutCallbacks);
        }
        else if(isUpdating)
        {
            LoaderManager.getInstance(this).initLoader(2, null, updateBlockoutCallbacks);
        }
        else if(isDeleting)
        {
            LoaderManager.getInstance(this).initLoader(3, null, deleteBlockoutCallbacks);
        }
    }

    //region Helpers

    @Override
    ApiServiceHelper getApiServiceHelper()
    {
        return apiServiceHelper;
    }

    @Override
    HouseholdMembersDataHelper getHouseholdMembersDataHelper()
    {
        return householdMembersDataHelper;
    }

    @Override
    PeopleApi getPeopleApi()
    {
        return peopleApi;
    }

    @Override
    PeopleDataHelper getPeopleDataHelper()
    {
        return peopleDataHelper;
    }

    @Override
    void updateEditingState()
    {
        // The blocker is visible while any of the four operations runs and hidden otherwise.
        // Nothing happens when editingBlocker is null.
        if(editingBlocker != null)
        {
            if(gettingPersonSchedule || isAdding || isUpdating || isDeleting)
            {
                editingBlocker.setVisibility(View.VISIBLE);
            }
            else
            {
                editingBlocker.setVisibility(View.GONE);
            }
        }
    }

    private void updateEndDateText()
    {
        // Uses the same pattern choice as updateStartDateText. The day shown is the day in the
        // conflict's time zone, not the device's.
        String endDateFormat = "E MMM dd, yyyy";
        if(dateFormatStyle == 2)
        {
            endDateFormat = "E dd MMM, yyyy";
        }
        endDate.setText(ApiDateUtils.formatDateWithZone(conflict.getEndsAt(), endDateFormat, Locale.US, true, conflict.getTimeZone()));
    }

    private void updateEndTimeText()
    {
        // "hh:mm a" gives a 12-hour label such as "05:30 PM", and "HH:mm" gives "17:30".
        if(!use24HourFormat)
        {
            endTime.setText(ApiDateUtils.formatDateWithZone(conflict.getEndsAt(), "hh:mm a", Locale.US, true, conflict.getTimeZone()));
        }
        else
        {
            endTime.setText(ApiDateUtils.formatDateWithZone(conflict.getEndsAt(), "HH:mm", Locale.US, true, conflict.getTimeZone()));
        }
    }

    private void updateRepeatFrequencyText()
    {
        // An unknown value falls back to label 0, "Does not repeat".
        repeatFrequency.setText(REPEAT_FREQUENCY_LABELS[indexOfRepeatFrequency(conflict.getRepeatFrequency())]);
        // This also normalizes the conflict. "no_repeat" clears the period, interval and until,
        // while any repeat defaults a missing period to "weekly". onViewCreated calls this, so a
        // loaded conflict is normalized before any input.
        if("no_repeat".equals(conflict.getRepeatFrequency()))
        {
            conflict.setRepeatPeriod(null);
            conflict.setRepeatInterval(null);
            conflict.setRepeatUntil(null);
            repeatPeriod.setVisibility(View.GONE);
            repeatInterval.setVisibility(View.GONE);
        }
        else
        {
            if(conflict.getRepeatPeriod() == null)
            {
                conflict.setRepeatPeriod("weekly");
            }
            updateRepeatPeriodText();
            repeatPeriod.setVisibility(View.VISIBLE);
        }
    }

    private void updateRepeatIntervalText()
    {
        // Only monthly repeats carry an interval. A value not matched below leaves the text as it
        // was.
        if(conflict.getRepeatInterval() != null)
        {
            String repeatInterval = conflict.getRepeatInterval();
            switch (repeatInterval)
            {
                // A blockout within one calendar day reads "on the %s day" with the start's
                // ordinal, and one spanning days reads "from the %s to the %s". Days are compared
                // as MM/dd/yyyy strings in the conflict's zone.
                case "exact_day_of_month":
                    String startDate = conflict.getStartsAt();
                    String endDate = conflict.getEndsAt();
                    if (TextUtils.equals((ApiDateUtils.formatDateWithZone(startDate, "MM/dd/yyyy", Locale.US, true, conflict.getTimeZone())), ApiDateUtils.formatDateWithZone(endDate, "MM/dd/yyyy", Locale.US, true, conflict.getTimeZone())))
                        this.repeatInterval.setText(String.format(Locale.US, "on the %s day", (getDayOfMonthOrdinal(conflict.getStartsAt(), conflict.getTimeZone()))));
                    else
                        this.repeatInterval.setText(String.format(Locale.US, "from the %s to the %s", (getDayOfMonthOrdinal(conflict.getStartsAt(), conflict.getTimeZone())), (getDayOfMonthOrdinal(conflict.getEndsAt(), conflict.getTimeZone()))));
                    break;
                // Every week-of-month value yields the same label, built from the start date
                // rather than from the stored value, for example "on the <week label> Tuesday".
                case "week_of_month_1":
                case "week_of_month_2":
                case "week_of_month_3":
                case "week_of_month_4":
                case "week_of_month_last":
                    this.repeatInterval.setText(String.format(Locale.US, "on the %s %s", getWeekOfMonthLabel(conflict.getStartsAt(), conflict.getTimeZone()), getWeekdayName(conflict.getStartsAt(), conflict.getTimeZone())));
                    break;
            }
        }
    }

    private void updateRepeatPeriodText()
    {
        // "every_1" takes the singular label and every other frequency the plural. An unknown
        // period maps to index 1, shown as "week" or "weeks".
        repeatPeriod.setText("every_1".equals(conflict.getRepeatFrequency()) ?
                REPEAT_PERIOD_SINGULAR_LABELS[indexOfRepeatPeriod(conflict.getRepeatPeriod())] :
                REPEAT_PERIOD_PLURAL_LABELS[indexOfRepeatPeriod(conflict.getRepeatPeriod())]);
        // A monthly period gets a default interval and shows the interval row. Any other period
        // drops the interval and hides the row.
        if("monthly".equals(conflict.getRepeatPeriod()))
        {
            if(conflict.getRepeatInterval() == null)
            {
                conflict.setRepeatInterval("exact_day_of_month");
                updateRepeatIntervalText();
            }
            repeatInterval.setVisibility(View.VISIBLE);
        }
        else
        {
            conflict.setRepeatInterval(null);
            repeatInterval.setVisibility(View.GONE);
        }
    }

    private void updateRepeatUntilText()
    {
        // A null or empty until value is shown as "forever" with the date row hidden.
        if(conflict.getRepeatUntil() == null || conflict.getRepeatUntil().equals(""))
        {
            repeatUntil.setText(REPEAT_UNTIL_VALUES[0]);
            repeatUntilEnd.setVisibility(View.GONE);
        }
        else
        {
            repeatUntil.setText(REPEAT_UNTIL_VALUES[1]);
            repeatUntilEnd.setText(ApiDateUtils.formatRepeatUntilDate(conflict.getRepeatUntil(), "E MMM dd, yyyy", Locale.US));
            repeatUntilEnd.setVisibility(View.VISIBLE);
        }
        // Without repetition, both until rows are hidden whatever the stored value.
        if("no_repeat".equals(conflict.getRepeatFrequency()))
        {
            repeatUntil.setVisibility(View.GONE);
            repeatUntilEnd.setVisibility(View.GONE);
        }
        else
        {
            repeatUntil.setVisibility(View.VISIBLE);
        }
    }

    private void updateStartDateText()
    {
        String startDateFormat = "E MMM dd, yyyy";
        if(dateFormatStyle == 2)
        {
            startDateFormat = "E dd MMM, yyyy";
        }
        startDate.setText(ApiDateUtils.formatDateWithZone(conflict.getStartsAt(), startDateFormat, Locale.US, true, conflict.getTimeZone()));
    }

    private void updateStartTimeText()
    {
        if(!use24HourFormat)
        {
            startTime.setText(ApiDateUtils.formatDateWithZone(conflict.getStartsAt(), "hh:mm a", Locale.US, true, conflict.getTimeZone()));
        }
        else
        {
            startTime.setText(ApiDateUtils.formatDateWithZone(conflict.getStartsAt(), "HH:mm", Locale.US, true, conflict.getTimeZone()));
        }
    }

    private void saveBlockout()
    {
        // The reason is captured here in case the focus-change hook never fired. Every save starts
        // with the conflict check, and the actual add or update is chained from its result.
        conflict.setReason(reason.getText().toString());
        hideKeyboard();

        LoaderManager.getInstance(this).initLoader(0, null, conflictsLoaderCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<ArrayList<Plan>> conflictsLoaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<Plan>>()
    {
        @Override
        public Loader<ArrayList<Plan>> onCreateLoader(int id, Bundle args)
        {
            // onCreateLoader runs only when no loader 0 exists, so this marks the check as running
            // and locks the UI. The loader receives the conflict and the selected member IDs.
            gettingPersonSchedule = true;
            refreshOptionsAndState();
            return new PersonScheduleBetweenDatesLoader(getActivity(),
                    conflict, viewModel.getSelectedMemberIds(), peopleApi, peopleDataHelper, organizationDataHelper, linkedAccountsDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Plan>> loader, ArrayList<Plan> conflicts)
        {
            // A null result means the check failed: a toast is shown and nothing is saved.
            // Returned plans are conflicts and are handed on through two bus events. An empty list
            // proceeds to add (loader 1, new blockout) or update (loader 2, editing).
            if(conflicts != null)
            {
                if(conflicts.size() > 0)
                {
                    getScopedBus().post(new BlockoutConflictsUpdatedEvent(conflict, conflicts));
                    getScopedBus().post(new ShowBlockoutConflictsEvent());
                }
                else
                {
                    if(!isEditing)
                    {
                        LoaderManager.getInstance(BlockoutDateFragment.this).initLoader(1, buildPeopleBundle(viewModel.getSelectedMemberIds()), addBlockoutCallbacks);
                    }
                    else
                    {
                        LoaderManager.getInstance(BlockoutDateFragment.this).initLoader(2, null, updateBlockoutCallbacks);
                    }
                }
            }
            else
            {
                Toast.makeText(getActivity(), R.string.blockout_conflicts_retrieval_failure_message, Toast.LENGTH_SHORT).show();
            }

            // Loader 0 is destroyed after its result so the next save creates a fresh check,
            // instead of initLoader redelivering this old result.
            gettingPersonSchedule = false;
            refreshOptionsAndState();
            LoaderManager.getInstance(BlockoutDateFragment.this).destroyLoader(0);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Plan>> loader)
        {

        }
    };

    private void showDatePicker(String startDateString, String endDateString, boolean isStartDate)
    {
        // The preselected date is the stored date as seen in the conflict's zone. It is copied
        // onto a GMT calendar because MaterialDatePicker selections are UTC-midnight values.
        TimeZone tz = TimeZone.getTimeZone(conflict.getTimeZone());
        Calendar startCal = Calendar.getInstance(tz, Locale.US);
        startCal.setTime(ApiDateUtils.parseApiDate(startDateString, Locale.US, true));

        Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone(conflict.getTimeZone()), Locale.US);
        endCal.setTime(ApiDateUtils.parseApiDate(endDateString, Locale.US, true));

        Calendar defaultCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"), Locale.US);
        if(isStartDate)
        {
            defaultCal.setTime(ApiDateUtils.parseApiDate(startDateString, Locale.US, true));
        }
        else
        {
            defaultCal.setTime(ApiDateUtils.parseApiDate(endDateString, Locale.US, true));
        }
        defaultCal.set(Calendar.YEAR, isStartDate ? startCal.get(Calendar.YEAR) : endCal.get(Calendar.YEAR));
        defaultCal.set(Calendar.MONTH, isStartDate ? startCal.get(Calendar.MONTH) : endCal.get(Calendar.MONTH));
        defaultCal.set(Calendar.DAY_OF_MONTH, isStartDate ? startCal.get(Calendar.DAY_OF_MONTH) : endCal.get(Calendar.DAY_OF_MONTH));

        // Only the end-date picker gets constraints. Its calendar starts at the start day, at
        // midnight in the device's default zone, with the validator point one day before that. The
        // date handler still moves an end date that falls before the start.
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH));

        // Clear the time so the constraint starts at the beginning of the day
        todayCal.set(Calendar.HOUR_OF_DAY, todayCal.getMinimum(Calendar.HOUR_OF_DAY));
        todayCal.set(Calendar.MINUTE, todayCal.getMinimum(Calendar.MINUTE));
        todayCal.set(Calendar.SECOND, todayCal.getMinimum(Calendar.SECOND));
        todayCal.set(Calendar.MILLISECOND, todayCal.getMinimum(Calendar.MILLISECOND));

        Calendar dayBeforeCal = Calendar.getInstance();
        dayBeforeCal.setTimeInMillis(todayCal.getTimeInMillis());
        dayBeforeCal.add(Calendar.DATE, -1);

        MaterialDatePicker datePicker = MaterialDatePicker.Builder.datePicker()
                .setSelection(defaultCal.getTimeInMillis())
                .setCalendarConstraints(isStartDate ? null : new CalendarConstraints.Builder().setStart(todayCal.getTimeInMillis()).setValidator(DateValidatorPointForward.from(dayBeforeCal.getTimeInMillis())).build())
                .build();

        // The tag lets onResume find this picker again after recreation.
        datePicker.addOnPositiveButtonClickListener(isStartDate ? startDateListener : endDateListener);
        datePicker.show(getChildFragmentManager(), isStartDate ? "start_date_selection_tag" : "end_date_selection_tag");
    }

    private void showDeleteConfirmation()
    {
        // The delete dialog is told whether the blockout applies to the group.
        DeleteBlockoutDateConfirmationDialogFragment.newInstance(conflict.isApplyToGroup()).show(getChildFragmentManager(), DeleteBlockoutDateConfirmationDialogFragment.TAG);
    }

    private void showRepeatFrequencyDialog()
    {
        // The dialog opens with the stored frequency selected, found through the same index rule
        // as the label.
        BlockoutRepeatFrequencySelectionFragment.newInstance("Select Repeat Frequency", REPEAT_FREQUENCY_VALUES, REPEAT_FREQUENCY_LABELS, indexOfRepeatFrequency(conflict.getRepeatFrequency())).show(getChildFragmentManager(), BlockoutRepeatFrequencySelectionFragment.TAG);
    }

    private void showRepeatIntervalDialog()
    {
        // Two choices are built from the start date: the exact day or day range of the month, and
        // the week-of-month value for the start's position. The preselected choice is 0 only for
        // "exact_day_of_month".
        String[] REPEAT_INTERVAL_VALUES = new String[] {
                "exact_day_of_month",
                WEEK_OF_MONTH_VALUES[indexOfWeekOfMonth(conflict.getStartsAt(), conflict.getTimeZone())]
        };
        String[] REPEAT_INTERVAL_LABELS = new String[2];
        if (TextUtils.equals((ApiDateUtils.formatDateWithZone(conflict.getStartsAt(), "MM/dd/yyyy", Locale.US, true, conflict.getTimeZone())), ApiDateUtils.formatDateWithZone(conflict.getEndsAt(), "MM/dd/yyyy", Locale.US, true, conflict.getTimeZone())))
            REPEAT_INTERVAL_LABELS[0] = String.format(Locale.US, "on the %s day", getDayOfMonthOrdinal(conflict.getStartsAt(), conflict.getTimeZone()));
        else
            REPEAT_INTERVAL_LABELS[0] = String.format(Locale.US, "from the %s to the %s", getDayOfMonthOrdinal(conflict.getStartsAt(), conflict.getTimeZone()), getDayOfMonthOrdinal(conflict.getEndsAt(), conflict.getTimeZone()));
        REPEAT_INTERVAL_LABELS[1] = String.format(Locale.US, "on the %s %s", getWeekOfMonthLabel(conflict.getStartsAt(), conflict.getTimeZone()), getWeekdayName(conflict.getStartsAt(), conflict.getTimeZone()));
        BlockoutRepeatIntervalSelectionFragment.newInstance("Select Repeat Interval", REPEAT_INTERVAL_VALUES, REPEAT_INTERVAL_LABELS, !"exact_day_of_month".equals(conflict.getRepeatInterval()) ? 1 : 0).show(getChildFragmentManager(), BlockoutRepeatIntervalSelectionFragment.TAG);
    }

    private void showNoHouseholdSelectionWarning()
    {
        PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.blockout_date_household_no_selections_warning_title, R.string.blockout_date_household_no_selections_warning_message).show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showRepeatPeriodDialog()
    {
        // Labels follow the same singular and plural rule as updateRepeatPeriodText.
        BlockoutRepeatPeriodSelectionFragment.newInstance("Select Repeat Period", REPEAT_PERIOD_VALUES,
                "every_1".equals(conflict.getRepeatFrequency()) ? REPEAT_PERIOD_SINGULAR_LABELS : REPEAT_PERIOD_PLURAL_LABELS,
                indexOfRepeatPeriod(conflict.getRepeatPeriod())).show(getChildFragmentManager(), BlockoutRepeatPeriodSelectionFragment.TAG);
    }

    private void showRepeatUntilDatePicker(String repeatUntilString)
    {
        TimeZone tz = TimeZone.getTimeZone(conflict.getTimeZone());
        Calendar startCal = Calendar.getInstance(tz, Locale.US);
        // The until picker opens at the stored until date, or at the current time when
        // repeatUntilString is null. It is constrained like the end-date picker, starting at the
        // blockout's start day.
        startCal.setTime(ApiDateUtils.parseApiDate(conflict.getStartsAt(), Locale.US, true));

        Calendar defaultCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"), Locale.US);
        if(repeatUntilString != null)
        {
            defaultCal.setTime(ApiDateUtils.parseApiDate(repeatUntilString, Locale.US, true));
        }

        Calendar todayCal = Calendar.getInstance();
        todayCal.set(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH));

        // Clear the time so the constraint starts at the beginning of the day
        todayCal.set(Calendar.HOUR_OF_DAY, todayCal.getMinimum(Calendar.HOUR_OF_DAY));
        todayCal.set(Calendar.MINUTE, todayCal.getMinimum(Calendar.MINUTE));
        todayCal.set(Calendar.SECOND, todayCal.getMinimum(Calendar.SECOND));
        todayCal.set(Calendar.MILLISECOND, todayCal.getMinimum(Calendar.MILLISECOND));

        Calendar dayBeforeCal = Calendar.getInstance();
        dayBeforeCal.setTimeInMillis(todayCal.getTimeInMillis());
        dayBeforeCal.add(Calendar.DATE, -1);

        MaterialDatePicker datePicker = MaterialDatePicker.Builder.datePicker()
                .setSelection(defaultCal.getTimeInMillis())
                .setCalendarConstraints(new CalendarConstraints.Builder().setStart(todayCal.getTimeInMillis()).setValidator(DateValidatorPointForward.from(dayBeforeCal.getTimeInMillis())).build())
                .build();

        datePicker.addOnPositiveButtonClickListener(repeatUntilDateListener);
        datePicker.show(getChildFragmentManager(), "repeat_until_date_selection_tag");
    }

    private void showTimePicker(String timeString, boolean isStartTime)
    {

        // The picker shows the stored time in the conflict's zone: hour and minute are read from a
        // calendar in that zone.
        TimeZone tz = TimeZone.getTimeZone(conflict.getTimeZone());
        Calendar startCal = Calendar.getInstance(tz, Locale.US);
        startCal.setTime(ApiDateUtils.parseApiDate(timeString, Locale.US, true));

        Calendar defaultCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"), Locale.US);
        defaultCal.setTime(ApiDateUtils.parseApiDate(timeString, Locale.US, true));
        defaultCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY));
        defaultCal.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE));

        // The clock format follows the organization's 24-hour setting read in onViewCreated.
        MaterialTimePicker timePicker = new MaterialTimePicker.Builder()
                .setTimeFormat(use24HourFormat ? 1 : 0)
                .setHour(defaultCal.get(Calendar.HOUR_OF_DAY))
                .setMinute(defaultCal.get(Calendar.MINUTE))
                .build();

        timePicker.addOnPositiveButtonClickListener(isStartTime ? startTimeListener : endTimeListener);
        timePicker.show(getChildFragmentManager(), isStartTime ? "start_time_selection_tag" : "end_time_selection_tag");

        // Stored so the matching click listener reads this picker's hour and minute.
        if(isStartTime)
        {
            startTimePicker = timePicker;
        }
        else
        {
            endTimePicker = timePicker;
        }
    }

    private void showRepeatUntilDialog()
    {
        BlockoutRepeatUntilSelectionFragment.newInstance("Select Repeat Until", REPEAT_UNTIL_VALUES, REPEAT_UNTIL_LABELS, indexOfRepeatUntil(conflict.getRepeatUntil())).show(getChildFragmentManager(), BlockoutRepeatFrequencySelectionFragment.TAG);
    }

    /**
     * Keeps exactly one of the two share toggles selected.
     */
    private void setShareSelected(boolean isShareSelected)
    {
        if(isShareSelected)
        {
            linkedAccounts.setSelected(true);
            thisAccount.setSelected(false);
        }
        else
        {
            linkedAccounts.setSelected(false);
            thisAccount.setSelected(true);
        }
    }

    private void setMyBlockoutSelected(boolean isMyBlockoutSelected)
    {
        if(isMyBlockoutSelected)
        {
            myBlockoutToggle.setSelected(true);
            householdBlockoutToggle.setSelected(false);
        }
        else
        {
            myBlockoutToggle.setSelected(false);
            householdBlockoutToggle.setSelected(true);
        }
    }

    private void onDeleteOrDoneClicked()
    {
        if(isEditing)
        {
            showDeleteConfirmation();
        }
        else
        {
            getScopedBus().post(new BlockoutDateEditingCompleteEvent());
        }
    }

    /**
     * The ordinal text comes from BlockoutDatesUtils for the day of the month in the given zone.
     */
    private String getDayOfMonthOrdinal(String theDate, String timeZone)
    {
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        Calendar cal = Calendar.getInstance(tz, Locale.US);
        cal.setTime(ApiDateUtils.parseApiDate(theDate, Locale.US, true));
        return BlockoutDatesUtils.dayOfMonthOrdinal(cal);
    }

    /**
     * Returns the full weekday name, such as "Tuesday", in the given zone.
     */
    private String getWeekdayName(String theDate, String timeZone)
    {
        return ApiDateUtils.formatDateWithZone(theDate, "EEEE", Locale.US, true, timeZone);
    }

    /**
     * Linear search; no match, including null, gives 0.
     */
    private int indexOfRepeatFrequency(String value)
    {
        int index = 0;
        for(int i = 0; i < REPEAT_FREQUENCY_VALUES.length; i++)
        {
            if(REPEAT_FREQUENCY_VALUES[i].equals(value))
            {
                index = i;
                break;
            }
        }

        return index;
    }

    private int indexOfRepeatPeriod(String value)
    {
        // The search starts from 1, so a null or unknown period reads as "weekly".
        int index = 1;
        for(int i = 0; i < REPEAT_PERIOD_VALUES.length; i++)
        {
            if(REPEAT_PERIOD_VALUES[i].equals(value))
            {
                index = i;
                break;
            }
        }

        return index;
    }

    private int indexOfRepeatUntil(String value)
    {
        // Any non-null value, even an empty string, selects "until" (index 1).
        return value == null ? 0 : 1;
    }

    private String getWeekOfMonthLabel(String theDate, String timeZone)
    {
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        Calendar cal = Calendar.getInstance(tz, Locale.US);
        cal.setTime(ApiDateUtils.parseApiDate(theDate, Locale.US, true));
        return BlockoutDatesUtils.weekOfMonthLabel(cal);
    }

    /**
     * Returns the index into WEEK_OF_MONTH_VALUES that BlockoutDatesUtils computes for the date in
     * the given zone.
     */
    private int indexOfWeekOfMonth(String theDate, String timeZone)
    {
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        Calendar cal = Calendar.getInstance(tz, Locale.US);
        cal.setTime(ApiDateUtils.parseApiDate(theDate, Locale.US, true));
        return BlockoutDatesUtils.weekOfMonthIndex(cal);
    }

    private static boolean onReasonKey(View v, int keyCode, KeyEvent event)
    {
        // clears focus on back
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            v.clearFocus();
        }
        // Returning false leaves the back press to normal handling. Clearing focus triggers
        // onReasonFocusChanged, which saves the text.
        return false;
    }

    private void refreshHouseholdSelection()
    {
        // Copies the view model's selection onto each listed member's selected flag, then updates
        // the count and the share row. The share row depends on whether the current person is
        // selected.
        for(HouseholdMember hm : householdMembers)
        {
            hm.setSelected(viewModel.getSelectedMemberIds().contains(hm.getPersonId()));
        }

        householdMembersAdapter.notifyDataSetChanged();

        selectedHouseholdMembersCount.setText(String.valueOf(viewModel.getSelectedMemberIds().size()));

        updateSharedContainer();
    }

    private void updateSharedContainer()
    {
        if(!isEditing)
        {
            // The share choice applies only to a new blockout owned by the current person, when a
            // linked account exists and the current person is among the selected members.
            if(hasLinkedAccount && conflict.getPersonId() == currentPersonId && viewModel.getSelectedMemberIds().contains(currentPersonId))
            {
                sharedContainer.setVisibility(View.VISIBLE);
                setShareSelected(conflict.isShare());
            }
            else
            {
                sharedContainer.setVisibility(View.GONE);
            }
        }
    }

    private final View.OnClickListener householdMemberClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The tapped row carries its HouseholdMember as the view tag. Deselecting the last
            // selected member shows a warning instead, so at least one stays selected.
            HouseholdMember household = (HouseholdMember)view.getTag();
            if(viewModel.getSelectedMemberIds().contains(household.getPersonId()))
            {
                if(viewModel.getSelectedMemberIds().size() == 1)
                {
                    showNoHouseholdSelectionWarning();
                }
                else
                {
                    // Integer.valueOf makes this remove(Object) on the ID; remove(int) would
                    // remove by position instead.
                    viewModel.getSelectedMemberIds().remove(Integer.valueOf(household.getPersonId()));
                }
            }
            else
            {
                viewModel.getSelectedMemberIds().add(household.getPersonId());
            }

            refreshHouseholdSelection();
        }
    };

    //endregion

    //region Loader callbacks

    private final LoaderManager.LoaderCallbacks<LinkedAccount> linkedAccountLoaderCallbacks = new LoaderManager.LoaderCallbacks<LinkedAccount>() {
        @Override
        public Loader<LinkedAccount> onCreateLoader(int i, Bundle bundle)
        {
            // The organization ID comes from the args bundle built in onViewCreated.
            int organizationId = bundle.getInt("organization_id");
            return linkedAccountsDataHelper.createLinkedAccountLoader(organizationId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<LinkedAccount> loader, LinkedAccount linkedAccount)
        {
            // A null result means there is no linked account and the loader is destroyed; a found
            // account keeps it.
            if(linkedAccount != null)
            {
                hasLinkedAccount = true;
            }
            else
            {
                hasLinkedAccount = false;
                LoaderManager.getInstance(BlockoutDateFragment.this).destroyLoader(4);
            }
            updateSharedContainer();
        }

        @Override
        public void onLoaderReset(Loader<LinkedAccount> loader)
        {
        }
    };

    //endregion

}
