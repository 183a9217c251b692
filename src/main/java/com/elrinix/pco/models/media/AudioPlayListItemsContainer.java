/*
 * Groups a list of audio play list items with the play list and section ids they belong to. The
 * list is stored and returned as the same reference, with no copy made.
 */
package com.elrinix.pco.models.media;

import java.util.List;

public class AudioPlayListItemsContainer {

    private int playListId;
    private int playListSectionId;
    private List<AudioPlayListItem> audioPlayListItems;

    /**
     * Keeps the caller's list as given, without checking it, so later changes made by the caller
     * are seen through getAudioPlayListItems.
     */
    public AudioPlayListItemsContainer(int playListId, int playListSectionId, List<AudioPlayListItem> audioPlayListItems) {
        this.playListId = playListId;
        this.playListSectionId = playListSectionId;
        this.audioPlayListItems = audioPlayListItems;
    }

    public List<AudioPlayListItem> getAudioPlayListItems() {
        return audioPlayListItems;
    }

    public int getPlayListId() {
        return playListId;
    }

    public int getPlayListSectionId() {
        return playListSectionId;
    }

    public void setAudioPlayListItems(List<AudioPlayListItem> audioPlayListItems) {
        this.audioPlayListItems = audioPlayListItems;
    }

    public void setPlayListId(int playListId) {
        this.playListId = playListId;
    }

    public void setPlayListSectionId(int playListSectionId) {
        this.playListSectionId = playListSectionId;
    }

    @Override
    public String toString() {
        return "AudioPlayListItemsContainer{" +
                "playListId=" + playListId +
                ", playListSectionId=" + playListSectionId +
                ", audioPlayListItems=" + audioPlayListItems +
                '}';
    }
}
