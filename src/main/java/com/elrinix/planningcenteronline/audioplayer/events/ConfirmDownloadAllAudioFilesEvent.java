/*
 * Field-less event whose whole meaning is its type; built with no arguments.
 */
package com.elrinix.planningcenteronline.audioplayer.events;

public class ConfirmDownloadAllAudioFilesEvent {

    public ConfirmDownloadAllAudioFilesEvent() {
    }
}
