/*
 * Combines several comparators into one that tries them in list order, so earlier comparators are
 * the primary sort keys and later ones break ties.
 */
package com.elrinix.pco.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Utility class for sorting with a list of Comparators
 */
public class MultiComparator<T> implements Comparator<T> {
    private final List<Comparator<T>> comparators;

    public MultiComparator(List<Comparator<T>> comparators) {
        this.comparators = comparators;
    }

    public MultiComparator(Comparator<T>... comparators) {
        this(Arrays.asList(comparators));
    }

    /**
     * Collections.sort is stable, so elements equal under every comparator keep their original
     * order.
     */
    public static <T> void sort(List<T> list, Comparator<T>... comps) {
        Collections.sort(list, new MultiComparator<>(comps));
    }

    @Override
    public int compare(T lhs, T rhs) {
        // The first non-zero result wins. If all comparators return 0, or the list is empty, the
        // result is 0.
        int result = 0;
        for (Comparator<T> c : comparators) {
            result = c.compare(lhs, rhs);
            if (result != 0) {
                return result;
            }
        }

        return result;
    }


}
