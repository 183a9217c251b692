/*
 * Contract for storing per-user metronome settings, each keyed by organization, person, song and
 * arrangement id. CONTENT_URI sits under the shared content provider authority and is the URI that
 * settings observers watch; the SQLite implementation notifies it after each successful save and
 * delete.
 */
package com.elrinix.metronome.persistence.metronome;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.content.PCOContentProvider;

public interface MetronomeSettingsDataHelper {

    /**
     * Observers only use this URI; no query is resolved against it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + PCOContentProvider.AUTHORITY + "/" + "com.elrinix.metronome" + ".persistence" + "/metronome_settings");

    void delete(int organizationId, int personId, int songId, int arrangementId, Context context);

    MetronomeSettings get(int organizationId, int personId, int songId, int arrangementId, Context context);

    void save(int organizationId, int personId, int songId, int arrangementId, MetronomeSettings settings, Context context);

}
