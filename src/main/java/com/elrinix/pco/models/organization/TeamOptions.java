/*
 * Holds a list of team choices, each with its own positions, under a String id, and can put them
 * into name order. sortOptions orders the teams by service type name, then by team name, and then
 * sorts each team's positions by name. The class is not parcelable and takes nothing from a
 * parent.
 */
package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.utils.MultiComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TeamOptions extends BaseModel {

    private String type;
    private String id;
    private List<TeamOptionsOption> options = new ArrayList<>();

    public String getId() {
        return id;
    }

    public List<TeamOptionsOption> getOptions() {
        return options;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setOptions(List<TeamOptionsOption> options) {
        this.options = options;
    }

    @Override
    public void setParent(Parent parent) {
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sorts in place. The service-type comparator is passed to MultiComparator before the
     * team-name one, and then each option sorts its own position list. Every option must be
     * non-null and have a non-null service type.
     */
    public void sortOptions() {
        MultiComparator.sort(options, new SortByServiceTypeName(), new SortByTeamName());
        for(TeamOptionsOption o : options) {
            o.sortPositionOptions();
        }
    }

    @Override
    public String toString() {
        return "TeamOptions{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", options=" + options +
                '}';
    }

    /**
     * Compares lower-cased names, so case does not matter. A null name sorts before any non-null
     * name, and two nulls compare equal. Example: null, "beta", "Alpha" ends up in the order null,
     * "Alpha", "beta".
     */
    private static class SortByTeamName implements Comparator<TeamOptionsOption> {
        @Override
        public int compare(TeamOptionsOption optionA, TeamOptionsOption optionB) {
            if (optionA.getName() == null && optionB.getName() == null) {
                return 0;
            }
            if (optionA.getName() == null) {
                return -1;
            }
            if (optionB.getName() == null) {
                return 1;
            }
            return optionA.getName().toLowerCase().compareTo(optionB.getName().toLowerCase());
        }
    }

    /**
     * Applies the same null-first, lower-cased rule as SortByTeamName, but to each option's
     * service type name.
     */
    private static class SortByServiceTypeName implements Comparator<TeamOptionsOption> {
        @Override
        public int compare(TeamOptionsOption optionA, TeamOptionsOption optionB) {
            if (optionA.getServiceType().getName() == null && optionB.getServiceType().getName() == null) {
                return 0;
            }
            if (optionA.getServiceType().getName() == null) {
                return -1;
            }
            if (optionB.getServiceType().getName() == null) {
                return 1;
            }
            return optionA.getServiceType().getName().toLowerCase().compareTo(optionB.getServiceType().getName().toLowerCase());
        }
    }
}
