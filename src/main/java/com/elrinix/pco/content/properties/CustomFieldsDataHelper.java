/*
 * Contract for loading and saving an organization's custom field definitions for one item type,
 * and for creating a Loader that supplies them. ContentProviderCustomFieldsDataHelper implements
 * it.
 */
package com.elrinix.pco.content.properties;

import android.content.Context;

import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.models.properties.CustomField;

import java.util.List;

import androidx.loader.content.Loader;

public interface CustomFieldsDataHelper {

    /**
     * loadOptions asks for each field's options to be filled in as well.
     */
    List<CustomField> getCustomFields(int organizationId, String type, boolean loadOptions, Context context);

    void saveCustomFields(List<CustomField> customFields, int organizationId, String type, OrganizationDataHelper organizationDataHelper, Context context);

    Loader<List<CustomField>> createCustomFieldsLoader(int organizationId, String itemType, boolean useRawQuery, Context context);
}
