package com.elrinix.pco.content.songs;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongsFilter;
import com.elrinix.pco.models.songs.SongsMetadata;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

/**
 * Reads and writes songs, song filters and their metadata through the content provider; most calls
 * are keyed by a filter id so each filter's results stay apart.
 */
public interface SongsDataHelper {

	/**
	 * Per-filter metadata URI; observers append the filter id as a path segment, so filter 7 is
	 * watched at ".../filtered_songs_metadata/7".
	 */
	Uri filteredSongsMetadataUri = Uri.parse("content://"
			+ PCOContentProvider.AUTHORITY
			+ "/com.elrinix.songs/filtered_songs_metadata");

	Loader<Cursor> getSongsCursorLiveData(int filterId, Context context);

	void addSongOperations(Song song, int filterId, ArrayList<ContentProviderOperation> ops, Context context);

	int getSongsCountForFilter(int filterId, Context context);

	void saveSong(Song song, int filterId, boolean isArrangementsSyncing, boolean isKeysSyncing, boolean isAttachmentsSyncing, boolean isPropertiesSyncing, boolean isCustomFieldsSyncing, boolean isOptionsSyncing, Context context);

	Loader<List<CustomField>> getCustomFieldsLiveData(int id, int type, boolean b, Context context);

	Song getSongFromCursor(Cursor c, boolean isReadOnly);

	void setSongsSyncing(boolean isSyncing, Context context);

	int getSongCount(Context context);

	/**
	 * The songs are saved under filterId together with the filter that produced them.
	 */
	void saveSongs(List<Song> songs, SongsFilter songsFilter, int filterId, boolean isOrganizationSyncing, boolean isPropertiesSyncing, OrganizationDataHelper organizationDataHelper, Context context);

	void deleteSongs(int filterId, Context context);

	int getSongSummaryCount(Context context);

	void clearSongs(int filterId, Context context);

	SongsMetadata getSongsMetadata(int filterId, Context context);

	Loader<Cursor> getFilteredSongsCursorLiveData(int filterId, Context context);

	Song getSong(int id, Context context, boolean isReadOnly);

	/**
	 * offset and limit page through the songs stored under one filter id.
	 */
	List<Song> getSongsPage(int filterId, int offset, int limit, Context context);

	boolean hasSongs(Context context);

	void clearSongsFilter(int filterId, Context context);

	int getSongsCount(int filterId, Context context);

	void saveSongsFilter(int filterId, SongsFilter songsFilter, Context context);

	void saveSongsMetadata(int filterId, SongsMetadata metadata, Context context);

	SongsFilter getSongsFilter(int filterId, Context context);

}
