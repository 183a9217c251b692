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

    private MutableLiveData<Integer> personCountLiveData;
    private MutableLiveData<Integer> personAgeLiveData;
    private MutableLiveData<Integer> householdCountLiveData;
    private MutableLiveData<Integer> personRoleLiveData;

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
    public LiveData<Integer> getPersonRole(int personId, boolean forceRefresh) {
        if (personRoleLiveData == null || forceRefresh) {
            if (personRoleLiveData == null) {
                personRoleLiveData = new MutableLiveData<>();
            }
            peopleRepository.fetchTeamPositionCount(personId, personRoleLiveData, getApplication());
        }
        return personRoleLiveData;
    }


    /**
     * Follows the same caching and refresh rule as getPersonRole.
     */
    public LiveData<Integer> getHouseholdCount(int personId, boolean forceRefresh) {
        if (householdCountLiveData == null || forceRefresh) {
            if (householdCountLiveData == null) {
                householdCountLiveData = new MutableLiveData<>();
            }
            peopleRepository.fetchTeamCount(personId, householdCountLiveData, getApplication());
        }
        return householdCountLiveData;
    }

    /**
     * Follows the same caching and refresh rule as getPersonRole.
     */
    public LiveData<Integer> getPersonAge(int personId, boolean forceRefresh) {
        if (personAgeLiveData == null || forceRefresh) {
            if (personAgeLiveData == null) {
                personAgeLiveData = new MutableLiveData<>();
            }
            peopleRepository.fetchReceivedMessageCount(personId, personAgeLiveData, getApplication());
        }
        return personAgeLiveData;
    }

    /**
     * Follows the same caching and refresh rule as getPersonRole.
     */
    public LiveData<Integer> getPersonCount(int personId, boolean forceRefresh) {

        if (personCountLiveData == null || forceRefresh) {
            if (personCountLiveData == null) {
                personCountLiveData = new MutableLiveData<>();
            }
            peopleRepository.fetchSentMessageCount(personId, personCountLiveData, getApplication());
        }
        return personCountLiveData;
    }

}
