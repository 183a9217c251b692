package com.elrinix.pco.content;

import android.content.Context;
import android.database.ContentObserver;

import androidx.loader.content.Loader;

/**
 * Holds the latest result and releases results that are replaced or no longer needed through
 * onReleaseResources.
 */
public abstract class AsyncTaskLoaderBase<D> extends androidx.loader.content.AsyncTaskLoader<D> {

    private D data;

    private Loader<D>.ForceLoadContentObserver observer;

    public AsyncTaskLoaderBase(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D newData) {
        if (isReset()) {
            // The loader was reset while a result came in; the result is not needed.
            onReleaseResources(newData);
            return;
        }
        D oldData = this.data;
        this.data = newData;

        if (isStarted()) {
            super.deliverResult(newData);
        }

        // The old result is released only after the new one is stored, and never when the same
        // object is delivered again.
        if (oldData != null && oldData != newData) {
            onReleaseResources(oldData);
        }
    }

    @Override
    protected void onReset() {
        // Runs before the result is released.
        onStopLoading();
        if (data != null) {
            onReleaseResources(data);
            data = null;
        }

        // Unregister the content observer
        if (observer!= null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            // Cleared so the next onStartLoading() registers a new observer.
            observer = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }

        // Only one observer is registered until onReset() clears it.
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            registerContentObserver(observer);
        }

        // With no cached result, forceLoad() is always called.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    protected void onReleaseResources(D d) {
    }

    protected abstract void registerContentObserver(ContentObserver observer);
}
