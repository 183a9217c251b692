/*
 * Hosts a single confirmation dialog that offers to open a service type's signup sheet in the
 * browser. The id arrives as an intent extra and is passed to
 * ShowSignupsInBrowserConfirmationFragment. The fragment calls back through the listener
 * interface, and this activity finishes on either answer.
 */
package com.elrinix.planningcenteronline.plans.signupsheets;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.plans.PlansApiConstants;

public class ShowSignupsInBrowserConfirmationActivity extends AppCompatActivity
        implements ShowSignupsInBrowserConfirmationFragment.ShowSignupsInBrowserConfirmationDialogListener  {

    public static final String      TAG = "ShowSignupsInBrowserConfirmationActivity";


    @Override
    public void openSignupsInBrowser(int serviceTypeId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The service type id fills the placeholder in the signup sheet URL format.
        intent.setData(Uri.parse(String.format(PlansApiConstants.ministrySignupSheet(), serviceTypeId)));
        startActivity(intent);
        // Finishing after launching the browser keeps this screen off the back stack.
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_show_signups_in_browser_confirmation);
        int serviceTypeId = getIntent().getIntExtra("service_type_id", -1);

        // -1 is the default for a missing extra, so a caller that omits the id closes the screen
        // at once.
        if (serviceTypeId == -1) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        // After recreation the fragment manager restores the dialog itself, so showing it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            ShowSignupsInBrowserConfirmationFragment fragment = ShowSignupsInBrowserConfirmationFragment.newInstance(serviceTypeId);
            fragment.show(getSupportFragmentManager(), ShowSignupsInBrowserConfirmationFragment.TAG);
        }
    }
}
