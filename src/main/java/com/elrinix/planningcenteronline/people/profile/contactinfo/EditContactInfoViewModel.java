/*
 * Holds the LiveData for the person whose contact info is edited, keeping one instance for the
 * view model's lifetime.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.livedata.PersonLiveData;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.application.BaseViewModel;

public class EditContactInfoViewModel extends BaseViewModel {

    private LiveData<Person> personLiveData;

    public EditContactInfoViewModel(Application application) {
        super(application);
    }

    public LiveData<Person> getPersonLiveData(int organizationId,
                                              int personId,
                                              PeopleDataHelper peopleDataHelper) {
        // Created on the first call only; later calls return the cached instance and ignore their
        // arguments, even a different person id.
        if (personLiveData == null) {
            personLiveData = new PersonLiveData(getApplication(),
                    organizationId,
                    personId,
                    peopleDataHelper);
        }
        return personLiveData;
    }

}
