/*
 * Typed BaseModelContainer of ServiceType items; declares nothing of its own.
 */
package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

public class ServiceTypes extends BaseModelContainer<ServiceType> {
    // Intentionally left blank
}
