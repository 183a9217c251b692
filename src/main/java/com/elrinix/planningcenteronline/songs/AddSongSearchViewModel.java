/*
 * Holds the state of the add-song flow at activity scope so that the search fragment and event
 * consumers share it. The fragment sets the query, search type and community song, then calls
 * fetchArrangementDetails, which gives eight MutableLiveData outputs to the songs repository.
 * Forever-observers copy six of those outputs into plain fields, so the getters answer
 * synchronously once canAddSong reports completion. Those observers are detached in onCleared.
 */
package com.elrinix.planningcenteronline.songs;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.RehearsalMixSong;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.pco.repositories.SongsRepository;
import com.elrinix.planningcenteronline.application.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

public class AddSongSearchViewModel extends BaseViewModel {

    private MutableLiveData<Song> songLiveData;
    private MutableLiveData<Arrangement> arrangementLiveData;
    private MutableLiveData<Boolean> foundExistingLiveData;
    private MutableLiveData<List<CustomField>> arrangementCustomFieldsLiveData;
    private MutableLiveData<List<CustomField>> songCustomFieldsLiveData;
    private MutableLiveData<RehearsalMixSong> rehearsalMixLiveData;
    private MutableLiveData<Boolean> addSongMessageLiveData;
    private MutableLiveData<Boolean> canAddSongLiveData;

    /**
     * Each forever-observer only copies a published value into its matching field.
     */
    private Observer<Song> songObserver = new Observer<Song>() {
        @Override
        public void onChanged(Song song) {
            setSelectedSong(song);
        }
    };


    private Observer<Arrangement> arrangementObserver = new Observer<Arrangement>() {
        @Override
        public void onChanged(Arrangement arrangement) {
            setSelectedArrangement(arrangement);
        }
    };


    private Observer<Boolean> foundExistingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean found) {
            // A null value is stored as false.
            setFoundExistingArrangement(found != null ? found : false);
        }
    };


    private Observer<List<CustomField>> arrangementCustomFieldsObserver = new Observer<List<CustomField>>() {
        @Override
        public void onChanged(List<CustomField> fields) {
            setArrangementCustomFields(fields);
        }
    };


    private Observer<List<CustomField>> songCustomFieldsObserver = new Observer<List<CustomField>>() {
        @Override
        public void onChanged(List<CustomField> fields) {
            setSongCustomFields(fields);
        }
    };


    private Observer<RehearsalMixSong> rehearsalMixObserver = new Observer<RehearsalMixSong>() {
        @Override
        public void onChanged(RehearsalMixSong rehearsalMix) {
            setSelectedRehearsalMix(rehearsalMix);
        }
    };




    private SongsRepository songsRepository;

    /**
     * Cleared and refilled in place; the getters return these same instances, so any holder sees
     * the next update.
     */
    private ArrayList<CustomField> arrangementCustomFields = new ArrayList<>();

    private ArrayList<CustomField> songCustomFields = new ArrayList<>();

    private boolean foundExistingArrangement;

    /**
     * Set by the fragment: 0 creates from the query, 1 is a popular recording, and 2 is a
     * community song.
     */
    private int searchType;

    private CommunitySong selectedCommunitySong;

    private RehearsalMixSong selectedRehearsalMix;

    private Song selectedSong;

    private Arrangement selectedArrangement;

    private String searchQuery;

    /**
     * observeForever has no lifecycle owner, so these observers stay attached until onCleared
     * removes them.
     */
    public AddSongSearchViewModel(Application application) {
        super(application);
        songsRepository = RepositoryFactory.getInstance().getSongsRepository();
        songLiveData = new MutableLiveData<>();
        songLiveData.observeForever(songObserver);
        arrangementLiveData = new MutableLiveData<>();
        arrangementLiveData.observeForever(arrangementObserver);
        foundExistingLiveData = new MutableLiveData<>();
        foundExistingLiveData.observeForever(foundExistingObserver);
        arrangementCustomFieldsLiveData = new MutableLiveData<>();
        arrangementCustomFieldsLiveData.observeForever(arrangementCustomFieldsObserver);
        songCustomFieldsLiveData = new MutableLiveData<>();
        songCustomFieldsLiveData.observeForever(songCustomFieldsObserver);
        rehearsalMixLiveData = new MutableLiveData<>();
        rehearsalMixLiveData.observeForever(rehearsalMixObserver);
        // These two have no internal observer; the UI reads them through the public getters.
        addSongMessageLiveData = new MutableLiveData<>();
        canAddSongLiveData = new MutableLiveData<>();

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        songLiveData.removeObserver(songObserver);
        arrangementLiveData.removeObserver(arrangementObserver);
        foundExistingLiveData.removeObserver(foundExistingObserver);
        arrangementCustomFieldsLiveData.removeObserver(arrangementCustomFieldsObserver);
        songCustomFieldsLiveData.removeObserver(songCustomFieldsObserver);
        rehearsalMixLiveData.removeObserver(rehearsalMixObserver);
    }

    /**
     * Results arrive later through the LiveData outputs; the fields read by the getters stay
     * unchanged until the repository publishes.
     */
    public void fetchArrangementDetails(int organizationId, String rehearsalMixId,
                                        int communitySongId, String title, boolean minimalInfoForCreate) {
        songsRepository.findMatchingSong(organizationId, rehearsalMixId, communitySongId,
                title, minimalInfoForCreate, songLiveData,
                arrangementLiveData, foundExistingLiveData,
                songCustomFieldsLiveData, arrangementCustomFieldsLiveData, rehearsalMixLiveData,
                addSongMessageLiveData, canAddSongLiveData,
                getApplication());
    }

    public void resetCanAddSong(){
        // postValue delivers on the main thread later, so the false value reaches observers after
        // the current handler returns.
        canAddSongLiveData.postValue(false);
    }

    public boolean isFoundExistingArrangement() {
        return foundExistingArrangement;
    }

    public LiveData<Boolean> getCanAddSongLiveData() {
        return canAddSongLiveData;
    }

    public LiveData<Boolean> getAddSongMessageLiveData() {
        return addSongMessageLiveData;
    }


    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setSelectedCommunitySong(CommunitySong selectedCommunitySong) {
        this.selectedCommunitySong = selectedCommunitySong;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    private void setSelectedSong(Song song) {
        selectedSong = song;
    }

    private void setSelectedArrangement(Arrangement arrangement) {
        this.selectedArrangement = arrangement;
    }


    private void setFoundExistingArrangement(boolean found) {
        this.foundExistingArrangement = found;
    }


    /**
     * A null list leaves the fields empty.
     */
    private void setArrangementCustomFields(List<CustomField> data) {
        arrangementCustomFields.clear();
        if (data != null) {
            arrangementCustomFields.addAll(data);
        }
    }

    private void setSongCustomFields(List<CustomField> data) {
        songCustomFields.clear();
        if (data != null) {
            songCustomFields.addAll(data);
        }
    }


    private void setSelectedRehearsalMix(RehearsalMixSong rehearsalMix) {
        selectedRehearsalMix = rehearsalMix;
    }

    public int getSearchType() {
        return searchType;
    }

    public Arrangement getSelectedArrangement() {
        return selectedArrangement;
    }

    public ArrayList<CustomField> getSongCustomFields() {
        return songCustomFields;
    }

    public CommunitySong getSelectedCommunitySong() {
        return selectedCommunitySong;
    }

    public RehearsalMixSong getSelectedRehearsalMix() {
        return selectedRehearsalMix;
    }

    public Song getSelectedSong() {
        return selectedSong;
    }

    public ArrayList<CustomField> getArrangementCustomFields() {
        return arrangementCustomFields;
    }

    public String getSearchQuery() {
        return searchQuery;
    }
}
