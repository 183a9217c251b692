package com.elrinix.pco.parsing.gsonapiparsers;

import ad.n_2;

import com.elrinix.pco.models.plans.ScheduleDecline;
import com.elrinix.pco.models.plans.ScheduleDeclines;

/**
 * Write-only parser for a decline: serializeAttributes sends just the reason.
 */
public class ScheduleDeclineApiStreamParser extends BaseApiStreamParser<ScheduleDecline, ScheduleDeclines> {

    public ScheduleDeclineApiStreamParser() {
        super(ScheduleDecline.class, ScheduleDeclines.class);
    }

    @Override
    protected void serializeAttributes(n_2 writer, ScheduleDecline modelInstance) {
        n_2 attributesNode = writer.s("attributes");
        // reason is written without a null check, unlike ScheduleAcceptApiStreamParser, which
        // leaves a null reason out.
        attributesNode.p("reason", modelInstance.getReason());
    }

}
