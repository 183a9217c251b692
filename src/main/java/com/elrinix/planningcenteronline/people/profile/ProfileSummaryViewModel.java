package com.elrinix.planningcenteronline.people.profile;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.livedata.LinkedAccountsLiveData;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.repositories.PeopleRepository;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.planningcenteronline.application.BaseViewModel;

import java.util.List;

/**
 * Keeps one LiveData per value so observers always hold the same instance. Each getter creates its
 * instance on the first call and fills it through the repository.
 */
public class ProfileSummaryViewModel extends BaseViewModel {

    private LiveData<List<LinkedAccount>> linkedAccountsLiveData;
    private PeopleRepository peopleRepository;

    private MutableLiveData<Integer> sentMessageCountLiveData;
    private MutableLiveData<Integer> receivedMessageCountLiveData;
    private MutableLiveData<Integer> teamCountLiveData;
    private MutableLiveData<Integer> teamPositionCountLiveData;

    public ProfileSummaryViewModel(Application application) {
        super(application);
        peopleRepository = RepositoryFactory.getInstance().getPeopleRepository();
    }

    /**
     * Built once. Later calls return the first instance and ignore the helpers passed in.
     */
    public LiveData<List<LinkedAccount>> getLinkedAccounts(LinkedAccountsDataHelper linkedAccountsDataHelper, OrganizationDataHelper organizationDataHelper) {
        if (linkedAccountsLiveData == null) {
            linkedAccountsLiveData = new LinkedAccountsLiveData(getApplication(), linkedAccountsDataHelper, organizationDataHelper);
        }
        return linkedAccountsLiveData;
    }

    /**
     * A load runs only on the first call or when forceRefresh is true. It refills the same MutableLiveData so
     * existing observers see the new value. personId is used only for that load, so a later call
     * with another id returns the earlier person's data unless forceRefresh is set.
     */
    public LiveData<Integer> getTeamPositionCount(int personId, boolean forceRefresh) {
        if (teamPositionCountLiveData == null || forceRefresh) {
            if (teamPositionCountLiveData == null) {
                teamPositionCountLiveData = new MutableLiveData<>();
            }
            peopleRepository.fetchTeamPositionCount(personId, teamPositionCountLiveData, getApplication());
        }
        return teamPositionCountLiveData;
    }


    /**
     * Follows the same caching and refresh rule as getTeamPositionCount.
     */
    public LiveData<Integer> getTeamCount(int personId, boolean forceRefresh) {
        if (teamCountLiveData == null || forceRefresh) {
            if (teamCountLiveData == null) {
                teamCountLiveData = new MutableLiveData<>();
            }
            peopleRepository.fetchTeamCount(personId, teamCountLiveData, getApplication());
        }
        return teamCountLiveData;
    }

    /**
     * Follows the same caching and refresh rule as getTeamPositionCount.
     */
    public LiveData<Integer> getReceivedMessageCount(int personId, boolean forceRefresh) {
        if (receivedMessageCountLiveData == null || forceRefresh) {
            if (receivedMessageCountLiveData == null) {
                receivedMessageCountLiveData = new MutableLiveData<>();
            }
            peopleRepository.fetchReceivedMessageCount(personId, receivedMessageCountLiveData, getApplication());
        }
        return receivedMessageCountLiveData;
    }

    /**
     * Follows the same caching and refresh rule as getTeamPositionCount.
     */
    public LiveData<Integer> getSentMessageCount(int personId, boolean forceRefresh) {

        if (sentMessageCountLiveData == null || forceRefresh) {
            if (sentMessageCountLiveData == null) {
                sentMessageCountLiveData = new MutableLiveData<>();
            }
            peopleRepository.fetchSentMessageCount(personId, sentMessageCountLiveData, getApplication());
        }
        return sentMessageCountLiveData;
    }

}
