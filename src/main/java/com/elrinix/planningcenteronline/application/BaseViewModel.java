/*
 * Base for ViewModels that share one lazily created, cached stream of resource statuses.
 */
package com.elrinix.planningcenteronline.application;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.resources.livedata.ResourceStatusLiveData;

import java.util.List;

public abstract class BaseViewModel extends AndroidViewModel {
    public BaseViewModel(Application application) {
        super(application);
    }

    private LiveData<List<ResourceStatus>> resourceStatusLiveData;


    public LiveData<List<ResourceStatus>> getResourceStatuses(final String accessToken, final int apiVersion, ResourcesDataHelper resourcesDataHelper) {
        // The stream is created on the first call only. Later calls return the same LiveData and
        // ignore their accessToken, apiVersion and helper, so a changed token does not reach an
        // existing stream.
        if (resourceStatusLiveData == null) {
            resourceStatusLiveData = new ResourceStatusLiveData(getApplication(), accessToken, apiVersion, resourcesDataHelper);
        }
        return resourceStatusLiveData;
    }

}
