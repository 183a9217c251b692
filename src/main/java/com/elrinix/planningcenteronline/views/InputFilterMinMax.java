/*
 * An input filter that accepts an edit only if the text it would produce parses as a float between
 * two bounds. The bounds are parsed once in the constructor.
 */
package com.elrinix.planningcenteronline.views;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private float min, max;

    public InputFilterMinMax(String min, String max) {
        this.min = Float.parseFloat(min);
        this.max = Float.parseFloat(max);
    }

    /**
     * Either order of bounds works. With a=10 and b=1 the else branch checks 1 ≤ c ≤ 10.
     */
    private boolean isInRange(float a, float b, float c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Build the value the field would hold after this edit
        String newVal = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length()).toString();
        try {
            if (isInRange(min, max, Float.parseFloat(newVal)))
                return null;
        } catch (NumberFormatException nfe) {
        }
        // Replaces the inserted text with nothing. With bounds 1 and 10, typing "5" after "1"
        // gives "15", so the "5" is dropped.
        return "";
    }

}
