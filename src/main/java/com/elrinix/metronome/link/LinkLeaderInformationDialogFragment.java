/*
 * Dialog that asks the user to confirm Link leader mode, showing how many apps are connected and a
 * checkbox bound to the leader-only setting. The connected-app count starts from the arguments or
 * the saved state and is then refreshed by ConnectedAppsEvent messages on the fragment's bus,
 * which rebuild the message. Enable stays disabled until the checkbox is checked, and pressing it
 * writes both the leader-only and leader-enabled settings; Cancel only dismisses. Back and outside
 * taps are blocked, so the user must press one of the two buttons.
 */
package com.elrinix.metronome.link;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.metronome.R;
import com.elrinix.metronome.fragments.BusAwareDialogFragment;
import com.elrinix.metronome.link.events.ConnectedAppsEvent;

import com.squareup.otto.Subscribe;

public class LinkLeaderInformationDialogFragment extends BusAwareDialogFragment {

    public static final String TAG = LinkLeaderInformationDialogFragment.class.getSimpleName();

    /**
     * Captured in onStart once the dialog exists and is null before then, so the checkbox listener
     * must not fire any earlier.
     */
    private Button positiveButton;

    private long connectedApps;

    private LinkSettingsHelper settingsHelper;

    private boolean showExtraInfo;

    public static LinkLeaderInformationDialogFragment newInstance(long connectedApps, boolean showExtraInfo) {
        LinkLeaderInformationDialogFragment fragment = new LinkLeaderInformationDialogFragment();
        Bundle args = new Bundle();
        args.putLong("CONNECTED_APPS", connectedApps);
        args.putBoolean("SHOW_EXTRA_INFO", showExtraInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With extra info the message opens with that text and a blank line, otherwise with a single
     * newline. Exactly 1 app picks the singular string, and every other count, 0 included, goes
     * through the format string: showExtraInfo false with 3 apps gives a newline followed by the
     * formatted text for 3.
     */
    private String buildMessage() {
        String message = showExtraInfo ? getString(R.string.link_leader_extra_info) + "\n\n" : "\n";
        if (connectedApps == 1L) {
            message = message + getString(R.string.link_one_connected_app);
        } else {
            message = message + String.format(getString(R.string.link_connected_apps_format), connectedApps);
        }
        return message;
    }

    /**
     * Does nothing while no dialog is attached, for example when an event arrives before
     * onCreateDialog has run.
     */
    private void updateMessage() {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            String message = buildMessage();
            dialog.setMessage(message);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View checkboxView = LayoutInflater.from(getActivity()).inflate(R.layout.link_leader_information_dialog, null);
        CheckBox doNotShowAgainCheckBox = checkboxView.findViewById(R.id.leader_only_checkbox);
        // The listener is cleared before setChecked, so restoring the initial state neither writes
        // the setting back nor touches positiveButton, which is still null here.
        doNotShowAgainCheckBox.setOnCheckedChangeListener(null);
        boolean leaderOnly = settingsHelper.isLeaderOnlyEnabled();
        doNotShowAgainCheckBox.setChecked(leaderOnly);
        doNotShowAgainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsHelper.setLeaderOnly(isChecked);
                positiveButton.setEnabled(isChecked);
            }
        });
        String message = buildMessage();

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.link_leader_title)
                .setMessage(message)
                .setView(checkboxView)
                .setPositiveButton(R.string.link_leader_enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settingsHelper.setLeaderOnly(true);
                        settingsHelper.setLeaderEnabled(true);
                        LinkLeaderInformationDialogFragment.this.dismiss();
                    }
                })
                .setNegativeButton(R.string.link_leader_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LinkLeaderInformationDialogFragment.this.dismiss();
                    }
                })
                .create();
        // Blocks dismissal by back press; setCanceledOnTouchOutside below covers taps outside the
        // dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Bus callback that stores the new peer count and rewrites the visible message at once.
     */
    @Subscribe
    public void onConnectedApps(ConnectedAppsEvent event) {
        this.connectedApps = event.connectedAppsCount;
        updateMessage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateDialog, which runs after onCreate, reads the leader-only
        // setting through it.
        settingsHelper = new LinkSettingsHelper(getActivity());
        if (savedInstanceState == null) {
            connectedApps = getArguments().getLong("CONNECTED_APPS");
        } else {
            // After recreation the last live count wins; the argument is only a fallback when the
            // saved key is absent.
            connectedApps = savedInstanceState.getLong("CONNECTED_APPS", getArguments().getLong("CONNECTED_APPS"));
        }
        showExtraInfo = getArguments().getBoolean("SHOW_EXTRA_INFO");
        getBus().subscribe(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("CONNECTED_APPS", connectedApps);
    }

    @Override
    public void onStart() {
        super.onStart();
        // An AlertDialog's buttons exist only once it is shown, which super.onStart does for a
        // DialogFragment, so the button is fetched after that call and re-synced with the setting.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setEnabled(settingsHelper.isLeaderOnlyEnabled());
        }
    }
}
