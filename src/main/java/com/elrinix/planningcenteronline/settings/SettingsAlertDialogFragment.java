/*
 * Base class for two-button settings dialogs. Subclass factories call setDialogArguments to store
 * the title, message and two button label resource ids under fixed keys. onCreateDialog reads them
 * back and builds a Material alert whose buttons call onPositiveClicked or onNegativeClicked and
 * then dismiss. Arguments must be set before the dialog is shown, because getArguments is used
 * without a null check.
 */
package com.elrinix.planningcenteronline.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public abstract class SettingsAlertDialogFragment extends DialogFragment {

    protected abstract void onPositiveClicked();

    protected abstract void onNegativeClicked();

    protected static void setDialogArguments(Fragment fragment, int titleResId,
                                            int messageResId, int positiveButtonLabelResId,
                                            int negativeButtonLabelResId) {
        Bundle args = new Bundle();
        args.putInt("title_resource_id", titleResId);
        args.putInt("message_resource_id", messageResId);
        args.putInt("positive_button_label_resource_id", positiveButtonLabelResId);
        args.putInt("negative_button_label_resource_id", negativeButtonLabelResId);
        // The ids are kept in the arguments rather than in fields so that they survive recreation,
        // since the framework restores a fragment's arguments.
        fragment.setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A key missing from the bundle reads as 0.
        int titleResId = getArguments().getInt("title_resource_id");
        int messageResId = getArguments().getInt("message_resource_id");
        int positiveButtonLabelResId = getArguments().getInt("positive_button_label_resource_id");
        int negativeButtonLabelResId = getArguments().getInt("negative_button_label_resource_id");
        Dialog dialog = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(positiveButtonLabelResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The subclass action runs before dismiss, while the fragment is still
                        // attached for the getActivity calls that subclasses make.
                        onPositiveClicked();
                        dismiss();
                    }
                })
                .setNegativeButton(negativeButtonLabelResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeClicked();
                        dismiss();
                    }
                }).create();
        return dialog;
    }
}
