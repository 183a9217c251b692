/*
 * Callback interface through which a chosen Key reaches its listener.
 */
package com.elrinix.planningcenteronline.songs.arrangements.keys;

import com.elrinix.pco.models.songs.Key;

public interface KeySelectedListener {

    void onKeySelected(Key key);

}
