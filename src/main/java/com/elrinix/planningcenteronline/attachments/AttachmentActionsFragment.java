/*
 * Shows a dialog, titled with an attachment's file name, offering edit and delete. Edit opens the
 * file details screen for the attachment's current source. Delete first shows a confirmation
 * fragment as a child. The delete screen starts only when a ConfirmDeleteAttachmentEvent arrives
 * on the scoped bus that onCreate registers with. The dialog closes after a successful edit or
 * delete, and shows an alert when the delete screen returns the failure code.
 */
package com.elrinix.planningcenteronline.attachments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.Attachment;
import com.elrinix.planningcenteronline.attachments.events.ConfirmDeleteAttachmentEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import com.squareup.otto.Subscribe;

public class AttachmentActionsFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = "AttachmentActionsFragment";

    @BindView(R.id.edit)
    View edit;

    @BindView(R.id.delete)
    View delete;

    /**
     * Read from the "attachment" argument in onCreate, which runs before onCreateDialog uses it
     * for the title.
     */
    private Attachment attachment;

    /**
     * Both launchers are field initialisers because registerForActivityResult must be called
     * before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> deleteAttachmentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onDeleteResult(result)
    );

    private final ActivityResultLauncher<Intent> fileDetailsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onFileDetailsResult(result)
    );

    private void launchDeleteAttachment() {
        Intent intent = DeleteAttachmentActivity.newIntent(getActivity(), attachment);
        deleteAttachmentLauncher.launch(intent);
    }

    /**
     * Rebuilds the source from the attachment. A link passes type "link" and its remote URL, while
     * a file passes type "file" and no URL. The URI is always null here.
     */
    private void launchFileDetails() {
        FileSourceInfo sourceInfo = FileSourceInfo.create(
                attachment.isLink() ?
                        "link" :
                        "file",
                null,
                attachment.isLink() ? attachment.getRemoteLink() : null,
                attachment.getFilename()
        );
        Intent intent = FileDetailsActivity.newIntent(true, sourceInfo, null, attachment, getActivity());
        fileDetailsLauncher.launch(intent);
    }

    private View createDialogView(LayoutInflater inflater, ViewGroup parent) {
        // ButterKnife.bind must run before the listeners are set, because it fills edit and delete
        // from this view.
        View dialogView = inflater.inflate(R.layout.attachment_actions_fragment, parent);
        ButterKnife.bind(this, dialogView);
        edit.setOnClickListener(
                v -> onEditClick(v)
        );
        delete.setOnClickListener(
                v -> onDeleteClick(v)
        );
        return dialogView;
    }

    private void showDeleteConfirmation() {
        DeleteAttachmentConfirmationFragment dialogFragment = DeleteAttachmentConfirmationFragment.newInstance();
        dialogFragment.show(getChildFragmentManager(), DeleteAttachmentConfirmationFragment.FRAGMENT_TAG);
    }

    private void showDeleteFailedAlert() {
        PlanningCenterOnlineAlertDialogFragment.newInstance(
                R.string.attachment_delete_failed_alert_title,
                R.string.attachment_delete_failed_alert_message)
                .show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    /**
     * Code 1 dismisses the dialog and code 2 shows the failure alert. Any other code, such as
     * RESULT_CANCELED, leaves the dialog open.
     */
    private void onDeleteResult(ActivityResult result) {
        switch (result.getResultCode()) {
            case 1: {
                dismiss();
                break;
            }
            case 2: {
                showDeleteFailedAlert();
                break;
            }
        }
    }

    /**
     * Only RESULT_OK closes the dialog; a cancelled details screen leaves it open.
     */
    private void onFileDetailsResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            dismiss();
        }
    }

    private void onEditClick(View v) {
        launchFileDetails();
    }

    private void onDeleteClick(View v) {
        showDeleteConfirmation();
    }

    /**
     * The attachment travels as a parcelable argument, so it is available again when the fragment
     * is recreated.
     */
    public static AttachmentActionsFragment newInstance(Attachment attachment) {
        AttachmentActionsFragment fragment = new AttachmentActionsFragment();
        Bundle args = new Bundle();
        args.putParcelable("attachment", attachment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = createDialogView(inflater, null);

        AlertDialog dialog = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(attachment.getFilename())
                .setView(contentView)
                .create();

        return dialog;
    }

    /**
     * Otto calls this through the scoped bus registered in onCreate. It starts the delete screen,
     * whose result arrives in onDeleteResult.
     */
    @Subscribe
    public void onConfirmDeleteAttachment(ConfirmDeleteAttachmentEvent event) {
        launchDeleteAttachment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        attachment = args.getParcelable("attachment");
        getScopedBus().register(this);
    }
}
