/*
 * Typed BaseModelContainer of TeamOptions items; declares nothing of its own.
 */
package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

public class TeamOptionsContainer extends BaseModelContainer<TeamOptions> {
    // Intentionally left blank
}
