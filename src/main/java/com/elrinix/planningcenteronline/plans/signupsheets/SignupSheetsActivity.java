/*
 * Hosts SignupSheetsFragment for one person and service type, opens SignupActivity for a chosen
 * sheet, and accepts signups through SignupSheetsViewModel. Events on the scoped bus drive it. A
 * SignupSheetSelectedEvent launches SignupActivity through the result launcher, and an OK result
 * selects the returned sheet in the fragment. An AcceptSignupsEvent starts acceptSignups in the
 * view model. The view model's completed flag toggles the loading indicator. Its response list
 * finishes the activity when every response succeeded; otherwise it reloads the sheets and shows
 * an error dialog.
 */
package com.elrinix.planningcenteronline.plans.signupsheets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.plans.signupsheets.events.AcceptSignupsEvent;
import com.elrinix.planningcenteronline.plans.signupsheets.events.SignupSheetSelectedEvent;

import java.util.List;

import com.squareup.otto.Subscribe;

public class SignupSheetsActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static final String TAG = SignupSheetsActivity.class.getSimpleName();

    private SignupSheetsViewModel viewModel;

    private View loadingIndicator;

    /**
     * The launcher is registered during construction because registration must happen before the
     * activity is started; the final field is assigned here.
     */
    public SignupSheetsActivity() {
        activityResultLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        this::onSignupActivityResult);
    }

    /**
     * The keys must match those read in setUpContent. The service type id is stored under
     * "available_signups_id".
     */
    public static Intent createIntent(Context context, int personId, int serviceTypeId, String serviceTypeName) {
        Intent intent = new Intent(context, SignupSheetsActivity.class);
        intent.putExtra("person_id", personId);
        intent.putExtra("available_signups_id", serviceTypeId);
        intent.putExtra("service_type_name", serviceTypeName);
        return intent;
    }

    private final ActivityResultLauncher<Intent> activityResultLauncher;

    private void onSignupActivityResult(ActivityResult result) {
        // A cancelled result, or one without data, is ignored. The fragment is looked up by tag
        // because the instance may have been recreated while SignupActivity was open.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            String selectedSignupSheetId = SignupActivity.getResultSignupSheetId(result.getData());
            SignupSheetsFragment signupSheetsFragment = (SignupSheetsFragment) getSupportFragmentManager().findFragmentByTag(SignupSheetsFragment.TAG);
            if (signupSheetsFragment != null) {
                signupSheetsFragment.selectSignupSheet(selectedSignupSheetId);
            }
        }
    }

    private void onAcceptingChanged(Boolean completed) {
        // A null value counts as not loading, so the indicator is hidden.
        setLoadingIndicatorVisible(completed != null && completed);
    }

    /**
     * A null list does nothing. The loop stops at the first failed response: with three responses
     * where the second fails, allSucceeded is false and the third is not checked.
     */
    private void onAcceptSignupsResponses(List<ApiResponseWrapper> responses) {
        if(responses != null) {
            boolean allSucceeded = true;
            for(ApiResponseWrapper response : responses) {
                if(!ApiUtils.getInstance().isSuccessWrapper(response)) {
                    allSucceeded = false;
                    break;
                }
            }
            // Signup data is reloaded in both cases, before the activity either finishes or shows
            // the error.
            viewModel.loadSignupData(this, peopleDataHelper, organizationDataHelper);
            if(allSucceeded) {
                finish();
            } else {
                viewModel.clearApiResponses();
                SignupSheetsFragment signupSheetsFragment = (SignupSheetsFragment) getSupportFragmentManager().findFragmentByTag(SignupSheetsFragment.TAG);
                if (signupSheetsFragment != null) {
                    signupSheetsFragment.loadSignupSheets();
                }
                showAcceptError(getSupportFragmentManager());
            }
        }
    }

    private void setLoadingIndicatorVisible(boolean show) {
        if (show) {
            PCOAnimationUtils.showLoading(loadingIndicator);
        } else {
            PCOAnimationUtils.hideLoading(loadingIndicator);
        }
    }

    @Override
    protected void setUpContent(Bundle savedInstanceState) {
        // Missing extras default to -1, but only serviceTypeId is checked, so a missing personId
        // still reaches the fragment as -1.
        int personId = getIntent().getIntExtra("person_id", -1);
        int serviceTypeId = getIntent().getIntExtra("available_signups_id", -1);
        String serviceTypeName = getIntent().getStringExtra("service_type_name");
        if(serviceTypeId == -1) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }
        setContentView(R.layout.main_no_background_no_side_drawer);
        setActionBarTitle("");

        loadingIndicator = findViewById(R.id.main_content_loading_indicator);

        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores it under the same tag, which the result handlers look up.
        if(savedInstanceState == null) {
            SignupSheetsFragment signupSheetsFragment = SignupSheetsFragment.newInstance(personId, serviceTypeId, serviceTypeName);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.main_container, signupSheetsFragment, SignupSheetsFragment.TAG);
            ft.commit();
        }
        // Registering here is what lets the @Subscribe methods below receive events.
        getScopedBus().register(this);

        // The observers use the activity as lifecycle owner, so they run only while it is active.
        viewModel = new ViewModelProvider(this).get(SignupSheetsViewModel.class);
        viewModel.getCompleted().observe(this, this::onAcceptingChanged);
        viewModel.getApiResponses().observe(this, this::onAcceptSignupsResponses);
    }

    @Subscribe
    public void onAcceptSignupsEvent(AcceptSignupsEvent signupSheetSelectedEvent) {
        viewModel.acceptSignups(signupSheetSelectedEvent.acceptSignupParametersList);
    }

    public void showAcceptError(FragmentManager fragmentManager) {
        PlanningCenterOnlineAlertDialogFragment dfrag =
                PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.signup_sheets_accept_error_title, R.string.signup_sheets_accept_error_message);
        dfrag.show(fragmentManager, PlanningCenterOnlineAlertDialogFragment.TAG);
    }


    @Subscribe
    public void onSignupSheetSelectedEvent(SignupSheetSelectedEvent signupSheetSelectedEvent) {
        // The title, position, category and sheet id come from the selected sheet; the person and
        // available signup ids come from the event itself.
        Intent intent = SignupActivity.createIntent(this,
                signupSheetSelectedEvent.signupSheet.getTitle(),
                signupSheetSelectedEvent.signupSheet.getPositionName(),
                signupSheetSelectedEvent.signupSheet.getCategoryName(),
                signupSheetSelectedEvent.personId,
                signupSheetSelectedEvent.availableSignupId,
                signupSheetSelectedEvent.signupSheet.getId());
        activityResultLauncher.launch(intent);
    }
}
