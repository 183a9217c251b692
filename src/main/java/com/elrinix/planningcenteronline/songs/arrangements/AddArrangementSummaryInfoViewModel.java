/*
 * Summary-info view model for adding an arrangement. It adds nothing to
 * AddSongSummaryInfoViewModel and only passes the Application to its constructor.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.app.Application;

import androidx.annotation.NonNull;

import com.elrinix.planningcenteronline.songs.AddSongSummaryInfoViewModel;

public class AddArrangementSummaryInfoViewModel extends AddSongSummaryInfoViewModel {
    public AddArrangementSummaryInfoViewModel(@NonNull Application application) {
        super(application);
    }
}
