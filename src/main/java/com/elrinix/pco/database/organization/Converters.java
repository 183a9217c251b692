/*
 * Converts a TeamOptionsOption to and from Gson JSON text so the database layer can store each
 * option in one text column.
 */
package com.elrinix.pco.database.organization;

import com.google.gson.Gson;

import android.util.Log;

import com.elrinix.pco.models.organization.TeamOptionsOption;

public class Converters {
    private static final String TAG = Converters.class.getSimpleName();

    private static final Gson gson = new Gson();

    public static TeamOptionsOption jsonToOption(String value) {
        TeamOptionsOption wrapper = null;
        try {
            wrapper = gson.fromJson(value, TeamOptionsOption.class);
        } catch (Exception e) {
            Log.e(TAG, "Error converting JSON to TeamOptionsOption: " + e.getMessage());
        }

        return wrapper;
    }

    public static String optionToJson(TeamOptionsOption teamOptionsOption) {
        return gson.toJson(teamOptionsOption);
    }
}
