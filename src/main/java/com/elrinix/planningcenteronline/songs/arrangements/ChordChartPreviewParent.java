/*
 * Contract an activity implements so the chord chart preview module can cache a PDF from a URL and
 * preview a PDF by path; the module treats a null return from cachePdf as a failure.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

public interface ChordChartPreviewParent {

    String cachePdf(String pdfUrl);

    void previewPdf(String pdfPath);
}
