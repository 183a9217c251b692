/*
 * Publishes the organization's person custom fields, each with its options marked selected
 * according to the stored people filter. Every field gets Any and None options placed ahead of its
 * own options. The work runs on the inherited executor. The observer watches custom fields,
 * options and people filters, since a change in any of them alters either the list or its
 * selections.
 */
package com.elrinix.pco.content.people.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.filters.FilterCustomProperty;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;

import java.util.List;

public class PeopleFilterCustomPropertiesLiveData extends BaseContentLiveData<List<CustomField>> {

    int organizationId;
    private CustomFieldsDataHelper customFieldsDataHelper;
    private PeopleDataHelper peopleDataHelper;

    public PeopleFilterCustomPropertiesLiveData(Context context, int organizationId,
                                      CustomFieldsDataHelper customFieldsDataHelper,
                                      PeopleDataHelper peopleDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.customFieldsDataHelper = customFieldsDataHelper;
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<CustomField> customFieldsList = customFieldsDataHelper
                        .getCustomFields(organizationId, "person", true, context);
                // A null or empty list skips all decoration and is posted unchanged, null
                // included.
                if (customFieldsList != null && customFieldsList.size() > 0) {
                    // The filter is read once per refresh and reused for every field; a null
                    // filter leaves every selection as built.
                    PeopleFilter filter = peopleDataHelper.getPeopleFilter(organizationId, context);
                    for (CustomField customField : customFieldsList) {
                        Option noneOption = Option.createNoneOption(customField.getId(), customField.getItemType());
                        Option anyOption = Option.createAnyOption(customField.getId(), customField.getItemType());
                        // Both inserts go to index 0, None first and then Any, so Any ends up
                        // first: options [A, B] become [Any, None, A, B].
                        customField.getOptions().add(0, noneOption);
                        customField.getOptions().add(0, anyOption);
                        if (filter != null) {
                            FilterCustomField filterCustomField = filter.findCustomFieldById(customField.getId());
                            // A field missing from the filter has its selection left untouched.
                            if (filterCustomField != null) {
                                // Any takes precedence over None, and either one skips the
                                // per-property matching, so at most one of the two special options
                                // is selected here.
                                if (filterCustomField.isPropertySelectedAny()) {
                                    anyOption.setSelected(true);
                                } else if (filterCustomField.isPropertySelectedNone()) {
                                    noneOption.setSelected(true);
                                } else {
                                    // Otherwise each selected property id is compared with every
                                    // option of the field, including the two new ones, and every
                                    // match is marked selected. For example, selected ids {3, 8}
                                    // against options with ids 3 and 5 marks only option 3.
                                    if (filterCustomField.getSelectedCustomProperties() != null) {
                                        for (FilterCustomProperty filterCustomProperty : filterCustomField.getSelectedCustomProperties()) {
                                            for (Option option : customField.getOptions()) {
                                                if (option.getId() == filterCustomProperty.getId()) {
                                                    option.setSelected(true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                postValueAsync(customFieldsList);
            }
        });
    }

    @Override
    protected void registerObserver() {
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.CustomFields.CONTENT_URI,
                true,
                observer);
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.Options.CONTENT_URI,
                true,
                observer);
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.PeopleFilters.CONTENT_URI,
                true,
                observer);
    }

    @Override
    protected void cancelRefresh() {
        // One unregister call detaches the observer from all three URIs.
        context.getContentResolver().unregisterContentObserver(observer);
    }

}
