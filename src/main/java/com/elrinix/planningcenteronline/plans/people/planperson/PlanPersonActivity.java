/*
 * Hosts the plan person screen and turns bus events from it into navigation. onCreateContent reads
 * the organization, service type, plan and plan person ids plus a multi-day flag from the intent.
 * It finishes at once if any id is missing, adds a PlanPersonFragment on first creation and
 * registers for events. The subscribers then dial a number, open an SMS, show a person's profile,
 * compose an email (in-app or through a chooser, depending on people permission level) or finish
 * when editing completes.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.models.EmailTemplate;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderPhoneSelectedEvent;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderSendSMSSelectedEvent;
import com.elrinix.planningcenteronline.people.profile.ProfileActivity;
import com.elrinix.planningcenteronline.people.sendmessages.ComposePeopleEmailActivity;
import com.elrinix.planningcenteronline.plans.PlanDataEditingActivityBase;
import com.elrinix.planningcenteronline.plans.events.ShowPlanPersonProfileEvent;
import com.elrinix.planningcenteronline.plans.people.events.PlanPersonEditingCompleteEvent;
import com.elrinix.planningcenteronline.plans.people.planperson.events.PlanPersonHeaderComposeEmailSelectedEvent;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

/**
 * Hosts the PlanPersonFragment for the selected plan person
 */
public class PlanPersonActivity extends PlanDataEditingActivityBase {

    public static final String TAG = PlanPersonActivity.class.getSimpleName();


    protected ApiServiceHelper apiServiceHelper;

    /**
     * The helper is fetched from the shared ApiFactory when the activity is constructed, before
     * any lifecycle call.
     */
    public PlanPersonActivity() {
        apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    }

    @Override
    protected void onCreateContent(Bundle state) {
        // -1 marks an absent extra; organizationId is a field held by the base class.
        organizationId = getIntent().getIntExtra("organization_id", -1);

        int serviceTypeId = getIntent().getIntExtra("service_type_id", -1);
        int planId = getIntent().getIntExtra("plan_id", -1);
        int planPersonId = getIntent().getIntExtra("plan_person_id", -1);
        boolean isMultiDay = getIntent().getBooleanExtra("is_multi_day", false);
        // All four ids are required; is_multi_day is not, and defaults to false.
        if (organizationId == -1 || serviceTypeId == -1 || planId == -1 || planPersonId == -1) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }
        setContentView(R.layout.main_no_background);
        setActionBarTitle("");
        // Only on first creation. After a recreation the fragment manager restores the existing
        // fragment under PlanPersonFragment.TAG, and adding another would duplicate it.
        if (state == null) {
            PlanPersonFragment fragment = PlanPersonFragment.newInstance(
                    organizationId,
                    serviceTypeId,
                    planId,
                    planPersonId,
                    isMultiDay,
                    true
            );
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_container, fragment, PlanPersonFragment.TAG);
            fragmentTransaction.commit();
        }
        // Registered on each successful create, so the subscriber methods below receive events
        // posted while this activity exists.
        getEventBus().register(this);
    }

    @Subscribe
    public void ProfileHeaderPhoneSelectedEvent(ProfileHeaderPhoneSelectedEvent phoneSelectedEvent) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneSelectedEvent.phoneNumber, null)));

    }

    @Subscribe
    public void onPlanPersonEditingComplete(PlanPersonEditingCompleteEvent completeEvent) {
        finish();
    }

    @Subscribe
    public void onPlanPersonHeaderComposeEmailSelected(PlanPersonHeaderComposeEmailSelectedEvent composeEmailSelectedEvent) {
        // With a people permission level of at least 6 the in-app composer is used; otherwise the
        // device's mail apps handle a mailto link.
        if (PermissionHelper.hasLevelAtLeast(peopleDataHelper.getPeoplePermission(this), 6)) {
            ArrayList<Integer> peopleIds = new ArrayList<>();
            // The composer takes a list of person ids, so the single id is wrapped in one.
            peopleIds.add(composeEmailSelectedEvent.personId);
            Intent sendSpecificMessageIntent = new Intent(this, ComposePeopleEmailActivity.class);
            sendSpecificMessageIntent.putExtra("people_ids", peopleIds);
            sendSpecificMessageIntent.putExtra("template_types_to_show", EmailTemplate.generateTemplateTypeFilter(
                    "General",
                    "Welcome"
            ));
            startActivity(sendSpecificMessageIntent);
        } else {
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:" + composeEmailSelectedEvent.emailAddress));
            startActivity(Intent.createChooser(emailIntent, "Send Email"));
        }
    }

    @Subscribe
    public void onProfileHeaderSendSMSSelected(ProfileHeaderSendSMSSelectedEvent sendSMSSelectedEvent) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", sendSMSSelectedEvent.phoneNumber, null)));

    }

    @Subscribe
    public void onShowPlanPersonProfile(ShowPlanPersonProfileEvent profileEvent) {
        Intent intent = new Intent(PlanPersonActivity.this, ProfileActivity.class);
        intent.putExtra("organization_id", profileEvent.organizationId);
        intent.putExtra("person_id", profileEvent.personId);
        intent.putExtra("person_name", profileEvent.personName);
        intent.putExtra("thumbnail_url_name", profileEvent.thumbnailUrl);
        startActivity(intent);
    }

    /**
     * Lets the base class find the hosted fragment by the same tag used in the transaction above.
     */
    @Override
    public String getFragmentTag() {
        return PlanPersonFragment.TAG;
    }


}
