/*
 * Empty marker event; the media player service subscribes to it with a handler that does nothing.
 */
package com.elrinix.planningcenteronline.audioplayer.events;

public class AudioPlayerUIHiddenEvent {
}
