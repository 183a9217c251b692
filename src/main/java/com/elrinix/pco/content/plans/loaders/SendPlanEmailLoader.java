/*
 * Performs one `PlansApi` email call on a background thread and observes nothing. Recipients are
 * filtered first, and every other constructor value is passed through unchanged. The result is
 * null if anything throws.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls sendPeopleEmails with every recipient not marked excluded, along with the caller's subject,
 * body, sender name and copy flag.
 */
public class SendPlanEmailLoader extends AsyncTaskLoaderBase<Integer> {

    public static final String LOG_TAG = "SendPlanEmailLoader";

    private List<Person> recipients;
    private String subject;
    private String body;
    private int planId;
    private String senderName;
    private boolean sendCopy;

    private PlansApi plansApi;

    public SendPlanEmailLoader(Context context,
                               List<Person> recipients,
                               String subject,
                               String body,
                               int planId,
                               String senderName,
                               boolean sendCopy,
                               PlansApi plansApi) {
        super(context);
        this.recipients = recipients;
        this.subject = subject;
        this.body = body;
        this.planId = planId;
        this.senderName = senderName;
        this.sendCopy = sendCopy;
        this.plansApi = plansApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // not observing anything
    }

    @Override
    public Integer loadInBackground() {
        Integer result = null;

        try {
            // The list is built even when recipients are null or empty, so `sendPeopleEmails` then
            // gets an empty list. Example: recipients A (excluded), B and C give [B, C].
            ArrayList<Person> nonExludedPeople= new ArrayList<>();
            if (recipients != null && recipients.size() > 0 ) {
                for (Person person : recipients) {
                    if (!person.isExcluded()) {
                        nonExludedPeople.add(person);
                    }
                }
            }
            // One call covers the whole filtered list, with the plan id, sender name and copy flag
            // passed unchanged.
            result = plansApi.sendPeopleEmails(getContext(), nonExludedPeople, this.subject, this.body,
                    this.planId, this.senderName, this.sendCopy);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error sending plan email: " + e);

        }

    // Null only when filtering or sending threw. Otherwise this is the API's integer.
    return result;
    }

    @Override
    protected void onReleaseResources(Integer data) {
        // nothing to release
    }


}
