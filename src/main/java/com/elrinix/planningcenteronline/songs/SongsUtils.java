/*
 * Static helpers for the songs screens: attachment option dialogs for a song or an arrangement,
 * read and write pairs for import and search preferences kept in the default SharedPreferences, a
 * dismissible import snackbar and an error dialog. None of them keeps state; every preference
 * value lives in SharedPreferences, so a getter reflects the last setter call for the same key
 * string.
 */
package com.elrinix.planningcenteronline.songs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.attachments.AttachmentOptionsSettings;
import com.elrinix.planningcenteronline.attachments.AttachmentsUtils;
import com.elrinix.planningcenteronline.attachments.FileDestinationInfo;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;

public class SongsUtils {

    /**
     * Builds a song-plus-arrangement destination and opens the attachment options dialog on the
     * activity's support fragment manager; a null activity does nothing, which covers calls made
     * after a fragment has detached.
     */
    public static void showArrangementFileOptions(FragmentActivity activity, int organizationId, int songId,
                                                  String songTitle, int arrangementId,
                                                  String arrangementName) {
        if (activity != null) {
            FileDestinationInfo destinationInfo =
                    FileDestinationInfo.createSongWithArrangement(
                            songId, songTitle,
                            arrangementId, arrangementName);

            AttachmentOptionsSettings settings = new AttachmentOptionsSettings(false, true, true, true,
                    true);
            AttachmentsUtils.getInstance().showAttachmentOptions(
                    activity.getSupportFragmentManager(),
                    null,
                    null,
                    destinationInfo,
                    activity.getString(R.string.add_arrangement_file_options_dialog_title),
                    settings);
        }
    }

    /**
     * Same as showArrangementFileOptions but with a song-only destination and the song dialog
     * title.
     */
    public static void showSongFileOptions(FragmentActivity activity, int organizationId, int songId,
                                           String songTitle) {
        if (activity != null) {
            FileDestinationInfo destinationInfo =
                    FileDestinationInfo.createSong(songId, songTitle);
            AttachmentOptionsSettings settings = new AttachmentOptionsSettings(false, true, true, true,
                    true);
            AttachmentsUtils.getInstance().showAttachmentOptions(
                    activity.getSupportFragmentManager(),
                    null,
                    null,
                    destinationInfo,
                    activity.getString(R.string.add_song_file_options_dialog_title),
                    settings);
        }
    }

    /**
     * Each getter returns false, or 0 for the search index, when its key has never been written.
     */
    public static boolean isImportCcliChordChart(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(
                "com.elrinix.planningcenteronline.songs.import_ccli_chord_chart",
                false);
    }

    public static boolean isImportCcliLyrics(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(
                "com.elrinix.planningcenteronline.songs.import_ccli_lyrics",
                false);
    }

    /**
     * This key and the rehearsal and search keys lack the ".songs" segment used by the CCLI keys,
     * so a getter and its setter must use exactly the same string or they read different entries.
     */
    public static boolean isImportChartPro(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(
                "com.elrinix.planningcenteronline.import_chart_pro",
                false);
    }

    public static boolean isImportRehearsalMix(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(
                "com.elrinix.planningcenteronline.import_rehearsal_mix",
                false);
    }

    public static boolean isImportRehearsalPack(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(
                "com.elrinix.planningcenteronline.import_rehearsal_pack",
                false);
    }

    public static int getSearchTypeIndex(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt(
                "com.elrinix.planningcenteronline.search_type_index",
                0);
    }

    /**
     * Setters use apply, which updates the in-memory value at once and writes to disk in the
     * background, so an immediate getter call sees the new value.
     */
    public static void setImportCcliChordChart(Context context, boolean importCcliChordChart) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("com.elrinix.planningcenteronline.songs.import_ccli_chord_chart", importCcliChordChart);
        editor.apply();
    }

    public static void setImportCcliLyrics(Context context, boolean importCcliLyrics) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("com.elrinix.planningcenteronline.songs.import_ccli_lyrics", importCcliLyrics);
        editor.apply();
    }

    public static void setImportChartPro(Context context, boolean importChartPro) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("com.elrinix.planningcenteronline.import_chart_pro", importChartPro);
        editor.apply();
    }

    public static void setImportRehearsalMix(Context context, boolean importRehearsalMix) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("com.elrinix.planningcenteronline.import_rehearsal_mix", importRehearsalMix);
        editor.apply();
    }

    public static void setImportRehearsalPack(Context context, boolean importRehearsalPack) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("com.elrinix.planningcenteronline.import_rehearsal_pack", importRehearsalPack);
        editor.apply();
    }

    /**
     * Stored as given without a range check; getSearchTypeIndex returns it unchanged.
     */
    public static void setSearchTypeIndex(Context context, int searchTypeIndex) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("com.elrinix.planningcenteronline.search_type_index", searchTypeIndex);
        editor.apply();
    }

    /**
     * LENGTH_INDEFINITE keeps the message up until the action is pressed; the listener refers to
     * the final local so that it can dismiss this particular snackbar. The view must be non-null
     * for Snackbar.make to find a parent.
     */
    public static void showSongFileImportSnackbar(View view, Context context) {
        final Snackbar snackbar = Snackbar.make(view, R.string.song_file_import_message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.song_file_import_dismiss_action_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.theme_actionable_text_color));
        snackbar.show();
    }

    /**
     * Shows a title and message alert from string resources under the dialog class's TAG on the
     * given fragment manager.
     */
    public static void showPopularSongsError(FragmentManager fragmentManager) {
        PlanningCenterOnlineAlertDialogFragment dialog =
                PlanningCenterOnlineAlertDialogFragment.newInstance(
                        R.string.songs_unable_to_get_popular_songs_detail_title,
                        R.string.songs_unable_to_get_popular_songs_detail_message
                );
        dialog.show(fragmentManager, PlanningCenterOnlineAlertDialogFragment.TAG);
    }

}
