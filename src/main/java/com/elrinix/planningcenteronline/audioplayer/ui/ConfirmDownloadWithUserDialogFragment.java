/*
 * Shows a two-button confirmation dialog for one audio playlist item. When the user accepts, it
 * posts a DownloadAudioPlayListItemConfirmationEvent carrying that item on the shared event bus.
 * The item travels in the fragment arguments under the key "audio_playlist_item", so the fragment
 * must be created through newInstance before onCreateDialog runs. The negative button only
 * dismisses and posts nothing.
 */
package com.elrinix.planningcenteronline.audioplayer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.planningcenteronline.audioplayer.events.DownloadAudioPlayListItemConfirmationEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * DialogFragment that asks the user to confirm downloading
 * an audio playlist item
 */
public class ConfirmDownloadWithUserDialogFragment extends PlanningCenterOnlineAlertDialogFragment {

    /**
     * Class name, usable as the fragment manager tag when showing or finding this dialog.
     */
    public final static String TAG = ConfirmDownloadWithUserDialogFragment.class.getName();

    /**
     * Reads the item back from the arguments written by newInstance, which survive fragment
     * re-creation, and posts it to whatever subscribes on the bus; the key must match the one used
     * in newInstance.
     */
    private void sendDownloadConfirmation() {
        AudioPlayListItem audioPlayListItem = getArguments().getParcelable("audio_playlist_item");
        BusProvider.getBus().post(new DownloadAudioPlayListItemConfirmationEvent(audioPlayListItem));
    }

    /**
     * Package-private factory; keeping the item in an arguments Bundle rather than a field lets it
     * outlive re-creation of the fragment by the system.
     */
    static ConfirmDownloadWithUserDialogFragment newInstance(AudioPlayListItem audioPlayListItem) {
        ConfirmDownloadWithUserDialogFragment frag = new ConfirmDownloadWithUserDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("audio_playlist_item", audioPlayListItem);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =
        new MaterialAlertDialogBuilder(getActivity())
                        .setTitle(R.string.confirm_download_with_user_title)
                        .setMessage(R.string.confirm_download_with_user_message)
                        .setPositiveButton(R.string.confirm_download_with_user_positive_label,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sendDownloadConfirmation();
                    }
                }
                        )
                        .setNegativeButton(R.string.confirm_download_with_user_negative_label,

                new DialogInterface.OnClickListener() {
                    // Declining only closes the dialog; no event is posted, so bus subscribers
                    // hear nothing of a refusal.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                }

                        ).create();
        return dialog;
    }
}
