/*
 * Builds, off the main thread, an item type's custom fields with each option flagged when the item
 * has a stored property pointing at it. loadInBackground fetches the organization's fields, then
 * the item's properties. It matches them by field id and then by option id, and sets the flag on
 * the matching Option objects in place. Observers on the fields, options and properties URIs let a
 * change to any of those three tables prompt a reload.
 */
package com.elrinix.pco.content.properties.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelper;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.pco.models.properties.Property;

import java.util.ArrayList;
import java.util.List;

public class ItemCustomPropertiesLoader extends AsyncTaskLoaderBase<List<CustomField>> {

    private int organizationId;
    private int itemId;
    private String itemType;
    private boolean includeUnselected;
    private CustomFieldsDataHelper customFieldsHelper;
    private PropertiesDataHelper propertiesHelper;

    public ItemCustomPropertiesLoader(Context context, int organizationId, int itemId, String itemType, boolean includeUnselected, CustomFieldsDataHelper customFieldsHelper, PropertiesDataHelper propertiesHelper) {
        super(context);
        this.organizationId = organizationId;
        this.itemId = itemId;
        this.itemType = itemType;
        this.includeUnselected = includeUnselected;
        this.customFieldsHelper = customFieldsHelper;
        this.propertiesHelper = propertiesHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // All three URIs are watched, with their descendants, because the result combines rows
        // from each of the three tables.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.CustomFields.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Options.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Properties.CONTENT_URI, true, contentObserver);
    }

    @Override
    public List<CustomField> loadInBackground() {
        List<CustomField> customFields = new ArrayList<>();
        List<CustomField> allCustomFields = customFieldsHelper.getCustomFields(organizationId, itemType, true, getContext());
        if (allCustomFields != null && allCustomFields.size() > 0) {
            // Properties are fetched only when at least one field exists. A null or empty result
            // leaves every option unflagged.
            List<Property> properties = propertiesHelper.getProperties(itemId, itemType, getContext());
            for(CustomField customField : allCustomFields) {
                // For a field with options 7 and 9, and two properties pointing at option 9, the
                // count ends at 2 and only option 9 is flagged.
                int selectionsCount = 0;
                // mark the field's options that the item's properties point at
                if (properties != null && properties.size() > 0) {
                    for (Property prop : properties) {
                        if (prop.getFieldId() == customField.getId()) {
                            // Only properties whose field id equals this field's id are checked
                            // against its options, so an option id is matched only within its own
                            // field.
                            for (Option opt : customField.getOptions()) {
                                if (opt.getId() == prop.getOptionId()) {
                                    selectionsCount++;
                                    // The flag is set on the Option objects inside the returned
                                    // field list. Options with no match keep whatever selected
                                    // state they already had.
                                    opt.setSelected(true);
                                }
                            }
                        }
                    }
                }
                // With includeUnselected true every field is returned, whether flagged or not.
                // Otherwise a field whose count stays at 0 is dropped.
                if (includeUnselected) {
                    customFields.add(customField);
                } else {
                    if (selectionsCount > 0) {
                        customFields.add(customField);
                    }
                }
            }
        }
        return customFields;
    }

    @Override
    protected void onReleaseResources(List<CustomField> customFields) {

    }
}
