/*
 * Bundles everything needed to compose a message to a plan's people into one immutable event:
 * emailer and texter lists, subject, template filter, plan id, a who string, categories, excluded
 * entries and two flags. The constructor assigns each argument straight to a public final field
 * and copies nothing. toString prints every field and wraps the String fields in single quotes,
 * e.g. subject='Rehearsal'.
 */
package com.elrinix.planningcenteronline.plans.people.events;

import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.PlanEmailers;
import com.elrinix.pco.models.plans.PlanTexters;

import java.util.ArrayList;

public class ComposePlanPeopleMessageEvent {

    public final PlanEmailers planEmailers;
    public final PlanTexters planTexters;
    public final String subject;
    public final String templateTypesToShow;
    public final int planId;
    public final String who;
    /**
     * Only the reference is final; the list is the caller's own object, so later changes to it are
     * visible to anyone holding this event.
     */
    public final ArrayList<PlanPersonCategory> categories;
    /**
     * Holds Integer entries and, like categories, shares its list object with the caller.
     */
    public final ArrayList<Integer> excludedPeople;
    /**
     * myTeams and showText are adjacent boolean parameters, so swapping them at the call site
     * compiles silently.
     */
    public final boolean myTeams;
    public final boolean showText;


    /**
     * Ten positional arguments, several of type String or boolean; the order must match the field
     * order exactly.
     */
    public ComposePlanPeopleMessageEvent(PlanEmailers planEmailers, PlanTexters planTexters, String subject, String templateTypesToShow, int planId, String who, ArrayList<PlanPersonCategory> categories, ArrayList<Integer> excludedPeople, boolean myTeams, boolean showText) {
        this.planEmailers = planEmailers;
        this.planTexters = planTexters;
        this.subject = subject;
        this.templateTypesToShow = templateTypesToShow;
        this.planId = planId;
        this.who = who;
        this.categories = categories;
        this.excludedPeople = excludedPeople;
        this.myTeams = myTeams;
        this.showText = showText;
    }

    @Override
    public String toString() {
        return "ComposePlanPeopleMessageEvent{" +
                "planEmailers=" + planEmailers +
                ", planTexters=" + planTexters +
                ", subject='" + subject + '\'' +
                ", templateTypesToShow='" + templateTypesToShow + '\'' +
                ", planId=" + planId +
                ", who='" + who + '\'' +
                ", categories=" + categories +
                ", excludedPeople=" + excludedPeople +
                ", myTeams=" + myTeams +
                ", showText=" + showText +
                '}';
    }

}
