/*
 * Shows a transparent, focusable popup below an anchor view and lets the caller close it; dismiss
 * can be called whether or not anything is showing.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.elrinix.PlanningCenter.R;

public class DisabledAttendancePopup {

    private PopupWindow popupWindow;

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Dropping the reference makes a later dismiss call do nothing.
        popupWindow = null;
    }

    public void show(View anchorView, Activity activity) {
        popupWindow = new PopupWindow(activity);
        View popupContent = LayoutInflater.from(activity)
                .inflate(R.layout.disabled_attendance_popup_content, (ViewGroup) anchorView, false);
        popupWindow.setContentView(popupContent);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Being focusable lets the back key close the popup, and being outside-touchable lets a
        // tap outside close it too.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(activity, android.R.color.transparent));

        // Both dimension values are negated, so the popup moves left and up from the anchor's
        // lower-left corner; for example, values of 8 and 4 pixels shift it 8 pixels left and 4
        // pixels up.
        popupWindow.showAsDropDown(anchorView,
                - activity.getResources().getDimensionPixelSize(R.dimen.attendance_disabled_popup_x_offset),
                - activity.getResources().getDimensionPixelSize(R.dimen.attendance_disabled_popup_y_offset));
    }
}
