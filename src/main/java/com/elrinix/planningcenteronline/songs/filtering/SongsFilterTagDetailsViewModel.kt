/*
 * Keeps two mutable lists of tag ids that callers edit directly: all tags and the selected subset.
 */
package com.elrinix.planningcenteronline.songs.filtering

import android.app.Application
import com.elrinix.planningcenteronline.application.BaseViewModel

class SongsFilterTagDetailsViewModel(application: Application) : BaseViewModel(application) {

    val tagIds = mutableListOf<Int>()
    val selectedTagIds = mutableListOf<Int>()

}
