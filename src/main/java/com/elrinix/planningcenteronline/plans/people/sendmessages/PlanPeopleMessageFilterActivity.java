/*
 * Hosts PlanPeopleMessageFilterFragment using organization, service type and plan IDs and filter
 * settings read from the launching intent, and closes at once if any of the three IDs is missing.
 * It forwards each ComposePlanPeopleMessageEvent from the bus into an intent for
 * ComposePlanPeopleMessageActivity, and finishes itself when that activity returns RESULT_OK. The
 * filter fragment's visibility is saved across recreation and restored by hiding the fragment if
 * it was hidden.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.plans.people.events.ComposePlanPeopleMessageEvent;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

public class PlanPeopleMessageFilterActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static final String TAG = "PlanPeopleMessageFilterActivity";

    private final ActivityResultLauncher<Intent> composeResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onComposeResult
    );

    /**
     * Only a RESULT_OK compose result closes this screen; a cancelled compose returns the user to
     * the filter.
     */
    private void onComposeResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void initializeActivity(Bundle savedInstanceState) {
        // organizationId is a field this class does not declare; -1 is the missing-value marker
        // checked below.
        organizationId = getIntent().getIntExtra("organization_id", -1);
        int serviceTypeId = getIntent().getIntExtra("service_type_id", -1);
        int planId = getIntent().getIntExtra("plan_id", -1);
        String categoryIds = getIntent().getStringExtra("category_ids");
        boolean myTeams = getIntent().getBooleanExtra("my_teams", false);
        ArrayList<Integer> timeIds = getIntent().getIntegerArrayListExtra("included_time_ids");
        // A missing time ID list becomes empty so the fragment always gets a non-null list.
        if (timeIds == null) {
            timeIds = new ArrayList<>();
        }
        boolean showMessageCompose = getIntent().getBooleanExtra("send_message", false);

        if (
                organizationId == -1
                        || serviceTypeId == -1
                        || planId == -1
        ) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            // The return also skips the bus subscription, so a screen that closes early never
            // receives compose events.
            return;
        }

        setContentView(R.layout.main_no_background_no_side_drawer);
        setActionBarTitle("");

        // The fragment is created only on first launch; after recreation the fragment manager
        // restores the existing one by tag.
        if (savedInstanceState == null) {
            PlanPeopleMessageFilterFragment f = PlanPeopleMessageFilterFragment.newInstance(
                    organizationId, serviceTypeId, planId, categoryIds, myTeams, timeIds
            );
            f.setSendMessage(showMessageCompose);
            // The send flag is removed from the intent once it has been passed to the fragment, so
            // later reads of this intent see false.
            getIntent().removeExtra("send_message");

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, f, PlanPeopleMessageFilterFragment.TAG);
            transaction.commit();
        } else {
            // The key is absent if no fragment existed at save time, and getBoolean then returns
            // false, but the null check below skips the hide.
            boolean sendMessageVisibility = savedInstanceState.getBoolean("saved_message_filter_fragment_visibility");
            PlanPeopleMessageFilterFragment f = (PlanPeopleMessageFilterFragment) getSupportFragmentManager().findFragmentByTag(
                    PlanPeopleMessageFilterFragment.TAG
            );
            if (f != null) {
                if (! sendMessageVisibility) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.hide(f);
                    transaction.commit();
                }
            }
        }
        getBus().subscribe(this);
    }

    @Subscribe
    public void onComposePlanPeopleMessageEvent(ComposePlanPeopleMessageEvent event) {
        // Each event field is copied into an extra under its own key for the compose activity to
        // read.
        Intent intent = new Intent(this, ComposePlanPeopleMessageActivity.class);
        intent.putExtra("plan_emailers", event.planEmailers);
        intent.putExtra("plan_texters", event.planTexters);
        intent.putExtra("message_subject", event.subject);
        intent.putExtra("template_types_to_show", event.templateTypesToShow);
        intent.putExtra("plan_id", event.planId);
        intent.putExtra("who", event.who);
        intent.putExtra("categories", event.categories);
        intent.putExtra("excluded_people", event.excludedPeople);
        intent.putExtra("my_teams", event.myTeams);
        intent.putExtra("show_text", event.showText);
        composeResultLauncher.launch(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PlanPeopleMessageFilterFragment f = (PlanPeopleMessageFilterFragment) getSupportFragmentManager().findFragmentByTag(
                PlanPeopleMessageFilterFragment.TAG
        );
        if (f != null) {
            // isVisible is false for a hidden fragment, which is what initializeActivity uses to
            // hide it again.
            outState.putBoolean("saved_message_filter_fragment_visibility", f.isVisible());
        }
    }
}
