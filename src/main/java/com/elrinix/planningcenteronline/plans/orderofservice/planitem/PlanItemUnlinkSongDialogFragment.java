/*
 * Asks the user to confirm unlinking the song from a plan item. Confirming posts a
 * PlanItemUnlinkSongEvent on the scoped bus, and whatever subscribes to that event carries out the
 * unlink. Cancelling dismisses the dialog without posting anything.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemUnlinkSongEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PlanItemUnlinkSongDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

	public static final  String FRAGMENT_TAG = PlanItemUnlinkSongDialogFragment.class.getSimpleName();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
		Dialog dialog = builder
				.setTitle(R.string.plan_item_unlink_song_title_text)
				.setMessage(R.string.plan_item_unlink_song_message_text)
				.setPositiveButton(R.string.plan_item_unlink_song_positive_label, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// post event telling to fire the unlink song task
						getScopedBus().post(new PlanItemUnlinkSongEvent());
					}
				})
				.setNegativeButton(R.string.plan_item_unlink_song_negative_label, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the negative button calls dismiss itself; the positive button
						// relies on the alert dialog closing when any of its buttons is clicked.
						dismiss();
					}
				})
				.create();

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
