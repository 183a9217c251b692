/*
 * Shows a modal ListPopupWindow of team actions anchored to a view and reports the tapped action
 * to a listener. The action list is built once in the constructor, while each show() creates a new
 * window and adapter. The shared click listener reads the row index from the container tag,
 * resolves it through the current adapter, notifies the listener and dismisses the window.
 * dismiss() drops the window reference whether or not the window is showing.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;

import com.elrinix.PlanningCenter.R;

import java.util.ArrayList;
import java.util.List;

public class TeamActionsSelectionPopup {

    /**
     * Resource ids for one menu entry: titleResId holds an id resource, labelResId the row text
     * and iconResId the drawable, while showDivider controls the row's header divider.
     */
    public static class TeamAction {
        public final int titleResId;
        public final int labelResId;
        public final int iconResId;
        public final boolean showDivider;
        public final boolean requiresEditing;

        public TeamAction(int titleResId, int labelResId, int iconResId, boolean showDivider, boolean requiresEditing) {
            this.titleResId = titleResId;
            this.labelResId = labelResId;
            this.iconResId = iconResId;
            this.showDivider = showDivider;
            this.requiresEditing = requiresEditing;
        }

        public static TeamAction create(int titleResId, int labelResId, int iconResId, boolean showDivider, boolean requiresEditing) {
            return new TeamAction(titleResId, labelResId, iconResId, showDivider, requiresEditing);
        }
    }

    public interface TeamActionSelectionListener {
        void onTeamActionSelected(TeamAction in);
    }

    private final TeamActionSelectionListener selectionListener;
    private final List<TeamAction> actions = new ArrayList<>();
    private ListPopupWindow popupWindow;
    private TeamActionsListAdapter adapter;

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer position set by TeamActionsListAdapter.getView; it unboxes to
            // the index into the current adapter.
            int clickedIndex = (int) v.getTag();
            TeamAction action = adapter.getItem(clickedIndex);
            if (selectionListener != null) {
                selectionListener.onTeamActionSelected(action);
            }
            popupWindow.dismiss();
        }
    };

    public TeamActionsSelectionPopup(TeamActionSelectionListener listener) {
        // Five actions in fixed order: schedule person, import template, needed positions, message
        // and take attendance. Only the message entry shows a divider, and needed positions and
        // take attendance are flagged as requiring editing.
        addDefaultActions();
        this.selectionListener = listener;
    }

    private void addDefaultActions() {
        actions.add(TeamAction.create(R.id.team_action_schedule_person, R.string.plan_people_schedule_person_action_text,
                R.drawable.team_options_popup_schedule_person_icon, false, false));
        actions.add(TeamAction.create(R.id.team_action_import_template, R.string.plan_people_import_template_action_text,
                R.drawable.ic_import_template, false, false));
        actions.add(TeamAction.create(R.id.team_action_needed_positions, R.string.plan_people_needed_positions_action_text,
                R.drawable.team_options_popup_needed_positions_icon, false, true));
        actions.add(TeamAction.create(R.id.team_action_message, R.string.plan_people_message_action_text,
                R.drawable.team_options_popup_message_icon, true, false));
        actions.add(TeamAction.create(R.id.team_action_take_attendance, R.string.plan_people_take_attendance_action_text,
                R.drawable.ic_take_attendance, false, true));
    }

    private void applyPopupBackground(Context context) {
        popupWindow.getListView().setBackgroundColor(ContextCompat.getColor(context, R.color.popup_background_color));
    }

    /**
     * Dismisses only a window that exists and is showing, then always clears the reference.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * The list view exists only after show(), so the divider is set afterwards and the background
     * is posted to run on a later pass of the UI thread.
     */
    public void show(View anchor, Context context) {
        popupWindow = new ListPopupWindow(context);
        adapter = new TeamActionsListAdapter(context, R.layout.team_action_list_row, 0, actions, itemClickListener);
        popupWindow.setAdapter(adapter);
        popupWindow.setAnchorView(anchor);
        popupWindow.setModal(true);
        popupWindow.setWidth(context.getResources().getDimensionPixelSize(R.dimen.team_action_popup_width));
        popupWindow.show();
        popupWindow.getListView().setDivider(ContextCompat.getDrawable(context, R.drawable.default_list_divider));
        popupWindow.getListView().post(() -> applyPopupBackground(context));
    }

}
