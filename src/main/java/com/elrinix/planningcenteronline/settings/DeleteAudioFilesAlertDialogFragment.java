/*
 * Confirmation dialog for clearing the whole audio cache. Through SettingsAlertDialogFragment, the
 * positive button clears the cache through the service helper, sends a stop action to the audio
 * player service, shows a toast and logs an analytics event. The negative button only dismisses.
 */
package com.elrinix.planningcenteronline.settings;

import android.content.Intent;
import android.widget.Toast;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerServiceClassFactory;

public class DeleteAudioFilesAlertDialogFragment extends SettingsAlertDialogFragment {

    public static final String TAG = "DeleteAudioFilesAlertDialogFragment";
    private ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    public static DeleteAudioFilesAlertDialogFragment newInstance(int titleResId,
                                                          int messageResId, int positiveButtonLabelResId,
                                                          int negativeButtonLabelResId) {
        DeleteAudioFilesAlertDialogFragment fragment = new DeleteAudioFilesAlertDialogFragment();
        setDialogArguments(fragment, titleResId, messageResId, positiveButtonLabelResId, negativeButtonLabelResId);
        return fragment;
    }

    @Override
    protected void onPositiveClicked() {
        apiServiceHelper.clearCache(getActivity());
        // The stop intent goes to whichever service class AudioPlayerServiceClassFactory returns.
        // startService delivers the action whether or not that service is already running.
        getActivity().startService(new Intent(getActivity(), AudioPlayerServiceClassFactory.getServiceClass()).setAction("com.elrinix.planningcenteronline.audioplayer.ACTION_STOP"));
        Toast.makeText(getActivity(), R.string.settings_delete_audio_files_toast_text, Toast.LENGTH_SHORT).show();
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Settings Delete Audio Files");
    }

    /**
     * The body is empty because dismissing is handled by the base class.
     */
    @Override
    protected void onNegativeClicked() { }
}
