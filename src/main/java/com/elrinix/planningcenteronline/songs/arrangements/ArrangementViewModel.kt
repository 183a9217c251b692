/*
 * Holds no members of its own; all behaviour comes from BaseViewModel and the Application it
 * receives.
 */
package com.elrinix.planningcenteronline.songs.arrangements

import android.app.Application

import com.elrinix.planningcenteronline.application.BaseViewModel

class ArrangementViewModel(application: Application) :
        BaseViewModel(application) {
}
