package org.welrito.util.pool;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * A factory that gives a pool access to a Collection
 * <p>
 * This factory can be used to modify the setup at runtime:<br> 
 * - when the pool has no object available, it will request a NEW object from the factory<br>
 * - when adding items to the collection, the pool will use them when there is no other object available<br>
 * - destroyed objects are added back to the collection if recycling is enabled<br>
 * </p>
 *
 */
public class CollectionObjectPoolFactory
/**/implements PoolableObjectFactory {
	private static final long serialVersionUID = 1L;

/* ============================================================================================================== */
// initialisation and documentation
/* ============================================================================================================== */
	
	public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";

	static Logger log4j = Logger.getLogger(CollectionObjectPoolFactory.class.getName());

	/**
	 * Constructor
	 */
	public CollectionObjectPoolFactory(Collection data) {
		this(data, true);
	}
	public CollectionObjectPoolFactory(Collection data, boolean recycle) {
		iData = data;
		setRecycleObjects(recycle);
	}
	Collection iData = null;
	
	/**
	 * Should objects be added back to the collection when they are destroyed by the pool
	 */
	public void setRecycleObjects(boolean value) {
		iRecycleObjects = value;
	}
	public boolean getRecycleObjects() {
		return iRecycleObjects;
	}
	protected boolean iRecycleObjects = true;
	
/* ============================================================================================================== */
// implementation of PoolableObjectFactory
/* ============================================================================================================== */
	
	/**
	 * Take an instance from the collection that can be served by the pool.
	 *
	 * @return an instance that can be served by the pool, or null if the collection is empty
	 */
	public Object makeObject() {
		if (iData.size() == 0) {
			if (log4j.isDebugEnabled()) {
				log4j.debug("makeObject: dried out");
			}
			return null;
		}

		// Takes whatever the collection's iterator yields first; for unordered collections the
		// order is unspecified.
		Object lObject = iData.iterator().next();
		// Removing the object means an item is served by the pool at most once, until
		// destroyObject puts it back.
		iData.remove(lObject);
		if (log4j.isDebugEnabled()) {
			log4j.debug("makeObject: " + lObject);
		}
		return lObject;
	}

	/**
	 * Validate an instance; always valid.
	 *
	 * @param object the instance to be validated
	 * @return true
	 */
	public boolean validateObject(Object object) {
		return true;
	}
	
	/**
	 * Reinitialize an instance to be returned by the pool.
	 *
	 * @param object the instance to be activated
	 */
	public void activateObject(Object object) {
		// does nothing
	}

	/**
	 * Uninitialize an instance to be returned to the idle object pool.
	 *
	 * @param object the instance to be passivated
	 */
	public void passivateObject(Object object) {
		// does nothing
	}
	
	/**
	 * Destroy an instance no longer needed by the pool.
	 *
	 * @param object the instance to be destroyed
	 */
	public void destroyObject(Object object) {
		// With recycling, destroyed objects return to the source collection and makeObject can
		// serve them again later.
		if (getRecycleObjects()) {
			if (log4j.isDebugEnabled()) {
				log4j.debug("recycle destroyObject: " + object);
			}
			iData.add(object);
		} else {
			if (log4j.isDebugEnabled()) {
				log4j.debug("no recycle destroyObject: " + object);
			}
		}
	}

}
