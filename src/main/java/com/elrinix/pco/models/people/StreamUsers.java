package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * 
 * A container to carry an array of StreamUser objects
 *
 */
public class StreamUsers extends BaseModelContainer<StreamUser>
{

}
