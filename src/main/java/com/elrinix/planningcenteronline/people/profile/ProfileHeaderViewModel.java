/*
 * Holds the header dialog's person and contact-info LiveData for the lifetime of the view model.
 * Each load method builds its LiveData on the first call and returns the cached instance
 * afterwards, so a recreated fragment reattaches to the same source.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.elrinix.pco.content.people.ContactDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.livedata.PersonContactInfoLiveData;
import com.elrinix.pco.content.people.livedata.PersonLiveData;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.application.BaseViewModel;

public class ProfileHeaderViewModel extends BaseViewModel {

  private LiveData<ContactData> contactLiveData;

  private LiveData<Person> personLiveData;

  public ProfileHeaderViewModel(Application application) {
    super(application);
  }

  /**
   * Arguments on later calls are ignored; the first personId and helper stay in effect.
   */
  public LiveData<ContactData> loadContactInfo(int personId, ContactDataHelper contactDataHelper) {
    if (contactLiveData == null) {
      contactLiveData = new PersonContactInfoLiveData(getApplication(), personId, contactDataHelper);
    }
    return contactLiveData;
  }

  public LiveData<Person> loadPerson(int planningCenterOrganizationId, int personId, PeopleDataHelper peopleDataHelper) {
    if (personLiveData == null) {
      personLiveData = new PersonLiveData(getApplication(), planningCenterOrganizationId, personId, peopleDataHelper);
    }
    return personLiveData;
  }
}
