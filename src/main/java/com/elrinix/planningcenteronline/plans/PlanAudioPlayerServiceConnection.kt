package com.elrinix.planningcenteronline.plans

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils
import com.elrinix.planningcenteronline.audioplayer.ILocalBinder

class PlanAudioPlayerServiceConnection(private val contextProvider: ContextProvider) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // The cast throws if the binder is null or not an ILocalBinder. Playback starts from the
        // provider's plan id.
        if(contextProvider.shouldPlay()) {
            (binder as ILocalBinder).service.setPlaylistInfo(contextProvider.getPlanId(), -1, false)
        }
        // Checked after playing, so a one-shot connection issues its play call before releasing
        // the binding.
        if(contextProvider.shouldUnbind()) {
            AudioPlayerUtils.unbindPlayerService(contextProvider.getContext(), this)
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Nothing to do
    }

    /**
     * Queried on each connection, so answers reflect the caller's state at that moment rather than
     * at construction.
     */
    interface ContextProvider {
        fun shouldUnbind() : Boolean
        fun shouldPlay() : Boolean
        fun getPlanId() : Int
        fun getContext() : Context
    }
}
