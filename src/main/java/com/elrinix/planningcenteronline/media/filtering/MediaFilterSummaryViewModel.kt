/*
 * View model for the filter summary. It exposes two LiveData objects, the custom fields for
 * filtering and the saved media filter. Each is created on its first request and then reused. It
 * has no methods that save or change a filter.
 */
package com.elrinix.planningcenteronline.media.filtering

import android.app.Application

import androidx.lifecycle.LiveData

import com.elrinix.pco.content.media.MediasDataHelper
import com.elrinix.pco.content.media.livedata.MediaFilterCustomPropertiesLiveData
import com.elrinix.pco.content.media.livedata.MediaFilterLiveData
import com.elrinix.pco.content.properties.CustomFieldsDataHelper
import com.elrinix.pco.models.media.MediaFilter
import com.elrinix.pco.models.properties.CustomField
import com.elrinix.planningcenteronline.application.BaseViewModel

class MediaFilterSummaryViewModel(application: Application) :
    BaseViewModel(application) {
    private var filterLiveData: MediaFilterLiveData? = null
    private var customPropertiesLiveData: MediaFilterCustomPropertiesLiveData? = null


    fun getCustomPropertiesLiveData(organizationId: Int, customFieldsDataHelper: CustomFieldsDataHelper, mediasDataHelper: MediasDataHelper): LiveData<List<CustomField>> {
        // Only the first call's organization id and helpers are used; later calls get the cached
        // object whatever they pass.
        if (customPropertiesLiveData == null) {
            customPropertiesLiveData = MediaFilterCustomPropertiesLiveData(
                getApplication(),
                organizationId, customFieldsDataHelper, mediasDataHelper )
        }
        return customPropertiesLiveData as MediaFilterCustomPropertiesLiveData
    }

    fun getFilterLiveData(organizationId: Int, mediasDataHelper: MediasDataHelper): LiveData<MediaFilter> {
        // Created from the first call's arguments and returned again on every later call, as with
        // the custom properties above.
        if (filterLiveData == null) {
            filterLiveData = MediaFilterLiveData(
                getApplication(),
                organizationId,
                mediasDataHelper
            )
        }
        return filterLiveData as MediaFilterLiveData
    }
}
