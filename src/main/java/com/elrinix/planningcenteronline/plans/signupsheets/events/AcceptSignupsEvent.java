/*
 * Event object that carries a list of accept-signup parameter objects; the list is stored as
 * passed, not copied, so later changes to it by the poster show through this field.
 */
package com.elrinix.planningcenteronline.plans.signupsheets.events;

import com.elrinix.pco.models.plans.AcceptSignupParameters;

import java.util.List;

public class AcceptSignupsEvent {

    public final List<AcceptSignupParameters> acceptSignupParametersList;

    public AcceptSignupsEvent(List<AcceptSignupParameters> acceptSignupParametersList) {
        this.acceptSignupParametersList = acceptSignupParametersList;
    }

    @Override
    public String toString() {
        // The text comes from the list's own toString, so each element appears as its class
        // formats itself.
        return "AcceptSignupsEvent{" +
                "acceptSignupParametersList=" + acceptSignupParametersList +
                '}';
    }

}
