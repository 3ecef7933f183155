package org.welrito.util.pool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;
import org.welrito.util.ExceptionUtil;
import org.welrito.util.ThreadUtil;

/**
 * Base for pools that keep idle objects in a subclass-defined store and track handed-out objects
 * by a class-name-plus-hash key; borrow, return and invalidate are synchronized on the pool, so
 * waiting and notifyAll use the pool's own monitor.
 */
public abstract class BaseObjectPool
/**/implements ObjectPool {
	private static final long serialVersionUID = 1L;

/* ============================================================================================================== */
// initialisation and documentation
/* ============================================================================================================== */
	
	public static final String SOURCECODE_VERSION = "$Revision: 1.10 $";

	private Logger log4j = Logger.getLogger(BaseObjectPool.class.getName());
	
	/**
	 * 
	 * @param log4j
	 */
	public BaseObjectPool(Logger log4j) {
		// The cast picks the two-argument constructor; a bare null would not resolve to it.
		this((PoolableObjectFactory) null, log4j);
	}

	/**
	 * 
	 * @param pPoolableObjectFactory
	 * @param log4j
	 */
	public BaseObjectPool(PoolableObjectFactory pPoolableObjectFactory, Logger log4j) {
		// remember
		this.log4j = log4j;
		
		// register us for maintenance
		cPools.add(new WeakReference(this)); 
		
		// The factory may stay null; every factory hook then becomes a no-op and an empty pool can
		// only be filled by returns or fill().
		iPoolableObjectFactory = pPoolableObjectFactory;

		if (log4j.isDebugEnabled()) {
			log4j.debug("initialized: factory=" + iPoolableObjectFactory);
		}
	}
	
/* ============================================================================================================== */
// get/set pool content management implementation
/* ============================================================================================================== */

	protected abstract Collection getPooledObjectsImpl();
	
	protected abstract Object obtainPooledObjectImpl();
	
	protected abstract void returnPooledObjectImpl(Object object);
	
	/**
	 * This list holds the objects that are scheduled for destruction by the pool (see also maxIdle)
	 */
	List iToBeDestroyedObjects = new ArrayList();
	/**
	 * Wraps the list above, so both views share one content; the maintenance thread locks this
	 * wrapper while working on the raw list, which keeps returnObject's adds through the wrapper
	 * out of its loop.
	 */
	List iToBeDestroyedObjectsSync = Collections.synchronizedList(iToBeDestroyedObjects);

	/**
	 * This list holds the handedoutobjects
	 */
	protected List iListOfHandedOutObjects = new ArrayList();
	/**
	 * Wraps the list above, as for the destroy list, so handed-out keys added in either mode are
	 * seen through it; the logging, the maxActive check and the shutdown-close check read this one.
	 */
	protected List iListOfHandedOutObjectsSync = Collections.synchronizedList(iListOfHandedOutObjects);
	
	/**
	 * In synchronized mode the store access is also guarded by the handed-out wrapper's monitor,
	 * serialising subclass store operations with other callers that lock it.
	 */
	protected Collection getPooledObjects() {
		if (!isSynchronized()) {
			return Collections.unmodifiableCollection(getPooledObjectsImpl());
		} else {
			synchronized (iListOfHandedOutObjectsSync) {
				return Collections.unmodifiableCollection(Collections.synchronizedCollection(getPooledObjectsImpl()));
			}
		}
	}

	protected Object obtainPooledObject() {
		if (!isSynchronized()) {
			return obtainPooledObjectImpl();
		} else {
			synchronized (iListOfHandedOutObjectsSync) {
				return obtainPooledObjectImpl();
			}
		}
	}

	protected void returnPooledObject(Object object) {
		if (!isSynchronized()) {
			returnPooledObjectImpl(object);
		} else {
			synchronized (iListOfHandedOutObjectsSync) {
				returnPooledObjectImpl(object);
			}
		}
	}
	
/* ============================================================================================================== */
// get/set PoolableObjectFactory
/* ============================================================================================================== */

	/** used to make a new object for the pool if there are no objects present */
	private PoolableObjectFactory iPoolableObjectFactory = null;
	public PoolableObjectFactory getFactory() {
		return iPoolableObjectFactory;
	}
	public void setFactory(PoolableObjectFactory value) {
		iPoolableObjectFactory = value;
	}

/* ============================================================================================================== */
// lifecycle management
/* ============================================================================================================== */

	public void shutdown() {
		iShuttingDown = true;

		if (log4j.isDebugEnabled()) {
			log4j.debug("pool shutting down");
		}
	}
	public boolean isShuttingDown() {
		return iShuttingDown;
	}
	protected boolean iShuttingDown = false;

	public void setSynchronized(boolean value) {
		iSynchronized = value; 
	}
	public boolean isSynchronized() {
		return iSynchronized;
	}
	protected boolean iSynchronized = false;
	
	public void close() {
		// close
		iClose = true;
		
		if (log4j.isDebugEnabled()) {
			log4j.debug("pool closed");
		}
	}
	public boolean isClosed() {
		return iClose;
	}
	protected boolean iClose = false;	

/* ============================================================================================================== */
// get/set maxWait
/* ============================================================================================================== */
	
	public int getMaxWait() {
		return iMaxWait;
	}
	public void setMaxWait(int value) {
		iMaxWait = value;
	}
	/**
	 * A negative value means borrowObject waits with no time limit.
	 */
	private int iMaxWait = -1;

/* ============================================================================================================== */
// get/set maxActive
/* ============================================================================================================== */
	
	public int getMaxActive() {
		return iMaxActive;
	}
	public void setMaxActive(int value) {
		iMaxActive = value;
	}
	/**
	 * A negative value means no limit on handed-out objects when deciding whether the factory may
	 * create one.
	 */
	private int iMaxActive = -1;

/* ============================================================================================================== */
// get/set maxIdle
/* ============================================================================================================== */
	
	public int getMaxIdle() {
		return iMaxIdle;
	}
	public void setMaxIdle(int value) {
		iMaxIdle  = value;
	}
	/**
	 * A negative value disables the idle cap; with a cap of N, a return that finds N idle objects
	 * schedules the returned object for destruction instead.
	 */
	private int iMaxIdle = -1;

/* ============================================================================================================== */
// get/set testOnBorrow
/* ============================================================================================================== */
	
	public void setTestOnBorrow(boolean value) {
		itestOnBorrow = value;
	}
	public boolean getTestOnBorrow() {
		return itestOnBorrow;
	}
	protected boolean itestOnBorrow = false;

/* ============================================================================================================== */
// get/set whenExhaustedAction
/* ============================================================================================================== */
	
	public byte getWhenExhaustedAction(){
		return iWhenExhaustedAction;
	}
	public void setWhenExhaustedAction(byte value) {
		iWhenExhaustedAction = value;
	}
	private byte iWhenExhaustedAction = WHEN_EXHAUSTED_BLOCK;

	/** Create an exception when exhausted */
	public static final byte WHEN_EXHAUSTED_FAIL = 0;

	/** Block when exhausted */
	public static final byte WHEN_EXHAUSTED_BLOCK = 1;

/* ============================================================================================================== */
// get/set Name
/* ============================================================================================================== */
	
	public String getName() {
		return iName;
	}
	protected void setName(String value) {
		iName = value;

		if (log4j.isDebugEnabled()) {
			log4j.debug("Name=" + getName());
		}
	}
	private String iName = null;
	
	public String getNameDescription() {
		// Yields a prefix for messages, e.g. "db: " for name "db", or an empty string when no name
		// is set.
		return getName() == null ? "" : getName() + ": ";
	}
	
/* ============================================================================================================== */
// get numberOfObjectsScheduledForDestruction
/* ============================================================================================================== */
	
	public int getNumberOfObjectsScheduledForDestruction() {
		return iToBeDestroyedObjectsSync.size();
	}
	
/* ============================================================================================================== */
// methods: general helpers
/* ============================================================================================================== */

	/**
	* get the key to use for the supplied object
	* @param o
	* @return key
	*/
	private String getKey(Object o) {
		// whoops
		if (o == null) {
			// Objects whose hashCode changes while borrowed get a different key and will not be
			// recognised on return.
			return "null";
		}
		
		// base it on the classname and hashcode
		return o.getClass().getName() + "@" + o.hashCode();
	}
	
/* ============================================================================================================== */
// implementation of ObjectPool
/* ============================================================================================================== */

	/**
	 * Obtain an instance from my pool.  The behavior of this method
	 * when the pool has been exhausted will depend on the settings
	 * of the <code>maxActive</code> and <code>maxWait</code> properties.
	 *
	 * @return an object ready for use
	 * @throws NoSuchElementException if the pool could not provide an object
	 * @throws IllegalStateException if the pool is closed
	 */
	public synchronized Object borrowObject() {
		// whoops
		if (isShuttingDown()) {
			throw new IllegalStateException("Pool is shutting down");
		}
		if (isClosed()) {
			throw new IllegalStateException("Pool is closed");
		}
		
		// remember when we started
		long lStarttime = System.currentTimeMillis();

		// no objects available?
		if (log4j.isDebugEnabled()) {
			log4j.debug("borrowing object, in pool=" + getPooledObjects().size() + ", in use=" + iListOfHandedOutObjectsSync.size());
		}
		// Loops until an idle object exists; each pass may create one through the factory, then
		// fails, waits or times out.
		while (getPooledObjects().size() == 0) {
			
			// if we're allowed, see if we can make an object
			if (getFactory() != null && (getMaxActive() < 0 || getMaxActive() > iListOfHandedOutObjectsSync.size())) {
				// make an object
				if (log4j.isDebugEnabled()) {
					log4j.debug("no objects available, using the pool factory to create one");
				}
				Object lObject = factoryMakeObject();
				if (lObject == null) {
					if (log4j.isDebugEnabled()) {
						log4j.debug("factory did NOT provide a new object");
					}
				} else {
					// The new object goes into the idle store first so the normal obtain path
					// below hands it out and tracks it.
					returnPooledObject(lObject);
					if (log4j.isDebugEnabled()) {
						log4j.debug("pool size after creating a new object=" + getPooledObjects().size());
					}
				}
			}
			
			// still no objects?
			Collection lPooledObjects = getPooledObjects();
			if (lPooledObjects.size() == 0) {

				// handle the exhausted pool
				/*
				 * When the pool is exhausted, multiple calling threads may be simultaneously 
				 * blocked waiting for instances to become available.  To mitigate "starvation" 
				 * (caused by client threads repeatedly acquiring (requesting) and releasing 
				 * (returning) instances before other blocked clients have a chance to be notified 
				 * that instances have been returned), it is recommended that clients not hold on to 
				 * wait for more than one TimeOutException, but instead exit the borrowObject request 
				 * and then re-attempt borrowObject, if desired.
				 */
				if (getWhenExhaustedAction() == WHEN_EXHAUSTED_FAIL) {
					throw new NoSuchElementException("Pool exhausted");
				}
				else {

					try {
						// determine a waittime and start waiting
						if (getMaxWait() < 0) {
							if (log4j.isDebugEnabled()) {
								log4j.debug("no object available, so we're waiting indefinate");
							}
							wait();
						}

						else {
							// Elapsed time since entry is subtracted, e.g. maxWait 1000 ms after
							// 300 ms gives 700 ms left.
							long lRemainTime = getMaxWait() - (System.currentTimeMillis() - lStarttime);
							if (log4j.isDebugEnabled()) {
								log4j.debug("no object available, so we're waiting " + lRemainTime + " ms");
							}
							if (lRemainTime > 0) {
								// wait releases the pool monitor, letting returnObject run and
								// call notifyAll.
								wait(lRemainTime);
							}
							// lPooledObjects is an unmodifiable view of the live store, so it
							// reflects objects returned during the wait.
							if (lPooledObjects.size() == 0) {
								throw new TimeOutException();
							}
						}
	
						// whoops
						if (isShuttingDown()) {
							throw new IllegalStateException("Pool is shutting down");
						}
						if (isClosed()) {
							throw new IllegalStateException("Pool is closed");
						}
					}
					catch (InterruptedException e) {
						// keep the interrupt for the caller and stop waiting
						Thread.currentThread().interrupt();
						throw new NoSuchElementException("Interrupted while waiting for an object");
					}
					
					if (log4j.isDebugEnabled()) {
						log4j.debug("we're back");
					}
				}
			}
		}

		// obtain object
		if (log4j.isDebugEnabled()) {
			log4j.debug(getPooledObjects().size() + " objects available, fetching first");
		}
		Object lObject = obtainPooledObject();
		if (!isSynchronized()) {
			// The key records that this object came from here; returnObject and invalidateObject
			// reject objects without a matching key.
			iListOfHandedOutObjects.add(getKey(lObject));
		} else {
			iListOfHandedOutObjectsSync.add(getKey(lObject));
		}

		// activate
		factoryActivateObject(lObject);

		// validate
		factoryValidateObject(lObject);
		
		if (log4j.isDebugEnabled()) {
			log4j.debug(hashCode() + ": borrowed object, in pool=" + getPooledObjects().size() + ", in use=" + iListOfHandedOutObjectsSync.size() + " : " + lObject);
		}
		
		return lObject;
	}

	/**
	 * Return an instance to my pool.
	 *
	 * @param object instance to return to my pool
	 * @throws IllegalStateException if pool is closed
	 */
	public synchronized void returnObject(Object object) {
		// whoops
		if (isClosed()) {
			throw new IllegalStateException("Pool is closed");
		}

		// ignore null object
		if (object == null) {
			return;
		}

		if (log4j.isDebugEnabled()) {
			log4j.debug(hashCode() + ": returning object, in pool=" + getPooledObjects().size() + ", in use=" + iListOfHandedOutObjectsSync.size() + " : " + object);
		}

		// check whether it is one of ourse
		String lKey = getKey(object);
		// Only keys handed out by this pool are accepted, so returning the same object twice
		// throws on the second call.
		if (!isSynchronized() ? !iListOfHandedOutObjects.contains(lKey) : !iListOfHandedOutObjectsSync.contains(lKey)) {
			NotFromThisPoolException e = new NotFromThisPoolException(object);
			log4j.error(ExceptionUtil.describe(e));
			throw e;
		}
		
		// no longer handed out
		if (!isSynchronized()) {
			iListOfHandedOutObjects.remove(lKey);
		} else {
			iListOfHandedOutObjectsSync.remove(lKey);
		}

		// passivate
		factoryPassivateObject(object);

		// check whether pool is full <= maxidle
		if (getMaxIdle() >= 0 && getMaxIdle() <= getPooledObjects().size()) {

			// full, so schedule it for destruction by the maintenance thread; in either mode through
			// the wrapper, as the maintenance thread drains the list under the wrapper's lock
			iToBeDestroyedObjectsSync.add(object);
			
			if (log4j.isDebugEnabled()) {
				log4j.debug("returned object would exceed maxIdle (" + getMaxIdle() + ") so it was scheduled for destruction instead of returned, in pool=" + getPooledObjects().size() + ", in use=" + iListOfHandedOutObjectsSync.size() + ", to be destroyed=" + iToBeDestroyedObjectsSync.size());
			}
			
		} else {
			
			// nope, add to pool
			returnPooledObject(object);

			if (log4j.isDebugEnabled()) {
				log4j.debug("returned object, in pool=" + getPooledObjects().size() + ", in use=" + iListOfHandedOutObjectsSync.size());
			}
		}
		
		// notify all waiting threads that an object is available
		notifyAll();
		
		// if we're shutting down and all objects are back to the pool, we can close for real
		if (isShuttingDown() && iListOfHandedOutObjectsSync.size() == 0) {
			close();
		}
	}

	/**
	 * Invalidates a handed out object: instead of being returned to the pool
	 * it is destroyed using the factory.
	 *
	 * @param object object that was borrowed from my pool
	 */
	public synchronized void invalidateObject(Object object) {
		// whoops
		if (isClosed()) {
			throw new IllegalStateException("Pool is closed");
		}

		// ignore null object
		if (object == null) {
			return;
		}

		// check whether it is one of ourse
		String lKey = getKey(object);
		if (!isSynchronized() ? !iListOfHandedOutObjects.contains(lKey) : !iListOfHandedOutObjectsSync.contains(lKey)) {
			NotFromThisPoolException e = new NotFromThisPoolException(object);
			log4j.error(ExceptionUtil.describe(e));
			throw e;
		}
		
		// no longer handed out
		if (!isSynchronized()) {
			iListOfHandedOutObjects.remove(lKey);
		} else {
			iListOfHandedOutObjectsSync.remove(lKey);
		}

		if (log4j.isDebugEnabled()) {
			log4j.debug("invalidate object, in pool=" + getPooledObjects().size() + ", in use=" + iListOfHandedOutObjectsSync.size());
		}

		factoryDestroyObject(object);

		// if we're shutting down, we might be able to close
		if (isShuttingDown()) {

			// is all objects back to the pool, we can close for real
			if (iListOfHandedOutObjectsSync.size() == 0) {
				close();
			}
		}
	}

	/**
	 * Return the number of instances currently borrowed from this pool.
	 *
	 * @return the number of instances currently borrowed from this pool
	 */
	public synchronized int getNumActive() throws UnsupportedOperationException {
		// whoops
		if (isClosed()) {
			throw new IllegalStateException("Pool is closed");
		}

		return !isSynchronized() ? iListOfHandedOutObjects.size() : iListOfHandedOutObjectsSync.size();
	}

	/**
	 * Return the number of instances currently idle in this pool.
	 *
	 * @return the number of instances currently idle in this pool
	 */
	public synchronized int getNumIdle() throws UnsupportedOperationException {
		// whoops
		if (isClosed()) {
			throw new IllegalStateException("Pool is closed");
		}

		return getPooledObjects().size();
	}

	/**
	 * Borrows an object from the pool and returns it right away;
	 * useful for "pre-loading" a pool with idle objects.
	 *
	 * @throws IllegalStateException if pool is closed
	 */
	public synchronized void addObject() {
		// borrow an object from the pool and return it right away
		returnObject(borrowObject());
	}

	/**
	 * <p>Clears any objects sitting idle in the pool by destroying them.
	 *
	 * <p><b>Note:</b> this method only invalidates idle instances in the pool -
	 * any instances currently borrowed will not be affected.</p>
	 */
	public synchronized void clear() throws UnsupportedOperationException {
		if (!isSynchronized()) {
		    while (getPooledObjects().size() > 0) {
		    	// each idle object is taken out of the store and destroyed through the factory
		    	factoryDestroyObject(obtainPooledObject());
		    }
		} else {
			synchronized (iListOfHandedOutObjectsSync) {
			    while (getPooledObjects().size() > 0) {
			    	factoryDestroyObject(obtainPooledObject());
			    }
			}
		}
	}

/* ============================================================================================================== */
// extension - fill
/* ============================================================================================================== */
	
	public synchronized void fill(Collection collection) {
		// Objects are put straight into the idle store without a handed-out key or factory
		// passivation.
		Iterator lIterator = collection.iterator();
		while (lIterator.hasNext()) {
			returnPooledObject(lIterator.next());
		}
		
		if (log4j.isDebugEnabled()) {
			log4j.debug("fill: collection size=" + collection.size());
		}
		
		// notify all waiting threads that objects are available
		notifyAll();
	}

/* ============================================================================================================== */
// helper methods: make/validate/activate/passivate/destroy
/* ============================================================================================================== */

	/**
	 * Make a new object using the factory.
	 *
	 * @return the new object, or null if there is no factory
	 */
	protected Object factoryMakeObject() {
		if (getFactory() == null) {
			return null;
		}
		return getFactory().makeObject();
	}

	/**
	 * Activate the supplied object using the factory, if there is one.
	 *
	 * @param object instance to activate
	 */
	protected void factoryActivateObject(Object object) {
		// no factory
		if (getFactory() == null) {
			return;
		}
		
		getFactory().activateObject(object);
	}
	
	/**
	 * Validate the supplied object using the factory, if there is one.
	 *
	 * @param object instance to validate
	 */
	protected void factoryValidateObject(Object object) {
		// no factory
		if (getFactory() == null) {
			return;
		}
		
		getFactory().validateObject(object);
	}

	/**
	 * Passivate the supplied instance using the factory, if there is one.
	 *
	 * @param object instance to passivate
	 */
	protected void factoryPassivateObject(Object object) {
		// no factory
		if (getFactory() == null) {
			return;
		}
		
		getFactory().passivateObject(object);
	}

	/**
	 * Destroy the supplied instance.
	 *
	 * @param object instance to destroy
	 */
	protected void factoryDestroyObject(Object object) {
		// no factory
		if (getFactory() == null) {
			return;
		}
		
		getFactory().destroyObject(object);
	}
	
	public class TimeOutException extends RuntimeException {
	}

	public class NotFromThisPoolException extends RuntimeException {
		public NotFromThisPoolException(Object o) {
			super("" + o);
		}
	}

	/**
	 * do regular maintenance on this object
	 */
	protected void maintenance() {
		synchronized (iToBeDestroyedObjectsSync) {
			// Drains the queue while holding the wrapper's lock, destroying objects in the order
			// they were scheduled.
			while (iToBeDestroyedObjects.size() > 0) {
				Object lObject = iToBeDestroyedObjects.remove(0);
				// destroy
				factoryDestroyObject(lObject);

				if (log4j.isDebugEnabled()) {
					log4j.debug("Maintenance: to be destroyed objects=" + iToBeDestroyedObjects.size() + ", destroyed=" + lObject);
				}
			}
		}
	}	
	
	/**
	 * This thread periodically calls the maintenance method of each object pool
	 */
	static Thread cMaintenanceThread = new MaintenanceThread();
	/**
	 * Milliseconds between maintenance sweeps over all registered pools.
	 */
	public static final int MAINTENANCE_PERIOD = 5000; 
	private static class MaintenanceThread extends Thread {
		public MaintenanceThread() {
			// Daemon, so this thread never keeps the JVM alive.
			setDaemon(true);
		}	
		public void run() {
			// continue until we should not anymore
			while (!ThreadUtil.mustStop()) {
				// sleep for a while
				ThreadUtil.sleep(MAINTENANCE_PERIOD);

				// now do regular maintenance, dropping pools that have been garbage collected
				if (cPools != null) {
					// a pool constructed meanwhile waits for the lock instead of breaking the iteration
					synchronized (cPools) {
						Iterator lIter = cPools.iterator();
						while (lIter.hasNext()) {
							WeakReference lWeakReference = (WeakReference) lIter.next();
							// get() is called once, so the pool checked is the pool maintained.
							BaseObjectPool lBaseObjectPool = (BaseObjectPool) lWeakReference.get();
							// The pool was garbage collected; dropping the reference keeps cPools from
							// growing.
							if (lBaseObjectPool == null) {
								lIter.remove();
								continue;
							}
							lBaseObjectPool.maintenance();
						}
					}
				}
			}
		}
	}

	/**
	 * This list holds weak references to all object pools.
	 * This allows the object pool maintenance thread to call the maintenance methods on all the object pools
	 * WITHOUT preventing garbage collecting an object pool
	 */
	static List cPools = Collections.synchronizedList(new ArrayList());
	
	// start the thread
	static {
		cMaintenanceThread.setName(BaseObjectPool.class.getName() + "-Maintenance");
		cMaintenanceThread.setPriority(Thread.MIN_PRIORITY);
		cMaintenanceThread.start();
	}
	
}
