/*
 * Drives the sort control above a people list. The control is a clickable view that opens a modal
 * popup offering first-name or last-name order and one of two directions, plus a label, a
 * direction icon and a count. buildSortItems creates the popup rows, and
 * PeopleSortPopupListAdapter renders them and sends row taps to the two listeners here. Each
 * listener compares the tapped value with the one stored in PeopleDataHelper, refreshes the icon
 * or the label and the rows, saves both values through saveSortState, and posts a PeopleSortEvent.
 * onContextChanged brings the UI back in line when the stored values were changed elsewhere.
 */
package com.elrinix.planningcenteronline.people;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PeopleSortHelper {

    /**
     * Holds the value read from getSortDirection, 0 or 1, the values of the two direction rows in
     * buildSortItems.
     */
    private int sortField;

    /**
     * Holds the value read from getSortBy, 2 or 3, the first-name and last-name row values;
     * onContextChanged compares both fields with storage to detect outside changes.
     */
    private int sortDirection;

    /**
     * Root control: a tap shows the popup, and updateCount hides the whole control when the count
     * is 0.
     */
    private View view;

    private TextView sortByValueText;
    private TextView sortByCount;
    private View sortByIconSection;

    /**
     * Static direction icons, used only without animated vector support; one is VISIBLE and the
     * other INVISIBLE, so the layout space stays reserved.
     */
    private View sortByIcon;
    private View sortByIconReverse;
    /**
     * The animated icon and its two transitions; the drawables are created only when animated
     * vectors are supported, and updateSortIcons checks support before it touches them.
     */
    private ImageView sortByIconAnimated;
    private AnimatedVectorDrawableCompat startToEndDrawable;
    private AnimatedVectorDrawableCompat endToStartDrawable;

    private ListPopupWindow popupWindow;

    private PeopleSortPopupListAdapter adapter;

    /**
     * Immutable popup row: sortValue is the value applied on tap (-1 for headers), checked drives
     * the check mark, and itemType is VIEW_TYPE_HEADER, SORT_ITEM_TYPE or DIRECTION_ITEM_TYPE.
     */
    public static final class PeopleSortPopupItem {
        public final int sortValue;
        public final String title;
        public final boolean checked;
        public final int itemType;

        public PeopleSortPopupItem(int sortValue, String title, boolean checked, int itemType) {
            this.sortValue = sortValue;
            this.title = title;
            this.checked = checked;
            this.itemType = itemType;
        }

    }

    // Item and view types of the sort popup rows

    public static int VIEW_TYPE_HEADER = 0;

    public static int VIEW_TYPE_ITEM = 1;

    /**
     * The row item types are 11 and 22, distinct from both view types, so the adapter's
     * getItemViewType maps only header rows to view type 0.
     */
    public static int DIRECTION_ITEM_TYPE = 11;

    public static int SORT_ITEM_TYPE = 22;


    /**
     * The adapter attaches this to DIRECTION_ITEM_TYPE rows, so the target is 0 or 1. Tapping the
     * value already stored does nothing. The icon update runs before saveSortState because it
     * needs the old stored value to choose the animation.
     */
    private View.OnClickListener sortByClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position tag set in the adapter's getView indexes the adapter's current item
            // list.
            int targetSortValue = ((PeopleSortPopupItem) adapter.getItem((Integer) v.getTag(R.id.SORT_POSITION_TAG_KEY))).sortValue;
            if (targetSortValue != dataHelper.getSortDirection(context)) {

                // update ui
                updateSortIcons(targetSortValue, dataHelper.getSortDirection(context));
                updateAdapter(buildSortItems(context, targetSortValue, dataHelper.getSortBy(context)));
                // Saves the new direction, keeps the stored getSortBy value and syncs both fields.
                saveSortState(targetSortValue, dataHelper.getSortBy(context));
                BusProvider.getBus().post(new PeopleSortEvent());
            }
        }
    };

    /**
     * Attached to every non-header row that is not a direction row, so the target is 2 or 3. It is
     * compared with the stored getSortBy value, and only the label changes, never the direction
     * icon.
     */
    private View.OnClickListener directionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int targetSortDirectionValue = ((PeopleSortPopupItem) adapter.getItem((Integer) v.getTag(R.id.SORT_POSITION_TAG_KEY))).sortValue;
            if (targetSortDirectionValue != dataHelper.getSortBy(context)) {
                updateSortLabel(targetSortDirectionValue);
                updateAdapter(buildSortItems(context, dataHelper.getSortDirection(context), targetSortDirectionValue));
                saveSortState(dataHelper.getSortDirection(context), targetSortDirectionValue);
                BusProvider.getBus().post(new PeopleSortEvent());
            }
        }
    };

    /**
     * Builds six rows in a fixed order: header, first name (2), last name (3), header, direction
     * 0, direction 1. A row is checked when its value equals the matching argument, and headers
     * are never checked. Example: (1, 3) checks the last-name row and the direction-1 row.
     */
    private List<PeopleSortPopupItem> buildSortItems(Context context, int sortDirectionValue, int sortValue) {
        List<PeopleSortPopupItem> sortItems = new ArrayList<>();
        sortItems.add(new PeopleSortPopupItem(-1, context.getResources().getString(R.string.sort_popup_sort_by_header_text), false, VIEW_TYPE_HEADER));
        sortItems.add(new PeopleSortPopupItem(2, context.getResources().getString(R.string.sort_popup_sort_by_first_name_text),
                sortValue == 2, SORT_ITEM_TYPE));
        sortItems.add(new PeopleSortPopupItem(3, context.getResources().getString(R.string.sort_popup_sort_by_last_name_text),
                sortValue == 3, SORT_ITEM_TYPE));
        sortItems.add(new PeopleSortPopupItem(-1, context.getResources().getString(R.string.sort_popup_sort_direction_header_text),
                false, VIEW_TYPE_HEADER));
        sortItems.add(new PeopleSortPopupItem(0, context.getResources().getString(R.string.sort_popup_sort_direction_a_z_text),
                sortDirectionValue == 0, DIRECTION_ITEM_TYPE));
        sortItems.add(new PeopleSortPopupItem(1, context.getResources().getString(R.string.sort_popup_sort_direction_z_a_text),
                sortDirectionValue == 1, DIRECTION_ITEM_TYPE));
        return sortItems;
    }

    private void updateAdapter(List<PeopleSortPopupItem> items) {
        adapter.setItems(items);
    }

    private Context context;

    private PeopleDataHelper dataHelper;

    /**
     * initViews runs at once, so view must already hold the child views it looks up and dataHelper
     * must be able to read the stored values.
     */
    public PeopleSortHelper(Context context, View view, PeopleDataHelper dataHelper) {
        this.context = context;
        this.view = view;
        this.dataHelper = dataHelper;
        initViews();
    }

    /**
     * Seeds both fields from storage, builds the popup from the current rows anchored to the icon
     * section, and picks static or animated icons by platform support. It ends with
     * updateCount(0), so the control starts hidden until a nonzero count arrives.
     */
    private void initViews() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow is assigned further down in initViews, and this listener only runs
                // on a later tap.
                popupWindow.show();
            }
        });
        TooltipCompat.setTooltipText(view, view.getContentDescription());

        sortByValueText = (TextView) ViewUtils.findView(view, R.id.sort_by_value_text);
        sortByCount = (TextView) ViewUtils.findView(view, R.id.sort_by_count);

        sortByIconSection = ViewUtils.findView(view, R.id.sort_by_icon_section);
        sortByIcon = ViewUtils.findView(view, R.id.sort_by_icon);
        sortByIconReverse = ViewUtils.findView(view, R.id.sort_by_icon_reverse);
        sortByIconAnimated = (ImageView) ViewUtils.findView(view, R.id.sort_by_icon_animated);

        sortField = dataHelper.getSortDirection(context);
        sortDirection = dataHelper.getSortBy(context);

        popupWindow = new ListPopupWindow(context);
        adapter = new PeopleSortPopupListAdapter(context, buildSortItems(context, sortField, sortDirection), sortByClickListener, directionClickListener);
        popupWindow.setAdapter(adapter);
        popupWindow.setAnchorView(sortByIconSection);
        popupWindow.setVerticalOffset(context.getResources().getDimensionPixelSize(R.dimen.sort_popup_vertical_offset));
        popupWindow.setModal(true);
        popupWindow.setDropDownGravity(Gravity.RIGHT);

        int sortWidth = Math.round(context.getResources().getDimension(R.dimen.sort_popup_width));
        popupWindow.setContentWidth(sortWidth);

        // Static path: value 1 shows the reverse icon, and any other value shows the normal icon.
        if (!AndroidRuntimeUtils.isAnimatedVectorSupported()) {
            sortByIconAnimated.setVisibility(View.GONE);
            if (sortField == 1) {
                sortByIcon.setVisibility(View.INVISIBLE);
                sortByIconReverse.setVisibility(View.VISIBLE);
            } else {
                sortByIcon.setVisibility(View.VISIBLE);
                sortByIconReverse.setVisibility(View.INVISIBLE);
            }
        } else {
            // Animated path: both transitions are created once and reused. The icon starts on a
            // still frame, the start frame for 1 and the end frame otherwise, and both static
            // icons are removed from layout.
            startToEndDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_sort_direction_start_to_end);
            endToStartDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_sort_direction_end_to_start);
            sortByIconAnimated.setVisibility(View.VISIBLE);
            if (sortField == 1) {
                sortByIconAnimated.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_start));
            } else {
                sortByIconAnimated.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_end));
            }
            sortByIcon.setVisibility(View.GONE);
            sortByIconReverse.setVisibility(View.GONE);
        }

        updateSortLabel(sortDirection);
        updateCount(0);
    }

    /**
     * Writes storage and the in-memory fields together, so a later onContextChanged finds no
     * difference. The first argument goes to setSortDirection and sortField, the second to
     * setSortBy and sortDirection.
     */
    private void saveSortState(int targetSortValue, int targetSortDirectionValue) {
        dataHelper.setSortDirection(targetSortValue, context);
        dataHelper.setSortBy(targetSortDirectionValue, context);
        sortField = targetSortValue;
        sortDirection = targetSortDirectionValue;
    }

    /**
     * Target 0 selects the normal icon or the end frame, and any other target selects the reverse
     * icon or the start frame. With animation support, only a real switch plays a transition;
     * otherwise the still frame is set. Example: old 1 and target 0 plays startToEndDrawable.
     */
    private void updateSortIcons(int targetSortValue, int oldSortValue) {
        if (targetSortValue == 0) {
            if (!AndroidRuntimeUtils.isAnimatedVectorSupported()) {
                sortByIcon.setVisibility(View.VISIBLE);
                sortByIconReverse.setVisibility(View.INVISIBLE);
            } else {
                if (oldSortValue == 1) {
                    AnimatedVectorDrawableCompat drawable = startToEndDrawable;
                    sortByIconAnimated.setImageDrawable(drawable);
                    drawable.start();
                } else {
                    sortByIconAnimated.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_end));
                }
            }
        } else {
            if (!AndroidRuntimeUtils.isAnimatedVectorSupported()) {
                sortByIcon.setVisibility(View.INVISIBLE);
                sortByIconReverse.setVisibility(View.VISIBLE);
            } else {
                if (oldSortValue == 0) {
                    AnimatedVectorDrawableCompat drawable = endToStartDrawable;
                    sortByIconAnimated.setImageDrawable(drawable);
                    drawable.start();
                } else {
                    sortByIconAnimated.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_start));
                }
            }
        }
    }

    /**
     * Value 2 shows the first-name label; every other value, including 3, shows the last-name
     * label.
     */
    private void updateSortLabel(int targetSortValue) {
        if (targetSortValue == 2) {
            sortByValueText.setText(context.getResources().getString(R.string.sort_by_first_name));
        } else {
            sortByValueText.setText(context.getResources().getString(R.string.sort_by_last_name));
        }
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Switches the context used for resources and storage reads. If either stored value differs
     * from its field, it animates from the old sortField, refreshes the label and rows, and syncs
     * the fields without writing storage. It then posts PeopleSortEvent; with no difference, no
     * event is posted.
     */
    public void onContextChanged(Context newContext) {
        this.context = newContext;
        if (sortField != dataHelper.getSortDirection(newContext) || sortDirection != dataHelper.getSortBy(newContext)) {
            updateSortIcons(dataHelper.getSortDirection(newContext), sortField);
            updateSortLabel(dataHelper.getSortBy(newContext));
            updateAdapter(buildSortItems(newContext, dataHelper.getSortDirection(newContext), dataHelper.getSortBy(newContext)));
            sortField = dataHelper.getSortDirection(newContext);
            sortDirection = dataHelper.getSortBy(newContext);
            BusProvider.getBus().post(new PeopleSortEvent());
        }
    }

    /**
     * A count of 0 hides the control. A negative count shows it with empty count text. A positive
     * count, such as 12, is formatted into the sort_by_count string.
     */
    public void updateCount(int count) {
        if (count == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            sortByCount.setText(count < 0 ? "" : String.format(context.getResources().getString(R.string.sort_by_count), count));
        }
    }

}
