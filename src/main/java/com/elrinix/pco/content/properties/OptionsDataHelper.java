/*
 * Contract for reading and saving a custom field's options. In the content provider
 * implementation, passing a null operations list makes saveOptions apply the batch itself.
 */
package com.elrinix.pco.content.properties;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.properties.Option;

import java.util.ArrayList;
import java.util.List;

public interface OptionsDataHelper {
    void saveOptions(List<Option> option, int customFieldId, ArrayList<ContentProviderOperation> operations, Context context);
    List<Option> getOptions(int customFieldId, Context context);
}
