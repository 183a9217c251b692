/*
 * Shows a modal list popup of service types at an anchor view and posts the chosen type on the app
 * bus. setServiceTypes fills a list owned by this object. show builds a fresh popup and adapter
 * over that same list, so later updates reach the visible rows through notifyDataSetChanged. A row
 * click reads its position from the row tag and posts a selection event unless the row is the last
 * one. In every case the click then dismisses the popup.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.planningcenteronline.plans.events.ServiceTypeNavigationSelectedEvent;

import java.util.ArrayList;
import java.util.List;

public class ServiceTypeNavigationSelectionPopup {

    protected ListPopupWindow popup;
    protected ServiceTypeNavigationListAdapter adapter;
    private final List<ServiceType> serviceTypes = new ArrayList<ServiceType>();

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Service type whose row was clicked
            int position = (Integer) view.getTag();
            ServiceType serviceType = adapter.getItem(position);
            if (position != adapter.getCount() - 1 ) {
                BusProvider.getBus().post(new ServiceTypeNavigationSelectedEvent(serviceType));
            }
            dismissPopup();
        }
    };

    /**
     * Works even when no popup has been shown. The reference is cleared in every case, so
     * setServiceTypes skips its refresh until show runs again.
     */
    public void dismissPopup() {
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
        popup = null;
    }

    public void show(View anchorView, Context context) {
        popup = new ListPopupWindow(context);
        adapter = new ServiceTypeNavigationListAdapter(context, R.layout.service_type_navigation_list_row,
                 0, serviceTypes, itemClickListener);
        popup.setAdapter(adapter);
        popup.setAnchorView(anchorView);
        popup.setModal(true);
        // A negative offset equal to the anchor's height moves the popup up by that amount, so it
        // opens over the anchor rather than below it.
        popup.setVerticalOffset(-anchorView.getHeight());
        popup.setWidth(context.getResources().getDimensionPixelSize(R.dimen.service_type_navigation_selection_popup_width));
        popup.show();
    }

    public void setServiceTypes(List<ServiceType> serviceTypes) {
        this.serviceTypes.clear();
        if (serviceTypes != null) {
            this.serviceTypes.addAll(serviceTypes);
        }
        // The refresh runs only while a popup is showing; otherwise the next show builds its
        // adapter over the already updated list.
        if (popup != null && popup.isShowing() && popup.getListView() != null) {
            ((ServiceTypeNavigationListAdapter)popup.getListView().getAdapter()).notifyDataSetChanged();
        }
    }
}
