/*
 * Holds the criteria chosen for filtering media: media types, creator, themes, custom field tags
 * with their selected properties, whether archived media is shown, and free search text.
 * removeProperty clears one criterion, picked by one of the FILTER_ITEM_TYPE constants. Removing a
 * custom field or property may also drop the whole field from the tags. isEmpty reports whether
 * any criterion other than the search text is set. The filter can be sent through a Parcel, with
 * the same field order for writing and reading.
 */
package com.elrinix.pco.models.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.filters.FilterCustomProperty;

import java.util.ArrayList;
import java.util.List;

public class MediaFilter implements Parcelable {

    /**
     * These values are passed as filterItemType to removeProperty. Any other value makes
     * removeProperty do nothing.
     */
    public static final int FILTER_ITEM_TYPE_MEDIA_TYPES = 0;
    public static final int FILTER_ITEM_TYPE_CREATOR = 1;
    public static final int FILTER_ITEM_TYPE_THEMES = 2;
    public static final int FILTER_ITEM_TYPE_CUSTOM_FIELD = 4;
    public static final int FILTER_ITEM_TYPE_CUSTOM_PROPERTY = 5;
    public static final int FILTER_ITEM_TYPE_SHOW_ARCHIVED_MEDIA = 6;

    private List<String> mediaTypes = new ArrayList<>();

    private String creator;

    private String themes;

    /**
     * Each entry is a custom field that holds its own selected properties. An entry is taken out
     * of this list when its isEmpty reports true after a removal.
     */
    private List<FilterCustomField> tags = new ArrayList<>();

    private boolean showArchivedMedia;

    private String searchText;

    /**
     * Returns a filter with empty lists, null strings and archived media hidden, so isEmpty is
     * true.
     */
    public static MediaFilter createNewMediaFilter() {
        return new MediaFilter();
    }

    public String getCreator() {
        return creator;
    }

    public List<String> getMediaTypes() {
        return mediaTypes;
    }

    public String getSearchText() {
        return searchText;
    }

    public List<FilterCustomField> getTags() {
        return tags;
    }

    public String getThemes() {
        return themes;
    }

    /**
     * Returns true only when media types, creator, themes and tags are all null or empty and
     * archived media is hidden. searchText is not checked. Example: a filter holding only the
     * search text "abc" is empty, but turning on showArchivedMedia makes it non-empty.
     */
    public boolean isEmpty() {
        if (mediaTypes == null || mediaTypes.size() == 0) {
            if (creator == null || "".equals(creator)) {
                if (themes == null || "".equals(themes)) {
                    if (tags == null || tags.size() == 0) {
                        return !showArchivedMedia;
                    }
                }
            }
        }
        return false;
    }

    public boolean isShowArchivedMedia() {
        return showArchivedMedia;
    }

    /**
     * optionalItemId is only read for custom properties. The media types case clears the list in
     * place, so mediaTypes must not be null when that case runs.
     */
    public void removeProperty(int filterItemType, int itemId, int optionalItemId) {
        switch(filterItemType) {
            case FILTER_ITEM_TYPE_MEDIA_TYPES:
                mediaTypes.clear();
                break;
            case FILTER_ITEM_TYPE_CREATOR:
                creator = null;
                break;
            case FILTER_ITEM_TYPE_THEMES:
                themes = null;
                break;
            case FILTER_ITEM_TYPE_CUSTOM_FIELD:
                removeCustomField(itemId);
                break;
            case FILTER_ITEM_TYPE_CUSTOM_PROPERTY:
                // itemId == propertyId -- optionalItemId == fieldId
                removeCustomProperty(itemId, optionalItemId);
                break;
            case FILTER_ITEM_TYPE_SHOW_ARCHIVED_MEDIA:
                showArchivedMedia = false;
                break;
        }
    }

    /**
     * Clears the field's "any" and "none" choices and all of its selected properties. The field is
     * then removed from tags only if its own isEmpty reports true. An unknown fieldId changes
     * nothing.
     */
    private void removeCustomField(int fieldId) {
        if (tags != null) {
            FilterCustomField customField = findCustomFieldById(fieldId);
            if (customField != null) {
                customField.setPropertySelectedAny(false);
                customField.setPropertySelectedNone(false);
                customField.getSelectedCustomProperties().clear();
                if (customField.isEmpty()) {
                    tags.remove(customField);
                }
            }
        }
    }

    /**
     * Removes a single selected property from the field, if that property is found. The emptiness
     * check still runs when the property is missing, so a field that was already empty is dropped
     * as well.
     */
    private void removeCustomProperty(int propertyId, int fieldId) {
        if (tags != null) {
            FilterCustomField customField = findCustomFieldById(fieldId);
            if (customField != null) {
                FilterCustomProperty customProperty = customField.findFilterCustomPropertyById(propertyId);
                if (customProperty != null) {
                    customField.getSelectedCustomProperties().remove(customProperty);
                }
                if (customField.isEmpty()) {
                    tags.remove(customField);
                }
            }
        }
    }

    /**
     * Scans the tags in order and returns the first field with a matching id. Returns null when
     * there is no match or when tags is null or empty.
     */
    public FilterCustomField findCustomFieldById(int tagId) {
        if (tags != null && tags.size() > 0) {
            for (FilterCustomField customField : tags) {
                if (customField.getId() == tagId) {
                    return customField;
                }
            }
        }
        return null;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setMediaTypes(List<String> mediaTypes) {
        this.mediaTypes = mediaTypes;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setShowArchivedMedia(boolean showArchivedMedia) {
        this.showArchivedMedia = showArchivedMedia;
    }

    public void setTags(List<FilterCustomField> tags) {
        this.tags = tags;
    }

    public void setThemes(String themes) {
        this.themes = themes;
    }

    @Override
    public String toString() {
        return "MediaFilter{" +
                "mediaTypes=" + mediaTypes +
                ", creator='" + creator + '\'' +
                ", themes='" + themes + '\'' +
                ", tags=" + tags +
                ", showArchivedMedia=" + showArchivedMedia +
                ", searchText='" + searchText + '\'' +
                '}';
    }

    public MediaFilter() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match the reads in the private Parcel constructor. The archived
        // flag is written as one byte, 1 or 0.
        dest.writeStringList(mediaTypes);
        dest.writeString(creator);
        dest.writeString(themes);
        dest.writeTypedList(tags);
        dest.writeByte(showArchivedMedia ? (byte) 1 : (byte) 0);
        dest.writeString(searchText);
    }

    /**
     * readStringList and readTypedList fill the lists made by the field initializers, so both must
     * exist before reading starts.
     */
    private MediaFilter(Parcel in) {
        this();
        in.readStringList(mediaTypes);
        creator = in.readString();
        themes = in.readString();
        in.readTypedList(tags, FilterCustomField.CREATOR);
        // Only a byte equal to 1 becomes true.
        showArchivedMedia = in.readByte() == 1;
        searchText = in.readString();
    }

    public static final Parcelable.Creator<MediaFilter> CREATOR = new Parcelable.Creator<MediaFilter>() {
        public MediaFilter createFromParcel(Parcel source) {
            return new MediaFilter(source);
        }

        public MediaFilter[] newArray(int size) {
            return new MediaFilter[size];
        }
    };

}
