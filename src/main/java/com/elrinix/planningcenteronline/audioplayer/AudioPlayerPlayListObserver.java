package com.elrinix.planningcenteronline.audioplayer;

import com.elrinix.pco.models.media.AudioPlayListItem;

import java.util.List;

/**
 * Receives the whole list on any list change, and the play list name when it is sent.
 */
public interface AudioPlayerPlayListObserver {
    void onPlayListChanged(List<AudioPlayListItem> audioPlayListItems);
    void onPlayListNameChanged(String playListName);
}
