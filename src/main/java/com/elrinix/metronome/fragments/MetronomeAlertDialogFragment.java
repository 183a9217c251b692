/*
 * Builds a plain alert dialog whose title and message come from string resource ids, with a single
 * OK button that dismisses it. newInstance stores the ids in the fragment arguments, so
 * onCreateDialog can rebuild the same dialog after the fragment is recreated.
 */
package com.elrinix.metronome.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class MetronomeAlertDialogFragment extends DialogFragment {

    public static final String TAG = MetronomeAlertDialogFragment.class.getSimpleName();

    public static MetronomeAlertDialogFragment newInstance(int titleResourceId, int messageResourceId) {
        MetronomeAlertDialogFragment fragment = new MetronomeAlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title_resource_id", titleResourceId);
        args.putInt("alert_message_resource_id", messageResourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These keys must match the ones newInstance writes; getInt returns 0 for a missing key.
        int titleResourceId = getArguments().getInt("title_resource_id");
        int messageResourceId = getArguments().getInt("alert_message_resource_id");
        return new AlertDialog.Builder(getActivity())
                .setTitle(titleResourceId)
                .setMessage(messageResourceId)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MetronomeAlertDialogFragment.this.dismiss();
                    }
                }).create();
    }
}
