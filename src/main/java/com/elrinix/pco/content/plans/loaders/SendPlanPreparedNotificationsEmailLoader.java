/*
 * Sends the standard schedule-request email for a plan to the recipients not marked excluded. The
 * subject is built from the plan's dates read through `PlansDataHelper`, and the body is a fixed
 * HTML template. The sender name is fixed, and no copy is sent. The loader returns the integer
 * from `sendPeopleEmails`, or null after an exception.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;
import java.util.List;

public class SendPlanPreparedNotificationsEmailLoader extends AsyncTaskLoaderBase<Integer> {

    public static final String LOG_TAG = "SendPlanPreparedNotificationsEmailLoader";

    private List<Person> recipients;
    private int planId;

    private PlansApi plansApi;

    private PlansDataHelper plansDataHelper;

    public SendPlanPreparedNotificationsEmailLoader(Context context,
                                                    List<Person> recipients,
                                                    int planId,
                                                    PlansApi plansApi,
                                                    PlansDataHelper plansDataHelper) {
        super(context);
        this.recipients = recipients;
        this.planId = planId;
        this.plansApi = plansApi;
        this.plansDataHelper = plansDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // not observing anything
    }

    @Override
    public Integer loadInBackground() {
        Integer result = null;

        try {
            // Same exclusion filter as a plain plan email. Null or empty recipients give an empty
            // list.
            ArrayList<Person> nonExludedPeople= new ArrayList<>();
            if (recipients != null && recipients.size() > 0 ) {
                for (Person person : recipients) {
                    if (!person.isExcluded()) {
                        nonExludedPeople.add(person);
                    }
                }
            }
            // The plan is read from local storage. If `getPlan` returns null, `getDates` throws,
            // the exception is caught, nothing is sent and null is returned.
            String subject = plansDataHelper.getPlan(planId, getContext()).getDates() + " Request";
            // The double-brace placeholders are sent as written, and this code does not fill them
            // in.
            String body = "Hi {{to.first_name}},<br/><br/>You have been placed on the schedule for the following dates. To respond or simply view this schedule, click the appropriate button below.<br/><br/>{{from.signature}}";
            // The sender name is always "WaitingNotifications" and sending a copy is always off.
            result = plansApi.sendPeopleEmails(getContext(), nonExludedPeople, subject, body,
                    this.planId, "WaitingNotifications", false);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error sending plan email: " + e);

        }

    // Null only when building the subject or sending threw.
    return result;
    }

    @Override
    protected void onReleaseResources(Integer data) {
        // nothing to release
    }


}
