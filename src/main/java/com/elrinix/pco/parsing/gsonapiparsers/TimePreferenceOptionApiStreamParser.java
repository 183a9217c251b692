/*
 * Binds the TimePreferenceOption model and its container type to the base stream parser, relying
 * entirely on the base class for parsing.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.TimePreferenceOption;
import com.elrinix.pco.models.plans.TimePreferenceOptions;

public class TimePreferenceOptionApiStreamParser extends BaseApiStreamParser<TimePreferenceOption, TimePreferenceOptions> {
    public TimePreferenceOptionApiStreamParser()  {
        super(TimePreferenceOption.class, TimePreferenceOptions.class);
    }
}
