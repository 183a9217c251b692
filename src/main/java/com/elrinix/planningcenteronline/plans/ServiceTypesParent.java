/*
 * Callback that a host fragment implements to receive a child's folder title.
 */
package com.elrinix.planningcenteronline.plans;

public interface ServiceTypesParent {
    void updateTitle(String title, int parentId);
}
