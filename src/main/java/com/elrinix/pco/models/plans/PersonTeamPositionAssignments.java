/*
 * A BaseModelContainer typed to hold PersonTeamPositionAssignment entries, with nothing of its
 * own.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PersonTeamPositionAssignments extends BaseModelContainer<PersonTeamPositionAssignment>{

    public PersonTeamPositionAssignments() {

    }
}
