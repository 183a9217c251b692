/*
 * Shows a small popup below an anchor view with accept or decline actions for one PlanPerson. The
 * layout depends on the person's state. Status "C" gets a decline-only layout; otherwise, if
 * partial acceptance is allowed, a single accept-or-decline action; otherwise separate accept and
 * decline buttons. Each button calls the matching callback when callbacks were given and then
 * closes the popup. The popupWindow field holds the current popup, and dismiss() closes and clears
 * it.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanPerson;

public class AcceptDeclinePopup {

    /**
     * Each method matches one button: accept, decline, or the combined accept-or-decline action of
     * the partial layout.
     */
    interface AcceptDeclineCallbacks {
        void onAccept(PlanPerson person);
        void onDecline(PlanPerson person);
        void onAcceptOrDecline(PlanPerson person);
    }

    private PopupWindow popupWindow;

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Cleared even when the popup was not showing, so later dismiss calls do nothing.
        popupWindow = null;
    }

    public void show(final PlanPerson planPerson, View anchorView, final AcceptDeclineCallbacks acceptDeclineCallbacks, Activity activity) {
        View popupLayout = null;
        popupWindow = new PopupWindow(activity);
        // The constant-first equals tolerates a null status, which falls into the unconfirmed
        // branches.
        if ("C".equals(planPerson.getStatus())) {
            popupLayout = LayoutInflater.from(activity).
                    inflate(R.layout.accept_decline_confirmed, (ViewGroup) anchorView, false);
            popupLayout.findViewById(R.id.decline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (acceptDeclineCallbacks != null) {
                        acceptDeclineCallbacks.onDecline(planPerson);
                    }
                    popupWindow.dismiss();
                }
            });
        } else {
            // Chooses between the combined action and separate accept and decline buttons.
            if (planPerson.isCanAcceptPartial()) {
                popupLayout = LayoutInflater.from(activity).
                        inflate(R.layout.accept_decline_unconfirmed_partial, (ViewGroup) anchorView, false);
                popupLayout.findViewById(R.id.accept_or_decline).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (acceptDeclineCallbacks != null) {
                            acceptDeclineCallbacks.onAcceptOrDecline(planPerson);
                        }
                        popupWindow.dismiss();
                    }
                });
            } else {
                popupLayout = LayoutInflater.from(activity).
                        inflate(R.layout.accept_decline_unconfirmed_non_partial, (ViewGroup) anchorView, false);
                popupLayout.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (acceptDeclineCallbacks != null) {
                            acceptDeclineCallbacks.onAccept(planPerson);
                        }
                        popupWindow.dismiss();
                    }
                });
                popupLayout.findViewById(R.id.decline).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (acceptDeclineCallbacks != null) {
                            acceptDeclineCallbacks.onDecline(planPerson);
                        }
                        popupWindow.dismiss();
                    }
                });
            }
        }

        popupWindow.setContentView(popupLayout);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // So it dismisses when touched outside
        popupWindow.setOutsideTouchable(true);
        // Focusable lets the popup take touch and key events, so outside taps close it together
        // with the outside-touchable setting.
        popupWindow.setFocusable(true);

        // So, touching the outside of the popup will dismiss it
        popupWindow.setBackgroundDrawable(ContextCompat.
                getDrawable(activity,android.R.color.transparent));


        // Both offsets are negated, moving the popup left and up from the anchor's bottom-left
        // corner. For example, an x dimension of 16px gives an offset of -16, shifting it 16px
        // left.
        popupWindow.showAsDropDown(anchorView, -activity.getResources().getDimensionPixelSize(R.dimen.plan_summary_accept_decline_x_offset),
                -activity.getResources().getDimensionPixelSize(R.dimen.plan_summary_accept_decline_y_offset));
    }

}
