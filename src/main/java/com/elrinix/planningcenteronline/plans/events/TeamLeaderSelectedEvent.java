package com.elrinix.planningcenteronline.plans.events;

import com.elrinix.pco.models.people.Person;

public class TeamLeaderSelectedEvent
{
    public final Person teamLeader;

    public TeamLeaderSelectedEvent(Person teamLeader) {
        this.teamLeader = teamLeader;
    }

    public String toString() {
        return "TeamLeaderSelectedEvent{" +
                "teamLeader=" + teamLeader +
                '}';
    }
}
