/*
 * Shows a dialog titled with an attachment's filename that offers a single edit action. The
 * attachment travels in the fragment arguments, so it is available again when the fragment is
 * recreated. Choosing edit posts a ChordChartEditingActionSelectedEvent on the scoped bus and
 * closes the dialog. It is up to whoever subscribes to act on that event.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.Attachment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.songs.arrangements.events.ChordChartEditingActionSelectedEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ChordChartAttachmentActionsFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = "ChordChartAttachmentActionsFragment";

    private Attachment attachment;

    @BindView(R.id.edit)
    View edit;

    /**
     * Passing the attachment through setArguments lets onCreate read it back from the same bundle
     * after recreation.
     */
    public static ChordChartAttachmentActionsFragment newInstance(Attachment attachment) {
        ChordChartAttachmentActionsFragment f = new ChordChartAttachmentActionsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("attachment", attachment);
        f.setArguments(arguments);
        return f;
    }

    private void onEditSelected() {
        // inform parent activity that the edit chart choice was selected
        getScopedBus().post(new ChordChartEditingActionSelectedEvent());
        // The event is posted before dismissing, so subscribers receive it while this fragment is
        // still attached.
        dismiss();
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.chord_chart_attachment_actions_fragment, container);
        // Binding must happen before edit is used on the next line, because it fills the edit
        // field.
        ButterKnife.bind(this, view);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditSelected();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null container is passed because the view is handed to the dialog through setView
        // rather than attached to a parent.
        View view = createContentView(getActivity().getLayoutInflater(), null);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                getActivity())

                .setTitle(attachment.getFilename())
                .setView(view);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so the attachment is already set when its filename
        // is used as the title.
        attachment = getArguments().getParcelable("attachment");
        getScopedBus().register(this);
    }


}
