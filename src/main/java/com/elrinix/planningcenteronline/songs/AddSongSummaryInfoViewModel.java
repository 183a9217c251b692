/*
 * Holds the state behind the add-song summary screen: key lists built once from string and integer
 * array resources, a selected start key, and LiveData holders filled through repository loads.
 * Each load method passes private MutableLiveData holders and the application to the songs or
 * people repository, and the getters hand out those same objects typed as read-only LiveData.
 * selectKey has to run before calculateSemitoneShift, because the shift starts from whichever Key
 * in keys is marked selected. The semitone table is indexed by position in the alternate key
 * names, so the two resource arrays must stay in matching order.
 */
package com.elrinix.planningcenteronline.songs;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.livedata.OrganizationLiveData;
import com.elrinix.pco.models.organization.Organization;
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

public class AddSongSummaryInfoViewModel extends BaseViewModel {

    /**
     * Both repositories come from the shared RepositoryFactory instance and stay fixed for this
     * view model's life.
     */
    private final SongsRepository songsRepository = RepositoryFactory.getInstance().getSongsRepository();
    private final PeopleRepository peopleRepository = RepositoryFactory.getInstance().getPeopleRepository();

    /**
     * Plain names of the alternate keys, used only for index lookups in calculateSemitoneShift;
     * position i here pairs with semitones.get(i).
     */
    private final List<String> alternateKeyNames;
    /**
     * Mutable Key objects whose selected flags are the only record of the chosen start key;
     * getKeys returns this same list.
     */
    private final List<Key> keys;
    private final List<Key> alternateKeys;
    private final List<Integer> semitones;

    private final MutableLiveData<List<PraiseChartsPurchase>> praiseChartsPurchases;
    private final MutableLiveData<Boolean> praiseChartsPurchasesLoaded;

    private final MutableLiveData<Boolean> communitySongLoaded;
    private final MutableLiveData<CommunitySong> communitySong;

    private final MutableLiveData<Boolean> filesProcessing;
    private final MutableLiveData<Boolean> rehearsalMixAvailable;
    private final MutableLiveData<Boolean> rehearsalPackAvailable;
    private final MutableLiveData<Boolean> chartProAvailable;
    private final MutableLiveData<Integer> rehearsalPackCount;
    private final MutableLiveData<Integer> chartProCount;

    /**
     * Created lazily by getOrganization and reused after that.
     */
    private LiveData<Organization> organization;


    public AddSongSummaryInfoViewModel(Application application) {
        super(application);
        // Each name in song_keys becomes a fresh Key with only its name set, kept in resource
        // order.
        String[] songKeyNames = getApplication().getResources().getStringArray(R.array.song_keys);
        keys = new ArrayList<>();
        for (String songKey : songKeyNames) {
            Key key = new Key();
            key.setName(songKey);
            keys.add(key);
        }
        String[] alternateKeyNames = getApplication().getResources().getStringArray(R.array.song_alternate_keys);
        alternateKeys = new ArrayList<>();
        for (String altKey : alternateKeyNames) {
            Key key = new Key();
            key.setName(altKey);
            alternateKeys.add(key);
        }
        // Read from the same resource array as alternateKeys, so index i names the same key in
        // both lists.
        this.alternateKeyNames = Arrays.asList(getApplication().getResources().getStringArray(R.array.song_alternate_keys));

        // Copied into a boxed list so it can be indexed by the positions found in
        // alternateKeyNames.
        int[] ints = getApplication().getResources().getIntArray(R.array.semitones);
        semitones = new ArrayList<>();
        for (int i: ints) {
            semitones.add(i);
        }

        // These holders start with no value, so observers get nothing until a repository call sets
        // one.
        praiseChartsPurchases = new MutableLiveData<>();
        praiseChartsPurchasesLoaded = new MutableLiveData<>();

        communitySongLoaded = new MutableLiveData<>();
        communitySong = new MutableLiveData<>();

        filesProcessing = new MutableLiveData<>();
        rehearsalMixAvailable = new MutableLiveData<>();
        rehearsalPackAvailable = new MutableLiveData<>();
        chartProAvailable = new MutableLiveData<>();
        rehearsalPackCount = new MutableLiveData<>();
        chartProCount = new MutableLiveData<>();
    }

    public void loadMultiTracks(int organizationId, int personId) {
        // One call hands all six holders to the people repository, so a single multi-tracks load
        // drives the processing flag and every availability and count value.
        peopleRepository.loadMultiTracks(
                organizationId,
                personId,
                filesProcessing,
                rehearsalMixAvailable,
                rehearsalPackAvailable,
                chartProAvailable,
                rehearsalPackCount,
                chartProCount,
                getApplication()
        );
    }

    public void selectKey(String key) {
        // Marks every Key whose name equals key and clears the rest; TextUtils.equals treats two
        // nulls as equal, and a name with no match leaves no key selected.
        for (Key k: keys) {
            if (TextUtils.equals(k.getName(), key)) {
                k.setSelected(true);
            }
            else {
                k.setSelected(false);
            }
        }
    }

    public LiveData<Organization> getOrganization(int organizationId, OrganizationDataHelper organizationDataHelper) {
        // Only the first call builds the OrganizationLiveData; later calls return it and ignore
        // their organizationId and helper arguments.
        if (organization == null) {
            organization = new OrganizationLiveData(
                    getApplication(),
                    organizationId,
                    organizationDataHelper);
        }
        return organization;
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

    public LiveData<Boolean> getCommunitySongLoaded() {
        return communitySongLoaded;
    }

    public LiveData<Boolean> getPraiseChartsPurchasesLoaded() {
        return praiseChartsPurchasesLoaded;
    }

    public void loadCommunitySong(int communitySongId) {
        songsRepository.loadCommunitySong(communitySongId, communitySong, communitySongLoaded, getApplication());
    }

    public void loadPraiseCharts(String consumerKey, int songId) {
        songsRepository.searchPraiseCharts(consumerKey, songId, praiseChartsPurchases, praiseChartsPurchasesLoaded, getApplication());
    }

    public List<Key> getAlternateKeys() {
        return alternateKeys;
    }

    /**
     * Example: if the selected key's position holds semitone value 5 and newKey's holds 2, the
     * result is 5 - 2 = 3; reversed, with start 2 and destination 5, it becomes 2 - (5 - 12) = 9.
     */
    public int calculateSemitoneShift(String newKey) {
        int semitones = 0;
        String start = "";
        // Takes the first selected Key, so if several share the selected flag the earliest in
        // resource order wins.
        for (Key key: keys) {
            if (key.isSelected()) {
                start = key.getName();
                break;
            }
        }
        // Names are looked up in alternateKeyNames rather than keys, so a selected name from
        // song_keys that is absent there gives -1; duplicate names resolve to their first
        // position.
        int startIndex = alternateKeyNames.indexOf(start);
        int destinationIndex = alternateKeyNames.indexOf(newKey);
        // When either lookup fails, the shift stays 0.
        if (startIndex != -1 && destinationIndex != -1) {
            int startDistance = this.semitones.get(startIndex);
            int destinationDistance = this.semitones.get(destinationIndex);
            if (destinationDistance <= startDistance) {
                semitones = startDistance - destinationDistance;
            } else {
                // Wrap around the octave so the shift is never negative
                semitones = startDistance - (destinationDistance - 12);
            }
        }
        return semitones;
    }

    public List<Key> getKeys() {
        return keys;
    }

    public LiveData<CommunitySong> getCommunitySong() {
        return communitySong;
    }

    public LiveData<Boolean> getFilesProcessing() {
        return filesProcessing;
    }

    public LiveData<Integer> getChartProCount() {
        return chartProCount;
    }

    public LiveData<Boolean> getChartProAvailable() {
        return chartProAvailable;
    }
}
