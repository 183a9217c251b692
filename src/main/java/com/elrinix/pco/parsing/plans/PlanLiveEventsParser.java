/*
 * Declares one method per kind of plan live event. Each method turns a JSON string into the
 * matching event model. The interface only fixes the signatures; the parsing itself is done by
 * whatever class implements it.
 */
package com.elrinix.pco.parsing.plans;

import com.elrinix.pco.models.plans.ItemAttachmentLiveEvent;
import com.elrinix.pco.models.plans.NeededPositionLiveEvent;
import com.elrinix.pco.models.plans.PlanContributionsUpdatedLiveEvent;
import com.elrinix.pco.models.plans.PlanItemLiveEvent;
import com.elrinix.pco.models.plans.PlanItemReorderLiveEvent;
import com.elrinix.pco.models.plans.PlanItemTimeLiveEvent;
import com.elrinix.pco.models.plans.PlanLiveEvent;
import com.elrinix.pco.models.plans.PlanNoteLiveEvent;
import com.elrinix.pco.models.plans.PlanPersonLiveEvent;
import com.elrinix.pco.models.plans.PlanPersonStatusLiveEvent;
import com.elrinix.pco.models.plans.PlanTimeLiveEvent;

public interface PlanLiveEventsParser {

    /**
     * Unlike the other ten methods, this returns the general PlanLiveEvent type rather than a
     * specific event class.
     */
    PlanLiveEvent parseLiveEvent(String json);

    PlanTimeLiveEvent parsePlanTimeLiveEvent(String json);

    PlanPersonLiveEvent parsePlanPersonLiveEvent(String json);

    PlanItemTimeLiveEvent parsePlanItemTimeLiveEvent(String json);

    NeededPositionLiveEvent parseNeededPositionLiveEvent(String json);

    PlanNoteLiveEvent parsePlanNoteLiveEvent(String json);

    PlanItemReorderLiveEvent parsePlanItemReorderLiveEvent(String json);

    PlanContributionsUpdatedLiveEvent parsePlanContributionsUpdatedLiveEvent(String json);

    ItemAttachmentLiveEvent parseItemAttachmentLiveEvent(String json);

    PlanItemLiveEvent parsePlanItemLiveEvent(String json);

    PlanPersonStatusLiveEvent parsePlanPersonStatusLiveEvent(String json);
}
