/*
 * Modal popup list of contact locations read from a string array resource. The constructor wraps
 * each string in a LocationEntry and builds the adapter with check marks hidden. show marks the
 * entry matching the current location, records which contact entry is being edited, then anchors,
 * sizes and displays the popup. A tap posts a ContactLocationSelectedEvent on the global bus with
 * the chosen text, that index and the contact type given at construction.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.planningcenteronline.people.profile.contactinfo.events.ContactLocationSelectedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactInfoLocationSelectionPopup {

    private ContactInfoLocationSelectionListAdapter adapter;
    private ListPopupWindow listPopup;
    /**
     * The adapter holds this same list, so the flags set in show reach it once
     * notifyDataSetChanged runs.
     */
    private List<LocationEntry> locationEntries = new ArrayList<>();
    private int contactInfoIndex;

    private final Context context;

    public ContactInfoLocationSelectionPopup(int locationsArrayResId, int contactType, Context context) {
        this.context = context;
        List<String> locationListFromResource = Arrays.asList(context.getResources().getStringArray(locationsArrayResId));
        for (String s : locationListFromResource) {
            LocationEntry locationEntry = new LocationEntry();
            locationEntry.setLocation(s);
            locationEntries.add(locationEntry);
        }
        // Check marks are off, so the selection flags set in show are not drawn by this adapter.
        adapter = new ContactInfoLocationSelectionListAdapter(context, 0, 0, locationEntries, false);
        listPopup = new ListPopupWindow(context);
        listPopup.setAdapter(adapter);
        listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // contactInfoIndex is read at click time, so it reflects the latest call to show.
                LocationEntry selectedLocationEntry = locationEntries.get(position);
                BusProvider.getBus().post(new ContactLocationSelectedEvent(selectedLocationEntry.getLocation(), contactInfoIndex, contactType));
            }
        });
        listPopup.setModal(true);
    }

    public void dismiss() {
        if (listPopup != null && listPopup.isShowing()) {
            listPopup.dismiss();
        }
    }

    public void show(View anchorView, String location, int contactInfoIndex) {
        this.contactInfoIndex = contactInfoIndex;
        for (LocationEntry locationEntry : locationEntries) {
            // TextUtils.equals accepts a null location without throwing; in that case every entry
            // is left unselected.
            if (TextUtils.equals(locationEntry.getLocation(), location)) {
                locationEntry.setLocationSelected(true);
            } else {
                locationEntry.setLocationSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
        listPopup.setAnchorView(anchorView);
        listPopup.setHorizontalOffset((int) context.getResources().getDimension(R.dimen.contact_info_location_popup_horizontal_offset));
        listPopup.setWidth((int) context.getResources().getDimension(R.dimen.contact_info_location_popup_item_width));
        listPopup.show();
    }



}
