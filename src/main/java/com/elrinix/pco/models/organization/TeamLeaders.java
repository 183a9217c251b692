/*
 * Typed BaseModelContainer of TeamLeader items; declares nothing of its own.
 */
package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

public class TeamLeaders extends BaseModelContainer<TeamLeader> {
    // Intentionally left blank
}
