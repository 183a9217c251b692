/*
 * A dialog where the user turns message notifications on or off by tapping one of two sections,
 * each paired with a radio button. onCreateDialog inflates the layout, binds the views with
 * ButterKnife, checks the radio button that matches the current PushNotificationUtils setting, and
 * wires each section to a listener that forwards to the host activity. The host is captured in
 * onAttach and must implement MessageNotificationsDialogListener. The fragment changes no setting
 * itself. Cancelling the dialog finishes the host activity.
 */
package com.elrinix.planningcenteronline.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils;

public class MessageNotificationsDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

    /**
     * The activity uses this tag both to show the dialog and to find it again for dismissal. Its
     * value is the class's simple name.
     */
    public static final String fragmentTag = MessageNotificationsDialogFragment.class.getSimpleName();

    @BindView(R.id.enable_message_notifications_section)
    protected View enableMessageNotificationsSection;

    @BindView(R.id.disable_message_notifications_section)
    protected View disableMessageNotificationsSection;

    @BindView(R.id.enable_message_notifications_indicator)
    protected RadioButton enableMessageNotificationsIndicator;

    @BindView(R.id.disable_message_notifications_indicator)
    protected RadioButton disableMessageNotificationsIndicator;


    /**
     * Set in onAttach. The click listeners call it without a null check, so they depend on the
     * fragment being attached.
     */
    protected MessageNotificationsDialogListener listener;

    /**
     * Callback when disable section is selected
     */
    private View.OnClickListener disableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onDisableSelected();
        }
    };

    /**
     * Callback when enabled section is selected
     */
    private View.OnClickListener enableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onEnableSelected();
        }
    };

    static MessageNotificationsDialogFragment newInstance() {
        return new MessageNotificationsDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view =
                getActivity().getLayoutInflater().inflate(R.layout.message_notifications, null);

        // Binding must come before the indicators and sections are used below, because those
        // fields stay null until it runs.
        ButterKnife.bind(this, view);


        // Exactly one indicator ends up checked. If notifications are enabled, enable is true and
        // disable is false; otherwise it is the reverse.
        if (PushNotificationUtils.isMessageNotificationsEnabled(getActivity())) {
            disableMessageNotificationsIndicator.setChecked(false);
            enableMessageNotificationsIndicator.setChecked(true);
        } else {
            disableMessageNotificationsIndicator.setChecked(true);
            enableMessageNotificationsIndicator.setChecked(false);
        }

        disableMessageNotificationsSection.setOnClickListener(disableClickListener);
        enableMessageNotificationsSection.setOnClickListener(enableClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Email Notifications");
        builder.setView(view);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // This calls cancel() rather than dismiss() so that onCancel runs and finishes the
                // host activity.
                dialog.cancel();
            }
        });
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here, at attach time, with a clear
            // message, rather than later at the first click.
            listener = (MessageNotificationsDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement MessageNotificationsDialogListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // getActivity() can be null once the fragment is detached, so the finish call is guarded.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /*
     * The activity that creates an instance of this dialog fragment must implement
     * this interface in order to receive event callbacks.
     */
    public interface MessageNotificationsDialogListener {
        void onEnableSelected();

        void onDisableSelected();
    }
}
