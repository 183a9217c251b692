/*
 * Declares the save and the reads for the regular service times of one service type, with a
 * synchronous read, a Loader-based read and a Loader-based read limited to given ids.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.organization.RegularServiceTime;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public interface RegularServiceTimesDataHelper {
    /**
     * The save receives a caller-owned ArrayList of ContentProviderOperation, the type
     * ContentResolver.applyBatch accepts, alongside the serviceTypeId.
     */
    void saveRegularServiceTimes(List<RegularServiceTime> regularServiceTimes, int serviceTypeId, ArrayList<ContentProviderOperation> operations, Context context);
    Loader<List<RegularServiceTime>> getRegularServiceTimesAsync(int serviceTypeId, Context context);
    List<RegularServiceTime> getRegularServiceTimes(int serviceTypeId, Context context);
    Loader<List<RegularServiceTime>> getRegularServiceTimesByIdsAsync(int serviceTypeId, List<Integer> ids, Context context);
}
