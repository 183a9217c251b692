/*
 * Declares the song operations the UI layer calls. Some fetch songs, arrangements, keys, schedules
 * and filters into local storage for later reads. Others return results only through the
 * MutableLiveData arguments the caller supplies, usually with a loading flag that goes true before
 * the work and false after it. SongsRepositoryProcessor, in the same package, implements it.
 */
package com.elrinix.pco.repositories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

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
 * through the local data helpers or passed to the MutableLiveData arguments. An id of -1 means no item, and
 * most methods then do nothing.
 */
public interface SongsRepository {
    void clearSongsFilter(int filterId, Context context);

    void loadKeys(int songId, int arrangementId, boolean refresh, Context context);

    void loadSongSchedules(int songId, Context context);

    /**
     * refresh restarts paging from the first page, while clearExisting is only passed on to the
     * step that stores the fetched page. Each call fetches at most one page.
     */
    void loadSongs(boolean clearExisting, int filterId, boolean refresh, Context context);

    void loadArrangementSchedules(int songId, int arrangementId, Context context);

    /**
     * Tries a rehearsal mix id, then a CCLI id, then an exact title. On a match it posts the song,
     * the arrangement and found. Otherwise it posts rehearsal mix data and the song and
     * arrangement custom fields. finishedLiveData is posted in both cases.
     */
    void findMatchingSong(int organizationId, String rehearsalMixId, int ccliId, String songTitle, boolean skipSearch, MutableLiveData<Song> songLiveData, MutableLiveData<Arrangement> arrangementLiveData, MutableLiveData<Boolean> foundLiveData, MutableLiveData<List<CustomField>> songCustomFieldsLiveData, MutableLiveData<List<CustomField>> arrangementCustomFieldsLiveData, MutableLiveData<RehearsalMixSong> rehearsalMixLiveData, MutableLiveData<Boolean> loadingLiveData, MutableLiveData<Boolean> finishedLiveData, Context context);

    void searchPraiseCharts(String songTitle, int ccliId, MutableLiveData<List<PraiseChartsPurchase>> purchasesLiveData, MutableLiveData<Boolean> loadingLiveData, Context context);

    void loadKey(int songId, int arrangementId, int keyId, Context context);

    /**
     * The implementation also skips the load when filterId is 0, not only when songId is -1.
     */
    void loadSong(boolean refresh, int songId, boolean includeArrangements, boolean includeKeys, boolean includeSchedules, boolean includeCustomFieldValues, int filterId, Context context);

    /**
     * Stores the filter, then reloads the first page of songs for it.
     */
    void updateSongsFilter(int filterId, SongsFilter songsFilter, Context context);

    void loadPraiseChartsPurchases(int songId, MutableLiveData<List<PraiseChartsPurchase>> purchasesLiveData, MutableLiveData<Boolean> loadingLiveData, Context context);

    void loadCommunitySong(int communitySongId, MutableLiveData<CommunitySong> communitySongLiveData, MutableLiveData<Boolean> loadingLiveData, Context context);

    void loadArrangement(boolean refresh, int songId, int arrangementId, boolean includeKeys, boolean includeSchedules, Context context);

    void loadCommunitySongForSong(int songId, MutableLiveData<CommunitySong> communitySongLiveData, MutableLiveData<Boolean> loadingLiveData, Context context);

    void loadRehearsalMixSong(String rehearsalMixId, MutableLiveData<RehearsalMixSong> rehearsalMixLiveData, MutableLiveData<Boolean> loadingLiveData, MutableLiveData<Boolean> finishedLiveData, Context context);
}
