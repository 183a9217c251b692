/*
 * Declares how saved logins are saved, fetched, deleted and exposed as cursor loaders, keyed by a
 * person or user id together with an organization id. cursorToLogin turns one positioned row from
 * those loaders back into a SavedLogin.
 */
package com.elrinix.pco.content.login;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.Loader;

import com.elrinix.pco.models.SavedLogin;

public interface SavedLoginsDataHelper {

    boolean saveLogin(SavedLogin login, Context context);

    SavedLogin getLogin(int userId, int orgId, Context context);

    int deleteAllLogins(Context context);

    boolean deleteLogin(int userId, int orgId, Context context);

    Loader<Cursor> createLoginLoader(Context context, int userId, int orgId);

    Loader<Cursor> createAllLoginsLoader(Context context);

    SavedLogin cursorToLogin(Cursor cursor);

}
