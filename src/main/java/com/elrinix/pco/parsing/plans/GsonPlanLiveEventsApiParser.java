/*
 * Turns JSON text describing plan live events into typed event objects. The constructor receives
 * one ApiParser per event kind and keeps each in its own field. Every parse method passes its
 * string, together with the parser whose first type parameter matches its return type, to the
 * inherited parseSingleObject helper and returns that helper's result unchanged. The parsers are
 * set once and then only read, so the methods share no changing state and can be called in any
 * order. How empty or malformed input is handled is left to parseSingleObject and the chosen
 * parser.
 */
package com.elrinix.pco.parsing.plans;

import com.elrinix.pco.models.plans.AvailableSignupsLiveEvent;
import com.elrinix.pco.models.plans.AvailableSignupsLiveEvents;
import com.elrinix.pco.models.plans.ItemAttachmentLiveEvent;
import com.elrinix.pco.models.plans.ItemAttachmentLiveEvents;
import com.elrinix.pco.models.plans.NeededPositionLiveEvent;
import com.elrinix.pco.models.plans.NeededPositionLiveEvents;
import com.elrinix.pco.models.plans.PlanContributionsUpdatedLiveEvent;
import com.elrinix.pco.models.plans.PlanContributionsUpdatedLiveEvents;
import com.elrinix.pco.models.plans.PlanItemLiveEvent;
import com.elrinix.pco.models.plans.PlanItemLiveEvents;
import com.elrinix.pco.models.plans.PlanItemReorderLiveEvent;
import com.elrinix.pco.models.plans.PlanItemReorderLiveEvents;
import com.elrinix.pco.models.plans.PlanItemTimeLiveEvent;
import com.elrinix.pco.models.plans.PlanItemTimeLiveEvents;
import com.elrinix.pco.models.plans.PlanLiveEvent;
import com.elrinix.pco.models.plans.PlanLiveEvents;
import com.elrinix.pco.models.plans.PlanNoteLiveEvent;
import com.elrinix.pco.models.plans.PlanNoteLiveEvents;
import com.elrinix.pco.models.plans.PlanPersonLiveEvent;
import com.elrinix.pco.models.plans.PlanPersonLiveEvents;
import com.elrinix.pco.models.plans.PlanPersonStatusLiveEvent;
import com.elrinix.pco.models.plans.PlanPersonStatusLiveEvents;
import com.elrinix.pco.models.plans.PlanTimeLiveEvent;
import com.elrinix.pco.models.plans.PlanTimeLiveEvents;
import com.elrinix.pco.parsing.BaseGsonApiParser;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;

/**
 * Builds on BaseGsonApiParser for the parsing itself and only adds the mapping from each
 * PlanLiveEventsParser method to the parser it needs.
 */
public class GsonPlanLiveEventsApiParser extends BaseGsonApiParser implements PlanLiveEventsParser {

    /**
     * Each field's first type parameter is the single event type its parse method returns, and the
     * second is the matching collection type, as ApiParser requires.
     */
    private ApiParser<PlanItemLiveEvent, PlanItemLiveEvents> planItemParser;
    private ApiParser<PlanItemReorderLiveEvent, PlanItemReorderLiveEvents> planItemReorderParser;
    private ApiParser<PlanTimeLiveEvent, PlanTimeLiveEvents> planTimeParser;
    private ApiParser<NeededPositionLiveEvent, NeededPositionLiveEvents> neededPositionParser;
    private ApiParser<PlanPersonLiveEvent, PlanPersonLiveEvents> planPersonParser;
    private ApiParser<PlanPersonStatusLiveEvent, PlanPersonStatusLiveEvents> planPersonStatusParser;
    private ApiParser<PlanNoteLiveEvent, PlanNoteLiveEvents> planNoteParser;
    private ApiParser<PlanItemTimeLiveEvent, PlanItemTimeLiveEvents> planItemTimeParser;
    private ApiParser<AvailableSignupsLiveEvent, AvailableSignupsLiveEvents> availableSignupsParser;
    private ApiParser<PlanLiveEvent, PlanLiveEvents> planParser;
    private ApiParser<ItemAttachmentLiveEvent, ItemAttachmentLiveEvents> itemAttachmentParser;
    private ApiParser<PlanContributionsUpdatedLiveEvent, PlanContributionsUpdatedLiveEvents> planContributionsUpdatedParser;

    /**
     * Every parameter has a different generic type, so with ordinary generic code the compiler
     * rejects a parser for the wrong event kind. No null check is made here, so a null parser is
     * only passed on when the parse method that uses it runs.
     */
    public GsonPlanLiveEventsApiParser(ApiParser<PlanItemLiveEvent, PlanItemLiveEvents> planItemParser,
                                       ApiParser<PlanItemReorderLiveEvent, PlanItemReorderLiveEvents> planItemReorderParser,
                                       ApiParser<PlanTimeLiveEvent, PlanTimeLiveEvents> planTimeParser,
                                       ApiParser<NeededPositionLiveEvent, NeededPositionLiveEvents> neededPositionParser,
                                       ApiParser<PlanPersonLiveEvent, PlanPersonLiveEvents> planPersonParser,
                                       ApiParser<PlanPersonStatusLiveEvent, PlanPersonStatusLiveEvents> planPersonStatusParser,
                                       ApiParser<PlanNoteLiveEvent, PlanNoteLiveEvents> planNoteParser,
                                       ApiParser<PlanItemTimeLiveEvent, PlanItemTimeLiveEvents> planItemTimeParser,
                                       ApiParser<AvailableSignupsLiveEvent, AvailableSignupsLiveEvents> availableSignupsParser,
                                       ApiParser<PlanLiveEvent, PlanLiveEvents> planParser,
                                       ApiParser<ItemAttachmentLiveEvent, ItemAttachmentLiveEvents> itemAttachmentParser,
                                       ApiParser<PlanContributionsUpdatedLiveEvent, PlanContributionsUpdatedLiveEvents> planContributionsUpdatedParser ) {
        // These private fields are assigned only in this constructor, so each object keeps the
        // same parser set for its whole life.
        this.planItemParser = planItemParser;
        this.planItemReorderParser = planItemReorderParser;
        this.planTimeParser = planTimeParser;
        this.neededPositionParser = neededPositionParser;
        this.planPersonParser = planPersonParser;
        this.planPersonStatusParser = planPersonStatusParser;
        this.planNoteParser = planNoteParser;
        this.planItemTimeParser = planItemTimeParser;
        this.availableSignupsParser = availableSignupsParser;
        this.planParser = planParser;
        this.itemAttachmentParser = itemAttachmentParser;
        this.planContributionsUpdatedParser = planContributionsUpdatedParser;
    }

    @Override
    public PlanLiveEvent parseLiveEvent(String json) {
        // planParser is typed for PlanLiveEvent, which fixes this method's result type through
        // parseSingleObject.
        return parseSingleObject(json, planParser);
    }

    @Override
    public PlanNoteLiveEvent parsePlanNoteLiveEvent(String json) {
        // Note events use their own parser, so a note payload never goes through planParser.
        return parseSingleObject(json, planNoteParser);
    }

    @Override
    public PlanTimeLiveEvent parsePlanTimeLiveEvent(String json) {
        return parseSingleObject(json, planTimeParser);
    }

    @Override
    public PlanItemTimeLiveEvent parsePlanItemTimeLiveEvent(String json) {
        // Item timing events are kept apart from whole-plan timing, which uses planTimeParser.
        return parseSingleObject(json, planItemTimeParser);
    }

    @Override
    public PlanPersonLiveEvent parsePlanPersonLiveEvent(String json) {
        // Person events and person status events use separate parsers; see
        // parsePlanPersonStatusLiveEvent.
        return parseSingleObject(json, planPersonParser);
    }

    @Override
    public NeededPositionLiveEvent parseNeededPositionLiveEvent(String json) {
        return parseSingleObject(json, neededPositionParser);
    }

    @Override
    public PlanItemReorderLiveEvent parsePlanItemReorderLiveEvent(String json) {
        // Reorder events have their own parser and type, separate from other item events.
        return parseSingleObject(json, planItemReorderParser);
    }

    @Override
    public PlanContributionsUpdatedLiveEvent parsePlanContributionsUpdatedLiveEvent(String json) {
        // The contributions parser's single event type is what this method returns.
        return parseSingleObject(json, planContributionsUpdatedParser);
    }

    @Override
    public ItemAttachmentLiveEvent parseItemAttachmentLiveEvent(String json) {
        // Attachment events are parsed with itemAttachmentParser, apart from the plan item parser.
        return parseSingleObject(json, itemAttachmentParser);
    }

    @Override
    public PlanItemLiveEvent parsePlanItemLiveEvent(String json) {
        // General plan item events go here. Timing and ordering changes to items have their own
        // methods and parsers, so the parser is chosen by the event type the caller asks for, not
        // by the JSON content.
        return parseSingleObject(json, planItemParser);
    }

    @Override
    public PlanPersonStatusLiveEvent parsePlanPersonStatusLiveEvent(String json) {
        // Status changes are parsed as PlanPersonStatusLiveEvent, apart from the
        // PlanPersonLiveEvent that parsePlanPersonLiveEvent returns.
        return parseSingleObject(json, planPersonStatusParser);
    }

}
