package org.welrito.util.comparators;

import org.welrito.util.AbstractComparator;

/**
 * Compares Comparables: nulls and differing types as compare2 does, else by compareTo
 */
public class ComparableComparator extends AbstractComparator {

    @Override
    public int compare(Object o1, Object o2) {
        int lResult = compare2(o1, o2);
        if (lResult != UNDETERMINED) {
            return lResult;
        }
        return ((Comparable) o1).compareTo(o2);
    }
}
