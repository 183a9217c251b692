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
 * are keyed by an organization id so each organization's results stay apart.
 */
public interface SongsDataHelper {

	/**
	 * Per-organization metadata URI; observers append the organization id as a path segment, so
	 * organization 7 is watched at ".../filtered_songs_metadata/7".
	 */
	Uri filteredSongsMetadataUri = Uri.parse("content://"
			+ PCOContentProvider.AUTHORITY
			+ "/com.elrinix.songs/filtered_songs_metadata");

	Loader<Cursor> getSongAttachmentsCursorLiveData(int songId, Context context);

	void addSongOperations(Song song, int organizationId, ArrayList<ContentProviderOperation> ops, Context context);

	int getSongsCountForFilter(int songId, Context context);

	void saveSong(Song song, int organizationId, boolean basicInfo, boolean saveAttachments, boolean saveArrangements, boolean saveArrangementsChildren, boolean saveKeysForArrangements, boolean saveSequencesForArrangements, Context context);

	Loader<List<CustomField>> getCustomFieldsLiveData(int organizationId, int songId, boolean isBasicItem, Context context);

	Song getSongFromCursor(Cursor c, boolean isBasicItem);

	void setViewLastScheduled(boolean viewLastScheduled, Context context);

	int getSortDirection(Context context);

	/**
	 * The songs are saved under organizationId together with the filter that produced them.
	 */
	void saveSongs(List<Song> songs, SongsFilter songsFilter, int organizationId, boolean saveFilter, boolean sync, OrganizationDataHelper organizationDataHelper, Context context);

	void saveSortDirection(int sortDirection, Context context);

	int getSortBy(Context context);

	void saveSortBy(int sortBy, Context context);

	SongsMetadata getSongsMetadata(int organizationId, Context context);

	Loader<Cursor> getSongCursorLiveData(int songId, Context context);

	Song getSong(int songId, Context context, boolean basicInfo);

	/**
	 * offset and limit page through the songs stored under one organization id.
	 */
	List<Song> getSongsPage(int organizationId, int offset, int limit, Context context);

	boolean isViewLastScheduled(Context context);

	void clearSongsFilter(int organizationId, Context context);

	int getSongsCount(int organizationId, Context context);

	void saveSongsFilter(int organizationId, SongsFilter songsFilter, Context context);

	void saveSongsMetadata(int organizationId, SongsMetadata metadata, Context context);

	SongsFilter getSongsFilter(int organizationId, Context context);

}
