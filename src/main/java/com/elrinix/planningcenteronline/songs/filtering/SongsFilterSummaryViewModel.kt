/*
 * Holds three LiveData sources for a songs filter summary, each built on first request from the
 * application and the given helpers, then kept in a field. The three getters share no state and
 * can be called in any order. Callers observe the returned LiveData.
 */
package com.elrinix.planningcenteronline.songs.filtering

import android.app.Application
import androidx.lifecycle.LiveData
import com.elrinix.pco.content.properties.CustomFieldsDataHelper
import com.elrinix.pco.content.songs.SongsDataHelper
import com.elrinix.pco.content.songs.livedata.SongsFilterArrangementsCustomPropertiesLiveData
import com.elrinix.pco.content.songs.livedata.SongsFilterLiveData
import com.elrinix.pco.content.songs.livedata.SongsFilterSongsCustomPropertiesLiveData
import com.elrinix.pco.models.properties.CustomField
import com.elrinix.pco.models.songs.SongsFilter
import com.elrinix.planningcenteronline.application.BaseViewModel

class SongsFilterSummaryViewModel(application: Application) : BaseViewModel(application) {

    private var songsFilterLiveData: SongsFilterLiveData? = null
    private var songsCustomPropertiesLiveData: SongsFilterSongsCustomPropertiesLiveData? = null
    private var arrangementsCustomPropertiesLiveData: SongsFilterArrangementsCustomPropertiesLiveData? = null

    /**
     * The first call creates the LiveData. Later calls return that same instance and ignore a
     * different serviceTypeId or helper.
     */
    fun getSongsFilter(serviceTypeId: Int, songsDataHelper: SongsDataHelper): LiveData<SongsFilter?> {
        if (songsFilterLiveData == null) {
            songsFilterLiveData = SongsFilterLiveData(getApplication(), serviceTypeId, songsDataHelper)
        }
        return songsFilterLiveData as SongsFilterLiveData
    }

    /**
     * Built once, like getSongsFilter. A later call with another songFilterId still returns the
     * first instance.
     */
    fun getSongCustomProperties(
        songFilterId: Int,
        customFieldsDataHelper: CustomFieldsDataHelper,
        songsDataHelper: SongsDataHelper): LiveData<List<CustomField>?> {
        if (songsCustomPropertiesLiveData == null) {
            songsCustomPropertiesLiveData =
                SongsFilterSongsCustomPropertiesLiveData(getApplication(), songFilterId, customFieldsDataHelper, songsDataHelper)
        }
        return songsCustomPropertiesLiveData as SongsFilterSongsCustomPropertiesLiveData
    }

    /**
     * Cached separately from the song properties, so the two lists load independently. Later
     * arguments are ignored once the field is set.
     */
    fun getArrangementCustomProperties(
        songFilterId: Int,
        customFieldsDataHelper: CustomFieldsDataHelper,
        songsDataHelper: SongsDataHelper): LiveData<List<CustomField>?> {
        if (arrangementsCustomPropertiesLiveData == null) {
            arrangementsCustomPropertiesLiveData =
                SongsFilterArrangementsCustomPropertiesLiveData(getApplication(), songFilterId, customFieldsDataHelper, songsDataHelper)
        }
        return arrangementsCustomPropertiesLiveData as SongsFilterArrangementsCustomPropertiesLiveData
    }
}
