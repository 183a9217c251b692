package com.elrinix.pco.repositories;

import android.content.Context;

import androidx.lifecycle.s_2;

import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.pco.models.songs.RehearsalMixSong;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongsFilter;

import java.util.List;

/**
 * Every method returns at once and does its work on a background executor. Results are written
 * through the local data helpers or passed to the s_2 arguments. An id of -1 means no item, and
 * most methods then do nothing.
 */
public interface SongsRepository {
    void clearSongsFilter(int filterId, Context context);

    void loadKeys(int songId, int arrangementId, boolean refresh, Context context);

    void loadSongSchedules(int songId, Context context);

    void loadSongs(boolean clearExisting, int filterId, boolean refresh, Context context);

    void loadArrangementSchedules(int songId, int arrangementId, Context context);

    /**
     * The search is skipped when skipSearch is true. In that case the rehearsal mix song and the
     * custom fields for ownerId are handed on instead of a song and arrangement.
     */
    void findMatchingSong(int ownerId, String rehearsalMixId, int ccliId, String songTitle, boolean skipSearch, s_2<Song> songLiveData, s_2<Arrangement> arrangementLiveData, s_2<Boolean> foundLiveData, s_2<List<CustomField>> songCustomFieldsLiveData, s_2<List<CustomField>> arrangementCustomFieldsLiveData, s_2<RehearsalMixSong> rehearsalMixLiveData, s_2<Boolean> loadingLiveData, s_2<Boolean> finishedLiveData, Context context);

    void searchPraiseCharts(String songTitle, int ccliId, s_2<List<PraiseChartsPurchase>> purchasesLiveData, s_2<Boolean> loadingLiveData, Context context);

    void loadKey(int songId, int arrangementId, int keyId, Context context);

    void loadSong(boolean refresh, int songId, boolean includeArrangements, boolean includeKeys, boolean includeSchedules, boolean includeCustomFieldValues, int filterId, Context context);

    void updateSongsFilter(int filterId, SongsFilter songsFilter, Context context);

    void loadPraiseChartsPurchases(int songId, s_2<List<PraiseChartsPurchase>> purchasesLiveData, s_2<Boolean> loadingLiveData, Context context);

    void loadCommunitySong(int communitySongId, s_2<CommunitySong> communitySongLiveData, s_2<Boolean> loadingLiveData, Context context);

    void loadArrangement(boolean refresh, int songId, int arrangementId, boolean includeKeys, boolean includeSchedules, Context context);

    void loadCommunitySongForSong(int songId, s_2<CommunitySong> communitySongLiveData, s_2<Boolean> loadingLiveData, Context context);

    void loadRehearsalMixSong(String rehearsalMixId, s_2<RehearsalMixSong> rehearsalMixLiveData, s_2<Boolean> loadingLiveData, s_2<Boolean> finishedLiveData, Context context);
}
