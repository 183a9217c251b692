/*
 * Immutable event with seven public final fields describing which message to send for a plan.
 * Category ids travel as one String, while time ids are an Integer list. SendMessagesFromTeamEvent
 * has the same fields and order, so the class type decides which subscriber handles it.
 */
package com.elrinix.planningcenteronline.plans.people.events;

import java.util.ArrayList;

public class SendMessagesEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;
    /**
     * A single String, not a list; any splitting is left to the receiver.
     */
    public final String categoryIds;
    public final ArrayList<Integer> includedTimeIds;
    public final boolean myTeams;
    public final boolean sendMessage;


    /**
     * myTeams and sendMessage are adjacent booleans, and the first three parameters are all ints,
     * so a misordered call compiles without warning.
     */
    public SendMessagesEvent(int organizationId, int serviceTypeId, int planId, String categoryIds, ArrayList<Integer> includedTimeIds, boolean myTeams, boolean sendMessage) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.categoryIds = categoryIds;
        this.includedTimeIds = includedTimeIds;
        this.myTeams = myTeams;
        this.sendMessage = sendMessage;
    }

    @Override
    public String toString() {
        return "SendMessagesEvent{" +
                "organizationId=" + organizationId +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", categoryIds='" + categoryIds + '\'' +
                ", includedTimeIds=" + includedTimeIds +
                ", myTeams=" + myTeams +
                ", sendMessage=" + sendMessage +
                '}';
    }

}
