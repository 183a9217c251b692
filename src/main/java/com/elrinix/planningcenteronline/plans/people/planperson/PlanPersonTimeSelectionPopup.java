/*
 * Shows an anchored list popup of plan times with an extra "Multiple Times" entry at the top, and
 * posts the user's pick as an event on the shared bus. show wraps each PlanTime in a
 * PlanTimeContainer and decides which row is marked included. It then hands the list to
 * MultiTimeSelectionListAdapter and places the popup under the anchor view. The popup and the
 * "Multiple Times" container are kept in fields between calls. The click listener compares against
 * that container to choose which event to post, and dismissPopup clears the popup field.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.planningcenteronline.plans.people.events.CategoryMultipleTimesSelectedEvent;
import com.elrinix.planningcenteronline.plans.people.events.CategoryTimeSelectedEvent;

import java.util.ArrayList;
import java.util.List;

public class PlanPersonTimeSelectionPopup {

    protected ListPopupWindow popupWindow;

    protected PlanTimeContainer multipleTimesContainer;

    /**
     * Can be called before any show or twice in a row; the field is set to null either way, so a
     * later show always builds a new window.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    public void show(List<PlanTime> planTimes,
                     boolean is24HourTime,
                     int dateFormat,
                     String timeZone,
                     boolean isMultiDay,
                     View anchorView,
                     Context context) {
        popupWindow = new ListPopupWindow(context);
        List<PlanTimeContainer> planTimeContainers = new ArrayList<>();

        // The synthetic first row has no real time behind it and is recognised later by identity,
        // not by content.
        multipleTimesContainer = new PlanTimeContainer();
        PlanTime multipleTimeItem = new PlanTime();
        multipleTimeItem.setName("Multiple Times");
        multipleTimesContainer.setPlanTime(multipleTimeItem);
        planTimeContainers.add(multipleTimesContainer);

        // Counts times whose own included flag is set, so the marking below can tell one included
        // time from several.
        int totalIncluded = 0;
        for (PlanTime planTime : planTimes) {
            PlanTimeContainer container = new PlanTimeContainer();
            container.setPlanTime(planTime);
            container.setIncluded(planTime.isIncluded());
            planTimeContainers.add(container);
            if (planTime.isIncluded()) {
                totalIncluded++;
            }
        }

        // With two or more included times, every row is cleared, including the synthetic one, and
        // only "Multiple Times" is marked. For example, three times with two included gives
        // totalIncluded 2, so row 0 is marked. With zero or one, each time keeps its own flag and
        // the synthetic row stays unmarked.
        if (totalIncluded > 1) {
            for (PlanTimeContainer container : planTimeContainers) {
                container.setIncluded(false);
            }
            multipleTimesContainer.setIncluded(true);
        } else {
            multipleTimesContainer.setIncluded(false);
        }

        final MultiTimeSelectionListAdapter adapter = new MultiTimeSelectionListAdapter(context,
                0,
                0,
                planTimeContainers,
                is24HourTime,
                dateFormat,
                timeZone,
                isMultiDay);
        popupWindow.setAdapter(adapter);

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlanTimeContainer container = adapter.getItem(position);
                // Reference comparison works because position 0 holds the very container stored in
                // the field.
                if (container == multipleTimesContainer) {
                    BusProvider.getBus().post(new CategoryMultipleTimesSelectedEvent());
                } else {
                    BusProvider.getBus().post(new CategoryTimeSelectedEvent(container.getPlanTime()));
                }
            }
        });
        popupWindow.setAnchorView(anchorView);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.default_list_selector));
        popupWindow.setModal(true);
        popupWindow.setHorizontalOffset((int) context.getResources()
                .getDimension(R.dimen.popup_horizontal_offset));
        // The popup width is the anchor's current width minus the margin dimension, converted to
        // whole pixels.
        popupWindow.setWidth(anchorView.getWidth() - (int) context.getResources()
                .getDimension(R.dimen.popup_margin_width));
        popupWindow.show();
    }

}
