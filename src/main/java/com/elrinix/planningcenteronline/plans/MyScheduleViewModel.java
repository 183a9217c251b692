package com.elrinix.planningcenteronline.plans;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.people.AvailabilityConflictsDataHelper;
import com.elrinix.pco.content.people.AvailableSignupsDataHelper;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.livedata.AvailableSignupsLiveData;
import com.elrinix.pco.content.people.livedata.BlockoutGroupsLiveData;
import com.elrinix.pco.content.people.livedata.HouseholdMembersLiveData;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.livedata.PersonSchedulePlansLiveData;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.resources.livedata.ResourceStatusLiveData;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.BlockoutGroup;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.repositories.PeopleRepository;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.planningcenteronline.application.BaseViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the schedule screen's data sources and expansion states across configuration changes.
 */
public class MyScheduleViewModel
		extends BaseViewModel {

	private PeopleRepository peopleRepository = RepositoryFactory.getInstance().getPeopleRepository();
	/**
	 * Plan states are keyed by plan id and signup states by person id. Both are cleared by
	 * setHouseholdMemberIncludedInFilter.
	 */
	private Map<Integer, Boolean> planExpandedStates = new HashMap<>();
	private Map<Integer, Boolean> signupExpandedStates = new HashMap<>();

	public MyScheduleViewModel(Application application) {
		super(application);
	}

	private LiveData<List<Plan>> plansLiveData;
	private LiveData<List<BlockoutGroup>> blockoutGroupsLiveData;
	private LiveData<List<AvailableSignup>> availableSignupsLiveData;
	private LiveData<List<ResourceStatus>> personScheduleResourceStatusLiveData;
	private LiveData<List<HouseholdMember>> householdMembersLiveData;
	/**
	 * Has no value until the plans live data sets one.
	 */
	private MutableLiveData<Boolean> loadingState = new MutableLiveData<>();

	public LiveData<List<AvailableSignup>> getAvailableSignups(
			int currentOrganizationId,
			AvailableSignupsDataHelper availableSignupsDataHelper,
			HouseholdMembersDataHelper householdMembersDataHelper,
			PeopleDataHelper peopleDataHelper
	) {
		// Created on the first call only. Later calls return the same instance and ignore their
		// arguments.
		if (availableSignupsLiveData == null) {
			availableSignupsLiveData = new AvailableSignupsLiveData(getApplication(), currentOrganizationId, availableSignupsDataHelper, householdMembersDataHelper, peopleDataHelper);
		}
		return availableSignupsLiveData;
	}

	public LiveData<List<BlockoutGroup>> getBlockoutGroups(
			int organizationId,
			int ownerId,
			AvailabilityConflictsDataHelper availabilityConflictsDataHelper,
			HouseholdMembersDataHelper householdMembersDataHelper,
			PeopleDataHelper peopleDataHelper,
			LinkedAccountsDataHelper linkedAccountsDataHelper
	) {
		// Created on the first call only. Later arguments are ignored.
		if (blockoutGroupsLiveData == null) {
			blockoutGroupsLiveData = new BlockoutGroupsLiveData(getApplication(), organizationId, ownerId, availabilityConflictsDataHelper, householdMembersDataHelper, peopleDataHelper, linkedAccountsDataHelper);
		}
		return blockoutGroupsLiveData;
	}

	public Map<Integer, Boolean> getSignupExpandedStates() {
		return signupExpandedStates;
	}

	public LiveData<List<HouseholdMember>> getHouseholdMembers(
			int currentOrganizationId,
			HouseholdMembersDataHelper householdMembersDataHelper
	) {
		// Created on the first call only. Later arguments are ignored.
		if (householdMembersLiveData == null) {
			householdMembersLiveData = new HouseholdMembersLiveData(getApplication(), currentOrganizationId, householdMembersDataHelper);
		}
		return householdMembersLiveData;
	}

	public LiveData<Boolean> getLoadingState() {
		return loadingState;
	}

	public Map<Integer, Boolean> getPlanExpandedStates() {
		return planExpandedStates;
	}

	public LiveData<List<Plan>> getPersonSchedulePlans(
			int personId,
			PlansDataHelper plansDataHelper
	) {
		if (plansLiveData == null) {
			// Created on the first call only. It receives loadingState, which getLoadingState
			// exposes.
			plansLiveData =
					new PersonSchedulePlansLiveData(
							getApplication(),
							personId,
							false,
							true,
							true,
							true,
							plansDataHelper,
							loadingState
					);
		}
		return plansLiveData;
	}

	public LiveData<List<ResourceStatus>> getResourceStatuses(
			int personId,
			ResourcesDataHelper resourcesDataHelper
	) {
		// Created on the first call only. Later arguments are ignored.
		if (personScheduleResourceStatusLiveData == null) {
			personScheduleResourceStatusLiveData =
					new ResourceStatusLiveData(
							getApplication(),
							"person_schedule",
							personId,
							resourcesDataHelper
					);
		}
		return personScheduleResourceStatusLiveData;
	}

	public void requestSchedulePermission(
			int personId,
			HouseholdMember householdMember
	) {
		peopleRepository.requestSchedulePermission(personId, householdMember, getApplication());
	}

	/**
	 * The plan schedule update is requested only when includedInFilter is set. Expansion states
	 * are always cleared, and the filter update always runs last.
	 */
	public void setHouseholdMemberIncludedInFilter(
			int currentOrganizationId,
			int currentUserId,
			String householdMemberId,
			boolean includedInFilter,
			ApiServiceHelper apiServiceHelper
	) {
		if (includedInFilter) {
			apiServiceHelper.startPersonSync(
					getApplication(),
					currentUserId,
					currentOrganizationId,
					false,
					true,
					true,
					true
			);
		}

		planExpandedStates.clear();
		signupExpandedStates.clear();

		peopleRepository.setHouseholdMemberIncludedInFilter(
				currentUserId,
				householdMemberId,
				includedInFilter,
				getApplication()
		);
	}

	/**
	 * Overwrites any earlier state for the same person.
	 */
	public void setSignupExpanded(
			int personId,
			boolean isExpanded
	) {
		signupExpandedStates.put(personId, isExpanded);
	}

	/**
	 * Overwrites any earlier state for the same plan.
	 */
	public void setPlanExpanded(
			int planId,
			boolean isExpanded
	) {
		planExpandedStates.put(planId, isExpanded);
	}
}
