/*
 * An immutable message carrying organization and person ids, a name, a thumbnail URL string and an
 * optional View. The four-argument constructor delegates to the five-argument one with a null
 * view. toString quotes both strings.
 */
package com.elrinix.planningcenteronline.plans.events;

import android.view.View;

public class ShowPlanPersonProfileEvent
{
    public final int organizationId;
    public final int personId;
    public final String personName;
    public final String thumbnailUrl;
    /**
     * Null whenever the four-argument constructor was used, so readers must handle that case.
     */
    public final View viewToScale;

    public ShowPlanPersonProfileEvent(int organizationId, int personId, String personName, String thumbnailUrl) {
        this(organizationId, personId, personName, thumbnailUrl, null);
    }

    public ShowPlanPersonProfileEvent(int organizationId, int personId, String personName, String thumbnailUrl, View viewToScale) {
        this.organizationId = organizationId;
        this.personId = personId;
        this.personName = personName;
        this.thumbnailUrl = thumbnailUrl;
        this.viewToScale = viewToScale;
    }

    @Override
    public String toString() {
        return "ShowPersonProfileEvent{" +
                "organizationId=" + organizationId +
                ", personId=" + personId +
                ", personName='" + personName + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", viewToScale=" + viewToScale +
                '}';
    }
}
