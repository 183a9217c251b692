/*
 * Declares nothing beyond what BaseViewModel provides.
 */
package com.elrinix.planningcenteronline.media

import android.app.Application
import com.elrinix.planningcenteronline.application.BaseViewModel

class MediaViewModel(application: Application) : BaseViewModel(application)
