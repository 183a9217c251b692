/*
 * Base class for single-button settings dialogs that cannot be cancelled. Subclasses store the
 * title, message and positive label resource ids with setConfirmationArguments. onCreateDialog
 * reads them back, makes both the fragment and the built dialog uncancelable, and runs onConfirmed
 * and then dismisses when the button is tapped.
 */
package com.elrinix.planningcenteronline.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public abstract class SettingsConfirmationAlertDialogFragment extends DialogFragment {

    protected abstract void onConfirmed();

    protected static void setConfirmationArguments(Fragment fragment, int titleResId,
                                            int messageResId, int positiveButtonLabelResId) {
        Bundle args = new Bundle();
        args.putInt("title_resource_id", titleResId);
        args.putInt("message_resource_id", messageResId);
        args.putInt("positive_button_label_resource_id", positiveButtonLabelResId);
        fragment.setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleResId = getArguments().getInt("title_resource_id");
        int messageResId = getArguments().getInt("message_resource_id");
        int positiveButtonLabelResId = getArguments().getInt("positive_button_label_resource_id");
        // The flag is set on the fragment as well as on the builder because DialogFragment applies
        // its own cancelable flag to the dialog, and its default of true would override the
        // builder's false. With no negative button, the confirm button is the only way to close
        // the dialog.
        setCancelable(false);
        Dialog dialog = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(positiveButtonLabelResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The subclass action runs before dismiss, while the fragment is still
                        // attached.
                        onConfirmed();
                        dismiss();
                    }
                })
                .setCancelable(false)
                .create();

        return dialog;
    }
}
