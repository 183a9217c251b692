/*
 * Shows a person's messages screen in a full activity. It is launched through createIntent: the
 * organization and person ids are required, and a Message extra is opened immediately on top if it
 * is addressed to the signed-in person. The messages fragment fills main_container, pending
 * requests are pushed onto the back stack above it, and back pops them before leaving. A plan
 * selection arriving on the event bus ends the activity with result code 2 and the plan's
 * identifiers.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.people.Message;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.people.events.PersonSchedulePlanSelectedEvent;
import com.elrinix.planningcenteronline.people.profile.recentmessages.RecentMessagesUtils;
import com.elrinix.planningcenteronline.people.profile.schedule.PendingRequestsFragment;
import com.elrinix.planningcenteronline.people.profile.schedule.ShowPendingRequestsHandler;

import com.squareup.otto.Subscribe;

public class MessagesActivity extends PlanningCenterOnlineBaseNonMenuActivity
        implements ShowPendingRequestsHandler {
    public final static String TAG = MessagesActivity.class.getName();

    /**
     * Person whose messages are shown; -1 means the extra was missing.
     */
    protected int personId;

    /**
     * Signed-in person's id, read in onCreateContent and compared with personId and with message
     * owners.
     */
    private int currentPersonId;

    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    public static Intent createIntent(Context context, int organizationId, int personId, Message message) {
        Intent intent = new Intent(context, MessagesActivity.class);
        intent.putExtra("organization_id", organizationId);
        intent.putExtra("person_id", personId);
        intent.putExtra("message", message);
        return intent;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        organizationId = getIntent().getIntExtra("organization_id", -1);
        personId = getIntent().getIntExtra("person_id", -1);
        // -1 is the getIntExtra default, so a passed id of -1 also counts as missing. Returning
        // early skips the layout and bus registration.
        if (organizationId == -1
                || personId == -1
                ) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        setContentView(R.layout.main_no_background_no_side_drawer);
        setToolbarTitle("");

        // Added only on first creation; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            MessagesParentFragment messagesParentFragment = MessagesParentFragment.newInstance(organizationId, personId, false, true);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, messagesParentFragment, MessagesParentFragment.TAG);
            ft.commit();
        }

        getScopedBus().register(this);

        currentPersonId = peopleDataHelper.getCurrentPersonId(this);

        // The extra is removed once read because getIntent returns the same intent after
        // recreation; otherwise the message would reopen each time.
        if (
                getIntent().getParcelableExtra("message") != null) {
            Message selectedMessage = getIntent().getParcelableExtra("message");
            getIntent().removeExtra("message");
            // Only messages whose person id equals the signed-in person's are opened; any other
            // message is silently ignored.
            if (selectedMessage != null
                    && currentPersonId == selectedMessage.getPersonId()) {
                RecentMessagesUtils.startMessageContent(
                        this,
                        getResources().getString(R.string.person_received_message_content_title),
                        selectedMessage,
                        true
                );
            }
        }

    }

    @Override
    public void showPendingRequests() {
        // The third argument tells the fragment whether these are the signed-in person's own
        // requests.
        PendingRequestsFragment pendingRequestsFragment =
                PendingRequestsFragment.newInstance(
                        organizationId,
                        personId,
                        personId == currentPersonId,
                        false
                );
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.default_enter_animation,
                R.anim.default_exit_animation,
                R.anim.default_pop_enter_animation,
                R.anim.default_pop_exit_animation
        );
        ft.replace(R.id.main_container, pendingRequestsFragment);
        // This goes on the back stack, so handleFragmentBackPress pops it to return to the
        // messages list.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        if (!handleFragmentBackPress()) {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onPersonSchedulePlanSelected(PersonSchedulePlanSelectedEvent event) {
        Intent intent = new Intent();
        intent.putExtra("organization_id", event.organizationId);
        intent.putExtra("service_type_id", event.serviceTypeId);
        intent.putExtra("plan_id", event.planId);
        // Result code 2 is distinct from RESULT_OK (-1) and RESULT_CANCELED (0). It carries the
        // plan's organization, service type and plan ids.
        setResult(2, intent);
        finish();
    }

    /**
     * Returns true when it handled back by popping one entry; false lets the activity's default
     * back behavior run.
     */
    protected boolean handleFragmentBackPress() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
