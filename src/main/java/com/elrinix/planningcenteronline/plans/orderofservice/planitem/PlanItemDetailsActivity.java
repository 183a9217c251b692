/*
 * Shows a plan item's HTML details, passed in the "details" intent extra, in a WebView under a
 * fixed toolbar title.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.views.LollipopFixedWebView;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

public class PlanItemDetailsActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    @Override
    protected void onInitialize(@Nullable Bundle savedInstanceState) {
        String details = getIntent().getStringExtra("details");

        // Without the extra, the activity shows an empty page instead of failing.
        if (details == null) {
            details = "";
        }


        String encodedDetails;

        // The HTML is sent to loadData as base64 so that characters such as '#' and '%' are not
        // read as URL syntax. getBytes uses the platform's default charset, which is UTF-8 on
        // Android. This matches the charset declared on the next line.
        encodedDetails = Base64.encodeToString(details.getBytes(), Base64.NO_PADDING);

        WebView wv = new LollipopFixedWebView(this);
        wv.loadData(encodedDetails, "text/html; charset=utf-8", "base64");
        setContentView(wv);

        setToolbarTitle(R.string.plan_item_details_title);
    }
}
