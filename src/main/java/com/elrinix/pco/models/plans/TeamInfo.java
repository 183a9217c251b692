/*
 * Groups a plan's people, positions and person categories into three lists that start empty. The
 * getters return the live lists, so a caller who changes one changes this object, and the setters
 * replace the references without copying.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.organization.PlanPersonCategory;

import java.util.ArrayList;
import java.util.List;

public class TeamInfo {

    /**
     * Non-null by default so callers can iterate without checks; passing null to a setter makes
     * the matching getter return null.
     */
    private List<PlanPerson> planPeople = new ArrayList<>();

    private List<PlanPosition> planPositions = new ArrayList<>();

    private List<PlanPersonCategory> planPersonCategories = new ArrayList<>();

    public List<PlanPerson> getPlanPeople() {
        return planPeople;
    }

    public List<PlanPersonCategory> getPlanPersonCategories() {
        return planPersonCategories;
    }

    public List<PlanPosition> getPlanPositions() {
        return planPositions;
    }

    public void setPlanPeople(List<PlanPerson> planPeople) {
        this.planPeople = planPeople;
    }

    public void setPlanPersonCategories(List<PlanPersonCategory> planPersonCategories) {
        this.planPersonCategories = planPersonCategories;
    }

    public void setPlanPositions(List<PlanPosition> planPositions) {
        this.planPositions = planPositions;
    }

    @Override
    public String toString() {
        return "TeamInfo{" +
                "planPeople=" + planPeople +
                ", planPositions=" + planPositions +
                ", planPersonCategories=" + planPersonCategories +
                '}';
    }
}
