/*
 * Paged positional source whose pages come from the subclass's queryRange and countTotal. A
 * content observer on the main looper invalidates the source on any change. The one-shot
 * invalidation callback lets the subclass clean up through onInvalidate. The constructor runs the
 * hooks in a fixed order: setUpObservers, then the callback is added, then registerObservers. The
 * optional loading LiveData is set true around each query.
 */
package com.elrinix.pco.content;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import androidx.paging.DataSource;
import androidx.paging.PositionalDataSource;

public abstract class BaseContentDataSource<T> extends PositionalDataSource<T> {
    private static final String TAG = BaseContentDataSource.class.getSimpleName();

    private final DataSource.InvalidatedCallback invalidationCallback;

    private final MutableLiveData<Boolean> loadingState;

    protected Context context;
    protected ContentObserver observer;

    public BaseContentDataSource(MutableLiveData<Boolean> loadingState, Context context) {
        this.loadingState = loadingState;
        this.context = context;
        // Bound to the main looper, so onChange runs on the main thread; self-notifications are
        // also delivered, and every change invalidates this source through onChanged.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(boolean selfChange) {
                onChanged();
            }
        };
        // Runs from the constructor, before subclass field initializers have run, so overrides
        // cannot rely on subclass fields.
        setUpObservers();
        // Calls onInvalidate and then removes itself, so the subclass hook runs once per source.
        invalidationCallback = new DataSource.InvalidatedCallback() {
            @Override
            public void onInvalidated() {
                onInvalidate();
                BaseContentDataSource.this.removeInvalidatedCallback(BaseContentDataSource.this.invalidationCallback);
            }
        };
        addInvalidatedCallback(invalidationCallback);
        registerObservers();
    }

    protected void onChanged() {
        invalidate();
    }

    protected void setUpObservers() {
        // do nothing
    }

    protected abstract void onInvalidate();

    protected abstract void registerObservers();

    private int totalCount() {
        return countTotal();
    }

    /**
     * postValue is used because paging loads run off the main thread; the flag is false again once
     * the query returns.
     */
    private List<T> loadRange(int startPosition, int loadCount) {
        if (loadingState != null) {
            loadingState.postValue(true);
        }
        List<T> dataRange = queryRange(startPosition, loadCount);
        if (loadingState != null) {
            loadingState.postValue(false);
        }
        return dataRange;
    }

    @Override
    public void loadInitial(
            LoadInitialParams params,
            LoadInitialCallback<T> callback
    ) {
        int totalCount = totalCount();
        int position = computeInitialLoadPosition(params, totalCount);
        int loadSize = computeInitialLoadSize(params, position, totalCount);
        List<T> data = loadRange(position, loadSize);
        // Example: with a total count of 10 and an empty page, no callback is made, so this load
        // delivers no result.
        if (data.size() == 0 && totalCount > 0) {
            Log.w(TAG, "loadInitial(): Skipping load callback because data size=" + data.size() + " and total count=" + totalCount);
            return;
        }
        callback.onResult(data, position, totalCount);
    }

    @Override
    public void loadRange(
            LoadRangeParams params,
            LoadRangeCallback<T> callback
    ) {
        // The paging range goes straight to the query helper, without a total-count check.
        callback.onResult(loadRange(params.startPosition, params.loadSize));
    }

    protected abstract List<T> queryRange(int startPosition, int count);

    protected abstract int countTotal();
}
