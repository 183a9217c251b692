/*
 * Holds two lazily created LiveData objects, one for the filter's custom properties and one for
 * the filter itself. Every fragment that obtains this view model from the same owner shares them,
 * as PeopleFilterPermissionsDetailsFragment does through its parent fragment.
 */
package com.elrinix.planningcenteronline.people.filtering

import android.app.Application
import androidx.lifecycle.LiveData
import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.livedata.PeopleFilterCustomPropertiesLiveData
import com.elrinix.pco.content.people.livedata.PeopleFilterLiveData
import com.elrinix.pco.content.properties.CustomFieldsDataHelper
import com.elrinix.pco.models.people.PeopleFilter
import com.elrinix.pco.models.properties.CustomField
import com.elrinix.planningcenteronline.application.BaseViewModel

class PeopleFilterSummaryViewModel(application: Application) : BaseViewModel(application) {

    private var customPropertiesLiveData: PeopleFilterCustomPropertiesLiveData? = null
    private var filterLiveData: PeopleFilterLiveData? = null

    /**
     * Built on the first call; later calls return the cached instance and ignore their arguments,
     * so the first caller fixes the organization and helpers.
     */
    fun getCustomPropertiesLiveData(organizationId: Int, customFieldsDataHelper: CustomFieldsDataHelper, peopleDataHelper: PeopleDataHelper): LiveData<List<CustomField>> {
        return when {
            customPropertiesLiveData == null -> {
                customPropertiesLiveData = PeopleFilterCustomPropertiesLiveData(getApplication(), organizationId, customFieldsDataHelper, peopleDataHelper)
                customPropertiesLiveData!!
            }
            else -> customPropertiesLiveData!!
        }
    }

    /**
     * Uses the same first-call caching, so every caller on one instance observes a single filter
     * stream for the first caller's organization.
     */
    fun getFilterLiveData(organizationId: Int, peopleDataHelper: PeopleDataHelper): LiveData<PeopleFilter> {
        return when {
            filterLiveData == null -> {
                filterLiveData = PeopleFilterLiveData(getApplication(), organizationId, peopleDataHelper)
                filterLiveData!!
            }
            else -> filterLiveData!!
        }
    }
}
