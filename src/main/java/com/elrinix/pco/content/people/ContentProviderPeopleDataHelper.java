/*
 * Stores and reads people for an organization through the app's content provider, and keeps the
 * signed-in person's profile, sort choice and filtered-list metadata in default shared
 * preferences. Writes are gathered as ContentProviderOperation lists and sent in one applyBatch
 * call per method. When savePerson includes them, the contact and property operations from the
 * injected helpers join the person's batch. Reads build a selection string and a matching argument
 * list in step, then map cursor rows onto Person objects. Filtered lists rely on soft deletes:
 * rows get deleted_ind 'Y', the person and filtered-person upserts set it back to 'N', and queries
 * that test deleted_ind='N' see only the latest set. Each preference writer calls notifyChange on
 * a fixed URI so observers reload.
 */
package com.elrinix.pco.content.people;

import com.google.gson.Gson;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.loaders.PersonLoader;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelper;
import com.elrinix.pco.content.properties.loaders.ItemCustomPropertiesLoader;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.PeopleMetadata;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.TextSetting;
import com.elrinix.pco.models.properties.CustomField;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class ContentProviderPeopleDataHelper extends BaseContentProviderDataHelper implements PeopleDataHelper {

    /**
     * Log tag built from the full class name, shared by every error log in this helper.
     */
    private static final String TAG = ContentProviderPeopleDataHelper.class.getName();

    /**
     * One Gson instance, created in the constructor, converts PeopleFilter rows and the
     * per-organization PeopleMetadata preference in both directions.
     */
    private Gson gson;

    /**
     * Appends contact-data operations to savePerson's batch and is handed on to PersonLoader.
     */
    private ContactDataHelper contactDataHelper;

    /**
     * Appends property operations to savePerson's batch and is handed on to PersonLoader and the
     * custom field loader.
     */
    private PropertiesDataHelper propertiesDataHelper;

    /**
     * Only used to build the custom field loader.
     */
    private CustomFieldsDataHelper customFieldsDataHelper;

    /**
     * The three helpers are stored as given, with no null checks. A null contact or properties
     * helper only fails once savePerson is asked to include that data.
     */
    public ContentProviderPeopleDataHelper(ContactDataHelper contactDataHelper, PropertiesDataHelper propertiesDataHelper, CustomFieldsDataHelper customFieldsDataHelper) {
        this.contactDataHelper = contactDataHelper;
        this.propertiesDataHelper = propertiesDataHelper;
        this.customFieldsDataHelper = customFieldsDataHelper;
        gson = new Gson();
    }

    /**
     * Appends each id as decimal text in list order, so the arguments line up one to one with the
     * placeholders made by makePlaceholders.
     */
    private void addIdStrings(List<Integer> excludedIds, List<String> queryArgs) {
        for (int excludedId : excludedIds) {
            queryArgs.add(Integer.toString(excludedId));
        }
    }

    /**
     * Reads the JSON text in the filter column of the current row and turns it into a
     * PeopleFilter. A missing column, an SQL NULL or unparsable JSON all end in null plus a log
     * line rather than an exception, so callers must handle null.
     */
    private PeopleFilter parseFilter(Cursor cursor) {
        PeopleFilter filter = null;
        try {
            int filterColumnIndex = cursor.getColumnIndexOrThrow("filter");
            String jsonFilter = cursor.getString(filterColumnIndex);
            filter = gson.fromJson(jsonFilter, PeopleFilter.class);
        } catch (Exception e) {
            Log.e(TAG, "Error parsing people filter...");
        }
        return filter;
    }

    /**
     * Builds the WHERE clause shared by the people list and the people count, and fills queryArgs
     * in the order its ? marks appear: organization id, then "active" when inactives are left out,
     * then the search patterns, then the excluded ids. Binding is only correct while text and
     * arguments stay in this order, so a new clause must add its arguments at the same point.
     */
    private String buildPeopleWhereClause(int organizationId, String searchString, List<Integer> excludedIds, boolean includeInactives, List<String> queryArgs) {

        String where = "organization_id=?";
        if (!includeInactives) {
            where += " AND status=?";
        }
        where += " AND deleted_ind='N'";

        // The arguments are added after the fixed part of the clause is written, but before any
        // search or id placeholders, which matches their position in the text.
        queryArgs.add(Integer.toString(organizationId));
        if (!includeInactives) {
            queryArgs.add("active");
        }

        // Trimming first means a search made only of spaces becomes empty and adds no name
        // condition.
        if (searchString != null) {
            searchString = searchString.trim();
        }
        // Each LIKE pattern ends in %, so these are prefix matches; for example "Ann" matches
        // "Anna" but not "Joann".
        if (!TextUtils.isEmpty(searchString)) {
            where += " AND (name LIKE ?";
            queryArgs.add(searchString + "%");
            // The text is split on runs of whitespace. Two words are taken as first and last name:
            // "Ann Lee" yields the arguments "Ann Lee%", "Ann%" and "Lee%". One word, or three or
            // more, tests the whole string against name, first_name and last_name, so "Ann" gives
            // "Ann%" three times.
            String[] nameParts = searchString.split("\\s+");
            // In SQL, AND binds tighter than OR. Inside the brackets, the two-word case therefore
            // reads as name LIKE ? OR (first_name LIKE ? AND last_name LIKE ?).
            if (nameParts.length > 2 || nameParts.length == 1) {
                where += " OR first_name LIKE ? OR last_name LIKE ?";
                queryArgs.add(searchString + "%");
                queryArgs.add(searchString + "%");
            } else if (nameParts.length == 2) {
                where += " OR first_name LIKE ? AND last_name LIKE ?";
                queryArgs.add(nameParts[0] + "%");
                queryArgs.add(nameParts[1] + "%");
            }
            where += ")";
        }

        // A null or empty excludedIds list adds nothing. The size check also keeps
        // makePlaceholders from being called with zero, which throws.
        if (excludedIds != null && excludedIds.size() > 0) {
            where += " AND id NOT IN (" + makePlaceholders(excludedIds.size()) + ")";
            addIdStrings(excludedIds, queryArgs);
        }
        return where;
    }

    /**
     * Reads the saved sort field and direction (defaults 2 and 0) and returns ORDER BY text. Field
     * 2 orders by first name then last name; field 3 orders by last name then first name. LOWER
     * makes the comparison ignore case. The chosen direction applies only to the primary column,
     * and the tie-breaker stays ASC. For example, field 3 with direction 1 gives "LOWER(last_name)
     * DESC, LOWER(first_name) ASC".
     */
    private String buildSortOrder(Context context) {
        StringBuilder order = new StringBuilder();
        int sortBy = PreferenceManager.getDefaultSharedPreferences(context).getInt("com.elrinix.pco.content.people.saved_sort_by_value", 2);
        int sortDirection = PreferenceManager.getDefaultSharedPreferences(context).getInt("com.elrinix.pco.content.people.saved_sort_direction_value", 0);
        switch (sortBy) {
            case 2:
                order.append("LOWER(first_name) ");
                order.append(sortDirectionKeyword(sortDirection));
                order.append(", ");
                order.append("LOWER(last_name) ");
                order.append("ASC");
                break;
            case 3:
                order.append("LOWER(last_name) ");
                order.append(sortDirectionKeyword(sortDirection));
                order.append(", ");
                order.append("LOWER(first_name) ");
                order.append("ASC");
        }
        return order.toString();
    }

    /**
     * Only 1 means descending; 0 and any other value give ASC.
     */
    private String sortDirectionKeyword(int sortDirection) {
        return sortDirection == 1 ? "DESC" : "ASC";
    }

    /**
     * Returns len question marks joined by commas; for example, 3 gives "?,?,?". The builder is
     * sized len*2-1, here 5, which fits the result exactly. A len below 1 throws a
     * RuntimeException.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Maps a Person to column values for the people table. With basicInfo, only organization, id,
     * name parts, display name, thumbnail, status and the live flag are set. The full set adds
     * photo, scheduling, audit, permission and profile columns. Columns left out are simply not
     * among the values handed to the update.
     */
    private ContentValues buildPersonValues(Person person, int organizationId, boolean basicInfo) {
        ContentValues values = new ContentValues();
        values.put("organization_id", organizationId);
        values.put("id", person.getId());
        values.put("first_name", person.getFirstName());
        values.put("middle_name", person.getMiddleName());
        values.put("last_name", person.getLastName());
        values.put("name_prefix", person.getNamePrefix());
        values.put("name_suffix", person.getNameSuffix());
        values.put("full_name", person.getFullName());
        // Side effect: a person with no name gets a name built from its parts, written back onto
        // the same object. The caller's Person changes as well as the stored row.
        if (person.getName() == null) {
            person.setName(person.getFullNameFromParts());
        }
        values.put("name", person.getName());
        values.put("photo_thumbnail_url", person.getPhotoThumbnailUrl());
        values.put("status", person.getStatus());
        if (!basicInfo) {
            values.put("photo_url", person.getPhotoUrl());
            values.put("last_service_type_id", person.getLastServiceTypeId());
            values.put("last_scheduled_id", person.getLastScheduledId());
            values.put("last_scheduled_dates", person.getLastScheduledDates());
            values.put("notes", person.getNotes());
            values.put("created_at", person.getCreatedAt());
            values.put("updated_at", person.getUpdatedAt());
            values.put("created_by_id", person.getCreatedById());
            values.put("updated_by_id", person.getUpdatedById());
            values.put("logged_in_at", person.getLoggedInAt());
            values.put("permissions", person.getPermissions());
            values.put("max_permissions", person.getMaxPermissions());
            values.put("facebook_id", person.getFacebookId());
            values.put("birthdate", person.getBirthdate());
            values.put("remote_id", person.getRemoteId());
            values.put("anniversary", person.getAnniversary());
            values.put("connected_person_ids", person.getConnectedPersonIds());
            values.put("ical_code", person.getIcalCode());
            values.put("legacy_id", person.getLegacyId());
            // Stored as a Boolean. cursorToPerson reads the column back as an int and treats any
            // nonzero value as true.
            values.put("site_administrator", person.isSiteAdministrator());
        }
        // Every write built here marks the row live again, which is what undoes the soft delete
        // done in saveFilteredPeople.
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * A filtered-people row holds only organization, person id and the live flag. Names and
     * details live in the people table.
     */
    private ContentValues buildFilteredPersonValues(Person person, int organizationId) {
        ContentValues values = new ContentValues();
        values.put("organization_id", organizationId);
        values.put("id", person.getId());
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * The filter is stored as Gson JSON text, keyed by organization and person. A null filter is
     * written as the JSON text null, which parseFilter reads back as null.
     */
    private ContentValues buildPeopleFilterValues(PeopleFilter filter, int organizationId, int personId) {
        ContentValues values = new ContentValues();
        values.put("organization_id", organizationId);
        values.put("person_id", personId);
        String jsonFilter = gson.toJson(filter);
        values.put("filter", jsonFilter);
        values.put("deleted_ind", "N");
        return values;
    }

    @Override
    public int getCurrentFolderId(Context c) {
        // Defaults to 0 when no folder id has been saved.
        return PreferenceManager.getDefaultSharedPreferences(c).getInt("com.elrinix.pco.people.current_person_current_folder_id", 0);
    }

    /**
     * Upserts one person, and optionally their contact data and properties, in a single batch so
     * that all of them reach the provider in one call. A null person does nothing. Batch failures
     * are only logged, so the caller cannot tell whether the save took place.
     */
    @Override
    public void savePerson(Person person, int organizationId, boolean basicInfo, boolean includeContact, boolean includeProperties, Context c) {

        if (person != null) {

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            // -- Person
            ContentValues personValues = buildPersonValues(person, organizationId, basicInfo);
            // Each upsert in this class puts a table.insert_if_needed_key entry next to the column
            // values, paired with a where clause that finds the existing row.
            personValues.put("people.insert_if_needed_key", true);
            // The person row is matched by id alone, not by organization.
            String whereClause = "id=?";
            String[] whereArgs = {Integer.toString(person.getId())};

            addUpdateOperation(operations, PCOContentProvider.People.CONTENT_URI, whereClause, whereArgs, personValues);

            // The helper appends to the same operations list, so contact operations run after the
            // person upsert in the same batch.
            if (includeContact) {

                // -- Contact data
                contactDataHelper.addContactOperations(person.getContactData(), operations, c);

            }

            if (includeProperties) {
                // -- Properties
                if (person.getProperties() != null) {
                    // The "person" item type written here is the one
                    // getPersonPropertiesCursorLoader and getCustomFieldsLoader query by.
                    propertiesDataHelper.saveProperties(person.getProperties(), person.getId(), "person", operations, c);
                }
            }

            try {
                // One applyBatch call sends the person, contact and property operations together.
                c.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving person", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving person", e);
            }
        }
    }

    /**
     * Sets the scheduling-request flag only on phone numbers that have a text setting and have
     * texting enabled; other numbers keep their stored setting. A null person or organization
     * returns before anything is saved.
     */
    @Override
    public void updateTextNotificationsEnabled(Person person, Organization organization, boolean enabled, Context c) {
        if (person == null || organization == null) {
            return;
        }
        ContactData contactData = person.getContactData();
        if (contactData != null && contactData.getPhoneNumbers() != null) {
            for (PhoneNumber phoneNumber : contactData.getPhoneNumbers()) {
                TextSetting textSetting = phoneNumber.getTextSetting();
                // the scheduling-request texts, as Person.disableTextSchedulingNotifications sends them
                if (textSetting != null && phoneNumber.isTextEnabled()) {
                    textSetting.setSchedulingRequestsEnabled(enabled);
                }
            }
        }
        // The phone numbers carry the text settings, so the contact data is saved with the person.
        savePerson(person, organization.getId(), false, true, false, c);
    }

    @Override
    public String getCurrentPersonName(Context c) {
        // Empty string when no current person has been saved.
        return PreferenceManager.getDefaultSharedPreferences(c).getString("com.elrinix.pco.people.current_person_name", "");
    }

    @Override
    public Loader<Cursor> getPersonCursorLoader(int organizationId, int personId, Context c) {
        String[] selectionArgs = {Integer.toString(organizationId), Integer.toString(personId)};
        return new CursorLoader(c, PCOContentProvider.People.CONTENT_URI,
                PCOContentProvider.People.PROJECTION,
                "organization_id=? AND id=? AND deleted_ind='N'",
                selectionArgs,
                null);
    }

    @Override
    public boolean canViewAllPeople(Context c) {
        // False until saveCurrentPerson stores a value.
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("com.elrinix.pco.people.current_person_can_view_all_people", false);
    }

    /**
     * Rebuilds the signed-in person entirely from the shared preferences written by
     * saveCurrentPerson; no database query is made. Only the fields that saveCurrentPerson stores
     * are filled. Each missing preference falls back to its getter's default, such as id -1,
     * legacy id -1, folder 0, empty strings and false flags.
     */
    @Override
    public Person getCurrentPerson(Context c) {
        Person cp = new Person();

        cp.setName(getCurrentPersonName(c));
        cp.setId(getCurrentPersonId(c));
        cp.setLegacyId(getLegacyId(c));
        cp.setMaxPermissions(getMaxPermissions(c));
        cp.setPermissions(getPermissions(c));
        cp.setMeTab(getMeTab(c));
        cp.setPlansTab(getPlansTab(c));
        cp.setSongsTab(getSongsTab(c));
        cp.setMediaTab(getMediaTab(c));
        cp.setPeopleTab(getPeopleTab(c));
        cp.setCurrentFolderId(getCurrentFolderId(c));
        cp.setPraiseChartsEnabled(isPraiseChartsEnabled(c));
        cp.setCanEditAllPeople(canEditAllPeople(c));
        cp.setCanViewAllPeople(canViewAllPeople(c));
        cp.setAccessMediaAttachments(canAccessMediaAttachments(c));
        cp.setAccessPlanAttachments(canAccessPlanAttachments(c));
        cp.setAccessSongAttachments(canAccessSongAttachments(c));
        cp.setCreatedAt(getCreatedAt(c));

        return cp;
    }

    @Override
    public String getPeopleTab(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString("com.elrinix.pco.people.current_person_people_tab", "");
    }

    /**
     * Writes the flag with apply, which saves in the background, then notifies CURRENT_PERSON_URI
     * so observers of the current person reload.
     */
    @Override
    public void setPraiseChartsEnabled(Context c, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putBoolean("com.elrinix.pco.people.current_person_praise_charts_enabled", enabled);
        editor.apply();
        c.getContentResolver().notifyChange(CURRENT_PERSON_URI, null);
    }

    @Override
    public int getCurrentPersonId(Context c) {
        // -1 means no current person has been saved. The filter reads and writes key on this id,
        // so until a person is saved they match person_id -1.
        return PreferenceManager.getDefaultSharedPreferences(c).getInt("com.elrinix.pco.people.current_person_id", -1);
    }

    /**
     * Appends an upsert to the caller's list without applying it. The upsert sets only
     * organization and id, so a caller can make sure a person row exists within its own batch.
     * Unlike buildPersonValues, it does not set deleted_ind.
     */
    @Override
    public void addBasicPersonOperation(int organizationId, Person person, List<ContentProviderOperation> operations, Context c) {
        ContentValues peopleValues = new ContentValues();
        peopleValues.put("organization_id", organizationId);
        peopleValues.put("id", person.getId());
        peopleValues.put("people.insert_if_needed_key", true);
        String whereClause = "id=?";
        String[] whereArgs = {Integer.toString(person.getId())};
        addUpdateOperation(operations, PCOContentProvider.People.CONTENT_URI, whereClause, whereArgs, peopleValues);
    }

    @Override
    public void saveFilteredPeople(List<Person> people, PeopleFilter filter, int organizationId, boolean clearExisting, boolean basicInfo, OrganizationDataHelper organizationDataHelper, Context c) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        if (people != null) {

            // Order matters in this batch. The organization row and the soft-deletes come
            // first, then each listed person is upserted with deleted_ind 'N'. So after the batch
            // only people in this list remain visible for the org.
            organizationDataHelper.appendOrganizationIdOperations(organizationId, operations, c);

            // DO A "SOFT-DELETE" of any existing data for the org
            if (clearExisting) {
                // People rows are soft-deleted by organization id only; rows of other
                // organizations are left untouched.
                String[] selectionArgs = {Integer.toString(organizationId)};
                ContentValues values = new ContentValues();
                values.put("deleted_ind", "Y");

                addUpdateOperation(operations, PCOContentProvider.People.CONTENT_URI,
                        "organization_id=? AND deleted_ind='N'",
                        selectionArgs,
                        values);

                String[] filterSelectionArgs = {Integer.toString(organizationId)};
                ContentValues filterValues = new ContentValues();
                filterValues.put("deleted_ind", "Y");
                addUpdateOperation(operations, PCOContentProvider.FilteredPeople.CONTENT_URI,
                        "organization_id=? AND deleted_ind='N'",
                        filterSelectionArgs,
                        filterValues);

                // SAVE CURRENT PEOPLE FILTER
                String[] whereArgs = {Integer.toString(organizationId), Integer.toString(getCurrentPersonId(c))};
                // This update matches the filter row by organization and current person id, so
                // only the current person's filter for the org is rewritten with this filter.
                ContentValues filterFirstValues = buildPeopleFilterValues(filter, organizationId, getCurrentPersonId(c));
                filterFirstValues.put("people_filters.insert_if_needed_key", true);
                addUpdateOperation(operations, PCOContentProvider.PeopleFilters.CONTENT_URI,
                        "organization_id=? AND person_id=?",
                        whereArgs, filterFirstValues);
            }

            if (people.size() > 0) {
                for (Person person : people) {

                    // COPY PERSON TO PEOPLE TABLE AS WELL
                    ContentValues peopleValues = buildPersonValues(person, organizationId, basicInfo);
                    peopleValues.put("people.insert_if_needed_key", true);
                    String peopleWhereClause = "id=?";
                    String[] peopleWhereArgs = {Integer.toString(person.getId())};
                    // The people upsert matches by id alone, while the filtered-people upsert
                    // below matches by organization and id.
                    addUpdateOperation(operations, PCOContentProvider.People.CONTENT_URI, peopleWhereClause, peopleWhereArgs, peopleValues);

                    // COPY BASIC INFO TO FILTERED PEOPLE TABLE
                    ContentValues values = buildFilteredPersonValues(person, organizationId);
                    values.put("filtered_people.insert_if_needed_key", true);
                    String whereClause = "organization_id=? AND id=?";
                    String[] whereArgs = {Integer.toString(organizationId), Integer.toString(person.getId())};
                    addUpdateOperation(operations, PCOContentProvider.FilteredPeople.CONTENT_URI, whereClause, whereArgs, values);

                }
            }
        }
        try {
            c.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error saving filtered people", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error saving filtered people", e);
        }
    }

    @Override
    public String getMediaTab(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString("com.elrinix.pco.people.current_person_media_tab", "");
    }

    @Override
    public String getPermissions(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString("com.elrinix.pco.people.current_person_permissions", "");
    }

    /**
     * Delegates to the single stored permissions string, so the people and teams permissions
     * returned here are always the same value.
     */
    @Override
    public String getPeoplePermission(Context c) {
        return getPermissions(c);
    }

    @Override
    public String getTeamsPermission(Context c) {
        return getPermissions(c);
    }

    @Override
    public List<String> getPeopleGranularPermissions(Context c) {
        return new ArrayList<>();
    }

    @Override
    public List<String> getTeamsGranularPermissions(Context c) {
        return new ArrayList<>();
    }

    @Override
    public String getPeopleTimeZone(Context c) {
        return OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper().getOrganizationName(c);
    }

    /**
     * Delegates to canViewAllPeople; no separate teams preference is read.
     */
    @Override
    public boolean canViewAllTeams(Context c) {
        return canViewAllPeople(c);
    }

    /**
     * Same as savePerson with contact data and properties both included.
     */
    @Override
    public void savePersonWithContactAndProperties(Person person, int organizationId, boolean basicInfo, Context c) {
        savePerson(person, organizationId, basicInfo, true, true, c);
    }

    /**
     * Upserts the current person's filter for the organization, keyed by organization and the
     * stored current person id. A null filter applies an empty batch and changes nothing. Errors
     * are logged.
     */
    @Override
    public void savePeopleFilter(int organizationId, PeopleFilter filter, Context c) {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (filter != null) {

            // SAVE CURRENT PEOPLE FILTER
            String[] filterWhereArgs = {Integer.toString(organizationId), Integer.toString(getCurrentPersonId(c))};
            ContentValues filterValues;
            filterValues = buildPeopleFilterValues(filter, organizationId, getCurrentPersonId(c));
            filterValues.put("people_filters.insert_if_needed_key", true);
            addUpdateOperation(operations, PCOContentProvider.PeopleFilters.CONTENT_URI,
                    "organization_id=? AND person_id=?",
                    filterWhereArgs, filterValues);
        }
        try {
            c.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error saving people filter", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error saving people filter", e);
        }
    }

    @Override
    public int getSortDirection(Context c) {
        // Defaults to 0, which sortDirectionKeyword turns into ascending.
        return PreferenceManager.getDefaultSharedPreferences(c).getInt("com.elrinix.pco.content.people.saved_sort_direction_value", 0);
    }

    @Override
    public boolean canAccessMediaAttachments(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("com.elrinix.pco.people.current_person_access_media_attachments", false);
    }

    /**
     * Returns one page of people for the organization, ordered by the saved sort preferences. Rows
     * are mapped in basic mode, so only id, name fields and thumbnail are filled, plus the sort
     * field set below.
     */
    @Override
    public List<Person> getPeople(int organizationId, String searchString, List<Integer> excludedIds, boolean includeInactives, int offset, int limit, Context c) {

        List<Person> people = new ArrayList<>();

        List<String> queryArgs = new ArrayList<>();
        String where = buildPeopleWhereClause(organizationId, searchString, excludedIds, includeInactives, queryArgs);
        String[] selectionArgs = new String[queryArgs.size()];
        queryArgs.toArray(selectionArgs);

        String sortOrder = buildSortOrder(c);
        // LIMIT and OFFSET are appended to the sort order text, so they follow ORDER BY in the
        // query. With default preferences, limit 50 and offset 100 give "LOWER(first_name) ASC,
        // LOWER(last_name) ASC LIMIT 50 OFFSET 100".
        sortOrder += " LIMIT " + limit + " OFFSET " + offset;

        // getPeopleCount queries the same PeopleWithFiltering URI with the same WHERE clause, so
        // the count matches the rows these pages come from.
        Cursor cursor = c.getContentResolver().query(PCOContentProvider.PeopleWithFiltering.CONTENT_URI, PCOContentProvider.PeopleWithFiltering.PROJECTION, where, selectionArgs, sortOrder);

        // Re-reads the preference buildSortOrder used, so each Person carries the field the list
        // was sorted by.
        int sortBy = PreferenceManager.getDefaultSharedPreferences(c).getInt("com.elrinix.pco.content.people.saved_sort_by_value", 2);

        if (moveCursorToFirst(cursor)) {
            while (!cursor.isAfterLast()) {
                Person person = cursorToPerson(cursor, true);
                person.setSortByValue(sortBy);
                people.add(person);
                cursor.moveToNext();
            }
        }

        // The cursor is closed after mapping, including when it returned no rows.
        closeCursor(cursor);
        return people;
    }

    @Override
    public void setSortDirection(int sortDirection, Context c) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putInt("com.elrinix.pco.content.people.saved_sort_direction_value", sortDirection);
        editor.apply();
        c.getContentResolver().notifyChange(SORT_DIRECTION, null);
    }

    @Override
    public int getPeopleCount(int organizationId, String searchString, List<Integer> excludedIds, boolean includeInactives, Context c) {
        String[] returnColumns = {"count(*) AS count"};
        List<String> queryArgs = new ArrayList<>();
        String where = buildPeopleWhereClause(organizationId, searchString, excludedIds, includeInactives, queryArgs);
        String[] selectionArgs = new String[queryArgs.size()];
        queryArgs.toArray(selectionArgs);
        Cursor cursor = c.getContentResolver().query(PCOContentProvider.PeopleWithFiltering.CONTENT_URI, returnColumns, where, selectionArgs, null);
        int count = 0;
        if (moveCursorToFirst(cursor)) {
            count = cursor.getInt(0);
        }
        closeCursor(cursor);
        return count;
    }

    @Override
    public Loader<List<CustomField>> getCustomFieldsLoader(int organizationId, int personId, boolean includePublicCustomFields, Context c) {
        return new ItemCustomPropertiesLoader(c, organizationId, personId, "person", includePublicCustomFields, customFieldsDataHelper, propertiesDataHelper);
    }

    /**
     * Maps the cursor's current row onto a new Person without moving the cursor. In basic mode,
     * only id, name parts, display name and thumbnail are read; status and organization id are
     * read only in full mode. Each column is found with getColumnIndexOrThrow, so a projection
     * that lacks a requested column throws IllegalArgumentException.
     */
    public Person cursorToPerson(Cursor cursor, boolean basicOnly) {
        Person person = new Person();
        person.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        person.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow("first_name")));
        person.setMiddleName(cursor.getString(cursor.getColumnIndexOrThrow("middle_name")));
        person.setLastName(cursor.getString(cursor.getColumnIndexOrThrow("last_name")));
        person.setNamePrefix(cursor.getString(cursor.getColumnIndexOrThrow("name_prefix")));
        person.setNameSuffix(cursor.getString(cursor.getColumnIndexOrThrow("name_suffix")));
        person.setFullName(cursor.getString(cursor.getColumnIndexOrThrow("full_name")));
        person.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        person.setPhotoThumbnailUrl(cursor.getString(cursor.getColumnIndexOrThrow("photo_thumbnail_url")));

        if (!basicOnly) {
            person.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("photo_url")));
            person.setLastServiceTypeId(cursor.getInt(cursor.getColumnIndexOrThrow("last_service_type_id")));
            person.setOrganizationId(cursor.getInt(cursor.getColumnIndexOrThrow("organization_id")));
            person.setLastScheduledId(cursor.getInt(cursor.getColumnIndexOrThrow("last_scheduled_id")));
            person.setLastScheduledDates(cursor.getString(cursor.getColumnIndexOrThrow("last_scheduled_dates")));
            person.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
            person.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
            person.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));
            person.setCreatedById(cursor.getInt(cursor.getColumnIndexOrThrow("created_by_id")));
            person.setUpdatedById(cursor.getInt(cursor.getColumnIndexOrThrow("updated_by_id")));
            person.setLoggedInAt(cursor.getString(cursor.getColumnIndexOrThrow("logged_in_at")));
            person.setPermissions(cursor.getString(cursor.getColumnIndexOrThrow("permissions")));
            person.setMaxPermissions(cursor.getString(cursor.getColumnIndexOrThrow("max_permissions")));
            person.setFacebookId(cursor.getString(cursor.getColumnIndexOrThrow("facebook_id")));
            person.setBirthdate(cursor.getString(cursor.getColumnIndexOrThrow("birthdate")));
            person.setRemoteId(cursor.getInt(cursor.getColumnIndexOrThrow("remote_id")));
            person.setAnniversary(cursor.getString(cursor.getColumnIndexOrThrow("anniversary")));
            person.setConnectedPersonIds(cursor.getString(cursor.getColumnIndexOrThrow("connected_person_ids")));
            person.setIcalCode(cursor.getString(cursor.getColumnIndexOrThrow("ical_code")));
            person.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
            person.setLegacyId(cursor.getInt(cursor.getColumnIndexOrThrow("legacy_id")));
            person.setSiteAdministrator(0 != cursor.getInt(cursor.getColumnIndexOrThrow("site_administrator")));
        }
        return person;
    }

    @Override
    public int getSortBy(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getInt("com.elrinix.pco.content.people.saved_sort_by_value", 2);
    }

    @Override
    public void setSortBy(int sortBy, Context c) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putInt("com.elrinix.pco.content.people.saved_sort_by_value", sortBy);
        editor.apply();
        c.getContentResolver().notifyChange(SORT_BY, null);
    }

    @Override
    public void clearPeopleFilters(int organizationId, Context c) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String[] selectionArgs = {Integer.toString(organizationId)};
        ContentValues values = new ContentValues();
        values.put("deleted_ind", "Y");
        String whereClause = "organization_id=? AND deleted_ind='N'";
        addUpdateOperation(operations, PCOContentProvider.FilteredPeople.CONTENT_URI, whereClause,
                selectionArgs,
                values);

        String[] filterSelectionArgs = {Integer.toString(organizationId)};
        ContentValues filterValues = new ContentValues();
        filterValues.put("deleted_ind", "Y");
        whereClause = "organization_id=? AND deleted_ind='N'";
        addUpdateOperation(operations, PCOContentProvider.PeopleFilters.CONTENT_URI, whereClause,
                filterSelectionArgs,
                filterValues);
        try {
            c.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error clearing people filters", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error clearing people filters", e);
        }
    }

    @Override
    public Person cursorToPersonWithPermissions(Cursor cursor, boolean basicOnly) {
        Person person = new Person();
        person.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        person.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow("first_name")));
        person.setMiddleName(cursor.getString(cursor.getColumnIndexOrThrow("middle_name")));
        person.setLastName(cursor.getString(cursor.getColumnIndexOrThrow("last_name")));
        person.setNamePrefix(cursor.getString(cursor.getColumnIndexOrThrow("name_prefix")));
        person.setNameSuffix(cursor.getString(cursor.getColumnIndexOrThrow("name_suffix")));
        person.setFullName(cursor.getString(cursor.getColumnIndexOrThrow("full_name")));
        person.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        person.setPhotoThumbnailUrl(cursor.getString(cursor.getColumnIndexOrThrow("photo_thumbnail_url")));
        person.setPermissions(cursor.getString(cursor.getColumnIndexOrThrow("permissions")));
        person.setMaxPermissions(cursor.getString(cursor.getColumnIndexOrThrow("max_permissions")));
        if (!basicOnly) {
            person.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("photo_url")));
            person.setLastServiceTypeId(cursor.getInt(cursor.getColumnIndexOrThrow("last_service_type_id")));
            person.setOrganizationId(cursor.getInt(cursor.getColumnIndexOrThrow("organization_id")));
            person.setLastScheduledId(cursor.getInt(cursor.getColumnIndexOrThrow("last_scheduled_id")));
            person.setLastScheduledDates(cursor.getString(cursor.getColumnIndexOrThrow("last_scheduled_dates")));
            person.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
            person.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
            person.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));
            person.setCreatedById(cursor.getInt(cursor.getColumnIndexOrThrow("created_by_id")));
            person.setUpdatedById(cursor.getInt(cursor.getColumnIndexOrThrow("updated_by_id")));
            person.setLoggedInAt(cursor.getString(cursor.getColumnIndexOrThrow("logged_in_at")));
            person.setFacebookId(cursor.getString(cursor.getColumnIndexOrThrow("facebook_id")));
            person.setBirthdate(cursor.getString(cursor.getColumnIndexOrThrow("birthdate")));
            person.setRemoteId(cursor.getInt(cursor.getColumnIndexOrThrow("remote_id")));
            person.setAnniversary(cursor.getString(cursor.getColumnIndexOrThrow("anniversary")));
            person.setConnectedPersonIds(cursor.getString(cursor.getColumnIndexOrThrow("connected_person_ids")));
            person.setIcalCode(cursor.getString(cursor.getColumnIndexOrThrow("ical_code")));
            person.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
            person.setLegacyId(cursor.getInt(cursor.getColumnIndexOrThrow("legacy_id")));
            person.setSiteAdministrator(0 != cursor.getInt(cursor.getColumnIndexOrThrow("site_administrator")));
        }
        return person;
    }

    public boolean canAccessPlanAttachments(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("com.elrinix.pco.people.current_person_access_plan_attachments", false);
    }

    public boolean canEditAllPeople(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("com.elrinix.pco.people.current_person_can_edit_all_people", false);
    }

    @Override
    public PeopleMetadata getFilteredPeopleMetadata(int organizationId, Context c) {
        PeopleMetadata metadata = null;
        try {
            String previousPrefKey = "com.elrinix.pco.content.people.saved_filtered_people_metadata_" + organizationId;
            String previousMetadataString = PreferenceManager.getDefaultSharedPreferences(c).getString(previousPrefKey, null);
            if (previousMetadataString != null) {
                metadata = gson.fromJson(previousMetadataString, PeopleMetadata.class);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing filtered people metadata...");
        }
        return metadata;
    }

    public String getCreatedAt(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString("com.elrinix.pco.people.current_person_created_at", "");
    }

    @Override
    public String getSongsTab(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString("com.elrinix.pco.people.current_person_songs_tab", "");
    }

    public int getLegacyId(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getInt("com.elrinix.pco.people.current_person_legacy_id", -1);
    }

    @Override
    public boolean isPraiseChartsEnabled(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("com.elrinix.pco.people.current_person_praise_charts_enabled", false);
    }

    public String getMeTab(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString("com.elrinix.pco.people.current_person_me_tab", "");
    }

    @Override
    public Person getPerson(int organizationId, int personId, Context c) {
        Person person = null;

        String[] returnColumns = PCOContentProvider.People.PROJECTION;
        String[] selectionArgs = {Integer.toString(organizationId), Integer.toString(personId)};
        Cursor cursor = c.getContentResolver().query(PCOContentProvider.People.CONTENT_URI, returnColumns, "organization_id=? AND id=?", selectionArgs, null);
        if (moveCursorToFirst(cursor)) {
            person = cursorToPersonWithPermissions(cursor, false);
        }

        closeCursor(cursor);
        return person;
    }

    @Override
    public PeopleFilter getPeopleFilter(int organizationId, Context c) {
        String[] selectionArgs = {Integer.toString(organizationId), Integer.toString(getCurrentPersonId(c))};
        Cursor cursor = c.getContentResolver().query(PCOContentProvider.PeopleFilters.CONTENT_URI,
                PCOContentProvider.PeopleFilters.PROJECTION,
                "organization_id=? AND person_id=? AND deleted_ind='N'",
                selectionArgs,
                null);
        PeopleFilter filter = null;
        if (moveCursorToFirst(cursor)) {
            filter = parseFilter(cursor);
        }
        closeCursor(cursor);
        return filter;
    }

    @Override
    public void saveFilteredPeopleMetadata(int organizationId, PeopleMetadata metaData, Context c) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        String previousPrefKey = "com.elrinix.pco.content.people.saved_filtered_people_metadata_" + organizationId;
        editor.putString(previousPrefKey, gson.toJson(metaData));
        editor.apply();
        c.getContentResolver().notifyChange(FILTERED_PEOPLE_METADATA.buildUpon().appendPath(String.valueOf(organizationId)).build(), null);
    }

    @Override
    public void saveCurrentPerson(Context c, Person person) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putString("com.elrinix.pco.people.current_person_name", person.getFullNameFromParts());
        editor.putInt("com.elrinix.pco.people.current_person_id", person.getId());
        editor.putInt("com.elrinix.pco.people.current_person_legacy_id", person.getLegacyId());
        editor.putString("com.elrinix.pco.people.current_person_max_permissions", person.getMaxPermissions());
        editor.putString("com.elrinix.pco.people.current_person_permissions", person.getPermissions());
        editor.putString("com.elrinix.pco.people.current_person_me_tab", person.getMeTab());
        editor.putString("com.elrinix.pco.people.current_person_plans_tab", person.getPlansTab());
        editor.putString("com.elrinix.pco.people.current_person_songs_tab", person.getSongsTab());
        editor.putString("com.elrinix.pco.people.current_person_media_tab", person.getMediaTab());
        editor.putString("com.elrinix.pco.people.current_person_people_tab", person.getPeopleTab());
        editor.putInt("com.elrinix.pco.people.current_person_current_folder_id", person.getCurrentFolderId());
        editor.putBoolean("com.elrinix.pco.people.current_person_praise_charts_enabled", person.isPraiseChartsEnabled());
        editor.putBoolean("com.elrinix.pco.people.current_person_can_edit_all_people", person.isCanEditAllPeople());
        editor.putBoolean("com.elrinix.pco.people.current_person_can_view_all_people", person.isCanViewAllPeople());
        editor.putBoolean("com.elrinix.pco.people.current_person_access_media_attachments", person.isAccessMediaAttachments());
        editor.putBoolean("com.elrinix.pco.people.current_person_access_plan_attachments", person.isAccessPlanAttachments());
        editor.putBoolean("com.elrinix.pco.people.current_person_access_song_attachments", person.isAccessSongAttachments());
        editor.putString("com.elrinix.pco.people.current_person_created_at", person.getCreatedAt());
        editor.apply();
        c.getContentResolver().notifyChange(CURRENT_PERSON_URI, null);
    }

    @Override
    public void setCurrentFolderId(Context c, int currentFolderId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putInt("com.elrinix.pco.people.current_person_current_folder_id", currentFolderId);
        editor.apply();
        c.getContentResolver().notifyChange(CURRENT_PERSON_URI, null);
    }

    @Override
    public Loader<Person> getPersonLoader(int organizationId, int personId, Context c) {
        return new PersonLoader(c, organizationId, personId, this, contactDataHelper, propertiesDataHelper);
    }

    @Override
    public boolean canAccessSongAttachments(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("com.elrinix.pco.people.current_person_access_song_attachments", false);
    }

    @Override
    public Loader<Cursor> getPersonPropertiesCursorLoader(int personId, Context c) {
        String selection = "item_id=? AND item_type=? AND deleted_ind='N'";
        String[] selectionArgs = {Integer.toString(personId), "person"};
        return new CursorLoader(c, PCOContentProvider.Properties.CONTENT_URI,
                PCOContentProvider.Properties.PROJECTION,
                selection, selectionArgs, null);
    }

    @Override
    public String getPlansTab(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString("com.elrinix.pco.people.current_person_plans_tab", "");
    }

    @Override
    public String getMaxPermissions(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString("com.elrinix.pco.people.current_person_max_permissions", "");
    }

    @Override
    public void saveAttachmentAccess(Context c, Person person) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putBoolean("com.elrinix.pco.people.current_person_access_media_attachments", person.isAccessMediaAttachments());
        editor.putBoolean("com.elrinix.pco.people.current_person_access_plan_attachments", person.isAccessPlanAttachments());
        editor.putBoolean("com.elrinix.pco.people.current_person_access_song_attachments", person.isAccessSongAttachments());
        editor.apply();
        c.getContentResolver().notifyChange(CURRENT_PERSON_URI, null);
    }
}
