/*
 * LiveData whose value is recomputed by the subclass. Each time it gains an active observer, it
 * refreshes and registers its content observer. Later content changes refresh it again, and going
 * inactive cancels any pending refresh. Results are posted back on the main thread through
 * postValueAsync.
 */
package com.elrinix.pco.content;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import androidx.lifecycle.LiveData;

import com.elrinix.pco.ExecutorProvider;

import java.util.concurrent.Executor;

/**
 * Base LiveData that reloads its value when the observed content changes.
 *
 * @param <T> the LiveData type
 */

public abstract class BaseContentLiveData<T> extends LiveData<T> {

    protected final Context context;

    protected ContentObserver observer;

    protected Executor executor = ExecutorProvider.getInstance().singleThreadExecutor();

    private Executor callbackExecutor = ExecutorProvider.getInstance().mainThread();


    public BaseContentLiveData(Context context) {
        this.context = context;
        // Handler() binds to the constructing thread's looper, which is where onChange callbacks
        // are delivered.
        this.observer = new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(boolean selfChange) {
                refreshData();
            }
        };
    }

    protected abstract void refreshData();

    protected abstract void registerObserver();

    /**
     * setValue must run on the main thread, so the value is handed to the main-thread executor;
     * this lets a refresh running on the single-thread executor publish its result.
     */
    protected void postValueAsync(T value) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    @Override
    protected void onActive() {
        super.onActive();

        // Runs on every activation, so registerObserver may be called more than once over the
        // object's life.
        refreshData();
        registerObserver();
    }

    @Override
    protected void onInactive() {
        super.onInactive();

        cancelRefresh();
    }

    protected abstract void cancelRefresh();
}
