/*
 * Asks the user to confirm deleting the checked cached files and reports a yes back to the
 * fragment that showed the dialog. onCreate takes the parent fragment as the listener when it
 * implements DeleteSelectedAudioFilesListener, so the dialog has to be shown through a fragment's
 * child fragment manager. The positive button dismisses and then calls the listener; the negative
 * button only dismisses.
 */
package com.elrinix.planningcenteronline.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DeleteSelectedAudioFilesAlertDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

    /**
     * The interface is package-private, so only classes in this package can implement it.
     */
    interface DeleteSelectedAudioFilesListener {
        void onSelectedAudioFilesDeleteConfirmed();
    }

    /**
     * This stays null when there is no parent fragment or the parent does not implement the
     * interface. In that case the positive button only dismisses.
     */
    protected DeleteSelectedAudioFilesListener listener;

    public static DeleteSelectedAudioFilesAlertDialogFragment newInstance() {
        return new DeleteSelectedAudioFilesAlertDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.settings_delete_selected_audio_files_dialog_title)
                .setMessage(R.string.settings_delete_selected_audio_files_dialog_text)
                .setPositiveButton(R.string.settings_delete_selected_audio_files_dialog_positive_button_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the listener starts the deletion.
                        dismiss();
                        if (listener != null) {
                            listener.onSelectedAudioFilesDeleteConfirmed();
                        }
                    }
                })
                .setNegativeButton(R.string.settings_delete_selected_audio_files_dialog_negative_button_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is not saved in state, so it is looked up again on every onCreate. This
        // lets a recreated dialog rebind to the restored parent fragment.
        if (getParentFragment() instanceof DeleteSelectedAudioFilesListener) {
            listener = (DeleteSelectedAudioFilesListener) getParentFragment();
        }
    }
}
