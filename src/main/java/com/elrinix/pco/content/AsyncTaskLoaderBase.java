package com.elrinix.pco.content;

import android.content.Context;
import android.database.ContentObserver;

import n0.c_2;

/**
 * Holds the latest result and releases results that are replaced or no longer needed through
 * releaseResult.
 */
public abstract class AsyncTaskLoaderBase<D> extends n0.a_2<D> {

    private D data;

    private c_2<D>.a_2 observer;

    public AsyncTaskLoaderBase(Context context) {
        super(context);
    }

    @Override
    public void f(D newData) {
        if (l()) {
            // The loader was reset while a result came in; the result is not needed.
            releaseResult(newData);
            return;
        }
        D oldData = this.data;
        this.data = newData;

        if (m()) {
            super.f(newData);
        }

        // The old result is released only after the new one is stored, and never when the same
        // object is delivered again.
        if (oldData != null && oldData != newData) {
            releaseResult(oldData);
        }
    }

    @Override
    protected void r() {
        // Runs before the result is released.
        t();
        if (data != null) {
            releaseResult(data);
            data = null;
        }

        // Unregister the content observer
        if (observer!= null) {
            i().getContentResolver().unregisterContentObserver(observer);
            // Cleared so the next s() registers a new observer.
            observer = null;
        }
    }

    @Override
    protected void s() {
        if (data != null) {
            f(data);
        }

        // Only one observer is registered until r() clears it.
        if (observer == null) {
            observer = new c_2.a_2();
            registerContentObserver2(observer);
        }

        // With no cached result, h() is always called.
        if (z() || data == null) {
            h();
        }
    }

    @Override
    protected void t() {
        b();
    }

    protected abstract void releaseResult(D d);

    protected abstract void registerContentObserver2(ContentObserver observer);
}
