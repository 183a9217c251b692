/*
 * Publishes one person of one organization, read through PeopleDataHelper.getPerson on the
 * inherited executor. It watches the people URI and its descendants, and the helper's result is
 * posted unchanged, null included.
 */
package com.elrinix.pco.content.people.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.Person;

public class PersonLiveData extends BaseContentLiveData<Person>  {

    private int organizationId;
    private int personId;
    private PeopleDataHelper peopleDataHelper;

    public PersonLiveData(Context context, int organizationId, int personId,
                          PeopleDataHelper peopleDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.personId = personId;
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Person person = peopleDataHelper.getPerson(organizationId, personId, context);
                postValueAsync(person);
            }
        });
    }

    @Override
    protected void registerObserver() {
        // The whole people URI is watched rather than a per-person path, so a change to any person
        // reaches this observer.
        context.getContentResolver().registerContentObserver(PCOContentProvider.People.CONTENT_URI,
                true,
                observer);
    }

    @Override
    protected void cancelRefresh() {
        // Detaches the observer from the people URI.
        context.getContentResolver().unregisterContentObserver(observer);
    }


}
