/*
 * Implements SongsRepository by queuing each request on a background executor. Most single-item
 * loads use the named "Songs" executor and paged song lists use "SongsByPage". Filter edits run on
 * the disk IO executor and then call loadSongs, which queues a further Runnable. Loads that store
 * their results follow one sequence: insert a status row, fetch through songsApi, switch
 * refreshing off and saving on while a data helper writes, then delete the row in a finally block
 * so it is removed even when the fetch throws. Lookup methods post to LiveData instead.
 */
package com.elrinix.pco.repositories;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelperFactory;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongScheduledInstancesDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.BaseModelContainer;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.pco.models.songs.RecentArrangement;
import com.elrinix.pco.models.songs.RehearsalMixSong;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongScheduledInstance;
import com.elrinix.pco.models.songs.SongsFilter;
import com.elrinix.pco.models.songs.SongsMetadata;

import java.util.List;

/**
 * Each method queues one Runnable and returns before any API or database work runs. Network
 * results are stored through the data helpers or handed to the MutableLiveData arguments. Status rows in
 * resourcesDataHelper mark a load as refreshing or saving while it runs.
 */
public class SongsRepositoryProcessor implements SongsRepository {
    /**
     * Static, so it is shared by every instance. loadSongs holds it for the whole fetch-and-save,
     * so only one page load reads and writes paging metadata at a time.
     */
    private static final Object lock = new Object();

    /**
     * Supplies the executors that each method queues its Runnable on. It is the only dependency
     * passed in by the caller.
     */
    private final ExecutorProvider executorProvider;

    /**
     * The data helpers and songsApi are taken from the factories' getInstance() accessors in the
     * constructor and are never reassigned afterwards.
     */
    private SongsDataHelper songsDataHelper;
    private ResourcesDataHelper resourcesDataHelper;
    private ArrangementsDataHelper arrangementsDataHelper;
    private KeysDataHelper keysDataHelper;
    private SongScheduledInstancesDataHelper songScheduledInstancesDataHelper;
    private CustomFieldsDataHelper customFieldsDataHelper;
    private OrganizationDataHelper organizationDataHelper;
    private SongsApi songsApi;

    public SongsRepositoryProcessor(final ExecutorProvider executorProvider) {
        this.songsDataHelper = SongsDataHelperFactory.getInstance().getSongsDataHelper();
        this.resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
        this.arrangementsDataHelper = SongsDataHelperFactory.getInstance().getArrangementsDataHelper();
        this.keysDataHelper = SongsDataHelperFactory.getInstance().getKeysDataHelper();
        this.songScheduledInstancesDataHelper = SongsDataHelperFactory.getInstance().getScheduledInstancesDataHelper();
        this.customFieldsDataHelper = PropertiesDataHelperFactory.getInstance().getCustomFieldsDataHelper();
        this.organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
        this.songsApi = ApiFactory.getInstance().getSongsApi();

        this.executorProvider = executorProvider;
    }

    @Override
    public void clearSongsFilter(final int filterId, final Context context) {
        // Runs on disk IO. After clearing, it deletes the shared "filtered_songs" status row (id
        // 0), then requests a fresh first page. That request is queued on "SongsByPage" rather
        // than run here.
        executorProvider.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (filterId != -1) {
                    songsDataHelper.clearSongsFilter(filterId, context);
                    resourcesDataHelper.deleteByResource("filtered_songs", 0, context);
                    loadSongs(true, filterId, true, context);
                }
            }
        });
    }

    @Override
    public void loadKeys(final int songId, final int arrangementId, final boolean refresh, final Context context) {
        executorProvider.namedExecutor("Songs").execute(new Runnable() {
            @Override
            public void run() {
                // Both ids must be set. A -1 in either one skips the network call entirely.
                if ((songId != -1) &&
                        (arrangementId != -1)) {
                    List<Key> keys = songsApi.getKeys(context, songId, arrangementId, refresh);
                    // refresh is passed both to the fetch and to the batch save, keyed by
                    // arrangementId.
                    keysDataHelper.saveKeysBatch(keys, arrangementId, refresh, null, context);
                }
            }
        });
    }

    @Override
    public void loadSongSchedules(final int songId, final Context context) {
        executorProvider.namedExecutor("Songs").execute(new Runnable() {
            @Override
            public void run() {
                // Only songId is checked here.
                if (songId != -1) {
                    List<SongScheduledInstance> scheduledInstances = songsApi.getSongSchedules(context, songId);
                    songScheduledInstancesDataHelper.saveScheduledInstances(scheduledInstances, songId, context);
                }
            }
        });
    }

    @Override
    public void loadSongs(final boolean clearExisting, final int filterId, final boolean refresh, final Context context) {
        // Uses a different executor name than the single-item loads.
        executorProvider.namedExecutor("SongsByPage").execute(new Runnable() {
            @Override
            public void run() {
                // The lock also covers the network request, so a second loadSongs call waits until
                // the first has saved its page.
                synchronized (lock) {
                    if (filterId != -1) {
                        // The filter is read before the connectivity check, but it is used only
                        // when online.
                        SongsFilter songsFilter = songsDataHelper.getSongsFilter(filterId, context);
                        if (ApiUtils.getInstance().isNetworkConnected(context)) {
                            // The stored metadata is what lets successive calls walk forward page
                            // by page.
                            SongsMetadata existingMetadata = songsDataHelper.getSongsMetadata(filterId, context);
                            String pageUrl = null;
                            boolean performRequest = true;
                            // Continue from the next page unless refreshing; stop when there is no next page
                            if (existingMetadata != null && !refresh) {
                                // For example, with metadata stored and refresh false, a null next
                                // link sets performRequest false: no status row is written and
                                // nothing is fetched. With refresh true, pageUrl stays null and
                                // the first page is fetched.
                                pageUrl = existingMetadata.getNextLink();
                                performRequest = (pageUrl != null);
                            }
                            if (performRequest) {
                                // The row uses resource "filtered_songs" with id 0 whatever
                                // filterId is, so it marks the filtered list as loading regardless
                                // of which filter.
                                Uri resourcesUri = resourcesDataHelper.insertResourceStatus("filtered_songs",
                                        0, true, false, context);
                                try {
                                    BaseModelContainer songContainer =
                                            songsApi.getSongs(context, songsFilter, pageUrl, ApiUtils.getInstance().getSongsSortOrder(songsDataHelper, context));
                                    // Refreshing is switched off even if the container is null. In
                                    // that case nothing is saved and the finally block removes the
                                    // row.
                                    resourcesDataHelper.updateRefreshingFromServer(resourcesUri, false, context);
                                    if (songContainer != null) {
                                        // Metadata is saved before the songs, so the next link for
                                        // the following call is stored even if the song save
                                        // throws.
                                        SongsMetadata newMetadata = SongsMetadata.createSongsMetadata(songContainer.getTotalCount(),
                                                songContainer.getCount(),
                                                songContainer.getSelfLink(),
                                                songContainer.getPreviousLink(),
                                                songContainer.getNextLink());
                                        songsDataHelper.saveSongsMetadata(filterId, newMetadata, context);
                                        resourcesDataHelper.updateSavingContent(resourcesUri, true, context);
                                        // pageUrl == null tells saveSongs this was a first-page
                                        // fetch, whether by refresh or because no metadata existed
                                        // yet. clearExisting is passed separately.
                                        songsDataHelper.saveSongs(songContainer.getDataItemList(), songsFilter, filterId,
                                                pageUrl == null, clearExisting, organizationDataHelper, context);
                                        resourcesDataHelper.updateSavingContent(resourcesUri, false, context);
                                    }
                                } finally {
                                    resourcesDataHelper.deleteByUri(resourcesUri, context);
                                }
                            }
                        } else {
                            // Offline, no request is made. The status row is inserted and removed
                            // straight away, so nothing is left marking the list as refreshing.
                            Uri resourcesUri = resourcesDataHelper.insertResourceStatus("filtered_songs",
                                    0, true, false, context);
                            resourcesDataHelper.deleteByUri(resourcesUri, context);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void loadArrangementSchedules(final int songId, final int arrangementId, final Context context) {
        executorProvider.namedExecutor("Songs").execute(new Runnable() {
            @Override
            public void run() {
                // Only songId is checked. arrangementId is passed to the API as given, even -1.
                if (songId != -1) {
                    List<SongScheduledInstance> scheduledInstances = songsApi.getArrangementSchedules(context, songId, arrangementId);
                    songScheduledInstancesDataHelper.saveScheduledInstancesForArrangement(scheduledInstances, songId, arrangementId, context);
                }
            }
        });
    }

    @Override
    public void findMatchingSong(final int organizationId, final String rehearsalMixId,
                  final int ccliId, final String songTitle, final boolean skipSearch,
                  final MutableLiveData<Song> songLiveData, final MutableLiveData<Arrangement> arrangementLiveData,
                  final MutableLiveData<Boolean> foundLiveData, final MutableLiveData<List<CustomField>> songCustomFieldsLiveData,
                  final MutableLiveData<List<CustomField>> arrangementCustomFieldsLiveData,
                  final MutableLiveData<RehearsalMixSong> rehearsalMixLiveData, final MutableLiveData<Boolean> loadingLiveData,
                  final MutableLiveData<Boolean> finishedLiveData, final Context context) {
        // Loading is posted before the Runnable is queued. The other LiveData-returning methods
        // follow the same pattern.
        loadingLiveData.postValue(true);
        executorProvider.namedExecutor("Songs").execute(new Runnable() {
            @Override
            public void run() {
                Song song = null;
                Arrangement arrangement = null;
                boolean successfulSearch = false;
                // Search by rehearsal mix id first, then by CCLI id, then by exact title
                if (!skipSearch) {
                    // A song found this way counts only if one of its arrangements has a rehearsal
                    // mix id equal to rehearsalMixId. The first such arrangement is used.
                    if (!TextUtils.isEmpty(rehearsalMixId)) {
                        song = songsApi.getSongByRehearsalMixId(context, rehearsalMixId);
                        if (song != null) {
                            // All arrangements of the song are fetched and matched one by one. If
                            // none matches, successfulSearch stays false and the CCLI step runs.
                            List<Arrangement> arrangements = songsApi.getArrangements(context, song.getId(), false);
                            if (arrangements != null) {
                                for (Arrangement next : arrangements) {
                                    if (TextUtils.equals(rehearsalMixId, next.getRehearsalMixId())) {
                                        arrangement = next;
                                        successfulSearch = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A ccliId of 0 means no CCLI number, and the step is skipped. This step
                    // overwrites any song left over from a failed rehearsal mix step.
                    if (!successfulSearch && ccliId != 0) {
                        song = songsApi.getSongByCcliNumber(context, ccliId);
                        if (song != null) {
                            // The match is completed with the song's most recent arrangement. A
                            // song with no recent arrangement does not count as found.
                            RecentArrangement recentArrangement = songsApi.getRecentArrangement(context, song.getId());
                            if (recentArrangement != null) {
                                arrangement = songsApi.getArrangement(context, song.getId(), recentArrangement.getId(), false, false);
                                if (arrangement != null) {
                                    successfulSearch = true;
                                }
                            }
                        }
                    }
                    if (!successfulSearch && !TextUtils.isEmpty(songTitle)) {
                        // Cleared so that a song left from an earlier failed step cannot be paired
                        // with this step's arrangement lookup.
                        song = null;
                        List<Song> searchSongs = songsApi.searchSongs(context, songTitle);
                        // Takes the first result whose title equals songTitle ignoring case. For
                        // example, "amazing grace" matches "Amazing Grace" but not "Amazing Grace
                        // (Live)".
                        for (Song next : searchSongs) {
                            if (TextUtils.equals(next.getTitle().toLowerCase(), songTitle.toLowerCase())) {
                                song = next;
                                break;
                            }
                        }
                        if (song != null) {
                            RecentArrangement recentArrangement = songsApi.getRecentArrangement(context, song.getId());
                            if (recentArrangement != null) {
                                arrangement = songsApi.getArrangement(context, song.getId(), recentArrangement.getId(), false, false);
                                if (arrangement != null) {
                                    successfulSearch = true;
                                }
                            }
                        }
                    }
                }
                // On success only the song, arrangement and found flag are posted. The rehearsal
                // mix and custom field LiveData are left unchanged.
                if (successfulSearch) {
                    songLiveData.postValue(song);
                    arrangementLiveData.postValue(arrangement);
                    foundLiveData.postValue(true);
                } else {
                    // With no rehearsal mix id, rehearsalMixLiveData is not posted at all in the
                    // not-found path.
                    if (!TextUtils.isEmpty(rehearsalMixId)) {
                        RehearsalMixSong rehearsalMixSong = songsApi.getRehearsalMixSong(context, rehearsalMixId);
                        rehearsalMixLiveData.postValue(rehearsalMixSong);
                    }

                    // Read from local storage for organizationId, not from the network. "song" and
                    // "arrangement" choose which owner type's fields are returned.
                    List<CustomField> songCustomFields =
                            customFieldsDataHelper.getCustomFields(organizationId, "song", true, context);
                    songCustomFieldsLiveData.postValue(songCustomFields);

                    List<CustomField> arrangementCustomFields =
                            customFieldsDataHelper.getCustomFields(organizationId, "arrangement", true, context);
                    arrangementCustomFieldsLiveData.postValue(arrangementCustomFields);
                }
                // Posted on both paths, after the results and before loading is cleared.
                finishedLiveData.postValue(true);
                loadingLiveData.postValue(false);
            }
        });
    }

    @Override
    public void searchPraiseCharts(final String songTitle, final int ccliId,
                  final MutableLiveData<List<PraiseChartsPurchase>> purchasesLiveData, final MutableLiveData<Boolean> loadingLiveData, final Context context) {
        loadingLiveData.postValue(true);
        executorProvider.namedExecutor("Songs").execute(new Runnable() {
            @Override
            public void run() {
                // songTitle and ccliId are sent as given, with no empty or zero check.
                List<PraiseChartsPurchase> purchases = songsApi.searchPraiseCharts(context, songTitle, ccliId);
                purchasesLiveData.postValue(purchases);
                loadingLiveData.postValue(false);
            }
        });
    }

    @Override
    public void loadKey(final int songId, final int arrangementId, final int keyId, final Context context) {
        executorProvider.namedExecutor("Songs").execute(new Runnable() {
            @Override
            public void run() {
                // All three ids must be set. Then the single key is fetched and stored.
                if (songId != -1 && arrangementId != -1
                        && keyId != -1) {
                    Key key = songsApi.getKey(context, songId, arrangementId, keyId);
                    keysDataHelper.saveKey(key, true, context);
                }
            }
        });
    }

    @Override
    public void loadSong(final boolean refresh, final int songId, final boolean includeArrangements,
                  final boolean includeKeys, final boolean includeSchedules, final boolean includeCustomFieldValues,
                  final int filterId, final Context context) {
        executorProvider.namedExecutor("Songs").execute(new Runnable() {
            @Override
            public void run() {
                // A filterId of 0 skips the load, while a filterId of -1 does not.
                if (songId != -1 && filterId != 0) {
                    // Without refresh, the network is used only when the song is not stored yet
                    // (count 0).
                    int count = songsDataHelper.getSongsCountForFilter(songId, context);
                    if (refresh || count == 0) {
                        Uri resourcesUri = resourcesDataHelper.insertResourceStatus("song", songId, true, false, context);
                        try {
                            Song song = songsApi.getSong(context, songId, includeArrangements,
                                    includeKeys, includeSchedules, includeCustomFieldValues);
                            resourcesDataHelper.updateRefreshingFromServer(resourcesUri, false, context);
                            resourcesDataHelper.updateSavingContent(resourcesUri, true, context);
                            // filterId and the same include flags are passed on, so the save step
                            // handles the same parts that were requested.
                            songsDataHelper.saveSong(song, filterId, false, true,
                                    includeArrangements, includeKeys, includeSchedules, includeCustomFieldValues, context);
                            resourcesDataHelper.updateSavingContent(resourcesUri, false, context);
                        } finally {
                            resourcesDataHelper.deleteByUri(resourcesUri, context);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void updateSongsFilter(final int filterId, final SongsFilter songsFilter, final Context context) {
        executorProvider.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // There is no -1 check here. The filter is saved, and loadSongs then does nothing
                // for -1.
                songsDataHelper.saveSongsFilter(filterId, songsFilter, context);
                loadSongs(true, filterId, true, context);
            }
        });
    }

    @Override
    public void loadPraiseChartsPurchases(final int songId, final MutableLiveData<List<PraiseChartsPurchase>> purchasesLiveData, final MutableLiveData<Boolean> loadingLiveData, final Context context) {
        loadingLiveData.postValue(true);
        executorProvider.namedExecutor("Songs").execute(new Runnable() {
            @Override
            public void run() {
                // The title and CCLI id come from the stored song. If the song is not stored,
                // nothing is posted, but loading is still cleared.
                Song song = songsDataHelper.getSong(songId, context, false);
                if (song != null) {
                    List<PraiseChartsPurchase> purchases = songsApi.searchPraiseCharts(context, song.getTitle(), song.getCcliId());
                    purchasesLiveData.postValue(purchases);
                }
                loadingLiveData.postValue(false);
            }
        });
    }

    @Override
    public void loadCommunitySong(final int communitySongId, final MutableLiveData<CommunitySong> communitySongLiveData,
                  final MutableLiveData<Boolean> loadingLiveData, final Context context) {
        loadingLiveData.postValue(true);
        executorProvider.namedExecutor("Songs").execute(new Runnable() {
            @Override
            public void run() {
                CommunitySong communitySong = songsApi.getCommunitySong(context, communitySongId);
                communitySongLiveData.postValue(communitySong);
                loadingLiveData.postValue(false);
            }
        });
    }

    @Override
    public void loadArrangement(final boolean refresh, final int songId, final int arrangementId,
                  final boolean includeKeys, final boolean includeSchedules,
                  final Context context) {
        executorProvider.namedExecutor("Songs").execute(new Runnable() {
            @Override
            public void run() {
                // There is no id check. The stored arrangement count decides whether a fetch is
                // needed unless refresh is set.
                int count = arrangementsDataHelper.countArrangements(arrangementId, context);
                if (refresh || count == 0) {
                    Uri resourcesUri = resourcesDataHelper.insertResourceStatus("arrangement", arrangementId, true, false, context);
                    try {
                        Arrangement arrangement = songsApi.getArrangement(context, songId, arrangementId, includeKeys, includeSchedules);
                        resourcesDataHelper.updateRefreshingFromServer(resourcesUri, false, context);
                        resourcesDataHelper.updateSavingContent(resourcesUri, true, context);
                        arrangementsDataHelper.saveArrangement(arrangement, true, includeKeys, includeSchedules, context);
                        resourcesDataHelper.updateSavingContent(resourcesUri, false, context);
                    } finally {
                        resourcesDataHelper.deleteByUri(resourcesUri, context);
                    }
                }
            }
        });
    }

    @Override
    public void loadCommunitySongForSong(final int songId, final MutableLiveData<CommunitySong> communitySongLiveData,
                  final MutableLiveData<Boolean> loadingLiveData, final Context context) {
        loadingLiveData.postValue(true);
        executorProvider.namedExecutor("Songs").execute(new Runnable() {
            @Override
            public void run() {
                Song song = songsDataHelper.getSong(songId, context, false);
                if (song != null) {
                    // A song without a positive CCLI id posts nothing. The CCLI id is passed to
                    // the same getCommunitySong call that loadCommunitySong uses with a community
                    // song id.
                    if (song.getCcliId() > 0) {
                        CommunitySong communitySong = songsApi.getCommunitySong(context, song.getCcliId());
                        communitySongLiveData.postValue(communitySong);
                    }
                }
                loadingLiveData.postValue(false);
            }
        });
    }

    @Override
    public void loadRehearsalMixSong(final String rehearsalMixId, final MutableLiveData<RehearsalMixSong> rehearsalMixLiveData,
                  final MutableLiveData<Boolean> loadingLiveData, final MutableLiveData<Boolean> finishedLiveData, final Context context) {
        loadingLiveData.postValue(true);
        executorProvider.namedExecutor("Songs").execute(new Runnable() {
            @Override
            public void run() {
                // rehearsalMixId is not checked for null or empty before the call. Finished and
                // loading are posted whatever the result.
                RehearsalMixSong rehearsalMixSong = songsApi.getRehearsalMixSong(context, rehearsalMixId);
                rehearsalMixLiveData.postValue(rehearsalMixSong);
                finishedLiveData.postValue(true);
                loadingLiveData.postValue(false);
            }
        });
    }
}
