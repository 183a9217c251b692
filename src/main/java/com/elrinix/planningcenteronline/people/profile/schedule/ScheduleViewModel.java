/*
 * Holds the person and schedule-plan LiveData for ScheduleFragment, so they outlive configuration
 * changes. Each getter builds its LiveData lazily on the first call and returns that same instance
 * afterwards.
 */
package com.elrinix.planningcenteronline.people.profile.schedule;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.livedata.PersonLiveData;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.livedata.PersonSchedulePlansLiveData;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.planningcenteronline.application.BaseViewModel;

import java.util.List;

public class ScheduleViewModel extends BaseViewModel {

    /**
     * Created in the constructor and handed to the plans LiveData; nothing else here reads it.
     */
    private MutableLiveData<Boolean> loadingState;
    private LiveData<List<Plan>> plansLiveData;
    private LiveData<Person> personLiveData;

    public ScheduleViewModel(Application application) {
        super(application);
        loadingState = new MutableLiveData<>();
    }

    /**
     * Arguments only matter on the first call; later calls with other ids still return the first
     * instance.
     */
    public LiveData<Person> getPersonLiveData(int organizationId, int personId, PeopleDataHelper peopleDataHelper) {
        if(personLiveData == null) {
            personLiveData = new PersonLiveData(getApplication(), organizationId, personId, peopleDataHelper);
        }
        return personLiveData;
    }

    public LiveData<List<Plan>> getPlansLiveData(int personFilter, boolean isMine, PlansDataHelper plansDataHelper) {
        if(plansLiveData == null) {
            // The personFilter and isMine arguments pass through, and the three other flags are
            // fixed at false.
            plansLiveData = new PersonSchedulePlansLiveData(getApplication(), personFilter, false, false, isMine, false, plansDataHelper, loadingState);
        }
        return plansLiveData;
    }

}
