/*
 * Tracks, per EntityManager, the objects marked as having unsaved changes, and tells two groups of
 * listeners about them. Each call without an argument first resolves the current manager through
 * EntityManagerFinder.find() and lazily creates an empty list for it in a WeakHashMap, so a null
 * manager is also a valid key when no finder is registered. markAsChanged and markAsUnchanged edit
 * that list and fire an EntityChangeEvent to the entity listeners. hasPendingChanges and the two
 * describe methods only read the list. clearPendingChanges empties it, pushes that manager's
 * data-change names gathered by addDataChange to the data listeners, and then starts a fresh name
 * list for that manager.
 */
package org.welrito.util.jpa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;
import org.welrito.util.ClassUtil;
import org.welrito.util.Internationalization;
import org.welrito.util.Log4jUtil;
import org.welrito.util.SoftArrayList;

/** This class keeps track, per EntityManager, of the entities that have changes that have to be persisted in the database,
 * so it can be checked whether there are any pending changes
 */
@SuppressWarnings("unchecked")
public class EntityManagerChangeCount {
    private final static Logger log4j = Log4jUtil.createLogger();
    
    /**
     * Throws only when a finder is registered but returns no manager. With no finder registered it
     * returns null, and null becomes an ordinary key in the map. Creating the entry here is what
     * lets markAsChanged, markAsUnchanged and the describe overloads use the list without a null
     * check.
     */
    private static synchronized EntityManager findEntityManager() {
        // find em
        EntityManager lEntityManager = EntityManagerFinder.find();
        if (lEntityManager == null && EntityManagerFinder.getEntityManagerFinder() != null) {
            throw new RuntimeException("No EntityManager found!");
        }
        
        // make sure there is a list of changed entities for this em (also for the null em)
        if (!cChangedEntities.containsKey(lEntityManager)) {
        	cChangedEntities.put(lEntityManager, new ArrayList());
        }
        
        return lEntityManager;
    }

    /* Per EntityManager a list of changed entities */
    private final static WeakHashMap cChangedEntities = new WeakHashMap();
    public static synchronized void markAsChanged(Object o) {
        EntityManager lEntityManager = findEntityManager();
        if (log4j.isDebugEnabled()) {
            log4j.debug("markAsChanged [EM=" + (lEntityManager==null?0:lEntityManager.hashCode()) + "]: " + o);
        }
        // remember the entity as changed
        List lChangedEntities = (List)cChangedEntities.get(lEntityManager);
        // Duplicates are skipped by equals, so marking the same entity twice still counts as one
        // pending change. The event is fired either way.
        if (!lChangedEntities.contains(o)) {
        	lChangedEntities.add(o);
        }
        // inform all
        fireEntityChanges(new EntityChangeEvent(o, true));
    }

    /* removes all changes for an entity */
    public static synchronized void markAsUnchanged(Object o) {
        EntityManager lEntityManager = findEntityManager();
        List lChangedEntities = (List)cChangedEntities.get(lEntityManager);
        // remove(Object) takes out only the first equal element, so the loop repeats until none
        // are left. The false event below is fired even if the entity was never in the list.
        while (lChangedEntities.contains(o)) {
            if (lChangedEntities.remove(o)) {
	            if (log4j.isDebugEnabled()) {
	                log4j.debug("markAsUnchanged [EM=" + (lEntityManager==null?0:lEntityManager.hashCode()) + "]: " + o);
	            }
            }
        }
        
        // inform all
        fireEntityChanges(new EntityChangeEvent(o, false));
    }

    public static boolean hasPendingChanges() {
        EntityManager lEntityManager = findEntityManager();
        return hasPendingChanges(lEntityManager);
    }
    /**
     * Reads the map directly. A manager that never went through findEntityManager has no entry,
     * and that counts as no pending changes.
     */
    public static synchronized boolean hasPendingChanges(EntityManager entityManager) {
        List lListOfChanges = (List)cChangedEntities.get(entityManager);
        boolean lHasChanges = ((lListOfChanges != null) && (lListOfChanges.size() > 0));
        if (log4j.isDebugEnabled()) {
            log4j.debug("hasPendingChanges [EM=" + (entityManager==null?0:entityManager.hashCode()) + "]: " + lHasChanges);
        }
        return lHasChanges;
    }

    public static String describePendingChangesSimple() {
        EntityManager lEntityManager = findEntityManager();
        return describePendingChangesSimple(lEntityManager);
    }
    /**
     * A manager without an entry, as created by findEntityManager, has no pending changes and gives
     * an empty string.
     */
    public static synchronized String describePendingChangesSimple(EntityManager entityManager) {
	    StringBuffer lStringBuffer = new StringBuffer();

	    // create changedEntities copy (otherwise sorting might conflict with changes in the original list)
	    List lChangedEntities = new ArrayList(cChangedEntities.containsKey(entityManager) ? (List)cChangedEntities.get(entityManager) : Collections.EMPTY_LIST);
	    
	    // sort
	    Collections.sort(lChangedEntities, new Comparator() {
            // Null entities sort first, and the rest are ordered by fully qualified class name.
            // This puts entities of one class next to each other, which the grouping loop below
            // relies on.
            public int compare(Object o1, Object o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                } else if (o1 != null && o2 == null) {
                    return 1;
                } else if (o1 == null && o2 != null) {
                    return -1;
                } else {
                    return o1.getClass().getName().compareTo(o2.getClass().getName());
                }
            }
        });
	    
        String lClassName = null;
        String lCurrentClassName = null;
        Class lCurrentClass = null;
        int lCnt = 0;
        Internationalization lInternationalization = Internationalization.get();
	    // Run-length grouping. When the simple class name differs from the previous entity's, a
	    // line "countx name" is written for the previous group and the counter restarts. Example:
	    // sorted [A, A, B] writes "2x A" when B is reached, and "1x B" is written after the loop.
	    for (int i = 0; i < lChangedEntities.size(); i++) {
            Object lEntity = lChangedEntities.get(i);
            lClassName = lEntity == null?"null":ClassUtil.getSimpleName(lEntity.getClass());
	        if ((lCurrentClassName != null) && (!lClassName.equals(lCurrentClassName))) {
	            lStringBuffer.append(lCnt);
	            lStringBuffer.append("x ");
	            // lCurrentClass still holds the previous group's class, so the translation is
	            // looked up for the group being written, not for the current entity.
	            if (lInternationalization.translateExists(lCurrentClass, lCurrentClassName)) {
	                lStringBuffer.append(lInternationalization.translate(lCurrentClass, lCurrentClassName));
	            } else {
	                lStringBuffer.append(lCurrentClassName);
	            }
	            lStringBuffer.append("\n");
	            lCnt = 0;
	        }
	        lCnt++;
	        lCurrentClassName = lClassName;
	        lCurrentClass = lEntity == null?null:lEntity.getClass();
	    }
	    
	    // Writes the final group. It is skipped when the list is empty, so the result is then an
	    // empty string.
	    if (lCurrentClassName != null) {
            lStringBuffer.append(lCnt);
            lStringBuffer.append("x ");
	        if (lInternationalization.translateExists(lCurrentClass, lCurrentClassName)) {
	            lStringBuffer.append(lInternationalization.translate(lCurrentClass, lCurrentClassName));
	        } else {
	            lStringBuffer.append(lCurrentClassName);
	        }
	        lStringBuffer.append("\n");
	    }
        if (log4j.isDebugEnabled()) {
            log4j.debug("describePendingChangesSimple [EM=" + (entityManager==null?0:entityManager.hashCode()) + "]: " + lStringBuffer);
        }
	    return lStringBuffer.toString();
	}

    /* used for logging, not translatable!! */
    public static String describePendingChangesDetailed() {
        EntityManager lEntityManager = findEntityManager();
        return describePendingChangesDetailed(lEntityManager);
    }
    /**
     * Output has a header line with the full class name each time the class changes, followed by
     * one line of "- " plus the entity's toString for each entity. Null entities are grouped under
     * a "null" header.
     */
    public static synchronized String describePendingChangesDetailed(EntityManager entityManager) {
	    StringBuffer lStringBuffer = new StringBuffer();

	    // create changedEntities copy (otherwise sorting might conflict with changes in the original list)
	    List lChangedEntities = new ArrayList(cChangedEntities.containsKey(entityManager) ? (List)cChangedEntities.get(entityManager) : Collections.EMPTY_LIST);
	    
	    // sort
	    Collections.sort(lChangedEntities, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                } else if (o1 != null && o2 == null) {
                    return 1;
                } else if (o1 == null && o2 != null) {
                    return -1;
                } else {
                    return o1.getClass().getName().compareTo(o2.getClass().getName());
                }
            }
        });
	    
        String lCurrentClassName = null;
	    for (int i = 0; i < lChangedEntities.size(); i++) {
            Object lEntity = lChangedEntities.get(i);
            // line with class name
            String lClassName = lEntity == null?"null":lEntity.getClass().getName();
	        // lCurrentClassName starts as null, so the first entity always gets a header.
	        if (!lClassName.equals(lCurrentClassName)) {
	            lStringBuffer.append(lClassName);
	            lStringBuffer.append("\n");
	        }
	        // line with entity
	        lStringBuffer.append("- ");
	        lStringBuffer.append(lEntity);
	        lStringBuffer.append("\n");
	        // remember
	        lCurrentClassName = lClassName;
	    }
	    if (log4j.isDebugEnabled()) {
            log4j.debug("describePendingChangesDetailed [EM=" + (entityManager==null?0:entityManager.hashCode()) + "]: " + lStringBuffer);
        }
	    return lStringBuffer.toString();
	}

    public static void clearPendingChanges() {
        EntityManager lEntityManager = findEntityManager();
        clearPendingChanges(lEntityManager);
    }
    /**
     * Unlike markAsChanged, this fires no EntityChangeEvent, only data changes. A manager without
     * an entry is skipped silently.
     */
    public static synchronized void clearPendingChanges(EntityManager entityManager) {
        if (log4j.isDebugEnabled()) {
            log4j.debug("clearPendingChanges [EM=" + (entityManager==null?0:entityManager.hashCode()) + "]: " + entityManager);
        }
	    List lChangedEntities = (List)cChangedEntities.get(entityManager);
	    if (lChangedEntities != null) {
	    	lChangedEntities.clear();
	    }
        
        // inform all that changes are gone
        fireDataChanges(entityManager);
        // The list is replaced rather than cleared. The unmodifiable view already handed to the
        // data listeners therefore keeps the names it showed.
        cDataChanges.put(entityManager, new ArrayList());
    }

    //==========================================================================
    //=== Entity change listener
    //==========================================================================
    public interface EntityChangeListener {
        void entityChanged(EntityChangeEvent event);
    }
    /**
     * markedAsChanged is true for events from markAsChanged and false for events from
     * markAsUnchanged. The constructor is private, so only this class creates events.
     */
    public static class EntityChangeEvent {
        public Object entity;
        boolean markedAsChanged = false;
        private EntityChangeEvent(Object entity, boolean markedAsChanged) {
            this.entity = entity;
            this.markedAsChanged = markedAsChanged;
        }
    }
    
    public static void addEntityChangeListener(EntityChangeListener o) {
    	cEntityChangeListeners.add(o);
    }
    public static void removeEntityChangeListener(EntityChangeListener o) {
    	cEntityChangeListeners.remove(o);
    }
    
    /**
     * Listeners run in list order on the calling thread, inside the caller's synchronized block
     * when called from the mark methods. Entries that read as null after garbageCollect are
     * skipped.
     */
    public static void fireEntityChanges(EntityChangeEvent event) {
        cEntityChangeListeners.garbageCollect();
        Iterator lIter = cEntityChangeListeners.iterator();
        while (lIter.hasNext()) {
            EntityChangeListener lEntityChangeListener = (EntityChangeListener)lIter.next();
            if (lEntityChangeListener != null) {
                lEntityChangeListener.entityChanged(event);
            }
        }
    }
    // The soft array allows listeners that are no longer referenced elsewhere to be garbage collected
    private static SoftArrayList cEntityChangeListeners = new SoftArrayList();

    
    //==========================================================================
    //=== Data change listener
    //==========================================================================
    public interface DataChangeListener {
        void dataChanged(List dataChanges);
    }
    public static void addDataChangeListener(DataChangeListener o) {
    	cDataChangeListeners.add(o);
    }
    
    public static void removeDataChangeListener(DataChangeListener o) {
    	cDataChangeListeners.remove(o);
    }
    
    /**
     * Returns without calling any listener when no names are recorded. Otherwise every remaining
     * listener gets the same unmodifiable view.
     */
    public static void fireDataChanges() {
        fireDataChanges(EntityManagerFinder.find());
    }
    private static synchronized void fireDataChanges(EntityManager entityManager) {
        // create a local unmodifiable list
        List lDataChanges = Collections.unmodifiableList(getDataChanges(entityManager));
        if (lDataChanges.size() == 0) {
            return;
        }

        cDataChangeListeners.garbageCollect();
        Iterator lIter = cDataChangeListeners.iterator();
        while (lIter.hasNext()) {
            DataChangeListener lDataChangeListener = (DataChangeListener)lIter.next();
            if (lDataChangeListener != null) {
            	lDataChangeListener.dataChanged(lDataChanges);
            }
        }
    }
    // The soft array allows listeners that are no longer referenced elsewhere to be garbage collected
    private static SoftArrayList cDataChangeListeners = new SoftArrayList();

    
    //==========================================================================
    //=== Data changes
    //==========================================================================
    private static List getDataChanges(EntityManager entityManager) {
       // Callers pass the finder's manager directly instead of using findEntityManager, so a finder
       // returning null never throws here. The null manager simply gets its own list.
       if (!cDataChanges.containsKey(entityManager)) {
           cDataChanges.put(entityManager, new ArrayList());
       }
       return (List)cDataChanges.get(entityManager);
    }
    private static WeakHashMap cDataChanges = new WeakHashMap();

    /**
     * Names are deduplicated by equals. They stay until clearPendingChanges fires them and starts
     * a new list.
     */
    public static synchronized void addDataChange(String name) {
        List lDataChanges = getDataChanges(EntityManagerFinder.find());
        if (!lDataChanges.contains(name)) {
        	lDataChanges.add(name);
        }
    }

}
