/*
 * Checks that the adapter hands out the iterator's elements in order and, once they are used up,
 * reports no more elements and throws NoSuchElementException, as the Enumeration contract
 * requires.
 */
package org.welrito.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.junit.Test;

public class IteratorToEnumerationAdapterTest {

    @Test
    public void enumeratesTheIterator() {
        Enumeration lEnumeration = new IteratorToEnumerationAdapter(Arrays.asList("a", "b").iterator());
        assertEquals("a", lEnumeration.nextElement());
        assertEquals("b", lEnumeration.nextElement());
        assertFalse(lEnumeration.hasMoreElements());
        assertThrows(NoSuchElementException.class, lEnumeration::nextElement);
    }
}
