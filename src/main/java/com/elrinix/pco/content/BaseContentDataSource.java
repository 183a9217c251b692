package com.elrinix.pco.content;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.s_2;

import java.util.List;

import p2.g0_2;

/**
 * Pages rows from queryRange and countTotal, and reports loading through an optional flag.
 */
public abstract class BaseContentDataSource<T> extends g0_2<T> {
    private static final String TAG = BaseContentDataSource.class.getSimpleName();

    private final p2.e_2.d_2 invalidationCallback;

    private final s_2<Boolean> loadingState;

    protected Context context;
    protected ContentObserver observer;

    public BaseContentDataSource(s_2<Boolean> loadingState, Context context) {
        this.loadingState = loadingState;
        this.context = context;
        // Notifications are handled on the main looper, whatever thread builds this source.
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
        // Runs from the constructor, so subclass overrides run before the subclass's own field
        // initialisers and must not depend on them.
        setUpObservers();
        invalidationCallback = new p2.e_2.d_2() {
            @Override
            public void b() {
                onInvalidate();
                BaseContentDataSource.this.g(BaseContentDataSource.this.invalidationCallback);
            }
        };
        a(invalidationCallback);
        // Called last, after observer and invalidationCallback exist.
        registerObservers();
    }

    protected void onChanged() {
        d();
    }

    protected void setUpObservers() {
        // do nothing
    }

    protected abstract void onInvalidate();

    protected abstract void registerObservers();

    private int totalCount() {
        return countTotal();
    }

    private List<T> loadRange(int startPosition, int loadCount) {
        // A null loadingState skips reporting. The flag is set true before the query and false
        // after it.
        if (loadingState != null) {
            loadingState.m(true);
        }
        List<T> dataRange = queryRange(startPosition, loadCount);
        if (loadingState != null) {
            loadingState.m(false);
        }
        return dataRange;
    }

    @Override
    public void k(
            g0_2.c_2 params,
            g0_2.b_2<T> callback
    ) {
        int totalCount = totalCount();
        int position = g0_2.h(params, totalCount);
        int loadSize = g0_2.i(params, position, totalCount);
        List<T> data = loadRange(position, loadSize);
        // An empty page while the count is positive means the count and the query disagree. The
        // callback is then not called at all.
        if (data.size() == 0 && totalCount > 0) {
            Log.w(TAG, "loadInitial(): Skipping load callback because data size=" + data.size() + " and total count=" + totalCount);
            return;
        }
        callback.a(data, position, totalCount);
    }

    @Override
    public void n(
            g0_2.e_2 params,
            g0_2.d_2<T> callback
    ) {
        callback.a(loadRange(params.a, params.b));
    }

    protected abstract List<T> queryRange(int startPosition, int count);

    protected abstract int countTotal();
}
