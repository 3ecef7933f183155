/*
 * Checks that LinearSet acts as an ordered list that refuses duplicates. add and addAll return
 * false when nothing new is added, and inserting at an index keeps the positions.
 */
package org.welrito.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class LinearSetTest {

    @Test
    public void keepsOrderAndRejectsDuplicates() {
        LinearSet lSet = new LinearSet();
        assertTrue(lSet.add("b"));
        assertTrue(lSet.add(0, "a"));
        assertFalse(lSet.add("a"));
        // A duplicate is refused even when it is inserted at a given index.
        assertFalse(lSet.add(1, "b"));
        assertEquals("a", lSet.get(0));
        assertEquals("b", lSet.get(1));
        assertTrue(lSet.remove("a"));
        assertEquals(Arrays.asList("b"), Arrays.asList(lSet.toArray()));
    }

    @Test
    public void collectionsAreAddedWithoutDuplicates() {
        assertEquals(2, new LinearSet(Arrays.asList("a", "b", "a")).size());
        LinearSet lSet = new LinearSet(Arrays.asList("a"));
        // addAll returns true because at least one element, "b", was new, and only that element is
        // appended.
        assertTrue(lSet.addAll(Arrays.asList("a", "b")));
        assertFalse(lSet.addAll(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(lSet.toArray()));
    }
}
