/*
 * An empty event whose arrival alone carries the meaning.
 */
package com.elrinix.planningcenteronline.plans;

public class MusicStandNotInstalledEvent {
    @Override
    public String toString() {
        return "ServicesNotInstalledEvent []";
    }
}
