/*
 * Describes one team choice: its id, its name, flags for archived, my team and team lead, its
 * positions and the service type it belongs to. sortPositionOptions sorts the positions by name,
 * and TeamOptions calls it after ordering the teams. getTeamLeaderPositionId derives a position id
 * from the team id by negating it.
 */
package com.elrinix.pco.models.organization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamOptionsOption {
    private int id;
    private String name;
    private boolean isArchived;
    private boolean isMyTeam;
    private boolean isTeamIdLead;
    /**
     * Starts empty so sortPositionOptions works on a fresh instance; setPositions can replace the
     * list, and sorting then needs it to be non-null.
     */
    private List<TeamOptionsOptionPosition> positions = new ArrayList<>();
    private TeamOptionsOptionServiceType serviceType;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<TeamOptionsOptionPosition> getPositions() {
        return positions;
    }

    public TeamOptionsOptionServiceType getServiceType() {
        return serviceType;
    }

    /**
     * Negates the team id, so team 42 gives -42 and team 0 gives 0.
     */
    public int getTeamLeaderPositionId() {
        return id * -1;
    }

    public boolean isArchived() {
        return isArchived;
    }

    public boolean isMyTeam() {
        return isMyTeam;
    }

    public boolean isTeamIdLead() {
        return isTeamIdLead;
    }

    public void setArchived(boolean archived) {
        isArchived = archived;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMyTeam(boolean myTeam) {
        isMyTeam = myTeam;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPositions(List<TeamOptionsOptionPosition> positions) {
        this.positions = positions;
    }

    public void setServiceType(TeamOptionsOptionServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public void setTeamIdLead(boolean teamIdLead) {
        isTeamIdLead = teamIdLead;
    }

    /**
     * Sorts the list in place, so any caller already holding it from getPositions sees the new
     * order.
     */
    public void sortPositionOptions() {
        Collections.sort(positions, new SortByPositionName());
    }

    @Override
    public String toString() {
        return "TeamOptionsOption{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", isArchived=" + isArchived +
                ", isMyTeam=" + isMyTeam +
                ", isTeamIdLead=" + isTeamIdLead +
                ", positions=" + positions +
                ", serviceType=" + serviceType +
                '}';
    }

    /**
     * Lower-cases both names before comparing and puts null names first, with two nulls tying.
     * Example: "bass", null, "Drums" becomes null, "bass", "Drums".
     */
    private static class SortByPositionName implements Comparator<TeamOptionsOptionPosition> {
        @Override
        public int compare(TeamOptionsOptionPosition a, TeamOptionsOptionPosition b) {
            if (a.getName() == null && b.getName() == null) {
                return 0;
            }
            if (a.getName() == null) {
                return -1;
            }
            if (b.getName() == null) {
                return 1;
            }
            return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
        }
    }
}
