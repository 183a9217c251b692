/*
 * Asks the user whether to play or skip one audio playlist item and reports the answer as an event
 * on the shared bus. The positive button posts PlayAudioPlayListItemConfirmationEvent and the
 * negative button posts SkipAudioPlayListItemConfirmationEvent, each carrying the same item.
 * newInstance puts the item into the fragment arguments, and it is read back under the key
 * "audio_playlist_item" only when a button is pressed, so the fragment must be built through
 * newInstance.
 */
package com.elrinix.planningcenteronline.audioplayer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.planningcenteronline.audioplayer.events.PlayAudioPlayListItemConfirmationEvent;
import com.elrinix.planningcenteronline.audioplayer.events.SkipAudioPlayListItemConfirmationEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * DialogFragment that asks the user whether to play
 * or skip an audio playlist item
 */
public class ConfirmPlayWithUserDialogFragment extends PlanningCenterOnlineAlertDialogFragment {

    /**
     * Class name, usable as the fragment manager tag for this dialog.
     */
    public final static String TAG = ConfirmPlayWithUserDialogFragment.class.getName();

    /**
     * Package-private factory; the item goes into the arguments Bundle so it is still there after
     * the system re-creates the fragment.
     */
    static ConfirmPlayWithUserDialogFragment newInstance(AudioPlayListItem audioPlayListItem) {
        ConfirmPlayWithUserDialogFragment frag = new ConfirmPlayWithUserDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("audio_playlist_item", audioPlayListItem);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =
        new MaterialAlertDialogBuilder(getActivity())
            .setTitle(R.string.confirm_play_with_user_title)
            .setMessage(R.string.confirm_play_with_user_message)
            .setPositiveButton(R.string.confirm_play_with_user_positive_label,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sendPlayConfirmation();
                    }
                }
            )
            .setNegativeButton(R.string.confirm_play_with_user_negative_label,
                new DialogInterface.OnClickListener() {
                    // Unlike the download dialog, the negative choice is reported too, so a
                    // subscriber is told of the skip rather than getting no event.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sendSkipConfirmation();
                    }
                }
            )
        .create();
        return dialog;
    }

    /**
     * Both senders read the item fresh from the arguments at click time; the key here must match
     * the one written in newInstance.
     */
    private void sendPlayConfirmation() {
        AudioPlayListItem audioPlayListItem = getArguments().getParcelable("audio_playlist_item");
        BusProvider.getBus().post(new PlayAudioPlayListItemConfirmationEvent(audioPlayListItem));
    }

    private void sendSkipConfirmation() {
        AudioPlayListItem audioPlayListItem = getArguments().getParcelable("audio_playlist_item");
        BusProvider.getBus().post(new SkipAudioPlayListItemConfirmationEvent(audioPlayListItem));
    }
}
