/*
 * Asks the shared songs repository to load songs for one id, passing the application as context,
 * and keeps no result state of its own.
 */
package com.elrinix.planningcenteronline.songs;

import android.app.Application;

import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.pco.repositories.SongsRepository;
import com.elrinix.planningcenteronline.application.BaseViewModel;

public class AddSongViewModel extends BaseViewModel {

    private SongsRepository songsRepository = RepositoryFactory.getInstance().getSongsRepository();

    public AddSongViewModel(Application application) {
        super(application);
    }

    public void fetchSong(int id)
    {
        songsRepository.loadSongs(true, id, true, getApplication());
    }
}
