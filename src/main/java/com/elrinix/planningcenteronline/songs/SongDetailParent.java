/*
 * Lists the handlers that a host of the song detail screens must supply, one for each event type.
 * They cover adding, editing, selecting and assigning custom properties to arrangements, adding
 * and editing keys, editing lyrics and chords, and selecting a schedule plan. They also cover
 * assigning song custom properties, selecting an attachment and detail navigation clicks. Each
 * handler takes exactly one event object, so an implementer can register on an event bus and route
 * each event type to its matching method.
 */
package com.elrinix.planningcenteronline.songs;

import com.elrinix.planningcenteronline.attachments.events.AttachmentSelectedEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.AddArrangementKeyEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.AssignArrangementCustomPropertiesEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.EditArrangementEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.EditLyricsAndChordsEvent;
import com.elrinix.planningcenteronline.songs.arrangements.keys.events.EditKeyEvent;
import com.elrinix.planningcenteronline.songs.events.AddSongArrangementEvent;
import com.elrinix.planningcenteronline.songs.events.ArrangementSelectedEvent;
import com.elrinix.planningcenteronline.songs.events.AssignSongCustomPropertiesEvent;
import com.elrinix.planningcenteronline.songs.events.SongDetailNavigationClickedEvent;
import com.elrinix.planningcenteronline.songs.events.SongSchedulePlanSelected;

public interface SongDetailParent {

    void onAddArrangementKey(final AddArrangementKeyEvent event);

    void onAssignArrangementCustomProperties(AssignArrangementCustomPropertiesEvent event);

    void onAddSongArrangement(final AddSongArrangementEvent event);

    void onEditArrangement(final EditArrangementEvent event);

    void onArrangementSelected(final ArrangementSelectedEvent event);

    void onSongSchedulePlanSelected(final SongSchedulePlanSelected event);

    void onEditLyricsAndChords(EditLyricsAndChordsEvent event);

    void onEditKey(EditKeyEvent event);

    void onAssignSongCustomProperties(AssignSongCustomPropertiesEvent event);

    void onAttachmentSelected(AttachmentSelectedEvent event);

    void onSongDetailNavigationClicked(SongDetailNavigationClickedEvent event);

}
