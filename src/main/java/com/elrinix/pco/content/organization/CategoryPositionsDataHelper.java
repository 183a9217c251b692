/*
 * Declares data access for category positions, always scoped by service type id and category id.
 * It covers a list loader, a raw cursor loader, a direct load, mapping a cursor row to a model,
 * and a bulk save.
 */
package com.elrinix.pco.content.organization;

import android.content.Context;
import android.database.Cursor;

import com.elrinix.pco.models.organization.CategoryPosition;

import java.util.List;

import androidx.loader.content.Loader;

public interface CategoryPositionsDataHelper {

    Loader<List<CategoryPosition>> getCategoryPositionsLoader(int serviceTypeId, int categoryId, Context context);

    Loader<Cursor> getCategoryPositionsCursorLoader(int serviceTypeId, int categoryId, Context context);

    List<CategoryPosition> loadCategoryPositions(int serviceTypeId, int categoryId, Context context);

    CategoryPosition cursorToCategoryPosition(Cursor cursor);

    void saveCategoryPositions(List<CategoryPosition> categoryPositions, int serviceTypeId, int categoryId, Context context);
}
