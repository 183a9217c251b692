package com.elrinix.planningcenteronline.plans.signupsheets.events;

import com.elrinix.pco.models.plans.SignupSheet;

/**
 * A signup sheet was tapped in the list. availableSignupId is the id the sheets list was opened
 * with (its service type id).
 */
public class SignupSheetSelectedEvent {

    public final SignupSheet signupSheet;
    public final int personId;
    public final int availableSignupId;

    public SignupSheetSelectedEvent(SignupSheet signupSheet, int personId, int availableSignupId) {
        this.signupSheet = signupSheet;
        this.personId = personId;
        this.availableSignupId = availableSignupId;
    }

    @Override
    public String toString() {
        return "SignupSheetSelectedEvent{" +
                "signupSheet=" + signupSheet +
                ", personId=" + personId +
                ", availableSignupId=" + availableSignupId +
                '}';
    }
}
