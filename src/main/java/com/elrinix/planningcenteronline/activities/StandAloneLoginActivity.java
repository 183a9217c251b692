/*
 * Login screen used by the standalone activities: after authorization it starts the optional
 * "pending_intent" extra, returns RESULT_OK and finishes without an animation; a cancelled login
 * returns RESULT_CANCELED.
 */
package com.elrinix.planningcenteronline.activities;

import android.content.Intent;
import android.os.Bundle;

public class StandAloneLoginActivity extends PlanningCenterOnlineAuthorizationActivity {

    private Intent pendingIntent;

    @Override
    protected void proceedToMain() {
        if (pendingIntent != null) {
            startActivity(pendingIntent);
        }
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onLoginCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingIntent = getIntent().getParcelableExtra("pending_intent");
    }
}
