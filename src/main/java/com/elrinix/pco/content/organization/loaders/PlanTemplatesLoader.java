/*
 * Loads the plan templates of the service type given at construction on a background thread. The
 * base class observer is registered on the plan templates URI and its descendants.
 */
package com.elrinix.pco.content.organization.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.PlanTemplatesDataHelper;
import com.elrinix.pco.models.organization.PlanTemplate;

import java.util.List;

public class PlanTemplatesLoader extends AsyncTaskLoaderBase<List<PlanTemplate>> {

    private int serviceTypeId;
    private PlanTemplatesDataHelper planTemplatesDataHelper;

    public PlanTemplatesLoader(Context context, int serviceTypeId, PlanTemplatesDataHelper planTemplatesDataHelper) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planTemplatesDataHelper = planTemplatesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // The whole PlanTemplates URI tree is observed, so a template change for any service type
        // notifies this loader.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanTemplates.CONTENT_URI,
                true, observer);
    }

    @Override
    public List<PlanTemplate> loadInBackground() {
        // The list comes straight from the helper, including null or empty, with no filtering.
        return planTemplatesDataHelper.getPlanTemplates(serviceTypeId, getContext());
    }

    /**
     * Left empty: the list is dropped without cleanup.
     */
    @Override
    protected void onReleaseResources(List<PlanTemplate> planTemplates) {
    }
}
