/*
 * Declares how the split-teams attributes of one plan time are read, and how their writes are
 * added to a caller's batch.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;

import java.util.ArrayList;
import java.util.List;

/**
 * saveSplitTeamsAttributes only appends to ops and leaves applying them to the caller.
 */
public interface MinistryTimeSplitTeamsAttributesDataHelper {

    /**
     * Both save paths in ContentProviderPlanTimesDataHelper pass true for
     * includeRegularServiceTimes when writing.
     */
    List<MinistryTimeSplitTeamsAttributes> getSplitTeamsAttributes(int planTimeId, boolean includeRegularServiceTimes, Context context);

    void saveSplitTeamsAttributes(
            List<MinistryTimeSplitTeamsAttributes> splitTeamsAttributes,
            int planTimeId,
            ArrayList<ContentProviderOperation> ops,
            boolean includeRegularServiceTimes,
            Context context);
}
