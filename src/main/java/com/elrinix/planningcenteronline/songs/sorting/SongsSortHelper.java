/*
 * Drives the songs sort control: tapping the anchor view opens a modal list popup whose rows are
 * built from the direction, sort-by and view-last-scheduled values stored in SongsDataHelper.
 * SongsSortPopupListAdapter renders those rows and attaches one of three click listeners held
 * here, chosen by row group. Each listener compares the tapped row with the stored value, updates
 * the direction icon, rebuilds the whole row list with fresh checks, saves preferences and posts
 * SongsSortEvent or SongsViewEvent on the bus. The direction icon runs either as an animated
 * vector drawable or as a static pair of icons, chosen by a runtime support check.
 */
package com.elrinix.planningcenteronline.songs.sorting;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SongsSortHelper {


    /**
     * itemType and headerType (1 and 0) double as the adapter's view types, which must lie in
     * 0..getViewTypeCount()-1, here 0..1; the remaining constants only mark which group a row
     * belongs to.
     */
    public static int itemType = 1;

    public static int headerType = 0;

    /**
     * Group values 2, 3 and 4 pick the click listener the adapter attaches to a checkable row.
     */
    public static int directionType = 2;

    public static int sortByType = 3;

    public static int viewType = 4;

    private Context context;

    private View anchorView;

    private ListPopupWindow popupWindow;

    private SongsSortPopupListAdapter popupAdapter;

    private View ascendingIcon;

    private View descendingIcon;

    private ImageView sortDirectionIcon;

    /**
     * Both animated drawables are created only on the supported path, and animateSortDirection
     * reads them only on that path; otherwise they stay null.
     */
    private AnimatedVectorDrawableCompat startToEndDrawable;

    private AnimatedVectorDrawableCompat endToStartDrawable;

    /**
     * Holds the stored direction, sort-by and view flag; the listeners re-read it on every click
     * instead of caching values here.
     */
    private SongsDataHelper songsDataHelper;

    /**
     * The three listener fields are initialised before this constructor body runs, so they are
     * already set when initViews passes them to the adapter.
     */
    public SongsSortHelper(Context context, View anchorView, SongsDataHelper songsDataHelper) {
        this.context = context;
        this.anchorView = anchorView;
        this.songsDataHelper = songsDataHelper;
        initViews();
    }

    private void initViews() {
        // popupWindow is assigned further down in initViews; this listener reads it only when
        // clicked, after construction has finished.
        anchorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.show();
            }
        });
        TooltipCompat.setTooltipText(anchorView, anchorView.getContentDescription());

        View sortContentDescriptionView = ViewUtils.findView(anchorView, R.id.sort_by_icon_section);
        ascendingIcon = ViewUtils.findView(anchorView, R.id.sort_by_icon);
        descendingIcon = ViewUtils.findView(anchorView, R.id.sort_by_icon_reverse);
        // The ascending and descending icons serve devices without animated vector drawable
        // support, and sortDirectionIcon serves the rest; only one mode is ever visible.
        sortDirectionIcon = (ImageView) ViewUtils.findView(anchorView, R.id.sort_by_icon_animated);
        // A stored sort direction of 1 selects descending.
        int sortDirection = songsDataHelper.getSortDirection(context);
        int sortBy = songsDataHelper.getSortBy(context);
        boolean viewStatus = songsDataHelper.isViewLastScheduled(context);
        popupWindow = new ListPopupWindow(context);
        // Rows are built from the stored values, so the checks match the current preferences when
        // the popup first opens.
        popupAdapter = new SongsSortPopupListAdapter(
                context,
                buildPopupItems(context, sortDirection, sortBy, viewStatus),
                directionClickListener,
                sortByClickListener,
                viewClickListener);
        popupWindow.setAdapter(popupAdapter);
        popupWindow.setAnchorView(sortContentDescriptionView);
        popupWindow.setVerticalOffset(context.getResources().getDimensionPixelSize(R.dimen.sort_popup_vertical_offset));
        popupWindow.setModal(true);
        popupWindow.setDropDownGravity(5);
        popupWindow.setContentWidth(Math.round(context.getResources().getDimension(R.dimen.sort_popup_width)));
        // Fallback mode switches the two static icons with INVISIBLE, which keeps their layout
        // space, rather than GONE.
        if(!AndroidRuntimeUtils.supportsAnimatedVectorDrawables())
        {
            sortDirectionIcon.setVisibility(View.GONE);
            if(sortDirection == 1) {
                ascendingIcon.setVisibility(View.INVISIBLE);
                descendingIcon.setVisibility(View.VISIBLE);
            }
            else {
                ascendingIcon.setVisibility(View.VISIBLE);
                descendingIcon.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            // Animated vector drawables for switching the sort direction
            startToEndDrawable =  AnimatedVectorDrawableCompat.create(context, R.drawable.avd_sort_direction_start_to_end);
            endToStartDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_sort_direction_end_to_start);
            sortDirectionIcon.setVisibility(View.VISIBLE);
            // Uses the same choice that animateSortDirection makes when it does not animate: 1
            // shows sort_direction_start, and any other value shows sort_direction_end.
            if(sortDirection == 1) {
                sortDirectionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_start));
            }
            else {
                sortDirectionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_end));
            }
            // In animated mode, GONE removes the static pair from the layout entirely.
            ascendingIcon.setVisibility(View.GONE);
            descendingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns eight rows in a fixed order: a header, sort-by title (0) and last scheduled
     * (1), a header, ascending (0) and descending (1), a header, and the view row. Headers get
     * type -1 and are never checked. A row is checked when its type equals the stored value. For
     * example, sortBy 1, direction 0 and viewStatus true check last scheduled, ascending and the
     * view row. A stored value other than 0 or 1 leaves its group with no check.
     */
    private List<SongsSortPopupItem> buildPopupItems(Context context, int sortDirection, int sortBy, boolean viewStatus) {
        List<SongsSortPopupItem> items = new ArrayList<>();
        items.add(new SongsSortPopupItem(-1, context.getResources().getString(R.string.sort_popup_sort_by_header_text), false, headerType));
        items.add(new SongsSortPopupItem(0,
                context.getResources().getString(R.string.sort_popup_sort_by_title_text), sortBy == 0, sortByType));
        items.add(new SongsSortPopupItem(1,
                context.getResources().getString(R.string.sort_popup_sort_by_last_scheduled_text), sortBy == 1, sortByType));
        items.add(new SongsSortPopupItem(-1, context.getResources().getString(R.string.sort_popup_sort_direction_header_text), false, headerType));
        items.add(new SongsSortPopupItem(0, context.getResources().getString(R.string.sort_popup_sort_direction_ascending_text), sortDirection == 0, directionType));
        items.add(new SongsSortPopupItem(1, context.getResources().getString(R.string.sort_popup_sort_direction_descending_text), sortDirection == 1, directionType));
        items.add(new SongsSortPopupItem(-1, context.getResources().getString(R.string.sort_popup_view_header_text), false, headerType));
        items.add(new SongsSortPopupItem(-1, context.getResources().getString(R.string.sort_popup_view_last_scheduled_date_text), viewStatus, viewType));

        return items;
    }

    /**
     * Replaces the adapter's entire list instead of patching single rows; the adapter then
     * notifies the popup to redraw.
     */
    private void updatePopupItems(List<SongsSortPopupItem> items) {
        popupAdapter.setItems(items);
    }

    /**
     * The direction and the sort-by value are saved together so they stay consistent.
     */
    private void saveSortPreferences(int sortDirection, int sortBy) {
        songsDataHelper.saveSortDirection(sortDirection, context);
        songsDataHelper.saveSortBy(sortBy, context);
    }

    /**
     * Any non-zero new direction is handled as descending. For example, new 0 and old 1 play
     * startToEndDrawable; new 1 and old 0 play endToStartDrawable; any other pairing shows the
     * matching static image without animating.
     */
    private void animateSortDirection(int newSortDirection, int oldSortDirection) {
        if (newSortDirection == 0) {
            if(!AndroidRuntimeUtils.supportsAnimatedVectorDrawables()) {
                ascendingIcon.setVisibility(View.VISIBLE);
                descendingIcon.setVisibility(View.INVISIBLE);
            }
            else {
                if (oldSortDirection == 1) {
                    // The same drawable instance is reused and started again on each switch from 1
                    // to 0.
                    AnimatedVectorDrawableCompat endToStartCopy = startToEndDrawable;
                    sortDirectionIcon.setImageDrawable(endToStartCopy);
                    endToStartCopy.start();
                }
                else {
                    // Reached when the old value is not 1, which includes stored values outside 0
                    // and 1.
                    sortDirectionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_end));
                }
            }
        } else {
            if(!AndroidRuntimeUtils.supportsAnimatedVectorDrawables()) {
                ascendingIcon.setVisibility(View.INVISIBLE);
                descendingIcon.setVisibility(View.VISIBLE);
            }
            else {
                if (oldSortDirection == 0) {
                    // The same instance is reused and started again on each switch from 0 to 1.
                    AnimatedVectorDrawableCompat startToEndCopy = endToStartDrawable;
                    sortDirectionIcon.setImageDrawable(startToEndCopy);
                    startToEndCopy.start();
                }
                else {
                    // The static start image matches what initViews shows for a stored direction
                    // of 1.
                    sortDirectionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_start));
                }
            }
        }
    }


    /**
     * Handles the ascending and descending rows. The stored direction changes only when the tapped
     * row differs from it.
     */
    private View.OnClickListener directionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // The adapter sets this tag on every checkable row, and it indexes the adapter's
            // current list; headers never get this listener.
            int sortTypePositionTag = (Integer) view.getTag(R.id.SORT_POSITION_TAG_KEY);
            SongsSortPopupItem popupItem = (SongsSortPopupItem) popupAdapter.getItem(sortTypePositionTag);
            // The type is 0 for ascending or 1 for descending, as set in buildPopupItems.
            int newSortDirectionType = popupItem.type;
            // Make sure this isn't the previously selected
            int currentTypeDirection = songsDataHelper.getSortDirection(context);
            // Tapping the already-checked row saves nothing and posts no event.
            if(newSortDirectionType != currentTypeDirection) {
                // The stored value is still the old direction at this point, so animating has to
                // come before saveSortPreferences overwrites it.
                animateSortDirection(newSortDirectionType, songsDataHelper.getSortDirection(context));
                // Update the popup checks
                updatePopupItems(buildPopupItems(context, newSortDirectionType, songsDataHelper.getSortBy(context),
                        songsDataHelper.isViewLastScheduled(context)));
                // Sort
                saveSortPreferences(newSortDirectionType, songsDataHelper.getSortBy(context));
                // Posted only after saving, so anything reading the stored values afterwards sees
                // the new direction.
                BusProvider.getBus().post(new SongsSortEvent());
            }


        }
    };

    /**
     * Handles the sort-by rows. For example, with sortBy 0, direction 0 and view off, tapping last
     * scheduled turns view on and posts SongsViewEvent, animates 0 to 1 and saves direction 1,
     * rechecks last scheduled, descending and view, saves sortBy 1, and then posts SongsSortEvent.
     * Switching back to 0 leaves direction and view as they are.
     */
    private View.OnClickListener sortByClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int sortTypePositionTag = (Integer) view.getTag(R.id.SORT_POSITION_TAG_KEY);
            SongsSortPopupItem popupItem = (SongsSortPopupItem) popupAdapter.getItem(sortTypePositionTag);
            int newSortByType = popupItem.type;
            // Make sure this isn't the previously selected
            int currentSortBy = songsDataHelper.getSortBy(context);
            if(newSortByType != currentSortBy) {
                // Sorting by last scheduled (type 1) forces the view flag on and the direction to
                // 1.
                if (newSortByType == 1) {
                    if (!songsDataHelper.isViewLastScheduled(context)) {
                        songsDataHelper.setViewLastScheduled(true, context);
                        // Posted only when the flag actually changes from off to on.
                        BusProvider.getBus().post(new SongsViewEvent());
                    }
                    // Direction is saved right here, so the later getSortDirection reads in this
                    // listener already return 1.
                    if(1 != songsDataHelper.getSortDirection(context)) {
                        animateSortDirection(1, songsDataHelper.getSortDirection(context));
                        songsDataHelper.saveSortDirection(1, context);
                    }
                }
                // Update the popup checks
                updatePopupItems(buildPopupItems(context, songsDataHelper.getSortDirection(context), newSortByType, songsDataHelper.isViewLastScheduled(context)));
                // Sort
                saveSortPreferences(songsDataHelper.getSortDirection(context), newSortByType);
                // Posted once per change, after both preferences are saved; a SongsViewEvent may
                // already have been posted above.
                BusProvider.getBus().post(new SongsSortEvent());
            }


        }
    };

    /**
     * Toggles the view flag whichever row was tapped, without reading the row's type. It posts
     * only SongsViewEvent, never SongsSortEvent, and leaves sort-by and direction unchanged.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            songsDataHelper.setViewLastScheduled(!songsDataHelper.isViewLastScheduled(context), context);
            // Update the popup checks
            updatePopupItems(buildPopupItems(context, songsDataHelper.getSortDirection(context),
                    songsDataHelper.getSortBy(context), songsDataHelper.isViewLastScheduled(context)));
            // Update the songs view flag
            BusProvider.getBus().post(new SongsViewEvent());


        }
    };

    /**
     * Does nothing when the popup is already closed or was never shown.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * This is a non-static inner class, so instances come from a SongsSortHelper, as they do in
     * buildPopupItems.
     */
    public class SongsSortPopupItem {

        /**
         * The value a row selects: a sort-by or direction code of 0 or 1, or -1 for headers and
         * the view row, whose listener ignores it.
         */
        public final int type;

        public final String title;

        /**
         * Decides whether the adapter shows or hides the row's check icon.
         */
        public final boolean checked;

        /**
         * One of the static constants above; it picks the layout and the click listener in the
         * adapter.
         */
        public final int group;

        public SongsSortPopupItem(int type, String title, boolean checked, int group) {
            this.type = type;
            this.title = title;
            this.checked = checked;
            this.group = group;
        }
    }
}
