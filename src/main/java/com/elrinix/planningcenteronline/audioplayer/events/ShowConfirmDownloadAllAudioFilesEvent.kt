/*
 * Declares an empty class with no fields, constructor arguments or methods.
 */
package com.elrinix.planningcenteronline.audioplayer.events

class ShowConfirmDownloadAllAudioFilesEvent
