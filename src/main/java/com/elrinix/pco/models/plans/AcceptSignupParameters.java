/*
 * Value object that groups a person id, an integer available-signup id and a string signup id. All
 * three are final and are set once in the constructor. toString prints all three.
 */
package com.elrinix.pco.models.plans;

public class AcceptSignupParameters {

    public final int personId;
    public final int availableSignupId;
    public final String signupId;

    public AcceptSignupParameters(int personId, int availableSignupId, String signupId) {
        this.personId = personId;
        this.availableSignupId = availableSignupId;
        this.signupId = signupId;
    }

    @Override
    public String toString() {
        return "AcceptSignupParameters{" +
                "personId=" + personId +
                ", availableSignupId=" + availableSignupId +
                ", signupId='" + signupId + '\'' +
                '}';
    }
}
