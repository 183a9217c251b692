/*
 * Drop-down list of song meters loaded from a string array resource and anchored to a view. show
 * builds a new modal popup and adapter on every call. Tapping a row posts a MeterSelectedEvent
 * with that meter on the shared bus. Nothing here closes the popup on a tap, so callers close it
 * with dismiss.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.planningcenteronline.songs.arrangements.events.MeterSelectedEvent;

import java.util.Arrays;
import java.util.List;

public class MeterSelectionPopup {
    protected ListPopupWindow popupWindow;
    protected MeterSelectionListAdapter adapter;

    private List<String> meters;

    /**
     * When true, the popup is shifted up by the anchor's height so it covers the anchor; when
     * false, it sits below it.
     */
    private boolean overlapAnchor = true;

    public MeterSelectionPopup(Context context) {
        Resources res = context.getResources();
        String[] meters = res.getStringArray(R.array.song_meters);
        this.meters = Arrays.asList(meters);
    }

    /**
     * The second argument sets overlapAnchor; the one-argument constructor leaves it true.
     */
    public MeterSelectionPopup(Context context, boolean anchorView) {
        Resources res = context.getResources();
        String[] meters = res.getStringArray(R.array.song_meters);
        this.meters = Arrays.asList(meters);
        this.overlapAnchor = anchorView;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Cleared even when the popup was not showing, so repeated calls are harmless.
        popupWindow = null;
    }

    public void show(View anchorView, Context context) {

        popupWindow = new ListPopupWindow(context);

        adapter = new MeterSelectionListAdapter(context, R.layout.meter_selection_list_row, 0, meters, onMeterClickListener);
        popupWindow.setAdapter(adapter);
        popupWindow.setAnchorView(anchorView);
        popupWindow.setModal(true);
        // Example: a 48 px tall anchor gives an offset of -48, which lines up the popup's top with
        // the anchor's top.
        int yOffset = overlapAnchor ? -anchorView.getHeight() : 0;
        popupWindow.setVerticalOffset(yOffset);
        popupWindow.setWidth(anchorView.getWidth());
        Resources res = context.getResources();
        // Reuses the key selection popup's height dimension.
        int popupHeight = res.getDimensionPixelOffset(R.dimen.song_key_selection_popup_height);
        popupWindow.setHeight(popupHeight);
        popupWindow.show();
    }

    private View.OnClickListener onMeterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the row position set in the adapter's getView. This needs show to have
            // run, so that adapter is set.
            int rowTag = (Integer) view.getTag();
            String meter = adapter.getItem(rowTag);
            MeterSelectedEvent event = new MeterSelectedEvent(meter);
            BusProvider.getBus().post(event);
        }
    };
}
