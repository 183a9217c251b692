/*
 * Asks the user a yes-or-no question about scheduling request notifications. It posts the answer
 * as a SchedulingRequestNotificationsPromptResponseEvent on the scoped bus, true for Yes and false
 * for No.
 */
package com.elrinix.planningcenteronline.pushnotifications;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.pushnotifications.events.SchedulingRequestNotificationsPromptResponseEvent;

public class SchedulingRequstNotificationsPromptDialogFragment extends PlanningCenterOnlineBaseDialogFragment
{
    public static final String TAG = SchedulingRequstNotificationsPromptDialogFragment.class.getSimpleName();

    /**
     * Takes no arguments, so there is no state to carry through recreation.
     */
    public static SchedulingRequstNotificationsPromptDialogFragment newInstance()
    {
        return new SchedulingRequstNotificationsPromptDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and taps outside cannot dismiss the dialog, so a user can close it only
        // through Yes or No, and each of those posts one answer.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.scheduling_request_notifications_prompt_title)
                .setMessage(R.string.scheduling_request_notifications_prompt_message)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // The AlertDialog closes itself after this click; the listener
                                // only reports the choice.
                                getScopedBus().post(new SchedulingRequestNotificationsPromptResponseEvent(true));
                            }
                        }
                )
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // Declining is reported as an event too, so subscribers can react
                                // to either answer.
                                getScopedBus().post(new SchedulingRequestNotificationsPromptResponseEvent(false));
                            }
                        }
                )
                .create();
    }
}
