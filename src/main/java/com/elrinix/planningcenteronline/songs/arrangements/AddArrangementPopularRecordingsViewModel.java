/*
 * Holds the state for adding a popular recording; the fragment scopes it to the activity.
 * addRecording passes the recording id and three LiveData holders to the repository's
 * loadRehearsalMixSong. Any value set on recordingLiveData is copied into selectedSong, and the
 * add result LiveData tells observers when to read getSelectedSong.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.elrinix.pco.models.songs.RehearsalMixSong;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.pco.repositories.SongsRepository;
import com.elrinix.planningcenteronline.application.BaseViewModel;

public class AddArrangementPopularRecordingsViewModel extends BaseViewModel {

    private Observer<RehearsalMixSong> songObserver = new Observer<RehearsalMixSong>() {
        @Override
        public void onChanged(RehearsalMixSong recording) {
            setSelectedSong(recording);
        }
    };

    private SongsRepository songsRepository;
    private RehearsalMixSong selectedSong;
    private MutableLiveData<RehearsalMixSong> recordingLiveData;
    private MutableLiveData<Boolean> addResultLiveData;
    private MutableLiveData<Boolean> addInProgressLiveData;


    public AddArrangementPopularRecordingsViewModel(@NonNull Application application) {
        super(application);
        songsRepository = RepositoryFactory.getInstance().getSongsRepository();
        recordingLiveData = new MutableLiveData<>();
        // observeForever needs no lifecycle owner, so selectedSong keeps updating even while no
        // fragment is observing.
        recordingLiveData.observeForever(songObserver);
        addInProgressLiveData = new MutableLiveData<>();
        addResultLiveData = new MutableLiveData<>();
    }

    private void setSelectedSong(RehearsalMixSong song) {
        this.selectedSong = song;
    }

    public void addRecording(String recordingId) {
        songsRepository.loadRehearsalMixSong(recordingId, recordingLiveData, addInProgressLiveData, addResultLiveData, getApplication());
    }

    public void resetAddResult() {
        // postValue delivers the false on the main thread later, so observers see the reset only
        // after this call returns.
        addResultLiveData.postValue(false);
    }

    public LiveData<Boolean> getAddResult() {
        return addResultLiveData;
    }

    public LiveData<Boolean> getAddInProgress() {
        return addInProgressLiveData;
    }

    public RehearsalMixSong getSelectedSong() {
        return selectedSong;
    }
}
