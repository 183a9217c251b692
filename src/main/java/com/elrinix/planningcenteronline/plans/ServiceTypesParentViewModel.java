/*
 * Holds the service types shown in the folder navigation popup and loads them through the plans
 * repository into a LiveData that the parent fragment observes. It remembers the last parent id
 * requested, so repeated title updates for the same folder do not reload.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.repositories.PlansRepository;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.planningcenteronline.application.BaseViewModel;

import java.util.List;

public class ServiceTypesParentViewModel extends BaseViewModel {

    public MutableLiveData<List<ServiceType>> serviceTypesData;

    private PlansRepository plansRepository;

    /**
     * Starting at -1 makes the first request for any other id load. Example: calls with 4, 4 and
     * then 0 load twice, once for 4 and once for 0.
     */
    private int loadedParentId = -1;

    public ServiceTypesParentViewModel(Application application) {
        super(application);
        plansRepository =  RepositoryFactory.getInstance().getPlansRepository();
        serviceTypesData = new MutableLiveData<>();
    }

    public LiveData<List<ServiceType>> getServiceTypesData() {
        return serviceTypesData;
    }

    public void loadServiceTypes(int parentId, Context context) {
        if (parentId != loadedParentId) {
            loadedParentId = parentId;
            // The repository is given the LiveData itself and posts the results into it.
            plansRepository.loadServiceTypes(parentId, serviceTypesData, context);
        }
    }

}
