/*
 * Publishes the organization's available signups, loaded on the inherited executor by
 * AvailableSignupsDataHelper. That helper is also given the household-members and people helpers.
 * The result depends on signups, household membership and the current person, so the inherited
 * observer is registered on all three sources and a change in any of them reaches it.
 */
package com.elrinix.pco.content.people.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.AvailableSignupsDataHelper;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.AvailableSignup;

import java.util.List;

public class AvailableSignupsLiveData extends BaseContentLiveData<List<AvailableSignup>>  {

    private int organizationId;
    private AvailableSignupsDataHelper availableSignupsDataHelper;
    private HouseholdMembersDataHelper householdMembersDataHelper;
    private PeopleDataHelper peopleDataHelper;

    public AvailableSignupsLiveData(Context context, int organizationId,
                                    AvailableSignupsDataHelper availableSignupsDataHelper,
                                    HouseholdMembersDataHelper householdMembersDataHelper,
                                    PeopleDataHelper peopleDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.availableSignupsDataHelper = availableSignupsDataHelper;
        this.householdMembersDataHelper = householdMembersDataHelper;
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The two extra helpers are only passed through here; loadSignups decides how they
                // shape the list. Its result is posted unchanged.
                List<AvailableSignup> availableSignups = availableSignupsDataHelper.loadSignups(organizationId,
                        householdMembersDataHelper, peopleDataHelper, context);
                postValueAsync(availableSignups);
            }
        });
    }

    @Override
    protected void registerObserver() {
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.AvailableSignups.CONTENT_URI,
                true,
                observer);
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.HouseholdMembers.CONTENT_URI,
                true,
                observer);
        // The current-person URI is defined on PeopleDataHelper rather than on PCOContentProvider,
        // so it is registered separately from the provider tables.
        context.getContentResolver().registerContentObserver(
                PeopleDataHelper.CURRENT_PERSON_URI,
                true,
                observer);
    }

    @Override
    protected void cancelRefresh() {
        // One unregister call detaches the observer from all three URIs.
        context.getContentResolver().unregisterContentObserver(observer);
    }

}
