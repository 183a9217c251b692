/*
 * Shows a plan's order of service as a reorderable list, with a header showing the selected
 * service time's length, note-category columns and buttons for media, live, print and adding
 * items. A plan loader (id 0) runs first; once it confirms the plan's order may be viewed, it
 * starts loaders 1–3 for service times, items and per-item time exclusions, which fill the shared
 * `planItems` and `planTimes` lists and push values into the adapter. Reordering posts the new id
 * sequence to the API. Item clicks, add requests and dialog choices travel as events on the scoped
 * bus, handled by the `@Subscribe` methods. Chosen note categories and time index are persisted
 * per service type.
 */
package com.elrinix.planningcenteronline.plans.orderofservice;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory;
import com.elrinix.pco.appwidgets.AppWidgetRepository;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanLive;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.PlanFragment;
import com.elrinix.planningcenteronline.plans.PlanSectionNavigationViewModel;
import com.elrinix.planningcenteronline.plans.events.PlanOpenMediaPlayerEvent;
import com.elrinix.planningcenteronline.plans.events.ShowPlanItemDetailEvent;
import com.elrinix.planningcenteronline.plans.live.events.PlanLiveSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.events.AddPlanItemSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.events.CloseOrderOfServiceAddItemMenu;
import com.elrinix.planningcenteronline.plans.orderofservice.events.PlanItemNoteCategoriesSelectionDoneEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.events.PlanItemSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.events.TimeDisplaySelectedEvent;
import com.elrinix.planningcenteronline.plans.printing.PlanPrintingActivity;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.squareup.otto.Subscribe;

/**
 * Also acts as the sequence provider for the floating action menu's drag listener, so items
 * dropped from the menu get a sequence taken from the current list.
 */
public class PlanOrderOfServiceFragment extends PlanningCenterOnlineBaseFragment implements OrderOfServiceFloatingActionMenuOnDragListener.PlanItemSequenceProvider {

    public static final String TAG = PlanOrderOfServiceFragment.class.getName();

    private int organizationId;
    private int serviceTypeId;

    private int planId;

    /**
     * Permission string copied from the loaded plan and checked by `updateAddButtonPermissions`;
     * it is null until the plan loader has finished.
     */
    private String permissions;
    private boolean showNoteCategoriesButton;
    private boolean planLiveEnabled;
    /**
     * Both flags come from the shared `PlanLive` value and, together with `planLiveEnabled`,
     * decide whether the live button is shown.
     */
    private boolean hasController;
    private boolean canControl;

    @BindView(R.id.order_of_service_header_section)
    protected View orderOfServiceHeaderSection;

    private TextView lengthText;
    private View lengthButton;

    // Plan Item List
    @BindView(android.R.id.list)
    protected RecyclerView orderOfServiceRecyclerView;

    @BindView(R.id.order_of_service_list_container)
    protected View orderOfServiceListContainer;

    @BindView(R.id.order_of_service_list_section_footer_filler)
    protected View orderOfServiceListSectionFooterFiller;

    @BindView(R.id.empty_state_add_one_section)
    protected View emptyStatAddOneSection;

    @BindView(android.R.id.empty)
    protected View emptyView;

    // Category headers
    @BindView(R.id.header_column_container)
    protected ViewGroup headerColumnContainer;

    /**
     * One list instance shared with the recycler adapter and read by the sequence provider;
     * loaders clear and refill it in place and never replace it, so the adapter keeps seeing
     * current data. When non-empty, its last entry is the footer placeholder.
     */
    private final List<PlanItem> planItems = new ArrayList<>();
    /**
     * Service times in loader order; the saved time-format preference is an index into this list,
     * not a time id.
     */
    private final List<PlanTime> planTimes = new ArrayList<>();
    private boolean use24HourTime;
    private String timeZone;
    private int dateFormat;

    // Floating Action Menu
    @BindView(R.id.show_plan_item_note_categories)
    protected View showPlanItemNoteCategories;

    private PlanOrderOfServiceRecyclerAdapter recyclerAdapter;

    protected PlansDataHelper plansHelper = PlanDataHelperFactory.getInstance().getPlans();

    protected PlanTimesDataHelper planTimesHelper = PlanDataHelperFactory.getInstance().getPlanTimes();
    protected PlanItemsDataHelper planItemsHelper = PlanDataHelperFactory.getInstance().getPlanItems();

    protected ApiServiceHelper apiHelper = ApiFactory.getInstance().getServiceHelper();

    protected TimeFormatDataHelper timeFormatHelper = new DefaultSharedPreferencesTimeFormatDataHelper();

    protected OrganizationDataHelper organizationHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    @BindView(R.id.plan_play_media)
    protected View planPlayMediaButton;

    @BindView(R.id.plan_live)
    protected View planLiveButton;

    @BindView(R.id.plan_print)
    protected View planPrintButton;

    private OrderOfServiceItemTouchHelperCallback itemTouchCallback;

    private final AppWidgetRepository appWidgetRepository = AppWidgetComponentFactory.getInstance().getRepository();

    private final OrderOfServiceItemOrderChangeListener orderChangeListener = new OrderOfServiceItemOrderChangeListener() {

        @Override
        public void onOrderChangeStarted() {
        }

        @Override
        public void onOrderChangeFinished() {
            // Send the new item order to the API and refresh the widgets
            if (planItems != null && planItems.size() > 0) {
                ArrayList<Integer> planItemIds = new ArrayList<Integer>();
                for (PlanItem item : planItems) {
                    if (!PlanOrderOfServiceRecyclerAdapter.footerTag.equals(item.getItemType())) {
                        planItemIds.add(item.getId());
                    }
                }
                apiHelper.updatePlanItemOrder(getActivity(), serviceTypeId, planId,
                            planItemIds);
                appWidgetRepository.setRefreshing(true, getActivity());
            }
        }
    };

    // Click listener for the plan items
    private final View.OnClickListener itemClickListener = this::onPlanItemClicked;

    // Data Loaders
    private final LoaderManager.LoaderCallbacks<Cursor> planLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor> () {
        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            // A null or empty cursor leaves the fragment as it is, but the options menu is still
            // invalidated below.
            if (data != null && data.moveToFirst()) {
                Plan plan =  plansHelper.cursorToPlan(data);
                // A plan whose order may not be viewed makes the parent plan screen go back
                // instead of filling this list.
                if (!plan.isCanViewOrder() && getParentFragment() instanceof PlanFragment) {
                    ((PlanFragment) getParentFragment()).handleBackPress();
                } else {
                    permissions = plan.getPermissions();
                    // Runs after `permissions` is set so drag and the empty-state add section
                    // match the plan's permission level.
                    updateAddButtonPermissions();

                    recyclerAdapter.setNoteCategories(loadNoteCategories());
                    // Dependent loaders start only after the plan is known; `initLoader` reuses an
                    // existing loader with the same id, so later plan reloads do not restart them.
                    LoaderManager.getInstance(PlanOrderOfServiceFragment.this).initLoader(1, null, planTimesLoaderCallbacks);
                    LoaderManager.getInstance(PlanOrderOfServiceFragment.this).initLoader(2, null, planItemsLoaderCallbacks);
                    LoaderManager.getInstance(PlanOrderOfServiceFragment.this).initLoader(3, null, planItemTimesLoaderCallbacks);
                }
            }
            getActivity().invalidateOptionsMenu();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            // NA
        }

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return plansHelper.getPlanCursorLiveData(planId, getActivity());
        }
    };

    private final LoaderManager.LoaderCallbacks<List<PlanTime>> planTimesLoaderCallbacks =  new LoaderManager.LoaderCallbacks<List<PlanTime>>() {
        @Override
        public void onLoadFinished(@NonNull Loader<List<PlanTime>> loader, List<PlanTime> data) {
            planTimes.clear();
            if (data != null) {
                planTimes.addAll(data);
            }
            // With times present, the saved index picks the time to show; for three times and a
            // saved index of 5, the fallback in `getTimeByIndex` picks the third. The length
            // button stays disabled until this point.
            if (planTimes.size() > 0) {
                int pos = timeFormatHelper.getTimeFormat(serviceTypeId, getActivity());
                PlanTime time = getTimeByIndex(planTimes, pos);
                displayLength(time);
                recyclerAdapter.setPlanTime(time);
                lengthButton.setEnabled(true);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<PlanTime>> loader) {
            // NA
        }

        @NonNull
        @Override
        public Loader<List<PlanTime>> onCreateLoader(int id, Bundle args) {
            // Only times of kind "service" are requested; the null argument is passed through to
            // the data helper as is.
            return planTimesHelper.fetchPlanTimesInRange(planId, "service",
                    null, getActivity());
        }
    };

    private final LoaderManager.LoaderCallbacks<List<PlanItem>> planItemsLoaderCallbacks =  new LoaderManager.LoaderCallbacks<List<PlanItem>>() {
        @Override
        public void onLoadFinished(@NonNull Loader<List<PlanItem>> loader, List<PlanItem> data) {
            // Clears the loading state that `onCreateLoader` set for this same loader id.
            setEmptyStateLoading(loader.getId(), false);
            // A null or empty result becomes an empty list with no footer, so the empty view is
            // shown instead of a list holding only the placeholder.
            List<PlanItem> planItemsWithFooter = withAddPlaceholder(data);
            planItems.clear();
            if (data != null) {
                planItems.addAll(planItemsWithFooter);
            }
            if (planItems.size() > 0) {
                emptyView.setVisibility(View.INVISIBLE);
                if (orderOfServiceListContainer != null) {
                    orderOfServiceListContainer.setVisibility(View.VISIBLE);
                }
                orderOfServiceHeaderSection.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                if (orderOfServiceListContainer != null) {
                    orderOfServiceListContainer.setVisibility(View.GONE);
                }
                orderOfServiceHeaderSection.setVisibility(View.GONE);
            }
            // Times are recalculated from the refreshed list before the adapter is told to redraw.
            recyclerAdapter.recalculateTimes();
            recyclerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<PlanItem>> loader) {
        }

        @NonNull
        @Override
        public Loader<List<PlanItem>> onCreateLoader(int id, Bundle args) {
            setEmptyStateLoading(id, true);
            return planItemsHelper.fetchPlanItems(planId, true, getActivity());
        }
    };

    private final LoaderManager.LoaderCallbacks<Map<Integer, Map<Integer, PlanItemTime>>> planItemTimesLoaderCallbacks =  new LoaderManager.LoaderCallbacks<Map<Integer, Map<Integer, PlanItemTime>>>() {
        @Override
        public void onLoadFinished(@NonNull Loader<Map<Integer, Map<Integer, PlanItemTime>>> loader, Map<Integer, Map<Integer, PlanItemTime>> data) {
            // The nested map, keyed first by plan item id, is passed unchanged to the adapter as
            // its exclusions.
            recyclerAdapter.setExclusions(data);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Map<Integer, Map<Integer, PlanItemTime>>> loader) {
            // NA
        }

        @NonNull
        @Override
        public Loader<Map<Integer, Map<Integer, PlanItemTime>>> onCreateLoader(int id, Bundle args) {
            return planItemsHelper.fetchPlanItemTimesByPlanItemId(planId, getActivity());
        }
    };

    /**
     * Copies the items and appends a footer placeholder one past the last item's sequence; items
     * with sequences 1, 2, 3 gain a footer with sequence 4. The input must be ordered by sequence
     * for this to land after every item.
     */
    private List<PlanItem> withAddPlaceholder(List<PlanItem> planItems) {
        List<PlanItem> planItemsPlusFooter = new ArrayList<>();
        if (planItems != null && planItems.size() > 0) {
            planItemsPlusFooter.addAll(planItems);
            PlanItem lastItem = planItems.get(planItems.size() - 1);
            PlanItem footerItem = PlanItem.createNewPlanItem(planId, lastItem.getSequence() + 1,
                    PlanOrderOfServiceRecyclerAdapter.footerTag);
            planItemsPlusFooter.add(footerItem);
        }
        return planItemsPlusFooter;
    }

    /**
     * Linear search by id; returns null when the list is null, empty or lacks the id, which
     * `displayLength` treats as "no time selected".
     */
    private PlanTime findTimeById(List<PlanTime> planTimes, int timeId) {
        if (planTimes != null && planTimes.size() > 0) {
            for (PlanTime time : planTimes) {
                if (time.getId() == timeId) {
                    return time;
                }
            }
        }
        return null;
    }

    /**
     * -1 means no selection and yields null; any other out-of-range index falls back to the last
     * time, so the list must not be empty when the index is not -1.
     */
    private PlanTime getTimeByIndex(List<PlanTime> planTimes, int timeIndex) {
        if (timeIndex != -1) {
            if ((timeIndex >= 0) && (timeIndex < planTimes.size())) {
                return planTimes.get(timeIndex);
            } else {
                // Out of range: fall back to the last time
                return planTimes.get(planTimes.size() - 1);
            }
        }
        return null;
    }

    /**
     * Reads the selected categories stored by `saveNoteCategories` for this service type. A
     * missing preference gives an empty list; a parse error is logged and the categories read
     * before it are kept.
     */
    private ArrayList<PlanItemNoteCategory> loadNoteCategories() {

        ArrayList<PlanItemNoteCategory> planItemNoteCategories = new ArrayList<>();

        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        String planItemNoteCategoriesJSON = sharedPrefs.getString(
                PlanOrderOfServiceFragment.CURRENT_DISPLAY_SECTION_ID_KEY
                    + serviceTypeId, null);

        if (planItemNoteCategoriesJSON != null) {
            try {
                JSONObject jsonObject = new JSONObject(planItemNoteCategoriesJSON);
                JSONArray sectionsJSON = jsonObject
                        .getJSONArray("plan_item_note_categories");
                for (int i = 0; i < sectionsJSON.length(); i++) {
                    PlanItemNoteCategory cat = new PlanItemNoteCategory();
                    JSONObject sectionJSON = sectionsJSON.getJSONObject(i);
                    cat.setId(sectionJSON
                            .getInt("plan_item_note_category_id"));
                    cat.setName(sectionJSON
                            .getString("plan_item_note_category_name"));
                    planItemNoteCategories.add(cat);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return planItemNoteCategories;
    }

    private int getNoteCategoryCount() {
        // The adapter, not the saved selection, decides how many category columns fit; the count
        // is passed to the selection dialog.
        return recyclerAdapter.getCategoryColumnCount();
    }

    private void openPlanLive() {
        // The live screen is opened through the bus rather than started here, so whoever listens
        // on the scoped bus handles navigation.
        getScopedBus().post(new PlanLiveSelectedEvent(organizationId, serviceTypeId, planId));
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(),
        "Services Live Opened From Plan Summary Footer");
    }

    private void openPrintView() {
        startActivity(PlanPrintingActivity.createIntent(getActivity(),
                serviceTypeId, planId));
    }

    private void onPlanItemClicked(View v) {
        int pos  = (Integer)v.getTag();
        PlanItem item = planItems.get(pos);
        getScopedBus().post(new PlanItemSelectedEvent(item));
    }

    private void onNoteCategoriesClicked(View v) {
        openNoteCategoriesSelection();
    }

    private void onPlayMediaClicked(View v) {
        openMediaPlayer();
    }

    private void onPlanLiveClicked(View v) {
        openPlanLive();
    }

    private void onPrintClicked(View v) {
        openPrintView();
    }

    private void onLengthButtonClicked(View v) {
        openTimeDisplaySelection();
    }

    /**
     * The three ids go into the arguments bundle so they survive re-creation; `onCreate` reads
     * them back with the same keys.
     */
    public static PlanOrderOfServiceFragment newInstance(int organizationId, int serviceTypeId, int planId) {
        PlanOrderOfServiceFragment f = new PlanOrderOfServiceFragment();
        Bundle b = new Bundle();
        b.putInt("organization_id", organizationId);
        b.putInt("service_type_id", serviceTypeId);
        b.putInt("plan_id", planId);
        f.setArguments(b);
        return f;
    }

    private void openMediaPlayer() {
        getScopedBus().post(new PlanOpenMediaPlayerEvent("Open Media Player From Order of Service"));
    }

    private void updatePlanLive(PlanLive planLive) {
        // A null value, such as when no live session data exists, hides the live button by
        // clearing both flags.
        if (planLive != null) {
            hasController = planLive.hasController();
            canControl = planLive.isCanControl();
        } else {
            hasController = false;
            canControl = false;
        }
        updatePlanLiveButton();
    }

    private void updatePlanLiveAvailability(Boolean planLiveEnabledVal) {
        // Null counts as false, so the button stays hidden until the observed value is known to be
        // true.
        planLiveEnabled = planLiveEnabledVal != null && planLiveEnabledVal;
        updatePlanLiveButton();
    }

    /**
     * Stores the chosen time's position in `planTimes` as the service type's preference, or -1 for
     * null, so the next load and the time dialog start from the same choice.
     */
    private void displayLength(PlanTime time) {
        if (time == null) {
            timeFormatHelper.updateTimeFormat(serviceTypeId, -1, getActivity());
            lengthText.setText(getResources().getText(R.string.plan_order_of_service_length_text));
        } else {
            lengthText.setText(time.generateSimpleTime(use24HourTime, timeZone));
            timeFormatHelper.updateTimeFormat(serviceTypeId, planTimes.indexOf(time), getActivity());
        }
    }

    /**
     * Suffixed with the service type id, giving each service type its own stored category
     * selection.
     */
    private static final String CURRENT_DISPLAY_SECTION_ID_KEY = "com.elrinix.planningcenteronline.plans.orderofservice.CURRENT_DISPLAY_SECTION_ID_KEY_";

    /**
     * Writes the selection as JSON under the per-service-type key, using the same field names
     * `loadNoteCategories` parses. If building the JSON fails, nothing is written and the earlier
     * selection stays.
     */
    private void saveNoteCategories(final int serviceTypeId, List<PlanItemNoteCategory> selected) {
        String contentJSON = null;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray noteCategoriesJSON = new JSONArray();
            for (PlanItemNoteCategory selectedItem : selected) {
                JSONObject noteCategoryJSON = new JSONObject();
                noteCategoryJSON.put("plan_item_note_category_id",
                        selectedItem.getId());
                noteCategoryJSON.put("plan_item_note_category_name",
                        selectedItem.getName());
                noteCategoriesJSON.put(noteCategoryJSON);
            }
            jsonObject.put("plan_item_note_categories", noteCategoriesJSON);
            contentJSON = jsonObject.toString();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        if (contentJSON != null) {
            SharedPreferences sharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            prefsEditor.putString(CURRENT_DISPLAY_SECTION_ID_KEY
                    + serviceTypeId, contentJSON);
            // `apply` updates the in-memory preferences at once, so the immediate reload in the
            // selection-done handler reads the new value.
            prefsEditor.apply();
        }
    }

    private void openTimeDisplaySelection() {
        // Converts the saved index to a time id because the dialog works with ids; no selection is
        // passed as -1.
        int pos = timeFormatHelper.getTimeFormat(serviceTypeId, getActivity());
        PlanTime pt = getTimeByIndex(planTimes, pos);
        int timeId = -1;
        if (pt != null) {
            timeId = pt.getId();
        }
        showTimeDisplayDialog(planId, timeId, use24HourTime, dateFormat, timeZone);
    }

    private void openNoteCategoriesSelection() {
        PlanItemNoteCategoriesSelectionFragment.newInstance(serviceTypeId, loadNoteCategories(),
                getNoteCategoryCount())
                .show(getChildFragmentManager(), PlanItemNoteCategoriesSelectionFragment.TAG);
    }

    private void showTimeDisplayDialog(int planId, int selectedTimeId, boolean use24HourTime, int dateFormat, String timeZone) {
        DialogFragment fragment = OrderOfServiceTimeDisplaySelectionFragment.newInstance(planId, selectedTimeId, use24HourTime, dateFormat, timeZone);
        fragment.show(getChildFragmentManager(), OrderOfServiceTimeDisplaySelectionFragment.TAG);
    }

    private void updatePlanLiveButton() {
        // Shown only when live is enabled for today and the session either has a controller or the
        // user may control it.
        planLiveButton.setVisibility(planLiveEnabled && (hasController || canControl) ? View.VISIBLE : View.GONE);
    }

    private void updateAddButtonPermissions() {
        // Level 6 is the threshold for editing: at or above it, items can be dragged and the
        // empty-state add section is visible. Null checks cover the first call from
        // `onCreateView`, before the touch callback exists.
        if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
            if (itemTouchCallback != null) {
                itemTouchCallback.setDragEnabled(true);
            }
            if (emptyStatAddOneSection != null) {
                emptyStatAddOneSection.setVisibility(View.VISIBLE);
            }
        } else {
            if (itemTouchCallback != null) {
                itemTouchCallback.setDragEnabled(false);
            }
            if (emptyStatAddOneSection != null) {
                emptyStatAddOneSection.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), PlanOrderOfServiceFragment.class, "Order of Service",null);
    }

    @Override
    public int getSequenceAt(int position) {
        int sequence;

        if (position == RecyclerView.NO_POSITION) {
            sequence = getDefaultSequence();
        } else {
            PlanItem item = planItems.get(position);
            if (item != null) {
                sequence = item.getSequence();
            } else { // Should not happen
                sequence = getDefaultSequence();
            }
        }

        return sequence;
    }

    @Override
    public int getDefaultSequence() {
        int sequence = 1;
        if (planItems != null && planItems.size() > 0) {
            PlanItem previousItem = planItems.get(planItems.size() - 1);
            if (previousItem != null) {
                if (PlanOrderOfServiceRecyclerAdapter.footerTag.equals(previousItem.getItemType())) {
                    sequence = previousItem.getSequence();
                } else {
                    sequence = previousItem.getSequence() + 1;
                }
            }
        }

        return sequence;
    }

    @Subscribe
    public void onAddPlanItemEvent(AddPlanItemSelectedEvent event) {
        // Closes the add menu first, then opens the detail screen with a new draft item at the
        // event's sequence.
        getScopedBus().post(new CloseOrderOfServiceAddItemMenu());
        PlanItem planItem = PlanItem.createNewPlanItem(planId, event.sequence,
                event.itemType);
        ArrayList<Integer> newDraftItemList = new ArrayList<>();
        // The current real item ids, footer excluded, go with the draft so the detail screen has
        // the existing order.
        if( (planItems != null) && (planItems.size() > 0) ) {
            for (PlanItem planItemLoop : planItems) {
                if (!PlanOrderOfServiceRecyclerAdapter.footerTag.equals(planItemLoop.getItemType())) {
                    newDraftItemList.add(planItemLoop.getId());
                }
            }
        }
        getScopedBus().post(new ShowPlanItemDetailEvent(organizationId, serviceTypeId, planId, planItem.getId(), planItem.getSongId(), planItem, false, permissions, newDraftItemList));
    }

    @Subscribe
    public void onPlanItemNoteCategoriesSelectionDone(PlanItemNoteCategoriesSelectionDoneEvent event) {
        // Saves first, then reloads from preferences so the adapter's columns match what was
        // stored.
        saveNoteCategories(serviceTypeId, event.selectedPlanItemNoteCategories);
        recyclerAdapter.setNoteCategories(loadNoteCategories());
    }

    @Subscribe
    public void onPlanItemSelectedEvent(PlanItemSelectedEvent event) {
        // Unlike the add handler, an existing item is opened by id with no draft item and no id
        // list.
        getScopedBus().post(new ShowPlanItemDetailEvent(organizationId, serviceTypeId, planId, event.planItem.getId(), event.planItem.getSongId(),
                null, true, permissions, null));
    }

    @Subscribe
    public void onTimeDisplaySelected(TimeDisplaySelectedEvent event) {
        // An unknown id gives null, which resets the header to its default text and stores -1 as
        // the selection.
        PlanTime time = findTimeById(planTimes, event.timeId);
        displayLength(time);
        recyclerAdapter.setPlanTime(time);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = requireArguments().getInt("organization_id");
        serviceTypeId = requireArguments().getInt("service_type_id");
        planId = requireArguments().getInt("plan_id");

        // Registering here lets the `@Subscribe` handlers receive dialog and menu events for the
        // whole fragment lifetime.
        getScopedBus().register(this);

        showNoteCategoriesButton = getResources().getBoolean(R.bool.display_plan_item_note_categories_button);
        // The view model is scoped to the parent fragment, so its today and live data are shared
        // with the parent and any sibling section that uses the same scope.
        PlanSectionNavigationViewModel planSectionNavigationViewModel = new ViewModelProvider(requireParentFragment()).get(PlanSectionNavigationViewModel.class);
        planSectionNavigationViewModel.getPlanTodayLiveData(planId, planTimesHelper).observe(this, this::updatePlanLiveAvailability);
        planSectionNavigationViewModel.getPlanLive().observe(this, this::updatePlanLive);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.order_of_service, container,
                false);

        ButterKnife.bind(this, view);

        // The note-categories button is shown only when the resource flag allows it; otherwise its
        // layout visibility is left as is.
        if (showNoteCategoriesButton) {
            showPlanItemNoteCategories.setVisibility(View.VISIBLE);
        }
        showPlanItemNoteCategories.setOnClickListener(v -> onNoteCategoriesClicked(v));
        planPlayMediaButton.setOnClickListener(v -> onPlayMediaClicked(v));
        planLiveButton.setOnClickListener(v -> onPlanLiveClicked(v));
        planPrintButton.setOnClickListener(v -> onPrintClicked(v));

        orderOfServiceRecyclerView.addItemDecoration(
               new OrderOfServiceRecyclerItemDecorator(getActivity(),
                       R.drawable.order_of_service_list_divider)
        );
        // The header stays hidden until items load, and the length button stays disabled until
        // service times load.
        orderOfServiceHeaderSection.setVisibility(View.GONE);
        lengthText = (TextView) ViewUtils.findView(orderOfServiceHeaderSection, R.id.order_of_service_length_text);
        lengthButton = ViewUtils.findView(orderOfServiceHeaderSection, R.id.order_of_service_length_button);
        lengthButton.setOnClickListener(v -> onLengthButtonClicked(v));
        lengthButton.setEnabled(false);
        updateAddButtonPermissions();

        updatePlanLiveButton();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Organization time settings are read before the adapter is built because the adapter
        // takes the 24-hour flag and time zone at construction.
        use24HourTime = organizationHelper.isOrganizationTwentyFourHourTime(getActivity());
        dateFormat = organizationHelper.getOrganizationDateFormat(getActivity());
        timeZone = organizationHelper.getOrganizationTimeZone(getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        orderOfServiceRecyclerView.setLayoutManager(layoutManager);

        // The adapter receives the fragment's own `planItems` instance, so loader updates followed
        // by a notify are enough to refresh it.
        recyclerAdapter =
                new PlanOrderOfServiceRecyclerAdapter(
                        getContext(),
                        planItems, use24HourTime,
                        timeZone,
                        itemClickListener,
                        orderChangeListener,
                        headerColumnContainer
                );

        orderOfServiceRecyclerView.setAdapter(recyclerAdapter);

        // The touch callback needs this fragment as sequence provider; drag is switched on or off
        // later by `updateAddButtonPermissions`.
        itemTouchCallback = new OrderOfServiceItemTouchHelperCallback(
                getActivity(), recyclerAdapter, this
        );
        ItemTouchHelper touchHelper = new ItemTouchHelper(itemTouchCallback);
        touchHelper.attachToRecyclerView(orderOfServiceRecyclerView);

        // Drop targets are the list, the empty view and the footer filler, each tagged as
        // droppable so the menu's drag listener accepts drops there; the filler also carries a
        // footer-target tag.
        if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
            OrderOfServiceFloatingActionMenuOnDragListener dragListener =
                    new OrderOfServiceFloatingActionMenuOnDragListener(orderOfServiceRecyclerView, this);
            orderOfServiceRecyclerView.setOnDragListener(dragListener);
            emptyView.setOnDragListener(dragListener);
            emptyView.setTag(R.id.FLOATING_ACTION_MENU_DROPPABLE_TARGET_KEY, true);

            if (orderOfServiceListSectionFooterFiller != null) {
                orderOfServiceListSectionFooterFiller.setOnDragListener(dragListener);
                orderOfServiceListSectionFooterFiller.setTag(
                        R.id.FLOATING_ACTION_MENU_DROPPABLE_TARGET_KEY,
                        true
                );
                orderOfServiceListSectionFooterFiller.setTag(
                        R.id.FLOATING_ACTION_MENU_FOOTER_TARGET_KEY,
                        1
                );
            }
        }

        // Starting the plan loader last means the adapter and touch callback already exist when
        // its callbacks and the dependent loaders use them.
        LoaderManager.getInstance(this).initLoader(0, null, planLoaderCallbacks);

    }
}
