/*
 * Binds the Person model and its People container to the shared API stream parser, adding nothing.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;

public class RelatedPersonApiStreamParser extends BaseApiStreamParser<Person, People> {

    public RelatedPersonApiStreamParser() {
        super(
                Person.class,
                People.class);
    }
}
