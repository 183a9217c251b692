/*
 * Shows a plan's summary screen: a header with series artwork or a WebView placeholder, five
 * tappable sections (order of service, team, times, notes, files), the current person's schedule
 * requests and status cards, an audio count and created/updated footers. Data arrives through
 * LoaderManager callbacks. onViewCreated starts the plan and live-today loaders, and the plan
 * callback then starts the attachment, item-count, schedule, audio, organization and person
 * loaders. Counts are cached in fields so each summary text is rebuilt only when its number
 * changes, and a rebuilt view can redraw at once from the cache. Navigation and actions leave as
 * events on the scoped bus, which also delivers events back into the @Subscribe handlers. onCreate
 * must read the arguments before any loader runs, and onViewCreated must set the time zone and
 * date pattern before the plan loader delivers.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.plans.PlansApiConstants;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.media.AudioPlayListItemsDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.Series;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.activities.CurrentPlayListItemVisibilityController;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils;
import com.elrinix.planningcenteronline.audioplayer.ILocalBinder;
import com.elrinix.planningcenteronline.audioplayer.events.CurrentPlayListItemVisibilityChangedEvent;
import com.elrinix.planningcenteronline.events.ShowMediaPlayerEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.attachments.events.PlanAttachmentsSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.CloseSubContainerDetailEvent;
import com.elrinix.planningcenteronline.plans.events.CloseSubContainerDetailWithSectionChangeEvent;
import com.elrinix.planningcenteronline.plans.events.InitiatePlanPrintingEvent;
import com.elrinix.planningcenteronline.plans.events.PlanPlanForMusicStandSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.PlanRefreshEvent;
import com.elrinix.planningcenteronline.plans.events.SavePlanTitleEvent;
import com.elrinix.planningcenteronline.plans.events.ShowOpenInAppMenuEvent;
import com.elrinix.planningcenteronline.plans.live.events.PlanLiveSelectedEvent;
import com.elrinix.planningcenteronline.plans.notes.events.PlanNotesSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.events.PlanOrderOfServiceSelectedEvent;
import com.elrinix.planningcenteronline.plans.people.events.PlanPeopleSelectedEvent;
import com.elrinix.planningcenteronline.plans.printing.PlanPrintingActivity;
import com.elrinix.planningcenteronline.plans.times.events.PlanTimesSelectedEvent;
import com.elrinix.planningcenteronline.views.FlowLayout;
import com.elrinix.planningcenteronline.views.ImageViewAwareFixed;
import com.elrinix.planningcenteronline.views.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.squareup.otto.Subscribe;

public class PlanSummaryFragment extends PlanningCenterOnlineBaseFragment implements AcceptDeclinePopup.AcceptDeclineCallbacks {

    /**
     * Bundle key under which onSaveInstanceState stores selectedSection and onCreate reads it
     * back, falling back to 0 when it is absent.
     */
    protected static final String SAVED_SECTION_SELECTED = "saved_section_selected";

    /**
     * LoaderManager keys each loader by its id within this fragment, so every id here must stay
     * distinct; a shared id would hand one callback set another loader's data.
     */
    protected static final int LOADER_PLAN = 1;
    protected static final int LOADER_PLANS_FOR_SERIES = 19;
    protected static final int LOADER_AUDIO_PLAY_LIST_ITEMS = 17;
    protected static final int LOADER_PLAN_ATTACHMENT_COUNT = 10;
    protected static final int LOADER_SERVICE_TYPE_ATTACHMENT_COUNT = 9;
    private static final int LOADER_ORGANIZATION = 20;
    protected static final int LOADER_PLAN_ITEM_COUNT = 15;
    private static final int LOADER_CREATED_BY = 22;
    private static final int LOADER_UPDATED_BY = 23;
    protected static final int LOADER_LIVE_TODAY = 21;

    /**
     * Two alternate headers. The plan callback shows the artwork header only when the series has
     * an http(s) artwork URL and shows the no-artwork header otherwise; loadArtwork also falls
     * back to the no-artwork header when a download fails.
     */
    protected View summaryHeaderWithArtwork;
    protected View summaryHeaderNoArtwork;
    protected ImageView seriesArtwork;
    /**
     * Last artwork URL taken from the plan's series. It stays null until a plan with valid artwork
     * arrives, and while it is null loadArtwork does nothing.
     */
    private String artworkUrl;
    protected TextView seriesTitleView;
    protected TextView planTitleView;
    protected TextView planTitleNoArtworkView;
    protected View liveTodayButton;
    protected View liveTodayButtonNoArtwork;
    @BindView(R.id.order_of_service_data)
    protected TextView orderOfServiceData;
    @BindView(R.id.order_of_service_divider)
    protected View orderOfServiceDivider;
    @BindView(R.id.order_of_service_section)
    protected View orderOfServiceSection;
    @BindView(R.id.team_section)
    protected View teamsSection;
    @BindView(R.id.times_section)
    protected View timesSection;
    @BindView(R.id.notes_section)
    protected View notesSection;
    @BindView(R.id.files_section)
    protected View filesSection;
    @BindView(R.id.team_data)
    protected TextView teamsData;
    @BindView(R.id.audio_file_info)
    protected TextView audioFileInfo;
    @BindView(R.id.times_data)
    protected TextView timesData;
    @BindView(R.id.notes_data)
    protected TextView notesData;
    @BindView(R.id.files_data)
    protected TextView filesData;
    @BindView(R.id.summary_section)
    protected View scheduleInfoSection;
    /**
     * Shown only while at least one pending request exists. While it is shown, its container holds
     * one MySchedulePendingItemView for each confirmed or pending position.
     */
    protected View unconfirmedRequestsSection;
    protected LinearLayout unconfirmedRequestsContainer;
    /**
     * FlowLayout of status cards. Its visibility is set from the confirmed, pending and declined
     * counts computed in the schedule callback.
     */
    protected FlowLayout positionStatusSection;
    @BindView(R.id.createdAtFooter)
    protected TextView createdAtFooter;
    @BindView(R.id.createdByFooter)
    protected TextView createdByFooter;
    @BindView(R.id.updatedAtFooter)
    protected TextView updatedAtFooter;
    @BindView(R.id.updatedByFooter)
    protected TextView updatedByFooter;
    protected View mediaPlayerSection;

    /**
     * Read once in onCreate from a boolean resource. It decides whether sections are highlighted,
     * whether leaving an edited sub-container asks for confirmation, and whether the options menu
     * keeps its open-in-app item.
     */
    private boolean multiPane = false;

    private int organizationId;
    private int musicStandOrganizationId;
    private int serviceTypeId;
    private int planId;
    private int currentPersonId;
    private String timeZone;
    private String dateFormatPattern;
    /**
     * Values cached from the last plan delivery. The summary methods read these fields rather than
     * the plan, so onCreateView can redraw after a view rebuild, and the callbacks compare new
     * values against them to skip redraws when nothing changed.
     */
    private int itemsCount = 0;
    private int planPeopleCount = 0;
    private int neededPositionsCount = 0;
    private int audioFileCount = 0;
    private int serviceTimeCount = 0;
    private int rehearsalTimeCount = 0;
    private int otherTimeCount = 0;
    /**
     * Plan length in whole minutes; for example, a total length of 3599 gives 59.
     */
    private int totalMinutes;
    private int planNotesCount = 0;
    private int serviceTypeAttachmentCount = 0;
    private int planAttachmentCount = 0;
    /**
     * Filled from the plan-item count loader and added into the files total by updateFilesSummary.
     */
    private int planItemAttachmentCount = 0;
    private String seriesTitle;
    private String planTitle;
    private Plan plan;
    /**
     * These start as empty strings, so the footers begin hidden and the equals checks in the
     * callbacks never meet null.
     */
    private String createdAtText = "";
    private String createdByName = "";
    private String updatedAtText = "";
    private String updatedByName = "";

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected PlanItemsDataHelper planItemsDataHelper = PlanDataHelperFactory.getInstance().getPlanItems();
    protected AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().getAttachmentsDataHelper();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected ServiceTypesDataHelper serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().getServiceTypesDataHelper();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    protected AudioPlayListItemsDataHelper audioPlayListItemsDataHelper = MediasDataHelperFactory.getInstance().getAudioPlayListItemsDataHelper();

    /**
     * Stays -1 until onCreate sets it to 0 or to the saved value. Afterwards it holds a section
     * index, where 0..4 are the tags onCreateView gives the five sections.
     */
    private int selectedSection = -1;

    /**
     * The menu item for the first companion package is kept only when this flag, which comes from
     * the organization record, and that package's install check are both true.
     */
    private boolean musicStandEnabled = false;
    private boolean musicStandInstalled = false;
    private boolean headcountsInstalled = false;

    /**
     * The current person's scheduled positions on this plan, cleared and rebuilt on each schedule
     * delivery.
     */
    private final List<PlanPerson> scheduledPeople = new ArrayList<PlanPerson>();

    /**
     * Copied from the plan on each delivery. While it is false, updateMediaPlayerVisibility always
     * hides the media player section.
     */
    private boolean rehearsable = false;

    /**
     * Set in onAttach only when the parent fragment implements PlanSubContainerAware and null
     * otherwise; while it is null, section clicks never ask for confirmation.
     */
    private PlanSubContainerAware subContainerAware;

    /**
     * Both spans are created once in onCreate and attached to every pending-request label built by
     * the schedule callback.
     */
    private ForegroundColorSpan categorySpan;
    private ForegroundColorSpan positionSpan;

    private AcceptDeclinePopup acceptDeclinePopup;

    /**
     * Click handler shared by all five section views; the clicked view's tag gives the section
     * index.
     */
    private final View.OnClickListener onSectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // onCreateView sets each tag as an Integer from 0 to 4; a section view without a tag
            // would fail this cast.
            int sectionIndex = (Integer) v.getTag();
            // Confirmation is needed only in multi-pane mode with a sub-container open and in edit
            // mode. The dialog receives the target index so the section switch can happen after
            // the user confirms.
            if (multiPane && subContainerAware != null && subContainerAware.isSubContainerShown()) {
                if (subContainerAware.isPlanInEditMode()) {
                    showConfirmCloseDirtyDialog(sectionIndex);
                } else {
                    // not dirty, so switch sections without asking to confirm
                    selectSection(sectionIndex);
                }
            } else {
                selectSection(sectionIndex);
            }
        }
    };

    /**
     * Method references kept in fields so that one listener instance serves every card and request
     * row the schedule callback builds.
     */
    private final View.OnClickListener onPersonClickListener = this::onPersonClicked;

    private final View.OnClickListener onDeclineRequestClickListener = this::onDeclineRequestClicked;
    private final View.OnClickListener onAcceptRequestClickListener = this::onAcceptRequestClicked;
    private final View.OnClickListener onPartialAcceptClickListener = this::onPartialAcceptClicked;

    /**
     * Callbacks for the plan itself. Each delivery compares the new plan against the cached fields
     * and the previous plan, and redraws only the parts that changed.
     */
    private final LoaderManager.LoaderCallbacks<Plan> planLoaderCallbacks = new LoaderManager.LoaderCallbacks<Plan>() {

        @Override
        public Loader<Plan> onCreateLoader(int id, Bundle args) {
            return plansDataHelper.getPlanLiveData(planId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Plan> loader, Plan plan) {
            if (plan != null) {
                // The creator and updater ids are compared with those of the previous plan before
                // the assignment below replaces it, because after that assignment the old ids are
                // gone. A changed creator id makes the creator loader restart, so the footer shows
                // the new person.
                boolean createdByChangedId = false;
                if (PlanSummaryFragment.this.plan != null) {
                    if (PlanSummaryFragment.this.plan.getCreatedBy() != null && plan.getCreatedBy() != null) {
                        if (PlanSummaryFragment.this.plan.getCreatedBy().getId() != plan.getCreatedBy().getId()) {
                            createdByChangedId = true;
                        }
                    }
                }
                boolean updatedByChangedId = false;
                if (PlanSummaryFragment.this.plan != null) {
                    if (PlanSummaryFragment.this.plan.getUpdatedBy() != null && plan.getUpdatedBy() != null) {
                        if (PlanSummaryFragment.this.plan.getUpdatedBy().getId() != plan.getUpdatedBy().getId()) {
                            updatedByChangedId = true;
                        }
                    }
                }
                // Stored before the dependent loaders start and before updateTeamsSummary and
                // updateOrderOfServiceVisibility run, since both of those read this field.
                PlanSummaryFragment.this.plan = plan;
                // initLoader reuses a loader already registered under the same id, so these
                // dependent loaders are created on the first plan delivery only. Later deliveries
                // leave them running, and they report their own changes.
                LoaderManager.getInstance(PlanSummaryFragment.this)
                        .initLoader(LOADER_SERVICE_TYPE_ATTACHMENT_COUNT, null, serviceTypeAttachmentLoaderCallbacks);
                LoaderManager.getInstance(PlanSummaryFragment.this)
                        .initLoader(LOADER_PLAN_ATTACHMENT_COUNT, null, planAttachmentLoaderCallbacks);
                LoaderManager.getInstance(PlanSummaryFragment.this)
                        .initLoader(LOADER_PLAN_ITEM_COUNT, null, planItemCountLoaderCallbacks);
                LoaderManager.getInstance(PlanSummaryFragment.this)
                        .initLoader(LOADER_PLANS_FOR_SERIES, null, personPlansLoaderCallbacks);
                LoaderManager.getInstance(PlanSummaryFragment.this)
                        .initLoader(LOADER_AUDIO_PLAY_LIST_ITEMS, null, audioFileLoaderCallbacks);
                // The organization record is needed only to decide whether the companion package's
                // menu item may show, so it is loaded only when that package is installed.
                if (musicStandInstalled) {
                    LoaderManager.getInstance(PlanSummaryFragment.this)
                            .initLoader(LOADER_ORGANIZATION, null, organizationLoaderCallbacks);
                }

                boolean updateOrderOfServiceSummary = false;
                if (PlanSummaryFragment.this.plan.getItemsCount() != itemsCount) {
                    itemsCount = PlanSummaryFragment.this.plan.getItemsCount();
                    updateOrderOfServiceSummary = true;
                }

                // Seconds become whole minutes: 125 gives 2 and 59 gives 0.
                int newTotalMinutes = (int) Math.floor(PlanSummaryFragment.this.plan.getTotalLength() / 60);
                if (newTotalMinutes != totalMinutes) {
                    totalMinutes = newTotalMinutes;
                    updateOrderOfServiceSummary = true;
                }

                if (updateOrderOfServiceSummary) {
                    updateOrderOfServiceSummary();
                }

                boolean updateTeamSummary = false;
                if (PlanSummaryFragment.this.plan.getNeededPositionsCount() != neededPositionsCount) {
                    neededPositionsCount = PlanSummaryFragment.this.plan.getNeededPositionsCount();
                    updateTeamSummary = true;
                }

                if (PlanSummaryFragment.this.plan.getPlanPeopleCount() != planPeopleCount) {
                    planPeopleCount = PlanSummaryFragment.this.plan.getPlanPeopleCount();
                    updateTeamSummary = true;
                }

                if (updateTeamSummary) {
                    updateTeamsSummary();
                }

                boolean updateTimesSummary = false;
                if (PlanSummaryFragment.this.plan.getServiceTimeCount() != serviceTimeCount) {
                    serviceTimeCount = PlanSummaryFragment.this.plan.getServiceTimeCount();
                    updateTimesSummary = true;
                }
                if (PlanSummaryFragment.this.plan.getRehearsalTimeCount() != rehearsalTimeCount) {
                    rehearsalTimeCount = PlanSummaryFragment.this.plan.getRehearsalTimeCount();
                    updateTimesSummary = true;
                }
                if (PlanSummaryFragment.this.plan.getOtherTimeCount() != otherTimeCount) {
                    otherTimeCount = PlanSummaryFragment.this.plan.getOtherTimeCount();
                    updateTimesSummary = true;
                }
                if (updateTimesSummary) {
                    updateTimesSummary();
                }

                if (PlanSummaryFragment.this.plan.getPlanNotesCount() != planNotesCount) {
                    planNotesCount = PlanSummaryFragment.this.plan.getPlanNotesCount();
                    updateNotesSummary();
                }

                // With a series, the header depends on its artwork. Without one, the no-artwork
                // header shows, and the series title line appears only when the plan carries a
                // non-empty series title.
                if (plan.getSeries() != null) {
                    if (hasValidArtwork(plan.getSeries())) {
                        if (!plan.getSeries().getArtworkForMobile().equals(artworkUrl)) {
                            // Remembers the URL so that loadArtwork, both here and after a later
                            // view rebuild, displays it.
                            artworkUrl = plan.getSeries().getArtworkForMobile();
                        }
                        loadArtwork();
                        summaryHeaderNoArtwork.setVisibility(View.INVISIBLE);
                        summaryHeaderWithArtwork.setVisibility(View.VISIBLE);
                    } else {
                        summaryHeaderWithArtwork.setVisibility(View.GONE);
                        summaryHeaderNoArtwork.setVisibility(View.VISIBLE);
                    }
                } else {
                    summaryHeaderWithArtwork.setVisibility(View.GONE);
                    summaryHeaderNoArtwork.setVisibility(View.VISIBLE);
                    if (plan.getSeriesTitle() != null && !plan.getSeriesTitle().equals("")) {
                        if (!plan.getSeriesTitle().equals(seriesTitle)) {
                            seriesTitle = plan.getSeriesTitle();
                        }
                        updateSeriesTitle();
                        seriesTitleView.setVisibility(View.VISIBLE);
                        summaryHeaderNoArtwork.setVisibility(View.VISIBLE);
                    } else {
                        seriesTitleView.setVisibility(View.GONE);
                    }
                }

                // For each editor, a person sync starts so the person loader below can find the
                // name. The timestamp is formatted with the organization's zone and the date
                // pattern set in onViewCreated, and the footer is redrawn only when its text
                // changes.
                if (plan.getCreatedBy() != null) {
                    apiServiceHelper.startPersonSync(getActivity(), plan.getCreatedBy().getId(), organizationId, false, false, false, false);
                    String newCreatedAtText = ApiDateUtils.formatDateWithZone(plan.getCreatedAt(), dateFormatPattern, Locale.US, true, timeZone);
                    if (!newCreatedAtText.equals(createdAtText)) {
                        createdAtText = newCreatedAtText;
                        updateCreatedAtFooter();
                    }
                    // The person id travels in the loader args under "person_id", which the person
                    // callbacks read in onCreateLoader.
                    Bundle args = new Bundle();
                    args.putInt("person_id", plan.getCreatedBy().getId());
                    // restartLoader discards the old loader so the new id takes effect; initLoader
                    // would keep a loader that was created with an earlier id.
                    if (createdByChangedId) {
                        LoaderManager.getInstance(PlanSummaryFragment.this).restartLoader(LOADER_CREATED_BY, args, createdByLoaderCallbacks);
                    } else {
                        LoaderManager.getInstance(PlanSummaryFragment.this).initLoader(LOADER_CREATED_BY, args, createdByLoaderCallbacks);
                    }
                }

                if (plan.getUpdatedBy() != null) {
                    apiServiceHelper.startPersonSync(getActivity(), plan.getUpdatedBy().getId(), organizationId, false, false, false, false);
                    String newUpdatedAtText = ApiDateUtils.formatDateWithZone(plan.getUpdatedAt(), dateFormatPattern, Locale.US, true, timeZone);
                    if (!newUpdatedAtText.equals(updatedAtText)) {
                        updatedAtText = newUpdatedAtText;
                        updateUpdatedAtFooter();
                    }
                    Bundle args = new Bundle();
                    args.putInt("person_id", plan.getUpdatedBy().getId());
                    if (updatedByChangedId) {
                        LoaderManager.getInstance(PlanSummaryFragment.this).restartLoader(LOADER_UPDATED_BY, args, updatedByLoaderCallbacks);
                    } else {
                        LoaderManager.getInstance(PlanSummaryFragment.this).restartLoader(LOADER_UPDATED_BY, args, updatedByLoaderCallbacks);
                    }
                }
                // The title, the order-of-service visibility and the rehearsable flag are
                // refreshed on every delivery, without a change check.
                planTitle = plan.getPlanTitle();
                updateTitle();
                updateOrderOfServiceVisibility();
                rehearsable = plan.isRehearsable();
                updateMediaPlayerVisibility();
            }
        }

        @Override
        public void onLoaderReset(Loader<Plan> loader) {

        }
    };

    /**
     * Decides whether both live-today buttons show, the one in the artwork header and the one in
     * the no-artwork header. A null result leaves them as they were, which is GONE at first.
     */
    private final LoaderManager.LoaderCallbacks<Boolean> liveTodayLoaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            return plansDataHelper.isPlanLiveToday(planId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean planInSeriesPlaysToday) {
            if (planInSeriesPlaysToday != null) {
                if (planInSeriesPlaysToday) {
                    liveTodayButton.setVisibility(View.VISIBLE);
                    liveTodayButtonNoArtwork.setVisibility(View.VISIBLE);
                } else {
                    liveTodayButton.setVisibility(View.GONE);
                    liveTodayButtonNoArtwork.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    /**
     * Item count for the plan. The result is stored as planItemAttachmentCount, so it becomes part
     * of the files total rather than itemsCount.
     */
    private final LoaderManager.LoaderCallbacks<Integer> planItemCountLoaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {

        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            return planItemsDataHelper.fetchPlanItemCount(planId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer newCount) {
            // A null result carries no count, so the previous value and its text stay as they are.
            if (newCount != null) {
                if (newCount != planItemAttachmentCount) {
                    planItemAttachmentCount = newCount;
                    updateFilesSummary();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {

        }
    };

    /**
     * Attachment count for the service type, read from column 0 of the first row. A null or empty
     * cursor leaves the cached count untouched.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> serviceTypeAttachmentLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return attachmentsDataHelper.getAttachmentCountLoader(serviceTypeId, "ServiceType", getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null && cursor.moveToFirst()) {
                int newCount = cursor.getInt(0);
                if (newCount != serviceTypeAttachmentCount) {
                    serviceTypeAttachmentCount = newCount;
                    updateFilesSummary();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Works like the service-type callback but uses the plan id and the "Plan" owner type;
     * updateFilesSummary adds the three attachment counts together.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> planAttachmentLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return attachmentsDataHelper.getAttachmentCountLoader(planId, "Plan", getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null && cursor.moveToFirst()) {
                int newCount = cursor.getInt(0);
                if (newCount != planAttachmentCount) {
                    planAttachmentCount = newCount;
                    updateFilesSummary();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Counts the plan's audio playlist items. Unlike the other count callbacks it redraws on every
     * delivery, and a null list counts as zero.
     */
    private final LoaderManager.LoaderCallbacks<List<AudioPlayListItem>> audioFileLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<AudioPlayListItem>>() {

        @Override
        public Loader<List<AudioPlayListItem>> onCreateLoader(int id, Bundle args) {
            return audioPlayListItemsDataHelper.createItemsLoader(planId, -1, plansDataHelper, serviceTypesDataHelper, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<AudioPlayListItem>> loader, List<AudioPlayListItem> audioPlayListItems) {
            if (audioPlayListItems != null) {
                audioFileCount = audioPlayListItems.size();
            } else {
                audioFileCount = 0;
            }
            updateAudioFilesSummary();
        }

        @Override
        public void onLoaderReset(Loader<List<AudioPlayListItem>> loader) {

        }
    };

    /**
     * Builds the current person's schedule area for this plan from that person's schedule list.
     */
    private final LoaderManager.LoaderCallbacks<List<Plan>> personPlansLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Plan>>() {

        @Override
        public Loader<List<Plan>> onCreateLoader(int id, Bundle args) {
            return plansDataHelper.getPersonScheduleForPlanLiveData(currentPersonId, planId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<Plan>> loader, List<Plan> myPlans) {
            // The popup may be anchored to a card that is about to be removed, so it is dismissed
            // before both containers are emptied.
            acceptDeclinePopup.dismiss();
            unconfirmedRequestsContainer.removeAllViews();
            positionStatusSection.removeAllViews();
            scheduledPeople.clear();
            if (myPlans != null) {
                int countConfirmed = 0;
                int countPendingConfirmation = 0;
                int countRejected = 0;

                // Converts dp to pixels for this display; at density 2.0, 42dp becomes 84px, 8dp
                // becomes 16px, 34dp becomes 68px and 2dp becomes 4px. The 42dp left padding of
                // the label is wider than the 34dp icon, so the text clears the icon it overlaps
                // in the same FrameLayout.
                final int listHorizontalPadding = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
                final int textHorizontalPadding = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                final int statusIconSide = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 34, getResources().getDisplayMetrics());
                int cardRadius =
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

                // The loop variable shadows the fragment's plan field, so only the list entry is
                // read here. Entries for other plans are skipped. From a matching entry only the
                // first PlanPerson is read, and only when it has a schedule id, so each matching
                // entry must carry at least one PlanPerson.
                for (Plan plan : myPlans) {
                    if (plan.getId() == planId) {
                        if (plan.getPlanPeople().get(0).getScheduleId() != null) {
                            PlanPerson person = plan.getPlanPeople().get(0);
                            scheduledPeople.add(person);
                            // The status letters drive the three counters. A person with any other
                            // status is still added to scheduledPeople but is counted nowhere.
                            if ("C".equals(person.getStatus())) {
                                countConfirmed++;
                            } else if ("U".equals(person.getStatus())) {
                                countPendingConfirmation++;
                            } else if ("D".equals(person.getStatus())) {
                                countRejected++;
                            }
                        }
                    }
                }

                // Second pass: with all counts known, each person is rendered either as a
                // pending-request row or as a status card.
                for (PlanPerson person : scheduledPeople) {
                    if (countPendingConfirmation > 0 && ("C".equals(person.getStatus()) || "U".equals(person.getStatus()))) {
                        // while requests are pending, confirmed and unconfirmed positions are shown as request items
                        person.setPersonPhotoThumbnail(null);
                        // The label is the position, then two spaces, then the category.
                        // positionSpan covers the position and the spaces, and categorySpan covers
                        // the rest. For "Vocals" and "Band", the text "Vocals  Band" gets
                        // positionSpan over 0..8 and categorySpan over 8..12. Without a category,
                        // no span is set.
                        SpannableStringBuilder teamData = new SpannableStringBuilder();
                        teamData.append(person.getPosition() != null ? person.getPosition().trim() : "");
                        if (person.getCategoryName() != null && !person.getCategoryName().equals("")) {
                            if (teamData.length() > 0) {
                                teamData.append("  ");
                            }
                            int startLength = teamData.length();
                            teamData.append(person.getCategoryName().trim());
                            teamData.setSpan(positionSpan, 0, startLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            teamData.setSpan(categorySpan, startLength, teamData.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        unconfirmedRequestsContainer.addView(new MySchedulePendingItemView(getActivity(),
                                    onAcceptRequestClickListener, onDeclineRequestClickListener,
                                    onPartialAcceptClickListener, null, teamData, person, true, person.getPlanId(), imageLoader));
                    } else {
                        // confirmed or rejected

                        SpannableStringBuilder statusText = new SpannableStringBuilder();
                        // positionLength counts only the trimmed position, so the category part
                        // gets the status color. For "Drums" and "Band" the text is "Drums
                        // (Band)", with the position color over 0..5 and the status color over
                        // 5..12. With an empty position, the whole text takes the status color.
                        int positionLength = 0;
                        if (!TextUtils.isEmpty(person.getPosition())) {
                            positionLength += person.getPosition().trim().length();
                            statusText.append(person.getPosition().trim());
                        }
                        if (!TextUtils.isEmpty(person.getCategoryName())) {
                            if (statusText.length() != 0) {
                                statusText.append(" ");
                            }
                            statusText.append("(")
                                    .append(person.getCategoryName())
                                    .append(")");
                        }

                        statusText.setSpan(new ForegroundColorSpan(getPositionTextColor(person.getStatus())), 0, positionLength,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        statusText.setSpan(new ForegroundColorSpan(getStatusTextColor(person.getStatus())),
                                positionLength, statusText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Each card holds a FrameLayout in which the status icon and the label are
                        // stacked. The label is as tall as the icon, vertically centred, and kept
                        // to one line that ends in an ellipsis when too long.
                        CardView statusInfoContainer = new CardView(requireActivity());
                        statusInfoContainer.setLayoutParams(new FlowLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        statusInfoContainer.setRadius(cardRadius);
                        statusInfoContainer.setUseCompatPadding(true);
                        statusInfoContainer.setPreventCornerOverlap(false);
                        statusInfoContainer.setCardBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.plan_summary_position_info_container_background_color));
                        FrameLayout statusContainer = new FrameLayout(requireActivity());
                        statusContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        View statusIcon = new View(getActivity());
                        statusIcon.setLayoutParams(new FrameLayout.LayoutParams(statusIconSide, statusIconSide));
                        statusIcon.setBackground(createStatusDrawable(person.getStatus(), statusIconSide));
                        statusContainer.addView(statusIcon);

                        TextView personStatus = new TextView(getActivity());
                        personStatus.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, statusIconSide));
                        personStatus.setGravity(Gravity.CENTER_VERTICAL);
                        personStatus.setText(statusText);
                        personStatus.setTextColor(getPositionTextColor(person.getStatus()));
                        personStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                        personStatus.setSingleLine(true);
                        personStatus.setEllipsize(TextUtils.TruncateAt.END);
                        personStatus.setPadding(listHorizontalPadding, 0, textHorizontalPadding, 0);
                        personStatus.setBackgroundResource(R.drawable.my_schedule_card_selector);
                        statusContainer.addView(personStatus);
                        statusInfoContainer.addView(statusContainer);
                        // Cards for declined positions get no click listener, so only the other
                        // cards open the accept/decline popup. The tag carries the PlanPerson that
                        // onPersonClicked reads.
                        if (!TextUtils.equals(person.getStatus(), "D")) {
                            statusInfoContainer.setOnClickListener(onPersonClickListener);
                        }
                        statusInfoContainer.setTag(person);
                        positionStatusSection.addView(statusInfoContainer);
                    }
                }
                // While requests are pending, confirmed positions already appear as request rows,
                // so the card area shows only when something is declined. With nothing pending,
                // the cards show when any position is confirmed or declined.
                if (countPendingConfirmation > 0) {
                    unconfirmedRequestsSection.setVisibility(View.VISIBLE);
                    if (countRejected > 0) {
                        positionStatusSection.setVisibility(View.VISIBLE);
                    } else {
                        positionStatusSection.setVisibility(View.GONE);
                    }
                } else {
                    unconfirmedRequestsSection.setVisibility(View.GONE);
                    if (countConfirmed > 0 || countRejected > 0) {
                        positionStatusSection.setVisibility(View.VISIBLE);
                    } else {
                        positionStatusSection.setVisibility(View.GONE);
                    }
                }
                // The whole schedule summary hides when no position has one of the three counted
                // statuses.
                if (countConfirmed == 0 && countPendingConfirmation == 0 && countRejected == 0) {
                    scheduleInfoSection.setVisibility(View.GONE);
                } else {
                    scheduleInfoSection.setVisibility(View.VISIBLE);
                }
            } else {
                // A null list hides only the status cards; the request section and the schedule
                // summary keep their previous visibility.
                positionStatusSection.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Plan>> loader) {

        }
    };

    /**
     * Loaded only when the companion package is installed. A change in the organization's enabled
     * flag calls invalidateOptionsMenu, so onPrepareOptionsMenu prunes the menu again.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> organizationLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return organizationDataHelper.createOrganizationCursorLoader(organizationId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null && cursor.moveToFirst()) {
                Organization organization = organizationDataHelper.readOrganization(cursor);
                if (musicStandEnabled != organization.isMusicStandEnabled()) {
                    musicStandEnabled = organization.isMusicStandEnabled();
                    requireActivity().invalidateOptionsMenu();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Loads the creator by the id passed in the args. A null name or an unchanged name leaves the
     * footer as it is.
     */
    private final LoaderManager.LoaderCallbacks<Person> createdByLoaderCallbacks = new LoaderManager.LoaderCallbacks<Person>() {

        @Override
        public Loader<Person> onCreateLoader(int id, Bundle args) {
            int personApiId = args.getInt("person_id");
            // The person is looked up in the current organization from the data helper, not in the
            // organizationId argument.
            int currentOrganizationId = organizationDataHelper.getCurrentOrganizationId(getActivity());
            return peopleDataHelper.getPersonLoader(currentOrganizationId, personApiId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Person> loader, Person person) {
            if (person != null && person.getName() != null && !person.getName().equals(createdByName)) {
                createdByName = person.getName();
                updateCreatedByFooter();
            }
        }

        @Override
        public void onLoaderReset(Loader<Person> loader) {

        }
    };

    private final LoaderManager.LoaderCallbacks<Person> updatedByLoaderCallbacks = new LoaderManager.LoaderCallbacks<Person>() {

        @Override
        public Loader<Person> onCreateLoader(int id, Bundle args) {
            int personApiId = args.getInt("person_id");
            int currentOrganizationId = organizationDataHelper.getCurrentOrganizationId(getActivity());
            return peopleDataHelper.getPersonLoader(currentOrganizationId, personApiId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Person> loader, Person person) {
            if (person != null && person.getName() != null && !person.getName().equals(updatedByName)) {
                updatedByName = person.getName();
                updateUpdatedByFooter();
            }
        }

        @Override
        public void onLoaderReset(Loader<Person> loader) {

        }
    };

    /**
     * Short-lived binding: once the service connects, it is given this plan's playlist, and the
     * binding is released right away.
     */
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The playlist is set only while the fragment is attached and not being removed.
            // Unbinding happens whenever the fragment is still attached, even while it is being
            // removed.
            if (isAdded() && !isRemoving()) {
                ((ILocalBinder) service).getService().setPlaylistInfo(planId, -1, false);
            }
            if (isAdded()) {
                AudioPlayerUtils.unbindPlayerService(getActivity(), this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

        }
    };

    public PlanSummaryFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent that does not implement PlanSubContainerAware leaves subContainerAware null.
        if (getParentFragment() instanceof PlanSubContainerAware) {
            subContainerAware = (PlanSubContainerAware) getParentFragment();
        }
    }

    /**
     * Selects the section index carried by the event, going through selectSection's multi-pane
     * checks and events.
     */
    @Subscribe
    public void onCloseSubContainerDetailWithSectionChange(CloseSubContainerDetailWithSectionChangeEvent event) {
        selectSection(event.targetSectionIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the fragment was created without a Bundle; a missing int
        // key reads as 0.
        organizationId = requireArguments().getInt("organization_id");
        serviceTypeId = requireArguments().getInt("service_type_id");
        planId = requireArguments().getInt("plan_id");
        setHasOptionsMenu(true);
        // Registered here so the @Subscribe event handlers receive events on the scoped bus.
        getScopedBus().register(this);
        // The install checks run once per fragment creation, so a package installed or removed
        // later goes unnoticed until the fragment is recreated.
        musicStandInstalled = isAppInstalled("com.elrinix.musicstand");
        headcountsInstalled = isAppInstalled("com.elrinix.headcounts");
        multiPane = isMultiPane();
        acceptDeclinePopup = new AcceptDeclinePopup();
        // A fresh start selects section 0; after recreation the saved index is restored, or 0 if
        // the key is missing.
        if (savedInstanceState == null) {
            if (selectedSection == -1) {
                selectedSection = 0;
            }
        } else {
            selectedSection = savedInstanceState.getInt(SAVED_SECTION_SELECTED, 0);
        }
        categorySpan = new ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.my_schedule_category_text_color));
        positionSpan = new ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.my_schedule_position_text_color));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.plan_summary, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.plan_summary, container, false);

        // Binding must come before any @BindView field is touched below.
        ButterKnife.bind(this, rootView);

        summaryHeaderWithArtwork = ViewUtils.findView(rootView, R.id.summary_header_with_artwork);
        summaryHeaderNoArtwork = ViewUtils.findView(rootView, R.id.summary_header_no_artwork);
        seriesArtwork = (ImageView) ViewUtils.findView(rootView, R.id.series_artwork);
        seriesTitleView = (TextView) ViewUtils.findView(rootView, R.id.series_title);
        planTitleView = (TextView) ViewUtils.findView(rootView, R.id.plan_title);
        planTitleNoArtworkView = (TextView) ViewUtils.findView(rootView, R.id.plan_title_no_artwork);

        // The placeholder page needs JavaScript because its client calls page functions through
        // javascript: URLs. Software rendering is used when hardware acceleration is unsupported,
        // and the page load is posted so it runs on a later pass of the view's message queue.
        WebView noArtworkWebView = (WebView) ViewUtils.findView(rootView, R.id.summary_header_no_artwork_background);
        if (!AndroidRuntimeUtils.isHardwareAccelerationSupported()) {
            noArtworkWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        noArtworkWebView.setBackgroundColor(ContextCompat.getColor(requireActivity(),
                R.color.plan_summary_no_series_artwork_initial_background_color));
        noArtworkWebView.getSettings().setJavaScriptEnabled(true);
        noArtworkWebView.getSettings().setLoadWithOverviewMode(true);
        noArtworkWebView.getSettings().setUseWideViewPort(true);
        noArtworkWebView.setWebViewClient(new SummaryHeaderNoArtworkWebViewClient());
        noArtworkWebView.post(() -> loadPlaceholderPage(noArtworkWebView));

        liveTodayButton = ViewUtils.findView(rootView, R.id.live_today_button);
        liveTodayButton.setVisibility(View.GONE);
        liveTodayButton.setOnClickListener(this::onLiveTodayClicked);
        liveTodayButtonNoArtwork = ViewUtils.findView(rootView, R.id.live_today_button_no_artwork);
        liveTodayButtonNoArtwork.setVisibility(View.GONE);
        liveTodayButtonNoArtwork.setOnClickListener(this::onLiveNoArtworkClicked);

        positionStatusSection = (FlowLayout) ViewUtils.findView(rootView, R.id.position_status_section);
        positionStatusSection.setVisibility(View.GONE);
        unconfirmedRequestsSection = ViewUtils.findView(rootView, R.id.unconfirmed_requests_section);
        unconfirmedRequestsSection.setVisibility(View.GONE);
        unconfirmedRequestsContainer = (LinearLayout) ViewUtils.findView(rootView, R.id.unconfirmed_requests_container);
        View liveButton = rootView.findViewById(R.id.live_button);
        liveButton.setOnClickListener(this::onLiveFooterClicked);

        // Tags 0 to 4 are the section indexes read by onSectionClickListener and matched in
        // selectSection and setActiveSection. Order of service starts hidden until the plan shows
        // that it may be viewed.
        orderOfServiceSection.setTag(0);
        orderOfServiceSection.setOnClickListener(onSectionClickListener);
        orderOfServiceDivider.setVisibility(View.GONE);
        orderOfServiceSection.setVisibility(View.GONE);

        teamsSection.setTag(1);
        teamsSection.setOnClickListener(onSectionClickListener);
        timesSection.setTag(2);
        timesSection.setOnClickListener(onSectionClickListener);
        notesSection.setTag(3);
        notesSection.setOnClickListener(onSectionClickListener);
        filesSection.setTag(4);
        filesSection.setOnClickListener(onSectionClickListener);

        mediaPlayerSection = ViewUtils.findView(rootView, R.id.plan_summary_media_player_section);
        mediaPlayerSection.setOnClickListener(this::onMediaPlayerClicked);
        // Uses the cached rehearsable flag, which stays false until a plan delivery sets it.
        updateMediaPlayerVisibility();

        // Redraws from the cached fields, so a rebuilt view shows the last loaded values at once;
        // before any load, counts show as zero and the footers stay hidden.
        setActiveSection(selectedSection);

        loadArtwork();
        updateSeriesTitle();
        updateTitle();
        updateOrderOfServiceSummary();
        updateTeamsSummary();
        updateAudioFilesSummary();
        updateTimesSummary();
        updateNotesSummary();
        updateFilesSummary();
        updateCreatedAtFooter();
        updateCreatedByFooter();
        updateUpdatedAtFooter();
        updateUpdatedByFooter();

        PCOAnimationUtils.enableLayoutTransitions((ViewGroup) rootView);

        // Returns whatever initSwipeRefresh builds from the root and the scrolling section id,
        // rather than rootView itself.
        return initSwipeRefresh(rootView, false, R.id.plan_summary_scrolling_section);
    }

    @Subscribe
    public void onCurrentPlayListItemVisibilityChanged(CurrentPlayListItemVisibilityChangedEvent event) {
        // The activity's current-item visibility feeds updateMediaPlayerVisibility, so a change
        // there is re-evaluated here.
        updateMediaPlayerVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the image from the artwork view so the view no longer holds the downloaded
        // bitmap.
        if (seriesArtwork != null) {
            seriesArtwork.setImageDrawable(null);
        }
    }

    @Subscribe
    public void onInitiatePlanPrinting(InitiatePlanPrintingEvent initiatePlanPrintingEvent) {
        openPrinting();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown item ids go to the superclass, and its answer is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.open_in_music_stand:
                openInMusicStand();
                break;
            case R.id.open_headcounts:
                openHeadcounts();
                break;
            case R.id.plan_printing:
                openPrinting();
                break;
            case R.id.open_in_browser:
                openPlanInBrowser();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed so the popup does not stay on screen once the fragment is paused.
        acceptDeclinePopup.dismiss();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // In multi-pane mode the whole open-in-app item is removed, and onShowOpenInAppMenu offers
        // those entries as a popup instead. In single-pane mode the submenu is pruned by the same
        // three conditions that popup uses.
        if (multiPane) {
            menu.removeItem(R.id.open_in_app);
        } else {
            MenuItem openInAppMenuItem = menu.findItem(R.id.open_in_app);
            if (openInAppMenuItem != null && openInAppMenuItem.getSubMenu() != null) {
                if (!(musicStandEnabled && musicStandInstalled)) {
                    openInAppMenuItem.getSubMenu().removeItem(R.id.open_in_music_stand);
                }
                if (!headcountsInstalled) {
                    openInAppMenuItem.getSubMenu().removeItem(R.id.open_headcounts);
                }
                if (!canViewOrder()) {
                    openInAppMenuItem.getSubMenu().removeItem(R.id.plan_printing);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title and the action-mode reset apply only in single-pane mode. Player visibility is
        // refreshed because the current item may have changed while the fragment was paused.
        if (actionBarController != null && !multiPane) {
            actionBarController.setTitleResource(R.string.plan_title);
            actionBarController.finishActionMode();
        }
        updateMediaPlayerVisibility();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_SECTION_SELECTED, selectedSection);
    }

    @Subscribe
    public void onSavePlanTitleEvent(SavePlanTitleEvent event) {
        // The outgoing Plan carries only the service type id, plan id and title from the event,
        // while the request itself is addressed with the fragment's own serviceTypeId and planId.
        Plan plan = new Plan();
        plan.setServiceTypeId(event.serviceTypeId);
        plan.setId(event.planId);
        plan.setPlanTitle(event.planTitle);
        apiServiceHelper.updatePlan(getActivity(), serviceTypeId, planId, plan);
    }

    @Subscribe
    public void onShowOpenInAppMenu(ShowOpenInAppMenuEvent event) {
        // Popup form of the open-in-app menu, anchored to the event's view and pruned with the
        // same rules as onPrepareOptionsMenu; icons are forced only when the menu is a
        // MenuBuilder.
        PopupMenu openInAppPopup = new PopupMenu(requireActivity(), event.anchorView);
        openInAppPopup.inflate(R.menu.plan_summary_open_in_app);
        Menu menu = openInAppPopup.getMenu();
        if (!(musicStandEnabled && musicStandInstalled)) {
            menu.removeItem(R.id.open_in_music_stand);
        }
        if (!headcountsInstalled) {
            menu.removeItem(R.id.open_headcounts);
        }
        if (!canViewOrder()) {
            menu.removeItem(R.id.plan_printing);
        }
        openInAppPopup.setOnMenuItemClickListener(this::handleOpenInAppItem);
        if (openInAppPopup.getMenu() instanceof MenuBuilder) {
            openInAppPopup.setForceShowIcon(true);
        }
        openInAppPopup.show();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh posts PlanRefreshEvent. The person id is read here because the schedule
        // loader, created later from the plan callback, uses it.
        setOnRefreshListener(this::refreshPlan);
        currentPersonId = peopleDataHelper.getCurrentPersonId(getActivity());
        musicStandOrganizationId = organizationDataHelper.getCurrentOrganization(getActivity()).getId();
        // The zone and date pattern must be set before the plan loader starts below, since its
        // callback formats the footer dates with them.
        timeZone = organizationDataHelper.getCurrentOrganization(getActivity()).getTimeZone();
        // Month-first by default; an organization date-format value of 2 switches to day-first,
        // and any other value keeps month-first.
        dateFormatPattern = "MM/dd/yyyy";
        int dayMonthOrder = organizationDataHelper.getCurrentOrganization(getActivity()).getDateFormat();
        if (dayMonthOrder == 2) {
            dateFormatPattern = "dd/MM/yyyy";
        }
        // Only these two loaders start here; the others are started from the plan callback.
        LoaderManager.getInstance(this).initLoader(LOADER_PLAN, null, planLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(LOADER_LIVE_TODAY, null, liveTodayLoaderCallbacks);
    }

    /**
     * The header and footer live buttons post the same event and differ only in their analytics
     * label.
     */
    private void onLiveTodayClicked(View v) {
        getScopedBus().post(new PlanLiveSelectedEvent(organizationId, serviceTypeId, planId));
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Services Live Opened From Plan Summary Header");
    }

    private void onLiveFooterClicked(View v) {
        getScopedBus().post(new PlanLiveSelectedEvent(organizationId, serviceTypeId, planId));
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Services Live Opened From Plan Summary Footer");
    }

    private void onLiveNoArtworkClicked(View v) {
        getScopedBus().post(new PlanLiveSelectedEvent(organizationId, serviceTypeId, planId));
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Services Live Opened From Plan Summary Header");
    }

    private void onMediaPlayerClicked(View v) {
        openMediaPlayer();
    }

    /**
     * Handles popup items like onOptionsItemSelected does, but returns false for an unknown id
     * instead of asking the superclass.
     */
    private boolean handleOpenInAppItem(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.open_in_music_stand:
                openInMusicStand();
                break;
            case R.id.open_headcounts:
                openHeadcounts();
                break;
            case R.id.plan_printing:
                openPrinting();
                break;
            case R.id.open_in_browser:
                openPlanInBrowser();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private void refreshPlan() {
        // The refresh is left to whatever listens for PlanRefreshEvent; new data then reaches this
        // fragment through its loaders.
        getScopedBus().post(new PlanRefreshEvent());
    }

    /**
     * updateTitle installs these listeners only at permission level 6 or above. The current text
     * is passed in as the dialog's starting value.
     */
    private void onPlanTitleClicked(View view) {
        showEditTitleDialog(serviceTypeId, planId, planTitleView.getText().toString());
    }

    private void onPlanTitleNoArtworkClicked(View view) {
        showEditTitleDialog(serviceTypeId, planId, planTitleNoArtworkView.getText().toString());
    }

    private void openHeadcounts() {
        // The menu entry for this package appears only when onCreate found it installed.
        Intent headcountsIntent = requireActivity().getPackageManager().getLaunchIntentForPackage("com.elrinix.headcounts");
        startActivity(headcountsIntent);
    }

    private void openInMusicStand() {
        // The event needs the plan's dates and service type name, so nothing happens before the
        // first plan delivery.
        if (plan == null) {
            return;
        }
        getScopedBus().post(new PlanPlanForMusicStandSelectedEvent(organizationId, musicStandOrganizationId, serviceTypeId, planId,
                plan.getDates(), plan.getServiceTypeName()));
    }

    private void openMediaPlayer() {
        // Binding makes audioServiceConnection hand this plan's playlist to the player service,
        // and the event asks for the player to be shown.
        AudioPlayerUtils.bindPlayerService(getActivity(), audioServiceConnection);
        getScopedBus().post(new ShowMediaPlayerEvent());
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Open Media Player From Plan");
    }

    private void updateFilesSummary() {
        // Sum of the three cached attachment counts; only exactly 1 uses the singular string. For
        // example, 2 + 1 + 0 gives 3 and uses the plural string, and 0 also uses the plural
        // string.
        int totalAttachmentCount = serviceTypeAttachmentCount + planAttachmentCount + planItemAttachmentCount;
        if (totalAttachmentCount == 1) {
            filesData.setText(String.format(getResources().getString(R.string.plan_attachments_summary_string_single), serviceTypeAttachmentCount + planAttachmentCount + planItemAttachmentCount));
        } else {
            filesData.setText(String.format(getResources().getString(R.string.plan_attachments_summary_string_multiple), serviceTypeAttachmentCount + planAttachmentCount + planItemAttachmentCount));
        }
    }

    private void updateCreatedAtFooter() {
        // The at-footers become INVISIBLE when empty and keep their space, while the by-footers
        // become GONE.
        if (createdAtText != null && !createdAtText.equals("")) {
            createdAtFooter.setText(String.format(getResources().getString(R.string.plan_summary_created_at_footer_string), createdAtText));
            createdAtFooter.setVisibility(View.VISIBLE);
        } else {
            createdAtFooter.setVisibility(View.INVISIBLE);
        }
    }

    private void updateCreatedByFooter() {
        if (createdByName != null && !createdByName.equals("")) {
            createdByFooter.setText(String.format(getResources().getString(R.string.plan_summary_created_by_footer_string), createdByName));
            createdByFooter.setVisibility(View.VISIBLE);
        } else {
            createdByFooter.setVisibility(View.GONE);
        }
    }

    private void updateAudioFilesSummary() {
        // The singular string is used only for exactly one file; zero and larger counts use the
        // plural string.
        if (audioFileCount == 1) {
            audioFileInfo.setText(String.format(getResources().getString(R.string.plan_audio_files_summary_string_single), audioFileCount));
        } else {
            audioFileInfo.setText(String.format(getResources().getString(R.string.plan_audio_files_summary_string_multiple), audioFileCount));
        }
    }

    private void updateNotesSummary() {
        // The notes count picks its string the same way: singular only for exactly 1.
        if (planNotesCount == 1) {
            notesData.setText(String.format(getResources().getString(R.string.plan_notes_summary_string_single), planNotesCount));
        } else {
            notesData.setText(String.format(getResources().getString(R.string.plan_notes_summary_string_multiple), planNotesCount));
        }
    }

    private void updateOrderOfServiceSummary() {
        // Joins an item part and a minute part, each singular only for exactly 1; for example, 1
        // item and 45 minutes gives the singular item string followed by the plural minute string.
        String orderOfServiceSummary = "";
        if (itemsCount == 1) {
            orderOfServiceSummary += String.format(getResources().getString(R.string.plan_order_of_service_summary_item_string_single), itemsCount);
        } else {
            orderOfServiceSummary += String.format(getResources().getString(R.string.plan_order_of_service_summary_item_string_multiple), itemsCount);
        }
        if (totalMinutes == 1) {
            orderOfServiceSummary += String.format(getResources().getString(R.string.plan_order_of_service_summary_minute_string_single), totalMinutes);
        } else {
            orderOfServiceSummary += String.format(getResources().getString(R.string.plan_order_of_service_summary_minute_string_multiple), totalMinutes);
        }
        orderOfServiceData.setText(orderOfServiceSummary);
    }

    private void updateTeamsSummary() {
        // Without a plan, the plural no-needed form is always used. With a plan at permission
        // level 5 or above, the needed-positions count is passed as a second argument; below that
        // level, only the people count is shown.
        if (plan == null) {
            teamsData.setText(String.format(getResources().getString(R.string.plan_position_summary_string_multiple_no_needed), planPeopleCount));
        } else {
            if (PermissionHelper.hasLevelAtLeast(plan.getPermissions(), 5)) {
                if (planPeopleCount == 1) {
                    teamsData.setText(String.format(getResources().getString(R.string.plan_position_summary_string_single), planPeopleCount, neededPositionsCount));
                } else {
                    teamsData.setText(String.format(getResources().getString(R.string.plan_position_summary_string_multiple), planPeopleCount, neededPositionsCount));
                }
            } else {
                if (planPeopleCount == 1) {
                    teamsData.setText(String.format(getResources().getString(R.string.plan_position_summary_string_single_no_needed), planPeopleCount));
                } else {
                    teamsData.setText(String.format(getResources().getString(R.string.plan_position_summary_string_multiple_no_needed), planPeopleCount));
                }
            }
        }
    }

    private void updateTitle() {
        // At permission level 6 or above both titles are editable and show hints when empty.
        // Otherwise hints and listeners are removed, and an empty no-artwork title turns
        // INVISIBLE. The background is chosen by emptiness in either case.
        if (plan != null && PermissionHelper.hasLevelAtLeast(plan.getPermissions(), 6)) {
            if (planTitle == null || planTitle.equals("")) {
                planTitleView.setHint(R.string.plan_title_artwork_hint);
            } else {
                planTitleView.setHint(null);
            }
            planTitleView.setOnClickListener(this::onPlanTitleClicked);
            planTitleNoArtworkView.setVisibility(View.VISIBLE);
            if (planTitle == null || planTitle.equals("")) {
                planTitleNoArtworkView.setHint(R.string.plan_title_no_artwork_hint);
            } else {
                planTitleNoArtworkView.setHint(null);
            }
            planTitleNoArtworkView.setOnClickListener(this::onPlanTitleNoArtworkClicked);
        } else {
            planTitleView.setHint(null);
            planTitleView.setOnClickListener(null);
            planTitleNoArtworkView.setHint(null);
            planTitleNoArtworkView.setOnClickListener(null);
            if (planTitle == null || planTitle.equals("")) {
                planTitleNoArtworkView.setVisibility(View.INVISIBLE);
            } else {
                planTitleNoArtworkView.setVisibility(View.VISIBLE);
            }
        }
        planTitleView.setText(planTitle);
        planTitleNoArtworkView.setText(planTitle);
        if (planTitle == null || planTitle.equals("")) {
            planTitleNoArtworkView.setBackgroundResource(R.drawable.plan_title_no_artwork_no_title_background);
        } else {
            planTitleNoArtworkView.setBackgroundResource(R.drawable.plan_title_no_artwork_background);
        }
    }

    private void loadArtwork() {
        // A null URL does nothing. A failed download switches to the no-artwork header, and a
        // successful one keeps the header visibility the plan callback set.
        if (artworkUrl != null) {
            imageLoader.displayImage(artworkUrl, new ImageViewAwareFixed(seriesArtwork), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    summaryHeaderNoArtwork.setVisibility(View.VISIBLE);
                    summaryHeaderWithArtwork.setVisibility(View.GONE);
                }
            });
        }
    }

    private void updateSeriesTitle() {
        seriesTitleView.setText(seriesTitle);
    }

    private void updateTimesSummary() {
        // Built like the order-of-service text: three parts, each singular only when its count is
        // exactly 1.
        String timesSummary = "";
        if (serviceTimeCount == 1) {
            timesSummary += String.format(getResources().getString(R.string.plan_times_summary_service_string_single), serviceTimeCount);
        } else {
            timesSummary += String.format(getResources().getString(R.string.plan_times_summary_service_string_multiple), serviceTimeCount);
        }
        if (rehearsalTimeCount == 1) {
            timesSummary += String.format(getResources().getString(R.string.plan_times_summary_rehearsal_string_single), rehearsalTimeCount);
        } else {
            timesSummary += String.format(getResources().getString(R.string.plan_times_summary_rehearsal_string_multiple), rehearsalTimeCount);
        }
        if (otherTimeCount == 1) {
            timesSummary += String.format(getResources().getString(R.string.plan_times_summary_other_string_single), otherTimeCount);
        } else {
            timesSummary += String.format(getResources().getString(R.string.plan_times_summary_other_string_multiple), otherTimeCount);
        }
        timesData.setText(timesSummary);
    }

    private void updateUpdatedAtFooter() {
        if (updatedAtText != null && !updatedAtText.equals("")) {
            updatedAtFooter.setText(String.format(getResources().getString(R.string.plan_summary_updated_at_footer_string), updatedAtText));
            updatedAtFooter.setVisibility(View.VISIBLE);
        } else {
            updatedAtFooter.setVisibility(View.INVISIBLE);
        }
    }

    private void updateUpdatedByFooter() {
        if (updatedByName != null && !updatedByName.equals("")) {
            updatedByFooter.setText(String.format(getResources().getString(R.string.plan_summary_updated_by_footer_string), updatedByName));
            updatedByFooter.setVisibility(View.VISIBLE);
        } else {
            updatedByFooter.setVisibility(View.GONE);
        }
    }


    private void selectSection(int selectedSection) {
        // In single-pane mode the events are posted even for the current section, so tapping it
        // opens it again. In multi-pane mode only a change counts, and the open detail is closed
        // first. An index outside 0..4 is recorded but posts no section event.
        if (!multiPane || this.selectedSection != selectedSection) {
            setActiveSection(selectedSection);
            if (multiPane) {
                getScopedBus().post(
                        new CloseSubContainerDetailEvent());
            }
            switch (selectedSection) {
                case 0:
                    getScopedBus().post(new PlanOrderOfServiceSelectedEvent(organizationId, serviceTypeId, planId));
                    break;
                case 1:
                    getScopedBus().post(new PlanPeopleSelectedEvent(organizationId, serviceTypeId, planId, false));
                    break;
                case 2:
                    getScopedBus().post(new PlanTimesSelectedEvent(organizationId, serviceTypeId, planId));
                    break;
                case 3:
                    getScopedBus().post(new PlanNotesSelectedEvent(organizationId, serviceTypeId, planId));
                    break;
                case 4:
                    getScopedBus().post(new PlanAttachmentsSelectedEvent(organizationId, serviceTypeId, planId));
                    break;
            }
        }
    }

    private void showConfirmCloseDirtyDialog(int targetSection) {
        // The confirmation dialog receives the target index, and is shown in the child fragment
        // manager under its own tag.
        ConfirmCloseDirtyPlanDataForSectionChangeFragment dialog = ConfirmCloseDirtyPlanDataForSectionChangeFragment.newInstance(targetSection);
        dialog.show(
                getChildFragmentManager(),
                ConfirmCloseDirtyPlanDataForSectionChangeFragment.TAG);
    }

    private void showEditTitleDialog(int serviceTypeId, int planId, String currentTitle) {
        EditPlanTitleFragment dialog = EditPlanTitleFragment.newInstance(serviceTypeId, planId, currentTitle);
        dialog.show(getChildFragmentManager(), EditPlanTitleFragment.TAG);
    }

    private void openPlanInBrowser() {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // The plan id is formatted into the web-view URL template taken from PlansApiConstants.
        viewIntent.setData(Uri.parse(String.format(PlansApiConstants.planDetailViaWeb(), planId)));
        startActivity(viewIntent);
    }

    private void startPartialAcceptDecline(PlanPerson planPerson, int serviceTypeId, int organizationId) {
        // The plan id passed on comes from the PlanPerson, while the service type and organization
        // come from the caller.
        Intent intent = PartialAcceptDeclineActivity.createIntent(getActivity(), planPerson, planPerson.getPlanId(), serviceTypeId, organizationId);
        startActivity(intent);
    }

    private void updateMediaPlayerVisibility() {
        // Hidden when the plan is not rehearsable, or when the activity reports its current item
        // as visible. An activity that is not a CurrentPlayListItemVisibilityController leaves the
        // current visibility unchanged.
        if (!rehearsable) {
            mediaPlayerSection.setVisibility(View.GONE);
        } else {
            if (getActivity() instanceof CurrentPlayListItemVisibilityController) {
                boolean currentItemVisible = ((CurrentPlayListItemVisibilityController)getActivity()).isCurrentItemVisible();
                if (currentItemVisible) {
                    mediaPlayerSection.setVisibility(View.GONE);
                } else {
                    mediaPlayerSection.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updateOrderOfServiceVisibility() {
        // Does nothing until a plan with permissions is present. When order of service becomes
        // hidden in multi-pane mode while it is selected, selection moves to the team section
        // (index 1). The menu is invalidated because the printing item depends on canViewOrder.
        if (plan != null) {
            if (plan.getPermissions() != null) {
                if (plan.isCanViewOrder()) {
                    if (orderOfServiceDivider.getVisibility() != View.VISIBLE) {
                        orderOfServiceDivider.setVisibility(View.VISIBLE);
                    }
                    if (orderOfServiceSection.getVisibility() != View.VISIBLE) {
                        orderOfServiceSection.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (orderOfServiceDivider.getVisibility() != View.GONE) {
                        orderOfServiceDivider.setVisibility(View.GONE);
                    }
                    if (orderOfServiceSection.getVisibility() != View.GONE) {
                        orderOfServiceSection.setVisibility(View.GONE);
                    }
                    if (multiPane) {
                        if (selectedSection == 0) {
                            selectSection(1);
                        }
                    }
                }

                requireActivity().invalidateOptionsMenu();
            }
        }
    }

    void showAcceptDeclinePopup(View anchorView, PlanPerson planPerson) {
        // Passes this fragment as the callbacks, so the popup's choices come back to onAccept,
        // onDecline or onAcceptOrDecline.
        acceptDeclinePopup.show(planPerson, anchorView, this, getActivity());
    }

    @Override
    public void onAccept(PlanPerson planPerson) {
        // Accepting always goes through a confirmation dialog rather than acting at once.
        AcceptConfirmationFragment acceptConfirmationFragment = AcceptConfirmationFragment.newInstance(planPerson);
        acceptConfirmationFragment.show(getChildFragmentManager(), AcceptConfirmationFragment.TAG);
    }

    @Override
    public void onDecline(PlanPerson planPerson) {
        // Persons allowed a partial accept go to the partial accept/decline screen; otherwise a
        // decline-reason dialog opens.
        if (planPerson.isCanAcceptPartial()) {
            startPartialAcceptDecline(planPerson, serviceTypeId, organizationId);
        } else {
            DeclineReasonFragment declineReasonFragment = DeclineReasonFragment.newInstanceForPerson(planPerson);
            declineReasonFragment.show(getChildFragmentManager(), DeclineReasonFragment.TAG);
        }
    }

    @Override
    public void onAcceptOrDecline(PlanPerson planPerson) {
        // Always opens the partial accept/decline screen.
        startPartialAcceptDecline(planPerson, serviceTypeId, organizationId);
    }

    public void setActiveSection(int sectionIndex) {
        // Highlighting applies only in multi-pane mode, and only once the views are bound. All
        // five are cleared before one is activated; an index outside 0..4 leaves none active.
        if (multiPane) {
            if (orderOfServiceSection != null
                    && teamsSection != null
                    && timesSection != null
                    && notesSection != null
                    && filesSection != null) {
                orderOfServiceSection.setActivated(false);
                teamsSection.setActivated(false);
                timesSection.setActivated(false);
                notesSection.setActivated(false);
                filesSection.setActivated(false);
                switch (sectionIndex) {
                    case 0:
                        orderOfServiceSection.setActivated(true);
                        break;
                    case 1:
                        teamsSection.setActivated(true);
                        break;
                    case 2:
                        timesSection.setActivated(true);
                        break;
                    case 3:
                        notesSection.setActivated(true);
                        break;
                    case 4:
                        filesSection.setActivated(true);
                        break;
                }
            }
        }
        // remembered even when not multi-pane so it survives a config change
        selectedSection = sectionIndex;
    }

    private Drawable createStatusDrawable(String status, int statusIconSize) {
        // A null or unknown status gives a null drawable, so the setBackground call in the
        // schedule callback leaves that icon without a background.
        Drawable statusDrawable = null;
        if (status != null) {
            if (status.equals("C")) {
                statusDrawable =
                        ContextCompat.getDrawable(requireActivity(), R.drawable.plan_summary_schedule_confirmed_drawable);
            } else if (status.equals("U")) {
                statusDrawable =
                        ContextCompat.getDrawable(requireActivity(), R.drawable.plan_summary_schedule_pending_drawable);
            } else if (status.equals("D")) {
                statusDrawable =
                        ContextCompat.getDrawable(requireActivity(), R.drawable.plan_summary_schedule_declined_drawable);
            }
        }
        if (statusDrawable != null) {
            statusDrawable.setBounds(0, 0, statusIconSize, statusIconSize);
        }
        return statusDrawable;
    }

    private int getPositionTextColor(String status) {
        // Returns the same position color whatever the status.
        return ContextCompat.getColor(requireActivity(), R.color.plan_summary_position_info_position_text_color);
    }

    private int getStatusTextColor(String status) {
        // Null or unknown statuses keep the default position color.
        int color = ContextCompat.getColor(requireActivity(), R.color.plan_summary_position_info_position_text_color);
        if (status != null) {
            if (status.equals("C")) {
                color = ContextCompat.getColor(requireActivity(), R.color.plan_summary_position_info_team_confirmed_text_color);
            } else if (status.equals("U")) {
                color = ContextCompat.getColor(requireActivity(), R.color.plan_summary_position_info_team_unconfirmed_text_color);
            } else if (status.equals("D")) {
                color = ContextCompat.getColor(requireActivity(), R.color.plan_summary_position_info_team_declined_text_color);
            }
        }
        return color;
    }

    private void openPrinting() {
        Intent printingIntent = PlanPrintingActivity.createIntent(getActivity(), serviceTypeId, planId);
        startActivity(printingIntent);
    }

    private boolean isAppInstalled(String packageId) {
        return AndroidRuntimeUtils.isPackageInstalled(getActivity(), packageId);
    }

    private boolean isMultiPane() {
        return getResources().getBoolean(R.bool.multipane_plan);
    }

    private boolean canViewOrder() {
        // False until the first plan arrives, so the printing entry is removed from the menus
        // before then.
        return plan != null ? plan.isCanViewOrder() : false;
    }

    private boolean hasValidArtwork(Series series) {
        // The URL must be non-null, non-empty and use the http or https scheme as parsed by the
        // image loader; a file or content scheme fails, and the no-artwork header is used.
        return series.getArtworkForMobile() != null && !series.getArtworkForMobile().equals("") && isHttpUrl(series.getArtworkForMobile());
    }

    private boolean isHttpUrl(String artworkForMobile) {
        ImageDownloader.Scheme urlScheme = ImageDownloader.Scheme.ofUri(artworkForMobile);
        return urlScheme == ImageDownloader.Scheme.HTTP || urlScheme == ImageDownloader.Scheme.HTTPS;
    }

    private void onDeclineRequestClicked(View view) {
        // The request rows carry their PlanPerson under the MY_SCHEDULE_PLAN_PERSON tag key,
        // unlike the status cards, which use the plain tag.
        PlanPerson planPerson = (PlanPerson) view.getTag(R.id.MY_SCHEDULE_PLAN_PERSON);
        onDecline(planPerson);
    }

    private void onAcceptRequestClicked(View view) {
        PlanPerson planPerson = (PlanPerson) view.getTag(R.id.MY_SCHEDULE_PLAN_PERSON);
        onAccept(planPerson);
    }

    private void onPartialAcceptClicked(View view) {
        PlanPerson planPerson = (PlanPerson) view.getTag(R.id.MY_SCHEDULE_PLAN_PERSON);
        onAcceptOrDecline(planPerson);
    }

    private void onPersonClicked(View view) {
        // The schedule callback set this card's plain tag to its PlanPerson; the popup is anchored
        // to the card.
        showAcceptDeclinePopup(view, (PlanPerson) view.getTag());
    }

    /**
     * After the placeholder page finishes loading, it calls the page's set_seed with this plan's
     * id, then clear_all and draw_image; the seed must be set before drawing.
     */
    private class SummaryHeaderNoArtworkWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.loadUrl("javascript:set_seed('" + planId + "')");
            view.loadUrl("javascript:clear_all()");
            view.loadUrl("javascript:draw_image()");
        }
    }

    private static void loadPlaceholderPage(WebView webView) {
        // Loads the placeholder page bundled in the app's assets.
        webView.loadUrl("file:///android_asset/index.html");
    }

}
