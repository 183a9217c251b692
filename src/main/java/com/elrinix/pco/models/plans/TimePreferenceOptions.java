/*
 * Typed container of TimePreferenceOption models; all of its behavior is inherited from
 * BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class TimePreferenceOptions extends BaseModelContainer<TimePreferenceOption> {

}
