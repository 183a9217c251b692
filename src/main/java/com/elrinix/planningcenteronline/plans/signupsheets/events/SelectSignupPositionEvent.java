/*
 * Names a person and the signup sheet they chose within one available signup, in final fields set
 * by the constructor.
 */
package com.elrinix.planningcenteronline.plans.signupsheets.events;

/**
 * The person chose to sign up for the position of one signup sheet.
 */
public class SelectSignupPositionEvent {

    public final int personId;
    public final int availableSignupId;
    /**
     * Unlike the two int ids this one is a String, so comparing two of them needs equals rather
     * than ==.
     */
    public final String signupSheetId;

    public SelectSignupPositionEvent(int personId, int availableSignupId, String signupSheetId) {
        this.personId = personId;
        this.availableSignupId = availableSignupId;
        this.signupSheetId = signupSheetId;
    }

    @Override
    public String toString() {
        return "SelectSignupPositionEvent{" +
                "personId=" + personId +
                ", availableSignupId=" + availableSignupId +
                ", signupSheetId='" + signupSheetId + '\'' +
                '}';
    }
}
