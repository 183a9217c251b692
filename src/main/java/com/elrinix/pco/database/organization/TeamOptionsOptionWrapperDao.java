/*
 * Declares the storage operations for per-person team option rows. replaceAll deletes every row
 * for the organization and person before inserting the new list, so options dropped from the new
 * list do not linger.
 */
package com.elrinix.pco.database.organization;

import androidx.lifecycle.LiveData;

import java.util.List;

public abstract class TeamOptionsOptionWrapperDao {
    public void replaceAll(
            int organizationId,
            int personId,
            List<TeamOptionsOptionWrapper> teamOptionsOptionWrapperList) {
        deleteByOrganizationAndPerson(organizationId, personId);
        insertAll(teamOptionsOptionWrapperList);
    }

    public abstract void insertAll(List<TeamOptionsOptionWrapper> teamOptionsOptionWrappers);

    public abstract LiveData<List<TeamOptionsOptionWrapper>> loadForPerson(int organizationId, int personId);

    public abstract void deleteByOrganizationAndPerson(int organizationId, int personId);
}
