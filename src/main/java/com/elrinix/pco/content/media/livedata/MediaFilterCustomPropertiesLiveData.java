/*
 * Publishes one organization's media custom fields for the filter screen. Two synthetic options,
 * "any" and "none", are placed at the front of each field's option list. The options chosen in the
 * saved media filter are marked as selected. The work runs on the base class's executor. The
 * result is reloaded whenever custom fields, options, or filters change, because each of those can
 * alter the fields, their options, or what is selected.
 */
package com.elrinix.pco.content.media.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.filters.FilterCustomProperty;
import com.elrinix.pco.models.media.MediaFilter;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;

import java.util.List;

public class MediaFilterCustomPropertiesLiveData extends BaseContentLiveData<List<CustomField>> {
    /**
     * Despite the name, it is passed as the organization id to both the custom-field helper and
     * the media helper.
     */
    int planId;

    private CustomFieldsDataHelper customFieldsDataHelper;
    private MediasDataHelper mediasDataHelper;

    public MediaFilterCustomPropertiesLiveData(Context context, int planId, CustomFieldsDataHelper customFieldsDataHelper, MediasDataHelper mediasDataHelper) {
        super(context);
        this.planId = planId;
        this.customFieldsDataHelper = customFieldsDataHelper;
        this.mediasDataHelper = mediasDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<CustomField> customProperties = customFieldsDataHelper.getCustomFields(planId, "media", true, context);
                // A null or empty list is posted unchanged, and no filter lookup is made.
                if (customProperties != null && customProperties.size() > 0) {
                    // Fetched once, before the loop, so every field is matched against the same
                    // saved filter.
                    MediaFilter mediaFilter = mediasDataHelper.getMediaFilter(planId, context);
                    for (CustomField customProperty : customProperties) {
                        Option noneAvailableOption = Option.createNoneOption(customProperty.getId(), customProperty.getItemType());
                        Option anyAvailableOption = Option.createAnyOption(customProperty.getId(), customProperty.getItemType());
                        // Both inserts go to index 0, so "none" ends up second: the list reads
                        // any, none, then the stored options.
                        customProperty.getOptions().add(0, noneAvailableOption);
                        customProperty.getOptions().add(0, anyAvailableOption);
                        if (mediaFilter != null) {
                            FilterCustomField filterCustomField = mediaFilter.findCustomFieldById(customProperty.getId());
                            if (filterCustomField != null) {
                                // mark "any" and "none" options selected
                                if (filterCustomField.isPropertySelectedAny()) {
                                    anyAvailableOption.setSelected(true);
                                } else if (filterCustomField.isPropertySelectedNone()) {
                                    noneAvailableOption.setSelected(true);
                                } else if (filterCustomField.getSelectedCustomProperties() != null) {
                                    // Each saved choice is compared by id against every option of
                                    // the field, so the work grows with choices times options, and
                                    // every option whose id matches is marked.
                                    for (FilterCustomProperty filterCustomProperty : filterCustomField.getSelectedCustomProperties()) {
                                        for (Option availableOption : customProperty.getOptions()) {
                                            if (availableOption.getId() == filterCustomProperty.getId()) {
                                                availableOption.setSelected(true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Posted even when null, so observers also see the case where there are no fields.
                postValueAsync(customProperties);
            }
        });
    }

    @Override
    protected void registerObserver() {
        // These three registrations trigger a reload when field definitions, their options, or the
        // saved filter selections change.
        context.getContentResolver().registerContentObserver(PCOContentProvider.CustomFields.CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(PCOContentProvider.Options.CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(PCOContentProvider.MediasFilters.CONTENT_URI, true, observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
