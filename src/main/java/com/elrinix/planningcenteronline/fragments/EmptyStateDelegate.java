/*
 * Switches two groups of views between a loading state and a not-loading state. Callers report
 * loading either per loader id through setLoadingState or as one manual flag through setLoading,
 * and each call recomputes visibility at once. The loading group shows while any loader is loading
 * or the manual flag is set; otherwise the not-loading group shows.
 */
package com.elrinix.planningcenteronline.fragments;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class EmptyStateDelegate {

    /**
     * Holds the latest state for each loader id. A repeated id overwrites its entry, and entries
     * are never removed, so a finished loader stays here as false.
     */
    private Map<Integer, Boolean> loadingStates = new HashMap<>();

    private boolean loading;
    private View[] notLoadingViews;
    private View[] loadingViews;

    public EmptyStateDelegate(View[] notLoadingViews, View[] loadingViews) {
        this.notLoadingViews = notLoadingViews;
        this.loadingViews = loadingViews;
    }

    private boolean anyLoading() {
        boolean anyLoading = false;
        for (Boolean isLoading : loadingStates.values()) {
            if (isLoading) {
                anyLoading = true;
                break;
            }
        }
        return anyLoading;
    }

    private void updateVisibility() {
        // Example: after setLoadingState(1, true) and setLoadingState(2, false), loader 1 keeps
        // the loading views shown. A later setLoadingState(1, false) flips to the not-loading
        // views unless setLoading(true) is in force.
        if (anyLoading() || loading) {
            // Null arrays and null slots are skipped, so absent views are tolerated.
            if (notLoadingViews != null && notLoadingViews.length > 0) {
                for (int i = 0; i < notLoadingViews.length; i++) {
                    if (notLoadingViews[i] != null) {
                        notLoadingViews[i].setVisibility(View.INVISIBLE);
                    }
                }
            }
            if (loadingViews != null && loadingViews.length > 0) {
                for (int i = 0; i < loadingViews.length; i++) {
                    if (loadingViews[i] != null) {
                        loadingViews[i].setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if (notLoadingViews != null && notLoadingViews.length > 0) {
                for (int i = 0; i < notLoadingViews.length; i++) {
                    if (notLoadingViews[i] != null) {
                        notLoadingViews[i].setVisibility(View.VISIBLE);
                    }
                }
            }
            if (loadingViews != null && loadingViews.length > 0) {
                for (int i = 0; i < loadingViews.length; i++) {
                    if (loadingViews[i] != null) {
                        loadingViews[i].setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    public void setLoadingState(int loaderId, boolean isLoading) {
        loadingStates.put(loaderId, isLoading);
        updateVisibility();
    }

    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
        updateVisibility();
    }
}
