/*
 * Shows a modal dropdown of keys anchored to a view, backed by KeySelectionListAdapter. A tap
 * reads the row's position tag, looks up the key, and reports it to the listener given to
 * showWithListener or, when there is none, posts a KeySelectedEvent on the shared bus carrying the
 * eventSource flag from the constructor. Each show call builds a new window and adapter, and
 * notifyKeysChanged redraws the current adapter after a caller changes the keys' selected flags.
 */
package com.elrinix.planningcenteronline.songs;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.planningcenteronline.songs.arrangements.keys.KeySelectedListener;
import com.elrinix.planningcenteronline.songs.events.KeySelectedEvent;

import java.util.List;

public class KeySelectionPopup {

    protected KeySelectionListAdapter adapter;
    protected ListPopupWindow popupWindow;
    private KeySelectedListener listener;
    private boolean hideSelectedIndicator;
    private boolean eventSource;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Integer position the adapter stores on each row's container at bind
            // time.
            int position = (Integer) view.getTag();
            Key key = adapter.getItem(position);
            // show passes a null listener, so popups opened through show always report by posting
            // on the bus.
            if (listener == null) {
                BusProvider.getBus().post(new KeySelectedEvent(eventSource, position, key));
            } else {
                listener.onKeySelected(key);
            }
        }
    };

    public KeySelectionPopup(boolean eventSource, boolean hideSelectedIndicator) {
        this.eventSource = eventSource;
        this.hideSelectedIndicator = hideSelectedIndicator;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Cleared whether or not it was showing, so a second dismiss is a no-op; the adapter is
        // kept, so notifyKeysChanged still reaches it.
        popupWindow = null;
    }


    public void show(View anchor, Context context, List<Key> keys, boolean minor) {
        showWithListener(anchor, context, keys, minor, null);
    }

    public void showWithListener(View anchor, Context context, List<Key> keys, boolean minor, KeySelectedListener listener) {
        this.listener = listener;
        // A new window is created on every call; this method does not close a window that is
        // already showing.
        popupWindow = new ListPopupWindow(context);
        adapter = new KeySelectionListAdapter(context, R.layout.key_selection_list_row, 0, keys,
                itemClickListener, minor, hideSelectedIndicator);
        popupWindow.setAdapter(adapter);
        popupWindow.setAnchorView(anchor);
        popupWindow.setModal(true);
        // The popup matches the anchor's width, and its height comes from a fixed dimension
        // resource rather than the number of keys.
        popupWindow.setWidth(anchor.getWidth());
        int height = context.getResources().getDimensionPixelOffset(R.dimen.song_key_selection_popup_height);
        popupWindow.setHeight(height);
        popupWindow.show();
    }

    public void notifyKeysChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
