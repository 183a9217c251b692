/*
 * Holds a single expanded flag, false until set, which lasts as long as the view model does.
 */
package com.elrinix.planningcenteronline.media.filtering

import android.app.Application
import com.elrinix.planningcenteronline.application.BaseViewModel

class MediaFilterContentDetailsViewModel(application: Application) : BaseViewModel(application) {

    var expanded: Boolean = false

}
