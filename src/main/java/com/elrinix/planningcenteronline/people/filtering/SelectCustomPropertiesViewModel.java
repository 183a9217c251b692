/*
 * Passes a people filter to the people repository, which it gets from RepositoryFactory when the
 * ViewModel is constructed.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.repositories.PeopleRepository;
import com.elrinix.pco.repositories.RepositoryFactory;

public class SelectCustomPropertiesViewModel extends AndroidViewModel {

    private PeopleRepository repository;

    public SelectCustomPropertiesViewModel(Application application) {
        super(application);
        repository = RepositoryFactory.getInstance().getPeopleRepository();
    }

    /**
     * Calls the repository's loadFilteredPeople with the organization id, the filter and the
     * application context.
     */
    public void saveFilter(int organizationId, PeopleFilter filter) {
        repository.loadFilteredPeople(organizationId, filter, getApplication());
    }
}
