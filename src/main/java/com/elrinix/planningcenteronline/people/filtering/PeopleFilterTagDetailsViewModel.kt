/*
 * Holds the selected-id list the filter fragment's adapter reads, kept across recreation.
 */
package com.elrinix.planningcenteronline.people.filtering

import android.app.Application
import com.elrinix.planningcenteronline.application.BaseViewModel

class PeopleFilterTagDetailsViewModel(application: Application) : BaseViewModel(application) {

    val selectedIds: List<Int> = java.util.ArrayList()
}
