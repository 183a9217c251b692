/*
 * Holds the state of the compose screen in LiveData: the leader list, a loading flag, a sending
 * flag and the send result. The repository fills these values while the fragment observes them.
 * The view model outlives the fragment's recreation, so the leader list is loaded only once.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.repositories.PeopleRepository;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.planningcenteronline.application.SingleLiveEvent;

import java.util.ArrayList;
import java.util.List;

public class ComposeTeamLeaderMessageViewModel extends AndroidViewModel {

    private PeopleRepository peopleRepository;

    /**
     * Stays null until the first loadTeamLeaders call.
     */
    private MutableLiveData<List<Person>> teamLeadersLiveData;
    private MutableLiveData<Boolean> loadingTeamLeadersLiveData;

    private MutableLiveData<Boolean> sendingEmailLiveData;
    /**
     * Held as a SingleLiveEvent, but returned to callers only as plain LiveData.
     */
    private SingleLiveEvent<Integer> sendResultEvent;


    public ComposeTeamLeaderMessageViewModel(final Application application) {
        super(application);
        peopleRepository = RepositoryFactory.getInstance().getPeopleRepository();
        loadingTeamLeadersLiveData = new MutableLiveData<>();
        sendingEmailLiveData = new MutableLiveData<>();
        sendResultEvent = new SingleLiveEvent<>();
    }

    /**
     * Only the first call creates the LiveData and starts the repository load; later calls return
     * the same instance and ignore personId. After the fragment is recreated, for example, its
     * onCreate gets the cached list back without a second load.
     */
    public LiveData<List<Person>> loadTeamLeaders(int personId) {
        if (teamLeadersLiveData == null) {
            teamLeadersLiveData = new MutableLiveData<>();
            peopleRepository.loadPeople(
                    personId,
                    loadingTeamLeadersLiveData,
                    teamLeadersLiveData,
                    getApplication()
            );
        }
        return teamLeadersLiveData;
    }

    public LiveData<Boolean> getLoadingTeamLeaders() {
        return loadingTeamLeadersLiveData;
    }

    public LiveData<Integer> getSendResult() {
        return sendResultEvent;
    }

    public LiveData<Boolean> getSendingEmail() {
        return sendingEmailLiveData;
    }

    /**
     * Each call starts a new send, with no check here; the fragment's sendingEmail flag prevents
     * overlapping sends.
     */
    public void sendEmail(ArrayList<Integer> personIds, String subject, String body) {
        peopleRepository.sendPeopleEmail(
                personIds,
                subject,
                body,
                sendingEmailLiveData,
                sendResultEvent,
                getApplication()
        );
    }

}
