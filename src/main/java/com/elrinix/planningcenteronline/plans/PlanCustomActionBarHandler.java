/*
 * Implemented by plan screens that can show a custom action bar view and hide it again.
 */
package com.elrinix.planningcenteronline.plans;

import android.view.View;

public interface PlanCustomActionBarHandler {

    void showCustomActionBar(View view);

    void hideCustomActionBar();

}
