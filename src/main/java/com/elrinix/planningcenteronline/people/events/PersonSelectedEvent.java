/*
 * Immutable message describing a chosen person by organization ID, person ID, display name and
 * thumbnail URL, with an optional view to animate.
 */
package com.elrinix.planningcenteronline.people.events;

import android.view.View;

public class PersonSelectedEvent {

    public final int organizationId;
    public final int personId;
    public final String personName;
    public final String thumbnailUrl;
    public final View viewToScale;

    /**
     * Shorter form for callers with no view to scale. It delegates with null, so subscribers must
     * check viewToScale before using it.
     */
    public PersonSelectedEvent(int organizationId, int personId, String personName, String thumbnailUrl) {
        this(organizationId, personId, personName, thumbnailUrl, null);
    }

    public PersonSelectedEvent(int organizationId, int personId, String personName, String thumbnailUrl, View viewToScale) {
        this.organizationId = organizationId;
        this.personId = personId;
        this.personName = personName;
        this.thumbnailUrl = thumbnailUrl;
        this.viewToScale = viewToScale;
    }

    @Override
    public String toString() {
        return "PersonSelectedEvent [organizationId=" + organizationId + ", personId=" + personId + ", personName=" + personName + ", thumbnailUrl=" + thumbnailUrl + ", viewToScale=" + viewToScale + "]";
    }
}
