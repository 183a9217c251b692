package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;

import java.util.ArrayList;
import java.util.List;

/**
 * saveSplitTeamsAttributes only appends to ops and leaves applying them to the caller. The
 * plan-time helper passes a plan time's id as ministryTimeId.
 */
public interface MinistryTimeSplitTeamsAttributesDataHelper {

    List<MinistryTimeSplitTeamsAttributes> getSplitTeamsAttributes(int ministryTimeId, boolean inflatePositions, Context context);

    void saveSplitTeamsAttributes(
            List<MinistryTimeSplitTeamsAttributes> splitTeamsAttributes,
            int ministryTimeId,
            ArrayList<ContentProviderOperation> ops,
            boolean savePositions,
            Context context);
}
