/*
 * Static helpers for editing plan items. copy makes a detached copy of an item's editable fields,
 * including its notes, media and times. isSameItem compares two items on those same fields, so it
 * can tell whether an edited copy still matches its source. hasContent reports whether an item
 * carries any notes, media, detail or layout.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.text.TextUtils;

import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.PlanItemTime;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PlanItemEditorHelper {

    /**
     * Notes keep only their category and text, media keep only their id, and times keep only their
     * time id and exclude flag. Detail and selected layout are not copied.
     */
    public static PlanItem copy(PlanItem source) {
        PlanItem copy = new PlanItem();
        copy.setTitle(source.getTitle());
        copy.setLength(source.getLength());
        copy.setDescription(source.getDescription());
        copy.setPostService(source.isPostService());
        copy.setPreservice(source.isPreservice());
        copy.setItemType(source.getItemType());
        copy.setSongId(source.getSongId());
        copy.setArrangementId(source.getArrangementId());
        copy.setKeyId(source.getKeyId());
        for(PlanItemNote sourceNote : source.getPlanItemNotes()) {
            PlanItemNote copyNote = new PlanItemNote();
            copyNote.setCategoryId(sourceNote.getCategoryId());
            copyNote.setNote(sourceNote.getNote());
            copy.getPlanItemNotes().add(copyNote);
        }
        for(Media m: source.getMedias()) {
            Media mc = new Media();
            mc.setId(m.getId());
            copy.getMedias().add(mc);
        }
        for(PlanItemTime t: source.getPlanItemTimes()) {
            PlanItemTime tc = new PlanItemTime();
            tc.setTimeId(t.getTimeId());
            tc.setExclude(t.isExclude());
            copy.getPlanItemTimes().add(tc);
        }
        return copy;
    }

    /**
     * Returns false if either item is null. The checks run in order and stop at the first one that
     * differs.
     */
    public static boolean isSameItem(PlanItem a, PlanItem b) {
        return a != null && b != null &&
                titlesEqual(a, b) && lengthsEqual(a, b) &&
                descriptionsEqual(a, b) && servicePositionsEqual(a, b) &&
                itemTypesEqual(a, b) && songsEqual(a, b) &&
                arrangementsEqual(a, b) && keysEqual(a, b) &&
                notesEqual(a, b) && mediasEqual(a, b) &&
                timesEqual(a, b);
    }

    private static boolean titlesEqual(PlanItem a, PlanItem b) {
        return TextUtils.equals(a.getTitle(), b.getTitle());
    }

    private static boolean descriptionsEqual(PlanItem a, PlanItem b) {
        return  TextUtils.equals(a.getDescription(), b.getDescription());
    }

    private static boolean lengthsEqual(PlanItem a, PlanItem b) {
        return a.getLength() == b.getLength();
    }

    private static boolean servicePositionsEqual(PlanItem a, PlanItem b) {
        return a.isPostService() == b.isPostService() &&
                a.isPreservice() == b.isPreservice();
    }

    private static boolean itemTypesEqual(PlanItem a, PlanItem b) {
        return TextUtils.equals(a.getItemType(), b.getItemType());
    }

    private static boolean songsEqual(PlanItem a, PlanItem b) {
        return a.getSongId() == b.getSongId();
    }

    private static boolean arrangementsEqual(PlanItem a, PlanItem b) {
        return a.getArrangementId() == b.getArrangementId();
    }

    private static boolean keysEqual(PlanItem a, PlanItem b) {
        return a.getKeyId() == b.getKeyId();
    }

    /**
     * Returns false when the counts differ. Otherwise, only note pairs that share a category id
     * are compared, and they differ if their text differs. A note whose category has no partner in
     * the other list is not compared. For example, {1:"x"} against {2:"y"} returns true.
     */
    private static boolean notesEqual(PlanItem a, PlanItem b) {
        int aNotesCount = a.getPlanItemNotes().size();
        int bNotesCount = b.getPlanItemNotes().size();
        if(aNotesCount != bNotesCount) return false;
        if(a.getPlanItemNotes().size() == 0 && b.getPlanItemNotes().size() == 0) {
            return true;
        }
        boolean notesDiffer = false;
        for (PlanItemNote aNote : a.getPlanItemNotes()) {
            for (PlanItemNote bNote : b.getPlanItemNotes()) {
                if(aNote.getCategoryId() == bNote.getCategoryId()
                        && !TextUtils.equals(aNote.getNote(), bNote.getNote())) {
                    notesDiffer = true;
                    break;
                }
            }
            if(notesDiffer) break;
        }
        return !notesDiffer;
    }

    /**
     * Compares media as multisets of ids, so order does not matter but repeats do.
     */
    private static boolean mediasEqual(PlanItem a, PlanItem b) {
        int aMediaCount = a.getMedias().size();
        int bMediaCount = b.getMedias().size();
        if(aMediaCount != bMediaCount) return false;
        if(a.getMedias().size() == 0 && b.getMedias().size() == 0) {
            return true;
        }
        boolean mediasDiffer = false;

        // Counts how often each id appears. For example, [5,5,7] gives {5:2, 7:1}.
        Map<Integer, Integer> mediaCount = new HashMap<>();
        for(Media m : a.getMedias()) {
            mediaCount.put(m.getId(), mediaCount.containsKey(m.getId()) ? (mediaCount.get(m.getId()) + 1) : 1);
        }
        Map<Integer, Integer> otherMediaCount = new HashMap<>();
        for(Media m : b.getMedias()) {
            otherMediaCount.put(m.getId(), otherMediaCount.containsKey(m.getId()) ? (otherMediaCount.get(m.getId()) + 1) : 1);
        }
        // The lists already have the same total length. A different number of distinct ids means
        // the lists cannot match, for example [5,5] against [5,7].
        if(mediaCount.size() != otherMediaCount.size()) return false;

        // check for case where a has items b does not
        Set<Integer> mediaIds = mediaCount.keySet();
        for(Integer id : mediaIds) {
            // intValue is used because != on two boxed Integer values compares object identity,
            // not the numbers. Example: {5:2, 7:1} against {5:1, 7:2} fails here at id 5.
            if(otherMediaCount.get(id) == null || (mediaCount.get(id).intValue() != otherMediaCount.get(id).intValue())) {
                mediasDiffer = true;
                break;
            }
        }
        // check for case where b has items a does not
        if(!mediasDiffer) {
            // This second pass checks each id in b against a.
            mediaIds = otherMediaCount.keySet();
            for(Integer id : mediaIds) {
                if(mediaCount.get(id) == null || (otherMediaCount.get(id).intValue() != mediaCount.get(id).intValue())) {
                    mediasDiffer = true;
                    break;
                }
            }
        }

        return !mediasDiffer;
    }

    /**
     * Works the same way as notesEqual, keyed by time id. Matching ids must have the same exclude
     * flag; ids with no partner in the other list are not compared.
     */
    private static boolean timesEqual(PlanItem a, PlanItem b) {
        int aTimesCount = a.getPlanItemTimes().size();
        int bTimesCount = b.getPlanItemTimes().size();

        if(aTimesCount != bTimesCount) return false;

        if(a.getPlanItemTimes().size() == 0 && b.getPlanItemTimes().size() == 0) {
            return true;
        }

        boolean timesDiffer = false;
        for(PlanItemTime aTime : a.getPlanItemTimes()) {
            for (PlanItemTime bTime : b.getPlanItemTimes()) {
                if(aTime.getTimeId() == bTime.getTimeId()
                        && aTime.isExclude() != bTime.isExclude()) {
                    timesDiffer = true;
                    break;
                }
            }
            if(timesDiffer) break;
        }
        return !timesDiffer;
    }

    /**
     * Any single source of content is enough to return true.
     */
    public static boolean hasContent(PlanItem item) {
        return hasNotes(item) || hasMedias(item) || hasDetail(item) || hasLayout(item);
    }

    private static boolean hasDetail(PlanItem item) {
        return item.getDetail() != null && !"".equals(item.getDetail());
    }

    private static boolean hasLayout(PlanItem item) {
        return item.getSelectedLayoutId() != null && !"".equals(item.getSelectedLayoutId());
    }

    private static boolean hasMedias(PlanItem item) {
        return item.getMedias() != null && item.getMedias().size() > 0;
    }

    /**
     * A list of notes that are all null or empty counts as no notes.
     */
    private static boolean hasNotes(PlanItem item) {
        if(item.getPlanItemNotes() == null || item.getPlanItemNotes().size() == 0) {
            return false;
        }
        for(PlanItemNote note : item.getPlanItemNotes()) {
            if(note.getNote() != null && !"".equals(note.getNote())) {
                return true;
            }
        }
        return false;
    }

}
