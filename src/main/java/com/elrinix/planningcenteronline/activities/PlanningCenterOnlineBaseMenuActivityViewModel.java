/*
 * Holds a person and that person's unread message count as LiveData kept by the view model. Each
 * getter builds its LiveData on the first call and returns that same object afterwards. As a
 * result, the ids and helpers passed on later calls are ignored, and showing a different person
 * needs a new view model.
 */
package com.elrinix.planningcenteronline.activities;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.livedata.PersonLiveData;
import com.elrinix.pco.content.people.livedata.UnreadMessagesCountLiveData;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.application.BaseViewModel;

public class PlanningCenterOnlineBaseMenuActivityViewModel extends BaseViewModel {

    private LiveData<Person> personLiveData;
    private LiveData<Integer> unreadMessagesCountLiveData;

    public PlanningCenterOnlineBaseMenuActivityViewModel(Application application) {
        super(application);
    }

    /**
     * For example, getPerson(1, 5, h) followed by getPerson(1, 9, h) returns the LiveData for
     * person 5 both times.
     */
    public LiveData<Person> getPerson(int organizationId, int personId, PeopleDataHelper peopleDataHelper) {
        if (personLiveData == null) {
            personLiveData = new PersonLiveData(getApplication(), organizationId, personId, peopleDataHelper);
        }

        return personLiveData;
    }

    public LiveData<Integer> getUnreadMessagesCount(int personId, MessagesDataHelper messagesDataHelper) {
        if (unreadMessagesCountLiveData == null) {
            unreadMessagesCountLiveData = new UnreadMessagesCountLiveData(getApplication(), personId, messagesDataHelper);
        }

        return unreadMessagesCountLiveData;
    }
}
