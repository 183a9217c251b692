package com.elrinix.pco.repositories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

public interface OrganizationRepository {
    void refreshOrganization(int organizationId, Context context);

    void loadOrganizationList(Context context);
    void loadOrganizationDetails(int organizationId, Context context);
    void deleteOrganization(int organizationId, Context context);
    /**
     * The access result arrives through the callback, not a return value.
     */
    void checkOrganizationAccess(int organizationId, int personId, MutableLiveData<Boolean> callback, Context context);

    void updateOrganizationSettings(boolean notLoading2Step, boolean canDelete, Context context);
    void loadOrganizationPlans(int organizationId, Context context);
    void setOrganizationActive(boolean isActive, int organizationId, Context context);

    void syncPeople(PeopleRepository peopleRepository, Context context);
    /**
     * offset and limit select one page of people. The PeopleRepository is supplied by the caller
     * instead of being held by the repository.
     */
    void loadPeopleForOrganization(int organizationId, int offset, int limit, PeopleRepository peopleRepository, Context context);

    void loadOrganizationTeams(int organizationId, Context context);
    void setTeamNotifications(int teamId, boolean isEnabled, Context context);

    /**
     * The lock flag is separate from the per-feature flags and from visibilityLevel.
     */
    void updateOrganizationPermissions(boolean lock, int organizationId, boolean serviceTypesEnabled, boolean songsEnabled, boolean peopleEnabled, int visibilityLevel, Context context);
    void setOrganizationVisibility(boolean visible, int organizationId, Context context);
    void loadOrganizationMedia(int organizationId, Context context);


}
