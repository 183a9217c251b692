/*
 * Shows and edits one person's assignment on a plan as a single ListView. A merge adapter stacks
 * separately inflated rows (status toggle, decline reason, conflicts, category, time, position,
 * replies-to, notification, notes) with three selectable time lists. Loading runs in steps: the
 * plan person loader creates a PlanPersonEditorHelper, which then starts the conflicts, time and
 * team leader loaders. A view model supplies contact data, permissions and a loading flag for the
 * header. Every edit goes through the editor helper, and popups report choices back as events on
 * the scoped bus. Save and delete run as one-shot loaders whose flags drive the progress indicator
 * and options menu. The edited person, the times-modified flag and the save/delete flags are kept
 * in the saved instance state so they survive recreation.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory;
import com.elrinix.pco.appwidgets.AppWidgetRepository;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.organization.CategoryPositionsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.organization.TeamLeadersDataHelper;
import com.elrinix.pco.content.people.ContactDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.AttendancesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.loaders.DeletePlanPersonLoader;
import com.elrinix.pco.content.plans.loaders.PlanPersonCategoryDefaultsLoader;
import com.elrinix.pco.content.plans.loaders.PlanPersonWithConflictsLoader;
import com.elrinix.pco.content.plans.loaders.SavePlanPersonLoader;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.plans.Attendance;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPersonPermissions;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.blur.StackBlurManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderPhoneSelectedEvent;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderSendSMSSelectedEvent;
import com.elrinix.planningcenteronline.plans.PlanDataDetailAware;
import com.elrinix.planningcenteronline.plans.PlanDataSelectableTimesListAdapter;
import com.elrinix.planningcenteronline.plans.SaveStateController;
import com.elrinix.planningcenteronline.plans.events.ShowPlanPersonProfileEvent;
import com.elrinix.planningcenteronline.plans.people.events.CategoryMultipleTimesSelectedEvent;
import com.elrinix.planningcenteronline.plans.people.events.CategoryPositionSelectedEvent;
import com.elrinix.planningcenteronline.plans.people.events.CategorySelectedEvent;
import com.elrinix.planningcenteronline.plans.people.events.CategoryTimeSelectedEvent;
import com.elrinix.planningcenteronline.plans.people.events.DeletePlanPersonConfirmationEvent;
import com.elrinix.planningcenteronline.plans.people.events.InitiatePlanPersonDeleteEvent;
import com.elrinix.planningcenteronline.plans.people.events.InitiatePlanPersonSaveEvent;
import com.elrinix.planningcenteronline.plans.people.events.PlanPersonEditingCompleteEvent;
import com.elrinix.planningcenteronline.plans.people.planperson.events.PlanPersonHeaderComposeEmailSelectedEvent;
import com.elrinix.planningcenteronline.plans.people.planperson.events.RepliesToPersonSelectedEvent;
import com.elrinix.planningcenteronline.plans.people.planperson.events.UpdatePlanPersonNoteContentEvent;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import com.squareup.otto.Subscribe;

/**
 * Besides showing the detail, it acts as the editor helper's modification listener, tells callers
 * which plan person it shows (isDetailFor), and shows or hides a processing indicator. It reports
 * unsaved edits through hasUnsavedChanges.
 */
public class PlanPersonFragment extends PlanningCenterOnlineBaseListFragment implements PlanPersonEditorHelper.PlanPersonModifiedListener, PlanDataDetailAware, ProcessingAware {

    public static final String TAG;

    static {
        TAG = "PlanPersonFragment";
    }

    /**
     * LoaderManager keys each loader by these ids, so they must stay distinct.
     * conflictsLoaderCallbacks serves both CONFLICTS and CATEGORY_DEFAULTS and switches on the id.
     * positionCursorCallbacks runs under CATEGORY_SELECTIONS, while positionListCallbacks runs
     * under POSITIONS.
     */
    private static final int LOADER_INDEX_PLAN_PERSON = 0;
    private static final int LOADER_INDEX_SERVICE_TIMES = 1;
    private static final int LOADER_INDEX_REHEARSAL_TIMES = 2;
    private static final int LOADER_INDEX_OTHER_TIMES = 3;
    private static final int LOADER_INDEX_CONFLICTS = 4;
    private static final int LOADER_INDEX_CATEGORY_DEFAULTS = 5;
    private static final int LOADER_INDEX_TEAM_LEADER_NAME = 6;
    private static final int LOADER_INDEX_SAVE_PERSON = 7;
    private static final int LOADER_INDEX_DELETE_PERSON = 8;
    private static final int LOADER_INDEX_CATEGORY_SELECTIONS = 10;
    private static final int LOADER_INDEX_CATEGORY = 11;
    private static final int LOADER_INDEX_POSITIONS = 12;
    private static final int LOADER_INDEX_REPLIES_TO = 13;

    /**
     * These identifiers are read from the arguments in onCreate. The loaders read them lazily, so
     * they must be set before any loader starts.
     */
    private int organizationId;
    private int serviceTypeId;
    private int planId;
    private int planPersonId;
    private boolean isMultiDay;
    /**
     * Decides whether this fragment adds its own options menu (setHasOptionsMenu) and sets the
     * action bar title in onResume. It also decides whether setSavingState refreshes the menu.
     */
    private boolean showOptionsMenuItems;
    /**
     * Set to true by setSavingState when the person has a background check conflict.
     * onPrepareOptionsMenu then keeps the save item disabled.
     */
    private boolean savePaused;

    /**
     * Read from the organization's settings in onViewCreated. They are passed to the time adapters
     * and popups and to the single-time summary in bindTimeSelection, so every time string uses
     * the same format.
     */
    private boolean isTwentyFourHour;
    private int dateOrderPreference;
    private String timeZone;

    /**
     * Filled by bindContactData and sent with the email, SMS and phone events. A later contact
     * update that lacks a value disables the button but leaves the previous string here.
     */
    private String primaryEmailAddress;
    private String primaryPhoneNumber;
    private String primaryMobilePhoneNumber;

    /**
     * Scoped to this fragment through ViewModelProvider. It starts loading in onCreate, and
     * onCreateView observes its contact data, permissions and loading flag.
     */
    private PlanPersonViewModel viewModel;

    /**
     * Null until the plan person loader delivers or saved state restores a person. bindCategory,
     * bindTimeSelection, bindPosition, the loader factories and most click handlers dereference it
     * directly, so they run only after it is set.
     */
    private PlanPersonEditorHelper editorHelper;

    /**
     * These lists back the three time adapters, so the loaders clear and refill them in place
     * instead of replacing them. A PlanTime's included flag is the editable state, and all three
     * lists are sent together when saving.
     */
    private final List<PlanTime> serviceTimes = new ArrayList<>();
    private final List<PlanTime> rehearsalTimes = new ArrayList<>();
    private final List<PlanTime> otherTimes = new ArrayList<>();

    /**
     * Set by any time checkbox change and never cleared here. hasUnsavedChanges reports it, and it
     * is carried through saved instance state.
     */
    private boolean timesModified = false;
    /**
     * True from loader creation until the result is handled. Either flag shows the processing
     * indicator, swaps the save item for a progress view and disables delete.
     */
    private boolean isSaving = false;
    private boolean isDeleting = false;

    /**
     * Header views bound by ButterKnife in onCreateView. The email, SMS and phone buttons start
     * disabled until contact data arrives.
     */
    @BindView(R.id.person_thumbnail_section)
    protected View personThumbnailSection;
    @BindView(R.id.person_photo_background_image)
    protected ImageView personPhotoBackgroundImage;
    @BindView(R.id.name)
    protected TextView name;
    @BindView(R.id.person_thumbnail)
    protected ImageView personThumbnail;
    @BindView(R.id.loading_person_info_indicator)
    protected View loadingPersonInfoIndicator;
    @BindView(R.id.btnEmail2)
    protected ImageView emailButton;
    @BindView(R.id.btnSMS2)
    protected ImageView smsButton;
    @BindView(R.id.btnTelephone2)
    protected ImageView phoneButton;

    /**
     * Found inside the main layout. showProcessing and hideProcessing animate it, and
     * onViewCreated makes it visible straight away when a save or delete is still running after
     * recreation.
     */
    private View processingIndicator;

    /**
     * These rows are inflated outside the main layout and handed to the merge adapter, so they
     * exist only as list rows. setSavingState swaps the background check view and the status
     * toggle.
     */
    private View confirmToggleContainer;
    private View backgroundCheckCheckedView;
    private View confirmationToggleView;
    private View confirmedToggleButton;
    private TextView confirmedText;
    private View unconfirmedButton;
    private TextView unconfirmedText;
    private View declinedButton;
    private TextView declinedText;

    private View declineReasonView;
    private View declineReasonContainer;
    private TextView declineReasonText;

    /**
     * Resolved once in onCreate. styleStatusToggle applies the colors of the current status to all
     * three toggle buttons.
     */
    private int confirmedToggleColor;
    private int unconfirmedToggleColor;
    private int declinedToggleColor;
    private ColorStateList confirmedToggleTextColor;
    private ColorStateList unconfirmedToggleTextColor;
    private ColorStateList declinedToggleTextColor;

    /**
     * bindConflicts fills the count badges and chooses between the full conflicts section and the
     * preferred-only section inside conflictsView.
     */
    private PlanPersonConflictsPopup conflictsPopup;
    private View conflictsView;
    private View conflictsSection;
    private View preferredOnlySection;
    private ImageView preferredConflictIcon;
    private View backgroundCheckConflictCountView;
    private TextView scheduleConflictCount;
    private TextView planConflictCount;
    private TextView blockoutDatesConflictCount;

    private PlanPersonTimeSelectionPopup timeSelectionPopup;
    private View categoryView;
    private View categorySelectionContainer;
    private TextView categorySelection;
    private View categoryTimeView;
    private View categoryTimeSelectionContainer;
    private TextView categoryTimeSelection;
    private View positionView;
    private View positionSelectionContainer;
    private TextView positionSelection;
    private View repliesToView;
    private View repliesToSelectionContainer;
    private TextView repliesToName;
    private View prepareNotificationView;
    private CheckBox prepareNotificationCheckBox;

    private View serviceTimesHeader;
    private View rehearsalTimesHeader;
    private View otherTimesHeader;

    /**
     * One selectable list adapter per time type. sectionAdapter merges them with the standalone
     * rows and switches whole sections on or off with setActive.
     */
    private PlanDataSelectableTimesListAdapter serviceTimesAdapter;
    private PlanDataSelectableTimesListAdapter rehearsalTimesAdapter;
    private PlanDataSelectableTimesListAdapter otherTimesAdapter;
    private com.commonsware.cwac.merge.MergeAdapter sectionAdapter;
    /**
     * Put in place of the save menu item as its action view while a save or delete runs.
     */
    private View refreshProgressView;

    private View notesView;
    private TextView notesText;

    private PlanPersonCategoryPositionSelectionPopup categoryPositionSelectionPopup;
    private PlanPersonCategorySelectionPopup categorySelectionPopup;
    private PlanPersonRepliesToSelectionPopup repliesToSelectionPopup;

    /**
     * Data helpers and APIs are taken from the factory instances when the fragment is constructed.
     * They are passed into the loaders, which do the actual queries and network calls.
     */
    protected PlanPeopleDataHelper planPeopleDataHelper = PlanDataHelperFactory.getInstance().getPlanPeople();
    protected PlanTimesDataHelper planTimesDataHelper = PlanDataHelperFactory.getInstance().getPlanTimes();
    protected ContactDataHelper contactDataHelper = PeopleDataHelperFactory.getInstance().getContactDataHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected CategoryPositionsDataHelper categoryPositionsDataHelper = OrganizationDataHelperFactory.getInstance().getCategoryPositionsDataHelper();
    protected PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper = OrganizationDataHelperFactory.getInstance().getPlanPersonCategoriesDataHelper();
    protected TeamLeadersDataHelper teamLeadersDataHelper = OrganizationDataHelperFactory.getInstance().getTeamLeadersDataHelper();
    private final PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    private final PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper = PeopleDataHelperFactory.getInstance().getPersonPlanPersonCategoriesDataHelper();
    private final AttendancesDataHelper attendancesDataHelper = PlanDataHelperFactory.getInstance().getAttendances();
    protected ApiServiceHelper serviceHelper = ApiFactory.getInstance().getServiceHelper();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
    protected OrganizationApi organizationApi = ApiFactory.getInstance().getOrganizationApi();
    private final AppWidgetRepository appWidgetRepository = AppWidgetComponentFactory.getInstance().getRepository();

    /**
     * Only a completed load does anything. The loaded photo is turned into the darkened, blurred
     * header background behind the thumbnail.
     */
    private final ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The image load can finish after the fragment is detached or being removed. In that
            // case getActivity() has no context for the color lookup, so the result is dropped.
            if (isAdded() && !isRemoving()) {
                // The loaded bitmap is copied as a mutable ARGB_8888 bitmap so a Canvas can draw
                // on it. The darken color resource is painted over the copy, not over the bitmap
                // the loader returned.
                Bitmap darkOverlay = loadedImage.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(darkOverlay);
                canvas.drawColor(ContextCompat.getColor(getActivity(), R.color.profile_header_background_darken_color));
                StackBlurManager stackBlurManager = new StackBlurManager(darkOverlay);
                // Blurs the darkened copy with a radius of 8. The result goes only to the
                // background image; displayImage has already placed the unblurred photo in the
                // thumbnail.
                Bitmap blurred = stackBlurManager.blur(8);
                personPhotoBackgroundImage.setImageBitmap(blurred);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
    };


    // LOADER CALLBACKS

    private final LoaderManager.LoaderCallbacks<PlanPerson> planPersonLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<PlanPerson>() {
                @Override
                public Loader<PlanPerson> onCreateLoader(int id, Bundle args) {
                    // Fetches the plan person for planPersonId together with their attendances,
                    // which the time loaders later use to mark attended times.
                    return planPeopleDataHelper.fetchPlanPersonForAttendance(planPersonId, attendancesDataHelper, getActivity());
                }

                @Override
                public void onLoadFinished(Loader<PlanPerson> loader, PlanPerson planPerson) {
                    if (planPerson != null) {
                        // True only when a helper already exists and now holds a different
                        // PlanPerson object. On the first delivery the helper is null, so this is
                        // false and the dependent loaders start through initLoader.
                        boolean personChanged = editorHelper != null && editorHelper.getPlanPerson() != planPerson;
                        // A new helper wraps the delivered person, and this fragment is its
                        // modification listener. Any earlier helper and its edits are replaced.
                        editorHelper = new PlanPersonEditorHelper(planPerson, PlanPersonFragment.this);
                        // Starts a background sync of positions for the person's category, so the
                        // position cursor and list loaders later find current data.
                        serviceHelper.syncCategoryPositions(getActivity(), organizationId, serviceTypeId, editorHelper.getPlanPerson().getCategoryId());
                        // The views must be bound before the time and team leader loaders deliver,
                        // because their callbacks read the helper's person.
                        bindPlanPerson();
                        bindCategory();
                        bindTimeSelection();
                        bindPosition();
                        // When the person changed, restartLoader throws away results queried with
                        // the old person's times, category and replies-to id. Otherwise initLoader
                        // reuses any loaders already running.
                        if (personChanged) {
                            LoaderManager.getInstance(PlanPersonFragment.this).restartLoader(LOADER_INDEX_CONFLICTS, null, conflictsLoaderCallbacks);
                            LoaderManager.getInstance(PlanPersonFragment.this).restartLoader(LOADER_INDEX_SERVICE_TIMES, null, serviceTimesLoaderCallbacks);
                            LoaderManager.getInstance(PlanPersonFragment.this).restartLoader(LOADER_INDEX_REHEARSAL_TIMES, null, rehearsalTimesLoaderCallbacks);
                            LoaderManager.getInstance(PlanPersonFragment.this).restartLoader(LOADER_INDEX_OTHER_TIMES, null, otherTimesLoaderCallbacks);
                            LoaderManager.getInstance(PlanPersonFragment.this).restartLoader(LOADER_INDEX_TEAM_LEADER_NAME, null, teamLeaderNameLoaderCallbacks);
                        } else {
                            LoaderManager.getInstance(PlanPersonFragment.this).initLoader(LOADER_INDEX_CONFLICTS, null, conflictsLoaderCallbacks);
                            LoaderManager.getInstance(PlanPersonFragment.this).initLoader(LOADER_INDEX_SERVICE_TIMES, null, serviceTimesLoaderCallbacks);
                            LoaderManager.getInstance(PlanPersonFragment.this).initLoader(LOADER_INDEX_REHEARSAL_TIMES, null, rehearsalTimesLoaderCallbacks);
                            LoaderManager.getInstance(PlanPersonFragment.this).initLoader(LOADER_INDEX_OTHER_TIMES, null, otherTimesLoaderCallbacks);
                            LoaderManager.getInstance(PlanPersonFragment.this).initLoader(LOADER_INDEX_TEAM_LEADER_NAME, null, teamLeaderNameLoaderCallbacks);
                        }
                        // Plan person loading is one-shot. Destroying it stops it from delivering
                        // again and replacing the edited helper; after recreation the person comes
                        // from saved state instead.
                        LoaderManager.getInstance(PlanPersonFragment.this).destroyLoader(LOADER_INDEX_PLAN_PERSON);
                    }
                }

                @Override
                public void onLoaderReset(Loader<PlanPerson> loader) {

                }
            };


    private final LoaderManager.LoaderCallbacks<List<PlanTime>> serviceTimesLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<PlanTime>>() {
                @Override
                public Loader<List<PlanTime>> onCreateLoader(int id, Bundle args) {
                    // Service times are looked up by the person's assigned time ids plus the
                    // declined time ids, so declined times still show as rows.
                    return planTimesDataHelper.fetchPlanTimesByIds(planId, "service", editorHelper.getPlanPerson().getTimes(), editorHelper.getPlanPerson().getDeclinedTimeIds(), getActivity());
                }

                @Override
                public void onLoadFinished(Loader<List<PlanTime>> loader, List<PlanTime> serviceTimeList) {
                    // A null result empties the list and deactivates the header and adapter, which
                    // hides the service times section.
                    if (serviceTimeList != null) {
                        serviceTimes.clear();
                        serviceTimes.addAll(serviceTimeList);
                        // Each time is marked attended when the person's attendances include an
                        // entry for that time id.
                        for (PlanTime serviceTime : serviceTimes) {
                            serviceTime.setAttended(Attendance.findAttendanceForPlanTime(serviceTime.getId(), editorHelper.getPlanPerson().getAttendances()) != null);
                        }
                        serviceTimesAdapter.notifyDataSetChanged();
                        sectionAdapter.setActive(serviceTimesAdapter, true);
                        sectionAdapter.setActive(serviceTimesHeader, true);
                    } else {
                        serviceTimes.clear();
                        serviceTimesAdapter.notifyDataSetChanged();
                        sectionAdapter.setActive(serviceTimesAdapter, false);
                        sectionAdapter.setActive(serviceTimesHeader, false);
                    }
                    // Service times feed the category time summary, so the summary is recomputed
                    // after every delivery, including an empty one.
                    bindTimeSelection();
                }

                @Override
                public void onLoaderReset(Loader<List<PlanTime>> loader) {

                }
            };


    private final LoaderManager.LoaderCallbacks<List<PlanTime>> rehearsalTimesLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<PlanTime>>() {
                @Override
                public Loader<List<PlanTime>> onCreateLoader(int id, Bundle args) {
                    // Rehearsal times are fetched for the plan "in range" of the person's times,
                    // unlike service times, which are fetched by id.
                    return planTimesDataHelper.fetchPlanTimesInRange(planId, "rehearsal", editorHelper.getPlanPerson().getTimes(), getActivity());
                }

                @Override
                public void onLoadFinished(Loader<List<PlanTime>> loader, List<PlanTime> rehearsalTimeList) {
                    if (rehearsalTimeList != null) {
                        rehearsalTimes.clear();
                        rehearsalTimes.addAll(rehearsalTimeList);
                        for (PlanTime rehearsalTime : rehearsalTimes) {
                            rehearsalTime.setAttended(Attendance.findAttendanceForPlanTime(rehearsalTime.getId(), editorHelper.getPlanPerson().getAttendances()) != null);
                        }
                        rehearsalTimesAdapter.notifyDataSetChanged();
                        sectionAdapter.setActive(rehearsalTimesAdapter, true);
                        sectionAdapter.setActive(rehearsalTimesHeader, true);
                    } else {
                        rehearsalTimes.clear();
                        rehearsalTimesAdapter.notifyDataSetChanged();
                        sectionAdapter.setActive(rehearsalTimesAdapter, false);
                        sectionAdapter.setActive(rehearsalTimesHeader, false);
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<PlanTime>> loader) {

                }
            };

    private final LoaderManager.LoaderCallbacks<List<PlanTime>> otherTimesLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<PlanTime>>() {
                @Override
                public Loader<List<PlanTime>> onCreateLoader(int id, Bundle args) {
                    // Uses the same range query as rehearsals, with the "other" time type.
                    return planTimesDataHelper.fetchPlanTimesInRange(planId, "other", editorHelper.getPlanPerson().getTimes(), getActivity());
                }

                @Override
                public void onLoadFinished(Loader<List<PlanTime>> loader, List<PlanTime> otherTimeList) {
                    if (otherTimeList != null) {
                        otherTimes.clear();
                        otherTimes.addAll(otherTimeList);
                        for (PlanTime otherTime : otherTimes) {
                            otherTime.setAttended(Attendance.findAttendanceForPlanTime(otherTime.getId(), editorHelper.getPlanPerson().getAttendances()) != null);
                        }
                        otherTimesAdapter.notifyDataSetChanged();
                        sectionAdapter.setActive(otherTimesAdapter, true);
                        sectionAdapter.setActive(otherTimesHeader, true);
                    } else {
                        otherTimes.clear();
                        otherTimesAdapter.notifyDataSetChanged();
                        sectionAdapter.setActive(otherTimesAdapter, false);
                        sectionAdapter.setActive(otherTimesHeader, false);
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<PlanTime>> loader) {

                }
            };


    /**
     * One callback set serves two loader ids. Both loaders return a PlanPerson, but each result is
     * merged into the edited person in a different way.
     */
    private final LoaderManager.LoaderCallbacks<PlanPerson> conflictsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<PlanPerson>() {
                @Override
                public Loader<PlanPerson> onCreateLoader(int id, Bundle args) {
                    // Returns null for any id other than the two handled below.
                    AsyncTaskLoaderBase<PlanPerson> loader = null;
                    switch (id) {
                        case LOADER_INDEX_CONFLICTS:
                            // Computes conflicts for the person's current category, so a category
                            // change restarts it under this id.
                            loader = new PlanPersonWithConflictsLoader(getActivity(), serviceTypeId, planId, planPersonId, editorHelper.getPlanPerson().getCategoryId(), plansApi);
                            break;
                        case LOADER_INDEX_CATEGORY_DEFAULTS:
                            // Args must be non-null here; onCategorySelectedEvent always passes a
                            // Bundle. The key is present only for a multi-time category with
                            // service times loaded; otherwise the loader gets a null time.
                            PlanTime serviceTimeToInclude = args.getParcelable("service_time_to_include");
                            // Computes the category's default times, notification flag, replies-to
                            // person and status, starting from the person's current replies-to id.
                            loader = new PlanPersonCategoryDefaultsLoader(getActivity(), serviceTypeId, planId, editorHelper.getPlanPerson().getCategoryId(), editorHelper.getPlanPerson().getRespondsToId(), serviceTimeToInclude, organizationApi, planTimesDataHelper);
                            break;
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<PlanPerson> loader, PlanPerson planPerson) {
                    switch (loader.getId()) {
                        case LOADER_INDEX_CONFLICTS:
                            if (planPerson != null) {
                                // The conflicts result only adds conflict fields to the edited
                                // person, so the user's other edits are kept.
                                applyLoadedPlanPersonDetails(planPerson);
                            }
                            // Both ids are destroyed after delivery so they act as one-shot
                            // requests, and a later restartLoader starts a fresh query.
                            LoaderManager.getInstance(PlanPersonFragment.this).destroyLoader(LOADER_INDEX_CONFLICTS);
                            break;
                        case LOADER_INDEX_CATEGORY_DEFAULTS:
                            if (planPerson != null) {
                                // The defaults result goes through the editor helper's update
                                // methods, which decide which loaders restart and which views
                                // rebind.
                                applyPlanPersonUpdate(planPerson);
                            }
                            LoaderManager.getInstance(PlanPersonFragment.this).destroyLoader(LOADER_INDEX_CATEGORY_DEFAULTS);
                            break;
                    }
                }

                @Override
                public void onLoaderReset(Loader<PlanPerson> loader) {

                }
            };


    private final LoaderManager.LoaderCallbacks<Cursor> teamLeaderNameLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // Looks up the person whose id is the plan person's replies-to id, to show
                    // their name.
                    return peopleDataHelper.getPersonCursorLoader(organizationId, editorHelper.getPlanPerson().getRespondsToId(), getActivity());
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                    // moveToFirst is false for an empty cursor, so a missing person falls through
                    // to the checks below.
                    if (cursor != null && cursor.moveToFirst()) {
                        Person person = peopleDataHelper.cursorToPersonWithPermissions(cursor, true);
                        repliesToName.setText(person.getName());
                    } else if (editorHelper != null && editorHelper.getPlanPerson() != null && editorHelper.getPlanPerson().getRespondsToId() == 0) {
                        repliesToName.setText("All Team Leaders");
                    } else {
                        repliesToName.setText(null);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {

                }
            };


    /**
     * Sets the saving flag only when the loader is created. After recreation, onViewCreated
     * restores the flag and re-attaches only when the loader still exists, so the null args it
     * passes never reach this factory.
     */
    private final LoaderManager.LoaderCallbacks<Integer> saveLoaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            isSaving = true;
            updateSaveState();
            // The combined service, rehearsal and other times built by onInitiatePlanPersonSave,
            // each carrying its included flag.
            ArrayList<PlanTime> planTimes = args.getParcelableArrayList("plan_times");
            return new SavePlanPersonLoader(getActivity(), serviceTypeId, planId, editorHelper.getPlanPerson(), planTimes, plansApi, planPeopleDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer data) {
            // A null result is reported through the API error message for code -1. A non-success
            // code shows that code's message with the save failure title.
            if (data != null) {
                if (ApiUtils.getInstance().isSuccessCode(data)) {
                    // On success, editing-complete is posted on the scoped bus and app widgets are
                    // marked for refresh.
                    getScopedBus().post(new PlanPersonEditingCompleteEvent());
                    appWidgetRepository.setRefreshing(true, getActivity());
                } else {
                    showAlert(getString(R.string.plan_person_save_failure_message), ApiUtils.getInstance().getErrorMessage(data));
                }
            } else {
                showAlert(getString(R.string.plan_person_save_failure_message), ApiUtils.getInstance().getErrorMessage(-1));
            }
            // The save is destroyed whatever the outcome, so the next save request creates a new
            // loader with fresh times. Then the flags and menu are reset.
            LoaderManager.getInstance(PlanPersonFragment.this).destroyLoader(loader.getId());
            isSaving = false;
            updateSaveState();
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {

        }
    };

    /**
     * Deletes the plan person by planPersonId. It reads no args, so it can be created with null
     * args.
     */
    private final LoaderManager.LoaderCallbacks<Integer> deleteLoaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            isDeleting = true;
            updateSaveState();
            return new DeletePlanPersonLoader(getActivity(), serviceTypeId, planId, planPersonId, plansApi, planPeopleDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer data) {
            if (data != null) {
                if (ApiUtils.getInstance().isSuccessCode(data)) {
                    // After a successful delete, plan people, teams and needed positions are
                    // synced again before listeners are told editing is complete.
                    serviceHelper.syncPlanPeople(getActivity(), planId, serviceTypeId, organizationId, true);
                    serviceHelper.syncPlanTeams(getActivity(), planId, serviceTypeId, organizationId, true);
                    serviceHelper.syncPlanNeededPositions(getActivity(), planId, serviceTypeId, organizationId, true);
                    getScopedBus().post(new PlanPersonEditingCompleteEvent());
                    appWidgetRepository.setRefreshing(true, getActivity());
                } else {
                    showAlert(getString(R.string.plan_person_delete_failure_message), ApiUtils.getInstance().getErrorMessage(data));
                }
            } else {
                showAlert(getString(R.string.plan_person_delete_failure_message), ApiUtils.getInstance().getErrorMessage(-1));
            }
            LoaderManager.getInstance(PlanPersonFragment.this).destroyLoader(loader.getId());
            isDeleting = false;
            updateSaveState();
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {

        }
    };

    /**
     * Feeds the position popup a cursor of the category's positions. Reset passes null so the
     * popup stops holding a cursor the loader is about to close.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> positionCursorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return categoryPositionsDataHelper.getCategoryPositionsCursorLoader(serviceTypeId, editorHelper.getPlanPerson().getCategoryId(), getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            categoryPositionSelectionPopup.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            categoryPositionSelectionPopup.swapCursor(null);
        }
    };

    private final LoaderManager.LoaderCallbacks<List<PlanPersonCategory>> planPersonCategoriesLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<List<PlanPersonCategory>>() {
        @Override
        public Loader<List<PlanPersonCategory>> onCreateLoader(int id, Bundle args) {
            // Loads the categories that can be picked for this plan, using plan, person and people
            // data helpers.
            return planPersonCategoriesDataHelper.fetchPlanPersonCategoriesAsync(serviceTypeId, planId, false, plansDataHelper, personPlanPersonCategoriesDataHelper, peopleDataHelper, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<PlanPersonCategory>> loader, List<PlanPersonCategory> categories) {
            // Reset passes null categories to the popup so it drops the list.
            categorySelectionPopup.setCategories(categories);
        }

        @Override
        public void onLoaderReset(Loader<List<PlanPersonCategory>> loader) {
            categorySelectionPopup.setCategories(null);
        }
    };

    private final LoaderManager.LoaderCallbacks<List<Person>> repliesToLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<Person>>() {
                @Override
                public Loader<List<Person>> onCreateLoader(int id, Bundle args) {
                    // Lists the people a reply can go to for the person's category, starting from
                    // the current user's id and the present replies-to id.
                    return planPeopleDataHelper.fetchPeopleForPlanCategory(peopleDataHelper.getCurrentPersonId(getActivity()), editorHelper.getPlanPerson().getRespondsToId(), organizationId, serviceTypeId, editorHelper.getPlanPerson().getCategoryId(), peopleDataHelper, teamLeadersDataHelper, getActivity());
                }

                @Override
                public void onLoadFinished(Loader<List<Person>> loader, List<Person> people) {
                    repliesToSelectionPopup.updatePeople(people);
                }

                @Override
                public void onLoaderReset(Loader<List<Person>> loader) {

                }
            };

    /**
     * Delegates to onTimeIncludedChanged, which updates the category time summary as well as the
     * included flag.
     */
    private final CompoundButton.OnCheckedChangeListener serviceTimeChangeListener = (compoundButton, isChecked) -> onTimeIncludedChanged(compoundButton, isChecked);

    /**
     * Reads the row index from the checkbox tag and sets that time's included flag. Only service
     * times feed the category time summary, so here just the adapter is refreshed.
     */
    private final CompoundButton.OnCheckedChangeListener rehearsalTimeChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    timesModified = true;
                    int index = (Integer) compoundButton.getTag();
                    rehearsalTimes.get(index).setIncluded(isChecked);
                    rehearsalTimesAdapter.notifyDataSetChanged();
                }
            };

    private final CompoundButton.OnCheckedChangeListener otherTimeChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    timesModified = true;
                    int index = (Integer) compoundButton.getTag();
                    otherTimes.get(index).setIncluded(isChecked);
                    otherTimesAdapter.notifyDataSetChanged();
                }
            };

    /**
     * Runs after a category selection to make the category's first position the default. The
     * position is rebound only when updatePosition reports a change.
     */
    private final LoaderManager.LoaderCallbacks<List<CategoryPosition>> positionListCallbacks
            = new LoaderManager.LoaderCallbacks<List<CategoryPosition>>() {
        @Override
        public Loader<List<CategoryPosition>> onCreateLoader(int id, Bundle args) {
            return categoryPositionsDataHelper.getCategoryPositionsLoader(serviceTypeId, editorHelper.getPlanPerson().getCategoryId(), getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<CategoryPosition>> loader, List<CategoryPosition> positions) {
            // With no positions, the current position is kept.
            if (positions != null && positions.size() > 0) {
                if (editorHelper.updatePosition(positions.get(0).getName())) {
                    bindPosition();
                }
            }
            // Destroyed after one delivery, so each category selection restarts it with the new
            // category id.
            LoaderManager.getInstance(PlanPersonFragment.this).destroyLoader(LOADER_INDEX_POSITIONS);

        }

        @Override
        public void onLoaderReset(Loader<List<CategoryPosition>> loader) {

        }
    };

    /**
     * Dismisses the popup and destroys the cursor loader under CATEGORY_SELECTIONS so it stops
     * querying positions.
     */
    private void clearCategoryPositionSelection() {
        categoryPositionSelectionPopup.dismiss();
        LoaderManager.getInstance(this).destroyLoader(LOADER_INDEX_CATEGORY_SELECTIONS);
    }

    private void dismissTimeSelection() {
        timeSelectionPopup.dismissPopup();
    }

    private void clearRepliesToSelection() {
        repliesToSelectionPopup.dismissPopup();
        LoaderManager.getInstance(this).destroyLoader(LOADER_INDEX_REPLIES_TO);
    }

    /**
     * bindPlanPerson removes this listener before calling setChecked and adds it back afterwards,
     * so binding the stored value does not send a change back to the editor helper.
     */
    private void attachPrepareNotificationListener() {
        prepareNotificationCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onPrepareNotificationChanged(compoundButton, isChecked));
    }

    private void onPrepareNotificationChanged(CompoundButton compoundButton, boolean isChecked) {
        editorHelper.updatePrepareNotification(isChecked);
    }

    /**
     * The index in the tag selects the row in serviceTimes. The summary is rebound because the
     * number of included service times decides what the time row says.
     */
    private void onTimeIncludedChanged(CompoundButton compoundButton, boolean isChecked) {
        timesModified = true;
        int index = (Integer) compoundButton.getTag();
        serviceTimes.get(index).setIncluded(isChecked);
        bindTimeSelection();
    }

    /**
     * The thumbnail section is enabled only when permissions allow viewing the person, so this
     * event fires only then.
     */
    private void onPersonThumbnailClicked(View view) {
        getScopedBus().post(new ShowPlanPersonProfileEvent(organizationId, editorHelper.getPlanPerson().getPersonId(),
                editorHelper.getPlanPerson().getPersonName(), editorHelper.getPlanPerson().getPersonPhotoThumbnail()));
    }

    /**
     * Sends the person id and the primary email address found by bindContactData. The button stays
     * disabled until an address exists.
     */
    private void onEmailClicked(View view) {
        getScopedBus().post(new PlanPersonHeaderComposeEmailSelectedEvent(editorHelper.getPlanPerson().getPersonId(), primaryEmailAddress));
    }

    private void onPositionClicked(View view) {
        showPositionSelection(positionSelectionContainer);
    }

    private void onRepliesToClicked(View view) {
        showRepliesToSelection(repliesToSelectionContainer);
    }

    /**
     * Opens the note editor dialog as a child fragment with the current notes. The edited text
     * comes back through onUpdatePlanPersonNoteContent.
     */
    private void onNotesClicked(View view) {
        EditPlanPersonNoteFragment.newInstance(planId, planPersonId, editorHelper.getPlanPerson().getNotes()).show(getChildFragmentManager(), EditPlanPersonNoteFragment.TAG);
    }

    private void onSmsClicked(View view) {
        getScopedBus().post(new ProfileHeaderSendSMSSelectedEvent(primaryMobilePhoneNumber));
    }

    private void onPhoneClicked(View view) {
        getScopedBus().post(new ProfileHeaderPhoneSelectedEvent(primaryPhoneNumber));
    }

    /**
     * Each status button writes its code through the editor helper and restyles the toggles at
     * once, without waiting for a load.
     */
    private void onConfirmedClicked(View view) {
        editorHelper.updateStatus("C");
        bindStatus("C");
    }

    private void onUnconfirmedClicked(View view) {
        editorHelper.updateStatus("U");
        bindStatus("U");
    }

    private void onDeclinedClicked(View view) {
        editorHelper.updateStatus("D");
        bindStatus("D");
    }

    private void onConflictsClicked(View view) {
        showConflicts(editorHelper.getPlanPerson(), conflictsView);
    }

    private void onCategoryClicked(View view) {
        showCategorySelection(categorySelectionContainer);
    }

    private void onCategoryTimeClicked(View view) {
        showTimeSelection(categoryTimeSelectionContainer);
    }

    /**
     * The argument keys must match those read in onCreate.
     */
    public static PlanPersonFragment newInstance(int organizationId, int serviceTypeId, int planId, int planPersonId, boolean isMultiDay, boolean showOptionsMenuItems) {
        PlanPersonFragment f = new PlanPersonFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putInt("plan_person_id", planPersonId);
        args.putBoolean("is_multi_day", isMultiDay);
        args.putBoolean("show_options_menu_items", showOptionsMenuItems);
        f.setArguments(args);
        return f;
    }

    /**
     * Runs when a helper already exists (kept fields or restored state). It binds every section
     * from the edited person, then attaches to or starts the time and team leader loaders.
     */
    private void initLoaders() {
        bindPlanPerson();
        bindCategory();
        bindTimeSelection();
        bindPosition();
        bindConflicts();
        LoaderManager.getInstance(this).initLoader(LOADER_INDEX_SERVICE_TIMES, null, serviceTimesLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(LOADER_INDEX_REHEARSAL_TIMES, null, rehearsalTimesLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(LOADER_INDEX_OTHER_TIMES, null, otherTimesLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(LOADER_INDEX_TEAM_LEADER_NAME, null, teamLeaderNameLoaderCallbacks);
    }

    /**
     * Both flags are checked so that finishing a save while a delete is running does not hide the
     * indicator early. The menu is invalidated so onPrepareOptionsMenu reflects the new state.
     */
    private void updateSaveState() {
        if (isSaving || isDeleting) {
            showProcessing();
        } else {
            hideProcessing();
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * All three toggles take the colors of the given status, so the selected status tints the
     * whole control. An unknown code keeps the confirmed colors set before the switch. For "D",
     * all three texts use the declined text selector and all strokes use the declined color.
     */
    private void styleStatusToggle(TextView text, View toggleContainer, String status) {
        ColorStateList colorStateList = confirmedToggleTextColor;
        int strokeColor = confirmedToggleColor;
        switch (status) {
            case "C":
                colorStateList = confirmedToggleTextColor;
                strokeColor = confirmedToggleColor;
                break;
            case "U":
                colorStateList = unconfirmedToggleTextColor;
                strokeColor = unconfirmedToggleColor;
                break;
            case "D":
                colorStateList = declinedToggleTextColor;
                strokeColor = declinedToggleColor;
                break;
        }
        text.setTextColor(colorStateList);
        // The stroke width comes from a dimension resource and is converted to whole pixels by
        // truncation.
        int strokeWidth = (int) getResources().getDimension(R.dimen.default_toggle_stroke_width);
        // Assumes the toggle background is a StateListDrawable. Its constant state is the
        // DrawableContainerState that holds one child drawable per state.
        StateListDrawable toggleDrawable = (StateListDrawable) toggleContainer.getBackground();
        DrawableContainer.DrawableContainerState toggleDrawableState = (DrawableContainer.DrawableContainerState) toggleDrawable.getConstantState();
        if (toggleDrawableState != null) {
            // A stroke is applied to every state child, directly when it is a GradientDrawable or
            // to each GradientDrawable layer inside a LayerDrawable, so the outline color stays
            // the same in every state.
            for (Drawable drawable : toggleDrawableState.getChildren()) {
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setStroke(strokeWidth, strokeColor);
                } else if (drawable instanceof LayerDrawable) {
                    LayerDrawable layerDrawable = (LayerDrawable) drawable;
                    int layerCount = layerDrawable.getNumberOfLayers();
                    for (int i = 0; i < layerCount; i++) {
                        Drawable drawableLayer = layerDrawable.getDrawable(i);
                        if (drawableLayer instanceof GradientDrawable) {
                            ((GradientDrawable) drawableLayer).setStroke(strokeWidth, strokeColor);
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog posts DeletePlanPersonConfirmationEvent when confirmed, and that event starts the
     * delete loader.
     */
    private void showDeleteConfirmation() {
        DeletePlanPersonConfirmationDialogFragment.newInstance().show(getChildFragmentManager(), DeletePlanPersonConfirmationDialogFragment.TAG);
    }

    /**
     * Here the parameter means "a background check conflict blocks saving". It does not touch the
     * isSaving field it shadows. When true, it shows the background check view in place of the
     * status toggle, pauses the save item and asks a SaveStateController parent to disable saving.
     */
    private void setSavingState(boolean isSaving) {
        if (isSaving) {
            savePaused = true;
            backgroundCheckCheckedView.setVisibility(View.VISIBLE);
            confirmationToggleView.setVisibility(View.INVISIBLE);
        } else {
            savePaused = false;
            backgroundCheckCheckedView.setVisibility(View.INVISIBLE);
            confirmationToggleView.setVisibility(View.VISIBLE);
        }
        if (getParentFragment() != null && getParentFragment() instanceof SaveStateController) {
            ((SaveStateController) getParentFragment()).setSaveEnabled(!isSaving);
        }
        // The menu is refreshed only when this fragment owns menu items. Otherwise the parent's
        // setSaveEnabled call does that job.
        if (showOptionsMenuItems) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Enables the category container, which onCreateView leaves disabled until a person is bound.
     */
    private void bindCategory() {
        categorySelection.setText(editorHelper.getPlanPerson().getCategoryName());
        categorySelectionContainer.setEnabled(true);
    }

    /**
     * For a multi-time category, the row summarises the included service times. For example, with
     * three service times and two included it shows "Multiple Times"; with one included it shows
     * that time formatted with the organization's settings; with none it shows "None".
     */
    private void bindTimeSelection() {
        if (editorHelper.getPlanPerson().isMultiTime()) {
            int checkCount = 0;
            PlanTime checkedTime = null;
            for (PlanTime time : serviceTimes) {
                if (time.isIncluded()) {
                    checkCount++;
                    checkedTime = time;
                }
            }
            // checkedTime is the last included time, and it is used only when exactly one is
            // included, so it is never null there.
            if (checkCount == 0) {
                categoryTimeSelection.setText("None");
                sectionAdapter.setActive(categoryTimeView, true);
                categoryTimeSelectionContainer.setEnabled(true);
            } else if (checkCount > 1) {
                categoryTimeSelection.setText("Multiple Times");
                sectionAdapter.setActive(categoryTimeView, true);
                categoryTimeSelectionContainer.setEnabled(true);
            } else {
                categoryTimeSelection.setText(checkedTime.multiTimeDatStringWithDay(isTwentyFourHour, dateOrderPreference, timeZone, isMultiDay));
                sectionAdapter.setActive(categoryTimeView, true);
                categoryTimeSelectionContainer.setEnabled(true);
            }
        } else {
            // single-time category, so the time selection is not used
            categoryTimeSelection.setText("");
            sectionAdapter.setActive(categoryTimeView, false);
            categoryTimeSelectionContainer.setEnabled(false);
        }
    }

    /**
     * Every badge is hidden first, so a conflict that disappeared after a reload does not stay
     * visible. Each check then turns on its own badge and the flags that choose the layout.
     */
    private void bindConflicts() {
        if (editorHelper != null && editorHelper.getPlanPerson() != null) {
            backgroundCheckConflictCountView.setVisibility(View.GONE);
            preferredConflictIcon.setVisibility(View.GONE);
            scheduleConflictCount.setVisibility(View.GONE);
            planConflictCount.setVisibility(View.GONE);
            blockoutDatesConflictCount.setVisibility(View.GONE);
            boolean hasConflicts = false;
            boolean hasConflictsOtherThanPreferred = false;
            // A preferred note that is blank after trimming does not count.
            if (editorHelper.getPlanPerson().getPreferred() != null && !"".equals(editorHelper.getPlanPerson().getPreferred().trim())) {
                preferredConflictIcon.setVisibility(View.VISIBLE);
                hasConflicts = true;
            }
            // A background check conflict also pauses saving through setSavingState. Without one,
            // saving is resumed, so each rebind brings the save state up to date.
            if (editorHelper.getPlanPerson().getBackgroundCheckConflict() != null && !"".equals(editorHelper.getPlanPerson().getBackgroundCheckConflict())) {
                backgroundCheckConflictCountView.setVisibility(View.VISIBLE);
                hasConflicts = true;
                hasConflictsOtherThanPreferred = true;
                setSavingState(true);
            } else {
                setSavingState(false);
            }
            // Scheduling conflicts of type "background_check" are skipped here, since that badge
            // is handled above. Any other non-blank conflict text shows a count of 1.
            if (!"background_check".equals(editorHelper.getPlanPerson().getSchedulingConflictType()) && editorHelper.getPlanPerson().getSchedulingConflicts() != null && !"".equals(editorHelper.getPlanPerson().getSchedulingConflicts().trim())) {
                int scheduleConflictNum = 1;
                scheduleConflictCount.setText(Integer.toString(scheduleConflictNum));
                scheduleConflictCount.setVisibility(View.VISIBLE);
                hasConflicts = true;
                hasConflictsOtherThanPreferred = true;
            }
            int planConflictsNonDeclineCount = editorHelper.getPlanPerson().getPlanConflictsNonDeclineCount();
            if (planConflictsNonDeclineCount > 0) {
                planConflictCount.setText(Integer.toString(planConflictsNonDeclineCount));
                planConflictCount.setVisibility(View.VISIBLE);
                hasConflicts = true;
                hasConflictsOtherThanPreferred = true;
            }
            // The blockout badge adds availability conflicts and declined plan conflicts together;
            // for example, 2 blockouts and 1 declined plan give 3.
            int blockoutConflictsCount = editorHelper.getPlanPerson().getAvailabilityConflictsCount();
            int declinedConflictsNum = editorHelper.getPlanPerson().getPlanConflictsDeclineCount();
            int totalBlockoutConflicts = blockoutConflictsCount + declinedConflictsNum;
            if (totalBlockoutConflicts > 0) {
                blockoutDatesConflictCount.setText(Integer.toString(totalBlockoutConflicts));
                blockoutDatesConflictCount.setVisibility(View.VISIBLE);
                hasConflicts = true;
                hasConflictsOtherThanPreferred = true;
            }
            if (hasConflicts) {

                // When the only conflict is the preferred note, the compact preferred-only section
                // is shown instead of the badge section.
                if (!hasConflictsOtherThanPreferred) {
                    conflictsSection.setVisibility(View.GONE);
                    preferredOnlySection.setVisibility(View.VISIBLE);
                } else {
                    preferredOnlySection.setVisibility(View.GONE);
                    conflictsSection.setVisibility(View.VISIBLE);
                }
            }
            // With no conflicts the whole row is deactivated in the merge adapter, so it is not
            // drawn at all.
            sectionAdapter.setActive(conflictsView, hasConflicts);
        }
    }

    /**
     * The reason row is visible only when the status is "D" and a reason is present. The text is
     * still formatted into the HTML string resource in every case, with legacy flags (0).
     */
    private void bindDeclineReason(String declineReason, String status) {
        declineReasonContainer.setVisibility(!TextUtils.isEmpty(declineReason) && "D".equals(status) ? View.VISIBLE : View.GONE);
        declineReasonText.setText(HtmlCompat.fromHtml(String.format(getString(R.string.plan_person_decline_reason_text), declineReason), 0));
    }

    /**
     * The LiveData value may be null, which counts as not loading. Visibility is set only when it
     * actually changes.
     */
    private void setLoadingIndicator(Boolean isLoading) {
        if (isLoading != null && isLoading) {
            if (loadingPersonInfoIndicator.getVisibility() != View.VISIBLE) {
                loadingPersonInfoIndicator.setVisibility(View.VISIBLE);
            }
        } else if (loadingPersonInfoIndicator.getVisibility() != View.GONE) {
            loadingPersonInfoIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a helper and person. The prepare notification listener is removed
     * during binding and added again at the end.
     */
    private void bindPlanPerson() {
        if (editorHelper != null && editorHelper.getPlanPerson() != null) {
            clearPrepareNotificationListener();
            name.setText(editorHelper.getPlanPerson().getPersonName());
            // A null thumbnail URL skips image loading, so neither the thumbnail nor the blurred
            // background is set.
            if (editorHelper.getPlanPerson().getPersonPhotoThumbnail() != null) {
                imageLoader.displayImage(editorHelper.getPlanPerson().getPersonPhotoThumbnail(), personThumbnail, imageLoadingListener);
            }
            bindStatus(editorHelper.getPlanPerson().getStatus());
            bindDeclineReason(editorHelper.getPlanPerson().getDeclineReason(), editorHelper.getPlanPerson().getStatus());
            // Null notes leave the current text in place instead of clearing it.
            if (editorHelper.getPlanPerson().getNotes() != null) {
                notesText.setText(editorHelper.getPlanPerson().getNotes());
            }
            prepareNotificationCheckBox.setChecked(editorHelper.getPlanPerson().isPrepareNotification());
            attachPrepareNotificationListener();
        }
    }

    /**
     * Sets the selected state on exactly one of the three toggles and restyles them all with the
     * status's colors. A code other than "C", "U" or "D" leaves the toggles as they were.
     */
    private void bindStatus(String syncStatus) {
        if (syncStatus.equals("C")) {
            confirmedToggleButton.setSelected(true);
            unconfirmedButton.setSelected(false);
            declinedButton.setSelected(false);
            styleStatusToggle(confirmedText, confirmedToggleButton, syncStatus);
            styleStatusToggle(unconfirmedText, unconfirmedButton, syncStatus);
            styleStatusToggle(declinedText, declinedButton, syncStatus);
        } else if (syncStatus.equals("U")) {
            confirmedToggleButton.setSelected(false);
            unconfirmedButton.setSelected(true);
            declinedButton.setSelected(false);
            styleStatusToggle(confirmedText, confirmedToggleButton, syncStatus);
            styleStatusToggle(unconfirmedText, unconfirmedButton, syncStatus);
            styleStatusToggle(declinedText, declinedButton, syncStatus);
        } else if (syncStatus.equals("D")) {
            confirmedToggleButton.setSelected(false);
            unconfirmedButton.setSelected(false);
            declinedButton.setSelected(true);
            styleStatusToggle(confirmedText, confirmedToggleButton, syncStatus);
            styleStatusToggle(unconfirmedText, unconfirmedButton, syncStatus);
            styleStatusToggle(declinedText, declinedButton, syncStatus);
        }

    }

    private void bindPosition() {
        positionSelection.setText(editorHelper.getPlanPerson().getPosition());
        positionSelectionContainer.setEnabled(true);
    }

    /**
     * A given time becomes the only included service time, matched by id. For example, with ids 5,
     * 6 and 7, selecting 6 includes only 6. A null time includes every service time.
     */
    private void selectTime(PlanTime selectedTime) {
        if (selectedTime != null) {
            for (PlanTime time : serviceTimes) {
                if (time.getId() == selectedTime.getId()) {
                    time.setIncluded(true);
                } else {
                    time.setIncluded(false);
                }
            }
        } else {
            for (PlanTime time : serviceTimes) {
                time.setIncluded(true);
            }
        }
        // The adapter is notified because the included flags changed outside its checkboxes, and
        // then the summary is recomputed.
        serviceTimesAdapter.notifyDataSetChanged();
        bindTimeSelection();
    }

    /**
     * Each button is enabled only when its primary value is present. Null contact data disables
     * all three. The phone button may already be hidden on devices without telephony.
     */
    private void bindContactData(ContactData contactData) {
        if (contactData != null) {
            PhoneNumber phoneNumber = contactData.getPrimaryPhoneNumber();
            if (phoneNumber != null && phoneNumber.getNumber() != null) {
                primaryPhoneNumber = phoneNumber.getNumber();
                phoneButton.setEnabled(true);
            } else {
                phoneButton.setEnabled(false);
            }
            PhoneNumber mobileNumber = contactData.getPrimaryMobilePhoneNumber();
            if (mobileNumber != null && mobileNumber.getNumber() != null) {
                primaryMobilePhoneNumber = mobileNumber.getNumber();
                smsButton.setEnabled(true);
            } else {
                smsButton.setEnabled(false);
            }
            EmailAddress email = contactData.getPrimaryEmailAddress();
            if (email != null && email.getAddress() != null) {
                primaryEmailAddress = email.getAddress();
                emailButton.setEnabled(true);
            } else {
                emailButton.setEnabled(false);
            }
        } else {
            smsButton.setEnabled(false);
            phoneButton.setEnabled(false);
            emailButton.setEnabled(false);
        }
    }

    /**
     * Missing permissions keep the thumbnail section disabled, which blocks opening the profile.
     */
    private void bindPermissions(PlanPersonPermissions permissions) {
        personThumbnailSection.setEnabled(permissions != null && permissions.isCurrentPersonCanViewPerson());
    }

    /**
     * Removing the listener lets setChecked bind the stored value without calling
     * updatePrepareNotification.
     */
    private void clearPrepareNotificationListener() {
        prepareNotificationCheckBox.setOnCheckedChangeListener(null);
    }

    /**
     * Dismisses the category popup and destroys its categories loader, so the next opening loads
     * afresh.
     */
    protected void clearCategorySelection() {
        categorySelectionPopup.dismiss();
        LoaderManager.getInstance(this).destroyLoader(LOADER_INDEX_CATEGORY);
    }

    /**
     * Required by PlanPersonModifiedListener, but nothing happens here. hasUnsavedChanges asks the
     * helper for isModified instead.
     */
    @Override
    public void onModified(PlanPersonEditorHelper.ModificationAction action) {
    }

    /**
     * Merges category defaults into the edited person. Each update call's result decides the
     * follow-up: new times restart all three time loaders, a new replies-to id reloads the team
     * leader name, and a new status rebinds the toggles.
     */
    protected void applyPlanPersonUpdate(PlanPerson planPerson) {
        if (editorHelper != null) {
            if (editorHelper.updateTimes(planPerson.getTimes())) {
                LoaderManager.getInstance(this).restartLoader(LOADER_INDEX_SERVICE_TIMES, null, serviceTimesLoaderCallbacks);
                LoaderManager.getInstance(this).restartLoader(LOADER_INDEX_REHEARSAL_TIMES, null, rehearsalTimesLoaderCallbacks);
                LoaderManager.getInstance(this).restartLoader(LOADER_INDEX_OTHER_TIMES, null, otherTimesLoaderCallbacks);
            }
            if (editorHelper.updatePrepareNotification(planPerson.isPrepareNotification())) {
                // Set while the listener is attached. The callback writes back the value the
                // helper already holds.
                prepareNotificationCheckBox.setChecked(editorHelper.getPlanPerson().isPrepareNotification());
            }
            if (editorHelper.updateRespondsToId(planPerson.getRespondsToId())) {
                LoaderManager.getInstance(this).restartLoader(LOADER_INDEX_TEAM_LEADER_NAME, null, teamLeaderNameLoaderCallbacks);
            }
            if (editorHelper.updateStatus(planPerson.getStatus())) {
                bindStatus(editorHelper.getPlanPerson().getStatus());
            }
        }
    }

    /**
     * Copies only the last used plan, preferred note and conflict fields onto the edited person.
     * They are set directly, not through the helper's update methods, and then the conflicts row
     * is rebound.
     */
    protected void applyLoadedPlanPersonDetails(PlanPerson planPerson) {
        if (editorHelper != null && editorHelper.getPlanPerson() != null) {
            editorHelper.getPlanPerson().setLastUsedPlan(planPerson.getLastUsedPlan());
            editorHelper.getPlanPerson().setPreferred(planPerson.getPreferred());
            editorHelper.getPlanPerson().setBackgroundCheckConflict(planPerson.getBackgroundCheckConflict());
            editorHelper.getPlanPerson().setSchedulingConflictType(planPerson.getSchedulingConflictType());
            editorHelper.getPlanPerson().setSchedulingConflicts(planPerson.getSchedulingConflicts());
            editorHelper.getPlanPerson().setPlanConflicts(planPerson.getPlanConflicts());
            editorHelper.getPlanPerson().setAvailabilityConflicts(planPerson.getAvailabilityConflicts());
            bindConflicts();
        }
    }

    /**
     * Called by updateSaveState once neither a save nor a delete is running.
     */
    @Override
    public void hideProcessing() {
        PCOAnimationUtils.hideView(processingIndicator);
    }

    /**
     * Restarting instead of initialising makes the cursor query use the current category id after
     * a category change.
     */
    protected void showPositionSelection(View view) {
        categoryPositionSelectionPopup.show(view, categoryPositionsDataHelper, getActivity());
        LoaderManager.getInstance(this).restartLoader(LOADER_INDEX_CATEGORY_SELECTIONS, null, positionCursorCallbacks);
    }

    protected void showCategorySelection(View view) {
        categorySelectionPopup.show(view, getActivity());
        LoaderManager.getInstance(this).restartLoader(LOADER_INDEX_CATEGORY, null, planPersonCategoriesLoaderCallbacks);
    }

    /**
     * The popup gets the live serviceTimes list and the organization's format settings. The choice
     * returns through CategoryTimeSelectedEvent or CategoryMultipleTimesSelectedEvent.
     */
    protected void showTimeSelection(View view) {
        timeSelectionPopup.show(serviceTimes, isTwentyFourHour, dateOrderPreference, timeZone, isMultiDay, view, getActivity());
    }

    /**
     * The popup shows conflicts from the given person, which is the edited person with its merged
     * conflict fields.
     */
    protected void showConflicts(PlanPerson person, View view) {
        conflictsPopup.showConflicts(person, dateOrderPreference, view, getActivity(), getActivity().getLayoutInflater());
    }

    /**
     * Restarting the loader lists people for the current category and replies-to id each time the
     * popup opens.
     */
    protected void showRepliesToSelection(View view) {
        repliesToSelectionPopup.show(view, getActivity());
        LoaderManager.getInstance(this).restartLoader(LOADER_INDEX_REPLIES_TO, null, repliesToLoaderCallbacks);
    }

    @Override
    protected void onInitialize() {
        // Records a screen view under this class with a fixed screen name and no extra data.
        AnalyticsManager.getInstance().trackScreen(getActivity(), PlanPersonFragment.class, "Team Member Details", null);
    }


    @Override
    public void showProcessing() {
        PCOAnimationUtils.showView(processingIndicator);
    }

    @Override
    public boolean isDetailFor(int id) {
        // An id is claimed only when it equals this fragment's planPersonId.
        return id == planPersonId;
    }

    /**
     * Choosing "multiple times" includes every service time (selectTime with null) and closes the
     * popup.
     */
    @Subscribe
    public void onCategoryMultipleTimesSelected(CategoryMultipleTimesSelectedEvent event) {
        selectTime(null);
        dismissTimeSelection();
    }

    @Subscribe
    public void onCategoryPositionSelected(CategoryPositionSelectedEvent event) {
        // A null position only closes the popup. A real one is rebound only if updatePosition
        // reports a change.
        if (event.categoryPosition != null) {
            if (editorHelper.updatePosition(event.categoryPosition.getName())) {
                bindPosition();
            }
        }
        clearCategoryPositionSelection();
    }

    /**
     * Acts only when the picked category differs from the current one. A real change restarts
     * conflicts, loads the new category's defaults and syncs its positions. The name and
     * schedule-to value are rebound when they change.
     */
    @Subscribe
    public void onCategorySelectedEvent(CategorySelectedEvent event) {
        if (event.planPersonCategory != null && event.planPersonCategory.getId() != editorHelper.getCategoryId()) {
            if (editorHelper.updateCategory(event.planPersonCategory.getId())) {
                LoaderManager.getInstance(this).restartLoader(LOADER_INDEX_CONFLICTS, null, conflictsLoaderCallbacks);
                Bundle loaderArgs = new Bundle();
                if (event.planPersonCategory.isMultiTime() && !serviceTimes.isEmpty()) {
                    // When service times are loaded, the first one is the default time to
                    // include for a multi-time category.
                    loaderArgs.putParcelable("service_time_to_include", serviceTimes.get(0));
                }
                // Defaults run under their own id but use the same callbacks as conflicts, which
                // send the result to applyPlanPersonUpdate.
                LoaderManager.getInstance(this).restartLoader(LOADER_INDEX_CATEGORY_DEFAULTS, loaderArgs, conflictsLoaderCallbacks);
                serviceHelper.syncCategoryPositions(getActivity(), organizationId, serviceTypeId, editorHelper.getPlanPerson().getCategoryId());
            }
            if (editorHelper.updateCategoryName(event.planPersonCategory.getName())) {
                bindCategory();
            }
            if (editorHelper.updateCategoryScheduleTo(event.planPersonCategory.getScheduleTo())) {
                bindTimeSelection();
            }
            // A multi-time category with loaded times starts with only the first service time
            // included. Any other case includes all service times.
            selectTime(event.planPersonCategory.isMultiTime() && !serviceTimes.isEmpty() ? serviceTimes.get(0) : null);
        }
        // This runs even when the same category was picked again, so the position may be reset to
        // the category's first position.
        LoaderManager.getInstance(this).restartLoader(LOADER_INDEX_POSITIONS, null, positionListCallbacks);
        clearCategorySelection();
    }

    @Subscribe
    public void onCategoryTimeSelected(CategoryTimeSelectedEvent event) {
        selectTime(event.planTime);
        dismissTimeSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the values written by newInstance. getArguments() must be non-null, so the
        // fragment is expected to come from newInstance.
        organizationId = getArguments().getInt("organization_id");
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        planPersonId = getArguments().getInt("plan_person_id");
        isMultiDay = getArguments().getBoolean("is_multi_day");
        showOptionsMenuItems = getArguments().getBoolean("show_options_menu_items");
        setHasOptionsMenu(showOptionsMenuItems);
        // Registers the @Subscribe handlers in this class on the scoped bus for the rest of the
        // fragment's life.
        getScopedBus().subscribe(this);
        // The popups are made once per fragment instead of per view, and onPause dismisses them.
        conflictsPopup = new PlanPersonConflictsPopup();
        timeSelectionPopup = new PlanPersonTimeSelectionPopup();
        categoryPositionSelectionPopup = new PlanPersonCategoryPositionSelectionPopup();
        categorySelectionPopup = new PlanPersonCategorySelectionPopup();
        repliesToSelectionPopup = new PlanPersonRepliesToSelectionPopup();
        confirmedToggleColor = ContextCompat.getColor(getActivity(), R.color.confirmed_toggle_color);
        unconfirmedToggleColor = ContextCompat.getColor(getActivity(), R.color.unconfirmed_toggle_color);
        declinedToggleColor = ContextCompat.getColor(getActivity(), R.color.declined_toggle_color);
        confirmedToggleTextColor = ContextCompat.getColorStateList(getActivity(), R.color.confirmed_toggle_text_color_selector);
        unconfirmedToggleTextColor = ContextCompat.getColorStateList(getActivity(), R.color.unconfirmed_toggle_text_color_selector);
        declinedToggleTextColor = ContextCompat.getColorStateList(getActivity(), R.color.declined_toggle_text_color_selector);
        viewModel = new ViewModelProvider(this).get(PlanPersonViewModel.class);
        // Loading starts here, before any view exists. onCreateView observes the results with the
        // view lifecycle owner, so each new view gets the latest values.
        viewModel.loadPerson(serviceTypeId, planId, planPersonId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.plan_person, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list rows below are inflated with attachToRoot false and given
        // AbsListView.LayoutParams, because the merge adapter returns them as ListView rows.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.plan_person, container, false);
        // Binds the @BindView header fields to this view. It must run before the listeners below
        // use those fields.
        ButterKnife.bind(this, view);
        personThumbnailSection.setOnClickListener(clickedView -> onPersonThumbnailClicked(clickedView));
        personThumbnailSection.setEnabled(false);
        emailButton.setEnabled(false);
        emailButton.setOnClickListener(clickedView -> onEmailClicked(clickedView));
        smsButton.setEnabled(false);
        smsButton.setOnClickListener(clickedView -> onSmsClicked(clickedView));
        // Without telephony the phone button is hidden and has no listener. Otherwise it waits,
        // disabled, for contact data.
        if (!AndroidRuntimeUtils.hasSystemFeature(getContext(), "android.hardware.telephony")) {
            phoneButton.setVisibility(View.GONE);
        } else {
            phoneButton.setEnabled(false);
            phoneButton.setOnClickListener(clickedView -> onPhoneClicked(clickedView));
        }

        // Each section is a standalone view kept in a field. onViewCreated adds them to the merge
        // adapter in display order.
        confirmToggleContainer = inflater.inflate(R.layout.plan_person_confirm_toggle, container, false);
        confirmToggleContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        backgroundCheckCheckedView = ViewUtils.findView(confirmToggleContainer, R.id.background_check);
        confirmationToggleView = ViewUtils.findView(confirmToggleContainer, R.id.confirmation_toggle);
        confirmedToggleButton = ViewUtils.findView(confirmToggleContainer, R.id.confirmed_button);
        confirmedToggleButton.setOnClickListener(clickedView -> onConfirmedClicked(clickedView));
        confirmedText = (TextView) ViewUtils.findView(confirmedToggleButton, R.id.confirmed_text);
        unconfirmedButton = ViewUtils.findView(confirmToggleContainer, R.id.unconfirmed_button);
        unconfirmedButton.setOnClickListener(clickedView -> onUnconfirmedClicked(clickedView));
        unconfirmedText = (TextView) ViewUtils.findView(unconfirmedButton, R.id.unconfirmed_text);
        declinedButton = ViewUtils.findView(confirmToggleContainer, R.id.declined_button);
        declinedButton.setOnClickListener(clickedView -> onDeclinedClicked(clickedView));
        declinedText = (TextView) ViewUtils.findView(declinedButton, R.id.declined_text);

        declineReasonView = inflater.inflate(R.layout.plan_person_decline_reason, container, false);
        declineReasonContainer = ViewUtils.findView(declineReasonView, R.id.decline_reason_container);
        declineReasonText = (TextView) ViewUtils.findView(declineReasonView, R.id.decline_reason);

        conflictsView = inflater.inflate(R.layout.plan_person_conflicts, container, false);
        conflictsSection = ViewUtils.findView(conflictsView, R.id.conflicts_section);
        preferredOnlySection = ViewUtils.findView(conflictsView, R.id.preferred_only_section);
        preferredConflictIcon = (ImageView) ViewUtils.findView(conflictsView, R.id.preferred_conflict_count);
        backgroundCheckConflictCountView = ViewUtils.findView(conflictsView, R.id.background_check_conflict_count);
        scheduleConflictCount = (TextView) ViewUtils.findView(conflictsView, R.id.schedule_conflict_count);
        planConflictCount = (TextView) ViewUtils.findView(conflictsView, R.id.plan_conflict_count);
        blockoutDatesConflictCount = (TextView) ViewUtils.findView(conflictsView, R.id.blockout_dates_conflict_count);
        conflictsView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        conflictsView.setOnClickListener(clickedView -> onConflictsClicked(clickedView));

        categoryView = inflater.inflate(R.layout.plan_person_category, container, false);
        categoryView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        categorySelection = (TextView) ViewUtils.findView(categoryView, R.id.category_selection);
        categorySelectionContainer = ViewUtils.findView(categoryView, R.id.category_selection_container);
        // The selector containers start disabled, and the bind methods enable them once the edited
        // person is available.
        categorySelectionContainer.setEnabled(false);
        categorySelectionContainer.setOnClickListener(clickedView -> onCategoryClicked(clickedView));

        categoryTimeView = inflater.inflate(R.layout.plan_person_category_time, container, false);
        categoryTimeView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        categoryTimeSelection = (TextView) ViewUtils.findView(categoryTimeView, R.id.category_time_selection);
        categoryTimeSelectionContainer = ViewUtils.findView(categoryTimeView, R.id.category_time_selection_container);
        categoryTimeSelectionContainer.setEnabled(false);
        categoryTimeSelectionContainer.setOnClickListener(clickedView -> onCategoryTimeClicked(clickedView));

        positionView = inflater.inflate(R.layout.plan_person_position, container, false);
        positionView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        positionSelection = (TextView) ViewUtils.findView(positionView, R.id.position_selection);
        positionSelectionContainer = ViewUtils.findView(positionView, R.id.position_selection_container);
        positionSelectionContainer.setEnabled(false);
        positionSelectionContainer.setOnClickListener(clickedView -> onPositionClicked(clickedView));

        repliesToView = inflater.inflate(R.layout.plan_person_replies_to, container, false);
        repliesToView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        repliesToName = (TextView) ViewUtils.findView(repliesToView, R.id.replies_to_name);
        repliesToSelectionContainer = ViewUtils.findView(repliesToView, R.id.replies_to_selection_container);
        repliesToSelectionContainer.setOnClickListener(clickedView -> onRepliesToClicked(clickedView));

        prepareNotificationView = inflater.inflate(R.layout.plan_person_prepare_notification, container, false);
        prepareNotificationView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        prepareNotificationCheckBox = (CheckBox) ViewUtils.findView(prepareNotificationView, R.id.prepare_notifications_checkbox);

        // The three time headers share one layout and differ only in their text.
        serviceTimesHeader = inflater.inflate(R.layout.plan_person_time_type_header, container, false);
        serviceTimesHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        ((TextView) ViewUtils.findView(serviceTimesHeader, R.id.time_type)).setText(R.string.plan_person_service_times_header_text);
        rehearsalTimesHeader = inflater.inflate(R.layout.plan_person_time_type_header, container, false);
        rehearsalTimesHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        ((TextView) ViewUtils.findView(rehearsalTimesHeader, R.id.time_type)).setText(R.string.plan_person_rehearsal_times_header_text);
        otherTimesHeader = inflater.inflate(R.layout.plan_person_time_type_header, container, false);
        otherTimesHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        ((TextView) ViewUtils.findView(otherTimesHeader, R.id.time_type)).setText(R.string.plan_person_other_times_header_text);

        notesView = inflater.inflate(R.layout.plan_person_notes, container, false);
        notesText = (TextView) ViewUtils.findView(notesView, R.id.notes);
        notesView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        notesText.setOnClickListener(clickedView -> onNotesClicked(clickedView));
        // The processing indicator lives in the main layout, not in a list row, so it stays
        // visible while the list scrolls.
        processingIndicator = ViewUtils.findView(view, R.id.running_plan_person_processing_indicator);
        refreshProgressView = inflater.inflate(R.layout.refresh_progress_layout, container, false);
        // Contact data enables the header buttons, permissions enable the profile tap, and the
        // loading flag toggles the header spinner.
        viewModel.getContactData().observe(getViewLifecycleOwner(), contactData -> bindContactData(contactData));
        viewModel.getPlanPersonPermissions().observe(getViewLifecycleOwner(), planPersonPermissions -> bindPermissions(planPersonPermissions));
        viewModel.getLoading().observe(getViewLifecycleOwner(), loading -> setLoadingIndicator(loading));
        return view;
    }

    /**
     * Sent by the confirmation dialog. restartLoader starts a fresh delete even if an earlier
     * delete loader exists.
     */
    @Subscribe
    public void onDeletePlanPersonConfirmationEvent(DeletePlanPersonConfirmationEvent event) {
        LoaderManager.getInstance(this).restartLoader(LOADER_INDEX_DELETE_PERSON, null, deleteLoaderCallbacks);
    }

    @Subscribe
    public void onInitiatePlanPersonDelete(InitiatePlanPersonDeleteEvent event) {
        showDeleteConfirmation();
    }

    /**
     * Builds one list of service, then rehearsal, then other times, including unchecked ones so
     * their included flags go with it. For example, 2 service, 1 rehearsal and 0 other times give
     * a 3-item list.
     */
    @Subscribe
    public void onInitiatePlanPersonSave(InitiatePlanPersonSaveEvent event) {
        ArrayList<PlanTime> planTimes = new ArrayList<>();
        if (serviceTimes != null && serviceTimes.size() > 0) {
            planTimes.addAll(serviceTimes);
        }
        if (rehearsalTimes != null && rehearsalTimes.size() > 0) {
            planTimes.addAll(rehearsalTimes);
        }
        if (otherTimes != null && otherTimes.size() > 0) {
            planTimes.addAll(otherTimes);
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("plan_times", planTimes);
        // The list travels in the loader args because the save factory reads it from there.
        // restartLoader replaces any earlier save loader.
        LoaderManager.getInstance(this).restartLoader(LOADER_INDEX_SAVE_PERSON, args, saveLoaderCallbacks);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save and delete reuse the same handlers the bus events use, so the menu and an outside
        // event behave the same.
        int i = item.getItemId();
        if (i == R.id.save) {
            onInitiatePlanPersonSave(new InitiatePlanPersonSaveEvent());
            return true;
        } else if (i == R.id.delete) {
            onInitiatePlanPersonDelete(new InitiatePlanPersonDeleteEvent());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * All five popups are dismissed so none stays open after the fragment's window is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        conflictsPopup.dismissPopup();
        timeSelectionPopup.dismissPopup();
        categoryPositionSelectionPopup.dismiss();
        categorySelectionPopup.dismiss();
        repliesToSelectionPopup.dismissPopup();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // While a save or delete runs, the save item shows the progress view and delete is
        // disabled. Otherwise save is enabled unless a background check conflict has paused it.
        super.onPrepareOptionsMenu(menu);
        MenuItem saveItem = menu.findItem(R.id.save);
        if (isSaving || isDeleting) {
            if (saveItem != null) {
                saveItem.setActionView(refreshProgressView);
            }
            MenuItem deleteItem = menu.findItem(R.id.delete);
            if (deleteItem != null) {
                deleteItem.setEnabled(false);
            }
        } else {
            if (saveItem != null) {
                saveItem.setActionView(null);
                saveItem.setEnabled(!savePaused);
            }
            MenuItem deleteItem = menu.findItem(R.id.delete);
            if (deleteItem != null) {
                deleteItem.setEnabled(true);
            }
        }
    }

    /**
     * The team leader name reloads only when the replies-to id actually changed. The popup closes
     * either way and its loader is destroyed.
     */
    @Subscribe
    public void onRepliesToPersonSelected(RepliesToPersonSelectedEvent event) {
        if (editorHelper.updateRespondsToId(event.person.getId())) {
            LoaderManager.getInstance(this).restartLoader(LOADER_INDEX_TEAM_LEADER_NAME, null, teamLeaderNameLoaderCallbacks);
        }
        clearRepliesToSelection();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set only when this fragment owns its menu items and an action bar
        // controller is available.
        ActionBarController controller = actionBarController;
        if (controller != null && showOptionsMenuItems) {
            controller.setTitleResource(R.string.plan_person_title);
        }
    }

    /**
     * These keys are read back in onViewCreated. The edited person and its modified flag are
     * written only when a helper exists; otherwise recreation loads the person again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("saved_plan_person_times_modified", timesModified);
        if (editorHelper != null) {
            outState.putParcelable("saved_plan_person", editorHelper.getPlanPerson());
            outState.putBoolean("saved_plan_person_modified", editorHelper.isModified());
        }
        outState.putBoolean("saved_saving_plan_person", isSaving);
        outState.putBoolean("saved_deleting_plan_person", isDeleting);
    }

    @Subscribe
    public void onUpdatePlanPersonNoteContent(UpdatePlanPersonNoteContentEvent event) {
        // Only notes for this plan and plan person are applied. The whole person is rebound only
        // when the notes actually changed.
        if (event.planId == planId && event.planPersonId == planPersonId && editorHelper.updateNotes(event.notes)) {
            bindPlanPerson();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The organization's time and date settings are read before the adapters are built,
        // because each adapter gets them at construction.
        isTwentyFourHour = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        dateOrderPreference = organizationDataHelper.getOrganizationDateFormat(getActivity());
        timeZone = organizationDataHelper.getOrganizationTimeZone(getActivity());
        serviceTimesAdapter = new PlanDataSelectableTimesListAdapter(getActivity(), 0, 0, serviceTimes, serviceTimeChangeListener, isTwentyFourHour, dateOrderPreference, timeZone);
        rehearsalTimesAdapter = new PlanDataSelectableTimesListAdapter(getActivity(), 0, 0, rehearsalTimes, rehearsalTimeChangeListener, isTwentyFourHour, dateOrderPreference, timeZone);
        otherTimesAdapter = new PlanDataSelectableTimesListAdapter(getActivity(), 0, 0, otherTimes, otherTimeChangeListener, isTwentyFourHour, dateOrderPreference, timeZone);
        // Sets the list order: status toggle, decline reason, conflicts, category, category time,
        // position, replies-to, notification, then header and adapter pairs for service, rehearsal
        // and other times, then notes. Conflicts, category time and all time sections start
        // inactive until their data arrives.
        sectionAdapter = new com.commonsware.cwac.merge.MergeAdapter();
        sectionAdapter.addView(confirmToggleContainer);
        sectionAdapter.addView(declineReasonView);
        sectionAdapter.addView(conflictsView);
        sectionAdapter.setActive(conflictsView, false);
        sectionAdapter.addView(categoryView);
        sectionAdapter.addView(categoryTimeView);
        sectionAdapter.setActive(categoryTimeView, false);
        sectionAdapter.addView(positionView);
        sectionAdapter.addView(repliesToView);
        sectionAdapter.addView(prepareNotificationView);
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
        sectionAdapter.addView(notesView);
        setListAdapter(sectionAdapter);
        if (savedInstanceState != null) {
            // isSaving is restored only while the save loader still exists, so initLoader below
            // re-attaches to it and does not create it with null args. isDeleting is restored from
            // the flag alone.
            isSaving = savedInstanceState.getBoolean("saved_saving_plan_person", false) && LoaderManager.getInstance(this).getLoader(LOADER_INDEX_SAVE_PERSON) != null;
            isDeleting = savedInstanceState.getBoolean("saved_deleting_plan_person", false);
        }
        if (isSaving || isDeleting) {
            processingIndicator.setVisibility(View.VISIBLE);
        }
        if (isSaving || isDeleting) {
            // Re-attaching with initLoader delivers the running or finished save or delete result
            // to the callbacks.
            if (isSaving) {
                LoaderManager.getInstance(this).initLoader(LOADER_INDEX_SAVE_PERSON, null, saveLoaderCallbacks);
            } else {
                LoaderManager.getInstance(this).initLoader(LOADER_INDEX_DELETE_PERSON, null, deleteLoaderCallbacks);
            }
        }
        // A helper already exists when this same instance kept its fields while only its view was
        // recreated. Then the sections are rebound straight away.
        if (editorHelper != null) {
            initLoaders();
        } else {
            // On a fresh start the person is loaded from stored data, and the rest of the loading
            // happens in planPersonLoaderCallbacks.
            if (savedInstanceState == null) {
                LoaderManager.getInstance(this).initLoader(LOADER_INDEX_PLAN_PERSON, null, planPersonLoaderCallbacks);
            } else {
                // After recreation the edited person and flags come from saved state, so unsaved
                // edits are kept. setModified restores the helper's modified flag, and loading
                // from storage is the fallback only when no person was saved.
                timesModified = savedInstanceState.getBoolean("saved_plan_person_times_modified", false);
                PlanPerson planPerson = savedInstanceState.getParcelable("saved_plan_person");
                boolean isModified = savedInstanceState.getBoolean("saved_plan_person_modified", false);
                if (planPerson != null) {
                    editorHelper = new PlanPersonEditorHelper(planPerson, this);
                    editorHelper.setModified(isModified);
                    initLoaders();
                } else {
                    LoaderManager.getInstance(this).initLoader(LOADER_INDEX_PLAN_PERSON, null, planPersonLoaderCallbacks);
                }
            }
        }
    }

    /**
     * Reports unsaved edits when a time checkbox changed or the editor helper reports changes.
     * Before a helper exists, only the time flag counts.
     */
    @Override
    public boolean hasUnsavedChanges() {
        return timesModified || (editorHelper != null && editorHelper.isModified());
    }
}
