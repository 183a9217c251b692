/*
 * Shows the team leaders in a modal ListPopupWindow anchored under a given view. A click on a row
 * does not change any state here: it posts a TeamLeaderSelectedEvent on the application bus. The
 * owner toggles its own list and passes a copy back through setTeamLeaders, which refreshes the
 * popup while it is showing.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.plans.events.TeamLeaderSelectedEvent;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ComposeTeamLeaderMessageTeamLeaderSelectionPopup {

    /**
     * This one list object is handed to every adapter, so refilling it changes what the adapter
     * shows.
     */
    private List<Person> teamLeaders = new ArrayList<>();

    protected ComposeTeamLeaderMessageTeamLeaderListAdapter adapter;
    protected ListPopupWindow popupWindow;

    public void show(View anchorView, Context context, ImageLoader imageLoader) {

        // A new window and adapter are built on every call; the previous window is no longer
        // referenced.
        popupWindow = new ListPopupWindow(context);
        adapter = new ComposeTeamLeaderMessageTeamLeaderListAdapter(
                context,
                R.layout.team_leader_list_row,
                0,
                teamLeaders,
                itemClickListener,
                imageLoader
        );
        popupWindow.setAdapter(adapter);
        popupWindow.setAnchorView(anchorView);
        popupWindow.setModal(true);
        // The vertical offset and the width both come from dimension resources.
        popupWindow.setVerticalOffset(
                context.getResources().getDimensionPixelSize(R.dimen.compose_team_leader_email_team_leader_selection_popup_vertical_offset)
        );
        popupWindow.setWidth(
                context.getResources().getDimensionPixelSize(R.dimen.my_schedule_household_member_selection_popup_width)
        );
        popupWindow.show();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the position that the adapter's getView stored on the clicked container.
            int position = (int) view.getTag();
            Person teamLeader = adapter.getItem(position);
            BusProvider.getBus().post(
                    new TeamLeaderSelectedEvent(teamLeader)
            );
        }

    };

    /**
     * Clears and refills the existing list instead of replacing it, so an adapter built on it sees
     * the new contents. A null list empties it.
     */
    public void setTeamLeaders(List<Person> teamLeadersList) {
        teamLeaders.clear();
        if(teamLeadersList != null) {
            teamLeaders.addAll(teamLeadersList);
        }
        // Redraws only while the popup is open; a closed popup picks up the list on its next show.
        if(popupWindow != null && popupWindow.isShowing()) {
            ((ComposeTeamLeaderMessageTeamLeaderListAdapter) popupWindow.getListView().getAdapter()).notifyDataSetChanged();
        }
    }

}
