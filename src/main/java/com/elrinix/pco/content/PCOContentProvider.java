/*
 * Maps content URIs onto SQLite tables and views, runs queries and writes against them, and
 * reports which URIs a write changed. The static block fills three shared registries once:
 * URI_MATCHER, TARGETS and TARGETS_BY_TABLE. Every path is registered twice, as a directory URI
 * and as a numeric row URI. Each ContentProvider method first resolves its URI through targetFor,
 * which throws on unknown paths. It then narrows a row URI to its _id with itemSelection and
 * itemSelectionArgs, and runs the statement. After a successful write, notifyWrite passes the
 * table URI and each registered dependent view URI to addChangedUri.
 */
package com.elrinix.pco.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.elrinix.pco.content.attachments.tables.AttachmentsTable;
import com.elrinix.pco.content.login.tables.SavedLoginsTable;
import com.elrinix.pco.content.media.tables.AudioPlayListItemsTable;
import com.elrinix.pco.content.media.tables.FilteredMediasTable;
import com.elrinix.pco.content.media.tables.MediasFiltersTable;
import com.elrinix.pco.content.media.tables.MediasTable;
import com.elrinix.pco.content.media.views.MediasView;
import com.elrinix.pco.content.organization.tables.CategoryPositionsTable;
import com.elrinix.pco.content.organization.tables.LinkedAccountsTable;
import com.elrinix.pco.content.organization.tables.OrganizationResourceTable;
import com.elrinix.pco.content.organization.tables.OrganizationsTable;
import com.elrinix.pco.content.organization.tables.PlanItemNoteCategoriesTable;
import com.elrinix.pco.content.organization.tables.PlanNoteCategoriesTable;
import com.elrinix.pco.content.organization.tables.PlanPersonCategoriesTable;
import com.elrinix.pco.content.organization.tables.PlanTemplatesTable;
import com.elrinix.pco.content.organization.tables.RegularServiceTimesTable;
import com.elrinix.pco.content.organization.tables.ServiceTypesTable;
import com.elrinix.pco.content.organization.tables.TeamLeadersTable;
import com.elrinix.pco.content.people.tables.AddressesTable;
import com.elrinix.pco.content.people.tables.AvailabilityConflictsTable;
import com.elrinix.pco.content.people.tables.AvailableSignupsTable;
import com.elrinix.pco.content.people.tables.CarriersTable;
import com.elrinix.pco.content.people.tables.ContactAddressTable;
import com.elrinix.pco.content.people.tables.ContactDataTable;
import com.elrinix.pco.content.people.tables.ContactEmailAddressTable;
import com.elrinix.pco.content.people.tables.ContactPhoneNumberTable;
import com.elrinix.pco.content.people.tables.EmailAddressesTable;
import com.elrinix.pco.content.people.tables.FilteredPeopleTable;
import com.elrinix.pco.content.people.tables.HouseholdMembersTable;
import com.elrinix.pco.content.people.tables.PeopleFiltersTable;
import com.elrinix.pco.content.people.tables.PeopleTable;
import com.elrinix.pco.content.people.tables.PersonPlanPersonCategoriesTable;
import com.elrinix.pco.content.people.tables.PhoneNumbersTable;
import com.elrinix.pco.content.people.tables.ReceivedMessagesTable;
import com.elrinix.pco.content.people.tables.SentMessagesTable;
import com.elrinix.pco.content.people.views.PeopleView;
import com.elrinix.pco.content.plans.tables.AttendancesTable;
import com.elrinix.pco.content.plans.tables.MediaPlansTable;
import com.elrinix.pco.content.plans.tables.PeoplePlansTable;
import com.elrinix.pco.content.plans.tables.PlanItemAttachmentsTable;
import com.elrinix.pco.content.plans.tables.PlanItemMediasTable;
import com.elrinix.pco.content.plans.tables.PlanItemNotesTable;
import com.elrinix.pco.content.plans.tables.PlanItemTimesTable;
import com.elrinix.pco.content.plans.tables.PlanItemsTable;
import com.elrinix.pco.content.plans.tables.PlanNotesTable;
import com.elrinix.pco.content.plans.tables.PlanPeopleTable;
import com.elrinix.pco.content.plans.tables.PlanPositionsTable;
import com.elrinix.pco.content.plans.tables.PlanSignupSheetCategoriesTable;
import com.elrinix.pco.content.plans.tables.PlanTimeCategoryRemindersTable;
import com.elrinix.pco.content.plans.tables.PlanTimeExcludedCategoriesTable;
import com.elrinix.pco.content.plans.tables.PlanTimeIncludedCategoryIdsTable;
import com.elrinix.pco.content.plans.tables.PlanTimeIncludedRegularServiceTimeIdsTable;
import com.elrinix.pco.content.plans.tables.PlanTimeMinistryTimeSplitTeamsAttributesTable;
import com.elrinix.pco.content.plans.tables.PlanTimesTable;
import com.elrinix.pco.content.plans.tables.PlansTable;
import com.elrinix.pco.content.plans.tables.SeriesTable;
import com.elrinix.pco.content.plans.views.PlanItemsView;
import com.elrinix.pco.content.properties.tables.CustomFieldsTable;
import com.elrinix.pco.content.properties.tables.OptionsTable;
import com.elrinix.pco.content.properties.tables.PropertiesTable;
import com.elrinix.pco.content.resources.tables.ResourceStatusTable;
import com.elrinix.pco.content.songs.tables.ArrangementsTable;
import com.elrinix.pco.content.songs.tables.FilteredSongsTable;
import com.elrinix.pco.content.songs.tables.KeysTable;
import com.elrinix.pco.content.songs.tables.SongScheduledInstancesTable;
import com.elrinix.pco.content.songs.tables.SongsFiltersTable;
import com.elrinix.pco.content.songs.tables.SongsTable;
import com.elrinix.pco.content.songs.views.SongsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's local store. Every table of PlanningCenterOnlineSQLiteHelper is reached at
 * content://AUTHORITY/&lt;table name&gt; (the inner classes name those URIs and the projections the
 * data helpers read). The filtering views are read-only and are notified whenever one of the tables
 * they select from changes.
 * <p>
 * An update whose values carry a "&lt;table&gt;.insert_if_needed_key" entry inserts the row when the
 * selection matches none (the data helpers' upsert).
 */
public class PCOContentProvider extends BasePlanningCenterOnlineContentProvider {

    /**
     * Used for every URI this class builds, for every UriMatcher pattern and inside getType's MIME
     * strings, so changing it changes all of them at once; it is matched as written, capital
     * letters included.
     */
    public static final String AUTHORITY = "com.elrinix.PlanningCenter.pco";

    /**
     * Holds the same string as AUTHORITY, so code that uses either name reaches the same provider.
     */
    public static final String CONTENT_AUTHORITY = AUTHORITY;

    /**
     * Every inner class's CONTENT_URI and every notification URI is built from this. It is
     * declared above the static block, and static initializers run in textual order, so it is set
     * before the block's uriFor calls run.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Matched with endsWith, so any key with this ending counts, whatever table prefix comes
     * before it, e.g. "plans.insert_if_needed_key".
     */
    private static final String INSERT_IF_NEEDED_SUFFIX = "insert_if_needed_key";

    private static Uri uriFor(String path) {
        return Uri.withAppendedPath(BASE_CONTENT_URI, path);
    }

    // ---------------------------------------------------------------------------------------------
    // Login / organization

    public static final class SavedLogins {
        /**
         * TABLE is both the URI path segment and the SQLite table name, because table() registers
         * a path equal to the table. Renaming it renames both, and the name must stay in the
         * static block's list, or the URI has no match.
         */
        public static final String TABLE = "saved_logins";
        /**
         * This is the directory URI; appending "/<_id>" gives the row URI that the matcher also
         * accepts.
         */
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = SavedLoginsTable.columns;
    }

    public static final class LinkedAccounts {
        public static final String TABLE = "linked_accounts";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = LinkedAccountsTable.columns;
        /**
         * The projection is just the "_id" column, which row URIs match against, and the "id"
         * column.
         */
        public static final String[] ID_PROJECTION = {"_id", "id"};
    }

    public static final class ResourceStatus {
        public static final String TABLE = "resource_status";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = ResourceStatusTable.columns;
    }

    public static final class OrganizationResource {
        public static final String TABLE = "organization_resource";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = OrganizationResourceTable.columns;
    }

    public static final class Organizations {
        public static final String TABLE = "organizations";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = OrganizationsTable.columns;
    }

    public static final class ServiceTypes {
        public static final String TABLE = "service_types";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = ServiceTypesTable.columns;
    }

    public static final class RegularServiceTimes {
        public static final String TABLE = "regular_service_times";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = RegularServiceTimesTable.columns;
    }

    public static final class PlanPersonCategories {
        public static final String TABLE = "plan_person_categories";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanPersonCategoriesTable.columns;
        /**
         * This holds the same array object as PROJECTION, so changing an element through one name
         * changes the other.
         */
        public static final String[] FETCH_PROJECTION = PlanPersonCategoriesTable.columns;
    }

    public static final class CategoryPositions {
        public static final String TABLE = "category_positions";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = CategoryPositionsTable.columns;
    }

    public static final class PlanItemNoteCategories {
        public static final String TABLE = "plan_item_note_categories";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanItemNoteCategoriesTable.columns;
    }

    public static final class PlanNoteCategories {
        public static final String TABLE = "plan_note_categories";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanNoteCategoriesTable.columns;
    }

    public static final class TeamLeaders {
        public static final String TABLE = "team_leaders";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = TeamLeadersTable.columns;
    }

    public static final class PlanTemplates {
        public static final String TABLE = "plan_templates";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanTemplatesTable.columns;
    }

    // ---------------------------------------------------------------------------------------------
    // Properties

    public static final class CustomFields {
        public static final String TABLE = "custom_fields";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = CustomFieldsTable.columnNames;
    }

    public static final class Options {
        public static final String TABLE = "options";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = OptionsTable.columnNames;
    }

    public static final class Properties {
        public static final String TABLE = "properties";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PropertiesTable.columnNames;
    }

    // ---------------------------------------------------------------------------------------------
    // Media

    public static final class Medias {
        public static final String TABLE = "medias";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] MEDIA_LIST_PROJECTION = MediasTable.columns;
        /**
         * This is the same array as MEDIA_LIST_PROJECTION; both return every column of the table.
         */
        public static final String[] SINGLE_MEDIA_PROJECTION = MediasTable.columns;
    }

    public static final class FilteredMedias {
        public static final String TABLE = "filtered_medias";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = FilteredMediasTable.columns;
    }

    public static final class MediasFilters {
        public static final String TABLE = "medias_filters";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = MediasFiltersTable.columns;
    }

    /**
     * The medias_view: the medias the organization's media filter lets through.
     */
    public static final class MediasWithFiltering {
        /**
         * Registered read-only, so insert, update and delete on this URI throw
         * UnsupportedOperationException. Its readers are notified on writes to medias,
         * filtered_medias and medias_filters.
         */
        public static final String TABLE = "medias_view";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = MediasView.columns;
    }

    public static final class AudioPlayListItems {
        public static final String TABLE = "audio_playlist_items";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = AudioPlayListItemsTable.columns;
        /**
         * This is the same array as PROJECTION.
         */
        public static final String[] LOOKUP_PROJECTION = AudioPlayListItemsTable.columns;
    }

    public static final class MediaPlans {
        public static final String TABLE = "medias_plans";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = MediaPlansTable.columns;
    }

    // ---------------------------------------------------------------------------------------------
    // Plans

    public static final class Series {
        public static final String TABLE = "series";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = SeriesTable.columns;
    }

    public static final class Plans {
        public static final String TABLE = "plans";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] FULL_PROJECTION = PlansTable.columns;
        /**
         * Both Plans projections refer to the same array of every plans column.
         */
        public static final String[] SERVICE_TYPE_PLANS_PROJECTION = PlansTable.columns;
    }

    public static final class PlanItems {
        public static final String TABLE = "plan_items";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanItemsTable.columns;
    }

    /**
     * The plan_items_view: plan items with their arrangement and key.
     */
    public static final class PlanItemsWithDetail {
        /**
         * Registered read-only, like the other views. Writes to plan_items, arrangements and keys
         * announce this URI as well.
         */
        public static final String TABLE = "plan_items_view";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanItemsView.columnNames;
    }

    public static final class PlanPeople {
        public static final String TABLE = "plan_people";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanPeopleTable.columns;
    }

    public static final class PlanPositions {
        public static final String TABLE = "plan_positions";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanPositionsTable.columns;
    }

    public static final class PlanSignupSheetCategories {
        public static final String TABLE = "plan_signup_sheet_categories";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanSignupSheetCategoriesTable.columns;
    }

    public static final class PlanItemNotes {
        public static final String TABLE = "plan_item_notes";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanItemNotesTable.columns;
    }

    public static final class PlanItemTimes {
        public static final String TABLE = "plan_item_times";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanItemTimesTable.columns;
    }

    public static final class PlanItemMedias {
        public static final String TABLE = "plan_item_medias";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanItemMediasTable.columns;
    }

    public static final class PlanNotes {
        public static final String TABLE = "plan_notes";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanNotesTable.columns;
    }

    public static final class PlanTimes {
        public static final String TABLE = "plan_times";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanTimesTable.columns;
    }

    public static final class PlanTimeExcludedCategories {
        public static final String TABLE = "plan_times_excluded_categories";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanTimeExcludedCategoriesTable.columns;
    }

    public static final class PlanTimeIncludedCategoryIds {
        public static final String TABLE = "plan_times_included_category_ids";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanTimeIncludedCategoryIdsTable.columns;
    }

    public static final class PlanTimeCategoryReminders {
        public static final String TABLE = "plan_time_category_reminders";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanTimeCategoryRemindersTable.columns;
    }

    public static final class PlanTimeMinistryTimeSplitTeamsAttributes {
        public static final String TABLE = "plan_time_ministry_time_split_teams_attributes";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanTimeMinistryTimeSplitTeamsAttributesTable.columns;
    }

    public static final class PlanTimeIncludedRegularServiceTimeIds {
        public static final String TABLE = "plan_time_included_regular_service_time_ids";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanTimeIncludedRegularServiceTimeIdsTable.columns;
    }

    public static final class Attachments {
        public static final String TABLE = "attachments";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = AttachmentsTable.COLUMNS;
    }

    public static final class PlanItemAttachments {
        public static final String TABLE = "plan_items_attachments";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PlanItemAttachmentsTable.columns;
    }

    public static final class Attendances {
        public static final String TABLE = "attendances";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = AttendancesTable.columns;
    }

    // ---------------------------------------------------------------------------------------------
    // People

    public static final class People {
        public static final String TABLE = "people";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PeopleTable.peopleColumns;
    }

    public static final class FilteredPeople {
        public static final String TABLE = "filtered_people";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = FilteredPeopleTable.filteredPeopleColumns;
    }

    public static final class PeopleFilters {
        public static final String TABLE = "people_filters";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PeopleFiltersTable.peopleFilterColumns;
    }

    /**
     * The people_view: the people the organization's people filter lets through.
     */
    public static final class PeopleWithFiltering {
        /**
         * Registered read-only. Writes to people, filtered_people and people_filters announce this
         * URI.
         */
        public static final String TABLE = "people_view";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PeopleView.columns;
    }

    public static final class ContactData {
        public static final String TABLE = "contact_data";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = ContactDataTable.contactDataColumns;
    }

    public static final class Addresses {
        public static final String TABLE = "addresses";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = AddressesTable.addressColumns;
    }

    public static final class PeopleContactAddresses {
        public static final String TABLE = "contact_data_addresses";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = ContactAddressTable.contactAddressColumns;
    }

    public static final class EmailAddresses {
        public static final String TABLE = "email_addresses";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = EmailAddressesTable.emailAddressColumns;
    }

    public static final class PeopleContactEmailAddresses {
        public static final String TABLE = "contact_data_email_addresses";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = ContactEmailAddressTable.contactEmailAddressColumns;
    }

    public static final class PhoneNumbers {
        public static final String TABLE = "phone_numbers";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PhoneNumbersTable.phoneNumberColumns;
    }

    public static final class Carriers {
        public static final String TABLE = "carriers";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = CarriersTable.carrierColumns;
    }

    public static final class PeopleContactPhoneNumbers {
        public static final String TABLE = "contact_data_phone_numbers";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = ContactPhoneNumberTable.contactPhoneNumberColumns;
    }

    public static final class PeoplePlans {
        public static final String TABLE = "people_plans";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PeoplePlansTable.columns;
    }

    public static final class AvailabilityConflicts {
        public static final String TABLE = "availability_conflicts";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = AvailabilityConflictsTable.availabilityConflictColumns;
    }

    public static final class AvailableSignups {
        public static final String TABLE = "available_signups";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = AvailableSignupsTable.availableSignupColumns;
    }

    public static final class SentMessages {
        public static final String TABLE = "sent_messages";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = SentMessagesTable.columns;
        /**
         * One row per message group (GROUP BY message_group_id), the columns a summary shows.
         */
        public static final Uri MESSAGE_GROUPS_CONTENT_URI = uriFor(TABLE + "/message_groups");
        /**
         * These names are sent to SQLite as written, together with GROUP BY message_group_id. Each
         * must be a column of sent_messages. For a column that is not aggregated, SQLite returns
         * the value from one row of each group.
         */
        public static final String[] MESSAGE_GROUPS_PROJECTION = {"_id", "message_group_id",
                "message_group_count", "message_group_subject", "sent_at", "read_at", "sort_order_index"};
    }

    public static final class ReceivedMessages {
        public static final String TABLE = "received_messages";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = ReceivedMessagesTable.receivedMessageColumns;
    }

    public static final class PersonPlanPersonCategories {
        public static final String TABLE = "person_plan_person_categories";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = PersonPlanPersonCategoriesTable.personPlanPersonCategoryColumns;
    }

    public static final class HouseholdMembers {
        public static final String TABLE = "household_members";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = HouseholdMembersTable.householdMemberColumns;
    }

    // ---------------------------------------------------------------------------------------------
    // Songs

    public static final class Songs {
        public static final String TABLE = "songs";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = SongsTable.columns;
        public static final String[] BASIC_PROJECTION = SongsTable.columns;
    }

    public static final class FilteredSongs {
        public static final String TABLE = "filtered_songs";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = FilteredSongsTable.columns;
    }

    public static final class SongsFilters {
        public static final String TABLE = "songs_filters";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = SongsFiltersTable.columns;
    }

    /**
     * The songs_view: the songs the organization's song filter lets through.
     */
    public static final class SongsWithFiltering {
        /**
         * Registered read-only. Writes to songs, filtered_songs and songs_filters announce this
         * URI.
         */
        public static final String TABLE = "songs_view";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] PROJECTION = SongsView.columns;
    }

    public static final class Arrangements {
        public static final String TABLE = "arrangements";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        public static final String[] BASIC_PROJECTION = ArrangementsTable.columns;
        public static final String[] FULL_PROJECTION = ArrangementsTable.columns;
    }

    public static final class Keys {
        public static final String TABLE = "keys";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        /**
         * This is the same Uri object as CONTENT_URI.
         */
        public static final Uri DIR_URI = CONTENT_URI;
        public static final String[] BASIC_PROJECTION = KeysTable.columns;
        public static final String[] FULL_PROJECTION = KeysTable.columns;
    }

    public static final class SongScheduledInstances {
        public static final String TABLE = "song_scheduled_instances";
        public static final Uri CONTENT_URI = uriFor(TABLE);
        /**
         * This is the same Uri object as CONTENT_URI.
         */
        public static final Uri DIR_URI = CONTENT_URI;
        public static final String[] PROJECTION = SongScheduledInstancesTable.columns;
    }

    // ---------------------------------------------------------------------------------------------
    // URI matching

    /**
     * One entry per URI path: the table or view it reads, whether it takes writes, the GROUP BY of
     * its queries and the other URIs whose readers must hear about its writes.
     */
    private static final class Target {
        /**
         * The table or view name that SQL statements use. It also sets the directory URI that
         * notifyWrite announces for row writes and the suffix of getType's MIME type.
         */
        final String table;
        /**
         * When false, insertInternal, updateInternal and deleteInternal throw before touching the
         * database.
         */
        final boolean writable;
        /**
         * Passed to SQLiteDatabase.query as GROUP BY. Only the message-groups entry sets it; every
         * other entry passes null.
         */
        final String groupBy;
        /**
         * Filled only during static initialization, by the static block and dependsOn, and read by
         * notifyWrite on each successful write.
         */
        final List<Uri> dependents = new ArrayList<>();

        Target(String table, boolean writable, String groupBy) {
            this.table = table;
            this.writable = writable;
            this.groupBy = groupBy;
        }
    }

    /**
     * NO_MATCH is the root code. A directory path's code is its index in TARGETS, and its row form
     * is that index plus ITEM_OFFSET.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Indexed by matcher code. The message-groups path is registered first, so it has code 0 and
     * its row form has code 10000; sent_messages has codes 1 and 10001.
     */
    private static final List<Target> TARGETS = new ArrayList<>();
    /**
     * Keeps the first target registered for each name. Only dependsOn reads it, to find which
     * target's writes should announce a view.
     */
    private static final Map<String, Target> TARGETS_BY_TABLE = new HashMap<>();

    /**
     * Row URIs (dir code + ITEM_OFFSET) select one row by _id.
     */
    private static final int ITEM_OFFSET = 10000;

    /**
     * The code is the list size before add, so it always equals the new entry's index, which is
     * what targetFor relies on. The "/#" pattern matches only a numeric segment, so "plans/7"
     * matches but "plans/abc" does not.
     */
    private static Target register(String path, String table, boolean writable, String groupBy) {
        Target target = new Target(table, writable, groupBy);
        int code = TARGETS.size();
        TARGETS.add(target);
        URI_MATCHER.addURI(AUTHORITY, path, code);
        URI_MATCHER.addURI(AUTHORITY, path + "/#", code + ITEM_OFFSET);
        // Without this check, a later registration of the same table would replace the first. The
        // sent_messages case is why the static block overwrites the entry explicitly.
        if (!TARGETS_BY_TABLE.containsKey(table)) {
            TARGETS_BY_TABLE.put(table, target);
        }
        return target;
    }

    /**
     * Shorthand for an ordinary table: the path equals the table name, writes are allowed and
     * there is no GROUP BY.
     */
    private static void table(String table) {
        register(table, table, true, null);
    }

    static {
        // A table left out of this list gets no URI, so targetFor throws IllegalArgumentException
        // for it. Naming it later in dependsOn would find no target and fail during class
        // initialization.
        String[] tables = {
                SavedLogins.TABLE, LinkedAccounts.TABLE, ResourceStatus.TABLE, OrganizationResource.TABLE,
                Organizations.TABLE, ServiceTypes.TABLE, RegularServiceTimes.TABLE,
                PlanPersonCategories.TABLE, CategoryPositions.TABLE, PlanItemNoteCategories.TABLE,
                PlanNoteCategories.TABLE, TeamLeaders.TABLE, PlanTemplates.TABLE,
                CustomFields.TABLE, Options.TABLE, Properties.TABLE,
                Medias.TABLE, FilteredMedias.TABLE, MediasFilters.TABLE, AudioPlayListItems.TABLE,
                MediaPlans.TABLE,
                Series.TABLE, Plans.TABLE, PlanItems.TABLE, PlanPeople.TABLE, PlanPositions.TABLE,
                PlanSignupSheetCategories.TABLE, PlanItemNotes.TABLE, PlanItemTimes.TABLE,
                PlanItemMedias.TABLE, PlanNotes.TABLE, PlanTimes.TABLE,
                PlanTimeExcludedCategories.TABLE, PlanTimeIncludedCategoryIds.TABLE,
                PlanTimeCategoryReminders.TABLE, PlanTimeMinistryTimeSplitTeamsAttributes.TABLE,
                PlanTimeIncludedRegularServiceTimeIds.TABLE, Attachments.TABLE,
                PlanItemAttachments.TABLE, Attendances.TABLE,
                People.TABLE, FilteredPeople.TABLE, PeopleFilters.TABLE, ContactData.TABLE,
                Addresses.TABLE, PeopleContactAddresses.TABLE, EmailAddresses.TABLE,
                PeopleContactEmailAddresses.TABLE, PhoneNumbers.TABLE, Carriers.TABLE,
                PeopleContactPhoneNumbers.TABLE, PeoplePlans.TABLE, AvailabilityConflicts.TABLE,
                AvailableSignups.TABLE, ReceivedMessages.TABLE,
                PersonPlanPersonCategories.TABLE, HouseholdMembers.TABLE,
                Songs.TABLE, FilteredSongs.TABLE, SongsFilters.TABLE, Arrangements.TABLE,
                Keys.TABLE, SongScheduledInstances.TABLE
        };
        // The message-groups path is registered before sent_messages so "sent_messages/#" does not
        // shadow it.
        register(SentMessages.TABLE + "/message_groups", SentMessages.TABLE, false, "message_group_id");
        // register kept the read-only message-groups target under "sent_messages" in
        // TARGETS_BY_TABLE, because it came first. The put below replaces it with this writable
        // target.
        Target sentMessages = register(SentMessages.TABLE, SentMessages.TABLE, true, null);
        TARGETS_BY_TABLE.put(SentMessages.TABLE, sentMessages);
        // Any write to sent_messages, by directory or by row, also announces the message-groups
        // URI, so grouped cursors reload.
        sentMessages.dependents.add(uriFor(SentMessages.TABLE + "/message_groups"));
        // Codes follow this order. The codes are used only inside this class, so reordering the
        // list is harmless, as long as the entries are registered before the dependsOn calls
        // below.
        for (String table : tables) {
            table(table);
        }
        // Views are registered read-only; a row form is registered for them too, which queries by
        // _id.
        register(PeopleWithFiltering.TABLE, PeopleWithFiltering.TABLE, false, null);
        register(SongsWithFiltering.TABLE, SongsWithFiltering.TABLE, false, null);
        register(MediasWithFiltering.TABLE, MediasWithFiltering.TABLE, false, null);
        register(PlanItemsWithDetail.TABLE, PlanItemsWithDetail.TABLE, false, null);

        // Writes to the tables a view selects from change what the view returns. The URIs are built
        // from the TABLE constants: this block may run while an inner class is still initializing.
        dependsOn(uriFor(PeopleWithFiltering.TABLE), People.TABLE, FilteredPeople.TABLE, PeopleFilters.TABLE);
        // These calls must come after all the registrations above. dependsOn looks each table up
        // in TARGETS_BY_TABLE, and a missing entry would throw inside the static initializer, so
        // the class would fail to load.
        dependsOn(uriFor(SongsWithFiltering.TABLE), Songs.TABLE, FilteredSongs.TABLE, SongsFilters.TABLE);
        dependsOn(uriFor(MediasWithFiltering.TABLE), Medias.TABLE, FilteredMedias.TABLE, MediasFilters.TABLE);
        dependsOn(uriFor(PlanItemsWithDetail.TABLE), PlanItems.TABLE, Arrangements.TABLE, Keys.TABLE);
        // A person's schedule watches its plan links (PersonSchedulePlansLiveData) and shows the plans rows.
        dependsOn(uriFor(PeoplePlans.TABLE), Plans.TABLE);
    }

    /**
     * Attaches viewUri to each named table's target. Notification is one level only: notifyWrite
     * announces a target's own dependents but not the dependents of those URIs in turn.
     */
    private static void dependsOn(Uri viewUri, String... tables) {
        for (String table : tables) {
            TARGETS_BY_TABLE.get(table).dependents.add(viewUri);
        }
    }

    /**
     * Every public entry point calls this first, so an unknown path fails before any database
     * work. The remainder strips the row offset; for example, code 10001 % 10000 = 1 resolves to
     * the sent_messages target.
     */
    private static Target targetFor(Uri uri) {
        int code = URI_MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TARGETS.get(code % ITEM_OFFSET);
    }

    /**
     * NO_MATCH is -1, so an unmatched URI counts as a directory here. targetFor has already
     * rejected such URIs on every path that calls this.
     */
    private static boolean isItemUri(Uri uri) {
        return URI_MATCHER.match(uri) >= ITEM_OFFSET;
    }

    /**
     * For a row URI, narrows the selection to that row's _id (given first in itemSelectionArgs).
     */
    private static String itemSelection(Uri uri, String selection) {
        // Example: selection "title=?" on plans/7 becomes "_id=? AND (title=?)". The parentheses
        // stop an OR in the caller's selection from bypassing the _id condition.
        if (!isItemUri(uri)) {
            return selection;
        }
        String idSelection = "_id=?";
        return TextUtils.isEmpty(selection) ? idSelection : idSelection + " AND (" + selection + ")";
    }

    /**
     * The _id argument goes first so it lines up with the leading "_id=?" from itemSelection.
     * parseId reads the last path segment, which the "/#" pattern guarantees is numeric. Example:
     * plans/7 with ["x"] gives ["7", "x"].
     */
    private static String[] itemSelectionArgs(Uri uri, String[] selectionArgs) {
        if (!isItemUri(uri)) {
            return selectionArgs;
        }
        String[] idArgs = {String.valueOf(ContentUris.parseId(uri))};
        return selectionArgs == null ? idArgs : DatabaseUtils.appendSelectionArgs(idArgs, selectionArgs);
    }

    private void notifyWrite(Uri uri, Target target) {
        addChangedUri(isItemUri(uri) ? Uri.withAppendedPath(BASE_CONTENT_URI, target.table) : uri);
        for (Uri dependent : target.dependents) {
            addChangedUri(dependent);
        }
    }

    /**
     * Removes the "&lt;table&gt;.insert_if_needed_key" entry (it is no column) and says whether
     * there was one.
     */
    private static boolean removeInsertIfNeededKey(ContentValues values) {
        // The loop runs over a copy of the keys, so entries can be removed from values during it.
        // Every key with the suffix is removed, not just the first.
        boolean found = false;
        for (String key : new ArrayList<>(values.keySet())) {
            if (key.endsWith(INSERT_IF_NEEDED_SUFFIX)) {
                values.remove(key);
                found = true;
            }
        }
        return found;
    }

    /**
     * Matches only a trailing "LIMIT n" or "LIMIT n OFFSET m", in any letter case. \b keeps it
     * from matching inside a longer word. Any other form, such as "LIMIT 50, 25", stays in the
     * sort order as written.
     */
    private static final Pattern LIMIT_PATTERN = Pattern.compile(
            "(?i)\\s*\\bLIMIT\\s+(\\d+)(?:\\s+OFFSET\\s+(\\d+))?\\s*$");

    // ---------------------------------------------------------------------------------------------
    // ContentProvider

    @Override
    public String getType(Uri uri) {
        // Example: the plans directory gives
        // "vnd.android.cursor.dir/vnd.com.elrinix.PlanningCenter.pco.plans", and plans/7 gives the
        // same suffix after "vnd.android.cursor.item".
        Target target = targetFor(uri);
        String base = isItemUri(uri) ? "vnd.android.cursor.item" : "vnd.android.cursor.dir";
        return base + "/vnd." + AUTHORITY + "." + target.table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Resolved before the sort order is parsed, so an unknown URI throws even when sortOrder
        // is malformed.
        Target target = targetFor(uri);
        // Paging arrives appended to the sort order ("title ASC LIMIT 25 OFFSET 50"); it is split
        // off into the query's limit ("50,25").
        String orderBy = sortOrder;
        String limit = null;
        if (sortOrder != null) {
            Matcher matcher = LIMIT_PATTERN.matcher(sortOrder);
            if (matcher.find()) {
                // SQLite's "offset,count" form. Example: "title ASC LIMIT 25 OFFSET 50" gives
                // group(1) = 25 and group(2) = 50, so the limit is "50,25". With "title ASC LIMIT
                // 25", group(2) is null and the limit is "25".
                limit = matcher.group(2) != null ? matcher.group(2) + "," + matcher.group(1) : matcher.group(1);
                // This keeps only what comes before the match: "title ASC LIMIT 25" leaves "title
                // ASC".
                orderBy = sortOrder.substring(0, matcher.start()).trim();
                // A sort order of just "LIMIT 25" leaves an empty string. It becomes null so no
                // ORDER BY clause is emitted.
                if (orderBy.isEmpty()) {
                    orderBy = null;
                }
            }
        }
        // Reads open the helper's readable database, while the write methods use the inherited
        // database field.
        SQLiteDatabase db = getOpenHelper().getReadableDatabase();
        // HAVING is always null. groupBy is non-null only for the message-groups path, whose one
        // row per group comes from this clause.
        Cursor cursor = db.query(target.table, projection, itemSelection(uri, selection), itemSelectionArgs(uri, selectionArgs),
                target.groupBy, null, orderBy, limit);
        // The cursor watches the exact request URI. For directory writes that is also what
        // notifyWrite announces, and for views it is the URI that dependsOn registered.
        if (cursor != null && getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insertInternal(Uri uri, ContentValues values, boolean callerIsSyncAdapter) {
        // For a row URI, the id in the path is ignored: the insert neither reads it nor adds it to
        // the values.
        Target target = targetFor(uri);
        if (!target.writable) {
            throw new UnsupportedOperationException("Read-only URI " + uri);
        }
        // Works on a copy, so the caller's ContentValues keeps its marker key; a null argument
        // becomes an empty set.
        ContentValues insertValues = values != null ? new ContentValues(values) : new ContentValues();
        // The marker is not a column, so leaving it in would make the insert fail.
        removeInsertIfNeededKey(insertValues);
        long rowId = database.insert(target.table, null, insertValues);
        // SQLiteDatabase.insert returns -1 on failure; the method then returns null and announces
        // nothing.
        if (rowId < 0) {
            return null;
        }
        notifyWrite(uri, target);
        return ContentUris.withAppendedId(Uri.withAppendedPath(BASE_CONTENT_URI, target.table), rowId);
    }

    @Override
    public int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean callerIsSyncAdapter) {
        Target target = targetFor(uri);
        if (!target.writable) {
            throw new UnsupportedOperationException("Read-only URI " + uri);
        }
        // This copy keeps the marker in the caller's ContentValues while it is removed here.
        ContentValues updateValues = new ContentValues(values);
        boolean insertIfNeeded = removeInsertIfNeededKey(updateValues);
        // For a row URI, the update is limited to that _id, combined with the caller's selection.
        int count = database.update(target.table, updateValues, itemSelection(uri, selection), itemSelectionArgs(uri, selectionArgs));
        // The inserted row holds only the columns in values. The selection and a row URI's _id are
        // not applied, so the caller must put the key columns in values for the new row to match
        // next time.
        if (count == 0 && insertIfNeeded) {
            // No row matched: the upsert inserts it.
            if (database.insert(target.table, null, updateValues) >= 0) {
                // An upsert reports 1 when its insert succeeds. If the insert fails, the count
                // stays 0 and nothing is announced.
                count = 1;
            }
        }
        // No matching rows means no notification, so observers do not reload for a no-op.
        if (count > 0) {
            notifyWrite(uri, target);
        }
        return count;
    }

    @Override
    public int deleteInternal(Uri uri, String selection, String[] selectionArgs, boolean callerIsSyncAdapter) {
        Target target = targetFor(uri);
        if (!target.writable) {
            throw new UnsupportedOperationException("Read-only URI " + uri);
        }
        // With a null selection on a directory URI, every row of the table is deleted; a row URI
        // limits the delete to that _id.
        int count = database.delete(target.table, itemSelection(uri, selection), itemSelectionArgs(uri, selectionArgs));
        // Only a delete that removed rows announces the table and its dependents.
        if (count > 0) {
            notifyWrite(uri, target);
        }
        return count;
    }
}
