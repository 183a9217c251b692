/*
 * Loads, on a background thread, the custom fields for one organization and item type, and can
 * keep only the required ones. The base loader calls registerContentObserver so that changes under
 * the custom-fields URI can start another load. loadInBackground then asks the data helper for the
 * fields and copies them into a new list. The constructor arguments stay fixed for the life of the
 * loader.
 */
package com.elrinix.pco.content.properties.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.models.properties.CustomField;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldsLoader extends AsyncTaskLoaderBase<List<CustomField>> {

    private int organizationId;
    private String itemType;
    private boolean requiredOnly;
    private CustomFieldsDataHelper customFieldsHelper;

    public CustomFieldsLoader(Context context, int organizationId, String itemType, boolean requiredOnly, CustomFieldsDataHelper customFieldsHelper) {
        super(context);
        this.organizationId = organizationId;
        this.itemType = itemType;
        this.requiredOnly = requiredOnly;
        this.customFieldsHelper = customFieldsHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.CustomFields.CONTENT_URI, true, contentObserver);
    }

    @Override
    public List<CustomField> loadInBackground() {
        List<CustomField> customFields = new ArrayList<>();
        // The helper's result may be null or empty. Both cases skip the loop and yield an empty
        // list, never null.
        List<CustomField> allCustomFields = customFieldsHelper.getCustomFields(organizationId, itemType, true, getContext());
        if (allCustomFields != null && allCustomFields.size() > 0) {
            for(CustomField cf : allCustomFields) {
                // With requiredOnly false every field is copied in its original order. With it
                // true, fields A (required) and B (not required) give just A.
                if (requiredOnly) {
                    if (cf.isRequired()) {
                        customFields.add(cf);
                    }
                } else {
                    customFields.add(cf);
                }
            }
        }
        return customFields;
    }

    @Override
    protected void onReleaseResources(List<CustomField> customFields) {

    }
}
