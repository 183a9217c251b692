/*
 * Plain holder for one position choice: an id, a name and whether it is the team leader entry; the
 * static factory builds that leader entry.
 */
package com.elrinix.pco.models.organization;

public class TeamOptionsOptionPosition {

    protected int id;
    protected String name;
    protected boolean teamLeader;

    /**
     * Builds the leader entry with the given id unchanged, the fixed title and the leader flag
     * set; the caller chooses which id to pass.
     */
    public static TeamOptionsOptionPosition createTeamLeaderPositionOption(int teamId) {
        TeamOptionsOptionPosition teamLeaderPosition = new TeamOptionsOptionPosition();
        teamLeaderPosition.setId(teamId);
        teamLeaderPosition.setName(TEAM_LEADER_POSITION_TITLE);
        teamLeaderPosition.setTeamLeader(true);
        return teamLeaderPosition;
    }

    /**
     * Name given to every position built by createTeamLeaderPositionOption.
     */
    private static final String TEAM_LEADER_POSITION_TITLE = "Team Leader";

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isTeamLeader() {
        return teamLeader;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTeamLeader(boolean teamLeader) {
        this.teamLeader = teamLeader;
    }

    @Override
    public String toString() {
        return "TeamOptionsOptionPosition{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", teamLeader=" + teamLeader +
                '}';
    }
}
