/*
 * Reads and writes Series rows in the content provider, mapping between cursor columns and the
 * Series model. getSeries looks up a row by id and converts it with readSeries.
 * addSeriesOperations turns a Series into column values with buildSeriesValues and queues one
 * update keyed on id. It applies its own batch only when given a null ops list; otherwise the
 * caller applies it.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.plans.Series;

import java.util.ArrayList;

public class ContentProviderSeriesDataHelper extends BaseContentProviderDataHelper implements SeriesDataHelper {

    private static final String logTag = ContentProviderSeriesDataHelper.class.getName();

    /**
     * Returns null when no row has this id; the cursor is closed on both paths before returning.
     */
    @Override
    public Series getSeries(int seriesId, Context context) {
        Series series = null;
        String selection = "id=?";
        String[] selectionArgs = new String[]{Integer.toString(seriesId)};
        Cursor c = context.getContentResolver().query(PCOContentProvider.Series.CONTENT_URI, PCOContentProvider.Series.PROJECTION, selection, selectionArgs, null);
        if (moveCursorToFirst(c)) {
            series = readSeries(c);
        }
        closeCursor(c);
        return series;
    }

    /**
     * Reads the current row without moving the cursor; getColumnIndexOrThrow raises
     * IllegalArgumentException if the projection lacks a column.
     */
    public Series readSeries(Cursor c) {
        Series series = new Series();
        series.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        series.setArtworkContentType(c.getString(c.getColumnIndexOrThrow("artwork_content_type")));
        series.setArtworkFileName(c.getString(c.getColumnIndexOrThrow("artwork_file_name")));
        series.setArtworkFileSize(c.getInt(c.getColumnIndexOrThrow("artwork_file_size")));
        series.setArtworkForDashboard(c.getString(c.getColumnIndexOrThrow("artwork_for_dashboard")));
        series.setArtworkForMobile(c.getString(c.getColumnIndexOrThrow("artwork_for_mobile")));
        series.setArtworkForPlan(c.getString(c.getColumnIndexOrThrow("artwork_for_plan")));
        series.setCreatedAt(c.getString(c.getColumnIndexOrThrow("created_at")));
        series.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        series.setUpdatedAt(c.getString(c.getColumnIndexOrThrow("updated_at")));
        return series;
    }

    /**
     * buildIds controls whether id is written, and addSeriesOperations passes true. Unlike plan
     * time values, no deleted_ind is set, so series rows carry no soft-delete state from this
     * helper.
     */
    private ContentValues buildSeriesValues(Series series, boolean buildIds) {
        ContentValues seriesValues = new ContentValues();
        if (buildIds) {
            seriesValues.put("id", series.getId());
        }
        seriesValues.put("artwork_content_type", series.getArtworkContentType());
        seriesValues.put("artwork_file_name", series.getArtworkFileName());
        seriesValues.put("artwork_file_size", series.getArtworkFileSize());
        seriesValues.put("artwork_for_dashboard", series.getArtworkForDashboard());
        seriesValues.put("artwork_for_mobile", series.getArtworkForMobile());
        seriesValues.put("artwork_for_plan", series.getArtworkForPlan());
        seriesValues.put("created_at", series.getCreatedAt());
        seriesValues.put("title", series.getTitle());
        seriesValues.put("updated_at", series.getUpdatedAt());
        return seriesValues;
    }

    /**
     * A null series queues and applies nothing. Given a caller's ops list, it only appends the
     * update. Given null, it creates a one-operation batch, applies it and logs any failure.
     */
    @Override
    public void addSeriesOperations(Series series, ArrayList<ContentProviderOperation> ops, Context context) {
        if (series != null) {
            boolean doContentResolverBatchOps = false;
            if (ops == null) {
                ops = new ArrayList<ContentProviderOperation>();
                doContentResolverBatchOps = true;
            }
            ContentValues seriesValues = buildSeriesValues(series, true);
            // This flag travels with the update that matches the single id below.
            seriesValues.put("series.insert_if_needed_key", true);
            String insertUpdateWhere = "id=?";
            String[] insertUpdateWhereArgs = new String[]{Integer.toString(series.getId())};
            addUpdateOperation(ops, PCOContentProvider.Series.CONTENT_URI, insertUpdateWhere, insertUpdateWhereArgs, seriesValues);
            if (doContentResolverBatchOps)
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
                } catch (android.os.RemoteException reE) {
                    Log.e(logTag, "Error saving series", reE);
                } catch (OperationApplicationException opE) {
                    Log.e(logTag, "Error saving series", opE);
                }
        }
    }
}
