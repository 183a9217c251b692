/*
 * Asks the user to confirm deleting one media item, identified by an id stored in the fragment
 * arguments. Confirming posts a DeleteMediaEvent with that id on the scoped event bus, and
 * declining only dismisses the dialog.
 */
package com.elrinix.planningcenteronline.media;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.media.events.DeleteMediaEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DeleteMediaDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

    public final static String TAG = DeleteMediaDialogFragment.class.getSimpleName();

    private int mediaId;

    /**
     * The id travels in the arguments bundle so it survives fragment recreation; onCreate reads it
     * back.
     */
    public static DeleteMediaDialogFragment newInstance(int mediaId) {
        DeleteMediaDialogFragment fragment = new DeleteMediaDialogFragment();
        Bundle args = new Bundle();
        args.putInt("media_id", mediaId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.media_delete_title_text)
                .setMessage(R.string.media_delete_message_text)
                .setPositiveButton(R.string.media_delete_positive_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The dialog deletes nothing itself; the deletion is left to any
                                // subscriber of this event on the scoped bus.
                                getScopedBus().post(new DeleteMediaEvent(mediaId));
                            }
                        }
                )
                .setNegativeButton(R.string.media_delete_negative_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dismiss();
                            }
                        }
                )
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so mediaId is set before either button can be
        // pressed; if the key is missing, getInt yields 0.
        mediaId = getArguments().getInt("media_id");
    }
}
