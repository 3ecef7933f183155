package org.welrito.util;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** Implements a map backed by a list, with linear lookups; the insertion order is kept.
 *
 *  Intented use: as LinearSet, small maps where the order must be preserved.
 */
public class LinearMap extends AbstractMap {

    /** The entries, in insertion order. */
    private LinearSet iEntries = new LinearSet();

    /** Replaces the value of an existing key in its place, or adds the entry at the end. */
    @Override
    public Object put(Object pKey, Object pValue) {
        Iterator lIterator = iEntries.iterator();
        while (lIterator.hasNext()) {
            Map.Entry lEntry = (Map.Entry) lIterator.next();
            if (pKey == null ? lEntry.getKey() == null : pKey.equals(lEntry.getKey())) {
                return lEntry.setValue(pValue);
            }
        }
        iEntries.add(new AbstractMap.SimpleEntry(pKey, pValue));
        return null;
    }

    @Override
    public Set entrySet() {
        return iEntries;
    }
}
