package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * A container to carry an array of Schedule objects
 *
 */
public class Schedules extends BaseModelContainer<Schedule>
{

}
