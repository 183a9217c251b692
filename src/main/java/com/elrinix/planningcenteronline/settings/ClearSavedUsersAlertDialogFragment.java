/*
 * Confirmation dialog for clearing saved logins. It is built on SettingsAlertDialogFragment, which
 * reads the four resource ids that newInstance stores in the arguments and then calls
 * onPositiveClicked or onNegativeClicked before dismissing.
 */
package com.elrinix.planningcenteronline.settings;

import android.widget.Toast;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;

/**
 * Positive button calls deleteAllSavedLogins, shows a toast and logs an analytics event; negative does
 * nothing beyond the dismiss in the base class.
 */
public class ClearSavedUsersAlertDialogFragment extends SettingsAlertDialogFragment {

    public static final String TAG = "ClearSavedUsersAlertDialogFragment";
    /**
     * The service helper is taken from the ApiFactory singleton when the fragment is constructed,
     * including when the framework recreates it.
     */
    private ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    public static ClearSavedUsersAlertDialogFragment newInstance(int titleResId,
                                                          int messageResId, int positiveButtonLabelResId,
                                                          int negativeButtonLabelResId) {
        ClearSavedUsersAlertDialogFragment fragment = new ClearSavedUsersAlertDialogFragment();
        setDialogArguments(fragment, titleResId, messageResId, positiveButtonLabelResId, negativeButtonLabelResId);
        return fragment;
    }

    @Override
    protected void onPositiveClicked() {
        // The action runs while the fragment is still attached, because the base class calls this
        // method before dismiss.
        apiServiceHelper.deleteAllSavedLogins(getActivity());
        Toast.makeText(getActivity(), R.string.settings_clear_saved_users_toast_text, Toast.LENGTH_SHORT).show();
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Settings Clear Saved Users");
    }

    @Override
    protected void onNegativeClicked() { }
}
