package com.elrinix.planningcenteronline.audioplayer;

import com.elrinix.pco.models.media.AudioPlayListItem;

import java.util.List;

/**
 * Receives the whole list on any list change, and only a streaming URL when a single item changes.
 */
public interface AudioPlayerPlayListObserver {
    void onPlayListChanged(List<AudioPlayListItem> audioPlayListItems);
    void onPlayListItemChanged(String streamingUrl);
}
