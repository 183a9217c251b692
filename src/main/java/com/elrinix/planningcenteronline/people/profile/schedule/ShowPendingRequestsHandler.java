/*
 * Callback contract with one method for showing pending requests.
 */
package com.elrinix.planningcenteronline.people.profile.schedule;

public interface ShowPendingRequestsHandler {
    void showPendingRequests();
}
