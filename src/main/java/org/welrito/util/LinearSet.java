package org.welrito.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Implements a set backed by a list, with linear lookups.
 * 
 *  Intented use:
 *  o in a small set that can't afford the set overhead
 *  o when the order must be preserved.
 */
public class LinearSet extends AbstractSet implements Cloneable, Serializable {

    /** Backing list holding the elements. */
    private List list;

    /** Constructs a new, empty set. */
    public LinearSet() {
        list = new ArrayList();
    }

    /** Constructs a new, empty set with the specified capacity. */
    public LinearSet(int capacity) {
        list = new ArrayList(capacity);
    }

    /** Constructs a new set with the specified elements. */
    public LinearSet(Collection collection) {
        // Added one by one, so duplicates in the collection are dropped.
        this(collection.size());
        addAll(collection);
    }

    /** Add an element at a specific position to the set,
     * this is specific for an ordered LinearSet. */
    public boolean add(int pos, Object o) {
    	// The lookup uses equals and is linear. A duplicate leaves the list unchanged.
    	if (list.contains(o)) return false;
        // pos must lie between 0 and size, otherwise the list throws IndexOutOfBoundsException.
        list.add(pos, o);
        return true;
    }

    /** Add an element at the end of the set. */
    @Override
    public boolean add(Object o) {
    	if (list.contains(o)) return false;
        list.add(o);
        return true;
    }

    /** Adds all of the elements in the specified collection to this set. */
    @Override
    public boolean addAll(Collection collection) {
        boolean lReturn = false;
        Iterator lIterator = collection.iterator();
        while (lIterator.hasNext()) {
            // add runs before the || so every element is tried. The result is true if any element
            // was added, as the set then changed.
            lReturn = add(lIterator.next()) || lReturn;
        }
        return lReturn;
    }

    /** Returns a shallow copy of this set. */
    @Override
    public Object clone() {
        // Shallow copy: both sets share the same element objects.
        return new LinearSet(this);
    }

    /** Returns the element at position pos in the set,
     * this is specific for an ordered LinearSet. */
    public Object get(int pos) {
        return list.get(pos);
    }

    /** Returns an iterator over the elements in this set. */
    @Override
    public Iterator iterator() {
        return list.iterator();
    }

    /** Removes the given element from this set if it is present. */
    @Override
    public boolean remove(Object o) {
        // Removes the first element equal to o. Elements are unique, so there is no second match.
        int index = list.indexOf(o);
        if (index == -1) return false;
        list.remove(index);
        return true;
    }

    /** Returns the number of elements in this set. */
    @Override
    public int size() {
        return list.size();
    }

}
