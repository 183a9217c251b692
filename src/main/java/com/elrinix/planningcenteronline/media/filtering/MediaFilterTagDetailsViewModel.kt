/*
 * Keeps the ids of selected options across the fragment's view and configuration changes.
 */
package com.elrinix.planningcenteronline.media.filtering

import android.app.Application

import com.elrinix.planningcenteronline.application.BaseViewModel

class MediaFilterTagDetailsViewModel(application: Application): BaseViewModel(application) {
    val selectedOptionIds: MutableList<Int> = ArrayList()
}
