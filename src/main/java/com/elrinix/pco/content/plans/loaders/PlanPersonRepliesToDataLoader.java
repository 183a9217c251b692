/*
 * Builds the list of people a plan message reply can be addressed to, read from the local people
 * and team-leader stores. loadInBackground assembles the list in a fixed order: a pseudo-entry
 * with id 0 standing for all team leaders, then the requesting person, then every team leader
 * except the requester, and finally the current reply-to person if they are not the sender and are
 * not already listed. Each real entry goes through loadPerson, so a missing record still yields an
 * entry. Observers on the people and team-leader content URIs trigger reloads.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.TeamLeadersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.organization.TeamLeader;
import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PlanPersonRepliesToDataLoader extends AsyncTaskLoaderBase<List<Person>> {

    private int organizationId;
    private int serviceTypeId;
    private int teamId;
    private int personId;
    /**
     * Id of the person currently replied to. A value of 0 means none, and a value equal to
     * personId is skipped as well.
     */
    private int replyToPersonId;

    private PeopleDataHelper peopleDataHelper;
    private TeamLeadersDataHelper teamLeadersDataHelper;

    public PlanPersonRepliesToDataLoader(Context context,
                                         int personId, int replyToPersonId, int organizationId, int serviceTypeId,
                                         int teamId, PeopleDataHelper peopleDataHelper,
                                         TeamLeadersDataHelper teamLeadersDataHelper) {
        super(context);
        this.personId = personId;
        this.replyToPersonId = replyToPersonId;
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.teamId  = teamId;
        this.peopleDataHelper = peopleDataHelper;
        this.teamLeadersDataHelper = teamLeadersDataHelper;
    }

    @Override
    protected void onReleaseResources(List<Person> data) {
    }

    /**
     * Never returns null. When the helper finds no record, a Person with the requested id and
     * empty first and last names stands in, so the entry still appears in the list.
     */
    private Person loadPerson(int organizationId, int personId, Context context) {
        Person p = peopleDataHelper.getPerson(organizationId, personId, context);
        if (p == null) {
            p = Person.createPerson(personId,"","");
        }
        return p;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // The second argument, true, makes changes on any descendant URI notify the observer too.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.People.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.TeamLeaders.CONTENT_URI, true, observer);
    }

    @Override
    public List<Person> loadInBackground() {

        List<Person> replies = new ArrayList<>();
        // Id 0 marks the whole-team-leader option, and it is always the first entry.
        Person allTeamLeaders = new Person();
        allTeamLeaders.setId(0);
        allTeamLeaders.setFirstName("All Team Leaders");
        allTeamLeaders.setLastName("");
        replies.add(allTeamLeaders);

        // Frontload with the requesting person
        replies.add(loadPerson(organizationId, personId, getContext()));

        // Load assigned team leaders into list
        List<TeamLeader> teamLeaders = teamLeadersDataHelper.getTeamLeaders(organizationId, serviceTypeId, teamId, getContext());
        // A null leader list counts as having no leaders. It also sends the reply-to check below
        // into the direct-add branch.
        if (teamLeaders != null) {
            for (TeamLeader tl : teamLeaders) {
                // Skip the requesting person
                if (tl.getPersonId() != personId) {
                    replies.add(loadPerson(organizationId, tl.getPersonId(), getContext()));
                }
            }
        }

        // Load current replyTo person into list
        // but only -- if the person replying to the message
        // isn't the same person that sent it
        if (replyToPersonId != personId && replyToPersonId != 0) {
            // if there are no team leaders, just add the replyTo person
            if (teamLeaders == null) {
                replies.add(loadPerson(organizationId, replyToPersonId, getContext()));
            } else {
                // otherwise, if the replyTo person isn't already in the list from teamLeaders
                // load and add them
                boolean found = false;
                // Example: personId 5, leaders [5, 8] and replyToPersonId 8 give [All Team
                // Leaders, 5, 8]. With replyToPersonId 9 instead, the list becomes [All Team
                // Leaders, 5, 8, 9].
                for (TeamLeader tl : teamLeaders) {
                    if (tl.getPersonId() == replyToPersonId) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    replies.add(loadPerson(organizationId, replyToPersonId, getContext()));
                }
            }
        }
        return replies;
    }
}
