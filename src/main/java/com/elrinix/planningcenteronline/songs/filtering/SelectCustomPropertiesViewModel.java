/*
 * Thin view model that gets the songs repository once from RepositoryFactory in its constructor.
 * It forwards filter saves to that repository together with the organization id and the
 * application.
 */
package com.elrinix.planningcenteronline.songs.filtering;

import android.app.Application;

import com.elrinix.pco.models.songs.SongsFilter;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.pco.repositories.SongsRepository;
import com.elrinix.planningcenteronline.application.BaseViewModel;

public class SelectCustomPropertiesViewModel extends BaseViewModel {

    private SongsRepository songsRepository;

    public SelectCustomPropertiesViewModel(Application application) {
        super(application);
        songsRepository = RepositoryFactory.getInstance().getSongsRepository();
    }

    public void saveFilter(int orgId, SongsFilter filter) {
        songsRepository.updateSongsFilter(orgId, filter, getApplication());
    }

}
