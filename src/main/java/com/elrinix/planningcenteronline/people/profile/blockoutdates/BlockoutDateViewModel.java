/*
 * Holds blockout date screen state that outlives configuration changes: a lazily created household
 * members LiveData, a household mode flag and a list of selected member ids.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.livedata.HouseholdMembersLiveData;
import com.elrinix.pco.models.people.HouseholdMember;

import java.util.ArrayList;
import java.util.List;

public class BlockoutDateViewModel extends AndroidViewModel {

    private LiveData<List<HouseholdMember>> householdMembersLiveData;

    private boolean householdMode;
    private List<Integer> selectedMemberIds = new ArrayList<>();

    public BlockoutDateViewModel(Application application) {
        super(application);
    }

    public LiveData<List<HouseholdMember>> getHouseholdMembers(int organizationId, HouseholdMembersDataHelper helper) {
        // The LiveData is created on the first call only; later calls return the same instance and
        // ignore their organizationId and helper arguments.
        if (householdMembersLiveData == null) {
            householdMembersLiveData = new HouseholdMembersLiveData(getApplication(), organizationId, helper);
        }
        return householdMembersLiveData;
    }

    /**
     * This returns the list itself, so callers that add or remove ids change what every later
     * caller sees.
     */
    public List<Integer> getSelectedMemberIds() {
        return selectedMemberIds;
    }

    public boolean isHouseholdMode() {
        return householdMode;
    }

    public void setHouseholdMode(boolean householdMode) {
        this.householdMode = householdMode;
    }
}
