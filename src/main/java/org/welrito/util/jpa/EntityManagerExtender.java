/*
 * Wraps an EntityManager in a java.lang.reflect.Proxy whose handler forwards every call to the
 * real manager. While no transaction is active, it also records the entities passed to remove,
 * merge and persist. wrap creates one handler per manager. invoke first intercepts a lock call
 * that carries the CLEARED_ENTITIES marker, then forwards the call, then updates the lists by
 * method name, and finally wraps any returned EntityTransaction with EntityTransactionExtender,
 * passing this handler. The lists are exposed read-only and are emptied either one by one or by a
 * forwarded clear(). A remove drops pending merges and persists, and a persist drops a pending
 * merge.
 */
package org.welrito.util.jpa;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.LockModeType;

import org.apache.commons.collections15.BidiMap;
import org.apache.commons.collections15.bidimap.DualHashBidiMap;
import org.apache.log4j.Logger;
import org.welrito.util.ExceptionUtil;
import org.welrito.util.Log4jUtil;

public class EntityManagerExtender implements InvocationHandler {

    public static final String SOURCECODE_VERSION = "$Revision: 1.11 $";

    // Log4j
    private static Logger log4j = Log4jUtil.createLogger();
    
    //=========================================================================
    //== constructor
    //=========================================================================
    private EntityManagerExtender(EntityManager em) {
        // set
        setEntityManager(em);
    }

    // ========================================================================
    // == entityManager
    // ========================================================================
    // getter
    public EntityManager getEntityManager() {
        return iEntityManager;
    }

    // setter
    private void setEntityManager(EntityManager value) {
        iEntityManager = value;
    }

    // field
    private EntityManager iEntityManager = null;

    //=========================================================================
    //== all removed entities
    //=========================================================================
    public List getAllRemovedEntities() {
        // A read-only view, so callers see later additions and clears.
        return Collections.unmodifiableList(iAllRemovedEntities);
    }

    public void clearAllRemovedEntities() {
        iAllRemovedEntities.clear();
    }

    /**
     * Every entity removed outside a transaction since the last ordinary clear(). Merges and
     * persists of these entities are never recorded.
     */
    private List iAllRemovedEntities = new ArrayList();

    //=========================================================================
    //== removed entities
    //=========================================================================
    public List getRemovedEntities() {
        return Collections.unmodifiableList(iRemovedEntities);
    }

    public void clearRemovedEntities() {
        iRemovedEntities.clear();
    }

    /**
     * Receives the same removals as iAllRemovedEntities, but every forwarded clear() empties it,
     * including a clear flagged to keep the other lists.
     */
    private List iRemovedEntities = new ArrayList();

    //=========================================================================
    //== delayed merges
    //=========================================================================
    public List getDelayedMerges() {
        return Collections.unmodifiableList(iDelayedMerges);
    }

    public void clearDelayedMerges() {
        iDelayedMerges.clear();
        // The pairs must be dropped together with the list, so that no original-to-copy mapping
        // outlives its recorded merge.
        iOriToCopyDelayedMergesBidiMap.clear();
    }

    private List iDelayedMerges = new ArrayList();
    /**
     * Maps each entity passed to merge to the copy that merge returned. A later remove of the copy
     * can then drop the original's pending merge through getKey.
     */
    private BidiMap iOriToCopyDelayedMergesBidiMap = new DualHashBidiMap();

    //=========================================================================
    //== delayed persists
    //=========================================================================
    public List getDelayedPersists() {
        return Collections.unmodifiableList(iDelayedPersists);
    }

    public void clearDelayedPersists() {
        iDelayedPersists.clear();
    }

    private List iDelayedPersists = new ArrayList();
    
    //=========================================================================
    //== EntityManager proxy
    //=========================================================================
    // marker passed to lock() to flag that the next clear must not clear the remembered entities
    public static final Object CLEARED_ENTITIES = new Object();
    /**
     * args[0] is read before the method name is checked only for lock, remove, merge and persist,
     * which all take an entity as their first argument.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
	        
    	    //=========================================================================
    	    //== clear without clearing the remembered entities
    	    //=========================================================================
    	    if ("lock".equals(method.getName()) && (args[0] == CLEARED_ENTITIES)) {
    	    	// mark that the next clear must not clear the remembered entities
                if (log4j.isDebugEnabled()) {
                    log4j.debug("Marking the next clear as to NOT clear the remembered removed entities");
                }
    	    	// The marker lock is counted instead of being forwarded. Each counted lock makes
    	    	// one later clear() keep the remembered lists.
    	    	iClearWithoutClearingRememberedEntities++;
    	    	return null;
    	    }
    	    
    	    // The real call runs before any bookkeeping. If it throws, the exception arrives
    	    // wrapped in InvocationTargetException and nothing below is recorded.
    	    Object lResult = method.invoke(iEntityManager, args);
    	    	
            //=========================================================================
            //== remembered removed entities
            //=========================================================================
	        if ("remove".equals(method.getName()) && !iEntityManager.getTransaction().isActive()) {
	            if (log4j.isDebugEnabled()) {
	                log4j.debug("Remembering that this entity is removed: " + args[0]);
                }
	            // Reached only for remove outside an active transaction. The entity is added at
	            // most once to both removed lists.
	            if (!iAllRemovedEntities.contains(args[0])) {
	                iAllRemovedEntities.add(args[0]);
	            }
	            if (!iRemovedEntities.contains(args[0])) {
	                iRemovedEntities.add(args[0]);
	            }
	            // A removed entity must not be merged or persisted later. Its pending merge is
	            // dropped whether args[0] is the original or the copy that merge returned; the
	            // copy's original is found through the bidi map's reverse lookup.
	            iDelayedMerges.remove(args[0]);
	            iDelayedMerges.remove(iOriToCopyDelayedMergesBidiMap.getKey(args[0]));
	            iDelayedPersists.remove(args[0]);
	        }
	        
		    //=========================================================================
		    //== delayed merges
		    //=========================================================================
		    if ("merge".equals(method.getName()) && !iEntityManager.getTransaction().isActive() && 
		            !iAllRemovedEntities.contains(args[0]) && !iDelayedMerges.contains(args[0])
	        ) {
		    	// we should not implicitly merge when the entity was just persisted
		    	if (iDelayedPersists.contains(args[0])) {
		            // Reached for a merge outside a transaction of an entity neither removed nor
		            // already recorded. When a persist is already waiting for the same object, no
		            // merge is recorded.
		            if (log4j.isDebugEnabled()) {
		                log4j.debug("not remember merge, it is going to be persisted " + args[0]);
		            }
		    	} else {
		            if (log4j.isDebugEnabled()) {
		                log4j.debug("remember merge " + args[0] + "   --->   " + lResult);
		            }
		            // The argument, not the returned copy, is what gets recorded. The pair is kept
		            // so that a later remove of either one can cancel it; merging the copy again keeps
		            // the first pair, else the bidi map would drop it.
		            iDelayedMerges.add(args[0]);
		            if (!iOriToCopyDelayedMergesBidiMap.containsValue(lResult)) {
		                iOriToCopyDelayedMergesBidiMap.put(args[0], lResult);
		            }
		    	}
		    }

            //=========================================================================
            //== delayed persists
            //=========================================================================
		    if ("persist".equals(method.getName()) && !iEntityManager.getTransaction().isActive() && 
			        !iAllRemovedEntities.contains(args[0])
		    ) {
				// A persist outside a transaction is recorded once, unless the entity was removed.
				// A pending merge of the same object, and its pairing, are then dropped.
				if (!iDelayedPersists.contains(args[0])) {
					if (log4j.isDebugEnabled()) {
		                log4j.debug("remember persist " + args[0]);
					}
		            iDelayedPersists.add(args[0]);
				}
				// a persisted entity no longer needs a delayed merge
		        iDelayedMerges.remove(args[0]);
		        iOriToCopyDelayedMergesBidiMap.remove(args[0]);
			}

		    //=========================================================================
		    //== clear
		    //=========================================================================
	        if ("clear".equals(method.getName())) {
				// A count of zero means an ordinary clear, which empties every remembered list.
				// Otherwise one marker is used up and only iRemovedEntities is emptied. Example:
				// after one call to executeNextClearWithoutClearingRemovedEntities, the first
				// clear() keeps merges, persists and all-removed, and the second one empties them.
				if (iClearWithoutClearingRememberedEntities == 0) {
		            if (log4j.isDebugEnabled()) {
		                log4j.debug("Clearing the remembered entities");
                    }
	            	clearAllRemovedEntities();
			        clearDelayedMerges();
			        clearDelayedPersists();
	            	iRemovedEntities.clear(); // not remember the remove/clear combination
				} else {
	            	iRemovedEntities.clear(); // not remember the remove/clear combination
		            if (log4j.isDebugEnabled()) {
		                log4j.debug("Clearing without clearing the remembered entities");
                    }
					iClearWithoutClearingRememberedEntities--;
				}
			}
	        
	        // transaction = wrapped
	        if ("getTransaction".equals(method.getName())) {
	            if (log4j.isDebugEnabled()) {
	                log4j.debug("Returning wrapped transaction");
                }
	            // The caller gets a new EntityTransactionExtender bound to this handler. The
	            // isActive checks above call iEntityManager directly, so they use the unwrapped
	            // transaction.
	            lResult = EntityTransactionExtender.wrap((EntityTransaction)lResult, this);
	        }
	        
		    // return
	        return lResult;
	
        } 
        catch (InvocationTargetException e) {
            if (log4j.isDebugEnabled()) {
                log4j.debug(method.getName() + ": \n" + ExceptionUtil.describe(e));
            }
	        if (log4j.isInfoEnabled()) {
                log4j.info(method.getName() + ": " + e + "->" + e.getCause());
            }
	        // Throws the real manager's exception instead of the reflection wrapper, so proxy
	        // callers see the same exceptions as the real manager's callers.
	        throw e.getCause();
        }
        catch (Throwable t) {
            if (log4j.isDebugEnabled()) {
                log4j.debug(method.getName() + ": " + t);
            }
            throw t;
        }
        
    }
    
    /**
     * Number of marker locks not yet used up. Each clear() that finds it above zero decrements it
     * by one.
     */
    private int iClearWithoutClearingRememberedEntities = 0;

    //=========================================================================
    //== factory method
    //=========================================================================
    public static EntityManager wrap(EntityManager em) {

 		// create
 		final EntityManagerExtender lWrapper = new EntityManagerExtender(em);

 		// create proxy
 		return (EntityManager)Proxy.newProxyInstance(EntityManagerExtender.class.getClassLoader(), 
 		                                              new Class[] {EntityManager.class}, 
 		                                              lWrapper);
    }
    
    /**
     * On a proxy made by wrap, the marker is counted and never reaches the real manager. On any
     * other EntityManager the real lock runs, and any Throwable it throws is ignored.
     */
    public static void executeNextClearWithoutClearingRemovedEntities(EntityManager entityManager) {
    	try {entityManager.lock(EntityManagerExtender.CLEARED_ENTITIES, LockModeType.WRITE);} catch (Throwable t) {}
    }


}
