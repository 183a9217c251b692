package com.elrinix.planningcenteronline.plans.orderofservice;

import android.content.Context;

/**
 * Reads and stores the chosen time format for each service type id.
 */
public interface TimeFormatDataHelper {

    public int getTimeFormat(int serviceTypeId, Context context);
    public void updateTimeFormat(int serviceTypeId, int timeFormat, Context context);

}
