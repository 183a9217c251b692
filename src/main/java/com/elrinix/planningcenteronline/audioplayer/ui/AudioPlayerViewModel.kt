/*
 * Holds the audio player screen's playlist items, the playlist's name and a popup-visibility flag
 * as read-only LiveData backed by private mutable fields. playListObserver is the entry point for
 * playlist changes, and it posts each update with postValue. Because of that, callers may report
 * from any thread, and observers receive the values later on the main thread.
 */
package com.elrinix.planningcenteronline.audioplayer.ui

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elrinix.pco.models.media.AudioPlayListItem
import com.elrinix.planningcenteronline.application.BaseViewModel
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerPlayListObserver

class AudioPlayerViewModel(application: Application) : BaseViewModel(application) {


    /**
     * The playlist name is posted into statusMessage, so observers of that message see each title
     * change, including null.
     */
    val playListObserver: AudioPlayerPlayListObserver = object : AudioPlayerPlayListObserver {

                    override fun onPlayListChanged(audioPlayListItems: List<AudioPlayListItem>) {
                playListItemsData.postValue(audioPlayListItems)
            }

                    override fun onPlayListNameChanged(title: String?) {
                statusMessageData.postValue(title)
            }
    }

    val playListItems: LiveData<List<AudioPlayListItem>>
        get() = playListItemsData

    val statusMessage: LiveData<String?>
        get() = statusMessageData

    private val playListItemsData = MutableLiveData<List<AudioPlayListItem>>()

    private val statusMessageData = MutableLiveData<String?>()

    /**
     * Starts as false, so the first observer sees the popup hidden.
     */
    private val popupVisibleData = MutableLiveData(false)

    val popupVisible: LiveData<Boolean>
        get() = popupVisibleData

    /**
     * postValue applies the value later. Reading popupVisible.value right after this call can
     * still return the old value, and when several posts happen in quick succession, only the last
     * may be delivered.
     */
    fun setPopupVisible(visible: Boolean) {
        popupVisibleData.postValue(visible)
    }
}
