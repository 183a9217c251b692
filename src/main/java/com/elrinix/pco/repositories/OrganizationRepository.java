/*
 * Declares organization-level loading operations: the organization and its service types, custom
 * fields, templates, categories, team data, linked accounts, live updates, and saved-login
 * removal. Every method takes a Context. Several methods take an enabled flag next to their ids.
 * The people-related methods receive a PeopleRepository from the caller.
 */
package com.elrinix.pco.repositories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

public interface OrganizationRepository {
    void startLiveUpdates(int organizationId, Context context);

    void deleteAllSavedLogins(Context context);
    void loadPersonCustomFields(int organizationId, Context context);
    void loadPlanTemplates(int serviceTypeId, Context context);
    /**
     * Unlike the other methods, this one also receives a caller-owned MutableLiveData<Boolean>,
     * which gives the implementation a channel back to the caller.
     */
    void loadTeamOptions(int organizationId, int personId, MutableLiveData<Boolean> loading, Context context);

    /**
     * The two flags separately control refreshing the organization from the server and refreshing
     * its service types.
     */
    void loadOrganization(boolean refreshFromServer, boolean refreshServiceTypes, Context context);
    void loadArrangementCustomFields(int organizationId, Context context);
    void loadPlanItemNoteCategories(boolean enabled, int serviceTypeId, Context context);

    /**
     * Like loadTeamLeaders, this receives the PeopleRepository from the caller.
     */
    void syncPeople(PeopleRepository peopleRepository, Context context);
    /**
     * The PeopleRepository is supplied by the caller instead of being held by the repository.
     */
    void loadTeamLeaders(int organizationId, int serviceTypeId, int teamId, PeopleRepository peopleRepository, Context context);

    void loadSongCustomFields(int organizationId, Context context);
    void loadLinkedAccounts(int personId, boolean enabled, Context context);

    /**
     * The enabled flag is separate from the per-feature flags and from organizationId.
     */
    void loadServiceType(boolean enabled, int serviceTypeId, boolean fetchAttachments, boolean fetchPersonCategories, boolean fetchPlanNoteCategories, int organizationId, Context context);
    void loadPlanPersonCategories(boolean enabled, int serviceTypeId, Context context);
    void loadMediaCustomFields(int organizationId, Context context);


}
