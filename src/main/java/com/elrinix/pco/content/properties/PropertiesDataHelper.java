/*
 * Contract for reading and saving the field values set on one item. In the content provider
 * implementation, a null operations list makes saveProperties apply the batch itself.
 */
package com.elrinix.pco.content.properties;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.properties.Property;

import java.util.ArrayList;
import java.util.List;

public interface PropertiesDataHelper {
    List<Property> getProperties(int itemId, String itemType, Context context);
    void saveProperties(List<Property> properties, int itemId, String itemType, ArrayList<ContentProviderOperation> operations, Context context);
}
