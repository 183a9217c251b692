/*
 * Stores and reads linked accounts through the content provider; each account is tied to an
 * organization and carries a token and secret. Saving is a single batch that soft-deletes every
 * active account and then upserts each given one by id, so the active set becomes the given list.
 * Reads return active rows only: one account for an organization, the full list flagged against
 * the current organization, or just the ids. The OrganizationDataHelper passed to the constructor
 * is handed to LinkedAccountsLoader.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.loaders.LinkedAccountLoader;
import com.elrinix.pco.content.organization.loaders.LinkedAccountsLoader;
import com.elrinix.pco.models.organization.LinkedAccount;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public class ContentProviderLinkedAccountsDataHelper extends BaseContentProviderDataHelper implements LinkedAccountsDataHelper  {

    private final static String tag = ContentProviderLinkedAccountsDataHelper.class.getSimpleName();

    /**
     * Kept for createLinkedAccountsLoader; getLinkedAccounts uses the helper passed as its
     * argument instead.
     */
    private OrganizationDataHelper organizationDataHelper;

    public ContentProviderLinkedAccountsDataHelper(OrganizationDataHelper organizationDataHelper) {
        this.organizationDataHelper = organizationDataHelper;
    }

    /**
     * Puts every column, including token and secret. Setting deleted_ind to 'N' revives a row that
     * the save batch has just marked deleted.
     */
    private ContentValues linkedAccountToValues(LinkedAccount linkedAccount) {
        ContentValues values = new ContentValues();
        values.put("id", linkedAccount.getId());
        values.put("name", linkedAccount.getName());
        values.put("organization_id", linkedAccount.getOrganizationId());
        values.put("organization_name", linkedAccount.getOrganizationName());
        values.put("music_stand_enabled", linkedAccount.isMusicStandEnabled());
        values.put("projector_enabled", linkedAccount.isProjectorEnabled());
        values.put("token", linkedAccount.getToken());
        values.put("secret", linkedAccount.getSecret());
        values.put("deleted_ind", "N");
        return values;
    }


    @Override
    public Loader<LinkedAccount> createLinkedAccountLoader(int organizationId, Context context) {
        return new LinkedAccountLoader(context, this, organizationId);
    }

    @Override
    public LinkedAccount getLinkedAccount(int organizationId, Context context) {
        LinkedAccount linkedAccount = null;

        String selection = "organization_id=? AND deleted_ind='N'";
        String[] selectionArgs = {Integer.toString(organizationId)};
        String sortOrder =
                "order_index ASC";
        ContentResolver contentResolver = context.getContentResolver();
        // If an organization has several active rows, the one with the lowest order_index is
        // returned; if it has none, the result stays null.
        Cursor c = contentResolver.query(PCOContentProvider.LinkedAccounts.CONTENT_URI, PCOContentProvider.LinkedAccounts.PROJECTION, selection, selectionArgs, sortOrder);
        if (moveCursorToFirst(c)) {
            linkedAccount = cursorToLinkedAccount(c);
        }
        closeCursor(c);
        return linkedAccount;
    }

    @Override
    public void saveLinkedAccounts(List<LinkedAccount> linkedAccounts, Context context) {

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // mark all current linked accounts for deletion
        String selection = "deleted_ind='N'";
        ContentValues values = new ContentValues();
        values.put("deleted_ind", "Y");
        // There are no selection args and no organization filter, so every active account in the
        // table is marked, whatever organizations the new list covers. The mark is queued first so
        // that each later update can set its row back to 'N'.
        addUpdateOperation(ops, PCOContentProvider.LinkedAccounts.CONTENT_URI, selection, null, values);

        // A null list still applies the mark above, which leaves no active accounts. Example:
        // stored ids 1 and 2 saved with the list [2, 3] leave 1 deleted, 2 updated and 3 inserted.
        if (linkedAccounts != null) {
            for (LinkedAccount linkedAccount : linkedAccounts) {
                values = linkedAccountToValues(linkedAccount);
                // indicate that the row should be inserted if it's missing
                values.put("linked_accounts.insert_if_needed_key", true);
                // Rows are matched by account id alone, so an account whose organization changed
                // updates the same row.
                selection = "id=?";
                String[] selectionArgs = {Integer.toString(linkedAccount.getId())};
                addUpdateOperation(ops, PCOContentProvider.LinkedAccounts.CONTENT_URI, selection, selectionArgs, values);
            }
        }

        ContentResolver contentResolver = context.getContentResolver();
        try {
            contentResolver.applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            // Failures are only logged, and the caller receives no error.
            Log.e(tag, "Error saving linked accounts", e);
        } catch (OperationApplicationException e) {
            Log.e(tag, "Error saving linked accounts", e);
        }
    }

    @Override
    public List<LinkedAccount> getLinkedAccounts(Context context, OrganizationDataHelper organizationDataHelper) {
        // This stays null when no active rows exist; otherwise the list is ordered by
        // organization_name.
        List<LinkedAccount> linkedAccounts = null;
        String selection = "deleted_ind='N'";
        String sortOrder =
                "organization_name ASC";
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(PCOContentProvider.LinkedAccounts.CONTENT_URI, PCOContentProvider.LinkedAccounts.PROJECTION, selection, null, sortOrder);
        if (moveCursorToFirst(c)) {
            linkedAccounts = new ArrayList<>();
            // The current organization is looked up once per query and only when rows exist. An
            // account whose organization_id equals it is flagged active; others are left as
            // cursorToLinkedAccount built them.
            int active = organizationDataHelper.getCurrentOrganizationId(context);
            while (!c.isAfterLast()) {
                LinkedAccount linkedAccount = cursorToLinkedAccount(c);
                if (linkedAccount.getOrganizationId() == active) {
                    linkedAccount.setActive(true);
                }
                linkedAccounts.add(linkedAccount);
                c.moveToNext();
            }
        }
        closeCursor(c);
        return linkedAccounts;
    }

    @Override
    public Loader<List<LinkedAccount>> createLinkedAccountsLoader(Context context) {
        return new LinkedAccountsLoader(context, this, organizationDataHelper);
    }

    /**
     * Reads the current row only. It throws if the projection lacks any of the eight columns, and
     * stored booleans read true for any non-zero integer.
     */
    public LinkedAccount cursorToLinkedAccount(Cursor c) {
        LinkedAccount linkedAccount = new LinkedAccount();
        linkedAccount.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        linkedAccount.setName(c.getString(c.getColumnIndexOrThrow("name")));
        linkedAccount.setOrganizationId(c.getInt(c.getColumnIndexOrThrow("organization_id")));
        linkedAccount.setOrganizationName(c.getString(c.getColumnIndexOrThrow("organization_name")));
        linkedAccount.setMusicStandEnabled(c.getInt(c.getColumnIndexOrThrow("music_stand_enabled")) != 0);
        linkedAccount.setProjectorEnabled(c.getInt(c.getColumnIndexOrThrow("projector_enabled")) != 0);
        linkedAccount.setToken(c.getString(c.getColumnIndexOrThrow("token")));
        linkedAccount.setSecret(c.getString(c.getColumnIndexOrThrow("secret")));
        return linkedAccount;
    }

    @Override
    public List<Integer> getLinkedAccountIds(Context context) {
        List<Integer> linkedAccountIds = null;
        String selection = "deleted_ind='N'";
        String sortOrder =
                "order_index ASC";
        ContentResolver cr = context.getContentResolver();
        // ID_PROJECTION is enough here because only id is read. As with the other reads, the
        // result is null rather than empty when nothing is active.
        Cursor c = cr.query(PCOContentProvider.LinkedAccounts.CONTENT_URI, PCOContentProvider.LinkedAccounts.ID_PROJECTION, selection, null, sortOrder);
        if (moveCursorToFirst(c)) {
            linkedAccountIds = new ArrayList<>();
            while (!c.isAfterLast()) {
                linkedAccountIds.add(c.getInt(c.getColumnIndexOrThrow("id")));
                c.moveToNext();
            }
        }
        closeCursor(c);
        return linkedAccountIds;
    }
}
