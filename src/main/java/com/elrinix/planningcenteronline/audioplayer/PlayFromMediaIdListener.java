/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package com.elrinix.planningcenteronline.audioplayer;

public interface PlayFromMediaIdListener {
}
