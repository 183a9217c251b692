/*
 * Keeps the plan items LiveData across configuration changes. The first getPlanItems call builds
 * it from the application context and the helpers passed in. Later calls return that same instance
 * and ignore their arguments.
 */
package com.elrinix.metronome.ui;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.metronome.persistence.currentvalues.MetronomeCurrentValuesDataHelper;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.List;

public class MetronomePlanItemsViewModel extends AndroidViewModel {

    /**
     * Created with the ViewModel and passed to the LiveData, which posts true and false around
     * each load.
     */
    private MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    private LiveData<List<PlanItem>> planItemsLiveData;

    public MetronomePlanItemsViewModel(Application application) {
        super(application);
    }

    public LiveData<List<PlanItem>> getPlanItems(PlanItemsDataHelper planItemsDataHelper, MetronomeCurrentValuesDataHelper currentValuesDataHelper) {

        if (planItemsLiveData == null) {
            // Uses the application context rather than an activity, so the LiveData outlives
            // activity recreation without holding a destroyed one.
            planItemsLiveData = new MetronomePlanItemsLiveData(getApplication(), planItemsDataHelper, currentValuesDataHelper, loadingLiveData);
        }

        return planItemsLiveData;
    }
}
