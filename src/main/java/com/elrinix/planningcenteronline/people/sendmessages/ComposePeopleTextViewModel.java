/*
 * Holds the compose-text screen's recipient data across configuration changes. The first call to
 * `loadPersonTexters` hands a new LiveData and the shared `loading` LiveData to the people
 * repository, which fills them. Observers read results from the returned LiveData and the progress
 * state from `getLoading`.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.PersonTexter;
import com.elrinix.pco.repositories.PeopleRepository;
import com.elrinix.pco.repositories.RepositoryFactory;

public class ComposePeopleTextViewModel extends AndroidViewModel {

  private PeopleRepository peopleRepository = RepositoryFactory.getInstance().getPeopleRepository();

  private MutableLiveData<PersonTexter> personTexters;

  private MutableLiveData<Boolean> loading = new MutableLiveData<>();

  public ComposePeopleTextViewModel(Application application) {
    super(application);
  }

  /**
   * Starts the repository load only on the first call; later calls return the same LiveData and
   * ignore their new filter and `includeCount` arguments.
   */
  public LiveData<PersonTexter> loadPersonTexters(PeopleFilter peopleFilter, boolean includeCount) {
    if (personTexters == null) {
      personTexters = new MutableLiveData<>();
      peopleRepository.loadPersonTexters(peopleFilter, loading, personTexters, includeCount, getApplication());
    }
    return personTexters;
  }

  public LiveData<Boolean> getLoading() {
    return loading;
  }
}
