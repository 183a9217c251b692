/*
 * Queues arrangement and metronome-settings work onto the executors from an ExecutorProvider, so
 * the calling thread does not wait for disk or network. updateArrangement sends the arrangement to
 * the songs API on the network executor. When the response has a success code and returned data,
 * it stores the returned arrangement and then queues removal of the locally stored metronome
 * settings on the disk executor. Failures go through showErrorToast, which hands the toast to the
 * main thread through a Handler bound to the main looper.
 */
package com.elrinix.metronome;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.elrinix.metronome.persistence.metronome.MetronomeSettings;
import com.elrinix.metronome.persistence.metronome.MetronomeSettingsDataHelper;
import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.models.songs.Arrangement;

// Runs arrangement and metronome settings updates on background executors
// and reports failures with a toast on the main thread.
public class MetronomeServiceHelper {

    private static final String TAG = MetronomeServiceHelper.class.getSimpleName();

    private final ExecutorProvider executorProvider;

    /**
     * Bound to the main looper when the object is built, so toasts posted from executor threads
     * run on the UI thread; a Toast needs a thread with a Looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public MetronomeServiceHelper(ExecutorProvider executorProvider) {
        this.executorProvider = executorProvider;
    }

    /**
     * Posts instead of showing directly because updateArrangement calls this from the network
     * executor thread. Every failure shows the same arrangement_update_error text.
     */
    private void showErrorToast(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,
                        context.getResources().getString(R.string.arrangement_update_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Despite its name, this queues a delete of the stored settings for the (organization, user,
     * song, arrangement) key on the disk executor. It returns before the delete runs, so a read
     * made right after may still find the old entry.
     */
    public void saveMetronomeSettings(final int organizationId,
                                      final int userId,
                                      final int songId,
                                      final int arrangementId,
                                      final MetronomeSettingsDataHelper metronomeDataHelper,
                                      final Context context) {

        executorProvider.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                metronomeDataHelper.delete(organizationId, userId, songId, arrangementId, context);
            }
        });

    }

    /**
     * The arrangement's modified BPM and meter are read inside run, not at call time, so changes
     * made to the arrangement before the task runs are what gets saved under its song id and
     * arrangement id.
     */
    public void saveArrangementSettings(final int organizationId,
                                        final int userId,
                                        final Arrangement arrangement,
                                        final MetronomeSettingsDataHelper metronomeDataHelper,
                                        final Context context) {

        executorProvider.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                MetronomeSettings metronomeSettings = new MetronomeSettings();
                metronomeSettings.setBpm(arrangement.getModifiedBpm());
                metronomeSettings.setMeter(arrangement.getModifiedMeter());
                metronomeDataHelper.save(organizationId, userId,
                        arrangement.getSongId(), arrangement.getId(), metronomeSettings, context);
            }
        });

    }

    public void updateArrangement(final int organizationId,
                                  final int userId,
                                  final Arrangement arrangement,
                                  final SongsApi songsApi,
                                  final ArrangementsDataHelper arrangementsDataHelper,
                                  final MetronomeSettingsDataHelper metronomeDataHelper,
                                  final Context context) {
        executorProvider.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking call, made on the network thread. A null wrapper fails on the
                    // next line with a NullPointerException, which the catch below turns into the
                    // error toast.
                    ApiResponseWrapper wrapper = songsApi.updateArrangementMetronome(context, arrangement);
                    if (ApiUtils.getInstance().isSuccessCode(wrapper.responseCode)) {
                        // A success code with null data, or with no arrangementsDataHelper, does
                        // nothing and shows no toast.
                        if (wrapper.responseData != null && arrangementsDataHelper != null) {
                            arrangementsDataHelper.saveArrangement(
                                    (Arrangement) wrapper.responseData,
                                    false, false, false, context);
                            // Uses the song id and id of the arrangement passed in, not those in
                            // the response. It only queues the delete on the disk executor, so the
                            // delete runs after this network task has moved on.
                            saveMetronomeSettings(organizationId, userId, arrangement.getSongId(), arrangement.getId(),
                                    metronomeDataHelper, context);
                        }
                    } else {
                        // A non-success code gets the same toast as a thrown exception.
                        showErrorToast(context);
                    }
                } catch (Exception e) {
                    // Only the exception's string form is logged; the stack trace is not passed to
                    // Log.
                    Log.e(TAG, "Error updating arrangement: " + e);
                    showErrorToast(context);
                }
            }
        });

    }
}
