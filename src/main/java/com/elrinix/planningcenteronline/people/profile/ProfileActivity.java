/*
 * Shows a person's profile in a full activity, reading the ids, display name, thumbnail and two
 * flags from intent extras. A ProfileParentFragment in main_container shows the content, and this
 * activity answers its bus events. It finishes with a selected plan, starts email, dial or SMS
 * intents, or hands logout, settings and help to base helpers. Back first asks the fragment to pop
 * a child screen and falls back to the default behavior only when the fragment declines.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.EmailTemplate;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.people.events.PersonSchedulePlanSelectedEvent;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderComposeEmailSelectedEvent;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderPhoneSelectedEvent;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderSendSMSSelectedEvent;
import com.elrinix.planningcenteronline.people.sendmessages.ComposePeopleEmailActivity;
import com.elrinix.planningcenteronline.sidemenu.events.HelpEvent;
import com.elrinix.planningcenteronline.sidemenu.events.LogoutEvent;
import com.elrinix.planningcenteronline.sidemenu.events.SettingsEvent;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

public class ProfileActivity extends PlanningCenterOnlineBaseNonMenuActivity {
    public final static String TAG = ProfileActivity.class.getName();

    protected String personName;
    protected String thumbnailUrlName;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // Both ids use -1 as the missing marker; if either is missing, the activity logs and
        // finishes before setting any layout.
        organizationId = getIntent().getIntExtra("organization_id", -1);
        int personId = getIntent().getIntExtra("person_id", -1);
        if (organizationId == -1
                || personId == -1
                ) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        personName = getIntent().getStringExtra("person_name");
        thumbnailUrlName = getIntent().getStringExtra("thumbnail_url_name");

        // Both flags default to false when absent, and show_recent_messages is only passed on as
        // the fragment's refresh-on-load setting.
        boolean allowScheduleSelection = getIntent().getBooleanExtra("allow_schedule_selection", false);
        boolean showRecentMessages = getIntent().getBooleanExtra("show_recent_messages", false);

        setContentView(R.layout.main_no_background_no_side_drawer);
        setToolbarTitle("");

        if (savedInstanceState == null) {
            // The fifth argument is false here, while the dialog host passes true in the same
            // position.
            ProfileParentFragment profileParentFragment = ProfileParentFragment.newInstance(
                    organizationId,
                    personId,
                    personName,
                    thumbnailUrlName,
                    false,
                    allowScheduleSelection
            );
            profileParentFragment.setRefreshOnLoad(showRecentMessages);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, profileParentFragment, ProfileParentFragment.TAG);
            ft.commit();
        }

        // Registration comes after the early-finish check, so an activity with missing ids never
        // subscribes.
        getScopedBus().register(this);
    }

    @Override
    public void onBackPressed() {
        if (!handleFragmentBackPress()) {
            super.onBackPressed();
        }
    }

    protected boolean handleFragmentBackPress() {
        // Finds the parent fragment by its tag. If it is absent, or popChildFragment returns
        // false, the system back runs.
        ProfileParentFragment profileParentFragment = (ProfileParentFragment) getSupportFragmentManager().findFragmentByTag(ProfileParentFragment.TAG);
        if (profileParentFragment != null) {
            return profileParentFragment.popChildFragment();
        }
        return false;
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        logout();
    }

    @Subscribe
    public void onSettingsSelected(SettingsEvent event) {
        openSettings();
    }

    @Subscribe
    public void onHelpSelected(HelpEvent event) {
        openHelp();
    }

    @Subscribe
    public void onPersonSchedulePlanSelected(PersonSchedulePlanSelectedEvent event) {
        Intent intent = new Intent();
        intent.putExtra("organization_id", event.organizationId);
        intent.putExtra("service_type_id", event.serviceTypeId);
        intent.putExtra("plan_id", event.planId);
        // Same result contract as MessagesActivity: code 2 with the organization, service type and
        // plan ids.
        setResult(2, intent);
        finish();
    }

    @Subscribe
    public void onProfileHeaderComposeEmailSelected(ProfileHeaderComposeEmailSelectedEvent event) {
        // At level 6 or above, the in-app composer opens with a one-person id list and only the
        // General and Welcome templates. Below that level, the device's mail apps are offered
        // through a chooser with the address filled in.
        String currentAccessLevel = peopleDataHelper.getPermissions(this);
        if (PermissionHelper.hasLevelAtLeast(currentAccessLevel, 6)) {
            ArrayList<Integer> peopleIds = new ArrayList<>();
            peopleIds.add(event.personId);
            Intent intent = new Intent(this, ComposePeopleEmailActivity.class);
            intent.putExtra("people_ids", peopleIds);
            intent.putExtra(
                    "template_types_to_show",
                    EmailTemplate.generateTemplateTypeFilter(
                            "General",
                            "Welcome"
                    )
            );
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + event.emailAddress));
            startActivity(Intent.createChooser(intent, "Send Email"));
        }
    }

    @Subscribe
    public void onProfileHeaderPhoneSelectedEvent(ProfileHeaderPhoneSelectedEvent event) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", event.phoneNumber, null));
        startActivity(phoneIntent);
    }

    @Subscribe
    public void onProfileHeaderSendSMSSelected(ProfileHeaderSendSMSSelectedEvent event) {
        // ACTION_VIEW on an sms: URI opens a messaging app addressed to the number, and fromParts
        // encodes the number as the scheme-specific part.
        Intent phoneIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.fromParts("sms", event.phoneNumber, null)
        );
        startActivity(phoneIntent);
    }
}
