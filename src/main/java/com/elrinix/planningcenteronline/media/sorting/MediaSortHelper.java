/*
 * Drives a sort control: clicking the anchor view opens a popup list with a sort-by section and an
 * A to Z / Z to A direction section, and the anchor's icons show the current direction. The
 * current values come from MediasDataHelper, with getMediaCount used as the order and
 * getMediaFilterCount as the field. A tap that changes a value rebuilds the popup items, saves
 * both values back and posts a MediaSortEvent on the shared bus. Where animated vector drawables
 * are supported, the icons animate between directions; otherwise the code toggles between two
 * static views.
 */
package com.elrinix.planningcenteronline.media.sorting;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaSortHelper {

    /**
     * Only headerViewType and itemViewType are adapter view types. directionItemType and
     * titleItemType mark items so the adapter can pick a click listener, and every non-header type
     * renders as itemViewType.
     */
    public static int itemViewType = 1;
    public static int headerViewType = 0;
    public static int directionItemType = 11;
    public static int titleItemType = 22;

    private Context context;
    private View anchorView;
    private MediasDataHelper mediasDataHelper;
    private ListPopupWindow popupWindow;

    private View sortByIcon;
    private View sortByIconReverse;
    private ImageView sortDirectionIcon;
    private AnimatedVectorDrawableCompat startToEndDrawable;
    private AnimatedVectorDrawableCompat endToStartDrawable;

    private MediaSortPopupListAdapter popupAdapter;

    public MediaSortHelper(Context context, View anchorView, MediasDataHelper mediasDataHelper) {
        this.context = context;
        this.anchorView = anchorView;
        this.mediasDataHelper = mediasDataHelper;
        setUpViews();
    }

    /**
     * Builds the five popup rows in display order: a sort-by header, the title row, a direction
     * header, then A to Z and Z to A. Header rows use sortValue -1 and are never checked. For
     * example, order 1 and field 0 checks the title row and the Z to A row.
     */
    private List<MediaSortPopupItem> buildPopupItems(
            Context context,
            int currentSortOrder,
            int currentSortField) {

        List<MediaSortPopupItem> popupItems = new ArrayList<>();

        /* Sort By */

        popupItems.add(new MediaSortPopupItem(
                -1,
                context.getResources().getString(R.string.sort_popup_sort_by_header_text),
                false,
                headerViewType
        ));

        popupItems.add(new MediaSortPopupItem(
                0,
                context.getResources().getString(R.string.sort_popup_sort_by_title_text),
                currentSortField == 0,
                titleItemType
        ));

        /* Sort Direction */

        popupItems.add(new MediaSortPopupItem(
                -1,
                context.getResources().getString(R.string.sort_popup_sort_direction_header_text),
                false,
                headerViewType
        ));

        popupItems.add(new MediaSortPopupItem(
                0,
                context.getResources().getString(R.string.sort_popup_sort_direction_a_z_text),
                currentSortOrder == 0,
                directionItemType
        ));

        popupItems.add(new MediaSortPopupItem(
                1,
                context.getResources().getString(R.string.sort_popup_sort_direction_z_a_text),
                currentSortOrder == 1,
                directionItemType
        ));

        return popupItems;
    }


    private void setUpViews() {
        // set up anchor View
        anchorView.setOnClickListener(this::onAnchorClicked);
        TooltipCompat.setTooltipText(anchorView, anchorView.getContentDescription());

        // The popup is anchored to this inner section rather than to the whole anchor view.
        View sortByIconSection = ViewUtils.findView(anchorView, R.id.sort_by_icon_section);

        // gather references to sort icons
        sortByIcon = ViewUtils.findView(anchorView, R.id.sort_by_icon);
        sortByIconReverse = ViewUtils.findView(anchorView, R.id.sort_by_icon_reverse);
        sortDirectionIcon = (ImageView) ViewUtils.findView(anchorView, R.id.sort_by_icon_animated);

        // These two values seed both the checked rows and the initial icon state.
        int currentSortOrder = mediasDataHelper.getMediaCount(context);
        int currentSortField = mediasDataHelper.getMediaFilterCount(context);

        // set up popup window
        popupWindow = new ListPopupWindow(context);

        // set up list adapter
        popupAdapter = new MediaSortPopupListAdapter(
                context,
                buildPopupItems(context, currentSortOrder, currentSortField),
                sortFieldListener,
                sortDirectionListener
        );

        popupWindow.setAdapter(popupAdapter);
        popupWindow.setAnchorView(sortByIconSection);
        popupWindow.setVerticalOffset(context.getResources().getDimensionPixelSize(R.dimen.sort_popup_vertical_offset));
        // A modal popup receives all touch and key input while it is shown.
        popupWindow.setModal(true);
        popupWindow.setDropDownGravity(Gravity.RIGHT);
        popupWindow.setContentWidth(Math.round(context.getResources().getDimension(R.dimen.sort_popup_width)));

        // Without animated vector support, the animated icon is hidden and the direction shows
        // through which of the two static icons is visible. Otherwise both static icons are
        // removed and the animated view starts on the static drawable for the current order, with
        // order 1 using the start drawable.
        if (!AndroidRuntimeUtils.supportsAnimatedVectorDrawables()) {
            sortDirectionIcon.setVisibility(View.GONE);
            if (currentSortOrder == 1) {
                sortByIcon.setVisibility(View.INVISIBLE);
                sortByIconReverse.setVisibility(View.VISIBLE);
            } else {
                sortByIcon.setVisibility(View.VISIBLE);
                sortByIconReverse.setVisibility(View.INVISIBLE);
            }
        } else {
            // Both animations are created once here and reused by updateSortIcons.
            startToEndDrawable =
                    AnimatedVectorDrawableCompat.create(context, R.drawable.avd_sort_direction_start_to_end);
            endToStartDrawable =
                    AnimatedVectorDrawableCompat.create(context, R.drawable.avd_sort_direction_end_to_start);
            sortDirectionIcon.setVisibility(View.VISIBLE);
            if (currentSortOrder == 1) {
                sortDirectionIcon.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.sort_direction_start));

            } else {
                sortDirectionIcon.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.sort_direction_end));
            }
            sortByIcon.setVisibility(View.GONE);
            sortByIconReverse.setVisibility(View.GONE);
        }
    }

    private void onAnchorClicked(View view) {
        popupWindow.show();
    }

    /**
     * The adapter gives its primary listener to direction rows, so this runs for the A to Z and Z
     * to A rows. It compares the row's sortValue with the stored order from getMediaCount and does
     * nothing when they match. Otherwise the new value becomes the order for the icons, the popup
     * checks and the saved direction, while the field is carried over unchanged.
     */
    private View.OnClickListener sortFieldListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The position tag set in the adapter's getView maps the tapped row back to its item.
            int position = (Integer) view.getTag(R.id.SORT_POSITION_TAG_KEY);
            MediaSortPopupItem selectedItem = (MediaSortPopupItem) popupAdapter.getItem(position);
            int newSortField = selectedItem.sortValue;
            if (newSortField != mediasDataHelper.getMediaCount(context)) {
                // The old value is read before saving so that updateSortIcons can pick the
                // animation; for example, going from 1 to 0 plays the start-to-end animation.
                updateSortIcons(
                        newSortField,
                        mediasDataHelper.getMediaCount(context)
                );

                updatePopupItems(buildPopupItems(
                        context,
                        newSortField,
                        mediasDataHelper.getMediaFilterCount(context))
                );

                saveSortPreferences(newSortField,
                        mediasDataHelper.getMediaFilterCount(context));

                BusProvider.getBus().post(new MediaSortEvent());
            }

        }
    };

    /**
     * Wired to the title row as the adapter's secondary listener. A tap whose sortValue differs
     * from the stored field from getMediaFilterCount rebuilds the rows with the new field and
     * saves it, keeping the stored order; the icons are left as they are.
     */
    private View.OnClickListener sortDirectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag(R.id.SORT_POSITION_TAG_KEY);
            MediaSortPopupItem selectedItem = (MediaSortPopupItem) popupAdapter.getItem(position);
            int newSortOrder = selectedItem.sortValue;
            if (newSortOrder != mediasDataHelper.getMediaFilterCount(context)) {
                updatePopupItems(buildPopupItems(
                        context,
                        mediasDataHelper.getMediaCount(context),
                        newSortOrder)
                );

                saveSortPreferences(mediasDataHelper.getMediaCount(context),
                        newSortOrder);

                BusProvider.getBus().post(new MediaSortEvent());
            }
        }
    };

    /**
     * Direction and field are saved in separate calls, so callers must pass both, re-reading the
     * unchanged one from the data helper.
     */
    private void saveSortPreferences(int sortOrder, int sortField) {
        mediasDataHelper.saveSortDirection(sortOrder, context);
        mediasDataHelper.saveSortBy(sortField, context);
    }

    private void updatePopupItems(List<MediaSortPopupItem> newItems) {
        popupAdapter.setItems(newItems);
    }

    /**
     * A new value of 0 selects the forward state and any other value the reverse. With animation
     * support, 0 plays start-to-end only when the old value was 1, and a non-zero value plays
     * end-to-start only when the old value was 0; other cases just set the matching static
     * drawable.
     */
    private void updateSortIcons(int newSortField, int oldSortField) {
        if (newSortField == 0) {
            if (!AndroidRuntimeUtils.supportsAnimatedVectorDrawables()) {
                sortByIcon.setVisibility(View.VISIBLE);
                sortByIconReverse.setVisibility(View.INVISIBLE);
            } else {
                if (oldSortField == 1) {
                    sortDirectionIcon.setImageDrawable(startToEndDrawable);
                    startToEndDrawable.start();
                } else {
                    sortDirectionIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, R.drawable.sort_direction_end));

                }
            }
        }
        else {
            if (!AndroidRuntimeUtils.supportsAnimatedVectorDrawables()) {
                sortByIcon.setVisibility(View.INVISIBLE);
                sortByIconReverse.setVisibility(View.VISIBLE);
            } else {
                if (oldSortField == 0) {
                    sortDirectionIcon.setImageDrawable(endToStartDrawable);
                    endToStartDrawable.start();
                } else {
                    sortDirectionIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, R.drawable.sort_direction_start));

                }
            }
        }
    }

    /**
     * Dismisses only when the popup exists and is showing, so repeated calls do nothing.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Immutable row description; for headers sortValue is -1 and checked is false. The adapter
     * uses checked to show the tick and itemType to pick the layout and the listener.
     */
    public final static class MediaSortPopupItem {
        public final int sortValue;
        public final String title;
        public final boolean checked;
        public final int itemType;

        public MediaSortPopupItem(int sortValue, String title, boolean isChecked, int itemType) {
            this.sortValue = sortValue;
            this.title = title;
            this.checked = isChecked;
            this.itemType = itemType;
        }
    }

}
