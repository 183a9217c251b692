/*
 * Shows a Material confirmation dialog for leaving a screen that has unsaved song data. The
 * positive button tells the hosting activity through ConfirmCloseSongDataEditingScreenListener, if
 * it implements that interface, and then dismisses; the negative button only dismisses. The
 * fragment never closes the editing screen itself, so the host must implement the listener for a
 * confirmation to take effect.
 */
package com.elrinix.planningcenteronline.songs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmCloseSongDataEditingScreenFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = "ConfirmCloseSongDataEditingScreenFragment";

    public interface ConfirmCloseSongDataEditingScreenListener {
        void onConfirmClose();
    }

    public static ConfirmCloseSongDataEditingScreenFragment newInstance() {
        return new ConfirmCloseSongDataEditingScreenFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        return builder.setTitle(R.string.confirm_dirty_data_proceed_title)
                .setMessage(R.string.confirm_dirty_data_proceed_message)
                .setPositiveButton(R.string.confirm_dirty_data_proceed_positive_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The host is checked when the button is clicked, so a host
                                // without the interface gets a plain dismissal instead of a cast
                                // failure.
                                if (getActivity() instanceof ConfirmCloseSongDataEditingScreenListener) {
                                    ((ConfirmCloseSongDataEditingScreenListener)getActivity()).onConfirmClose();
                                }
                                ConfirmCloseSongDataEditingScreenFragment.this.dismiss();
                            }
                        })
                .setNegativeButton(R.string.confirm_dirty_data_proceed_negative_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConfirmCloseSongDataEditingScreenFragment.this.dismiss();
                            }
                        })
                .create();
    }
}
