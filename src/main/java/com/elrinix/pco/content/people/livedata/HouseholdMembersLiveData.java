/*
 * Publishes the household members of one organization as returned by HouseholdMembersDataHelper,
 * loaded on the inherited executor. The observer is registered on the household-members URI. The
 * helper's list is posted as is, so it may be null or empty; no current-user fallback is added
 * here, unlike in BlockoutGroupsLiveData.
 */
package com.elrinix.pco.content.people.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.models.people.HouseholdMember;

import java.util.List;

public class HouseholdMembersLiveData extends BaseContentLiveData<List<HouseholdMember>>  {

    private int organizationId;
    private HouseholdMembersDataHelper householdMembersDataHelper;

    public HouseholdMembersLiveData(Context context, int organizationId, HouseholdMembersDataHelper householdMembersDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.householdMembersDataHelper = householdMembersDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<HouseholdMember> householdMembers = householdMembersDataHelper
                        .getHouseholdMembers(organizationId, context);
                postValueAsync(householdMembers);
            }
        });
    }

    @Override
    protected void registerObserver() {
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.HouseholdMembers.CONTENT_URI,
                true,
                observer);
    }

    @Override
    protected void cancelRefresh() {
        // Detaches the observer from the household-members URI.
        context.getContentResolver().unregisterContentObserver(observer);
    }

}
