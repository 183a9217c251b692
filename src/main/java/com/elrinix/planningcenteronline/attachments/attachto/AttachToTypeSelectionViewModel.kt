/*
 * Declares a view model with no members, relying entirely on BaseViewModel.
 */
package com.elrinix.planningcenteronline.attachments.attachto

import android.app.Application

import com.elrinix.planningcenteronline.application.BaseViewModel

class AttachToTypeSelectionViewModel(application: Application) : BaseViewModel(application)
