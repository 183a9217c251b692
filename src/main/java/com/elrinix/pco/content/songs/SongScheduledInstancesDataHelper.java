package com.elrinix.pco.content.songs;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.Loader;

import com.elrinix.pco.models.songs.SongScheduledInstance;

import java.util.List;

/**
 * Scheduled instances can be loaded and saved for one song, or for one arrangement of a song,
 * which takes both the songId and the arrangement id.
 */
public interface SongScheduledInstancesDataHelper {
    Loader<Cursor> loadScheduledInstancesCursor(int songId, int arrangementId, Context ctxt);

    SongScheduledInstance parseScheduledInstance(Cursor instanceCursor);

    Loader<Cursor> loadScheduledInstancesForSong(int songId, Context ctxt);

    void saveScheduledInstancesForArrangement(List<SongScheduledInstance> instances, int songId, int arrangementId, Context ctxt);

    void saveScheduledInstances(List<SongScheduledInstance> instances, int songId, Context ctxt);
}
