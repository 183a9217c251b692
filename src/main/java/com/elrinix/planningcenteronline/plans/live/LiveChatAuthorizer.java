/*
 * Implements the Pusher client Authorizer by delegating to the plans API. Each authorize call
 * passes the current Unix time in whole seconds, the organization id, socket id and channel name
 * to buildPlanUrl and returns its string unchanged.
 */
package com.elrinix.planningcenteronline.plans.live;

import android.content.Context;

import com.elrinix.pco.api.plans.PlansApi;

import com.pusher.client.Authorizer;

public class LiveChatAuthorizer implements Authorizer
{
    private final int organizationId;
    private final PlansApi plansApi;
    private final Context context;

    public LiveChatAuthorizer(int organizationId, PlansApi plansApi, Context context)
    {
        this.organizationId = organizationId;
        this.plansApi = plansApi;
        this.context = context;
    }

    @Override
    public String authorize(String channelName, String socketId)
    {
        // Integer division drops the milliseconds, so 1700000000999 becomes 1700000000 and the
        // value is in seconds.
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        String currentTimeSeconds = Long.toString(currentTimeMillis);
        return plansApi.buildPlanUrl(context, organizationId, currentTimeSeconds, socketId, channelName);
    }
}
