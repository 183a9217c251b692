/*
 * Lets a detail screen report whether it holds unsaved changes.
 */
package com.elrinix.planningcenteronline.songs;

public interface SongDataDetailAware {
    boolean hasUnsavedChanges();
}
