/*
 * Owns the single on-device SQLite database file and defines how its schema is built, opened and
 * rebuilt. getInstance hands out one shared helper. getReadableDatabase and getWritableDatabase
 * count each handle in a static counter, and close only shuts the connection when that count
 * returns to zero. onOpen turns on write-ahead logging and, for writable handles, foreign key
 * enforcement. onCreate asks each table class, each view class and the audio attachment cache to
 * create its own objects in a fixed order. onUpgrade takes them down in roughly the reverse order
 * and then calls onCreate again.
 */
package com.elrinix.pco.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.content.attachments.tables.AttachmentsTable;
import com.elrinix.pco.content.login.tables.SavedLoginsTable;
import com.elrinix.pco.content.media.tables.AudioPlayListItemsTable;
import com.elrinix.pco.content.media.tables.FilteredMediasTable;
import com.elrinix.pco.content.media.tables.MediaPropertiesTable;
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
import com.elrinix.pco.content.people.tables.CommunicationsTable;
import com.elrinix.pco.content.people.tables.ContactAddressTable;
import com.elrinix.pco.content.people.tables.ContactDataTable;
import com.elrinix.pco.content.people.tables.ContactEmailAddressTable;
import com.elrinix.pco.content.people.tables.ContactPhoneNumberTable;
import com.elrinix.pco.content.people.tables.EmailAddressesTable;
import com.elrinix.pco.content.people.tables.EmailsTable;
import com.elrinix.pco.content.people.tables.FilteredPeopleTable;
import com.elrinix.pco.content.people.tables.HouseholdMembersTable;
import com.elrinix.pco.content.people.tables.PeopleFiltersTable;
import com.elrinix.pco.content.people.tables.PeopleTable;
import com.elrinix.pco.content.people.tables.PersonPlanPersonCategoriesTable;
import com.elrinix.pco.content.people.tables.PersonPropertiesTable;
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
import com.elrinix.pco.content.songs.tables.ArrangmentPropertiesTable;
import com.elrinix.pco.content.songs.tables.FilteredSongsTable;
import com.elrinix.pco.content.songs.tables.KeysTable;
import com.elrinix.pco.content.songs.tables.SongPropertiesTable;
import com.elrinix.pco.content.songs.tables.SongScheduledInstancesTable;
import com.elrinix.pco.content.songs.tables.SongsFiltersTable;
import com.elrinix.pco.content.songs.tables.SongsTable;
import com.elrinix.pco.content.songs.views.SongsView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles creating and upgrading the SQLite database tables
 * The database version is 108
 */
public class PlanningCenterOnlineSQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = "com.elrinix.pco.database.PlanningCenterOnlineSQLiteHelper";

    /**
     * Lazily created by getInstance and reused for the rest of the process, so every caller shares
     * this one helper and its single underlying SQLiteDatabase.
     */
    public static PlanningCenterOnlineSQLiteHelper instance;
    /**
     * Supplied by CacheFactory in the constructor. Its onCreate and onUpgrade are called from this
     * helper, so its tables live in this same database file and follow this helper's version.
     */
    private AudioAttachmentCache audioAttachmentCache;

    /**
     * Static, so it counts handles across the whole process rather than per helper object. Each
     * getReadableDatabase or getWritableDatabase call raises it and each close lowers it; close
     * uses it to decide when to really shut down.
     */
    private static AtomicInteger openReferences = new AtomicInteger();

    /**
     * Must match the version passed to the superclass constructor, which is also 108. Raising the
     * schema version means changing both so callers and SQLiteOpenHelper agree.
     */
    public static int getVersion() {
        return 108;
    }

    /**
     * Synchronized so two threads calling at once cannot each build a helper. Only the application
     * context is kept, so the shared helper does not hold on to the activity or service that first
     * asked for it. Later calls ignore their ctx argument and return the existing helper.
     */
    public static synchronized PlanningCenterOnlineSQLiteHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new PlanningCenterOnlineSQLiteHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * The 108 passed here makes SQLiteOpenHelper call onCreate on a new file, or onUpgrade when
     * the stored version is lower. The null cursor factory means default cursors. The constructor
     * is protected, so outside code goes through getInstance.
     */
    protected PlanningCenterOnlineSQLiteHelper(Context context) {
        super(context, "planningcenteronline.db", null, 108);
        audioAttachmentCache = CacheFactory.getInstance().getAudioAttachmentCache();
    }

    /**
     * Write-ahead logging lets readers run alongside a writer on the same file. The call needs API
     * level 11, which the annotation declares. This is invoked from onOpen on every open, not by
     * the framework itself.
     */
    @TargetApi(11)
    protected void configure(SQLiteDatabase db) {
        db.enableWriteAheadLogging();
    }

    /**
     * Reference-counted close. With two handles taken (count 2), the first close drops the count
     * to 1 and leaves the database open for the other holder. The second close drops it to 0 and
     * actually closes it.
     */
    @Override public synchronized void close() {
        if (openReferences.decrementAndGet() == 0) {
            super.close();
        }
    }

    /**
     * Counts the handle before delegating, so each database returned here must be paired with one
     * close call.
     */
    @Override public SQLiteDatabase getReadableDatabase() {
        openReferences.incrementAndGet();
        return super.getReadableDatabase();
    }

    /**
     * Uses the same counter as getReadableDatabase, so readable and writable handles are counted
     * together.
     */
    @Override public SQLiteDatabase getWritableDatabase() {
        openReferences.incrementAndGet();
        return super.getWritableDatabase();
    }

    /**
     * Called by SQLiteOpenHelper when the file has no schema yet, and again at the end of
     * onUpgrade. Organization, login and resource tables come first, then the audio attachment
     * cache and media tables, then plans, people and songs. This order is the reverse of the drops
     * in onUpgrade, so a new table needs a matching place in both methods.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        SavedLoginsTable.createTable(db);
        LinkedAccountsTable.createTable(db);
        ResourceStatusTable.createTable(db);
        OrganizationResourceTable.createTable(db);
        CustomFieldsTable.createTable(db);
        OptionsTable.createTable(db);
        OrganizationsTable.createTable(db);
        ServiceTypesTable.createTable(db);
        RegularServiceTimesTable.createTable(db);
        PlanPersonCategoriesTable.createTable(db);
        CategoryPositionsTable.createTable(db);
        PlanItemNoteCategoriesTable.createTable(db);
        PlanNoteCategoriesTable.createTable(db);
        TeamLeadersTable.createTable(db);
        PlanTemplatesTable.createTable(db);
        // The cache creates its own tables here, between the organization tables and the media
        // tables. onUpgrade calls its counterpart at the matching point.
        audioAttachmentCache.onCreate(db);
        MediasTable.createTable(db);
        FilteredMediasTable.createTable(db);
        MediasFiltersTable.createTable(db);
        MediaPropertiesTable.createTable(db);
        AudioPlayListItemsTable.createTable(db);

        SeriesTable.createTable(db);
        PlansTable.createTable(db);
        PlanItemsTable.createTable(db);
        PlanPeopleTable.createTable(db);
        PlanPositionsTable.createTable(db);
        PlanSignupSheetCategoriesTable.createTable(db);
        PlanItemNotesTable.createTable(db);
        PlanItemTimesTable.createTable(db);
        PlanItemMediasTable.createTable(db);
        PlanNotesTable.createTable(db);
        PlanTimesTable.createTable(db);
        PlanTimeExcludedCategoriesTable.createTable(db);
        PlanTimeIncludedCategoryIdsTable.createTable(db);
        PlanTimeCategoryRemindersTable.createTable(db);
        PlanTimeMinistryTimeSplitTeamsAttributesTable.createTable(db);
        PlanTimeIncludedRegularServiceTimeIdsTable.createTable(db);
        MediaPlansTable.createTable(db);
        AttachmentsTable.createTable(db);
        PropertiesTable.createTable(db);
        PlanItemAttachmentsTable.createTable(db);
        AttendancesTable.createTable(db);
        PeopleTable.createTable(db);
        FilteredPeopleTable.createTable(db);
        PeopleFiltersTable.createTable(db);
        ContactDataTable.createTable(db);
        AddressesTable.createTable(db);
        ContactAddressTable.createTable(db);
        EmailAddressesTable.createTable(db);
        ContactEmailAddressTable.createTable(db);
        PhoneNumbersTable.createTable(db);
        CarriersTable.createTable(db);
        ContactPhoneNumberTable.createTable(db);
        CommunicationsTable.createTable(db);
        EmailsTable.createTable(db);
        PeoplePlansTable.createTable(db);
        AvailabilityConflictsTable.createTable(db);
        AvailableSignupsTable.createTable(db);
        PersonPropertiesTable.createTable(db);
        SentMessagesTable.createTable(db);
        ReceivedMessagesTable.createTable(db);
        PersonPlanPersonCategoriesTable.createTable(db);
        HouseholdMembersTable.createTable(db);
        SongsTable.createTable(db);
        FilteredSongsTable.createTable(db);
        SongsFiltersTable.createTable(db);
        SongPropertiesTable.createTable(db);
        ArrangementsTable.createTable(db);
        ArrangmentPropertiesTable.createTable(db);
        KeysTable.createTable(db);
        SongScheduledInstancesTable.createTable(db);

        // Views are built last, after every table exists, and onUpgrade drops them first.
        PlanItemsView.createView(db);
        PeopleView.createView(db);
        SongsView.createView(db);
        MediasView.createView(db);
    }

    /**
     * Runs on each open, after onCreate or onUpgrade when either is needed. Foreign key
     * enforcement is a per-connection setting in SQLite and is off by default, so it has to be
     * switched on at every open rather than once in onCreate.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        configure(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Called when the stored version is below 108. For example, an upgrade from 107 passes 107 and
     * 108 to every drop and upgrade call below. Afterwards onCreate runs the full creation
     * sequence at the new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Views are dropped before any table, in the reverse of their creation order in onCreate.
        MediasView.dropView(db, oldVersion, newVersion);
        SongsView.dropView(db, oldVersion, newVersion);
        PeopleView.dropView(db, oldVersion, newVersion);
        PlanItemsView.dropView(db, oldVersion, newVersion);
        SongScheduledInstancesTable.dropTable(db, oldVersion, newVersion);
        KeysTable.dropTable(db, oldVersion, newVersion);
        ArrangmentPropertiesTable.dropTable(db, oldVersion, newVersion);
        ArrangementsTable.dropTable(db, oldVersion, newVersion);
        SongPropertiesTable.dropTable(db, oldVersion, newVersion);
        SongsFiltersTable.dropTable(db, oldVersion, newVersion);
        FilteredSongsTable.dropTable(db, oldVersion, newVersion);
        SongsTable.dropTable(db, oldVersion, newVersion);
        HouseholdMembersTable.dropTable(db, oldVersion, newVersion);
        PersonPlanPersonCategoriesTable.dropTable(db, oldVersion, newVersion);
        ReceivedMessagesTable.dropTable(db, oldVersion, newVersion);
        SentMessagesTable.dropTable(db, oldVersion, newVersion);
        PersonPropertiesTable.dropTable(db, oldVersion, newVersion);
        AvailableSignupsTable.dropTable(db, oldVersion, newVersion);
        AvailabilityConflictsTable.dropTable(db, oldVersion, newVersion);
        PeoplePlansTable.dropTable(db, oldVersion, newVersion);
        EmailsTable.dropTable(db, oldVersion, newVersion);
        CommunicationsTable.dropTable(db, oldVersion, newVersion);
        ContactPhoneNumberTable.dropTable(db, oldVersion, newVersion);
        CarriersTable.dropTable(db, oldVersion, newVersion);
        PhoneNumbersTable.dropTable(db, oldVersion, newVersion);
        ContactEmailAddressTable.dropTable(db, oldVersion, newVersion);
        EmailAddressesTable.dropTable(db, oldVersion, newVersion);
        ContactAddressTable.dropTable(db, oldVersion, newVersion);
        AddressesTable.dropTable(db, oldVersion, newVersion);
        ContactDataTable.dropTable(db, oldVersion, newVersion);
        PeopleFiltersTable.dropTable(db, oldVersion, newVersion);
        FilteredPeopleTable.dropTable(db, oldVersion, newVersion);
        PeopleTable.dropTable(db, oldVersion, newVersion);
        AttendancesTable.dropTable(db, oldVersion, newVersion);
        PlanItemAttachmentsTable.dropTable(db, oldVersion, newVersion);
        PropertiesTable.dropTable(db, oldVersion, newVersion);
        AttachmentsTable.dropTable(db, oldVersion, newVersion);
        MediaPlansTable.dropTable(db, oldVersion, newVersion);
        PlanTimeIncludedRegularServiceTimeIdsTable.dropTable(db, oldVersion, newVersion);
        PlanTimeMinistryTimeSplitTeamsAttributesTable.dropTable(db, oldVersion, newVersion);
        PlanTimeCategoryRemindersTable.dropTable(db, oldVersion, newVersion);
        PlanTimeIncludedCategoryIdsTable.dropTable(db, oldVersion, newVersion);
        PlanTimeExcludedCategoriesTable.dropTable(db, oldVersion, newVersion);
        PlanTimesTable.dropTable(db, oldVersion, newVersion);
        PlanNotesTable.dropTable(db, oldVersion, newVersion);
        PlanItemMediasTable.dropTable(db, oldVersion, newVersion);
        PlanItemTimesTable.dropTable(db, oldVersion, newVersion);
        PlanItemNotesTable.dropTable(db, oldVersion, newVersion);
        PlanSignupSheetCategoriesTable.dropTable(db, oldVersion, newVersion);
        PlanPositionsTable.dropTable(db, oldVersion, newVersion);
        PlanPeopleTable.dropTable(db, oldVersion, newVersion);
        PlanItemsTable.dropTable(db, oldVersion, newVersion);
        PlansTable.dropTable(db, oldVersion, newVersion);
        SeriesTable.dropTable(db, oldVersion, newVersion);
        // The media tables, the audio attachment cache and saved logins go through upgradeTable or
        // onUpgrade here instead of dropTable. onCreate at the end still calls createTable on
        // them, so a change to either method in these classes needs checking against the other.
        AudioPlayListItemsTable.upgradeTable(db, oldVersion, newVersion);
        MediaPropertiesTable.upgradeTable(db, oldVersion, newVersion);
        MediasFiltersTable.upgradeTable(db, oldVersion, newVersion);
        FilteredMediasTable.upgradeTable(db, oldVersion, newVersion);
        MediasTable.upgradeTable(db, oldVersion, newVersion);
        audioAttachmentCache.onUpgrade(db, oldVersion, newVersion);
        PlanTemplatesTable.dropTable(db, oldVersion, newVersion);
        TeamLeadersTable.dropTable(db, oldVersion, newVersion);
        PlanNoteCategoriesTable.dropTable(db, oldVersion, newVersion);
        PlanItemNoteCategoriesTable.dropTable(db, oldVersion, newVersion);
        CategoryPositionsTable.dropTable(db, oldVersion, newVersion);
        PlanPersonCategoriesTable.dropTable(db, oldVersion, newVersion);
        RegularServiceTimesTable.dropTable(db, oldVersion, newVersion);
        ServiceTypesTable.dropTable(db, oldVersion, newVersion);
        OrganizationsTable.dropTable(db, oldVersion, newVersion);
        OptionsTable.dropTable(db, oldVersion, newVersion);
        CustomFieldsTable.dropTable(db, oldVersion, newVersion);
        OrganizationResourceTable.dropTable(db, oldVersion, newVersion);
        ResourceStatusTable.dropTable(db, oldVersion, newVersion);
        LinkedAccountsTable.dropTable(db, oldVersion, newVersion);
        SavedLoginsTable.upgradeTable(db, oldVersion, newVersion);
        // Rebuilds the schema by running the same creation sequence as a fresh install, views
        // included.
        onCreate(db);
    }


}
