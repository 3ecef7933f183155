package org.welrito.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Exposes an Iterator through the older Enumeration interface; the iterator is shared, not copied.
 */
public class IteratorToEnumerationAdapter implements Enumeration {

	// ========================================================
	// MEMBERS

	// enumeration property
	private Iterator iIterator;

	// ========================================================
	// CONSTRUCTOR(s)

	// constructor
	public IteratorToEnumerationAdapter(Iterator pIterator) {
		iIterator = pIterator;
	}

	// ========================================================
	// PUBLIC METHODS

	// check if enumeration has any more elements
	public boolean hasMoreElements() {
		return iIterator.hasNext();
	}

	// get the next element
	public Object nextElement() {

		// test if there are more elements left
		if (!iIterator.hasNext()) {
			throw new NoSuchElementException(getClass().getName() + ".nextElement() has no more elements");
		}

		// retrieve and return the value
		return iIterator.next();
	}

} // end IteratorToEnumerationAdapter class
