/*
 * Exposes a person, organization, team options, current folder, plan time and refresh state as
 * LiveData. The MutableLiveData fields are handed to repositories, which post loading flags and
 * results into them. Observers of getCurrentFolderId, getLoadingCurrentFolder and getRefreshFlag
 * therefore see what loadCurrentFolder, updateCurrentFolder and loadOrganizationData produce.
 * Person, organization and team options are built on their first request and cached, so arguments
 * on later calls have no effect. Team options come from a database query mapped into a TeamOptions
 * model. Plan time is set and cleared only by callers.
 */
package com.elrinix.planningcenteronline.activities;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.livedata.OrganizationLiveData;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.livedata.CurrentPersonLiveData;
import com.elrinix.pco.database.ServicesDatabase;
import com.elrinix.pco.database.organization.TeamOptionsOptionWrapper;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.TeamOptions;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.repositories.OrganizationRepository;
import com.elrinix.pco.repositories.PeopleRepository;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.planningcenteronline.application.BaseViewModel;

import java.util.List;

public class PlanningCenterOnlineViewModel extends BaseViewModel {

    private final PeopleRepository peopleRepository = RepositoryFactory.getInstance().getPeopleRepository();
    private final OrganizationRepository organizationRepository = RepositoryFactory.getInstance().getOrganizationRepository();

    /**
     * loadingFlag is handed to repositories but has no getter here, so only they write it.
     */
    private final MutableLiveData<Boolean> loadingFlag = new MutableLiveData<>();
    private final MutableLiveData<Integer> currentFolderId = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingCurrentFolder = new MutableLiveData<>();
    /**
     * Plan time is written with postValue, which works from any thread and delivers on the main
     * thread; several posts before delivery keep only the last value.
     */
    private final MutableLiveData<PlanTime> planTime = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshFlag = new MutableLiveData<>();

    private LiveData<Person> currentPersonLiveData;
    private LiveData<Organization> organizationLiveData;

    private LiveData<TeamOptions> teamOptionsLiveData;

    public PlanningCenterOnlineViewModel(Application application) {
        super(application);
    }

    /**
     * Both query arguments, the getCurrentOrganizationId value and the current person id, are read
     * once when the source is built. Because getTeamOptions caches the result, later changes to
     * either are not picked up.
     */
    private LiveData<List<TeamOptionsOptionWrapper>> createTeamOptionsSource(OrganizationDataHelper organizationDataHelper, PeopleDataHelper peopleDataHelper) {
        return ServicesDatabase.getInstance(getApplication())
                .getTeamOptionsOptionWrapperDao()
                .loadForPerson(organizationDataHelper.getCurrentOrganizationId(getApplication()), peopleDataHelper.getCurrentPersonId(getApplication()));
    }

    private static TeamOptions toTeamOptions(List<TeamOptionsOptionWrapper> raw) {
        TeamOptions result = null;
        // A null list maps to null rather than to an empty TeamOptions, so observers have to
        // handle null.
        if (raw != null) {
            result = TeamOptionsOptionWrapper.toTeamOptions(raw);
        }
        return result;
    }

    public void clearPlanTime() {
        // Posting null clears the plan time for every observer.
        planTime.postValue(null);
    }

    public void loadCurrentFolder(int organizationId) {
        // The repository writes its results into loadingFlag, currentFolderId and
        // loadingCurrentFolder.
        peopleRepository.loadCurrentFolderId(organizationId, loadingFlag, currentFolderId, loadingCurrentFolder, getApplication());
    }

    public LiveData<Integer> getCurrentFolderId() {
        return currentFolderId;
    }

    public LiveData<Boolean> getLoadingCurrentFolder() {
        return loadingCurrentFolder;
    }

    public LiveData<Person> getCurrentPerson(PeopleDataHelper peopleDataHelper) {
        // Cached after the first call, like the organization and team options below.
        if (currentPersonLiveData == null) {
            currentPersonLiveData = new CurrentPersonLiveData(getApplication(), peopleDataHelper);
        }
        return currentPersonLiveData;
    }

    public LiveData<Organization> getOrganization(int organizationId, OrganizationDataHelper organizationDataHelper) {
        // Only the first organizationId is used: getOrganization(3, h) followed by
        // getOrganization(7, h) returns the LiveData for organization 3 both times.
        if (organizationLiveData == null) {
            organizationLiveData = new OrganizationLiveData(getApplication(), organizationId, organizationDataHelper);
        }
        return organizationLiveData;
    }

    public LiveData<PlanTime> getPlanTime() {
        return planTime;
    }

    public LiveData<TeamOptions> getTeamOptions(OrganizationDataHelper organizationDataHelper, PeopleDataHelper peopleDataHelper) {
        if (teamOptionsLiveData == null) {
            // map applies toTeamOptions on the main thread to each list the query emits, and the
            // source is observed only while the mapped LiveData has an active observer.
            teamOptionsLiveData = Transformations.map(createTeamOptionsSource(organizationDataHelper, peopleDataHelper),
                                                      PlanningCenterOnlineViewModel::toTeamOptions);
        }
        return teamOptionsLiveData;
    }

    public LiveData<Boolean> getRefreshFlag() {
        return refreshFlag;
    }

    public void refreshCurrentPerson() {
        peopleRepository.refreshCurrentPerson(getApplication());
    }

    /**
     * Reads the current organization and person ids at call time, unlike getTeamOptions, whose
     * query keeps the ids from its first call.
     */
    public void loadOrganizationData(OrganizationDataHelper organizationDataHelper, PeopleDataHelper peopleDataHelper) {
        // The loading state is reported through refreshFlag, which is exposed by
        // getRefreshFlag.
        organizationRepository.loadTeamOptions(organizationDataHelper.getCurrentOrganizationId(getApplication()), peopleDataHelper.getCurrentPersonId(getApplication()), refreshFlag, getApplication());
    }

    public void setPlanTime(PlanTime time) {
        planTime.postValue(time);
    }

    public void updateCurrentFolder(int personId, int folderId) {
        // Unlike loadCurrentFolder, this passes only loadingFlag and currentFolderId, so
        // loadingCurrentFolder is not updated.
        peopleRepository.updateCurrentFolderId(personId, folderId, loadingFlag, currentFolderId, getApplication());
    }
}
