/*
 * Implemented by the activity that performs PDF caching and preview for the module.
 */
package com.elrinix.planningcenteronline.plans.printing;

public interface PlanReportPreviewParent {
    String          cachePdf(String urlString, String fileName);
    void            previewPdf(String filename);
}
