/*
 * Accessor that LinkService.LocalBinder implements to hand bound clients the service itself.
 */
package com.elrinix.metronome.link;

public interface ILocalLinkServiceInterface {
    LinkServiceInterface getService();
}
