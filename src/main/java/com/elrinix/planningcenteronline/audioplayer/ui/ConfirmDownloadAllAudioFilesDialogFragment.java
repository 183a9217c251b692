/*
 * Asks the user to confirm downloading every audio file, showing the file count in both the title
 * and the message. Confirming posts ConfirmDownloadAllAudioFilesEvent on the bus from BusProvider;
 * declining dismisses the dialog.
 */
package com.elrinix.planningcenteronline.audioplayer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.planningcenteronline.audioplayer.events.ConfirmDownloadAllAudioFilesEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmDownloadAllAudioFilesDialogFragment extends PlanningCenterOnlineAlertDialogFragment {

    public static final String TAG30 = ConfirmDownloadAllAudioFilesDialogFragment.class.getName();

    /**
     * Uses the bus from BusProvider rather than a scoped bus, so any subscriber registered there
     * receives the confirmation.
     */
    private void postConfirmEvent() {
        BusProvider.getBus().post(new ConfirmDownloadAllAudioFilesEvent());
    }

    /**
     * The count travels in the arguments bundle, which the fragment manager restores on
     * recreation. onCreateDialog expects it there, so instances should come from this method.
     */
    static ConfirmDownloadAllAudioFilesDialogFragment newInstance(int fileCount) {
        ConfirmDownloadAllAudioFilesDialogFragment fragment = new ConfirmDownloadAllAudioFilesDialogFragment();
        Bundle b = new Bundle();
        b.putInt("audio_file_count", fileCount);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same count fills both format strings. Example: newInstance(12) puts 12 into the
        // title and the message.
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(String.format(getString(R.string.confirm_download_all_audio_files_title), getArguments().getInt("audio_file_count")))
                .setMessage(String.format(getString(R.string.confirm_download_all_audio_files_message), getArguments().getInt("audio_file_count")))
                .setPositiveButton(R.string.confirm_download_all_audio_files_positive_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        postConfirmEvent();
                    }
                })
                .setNegativeButton(R.string.confirm_download_all_audio_files_negative_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        dismiss();
                    }
                }).create();
    }

}
