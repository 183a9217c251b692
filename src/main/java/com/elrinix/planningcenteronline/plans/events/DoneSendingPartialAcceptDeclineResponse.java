/*
 * An empty class with no fields or methods; only its type carries meaning.
 */
package com.elrinix.planningcenteronline.plans.events;

public class DoneSendingPartialAcceptDeclineResponse
{
}
