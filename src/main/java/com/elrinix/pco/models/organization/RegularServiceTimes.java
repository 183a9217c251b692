/*
 * Typed container of RegularServiceTime models; all behaviour comes from BaseModelContainer.
 */
package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

public class RegularServiceTimes extends BaseModelContainer<RegularServiceTime> {}
