/*
 * Requests for play-list changes and play-list-item loop and skip settings, all keyed by integer
 * ids; each call takes a Context and returns nothing.
 */
package com.elrinix.pco.content;

import android.content.Context;

public interface ContentServiceHelper {

    void clearPlayListItems(Context context, int playListID);

    void refreshPlayList(Context context, int playListId);

    void setLoopEnd(Context context, int planItemId, int loopEnd);

    void setLoopStart(Context context, int planItemId, int loopStart);

    void setLoopPoints(Context context, int planItemId, int loopStart, int loopEnd);

    void setSkip(Context context, int planItemId, boolean skip);
}
