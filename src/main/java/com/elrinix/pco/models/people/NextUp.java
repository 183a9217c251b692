/*
 * Bundles one plan time with its schedules, plan items, team info, plan and service type into a
 * single model, normally built through the static create factory. The factory copies the caller's
 * two lists into this object's own lists, while the list setters adopt the given list as is. Id
 * and type arrive through overridden setters, and toString prints every field.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.TeamInfo;

import java.util.ArrayList;
import java.util.List;

public class NextUp extends BaseModel {

    private String type;
    private String id;

    private PlanTime planTime;
    /**
     * Lists start empty and non-null so create can addAll into them; getters hand out these live
     * lists, so a caller that mutates them changes this object.
     */
    private List<Schedule> schedules = new ArrayList<>();
    private List<PlanItem> planItems = new ArrayList<>();
    private TeamInfo teamInfo = new TeamInfo();
    private Plan plan;
    private ServiceType serviceType;

    /**
     * Copies schedules and planItems element by element into the fresh lists, so later changes to
     * the caller's lists are not seen here; passing a null list makes addAll throw
     * NullPointerException. The teamInfo argument replaces the default TeamInfo, even when it is
     * null.
     */
    public static NextUp create(PlanTime planTime, List<Schedule> schedules,
                                   List<PlanItem> planItems, TeamInfo teamInfo, Plan plan, ServiceType serviceType) {
        NextUp nextUp = new NextUp();
        nextUp.setPlanTime(planTime);
        nextUp.getSchedules().addAll(schedules);
        nextUp.getPlanItems().addAll(planItems);
        nextUp.setTeamInfo(teamInfo);
        nextUp.setPlan(plan);
        nextUp.setServiceType(serviceType);
        return nextUp;
    }

    public String getId() {
        return id;
    }

    public Plan getPlan() {
        return plan;
    }

    public List<PlanItem> getPlanItems() {
        return planItems;
    }

    public PlanTime getPlanTime() {
        return planTime;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public TeamInfo getTeamInfo() {
        return teamInfo;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    /**
     * Passes the id to the superclass and also keeps it here so getId and toString can return it.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {

    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    public void setPlanItems(List<PlanItem> planItems) {
        this.planItems = planItems;
    }

    public void setPlanTime(PlanTime planTime) {
        this.planTime = planTime;
    }

    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public void setTeamInfo(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "NextUp{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", planTime=" + planTime +
                ", schedules=" + schedules +
                ", planItems=" + planItems +
                ", teamInfo=" + teamInfo +
                ", plan=" + plan +
                ", serviceType=" + serviceType +
                '}';
    }

}
