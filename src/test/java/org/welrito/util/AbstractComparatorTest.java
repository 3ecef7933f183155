/*
 * Pins down compare2 as a pre-check that settles only null and mixed-type pairs, and returns
 * UNDETERMINED for two non-null Strings, leaving their real order to other code.
 */
package org.welrito.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AbstractComparatorTest {

    @Test
    public void compare2DecidesNullsAndTypesOnly() {
        assertEquals(AbstractComparator.EQUAL, AbstractComparator.compare2(null, null));
        // null sorts before any value, and two nulls are EQUAL.
        assertEquals(AbstractComparator.LESS, AbstractComparator.compare2(null, "a"));
        assertEquals(AbstractComparator.GREATER, AbstractComparator.compare2("a", null));
        // Mixed types are ordered whatever their values: a String ranks above an Integer in both
        // argument orders.
        assertEquals(AbstractComparator.GREATER, AbstractComparator.compare2("a", Integer.valueOf(1)));
        assertEquals(AbstractComparator.LESS, AbstractComparator.compare2(Integer.valueOf(1), "a"));
        assertEquals(AbstractComparator.UNDETERMINED, AbstractComparator.compare2("a", "b"));
    }
}
