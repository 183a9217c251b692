/*
 * Holds the state behind the add-key summary screen as LiveData: the community song and chord
 * chart search, the PraiseCharts purchases and their search, and multitrack availability and
 * counts. The songs or people repository fills each one when the matching load method runs. The
 * key name arrays and a semitone array are read from resources once. They drive two capo helpers:
 * calculateCapo labels a chosen start and alternate key, and findAlternateKey suggests the nearest
 * guitar-friendly key below the start that is not already an alternate. The organization LiveData
 * is created on first request and reused afterwards.
 */
package com.elrinix.planningcenteronline.songs.arrangements.keys;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.livedata.OrganizationLiveData;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.songs.AlternateKey;
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.pco.repositories.PeopleRepository;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.pco.repositories.SongsRepository;
import com.elrinix.planningcenteronline.application.BaseViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddKeySummaryInfoViewModel extends BaseViewModel {

    private final SongsRepository songsRepository;
    private final PeopleRepository peopleRepository;

    private final MutableLiveData<Boolean> chordChartsSearching;
    private final MutableLiveData<CommunitySong> communitySong;
    private final MutableLiveData<List<PraiseChartsPurchase>> praiseChartsPurchases;
    private final MutableLiveData<Boolean> praiseChartsSearching;

    /**
     * guitarFriendlyKeys is only tested for membership, and the size of startKeys sets the
     * wrap-around point in previousIndex.
     */
    private final List<String> guitarFriendlyKeys;
    private final List<String> startKeys;
    private final List<String> alternateKeys;
    private final List<Integer> semitones;

    private final MutableLiveData<Boolean> filesProcessing;
    private final MutableLiveData<Boolean> rehearsalMixAvailable;
    private final MutableLiveData<Boolean> rehearsalPackAvailable;
    private final MutableLiveData<Boolean> chartProAvailable;
    private final MutableLiveData<Integer> rehearsalPackCount;
    private final MutableLiveData<Integer> chartProCount;

    /**
     * Created lazily by getOrganization and kept for the life of the ViewModel.
     */
    private LiveData<Organization> organizationData;

    public AddKeySummaryInfoViewModel(Application app) {
        super(app);
        songsRepository = RepositoryFactory.getInstance().getSongsRepository();
        peopleRepository = RepositoryFactory.getInstance().getPeopleRepository();

        chordChartsSearching = new MutableLiveData<>();
        communitySong = new MutableLiveData<>();
        praiseChartsPurchases = new MutableLiveData<>();
        praiseChartsSearching = new MutableLiveData<>();

        // Arrays.asList returns fixed-size lists, so adding to or removing from these lists
        // throws.
        guitarFriendlyKeys = Arrays.asList(getApplication().getResources().getStringArray(R.array.song_guitar_friendly_keys));
        startKeys = Arrays.asList(getApplication().getResources().getStringArray(R.array.song_start_keys));
        alternateKeys = Arrays.asList(getApplication().getResources().getStringArray(R.array.song_alternate_keys));
        // semitone values, looked up by the position of a key in the key lists
        int[] semitoneArray = getApplication().getResources().getIntArray(R.array.semitones);
        semitones = new ArrayList<>();
        for (int semitone : semitoneArray) {
            semitones.add(semitone);
        }

        filesProcessing = new MutableLiveData<>();
        rehearsalMixAvailable = new MutableLiveData<>();
        rehearsalPackAvailable = new MutableLiveData<>();
        chartProAvailable = new MutableLiveData<>();

        rehearsalPackCount = new MutableLiveData<>();
        chartProCount = new MutableLiveData<>();
    }

    /**
     * Matches on each alternate's base key name rather than its full name; an empty list gives
     * false.
     */
    private boolean isAlternateKeyPresent(String keyName, List<AlternateKey> alternateKeys) {
        boolean present = false;

        for (AlternateKey alternateKey : alternateKeys) {
            if (TextUtils.equals(Key.getBaseKeyName(alternateKey.getKey()), keyName)) {
                present = true;
                break;
            }
        }

        return present;
    }

    /**
     * Steps one place back through startKeys and wraps at the start: with n entries,
     * previousIndex(0) is n - 1 and previousIndex(5) is 4.
     */
    private int previousIndex(int x) {
        int previousIndex = x - 1;

        if (previousIndex < 0) {
            previousIndex = startKeys.size() - 1;
        }

        return previousIndex;
    }

    /**
     * Looks up the start key by its base name in startKeys and the alternate by its exact name in
     * alternateKeys, using index 0 for an unmatched name. The capo is how far the alternate lies
     * below the start in semitones: start 7 and alternate 2 give Capo 5, while start 2 and
     * alternate 7 wrap to 2 - (7 - 12) = Capo 7.
     */
    public String calculateCapo(String startKey, String alternateKey) {

        int baseStart = startKeys.indexOf(Key.getBaseKeyName(startKey));
        if (baseStart < 0) {
            baseStart = 0;
        }

        int baseAlternate = alternateKeys.indexOf(alternateKey);
        if (baseAlternate < 0) {
            baseAlternate = 0;
        }

        int baseStartSemitones = semitones.get(baseStart);
        int baseAlternateSemitones = semitones.get(baseAlternate);

        if (baseAlternateSemitones > baseStartSemitones) {
            // if alternate is higher, wrap around to lower the value
            baseAlternateSemitones -= 12;
        }

        int capoValue = baseStartSemitones - baseAlternateSemitones;

        return "Capo " + capoValue;
    }

    /**
     * Returns an AlternateKey named after the chosen startKeys entry, with its capo label,
     * skipping keys that are not guitar-friendly and base names already among the alternates.
     */
    public AlternateKey findAlternateKey(String startKey, List<AlternateKey> alternateKeys) {

        int baseStart = startKeys.indexOf(Key.getBaseKeyName(startKey));
        if (baseStart < 0) {
            baseStart = 0;
        }

        // search backwards until or if a key is found in the guitar friendly list
        // and doesn't already exist in the alternateKeys list
        // if nothing is found must be back to our starting position
        int keyIndex = previousIndex(baseStart);
        // From start index 3 the loop checks 2, 1, 0, n - 1 and onward down to 4; if it returns to
        // baseStart, the suggestion is the start key itself, labelled Capo 0.
        while (keyIndex != baseStart) {

            String keyName = startKeys.get(keyIndex);

            if (guitarFriendlyKeys.contains(keyName)
                    && !isAlternateKeyPresent(keyName, alternateKeys)) {

                break;
            }

            keyIndex = previousIndex(keyIndex);
        }

        // The same wrap and subtraction as calculateCapo, except that both keys are indexed
        // through startKeys.
        int baseAlternate = keyIndex;
        int baseAlternateSemitones = semitones.get(baseAlternate);

        int baseStartSemitones = semitones.get(baseStart);

        if (baseAlternateSemitones > baseStartSemitones) {
            baseAlternateSemitones -= 12;
        }

        int capoValue = baseStartSemitones - baseAlternateSemitones;

        return AlternateKey.createNewAlternateKey(startKeys.get(baseAlternate), "Capo " + capoValue);
    }

    public LiveData<Boolean> getChartProAvailable() {
        return chartProAvailable;
    }

    public LiveData<Integer> getChartProCount() {
        return chartProCount;
    }

    public LiveData<Boolean> getFilesProcessing() {
        return filesProcessing;
    }

    public LiveData<CommunitySong> getCommunitySong() {
        return communitySong;
    }

    /**
     * The repository writes the processing flag, the three availability flags and the two counts
     * passed in, and the getters expose them only as LiveData.
     */
    public void loadMultiTracks(int organizationId, int personId) {
        peopleRepository.loadMultiTracks(
                organizationId,
                personId,
                filesProcessing,
                rehearsalMixAvailable,
                rehearsalPackAvailable,
                chartProAvailable,
                rehearsalPackCount,
                chartProCount,
                getApplication());
    }

    /**
     * Only the first call's organizationId and helper take effect; later calls return the cached
     * LiveData whatever their arguments.
     */
    public LiveData<Organization> getOrganization(int organizationId, OrganizationDataHelper organizationDataHelper) {
        if (organizationData == null) {
            organizationData = new OrganizationLiveData(getApplication(), organizationId, organizationDataHelper);
        }

        return organizationData;
    }

    public LiveData<List<PraiseChartsPurchase>> getPraiseChartsPurchases() {
        return praiseChartsPurchases;
    }

    public LiveData<Boolean> getRehearsalMixAvailable() {
        return rehearsalMixAvailable;
    }

    public LiveData<Boolean> getRehearsalPackAvailable() {
        return rehearsalPackAvailable;
    }

    public LiveData<Integer> getRehearsalPackCount() {
        return rehearsalPackCount;
    }

    public LiveData<Boolean> getChordChartsSearching() {
        return chordChartsSearching;
    }

    public LiveData<Boolean> getPraiseChartsSearching() {
        return praiseChartsSearching;
    }

    /**
     * The song and the searching flag arrive through the LiveData handed to the repository, and
     * are read through getCommunitySong and getChordChartsSearching.
     */
    public void loadCommunitySong(int songId) {
        songsRepository.loadCommunitySongForSong(songId, communitySong, chordChartsSearching, getApplication());
    }

    /**
     * The purchases and the searching flag arrive through getPraiseChartsPurchases and
     * getPraiseChartsSearching in the same way.
     */
    public void loadPraiseCharts(int songId) {
        songsRepository.loadPraiseChartsPurchases(songId, praiseChartsPurchases, praiseChartsSearching, getApplication());
    }

}
