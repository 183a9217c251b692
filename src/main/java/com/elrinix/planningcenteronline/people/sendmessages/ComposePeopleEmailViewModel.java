/*
 * Holds the compose screen's state across configuration changes and passes work to the people
 * repository, which writes results into the LiveData objects it is given. The emailer load starts
 * only on the first loadEmailer call; later calls return the same LiveData and ignore their
 * arguments. A send reports progress through the sending LiveData and its result code through a
 * single-event LiveData.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.PersonEmailer;
import com.elrinix.pco.repositories.PeopleRepository;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.planningcenteronline.application.SingleLiveEvent;

import java.util.ArrayList;

public class ComposePeopleEmailViewModel extends AndroidViewModel {

    private PeopleRepository peopleRepository = RepositoryFactory.getInstance().getPeopleRepository();

    private MutableLiveData<Boolean> recipientsLoadingLiveData = new MutableLiveData<Boolean>();
    private MutableLiveData<Boolean> sendingLiveData = new MutableLiveData<Boolean>();
    private SingleLiveEvent<Integer> sendResultLiveData = new SingleLiveEvent<Integer>();
    /**
     * Null until loadEmailer first runs; once set, it marks the load as already started.
     */
    private MutableLiveData<PersonEmailer> personEmailerLiveData;

    public ComposePeopleEmailViewModel(Application application) {
        super(application);
    }

    public LiveData<PersonEmailer> loadEmailer(PeopleFilter peopleFilter, boolean showProgress) {
        if (personEmailerLiveData == null) {
            personEmailerLiveData = new MutableLiveData<PersonEmailer>();
            peopleRepository.loadPersonEmailers(peopleFilter,recipientsLoadingLiveData, personEmailerLiveData,showProgress,getApplication());
        }
        return personEmailerLiveData;
    }


    public LiveData<Boolean> getRecipientsLoading() {
        return recipientsLoadingLiveData;
    }

    public LiveData<Integer> getSendResult() {
        return sendResultLiveData;
    }

    public LiveData<Boolean> getSending() {
        return sendingLiveData;
    }

    /**
     * Each call starts a new send; overlapping sends are prevented by the fragment's idle check,
     * not here.
     */
    public void sendEmail(ArrayList<Integer> recipientIds, String subject, String body) {
        peopleRepository.sendPeopleEmail(recipientIds,subject,body,sendingLiveData,sendResultLiveData,getApplication());
    }

}
