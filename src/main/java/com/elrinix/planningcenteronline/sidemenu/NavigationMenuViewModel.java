/*
 * Holds the streams the navigation menu observes and creates each one only on its first request.
 * Later calls return the same instance, so observers reattach after a configuration change without
 * a new query. Because creation happens once, the ids and helper passed on later calls are
 * ignored, and the first values win. The view model keeps the refresh trigger handed to the
 * schedule stream.
 */
package com.elrinix.planningcenteronline.sidemenu;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.livedata.CurrentPersonLiveData;
import com.elrinix.pco.content.people.livedata.PersonLiveData;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.livedata.PersonSchedulePlansLiveData;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.planningcenteronline.application.BaseViewModel;

import java.util.List;

public class NavigationMenuViewModel extends BaseViewModel {

    private LiveData<List<Plan>> planScheduleLiveData;
    /**
     * The schedule stream receives this instance as an argument; no code shown here posts a value
     * to it.
     */
    private MutableLiveData<Boolean> refreshTrigger = new MutableLiveData<>();
    private LiveData<Person> currentPersonLiveData;
    private LiveData<Person> personLiveData;

    public NavigationMenuViewModel(Application application) {
        super(application);
    }

    /**
     * The same null-check pattern covers all three getters, so each stream is built at most once
     * per view model.
     */
    public LiveData<Person> getCurrentPersonLiveData(PeopleDataHelper dataHelper) {
        if (currentPersonLiveData == null) {
            currentPersonLiveData = new CurrentPersonLiveData(getApplication(), dataHelper);
        }
        return currentPersonLiveData;
    }

    public LiveData<Person> getPersonLiveData(int organizationId, int personId, PeopleDataHelper dataHelper) {
        if (personLiveData == null) {
            personLiveData = new PersonLiveData(getApplication(), organizationId, personId, dataHelper);
        }
        return personLiveData;
    }

    public LiveData<List<Plan>> getPersonSchedulePlansLiveData(int personId, PlansDataHelper dataHelper) {
        if (planScheduleLiveData == null) {
            // The four booleans are passed as they stand, and the stream shares the view model's
            // refreshTrigger instance.
            planScheduleLiveData = new PersonSchedulePlansLiveData(getApplication(), personId, false, false, true, false, dataHelper, refreshTrigger);
        }
        return planScheduleLiveData;
    }

}
