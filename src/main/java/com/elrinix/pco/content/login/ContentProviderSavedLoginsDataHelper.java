/*
 * Stores saved logins, keyed by person id and organization id, through the app's content provider,
 * and reads them back as SavedLogin objects or CursorLoaders. A save is sent as one update
 * operation in a batch. getLogin and createLoginLoader read only rows whose deleted_ind is 'N',
 * while the all-logins loader returns every row. Column names are literal strings, so
 * toContentValues and cursorToLogin must spell them the same way, including the ouath_ prefixed
 * columns.
 */
package com.elrinix.pco.content.login;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.util.Log;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.SavedLogin;

import java.util.ArrayList;

public class ContentProviderSavedLoginsDataHelper extends BaseContentProviderDataHelper implements SavedLoginsDataHelper {

    private static final String TAG3 = ContentProviderSavedLoginsDataHelper.class.getSimpleName();

    /**
     * Maps each SavedLogin field to its column. It also sets deleted_ind to 'N', so a save clears
     * that flag on the matched row.
     */
    private ContentValues toContentValues(SavedLogin login) {
        ContentValues values = new ContentValues();
        values.put("person_name", login.getPersonName());
        values.put("person_id", login.getPersonId());
        values.put("organization_name", login.getOrganizationName());
        values.put("organization_id", login.getOrganizationId());
        values.put("oauth_token", login.getOauthToken());
        values.put("ouath_token_secret", login.getOauthTokenSecret());
        values.put("ouath_token_raw_response", login.getOauthTokenRawResponse());
        values.put("previous_session_date", login.getPreviousSessionDate());
        values.put("deleted_ind", "N");
        return values;
    }

    @Override
    public boolean saveLogin(SavedLogin login, Context context) {
        boolean saveSuccessful = true;
        if (login != null) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            ContentValues values = toContentValues(login);
            // The insert_if_needed key travels with the column values so that the provider
            // receives it with this update. This helper never issues an insert itself.
            values.put("saved_logins.insert_if_needed_key", true);
            String whereClause = "person_id=? AND organization_id=?";
            // The ids are turned into strings to fill the two ? placeholders. For example, person
            // 12 in org 5 gives {"12", "5"}.
            String[] whereArgs = {Integer.toString(login.getPersonId()), Integer.toString(login.getOrganizationId())};
            addUpdateOperation(operations, PCOContentProvider.SavedLogins.CONTENT_URI, whereClause, whereArgs, values);
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException re) {
                saveSuccessful = false;
                Log.e(TAG3, "Error saving saved login", re);
            } catch (OperationApplicationException oae) {
                saveSuccessful = false;
                Log.e(TAG3, "Error saving saved login", oae);
            }
        }
        return saveSuccessful;
    }

    @Override
    public SavedLogin getLogin(int personId, int orgId, Context context) {
        String[] whereArgs = {Integer.toString(personId), Integer.toString(orgId)};
        SavedLogin result = null;
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.SavedLogins.CONTENT_URI, PCOContentProvider.SavedLogins.PROJECTION, "person_id=? AND organization_id=? AND deleted_ind='N'", whereArgs, null);
        if (moveCursorToFirst(cursor)) {
            result = cursorToLogin(cursor);
        }
        closeCursor(cursor);
        return result;
    }

    @Override
    public int deleteAllLogins(Context context) {
        // A null selection removes every saved login row. The returned count comes straight from
        // the provider.
        return context.getContentResolver().delete(PCOContentProvider.SavedLogins.CONTENT_URI, null, null);
    }

    @Override
    public boolean deleteLogin(int userId, int orgId, Context context) {
        String[] whereArgs = {Integer.toString(userId), Integer.toString(orgId)};
        context.getContentResolver().delete(PCOContentProvider.SavedLogins.CONTENT_URI, "person_id=? AND organization_id=?", whereArgs);
        return true;
    }

    @Override
    public Loader<Cursor> createLoginLoader(Context context, int userId, int orgId) {
        String[] whereArgs = {Integer.toString(userId), Integer.toString(orgId)};
        // Uses the same filter as getLogin, but sorted by _ID so the earliest stored row comes
        // first.
        return new CursorLoader(context, PCOContentProvider.SavedLogins.CONTENT_URI, PCOContentProvider.SavedLogins.PROJECTION, "person_id=? AND organization_id=? AND deleted_ind='N'", whereArgs, BaseColumns._ID + " ASC");
    }

    @Override
    public Loader<Cursor> createAllLoginsLoader(Context context) {
        // With no selection, this loader also returns rows whose deleted_ind is not 'N', unlike
        // createLoginLoader.
        return new CursorLoader(context, PCOContentProvider.SavedLogins.CONTENT_URI, PCOContentProvider.SavedLogins.PROJECTION, null, null, BaseColumns._ID + " ASC");
    }

    @Override
    public SavedLogin cursorToLogin(Cursor cursor) {
        SavedLogin savedLogin = new SavedLogin();
        savedLogin.setPersonName(cursor.getString((cursor.getColumnIndexOrThrow("person_name"))));
        savedLogin.setPersonId(cursor.getInt(cursor.getColumnIndexOrThrow("person_id")));
        savedLogin.setOrganizationName(cursor.getString((cursor.getColumnIndexOrThrow("organization_name"))));
        savedLogin.setOrganizationId(cursor.getInt(cursor.getColumnIndexOrThrow("organization_id")));
        savedLogin.setOauthToken(cursor.getString((cursor.getColumnIndexOrThrow("oauth_token"))));
        savedLogin.setOauthTokenSecret(cursor.getString((cursor.getColumnIndexOrThrow("ouath_token_secret"))));
        savedLogin.setOauthTokenRawResponse(cursor.getString((cursor.getColumnIndexOrThrow("ouath_token_raw_response"))));
        savedLogin.setPreviousSessionDate(cursor.getString((cursor.getColumnIndexOrThrow("previous_session_date"))));
        return savedLogin;
    }
}
