/*
 * Publishes the current person as returned by PeopleDataHelper.getCurrentPerson. It reloads on the
 * inherited executor and watches only the current-person URI and its descendants.
 */
package com.elrinix.pco.content.people.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.Person;

public class CurrentPersonLiveData extends BaseContentLiveData<Person>  {

    private final PeopleDataHelper peopleDataHelper;

    public CurrentPersonLiveData(Context context, PeopleDataHelper peopleDataHelper) {
        super(context);
        this.peopleDataHelper = peopleDataHelper;
    }

    private void loadPerson() {
        // Runs on the executor thread, so the helper read happens off the caller's thread and the
        // result, null included, is posted rather than set directly.
        postValueAsync(peopleDataHelper.getCurrentPerson(context));
    }

    @Override
    protected void refreshData() {
        executor.execute(this::loadPerson);
    }

    @Override
    protected void registerObserver() {
        context
                .getContentResolver()
                .registerContentObserver(PeopleDataHelper.CURRENT_PERSON_URI, true, observer);

    }

    @Override
    protected void cancelRefresh() {
        // Detaches the observer from the current-person URI.
        context.getContentResolver().unregisterContentObserver(observer);
    }

}
