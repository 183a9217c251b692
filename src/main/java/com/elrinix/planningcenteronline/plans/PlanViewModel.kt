/*
 * Tracks which parts of a plan screen have already been requested, as seven independent flags that
 * all start false. reset sets every flag back to false at once.
 */
package com.elrinix.planningcenteronline.plans

import android.app.Application
import com.elrinix.planningcenteronline.application.BaseViewModel

class PlanViewModel(application: Application) : BaseViewModel(application) {

    var isPlanRequested : Boolean = false
    var isNotesRequested : Boolean = false
    var isPlanMetadataRequested : Boolean = false
    var isPlanDetailsRequested : Boolean = false
    var isTimesAndPeopleRequested : Boolean = false
    var isOrderOfServiceRequested : Boolean = false
    var isAttachmentsRequested : Boolean = false

    /**
     * Must name every flag above, because a flag left out here would stay true after a reset.
     */
    fun reset() {
        isPlanRequested = false
        isNotesRequested = false
        isPlanMetadataRequested = false
        isPlanDetailsRequested = false
        isTimesAndPeopleRequested = false
        isOrderOfServiceRequested = false
        isAttachmentsRequested = false
    }

}
