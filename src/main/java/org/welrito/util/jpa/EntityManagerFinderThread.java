/*
 * Finds the EntityManager that callers associated with the current thread, in a weak map.
 * register() installs this finder globally.
 */
package org.welrito.util.jpa;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

/** This class finds the Entitymanager
 * using the EntityManagers associated with threads
 * 
 */
public class EntityManagerFinderThread extends EntityManagerFinder {

    private static Logger log4j = Logger.getLogger(EntityManagerFinder.class);

    @Override
    public EntityManager getEntityManager(Object context) {
        EntityManager lEntityManager = (EntityManager)cAssociations.get(Thread.currentThread());
        if (log4j.isDebugEnabled()) {
            log4j.debug("Finding an EntityManager, thread (" + Thread.currentThread().getName() + ") EM=" + lEntityManager);
        }
        return lEntityManager;
    }

    public static void register() {
        // set a singleton
        setEntityManagerFinder(new EntityManagerFinderThread());
    }

    // ========================================================================
    // == ASSOCIATION METHODS
    // ========================================================================
    private static Map cAssociations = Collections.synchronizedMap(new WeakHashMap());

    // associate
    public static void associate(Thread t, EntityManager em) {
        cAssociations.put(t, em);
        if (log4j.isDebugEnabled()) {
            log4j.debug("Associated thread (" + t.getName() + ") with " + em);
        }
    }

    // deassociate
    public static void deassociate(Thread t) {
        if (log4j.isDebugEnabled()) {
            log4j.debug("Removed association of thread (" + t.getName() + ") with " + cAssociations.get(t));
        }
        cAssociations.remove(t);
    }

}
