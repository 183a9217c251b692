/*
 * Asks the API to import a template into an existing plan, with three flags choosing whether
 * items, notes and people come across. The result is an error message rather than data: null means
 * the import succeeded, and a string describes why it failed.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;

public class ImportPlanTemplateLoader extends AsyncTaskLoaderBase<String> {
    public static final String logTag = ImportPlanTemplateLoader.class.getSimpleName();

    private int organizationId;
    private int planId;
    private int templateId;
    private boolean importItems;
    private boolean importNotes;
    private boolean importPeople;

    private PlansApi plansApi;

    public ImportPlanTemplateLoader(Context context, int organizationId, int planId, int templateId, boolean importItems, boolean importNotes, boolean importPeople, PlansApi plansApi) {
        super(context);
        this.organizationId = organizationId;
        this.planId = planId;
        this.templateId = templateId;
        this.importItems = importItems;
        this.importNotes = importNotes;
        this.importPeople = importPeople;
        this.plansApi = plansApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // no op
    }

    @Override
    public String loadInBackground() {
        String errorMessage = null;
        try {
            ApiResponseWrapper responseWrapper = plansApi.importPlanTemplate(getContext(), organizationId, planId, templateId, importItems, importNotes, importPeople);
            // On a non-success code the response data is taken as the server's error text, so the
            // cast expects a String there.
            if (!ApiUtils.getInstance().isSuccessCode(responseWrapper.responseCode)) {
                errorMessage = (String)responseWrapper.responseData;
            }
        } catch (Exception e) {
            Log.e(logTag, "Error importing a plan template: " + e);
            // The exception's message becomes the result so the caller can show it alongside
            // server-side errors.
            errorMessage = e.getMessage();
        }
        return errorMessage;
    }

    @Override
    protected void onReleaseResources(String errorMessage) {

    }
}
