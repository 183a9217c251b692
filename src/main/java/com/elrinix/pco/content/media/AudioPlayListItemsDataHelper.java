package com.elrinix.pco.content.media;

import android.content.Context;

import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.media.AudioPlayListItem;

import java.util.List;

import androidx.loader.content.Loader;

/**
 * Definition of the contract of all data transactions
 * for {@link com.elrinix.pco.models.media.AudioPlayListItem}
 * data type.
 */
public interface AudioPlayListItemsDataHelper {

    /**
     * Get the loader used to get the
     * {@link AudioPlayListItem AudioPlayListItem}s
     * filtered by the data provided
     *
     * @param planId  the id of the plan (service) associated to the play list
     * @param sectionId  the id of the section on which the current play list is filtered on; -1 if
     *                   the play list is not filtered on a section
     * @param plansHelper  the {@link PlansDataHelper PlansDataHelper} instance used to
     *                  fetch the plan
     * @param context The app {@link android.content.Context}
     * @return the loader for filtered play list items
     */
    Loader<List<AudioPlayListItem>> createItemsLoader(int planId, int sectionId, PlansDataHelper plansHelper, ServiceTypesDataHelper serviceTypesDataHelper, Context context);

    /**
     * Get the elements of the audio play list
     * @param planId  the id of the plan (service) associated to the play list
     * @param sectionId  the id of the section on which the play list is filtered on; -1 if
     *                   the play list is not filtered on a section
     * @param plansHelper  the {@link PlansDataHelper PlansDataHelper} instance used to
     *                  fetch the plan
     * @param context The app {@link android.content.Context}
     * @return the filtered play list items
     */
    List<AudioPlayListItem> getItems(int planId, int sectionId, PlansDataHelper plansHelper, ServiceTypesDataHelper serviceTypesDataHelper, Context context);

    /**
     * Flag all items with the given play list id, as deleted
     *
     * @param planId  the id of the plan (service) associated to the play list
     * @param context The app {@link android.content.Context}
     * @return the number of rows affected
     */
    int markPlayListDeleted(int planId, Context context);

    /**
     * Update all items with the passed playlist_id with values passed.  If passed
     * list is null, it will only mark the items as deleted.
     *
     * @param items the items to store in the DB
     * @param planId the id of the plan (service) associated to the play list
     * @param sectionId the id of the section on which the play list is filtered on; -1 if
     *                  the play list is not filtered on a section
     * @param context The app {@link android.content.Context}
     */
    void replaceItems(List<AudioPlayListItem> items, int planId, int sectionId, Context context);

    /**
     * Get readable text information for the given plan,
     * or an empty string if plan can't be found by id
     *
     * @param planId  the id of the plan (service) associated to the play list
     * @param plansHelper  the {@link PlansDataHelper PlansDataHelper} instance used to
     *                  fetch plan information like title
     * @param context The app {@link android.content.Context}
     * @return the text description
     */
    String getPlanDescription(int planId, PlansDataHelper plansHelper, Context context);

    /**
     * Get loader that gets the text description for
     * the given plan
     *
     * @param planId  the id of the plan (service) associated to the play list
     * @param plansHelper  the {@link PlansDataHelper PlansDataHelper} instance used to
     *                  fetch plan information like title
     * @param context The app {@link android.content.Context}
     * @return the loader instance
     */
    Loader<String> createTitleLoader(int planId, PlansDataHelper plansHelper, Context context);

    /**
     * Update the passed item with the given loopStart.
     *
     * @param itemId       id of the item to update
     * @param loopStart    position to start the loop at
     * @param context        from context
     *
     * @return the number of rows affected
     */
    int setLoopStart(int itemId, int loopStart, Context context);

    /**
     * Update the passed item with the given loopEnd.
     *
     * @param itemId       id of the item to update
     * @param loopEnd      position to end the loop at
     * @param context        from context
     *
     * @return the number of rows affected
     */
    int setLoopEnd(int itemId, int loopEnd, Context context);

    /**
     * Set start and end values for a loop, for a given item in the play list
     *
     * @param itemId       id of the item to update
     * @param loopStart    position to start the loop at
     * @param loopEnd      position to end the loop at
     * @param context        from context
     *
     * @return  number of affected rows
     */
    int updateLoopPoints(int itemId, int loopStart, int loopEnd, Context context);

    /**
     * Get {@link AudioPlayListItem} for the passed id
     *
     * @param itemId       id of the item to get
     * @param context      from context
     *
     * @return the retrieved item or null if not found
     */
    AudioPlayListItem getItem(int itemId, Context context);

    /**
     * Add or remove the skip value for an attachment in the play list items
     *
     * @param attachmentId  id of the attachment
     * @param skip        skip or not
     * @param context       the {@link Context Context}
     *
     * @return  number of updated rows
     */
    int setSkipForAttachment(String attachmentId, boolean skip, Context context);

}
