/*
 * Stores organizations in two places: the current organization's key settings in default
 * SharedPreferences, and full organization rows in the app's content provider. saveOrganization
 * writes the preference values first. It then applies one provider batch that updates the row
 * keyed by id with an insert-if-needed flag, optionally followed by service type operations from
 * the injected ServiceTypesDataHelper. The append methods either add their update to a caller's
 * batch, which the caller must then apply, or build and apply their own batch when given null.
 * Reads come back either as a provider row through readOrganization or as the preference values
 * through getCurrentOrganization, each preference falling back to its own default.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.loaders.CurrentOrganizationIsBetaLoader;
import com.elrinix.pco.models.organization.Organization;

import java.util.ArrayList;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * Content Provider implementation for {@link OrganizationDataHelper}
 */
public class ContentProviderOrganizationDataHelper extends BaseContentProviderDataHelper
        implements OrganizationDataHelper {

    /**
     * Log tag for the batch failures that the save methods catch and log.
     */
    private static final String TAG6 = ContentProviderOrganizationDataHelper.class.getCanonicalName();

    /**
     * Supplies the service type operations that saveOrganization appends to its own batch when
     * loadServiceTypes is true.
     */
    private ServiceTypesDataHelper serviceTypesDataHelper;


    public ContentProviderOrganizationDataHelper(ServiceTypesDataHelper serviceTypesDataHelper) {
        this.serviceTypesDataHelper = serviceTypesDataHelper;
    }

    /**
     * Maps every persisted Organization property to its column. The id column is added only when
     * insertIfNeeded is true, so the values carry the row key as well as its data; every caller in
     * this class passes true.
     */
    private ContentValues buildValues(Organization organization, boolean insertIfNeeded) {
        ContentValues values = new ContentValues();
        if (insertIfNeeded) {
            values.put("id", organization.getId());
        }
        values.put("beta", organization.isBeta());
        values.put("name", organization.getName());
        values.put("owner_name", organization.getOwnerName());
        values.put("music_stand_enabled", organization.isMusicStandEnabled());
        values.put("projector_enabled", organization.isProjectorEnabled());
        values.put("ccli_connected", organization.isCcliConnected());
        values.put("secret", organization.getSecret());
        values.put("date_format", organization.getDateFormat());
        values.put("twenty_four_hour_time", organization.isTwentyFourHourTime());
        values.put("total_songs", organization.getTotalSongs());
        values.put("total_people", organization.getTotalPeople());
        values.put("time_zone", organization.getTimeZone());
        values.put("legacy_id", organization.getLegacyId());
        values.put("people_allowed", organization.getPeopleAllowed());
        values.put("people_remaining", organization.getPeopleRemaining());
        values.put("rehearsal_mix_enabled", organization.isRehearsalMixEnabled());
        return values;
    }

    /**
     * Writes only the name, and only when it is non-null, so an update leaves every other column
     * of the row as it was.
     */
    private ContentValues buildNameValues(Organization organization, boolean insertIfNeeded) {
        ContentValues values = new ContentValues();
        if (insertIfNeeded) {
            values.put("id", organization.getId());
        }
        if (organization.getName() != null) {
            values.put("name", organization.getName());
        }
        return values;
    }

    /**
     * Holds nothing but the id, and that only when insertIfNeeded is true; with false the values
     * would be empty.
     */
    private ContentValues buildIdValues(int organizationId, boolean insertIfNeeded) {
        ContentValues values = new ContentValues();
        if (insertIfNeeded) {
            values.put("id", organizationId);
        }
        return values;
    }

    /**
     * getCurrentOrganizationId reads this key back with -1 as its default. apply() updates the
     * in-memory preferences at once and writes to disk in the background, so observers notified on
     * the next line already see the new id.
     */
    private void saveCurrentOrgId(Context context, int organizationId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("com.elrinix.pco.organization.current_saved_org", organizationId);
        editor.apply();

        // Let linked account observers know the current organization changed
        context.getContentResolver().notifyChange(PCOContentProvider.LinkedAccounts.CONTENT_URI, null);
    }

    /**
     * Stored under its own key; getOrganizationLegacyId returns 0 when nothing was ever saved
     * here.
     */
    private void saveCurrentOrgLegacyId(Context context, int organizationId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("com.elrinix.pco.organization.current_saved_org_legacy_id", organizationId);
        editor.apply();
    }

    /**
     * Passing a null name to putString removes the key, so getOrganizationName then returns its
     * default empty string.
     */
    private void saveCurrentOrgName(Context context, String name) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("com.elrinix.pco.organization.current_saved_org_name", name);
        editor.apply();
    }

    private void saveCurrentOrgRehearsalMixEnabled(Context context, boolean isRehearsalMixEnabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("com.elrinix.pco.organization.current_org_rehearsal_mix_enabled", isRehearsalMixEnabled);
        editor.apply();
    }

    private void saveCurrentOrgDateFormat(Context context, int dateFormat) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("com.elrinix.pco.organization.current_org_date_format", dateFormat);
        editor.apply();
    }

    /**
     * Public, unlike the other preference setters, so the beta flag can be set without a full
     * saveOrganization; isOrganizationBeta reads it back with false as its default.
     */
    public void saveCurrentOrgBeta(Context context, boolean isBeta) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("com.elrinix.pco.organization.current_beta", isBeta);
        editor.apply();
    }

    /**
     * As with the name, a null time zone removes the key, and getOrganizationTimeZone then returns
     * "" rather than null.
     */
    private void saveCurrentOrgTimeZone(Context context, String timeZone) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("com.elrinix.pco.organization.current_org_time_zone", timeZone);
        editor.apply();
    }

    private void saveCurrentOrgTwentyFourHourTime(Context context, boolean twentyFourHourTime) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("com.elrinix.pco.organization.current_org_24_hour", twentyFourHourTime);
        editor.apply();
    }

    /**
     * Loads the row whose id matches, with no sort order; the loader's cursor has no rows if no
     * organization with this id is stored.
     */
    @Override
    public Loader<Cursor> createOrganizationCursorLoader(int id,
                                             Context context) {
        String selection = "id=?";
        String[] selectionArgs = new String[]{Integer.toString(id)};
        return new CursorLoader(context,
                PCOContentProvider.Organizations.CONTENT_URI, PCOContentProvider.Organizations.PROJECTION,
                selection, selectionArgs, null);
    }

    @Override
    public void saveOrganization(Organization organization, boolean loadServiceTypes, Context context) {

        // A null organization is ignored: neither preferences nor the provider are written.
        if (organization != null) {
            // Save current organization information
            saveCurrentOrgId(context, organization.getId());
            // Each setter applies its own editor, so these are separate edits. All of them run
            // before the provider batch, so the preferences hold the new organization even if the
            // batch below fails.
            saveCurrentOrgBeta(context, organization.isBeta());
            saveCurrentOrgName(context, organization.getName());
            saveCurrentOrgTwentyFourHourTime(context, organization.isTwentyFourHourTime());
            saveCurrentOrgDateFormat(context, organization.getDateFormat());
            saveCurrentOrgTimeZone(context, organization.getTimeZone());
            saveCurrentOrgLegacyId(context, organization.getLegacyId());
            saveCurrentOrgRehearsalMixEnabled(context, organization.isRehearsalMixEnabled());

            // Save organization in provider
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ContentValues values = buildValues(organization, true);
            // Adds the insert-if-needed flag key to the same values, next to the id that
            // buildValues put there, matching the other save paths in this package.
            values.put("organizations.insert_if_needed_key", true);
            String selection = "id=?";
            String[] selectionArgs = new String[]{Integer.toString(organization.getId())};
            addUpdateOperation(ops, PCOContentProvider.Organizations.CONTENT_URI,
                    selection, selectionArgs, values);

            // Service type operations go into the same list, so they are applied by the single
            // applyBatch call after the organization update.
            if (loadServiceTypes) {
                // Append the service types to the same batch
                serviceTypesDataHelper.buildServiceTypesSaveOps(organization.getServiceTypes(), organization.getId(), ops, context);

            }

            // Both exception types are only logged, so the caller gets no sign that the batch
            // failed while the preferences already hold the new values.
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(TAG6, "Error saving organization", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG6, "Error saving organization", e);
            }

        }
    }

    @Override
    public int getOrganizationLegacyId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("com.elrinix.pco.organization.current_saved_org_legacy_id", 0);
    }

    /**
     * Returns null when no row has this id; the cursor is closed on both paths before returning.
     */
    @Override
    public Organization getOrganization(int id, Context context) {
        Organization organization = null;
        String selection = "id=?";
        String[] selectionArgs = new String[]{Integer.toString(id)};
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Organizations.CONTENT_URI,
                PCOContentProvider.Organizations.PROJECTION,
                selection,
                selectionArgs,
                null);
        if (moveCursorToFirst(cursor)) {
            organization = readOrganization(cursor);
        }
        closeCursor(cursor);
        return organization;
    }

    /**
     * @param ops          data ops. If <code>null</code> then one is created and saved
     */
    @Override
    public void appendOrganizationOperations(Organization organization,
                                        ArrayList<ContentProviderOperation> ops,
                                        Context context) {
        // With a null organization nothing is appended or applied, even when ops was null.
        if (organization != null) {
            boolean apply = false;
            // A null list means there is no caller batch, so a new one is made and applied here;
            // with a given list the update is only appended, and the caller must apply that list.
            if (ops == null) {
                ops = new ArrayList<>();
                apply = true;
            }

            // Only id and name are written. For example, organization 12 with a null name gives
            // values holding just id 12 and the flag, so existing columns of row 12 stay
            // unchanged.
            ContentValues values = buildNameValues(organization, true);
            values.put("organizations.insert_if_needed_key", true);
            String selection = "id=?";
            String[] selectionArgs = new String[]{Integer.toString(organization.getId())};
            addUpdateOperation(ops, PCOContentProvider.Organizations.CONTENT_URI,
                    selection, selectionArgs, values);
            if (apply) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
                } catch (RemoteException e) {
                    Log.e(TAG6, "Error saving plan organization", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG6, "Error saving plan organization", e);
                }
            }
        }
    }

    @Override
    public boolean isOrganizationBeta(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.elrinix.pco.organization.current_beta", false);
    }


    @Override
    public CurrentOrganizationIsBetaLoader createCurrentOrganizationIsBetaLoader(Context context) {
        return new CurrentOrganizationIsBetaLoader(context, this);
    }

    @Override
    public boolean isOrganizationTwentyFourHourTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.elrinix.pco.organization.current_org_24_hour", false);
    }

    /**
     * Reads the cursor's current row, so the caller must have moved it onto a row first.
     * getColumnIndexOrThrow throws IllegalArgumentException if the projection lacks any of these
     * columns. Integer flags count as true only when equal to 1, so a stored 2 reads as false.
     */
    @Override
    public Organization readOrganization(Cursor cursor) {
        Organization organization = new Organization();
        organization.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        organization.setBeta(cursor.getInt(cursor.getColumnIndexOrThrow("beta")) == 1);
        organization.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        organization.setOwnerName(cursor.getString(cursor.getColumnIndexOrThrow("owner_name")));
        organization.setMusicStandEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("music_stand_enabled")) == 1);
        organization.setProjectorEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("projector_enabled")) == 1);
        organization.setCcliConnected(cursor.getInt(cursor.getColumnIndexOrThrow("ccli_connected")) == 1);
        organization.setSecret(cursor.getInt(cursor.getColumnIndexOrThrow("secret")));
        organization.setDateFormat(cursor.getInt(cursor.getColumnIndexOrThrow("date_format")));
        organization.setTwentyFourHourTime(cursor.getInt(cursor.getColumnIndexOrThrow("twenty_four_hour_time")) == 1);
        organization.setTotalSongs(cursor.getInt(cursor.getColumnIndexOrThrow("total_songs")));
        organization.setTotalPeople(cursor.getInt(cursor.getColumnIndexOrThrow("total_people")));
        organization.setTimeZone(cursor.getString(cursor.getColumnIndexOrThrow("time_zone")));
        organization.setLegacyId(cursor.getInt(cursor.getColumnIndexOrThrow("legacy_id")));
        organization.setPeopleAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("people_allowed")));
        organization.setPeopleRemaining(cursor.getInt(cursor.getColumnIndexOrThrow("people_remaining")));
        organization.setRehearsalMixEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("rehearsal_mix_enabled")) == 1);
        return organization;
    }

    @Override
    public int getCurrentOrganizationId(Context context) {
        // -1 means no organization has been saved as current yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("com.elrinix.pco.organization.current_saved_org", -1);
    }

    public boolean isCurrentOrgRehearsalMixEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.elrinix.pco.organization.current_org_rehearsal_mix_enabled", false);
    }

    @Override
    public String getOrganizationTimeZone(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("com.elrinix.pco.organization.current_org_time_zone","");
    }

    @Override
    public int getOrganizationDateFormat(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("com.elrinix.pco.organization.current_org_date_format", 0);
    }

    @Override
    public String getOrganizationName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("com.elrinix.pco.organization.current_saved_org_name", "");
    }

    /**
     * Built from preferences only, without querying the provider, so only the eight saved
     * properties are set and the rest keep the values of a new Organization. With nothing saved,
     * the id is -1, the name is "" and the legacy id is 0.
     */
    @Override
    public Organization getCurrentOrganization(Context context) {

        Organization organization = new Organization();
        organization.setId(getCurrentOrganizationId(context));
        organization.setBeta(isOrganizationBeta(context));
        organization.setName(getOrganizationName(context));
        organization.setTwentyFourHourTime(isOrganizationTwentyFourHourTime(context));
        organization.setDateFormat(getOrganizationDateFormat(context));
        organization.setTimeZone(getOrganizationTimeZone(context));
        organization.setLegacyId(getOrganizationLegacyId(context));
        organization.setRehearsalMixEnabled(isCurrentOrgRehearsalMixEnabled(context));

        return organization;
    }

    /**
     * Saves an organization row holding only its ID, inserting it if needed
     *
     * @param organizationId    the organization ID
     * @param ops               data ops. If <code>null</code> then one is created and saved
     */
    @Override
    public void appendOrganizationIdOperations(int organizationId, ArrayList<ContentProviderOperation> ops, Context context) {
        // As in appendOrganizationOperations, a null list is replaced by one that is applied here,
        // while a given list is only appended to.
        boolean apply = false;
        if (ops == null) {
            ops = new ArrayList<>();
            apply = true;
        }

        // The values carry only the id and the flag, so an existing row keeps all its other
        // columns.
        ContentValues values = buildIdValues(organizationId, true);
        values.put("organizations.insert_if_needed_key", true);
        String selection = "id=?";
        String[] selectionArgs = new String[]{Integer.toString(organizationId)};
        addUpdateOperation(ops, PCOContentProvider.Organizations.CONTENT_URI,
                selection, selectionArgs, values);
        if (apply) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(TAG6, "Error saving plan organization", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG6, "Error saving plan organization", e);
            }
        }
    }
}
