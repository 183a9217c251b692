package com.elrinix.pco.content.people;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.PeopleMetadata;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.properties.CustomField;

import java.util.List;

import androidx.loader.content.Loader;

/**
 * Reads and writes people (with their contact data and properties), the people filter of each
 * organization, and the signed-in person's details and people-list settings.
 */
public interface PeopleDataHelper {

    /**
     * Notified whenever the signed-in person's stored details or settings change.
     */
    Uri CURRENT_PERSON_URI = Uri.parse("content://"
            + PCOContentProvider.AUTHORITY
            + "/com.elrinix.people/current_person");

    /**
     * Per-organization metadata URI; observers append the organization id as a path segment.
     */
    Uri FILTERED_PEOPLE_METADATA = Uri.parse("content://"
            + PCOContentProvider.AUTHORITY
            + "/com.elrinix.people/filtered_people_metadata");

    /**
     * Notified when the people sort order changes.
     */
    Uri SORT_BY = Uri.parse("content://"
            + PCOContentProvider.AUTHORITY
            + "/com.elrinix.people/sort_by");

    /**
     * Notified when the people sort direction changes.
     */
    Uri SORT_DIRECTION = Uri.parse("content://"
            + PCOContentProvider.AUTHORITY
            + "/com.elrinix.people/sort_direction");

    int getCurrentFolderId(Context c);

    void setCurrentFolderId(Context c, int currentFolderId);

    void savePerson(Person person, int organizationId, boolean basicInfo, boolean includeContact, boolean includeProperties, Context c);

    void savePersonWithContactAndProperties(Person person, int organizationId, boolean basicInfo, Context c);

    /**
     * Stores the person's text-notification settings (on every phone number) as enabled or not,
     * under the organization.
     */
    void updateTextNotificationsEnabled(Person person, Organization organization, boolean enabled, Context c);

    void addBasicPersonOperation(int organizationId, Person person, List<ContentProviderOperation> operations, Context c);

    String getCurrentPersonName(Context c);

    int getCurrentPersonId(Context c);

    Person getCurrentPerson(Context c);

    void saveCurrentPerson(Context c, Person person);

    void saveAttachmentAccess(Context c, Person person);

    String getPermissions(Context c);

    /**
     * The People and Teams access levels: the store keeps the person's one access level
     * (permissions), which both return; no granular permissions are kept (empty lists).
     */
    String getPeoplePermission(Context c);

    String getTeamsPermission(Context c);

    List<String> getPeopleGranularPermissions(Context c);

    List<String> getTeamsGranularPermissions(Context c);

    /** The time zone People uses: the current organization's. */
    String getPeopleTimeZone(Context c);

    /** Seeing all teams goes with seeing all people (can_view_all_people). */
    boolean canViewAllTeams(Context c);

    String getMaxPermissions(Context c);

    String getPeopleTab(Context c);

    String getMediaTab(Context c);

    String getSongsTab(Context c);

    String getPlansTab(Context c);

    boolean canViewAllPeople(Context c);

    boolean canAccessMediaAttachments(Context c);

    boolean canAccessSongAttachments(Context c);

    boolean isPraiseChartsEnabled(Context c);

    void setPraiseChartsEnabled(Context c, boolean enabled);

    Loader<Cursor> getPersonCursorLoader(int organizationId, int personId, Context c);

    Loader<Person> getPersonLoader(int organizationId, int personId, Context c);

    Loader<Cursor> getPersonPropertiesCursorLoader(int personId, Context c);

    Loader<List<CustomField>> getCustomFieldsLoader(int organizationId, int personId, boolean includePublicCustomFields, Context c);

    Person getPerson(int organizationId, int personId, Context c);

    Person cursorToPersonWithPermissions(Cursor cursor, boolean basicOnly);

    /**
     * offset and limit page through the people the organization's filter lets through.
     */
    List<Person> getPeople(int organizationId, String searchString, List<Integer> excludedIds, boolean includeInactives, int offset, int limit, Context c);

    int getPeopleCount(int organizationId, String searchString, List<Integer> excludedIds, boolean includeInactives, Context c);

    void saveFilteredPeople(List<Person> people, PeopleFilter filter, int organizationId, boolean clearExisting, boolean basicInfo, OrganizationDataHelper organizationDataHelper, Context c);

    PeopleFilter getPeopleFilter(int organizationId, Context c);

    void savePeopleFilter(int organizationId, PeopleFilter filter, Context c);

    void clearPeopleFilters(int organizationId, Context c);

    PeopleMetadata getFilteredPeopleMetadata(int organizationId, Context c);

    void saveFilteredPeopleMetadata(int organizationId, PeopleMetadata metaData, Context c);

    int getSortBy(Context c);

    void setSortBy(int sortBy, Context c);

    int getSortDirection(Context c);

    void setSortDirection(int sortDirection, Context c);
}
