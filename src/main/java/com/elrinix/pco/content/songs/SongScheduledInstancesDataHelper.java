package com.elrinix.pco.content.songs;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.Loader;

import com.elrinix.pco.models.songs.SongScheduledInstance;

import java.util.List;

/**
 * Scheduled instances can be loaded for one song or for a whole organization. Saving for a song
 * takes both the songId and the organization id.
 */
public interface SongScheduledInstancesDataHelper {
    Loader<Cursor> loadScheduledInstancesCursor(int songId, int organizationId, Context ctxt);

    SongScheduledInstance parseScheduledInstance(Cursor instanceCursor);

    Loader<Cursor> loadScheduledInstancesByOrganization(int organizationId, Context ctxt);

    void saveScheduledInstancesForSong(List<SongScheduledInstance> songScheduledInstances, int songId, int orgId, Context ctxt);

    void saveScheduledInstances(List<SongScheduledInstance> scheduledInstances, int orgId, Context ctxt);
}
