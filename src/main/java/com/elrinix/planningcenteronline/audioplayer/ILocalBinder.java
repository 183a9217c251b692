/*
 * Cast target for the service's binder, exposing the bound player to clients.
 */
package com.elrinix.planningcenteronline.audioplayer;

public interface ILocalBinder {
    AudioPlayerInterface getService();
}
