/*
 * Holds song filter criteria: text fields such as author, lyrics, meter, BPM bounds and keys, a
 * ServiceType, and two FilterCustomField tag lists for songs and arrangements. removeProperty uses
 * the FILTER_ITEM_TYPE codes to clear one criterion at a time. For custom fields and properties it
 * delegates to private helpers, which find a field by id and drop it from its list once empty.
 * isEmpty reports whether any criterion is set, static helpers read the Major or Minor suffix of
 * key strings, and the Parcelable methods write and read all fields in one fixed order.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.filters.FilterCustomProperty;
import com.elrinix.pco.models.organization.ServiceType;

import java.util.ArrayList;
import java.util.List;

public class SongsFilter implements Parcelable {

    /**
     * Codes that name each criterion for removeProperty. They are used as switch case labels, so
     * each value must stay distinct.
     */
    public static final int FILTER_ITEM_TYPE_SONG_AUTHOR = 0;
    public static final int FILTER_ITEM_TYPE_SONG_SERVICE_TYPE = 1;
    public static final int FILTER_ITEM_TYPE_SONG_LYRICS = 2;
    public static final int FILTER_ITEM_TYPE_SONG_THEMES = 3;
    public static final int FILTER_ITEM_TYPE_SONG_FILTER_CUSTOM_FIELD = 4;
    public static final int FILTER_ITEM_TYPE_SONG_FILTER_CUSTOM_PROPERTY = 5;
    public static final int FILTER_ITEM_TYPE_ARRANGEMENT_NAME = 6;
    public static final int FILTER_ITEM_TYPE_ARRANGEMENT_METER = 7;
    public static final int FILTER_ITEM_TYPE_ARRANGEMENT_BPM_MIN = 8;
    public static final int FILTER_ITEM_TYPE_ARRANGEMENT_BPM_MAX = 9;
    public static final int FILTER_ITEM_TYPE_ARRANGEMENT_FILTER_CUSTOM_FIELD = 10;
    public static final int FILTER_ITEM_TYPE_ARRANGEMENT_FILTER_CUSTOM_PROPERTY = 11;
    public static final int FILTER_ITEM_TYPE_KEY_START_KEY = 12;
    public static final int FILTER_ITEM_TYPE_KEY_END_KEY = 13;
    public static final int FILTER_ITEM_TYPE_KEY_KEY_NAME = 14;
    public static final int FILTER_ITEM_TYPE_ARRANGEMENT_BPM_MIN_AND_MAX = 15;
    public static final int FILTER_ITEM_TYPE_SHOW_ARCHIVED_SONGS = 16;

    /**
     * Suffixes that the key helpers below expect key strings to end with, after one separator
     * character.
     */
    public static final String MAJOR_KEY_MODIFIER = "Major";
    public static final String MINOR_KEY_MODIFIER = "Minor";

    public static SongsFilter createNewSongsFilter() {
        return new SongsFilter();
    }

    private String author;
    private ServiceType serviceType;
    private String lyrics;
    private String themes;
    private List<FilterCustomField> songTags = new ArrayList<>();
    private String arrangementName;
    private String meter;
    private String bpmMin;
    private String bpmMax;
    private List<FilterCustomField> arrangementTags = new ArrayList<>();
    private String startKey;
    private String endKey;
    private String keyName;

    private String serviceTypePath;

    private String searchText;

    private boolean showArchivedSongs;

    /** Constructor **/
    public SongsFilter() {

    }

    /**
     * True only when the key is non-empty and ends with the Minor suffix. A key that contains the
     * suffix somewhere else returns false.
     */
    public static boolean isKeyMinor(String key) {
        return !TextUtils.isEmpty(key) && key.endsWith(MINOR_KEY_MODIFIER);
    }

    /**
     * Returns an empty string for null or empty input. Otherwise it drops the suffix and the one
     * character before it: "C Major" (length 7) keeps 7 - 5 - 1 = 1 character, giving "C". Any key
     * that does not end in Major is cut by the Minor length, so the key is expected to end in one
     * of the two suffixes.
     */
    public static String getBaseKeyName(String key) {
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(key)) {
            if(key.endsWith(MAJOR_KEY_MODIFIER)) {
                sb.append(key.substring(0, key.length() - MAJOR_KEY_MODIFIER.length() - 1));
            } else {
                sb.append(key.substring(0, key.length() - MINOR_KEY_MODIFIER.length() - 1));
            }
        }
        return sb.toString();
    }

    public String getArrangementName() {
        return arrangementName;
    }

    public void setArrangementName(String arrangementName) {
        this.arrangementName = arrangementName;
    }

    public List<FilterCustomField> getArrangementTags() {
        return arrangementTags;
    }

    public void setArrangementTags(List<FilterCustomField> arrangementTags) {
        this.arrangementTags = arrangementTags;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBpmMax() {
        return bpmMax;
    }

    public void setBpmMax(String bpmMax) {
        this.bpmMax = bpmMax;
    }

    public String getBpmMin() {
        return bpmMin;
    }

    public void setBpmMin(String bpmMin) {
        this.bpmMin = bpmMin;
    }

    public String getEndKey() {
        return endKey;
    }

    public void setEndKey(String endKey) {
        this.endKey = endKey;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;

    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getMeter() {
        return meter;
    }

    public void setMeter(String meter) {
        this.meter = meter;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceTypePath() {
        return serviceTypePath;
    }
    public void setServiceTypePath(String serviceTypePath) {
        this.serviceTypePath = serviceTypePath;
    }

    public List<FilterCustomField> getSongTags() {
        return songTags;
    }

    public void setSongTags(List<FilterCustomField> songTags) {
        this.songTags = songTags;
    }

    public String getStartKey() {
        return startKey;
    }

    public void setStartKey(String startKey) {
        this.startKey = startKey;
    }

    public String getThemes() {
        return themes;
    }

    public void setThemes(String themes) {
        this.themes = themes;
    }

    /**
     * True only when every criterion is unset. Null or "" counts as unset for strings, and null or
     * an empty list for the tag lists; showArchivedSongs set to true on its own makes the result
     * false. serviceTypePath and searchText are not checked, so a filter holding only search text
     * still counts as empty.
     */
    public boolean isEmpty() {
        return (author == null || author.equals("")) &&
                serviceType == null &&
                (lyrics == null || lyrics.equals("")) &&
                (themes == null || themes.equals("")) &&
                (songTags == null || songTags.size() == 0) &&
                (arrangementName == null || arrangementName.equals("")) &&
                (meter == null || meter.equals("")) &&
                (bpmMin == null || bpmMin.equals("")) &&
                (bpmMax == null || bpmMax.equals("")) &&
                (arrangementTags == null || arrangementTags.size() == 0) &&
                (startKey == null || startKey.equals("")) &&
                (endKey == null || endKey.equals("")) &&
                (keyName == null || keyName.equals("")) &&
                !showArchivedSongs
                ;
    }

    /**
     * Matches the Minor suffix anywhere in the end key, unlike isKeyMinor, which requires it at
     * the end. A null key gives false.
     */
    public boolean isEndKeyMinor() {
        return endKey != null && endKey.contains(MINOR_KEY_MODIFIER) ;
    }

    public boolean isShowArchivedSongs() {
        return showArchivedSongs;
    }

    /**
     * Same check as isEndKeyMinor, applied to the start key.
     */
    public boolean isStartKeyMinor() {
        return startKey != null && startKey.contains(MINOR_KEY_MODIFIER);
    }

    public void setShowArchivedSongs(boolean showArchivedSongs) {
        this.showArchivedSongs = showArchivedSongs;
    }

    /**
     * Linear search that returns the first tag with a matching id. Returns null when none matches
     * or the list is null or empty.
     */
    public FilterCustomField findSongsCustomFieldById(int id) {
        if(songTags != null && songTags.size() > 0) {
            for(FilterCustomField fcf : songTags) {
                if(fcf.getId() == id) {
                    return fcf;
                }
            }
        }
        return null;
    }

    /**
     * Same search as findSongsCustomFieldById, run over the arrangement tags.
     */
    public FilterCustomField findArrangementsCustomFieldById(int id) {
        if(arrangementTags != null && arrangementTags.size() > 0) {
            for(FilterCustomField fcf : arrangementTags) {
                if(fcf.getId() == id) {
                    return fcf;
                }
            }
        }
        return null;
    }

    /**
     * Clears the criterion named by propertyItemType: plain fields are set to null, the archived
     * flag to false, and BPM_MIN_AND_MAX clears both bounds. Custom-field cases use
     * propertyParentId as the field id. Custom-property cases pass propertyParentId and itemId on
     * as the first and second arguments. A code with no matching case leaves the filter unchanged.
     */
    public void removeProperty(int propertyItemType, int propertyParentId, int itemId) {
        switch (propertyItemType) {
            case FILTER_ITEM_TYPE_ARRANGEMENT_BPM_MAX:
                bpmMax = null;
                break;
            case FILTER_ITEM_TYPE_ARRANGEMENT_BPM_MIN:
                bpmMin = null;
                break;
            case FILTER_ITEM_TYPE_ARRANGEMENT_BPM_MIN_AND_MAX:
                bpmMin = null;
                bpmMax = null;
                break;
            case FILTER_ITEM_TYPE_ARRANGEMENT_FILTER_CUSTOM_FIELD:
                removeArrangementCustomField(propertyParentId);
                break;
            case FILTER_ITEM_TYPE_ARRANGEMENT_FILTER_CUSTOM_PROPERTY:
                removeArrangementCustomProperty(propertyParentId, itemId);
                break;
            case FILTER_ITEM_TYPE_ARRANGEMENT_METER:
                meter = null;
                break;
            case FILTER_ITEM_TYPE_ARRANGEMENT_NAME:
                arrangementName = null;
                break;
            case FILTER_ITEM_TYPE_KEY_END_KEY:
                endKey = null;
                break;
            case FILTER_ITEM_TYPE_KEY_KEY_NAME:
                keyName = null;
                break;
            case FILTER_ITEM_TYPE_KEY_START_KEY:
                startKey = null;
                break;
            case FILTER_ITEM_TYPE_SHOW_ARCHIVED_SONGS:
                showArchivedSongs = false;
                break;
            case FILTER_ITEM_TYPE_SONG_AUTHOR:
                author = null;
                break;
            case FILTER_ITEM_TYPE_SONG_FILTER_CUSTOM_FIELD:
                removeSongCustomField(propertyParentId);
                break;
            case FILTER_ITEM_TYPE_SONG_FILTER_CUSTOM_PROPERTY:
                removeSongCustomProperty(propertyParentId, itemId);
                break;
            case FILTER_ITEM_TYPE_SONG_LYRICS:
                lyrics = null;
                break;
            case FILTER_ITEM_TYPE_SONG_SERVICE_TYPE:
                serviceType = null;
                break;
            case FILTER_ITEM_TYPE_SONG_THEMES:
                themes = null;
                break;
        }
    }

    /**
     * Resets the field's any and none flags and clears its selected properties. It then removes
     * the field from the list only if the field's own isEmpty reports true. An unknown id or a
     * null list does nothing.
     */
    private void removeArrangementCustomField(int id) {
        if(arrangementTags != null) {
            FilterCustomField fcf = findArrangementsCustomFieldById(id);
            if(fcf != null) {
                fcf.setPropertySelectedAny(false);
                fcf.setPropertySelectedNone(false);
                fcf.getSelectedCustomProperties().clear();
                if(fcf.isEmpty()) {
                    arrangementTags.remove(fcf);
                }
            }
        }
    }

    /**
     * Looks up the field by parentId and, within it, the property by id, and removes the property
     * from the selection if found. The field is then dropped from the list when its isEmpty
     * reports true, even if no property matched.
     */
    private void removeArrangementCustomProperty(int id, int parentId) {
        if(arrangementTags != null) {
            FilterCustomField fcf = findArrangementsCustomFieldById(parentId);
            if(fcf != null) {
                FilterCustomProperty fcp = fcf.findFilterCustomPropertyById(id);
                if(fcp != null) {
                    fcf.getSelectedCustomProperties().remove(fcp);
                }
                if(fcf.isEmpty()) {
                    arrangementTags.remove(fcf);
                }
            }
        }
    }

    /**
     * Song-tag counterpart of removeArrangementCustomField, with the same reset and removal steps.
     */
    private void removeSongCustomField(int id) {
        if(songTags != null) {
            FilterCustomField fcf = findSongsCustomFieldById(id);
            if(fcf != null) {
                fcf.setPropertySelectedAny(false);
                fcf.setPropertySelectedNone(false);
                fcf.getSelectedCustomProperties().clear();
                if(fcf.isEmpty()) {
                    songTags.remove(fcf);
                }
            }
        }
    }

    /**
     * Song-tag counterpart of removeArrangementCustomProperty, with the same lookup and removal
     * steps.
     */
    private void removeSongCustomProperty(int id, int parentId) {
        if(songTags != null) {
            FilterCustomField fcf = findSongsCustomFieldById(parentId);
            if(fcf != null) {
                FilterCustomProperty fcp = fcf.findFilterCustomPropertyById(id);
                if(fcp != null) {
                    fcf.getSelectedCustomProperties().remove(fcp);
                }
                if(fcf.isEmpty()) {
                    songTags.remove(fcf);
                }
            }
        }
    }


    @Override
    public String toString() {
        return "SongsFilter{" +
                "author='" + author + '\'' +
                ", serviceType=" + serviceType +
                ", lyrics='" + lyrics + '\'' +
                ", themes='" + themes + '\'' +
                ", songTags=" + songTags +
                ", arrangementName='" + arrangementName + '\'' +
                ", meter='" + meter + '\'' +
                ", bpmMin='" + bpmMin + '\'' +
                ", bpmMax='" + bpmMax + '\'' +
                ", arrangementTags=" + arrangementTags +
                ", startKey='" + startKey + '\'' +
                ", endKey='" + endKey + '\'' +
                ", keyName='" + keyName + '\'' +
                ", serviceTypePath='" + serviceTypePath + '\'' +
                ", searchText='" + searchText + '\'' +
                ", showArchivedSongs=" + showArchivedSongs +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor field for field. The tag lists are written as
        // typed lists and the service type as a nested Parcelable.
        dest.writeString(author);
        dest.writeParcelable(serviceType, flags);
        dest.writeString(lyrics);
        dest.writeString(themes);
        dest.writeTypedList(songTags);
        dest.writeString(arrangementName);
        dest.writeString(meter);
        dest.writeString(bpmMin);
        dest.writeString(bpmMax);
        dest.writeTypedList(arrangementTags);
        dest.writeString(startKey);
        dest.writeString(endKey);
        dest.writeString(keyName);
        dest.writeString(serviceTypePath);
        dest.writeString(searchText);
        dest.writeByte((byte) (showArchivedSongs ? 1 : 0));
    }

    /**
     * Reads fields back in writeToParcel order. readTypedList fills the lists already created by
     * the field initializers. ServiceType's class loader is supplied so the nested Parcelable can
     * be rebuilt.
     */
    private SongsFilter(Parcel in) {
        this();
        author = in.readString();
        serviceType = in.readParcelable(ServiceType.class.getClassLoader());
        lyrics = in.readString();
        themes = in.readString();
        in.readTypedList(songTags, FilterCustomField.CREATOR);
        arrangementName = in.readString();
        meter = in.readString();
        bpmMin = in.readString();
        bpmMax = in.readString();
        in.readTypedList(arrangementTags, FilterCustomField.CREATOR);
        startKey = in.readString();
        endKey = in.readString();
        keyName = in.readString();
        serviceTypePath = in.readString();
        searchText = in.readString();
        showArchivedSongs = in.readByte() == 1;
    }

    /**
     * Android uses this creator to rebuild filters, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<SongsFilter> CREATOR = new Parcelable.Creator<SongsFilter>() {
        public SongsFilter createFromParcel(Parcel in) {
            return new SongsFilter(in);
        }

        public SongsFilter[] newArray(int size) {
            return new SongsFilter[size];
        }
    };
}
