/*
 * Holds one ArrangementLiveData for the life of the view model, built lazily from the song server
 * id and the arrangements data helper. The helper is taken from SongsDataHelperFactory when the
 * view model is constructed.
 */
package com.elrinix.planningcenteronline.songs.arrangements

import android.app.Application
import androidx.lifecycle.LiveData
import com.elrinix.pco.content.songs.SongsDataHelperFactory
import com.elrinix.pco.content.songs.livedata.ArrangementLiveData
import com.elrinix.pco.models.songs.Arrangement
import com.elrinix.planningcenteronline.application.BaseViewModel

class EditArrangementViewModel(application: Application) : BaseViewModel(application) {

    private val arrangementsDataHelper =
        SongsDataHelperFactory.getInstance().getArrangementsDataHelper()

    private var arrangementLiveData: LiveData<Arrangement?>? = null

    /**
     * Only the first call's songServerId is used. Later calls with any id get back the instance
     * built for that first id.
     */
    fun getArrangementLiveData(songServerId: Int): LiveData<Arrangement?> {
        if (arrangementLiveData == null) {
            arrangementLiveData =
                ArrangementLiveData(getApplication(), songServerId, arrangementsDataHelper)
        }
        return arrangementLiveData as ArrangementLiveData
    }

}
