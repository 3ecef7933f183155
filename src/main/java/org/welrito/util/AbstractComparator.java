package org.welrito.util;

import java.util.Comparator;

/**
 * help in making comparaters types, as it explains the meaning of the compareTo results
 *
 */
public class AbstractComparator
    implements Comparator
{

    /**
     * These match the signs Comparator expects: positive, zero, negative.
     */
    public static int GREATER = 1;
    public static int EQUAL = 0;
    public static int LESS = -1;

    /**
     * Outside -1, 0 and 1, so callers can tell that compare2 gave no answer and compare further
     * themselves.
     */
    public static int UNDETERMINED = Integer.MIN_VALUE;

    /**
     * To be overridden
     */
    public int compare(Object o1, Object o2) {
        return compare2(o1, o2);
    }

    /**
     * To be called within the overridden method
     */
    public static int compare2(Object o1, Object o2) {

        // null is always considered less
        if (o1 == null && o2 == null)
            return EQUAL;
        // Null sorts before any non-null value.
        if (o1 == null)
            return LESS;
        if (o2 == null)
            return GREATER;

        // types must be the same; differing types are ordered by class name, so both orders agree
        if (!o1.getClass().getName().equals(o2.getClass().getName()))
            return o1.getClass().getName().compareTo(o2.getClass().getName()) < 0 ? LESS : GREATER;

        // nothing else could be determined
        return UNDETERMINED;
    }
}
