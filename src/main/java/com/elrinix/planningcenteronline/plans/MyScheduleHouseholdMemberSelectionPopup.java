/*
 * Shows a modal list popup of household members anchored to a view, and reports a tapped member by
 * posting a HouseholdMemberSelectedEvent on the shared bus. The member list is one list owned here
 * and handed to the adapter, so setMembers can be called before or after show and the adapter sees
 * the same contents.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.planningcenteronline.plans.events.HouseholdMemberSelectedEvent;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyScheduleHouseholdMemberSelectionPopup {

    protected ListPopupWindow popupWindow;
    protected MyScheduleHouseholdMemberListAdapter adapter;

    /**
     * The adapter wraps this exact list, so it is only changed in place and never reassigned.
     */
    private List<HouseholdMember> members = new ArrayList<>();

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The position comes from the container tag that the list adapter sets while binding
            // each row.
            int position = (Integer) view.getTag();
            HouseholdMember member = adapter.getItem(position);
            BusProvider.getBus().post(new HouseholdMemberSelectedEvent(member));
        }
    };

    public void show(View anchorView, Context context, ImageLoader imageLoader) {
        // Each call builds a new popup window and a new adapter; earlier ones are not reused.
        popupWindow = new ListPopupWindow(context);
        adapter = new MyScheduleHouseholdMemberListAdapter(context, R.layout.my_schedule_household_member_list_row, 0, members,
                itemClickListener, imageLoader);
        popupWindow.setAdapter(adapter);
        popupWindow.setAnchorView(anchorView);
        popupWindow.setModal(true);
        int verticalOffset = context.getResources().getDimensionPixelSize(R.dimen.my_schedule_household_member_selection_popup_vertical_offset);
        popupWindow.setVerticalOffset(verticalOffset);
        int width = context.getResources().getDimensionPixelSize(R.dimen.my_schedule_household_member_selection_popup_width);
        popupWindow.setWidth(width);
        popupWindow.show();
    }

    public void setMembers(List<HouseholdMember> members) {
        // Clearing and then adding keeps the adapter's list reference; a null argument leaves the
        // list empty.
        this.members.clear();
        if (members != null) {
            this.members.addAll(members);
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            MyScheduleHouseholdMemberListAdapter adapter =
                    (MyScheduleHouseholdMemberListAdapter) popupWindow.getListView().getAdapter();
            adapter.notifyDataSetChanged();
        }
    }
}
