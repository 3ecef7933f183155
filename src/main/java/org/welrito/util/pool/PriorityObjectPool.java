package org.welrito.util.pool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * A pool that hands out its idle objects in the order of a comparator (insertion order when none is set)
 */
public class PriorityObjectPool
/**/extends BaseObjectPool {
	private static final long serialVersionUID = 1L;

/* ============================================================================================================== */
// initialisation and documentation
/* ============================================================================================================== */

	static Logger log4j = Logger.getLogger(PriorityObjectPool.class.getName());

	/**
	 * Constructor
	 */
	public PriorityObjectPool() {
		super(log4j);
	}

	/**
	 * Constructor
	 */
	public PriorityObjectPool(PoolableObjectFactory poolableObjectFactory) {
		super(poolableObjectFactory, log4j);
	}

/* ============================================================================================================== */
// the pooled objects, in order
/* ============================================================================================================== */

	protected OrderedList iListOfPooledObjects = new OrderedList();

	/**
	 * A list that inserts each added element before the first one that the comparator puts after it
	 */
	protected static class OrderedList extends ArrayList {
		public void setComparator(Comparator value) {
			iComparator = value;
		}
		private Comparator iComparator = null;

		@Override
		public boolean add(Object o) {
			int lIdx = size();
			if (iComparator != null) {
				for (lIdx = 0; lIdx < size() && iComparator.compare(get(lIdx), o) <= 0; lIdx++) {}
			}
			super.add(lIdx, o);
			return true;
		}
	}

/* ============================================================================================================== */
// get/set pool content management implementation
/* ============================================================================================================== */

	protected Collection getPooledObjectsImpl() {
		return iListOfPooledObjects;
	}

	protected Object obtainPooledObjectImpl() {
		return iListOfPooledObjects.remove(0);
	}

	protected void returnPooledObjectImpl(Object object) {
		iListOfPooledObjects.add(object);
	}

}
