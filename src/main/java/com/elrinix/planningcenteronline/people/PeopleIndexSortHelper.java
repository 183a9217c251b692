/*
 * Runs the people-list sort popup and keeps the saved sort and the direction icon in step with it.
 * setUp, called from the constructor, reads the saved direction and sort-by values from the data
 * helper and builds a modal ListPopupWindow of six rows. It also picks an icon style: on versions
 * before Lollipop, one of two static views is shown; on Lollipop or later, a single ImageView
 * plays animated vector drawables. A row click saves the new value through saveSort, rebuilds the
 * rows and posts a PeopleSortEvent. onSortPreferencesChanged applies the same update when the
 * stored values change outside the popup, by comparing them with the cached copies.
 */
package com.elrinix.planningcenteronline.people;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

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

public class PeopleIndexSortHelper {


    /**
     * Icon kinds passed to each popup item: header rows get noIcon, direction rows
     * sortDirectionIcon and sort-by rows sortFieldIcon.
     */
    public static int noIcon = 0;
    public static int sortDirectionIcon = 11;
    public static int sortFieldIcon = 22;

    private final Context context;
    private final View anchorView;
    private final PeopleDataHelper dataHelper;
    private ListPopupWindow popupWindow;

    /**
     * The two static icons are used only before Lollipop; sortByIconAnimated is used only on
     * Lollipop or later.
     */
    private View sortByIcon;
    private View sortByIconReverse;
    private ImageView sortByIconAnimated;

    /**
     * Created only on Lollipop or later and null otherwise, so every use is behind a version
     * check.
     */
    private AnimatedVectorDrawableCompat directionToEndDrawable;
    private AnimatedVectorDrawableCompat directionToStartDrawable;

    private PeopleSortPopupListAdapter adapter;

    /**
     * Cached copies of the saved sort: sortField holds the direction (0 or 1) and sortDirection
     * the sort-by value (2 or 3). onSortPreferencesChanged compares them with the data helper to
     * detect changes made outside this popup.
     */
    private int sortField;
    private int sortDirection;

    /**
     * Reads the row position from the view tag and takes that item's sortValue as the new
     * direction. It acts only when the value differs from the stored direction. The icon is
     * animated before saveSort runs, because the animation reads the old direction from the data
     * helper.
     */
    private final View.OnClickListener onSortFieldClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int)view.getTag(R.id.SORT_POSITION_TAG_KEY);
            int sortFieldSelected = ((PeopleSortHelper.PeopleSortPopupItem)adapter.getItem(position)).sortValue;

            if (sortFieldSelected != dataHelper.getSortDirection(context)) {
                animateDirectionIcon(sortFieldSelected, dataHelper.getSortDirection(context));
                updateAdapter(buildPopupItems(context, sortFieldSelected, dataHelper.getSortBy(context)));
                saveSort(sortFieldSelected, dataHelper.getSortBy(context));
                BusProvider.getBus().post(new PeopleSortEvent());
            }
        }
    };


    /**
     * Treats the clicked item's sortValue as the new sort-by value and keeps the stored direction.
     * The icon shows only the direction, so no animation runs.
     */
    private final View.OnClickListener onSortDirectionClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int)view.getTag(R.id.SORT_POSITION_TAG_KEY);
            int sortDirectionSelected = ((PeopleSortHelper.PeopleSortPopupItem)adapter.getItem(position)).sortValue;

            if (sortDirectionSelected != dataHelper.getSortBy(context)) {
                updateAdapter(buildPopupItems(context, dataHelper.getSortDirection(context), sortDirectionSelected));
                saveSort(dataHelper.getSortDirection(context), sortDirectionSelected);
                BusProvider.getBus().post(new PeopleSortEvent());
            }
        }
    };



    /**
     * The anchor view must contain sort_by_icon_section, sort_by_icon, sort_by_icon_reverse and
     * sort_by_icon_animated, because setUp looks them up right away.
     */
    public PeopleIndexSortHelper(Context context, View anchorView, PeopleDataHelper dataHelper) {
        this.context = context;
        this.anchorView = anchorView;
        this.dataHelper = dataHelper;

        setUp();
    }


    private void setUp() {
        anchorView.setOnClickListener(view -> onAnchorClick(view));
        TooltipCompat.setTooltipText(anchorView, anchorView.getContentDescription());

        View popupView = ViewUtils.findView(anchorView, R.id.sort_by_icon_section);

        sortByIcon = ViewUtils.findView(anchorView, R.id.sort_by_icon);
        sortByIconReverse = ViewUtils.findView(anchorView, R.id.sort_by_icon_reverse);
        sortByIconAnimated = (ImageView)ViewUtils.findView(anchorView, R.id.sort_by_icon_animated);

        // These cached copies are what onSortPreferencesChanged compares against later.
        sortField = dataHelper.getSortDirection(context);
        sortDirection = dataHelper.getSortBy(context);

        popupWindow = new ListPopupWindow(context);
        adapter = new PeopleSortPopupListAdapter(context, buildPopupItems(context, sortField, sortDirection), onSortFieldClick, onSortDirectionClick);
        popupWindow.setAdapter(adapter);

        // The popup hangs from the icon section inside the anchor, not from the anchor view
        // itself.
        popupWindow.setAnchorView(popupView);

        popupWindow.setVerticalOffset(context.getResources().getDimensionPixelSize(R.dimen.sort_popup_vertical_offset));

        // Modal, so a touch outside the popup dismisses it.
        popupWindow.setModal(true);
        popupWindow.setDropDownGravity(Gravity.RIGHT);

        popupWindow.setContentWidth(Math.round(context.getResources().getDimension(R.dimen.sort_popup_width)));


        if (!AndroidRuntimeUtils.isLollipopOrLater()) {

            sortByIconAnimated.setVisibility(View.GONE);
            // Direction 1 shows the reverse icon; any other value shows the normal one.
            if (sortField == 1) {
                sortByIcon.setVisibility(View.INVISIBLE);
                sortByIconReverse.setVisibility(View.VISIBLE);
            } else {
                sortByIcon.setVisibility(View.VISIBLE);
                sortByIconReverse.setVisibility(View.INVISIBLE);
            }

        } else {
            directionToEndDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_sort_direction_start_to_end);
            directionToStartDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_sort_direction_end_to_start);


            sortByIconAnimated.setVisibility(View.VISIBLE);
            // The starting image matches the end state of the animation that leads to the current
            // direction: start for 1, end for 0.
            if (sortField == 1) {
                sortByIconAnimated.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_start));
            } else {
                sortByIconAnimated.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_end));
            }

            sortByIcon.setVisibility(View.GONE);
            sortByIconReverse.setVisibility(View.GONE);
        }

    }


    private void onAnchorClick(View view) {
        popupWindow.show();
    }

    /**
     * Writes both values to the data helper and to the cache. Keeping the cache in sync stops
     * onSortPreferencesChanged from treating this change as an outside one.
     */
    private void saveSort(int sortField, int sortDirection) {
        dataHelper.setSortDirection(sortField, context);
        dataHelper.setSortBy(sortDirection, context);
        this.sortField = sortField;
        this.sortDirection = sortDirection;
    }


    private void updateAdapter(List<PeopleSortHelper.PeopleSortPopupItem> items) {
        adapter.setItems(items);
    }


    /**
     * A direction of 0 moves the icon to the end state; any other value moves it to the start
     * state. An animation plays only when the old value is the opposite one. For example, old 1
     * and new 0 plays start-to-end, while old 0 and new 0 just sets the static end image.
     */
    private void animateDirectionIcon(int newValue, int oldValue) {

        if (newValue == 0) {

            if (!AndroidRuntimeUtils.isLollipopOrLater()) {
                sortByIcon.setVisibility(View.VISIBLE);
                sortByIconReverse.setVisibility(View.INVISIBLE);
            } else {
                if (oldValue == 1) {
                    Drawable drawable = directionToEndDrawable;
                    sortByIconAnimated.setImageDrawable(drawable);
                    directionToEndDrawable.start();
                } else {
                    sortByIconAnimated.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_end));
                }
            }

        } else {

            if (!AndroidRuntimeUtils.isLollipopOrLater()) {
                sortByIcon.setVisibility(View.INVISIBLE);
                sortByIconReverse.setVisibility(View.VISIBLE);
            } else {
                if (oldValue == 0) {
                    Drawable drawable = directionToStartDrawable;
                    sortByIconAnimated.setImageDrawable(drawable);
                    directionToStartDrawable.start();
                } else {
                    sortByIconAnimated.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_start));
                }
            }
        }

    }


    /**
     * The first value parameter is the direction and the second is the sort-by value, so callers
     * pass the stored direction first. For example, direction 1 with sort-by 3 marks the last-name
     * row and the Z-A row as selected. The two header rows use -1 and are never selected.
     */
    private List<PeopleSortHelper.PeopleSortPopupItem> buildPopupItems(Context context, int sortDirection, int sortField) {
        List<PeopleSortHelper.PeopleSortPopupItem> items = new ArrayList<>();
        items.add(new PeopleSortHelper.PeopleSortPopupItem(-1, context.getResources().getString(R.string.sort_popup_sort_by_header_text), false, noIcon));
        items.add(new PeopleSortHelper.PeopleSortPopupItem(2, context.getResources().getString(R.string.sort_popup_sort_by_first_name_text), (sortField == 2), sortFieldIcon));
        items.add(new PeopleSortHelper.PeopleSortPopupItem(3, context.getResources().getString(R.string.sort_popup_sort_by_last_name_text), (sortField == 3), sortFieldIcon));
        items.add(new PeopleSortHelper.PeopleSortPopupItem(-1, context.getResources().getString(R.string.sort_popup_sort_direction_header_text), false, noIcon));
        items.add(new PeopleSortHelper.PeopleSortPopupItem(0, context.getResources().getString(R.string.sort_popup_sort_direction_a_z_text), (sortDirection == 0), sortDirectionIcon));
        items.add(new PeopleSortHelper.PeopleSortPopupItem(1, context.getResources().getString(R.string.sort_popup_sort_direction_z_a_text), (sortDirection == 1), sortDirectionIcon));
        return items;
    }


    /**
     * Does nothing when both cached values still match the stored ones, so repeated calls don't
     * post the event twice. On a change it animates from the cached direction, rebuilds the rows,
     * updates the cache and posts a PeopleSortEvent.
     */
    public void onSortPreferencesChanged(Context context) {
        if (sortField != dataHelper.getSortDirection(context) || sortDirection != dataHelper.getSortBy(context)) {
            animateDirectionIcon(dataHelper.getSortDirection(context), sortField);
            updateAdapter(buildPopupItems(context, dataHelper.getSortDirection(context), dataHelper.getSortBy(context)));
            sortField = dataHelper.getSortDirection(context);
            sortDirection = dataHelper.getSortBy(context);
            BusProvider.getBus().post(new PeopleSortEvent());
        }
    }

    /**
     * Does nothing unless the popup is currently showing.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }




}
