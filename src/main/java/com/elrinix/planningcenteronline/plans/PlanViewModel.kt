package com.elrinix.planningcenteronline.plans

import android.app.Application
import com.elrinix.planningcenteronline.application.BaseViewModel

/**
 * Every flag starts false, and reset returns all seven to that state.
 */
class PlanViewModel(application: Application) : BaseViewModel(application) {

    var isShowHeader : Boolean = false
    var isShowNotes : Boolean = false
    var isShowSongs : Boolean = false
    var isShowMedia : Boolean = false
    var isShowTeam : Boolean = false
    var isShowItems : Boolean = false
    var isShowAttachments : Boolean = false

    fun reset() {
        isShowHeader = false
        isShowNotes = false
        isShowSongs = false
        isShowMedia = false
        isShowTeam = false
        isShowItems = false
        isShowAttachments = false
    }

}
