/*
 * A view model with no members beyond BaseViewModel.
 */
package com.elrinix.planningcenteronline.songs

import android.app.Application
import com.elrinix.planningcenteronline.application.BaseViewModel

class SongViewModel(application: Application) : BaseViewModel(application)
