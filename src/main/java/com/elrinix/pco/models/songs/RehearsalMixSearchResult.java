/*
 * Holds one RehearsalMix search hit: descriptive fields set from the API, plus two transient flags
 * for the state of its audio preview. isPreviewEqual compares the id and the preview URL, so a
 * caller can tell whether a new result points at the same preview as one it already has. Because
 * the flags are transient, serializers that skip transient fields leave them out.
 */
package com.elrinix.pco.models.songs;

import android.text.TextUtils;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * A RehearsalMix recording found by a search: title, author, album, CCLI number, ISRC, thumbnail
 * and preview URL. The preview flags track the audio preview that the search screens play.
 */
public class RehearsalMixSearchResult extends BaseModel {

    private String type;
    private String album;
    private String author;
    /**
     * An int here, unlike the string CCLI number in PraiseChartsPurchase; 0 is its value when none
     * was set.
     */
    private int ccliNumber;
    private String isrc;
    private String previewUrl;
    private String thumbnail;
    private String title;
    /**
     * Both flags start false and change only through their setters. This class does not tie one
     * flag to the other.
     */
    private transient boolean playingPreview;
    private transient boolean preparingPreview;

    public RehearsalMixSearchResult() {
    }

    /**
     * RehearsalMix ids are strings.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    public String getId() {
        return getStringId();
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setParent(Parent parent) {
    }

    /**
     * True when other is the same recording with the same preview, so its player can be reused.
     */
    public boolean isPreviewEqual(RehearsalMixSearchResult other) {
        // A null other gives false. TextUtils.equals treats two nulls as equal, so two results
        // with no id and no preview URL also match. Example: the same id "a1" with the same URL
        // matches, but the same id with a different URL does not.
        return other != null
                && TextUtils.equals(getStringId(), other.getStringId())
                && TextUtils.equals(previewUrl, other.getPreviewUrl());
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getCcliNumber() {
        return ccliNumber;
    }

    public void setCcliNumber(int ccliNumber) {
        this.ccliNumber = ccliNumber;
    }

    public String getIsrc() {
        return isrc;
    }

    public void setIsrc(String isrc) {
        this.isrc = isrc;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPlayingPreview() {
        return playingPreview;
    }

    public void setPlayingPreview(boolean playingPreview) {
        this.playingPreview = playingPreview;
    }

    public boolean isPreparingPreview() {
        return preparingPreview;
    }

    public void setPreparingPreview(boolean preparingPreview) {
        this.preparingPreview = preparingPreview;
    }

    @Override
    public String toString() {
        // Leaves out album, ISRC, thumbnail, preview URL and both preview flags.
        return "RehearsalMixSearchResult{id='" + getStringId() + "', title='" + title
                + "', author='" + author + "', ccliNumber=" + ccliNumber + '}';
    }
}
