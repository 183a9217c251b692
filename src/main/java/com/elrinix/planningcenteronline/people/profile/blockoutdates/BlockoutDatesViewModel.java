/*
 * Holds one LiveData of a person's availability conflicts across configuration changes so the
 * fragment can observe it again after recreation.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elrinix.pco.content.people.AvailabilityConflictsDataHelper;
import com.elrinix.pco.content.people.livedata.AvailabilityConflictsLiveData;
import com.elrinix.pco.models.people.AvailabilityConflict;

import java.util.List;

public class BlockoutDatesViewModel extends AndroidViewModel {

    private LiveData<List<AvailabilityConflict>> conflicts;

    public BlockoutDatesViewModel(Application application) {
        super(application);
    }

    public LiveData<List<AvailabilityConflict>> getConflicts(int personId, int organizationId, AvailabilityConflictsDataHelper dataHelper) {
        // Built on the first call only; later calls return that instance and ignore their
        // arguments.
        if (conflicts == null) {
            conflicts = new AvailabilityConflictsLiveData(getApplication(), personId, organizationId, dataHelper);
        }
        return conflicts;
    }

}
