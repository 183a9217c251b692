/*
 * Shows an alert whose title, message and button labels all come from string resources. The
 * positive button posts a MusicStandNotInstalledEvent and leaves the response to whichever
 * subscriber listens for it. The negative button calls dismiss(), and alert buttons close the
 * dialog by default in either case. The fragment holds no state, so newInstance needs no arguments
 * and recreation has nothing to restore.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MusicStandNotInstalledDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = MusicStandNotInstalledDialogFragment.class.getName();

    private void postMusicStandNotInstalledEvent() {
        // This goes through the static BusProvider bus, not the getScopedBus() that
        // EditPlanTitleFragment uses.
        BusProvider.getBus().post(new MusicStandNotInstalledEvent());
    }

    /**
     * This factory is package-private, so only code in this package creates the dialog.
     */
    static MusicStandNotInstalledDialogFragment newInstance() {
        return new MusicStandNotInstalledDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.plan_music_stand_not_installed_title)
                .setMessage(R.string.plan_music_stand_not_installed_message)
                .setPositiveButton(R.string.plan_music_stand_not_installed_positive_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The dialog only reports the choice, and a subscriber decides
                                // what follows.
                                postMusicStandNotInstalledEvent();
                            }
                        }
                )
                .setNegativeButton(R.string.plan_music_stand_not_installed_negative_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                            }
                        }
                )
                .create();
    }
}
