/*
 * Reads the message details from the launching intent, then sets up a content view and an empty
 * title. On first creation it puts a parent compose fragment into the main container, optionally
 * opening on the text tab. It then registers itself on the scoped bus.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.PlanEmailers;
import com.elrinix.pco.models.plans.PlanTexters;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

import java.util.ArrayList;

public class ComposePlanPeopleMessageActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        PlanEmailers planEmailers = getIntent().getParcelableExtra("plan_emailers");
        PlanTexters planTexters = getIntent().getParcelableExtra("plan_texters");
        String subject = getIntent().getStringExtra("message_subject");
        String templateTypesToShow = getIntent().getStringExtra("template_types_to_show");
        // When the plan id extra is absent it reads -1, and when my_teams or show_text is absent
        // it reads false.
        int planId = getIntent().getIntExtra("plan_id", -1);
        String who = getIntent().getStringExtra("who");
        ArrayList<PlanPersonCategory> categories = getIntent().getParcelableArrayListExtra("categories");
        ArrayList<Integer> excludedPeople = getIntent().getIntegerArrayListExtra("excluded_people");
        boolean myTeams = getIntent().getBooleanExtra("my_teams", false);
        boolean showText = getIntent().getBooleanExtra("show_text", false);
        // Removing the extra after reading it means any later read of this intent gets the
        // default, false.
        getIntent().removeExtra("show_text");

        setContentView(R.layout.main_no_background);
        setActionBarTitle("");
        // On recreation the fragment manager restores the existing fragment, so only a fresh start
        // creates and adds one.
        if (savedInstanceState == null) {
            ComposePlanPeopleMessageParentFragment fragment = ComposePlanPeopleMessageParentFragment.newInstance(planEmailers, planTexters, subject, templateTypesToShow, planId, who, categories, excludedPeople, myTeams);
            fragment.setStartOnTextTab(showText);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, fragment);
            transaction.commit();
        }
        getScopedBus().register(this);
    }
}
