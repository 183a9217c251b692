/*
 * Callback interface that receives a byte array through its single method.
 */
package com.elrinix.planningcenteronline.views;

public interface VisualizationDataListener {

    void onVisualizationData(byte[] data);
}
