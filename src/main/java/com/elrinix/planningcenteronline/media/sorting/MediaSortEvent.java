/*
 * Empty bus event that MediaSortHelper posts after saving new sort preferences.
 */
package com.elrinix.planningcenteronline.media.sorting;

public class MediaSortEvent {
    @Override
    public String toString() {
        return "PeopleSortEvent{}";
    }
}
