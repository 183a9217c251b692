/*
 * Supplies observers with the current arrangement, prepared for the metronome screen. refreshData
 * runs on the base class executor. It reads the stored arrangement id and loads that arrangement.
 * For one with a nonzero song id, it flags default metronome settings when there is no tempo or
 * meter, copies the song title into the name, overlays any saved settings for the current
 * organization and person, and sets editability from the permission level. The result, which may
 * be null, is posted back with postValueAsync. registerObserver watches four URIs with one
 * observer so that a change to arrangements, songs, the current arrangement id or saved settings
 * triggers another refresh.
 */
package com.elrinix.metronome.persistence.currentvalues.livedata;

import android.content.Context;
import android.text.TextUtils;

import com.elrinix.metronome.persistence.currentvalues.MetronomeCurrentValuesDataHelper;
import com.elrinix.metronome.persistence.metronome.MetronomeSettings;
import com.elrinix.metronome.persistence.metronome.MetronomeSettingsDataHelper;
import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.permission.PermissionHelper;

public class MetronomeCurrentArrangementLiveData extends BaseContentLiveData<Arrangement> {

    private MetronomeCurrentValuesDataHelper currentValuesDataHelper;

    private ArrangementsDataHelper arrangementsDataHelper;

    private SongsDataHelper songsDataHelper;

    private MetronomeSettingsDataHelper settingsDataHelper;

    private OrganizationDataHelper organizationDataHelper;

    private PeopleDataHelper peopleDataHelper;

    public MetronomeCurrentArrangementLiveData(Context context,
                                               MetronomeCurrentValuesDataHelper currentValuesDataHelper,
                                               ArrangementsDataHelper arrangementsDataHelper,
                                               SongsDataHelper songsDataHelper,
                                               MetronomeSettingsDataHelper settingsDataHelper,
                                               OrganizationDataHelper organizationDataHelper,
                                               PeopleDataHelper peopleDataHelper) {
        super(context);
        this.currentValuesDataHelper = currentValuesDataHelper;
        this.arrangementsDataHelper = arrangementsDataHelper;
        this.songsDataHelper = songsDataHelper;
        this.settingsDataHelper = settingsDataHelper;
        this.organizationDataHelper = organizationDataHelper;
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    protected void refreshData(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Arrangement arrangement = null;
                // Gives -1 when nothing has been stored, and that value goes straight to
                // getArrangement.
                int arrangementId = currentValuesDataHelper.getCurrentArrangementId(context);

                arrangement = arrangementsDataHelper.getArrangement(arrangementId, context, false);

                // An arrangement whose song id is 0 is posted as loaded, with no title, settings
                // or editability applied.
                if (arrangement != null && arrangement.getSongId() != 0) {

                    // Both conditions must hold: bpm 0 with meter "4/4" is not flagged, and
                    // neither is bpm 120 with an empty meter.
                    if (arrangement.getBpm() == 0 && TextUtils.isEmpty(arrangement.getMeter())) {
                        arrangement.setMetronomeSettingsDefault(true);
                    }

                    // Also need to get song this arrangement is part of
                    Song arrangementSong = songsDataHelper.getSong(arrangement.getSongId(), context, true);
                    if (arrangementSong != null) {
                        arrangement.setName(arrangementSong.getTitle());
                    }
                    // Settings are looked up by organization, person, song and arrangement id, the
                    // same order the settings index uses.
                    MetronomeSettings settings = settingsDataHelper.get(organizationDataHelper.getCurrentOrganizationId(context), peopleDataHelper.getCurrentPersonId(context), arrangement.getSongId(), arrangement.getId(), context);
                    if (settings != null) {
                        // The arrangement's own bpm and meter stay as loaded; saved per-user
                        // values go only into the modified fields.
                        arrangement.setModifiedBpm(settings.getBpm());
                        arrangement.setModifiedMeter(settings.getMeter());
                    }

                    // The arrangement is editable only when the current person's permission level
                    // is at least 6.
                    if (PermissionHelper.hasLevelAtLeast(peopleDataHelper.getPermissions(context), 6)) {
                        arrangement.setEditable(true);
                    } else {
                        arrangement.setEditable(false);
                    }

                }

                // Posted even when null, so observers also learn that there is no current
                // arrangement.
                postValueAsync(arrangement);
            }
        });
    }

    @Override
    protected void registerObserver() {
        // true also matches descendant URIs under the arrangement and song URIs, while the two
        // metronome URIs below match only exactly.
        context.getContentResolver().registerContentObserver(PCOContentProvider.Arrangements.CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(PCOContentProvider.Songs.CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(MetronomeCurrentValuesDataHelper.CURRENT_ARRANGEMENT_URI, false, observer);
        context.getContentResolver().registerContentObserver(MetronomeSettingsDataHelper.CONTENT_URI, false, observer);
    }

    @Override
    protected void cancelRefresh() {
        // A single call removes this observer from all four registrations.
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
