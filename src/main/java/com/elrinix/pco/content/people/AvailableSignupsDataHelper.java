/*
 * Declares access to available signups: a cursor loader for one logged-in person's signups and a
 * reader for its rows, loading the signups of that person's household, saving a list with or
 * without first replacing existing rows, and marking one person's signup as viewed.
 */
package com.elrinix.pco.content.people;

import android.content.Context;
import android.database.Cursor;

import com.elrinix.pco.models.people.AvailableSignup;

import java.util.List;

import androidx.loader.content.Loader;

public interface AvailableSignupsDataHelper {

    Loader<Cursor> createSignupsCursorLoader(final int loggedInPersonId, final Context context);
    AvailableSignup readSignup(final Cursor cursor);
    List<AvailableSignup> loadSignups(int loggedInPersonId, HouseholdMembersDataHelper householdMembersDataHelper, PeopleDataHelper peopleDataHelper, Context context);
    void saveSignups(List<AvailableSignup> signups, boolean deleteExisting, Context context);
    void markSignupAsViewed(int signupId, int personId, Context context);

}
