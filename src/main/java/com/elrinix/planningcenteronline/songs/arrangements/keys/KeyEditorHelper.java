/*
 * Static helpers for the key editor: copyKey makes a copy whose alternate keys are new objects in
 * a new list, and keysEqual compares two keys field by field, treating the alternate keys as an
 * ordered list.
 */
package com.elrinix.planningcenteronline.songs.arrangements.keys;

import android.text.TextUtils;

import com.elrinix.pco.models.songs.AlternateKey;
import com.elrinix.pco.models.songs.Key;

import java.util.ArrayList;

public class KeyEditorHelper {

    /**
     * The alternate list is replaced after copyFrom so the copy holds its own AlternateKey
     * objects; null entries are skipped, so a source list [A, null] gives a copy with one
     * alternate.
     */
    public static Key copyKey(Key key) {
        Key ret = new Key();
        ret.copyFrom(key);
        ret.setAlternateKeys(new ArrayList<AlternateKey>());
        for (AlternateKey alternateKey : key.getAlternateKeys()) {
            if (alternateKey != null) {
                AlternateKey newAlternateKey = new AlternateKey();
                newAlternateKey.copyFrom(alternateKey);
                ret.getAlternateKeys().add(newAlternateKey);
            }
        }
        return ret;
    }

    /**
     * The lists must match in size and pairwise by position through isContentEqual, so [A, B]
     * against [B, A] is unequal unless A and B have equal content.
     */
    private static boolean alternateKeysEqual(Key k1, Key k2) {
        int k1Size = k1.getAlternateKeys().size();
        int k2Size = k2.getAlternateKeys().size();
        if (k1Size != k2Size) {
            return false;
        }
        boolean changedAlternateKey = false;
        if (k1.getAlternateKeys().size() == 0 && k2.getAlternateKeys().size() == 0) {
            return true;
        }
        int i = 0;
        for (AlternateKey alternateKey : k1.getAlternateKeys()) {
            if (!alternateKey.isContentEqual(k2.getAlternateKeys().get(i))) {
                changedAlternateKey = true;
                break;
            }
            i++;
        }
        return !changedAlternateKey;
    }

    private static boolean endingsEqual(Key k1, Key k2) {
        return TextUtils.equals(k1.getEnding(), k2.getEnding());
    }

    private static boolean namesEqual(Key k1, Key k2) { return TextUtils.equals(k1.getName(), k2.getName()); }


    private static boolean startingsEqual(Key k1, Key k2) {
        return TextUtils.equals(k1.getStarting(), k2.getStarting());
    }

    /**
     * The text fields use TextUtils.equals, so two nulls match but null and an empty string do
     * not; checking stops at the first difference.
     */
    public static boolean keysEqual(Key k1, Key k2) {
        return startingsEqual(k1, k2)
                && endingsEqual(k1, k2)
                && namesEqual(k1, k2)
                && alternateKeysEqual(k1, k2);
    }

}
