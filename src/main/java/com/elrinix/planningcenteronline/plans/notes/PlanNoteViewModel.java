/*
 * Keeps plan-note category data and a shared processing flag in a view model, so both survive
 * configuration changes of the owning screen. loadCategories builds a PlanNoteCategoriesLiveData
 * once and passes it the processing MutableLiveData, so observers of getProcessing see the
 * category loading state.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.content.organization.PlanNoteCategoriesDataHelper;
import com.elrinix.pco.content.plans.livedata.PlanNoteCategoriesLiveData;
import com.elrinix.pco.models.organization.PlanNoteCategory;
import com.elrinix.planningcenteronline.application.BaseViewModel;

import java.util.List;

public class PlanNoteViewModel extends BaseViewModel {

    private MutableLiveData<Boolean> processing = new MutableLiveData<>();

    private LiveData<List<PlanNoteCategory>> categories;

    public PlanNoteViewModel(Application application) {
        super(application);
    }

    public LiveData<List<PlanNoteCategory>> loadCategories(int serviceTypeId, PlanNoteCategoriesDataHelper dataHelper) {
        // The first call fixes the service type and data helper; later calls return the same
        // instance and ignore their arguments.
        if (categories == null) {
            categories = new PlanNoteCategoriesLiveData(getApplication(), serviceTypeId, dataHelper, processing);
        }
        return categories;
    }

    public LiveData<Boolean> getProcessing() {
        return processing;
    }

}
