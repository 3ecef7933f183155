/*
 * Keeps one globally registered finder in a static field and sends every static lookup to its
 * getEntityManager(context). With no finder registered, every lookup returns null. Subclasses
 * install themselves through the protected setter. The overloads without an argument pass a null
 * context.
 */
package org.welrito.util.jpa;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

/** This class finds the Entitymanager
 * It should be specialized to do its work in different GUI systems
 * 
 */
public abstract class EntityManagerFinder {
    
    // DECLARE CONSTANTS
	private static final long serialVersionUID = 1L;

    private static Logger log4j = Logger.getLogger(EntityManagerFinder.class);
	
    public abstract EntityManager getEntityManager(Object context);

    public static EntityManager findEntityManager(Object context) {
        
        // check that there is an EntityManagerFinder registered
        EntityManagerFinder lEntityManagerFinder = getEntityManagerFinder();
        // A missing finder is only logged at debug level and answered with null.
        // EntityManagerChangeCount treats that null as an ordinary key.
        if ((lEntityManagerFinder == null) && (log4j.isDebugEnabled())) {
            log4j.debug("Didn't find an EntityManager, there is no finder registered.");
        }
        if (lEntityManagerFinder == null) {
            return null;
        }
        
        // GO
        return lEntityManagerFinder.getEntityManager(context);
    }
    
    public static EntityManager findEntityManager() {
        return findEntityManager(null);
    }

    public static EntityManager find(Object context) {
        return findEntityManager(context);
    }

    public static EntityManager find() {
        return findEntityManager(null);
    }

    // ========================================================================
    // == Singleton
    // ========================================================================
    // setter
    protected static void setEntityManagerFinder(EntityManagerFinder value) {
        // Replaces any earlier finder without synchronization, so the last registration wins.
        cEntityManagerFinder = value;
        if (log4j.isInfoEnabled()) {
            log4j.info("Registered an EntityManagerFinder: " + value);
        }
    }

    // getter
    public static EntityManagerFinder getEntityManagerFinder() {
        return cEntityManagerFinder;
    }

    // field
    static EntityManagerFinder cEntityManagerFinder = null;
    
}
