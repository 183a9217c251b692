/*
 * Gives a screen two LiveData streams that report the outcome of saving a person. savePerson hands
 * the person, the organization id and both MutableLiveData objects to the repository's
 * updatePerson, and observers see whatever the repository posts to them. Callers only get
 * read-only LiveData views through getSuccess and getResponse.
 */
package com.elrinix.planningcenteronline.people;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.repositories.PeopleRepository;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.planningcenteronline.application.BaseViewModel;

public class AddPersonViewModel extends BaseViewModel {

    private PeopleRepository peopleRepository = RepositoryFactory.getInstance().getPeopleRepository();
    private MutableLiveData<Boolean> successLiveData = new MutableLiveData<>();
    private MutableLiveData<ApiResponseWrapper> responseLiveData = new MutableLiveData<>();

    public AddPersonViewModel(Application application) {
        super(application);
    }

    public void savePerson(Person person, int organizationId) {
        peopleRepository.updatePerson(
                person,
                organizationId,
                successLiveData,
                responseLiveData,
                getApplication()
        );
    }
    
    /**
     * postValue is asynchronous, so observers receive null on a later main-thread pass, not right
     * away; null marks the response as consumed.
     */
    public void clearResponse() {
        responseLiveData.postValue(null);
    }

    /**
     * Exposed as LiveData so observers can't set values themselves.
     */
    public LiveData<ApiResponseWrapper> getResponse() {
        return responseLiveData;
    }

    public LiveData<Boolean> getSuccess() {
        return successLiveData;
    }
    
}
