/*
 * A finder that ignores the context and returns one static EntityManager, set through
 * setEntityManager. register() installs a new instance as the global finder.
 */
package org.welrito.util.jpa;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

/** This class finds the Entitymanager
 * 
 */
public class EntityManagerFinderSingleton extends EntityManagerFinder {
    
    // DECLARE CONSTANTS
	private static final long serialVersionUID = 1L;

    private static Logger log4j = Logger.getLogger(EntityManagerFinder.class);
	
    @Override
    public EntityManager getEntityManager(Object context) {
        if (log4j.isDebugEnabled()) {
            log4j.debug("Found an EntityManager: " + cEntityManager);
        }
        // Returns null until setEntityManager has been called, and after that the same manager for
        // every context and thread.
        return cEntityManager;
    }
    
    public static void register() {
        // set a singleton
        setEntityManagerFinder(new EntityManagerFinderSingleton());
    }

    // ========================================================================
    // == Singleton
    // ========================================================================
    // setter
    public static void setEntityManager(EntityManager value) {
        // The field is static, so the value applies to every instance of this finder, including
        // one registered earlier.
        cEntityManager = value;
        if (log4j.isDebugEnabled()) {
            log4j.debug("Setted the singleton EntityManager: " + cEntityManager);
        }
    }

    // field
    private static EntityManager cEntityManager = null;
    
}
