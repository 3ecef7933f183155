package org.welrito.util;

import java.lang.ref.SoftReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A list that holds its entries through SoftReferences, so they may be garbage collected.
 *  An entry whose referent was collected reads as null until garbageCollect drops it.
 */
public class SoftArrayList extends AbstractList {

    /** The SoftReferences to the entries. */
    private List iReferences = new ArrayList();

    @Override
    public Object get(int pIndex) {
        return ((SoftReference) iReferences.get(pIndex)).get();
    }

    @Override
    public int size() {
        return iReferences.size();
    }

    @Override
    public void add(int pIndex, Object pObject) {
        iReferences.add(pIndex, new SoftReference(pObject));
        modCount++;
    }

    @Override
    public Object remove(int pIndex) {
        modCount++;
        return ((SoftReference) iReferences.remove(pIndex)).get();
    }

    /** Drops the entries whose referent is gone. */
    public void garbageCollect() {
        Iterator lIterator = iReferences.iterator();
        while (lIterator.hasNext()) {
            if (((SoftReference) lIterator.next()).get() == null) {
                lIterator.remove();
                modCount++;
            }
        }
    }
}
