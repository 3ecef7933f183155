/*
 * Checks that EntityManagerChangeCount keeps pending changed entities and named data changes for
 * each EntityManager. When no manager is passed, it finds one through the registered
 * EntityManagerFinder. Marking fires an entity change event every time, and clearing a manager
 * fires its own data changes, each name once. The finder and listeners are shared static state, so
 * the tests restore them afterwards.
 */
package org.welrito.util.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.After;
import org.junit.Test;
import org.welrito.util.jpa.EntityManagerChangeCount.DataChangeListener;
import org.welrito.util.jpa.EntityManagerChangeCount.EntityChangeListener;

public class EntityManagerChangeCountTest {

    static class Other {
        public String toString() { return "other"; }
    }

    /**
     * This is captured before any test replaces the finder, so restoreFinder can put it back.
     */
    private final EntityManagerFinder iPreviousFinder = EntityManagerFinder.getEntityManagerFinder();

    @After
    public void restoreFinder() {
        EntityManagerFinderSingleton.setEntityManager(null);
        EntityManagerFinder.setEntityManagerFinder(iPreviousFinder);
    }

    @Test
    public void tracksPendingChangesPerEntityManager() {
        EntityManager lEntityManager = TestEntity.factory().createEntityManager();
        EntityManagerFinderSingleton.register();
        EntityManagerFinderSingleton.setEntityManager(lEntityManager);
        List lEvents = new ArrayList();
        List lDataChanges = new ArrayList();
        // Each event records the entity and whether it was marked changed or unchanged.
        EntityChangeListener lEntityChangeListener = e -> lEvents.add(e.entity + "=" + e.markedAsChanged);
        DataChangeListener lDataChangeListener = lDataChanges::addAll;
        EntityManagerChangeCount.addEntityChangeListener(lEntityChangeListener);
        EntityManagerChangeCount.addDataChangeListener(lDataChangeListener);
        try {
            TestEntity lEntity = new TestEntity(20, "changed");
            EntityManagerChangeCount.markAsChanged(lEntity);
            // Marking the same entity twice still counts it once, but it fires a second event.
            EntityManagerChangeCount.markAsChanged(lEntity);
            EntityManagerChangeCount.markAsChanged(new Other());
            assertTrue(EntityManagerChangeCount.hasPendingChanges());
            assertEquals("1x EntityManagerChangeCountTest$Other\n1x test entity\n", EntityManagerChangeCount.describePendingChangesSimple());
            // The detailed form gives each class's full name, followed by one "- " line for each
            // pending entity's toString.
            assertEquals(Other.class.getName() + "\n- other\n" + TestEntity.class.getName() + "\n- TestEntity#20\n",
                    EntityManagerChangeCount.describePendingChangesDetailed(lEntityManager));

            EntityManagerChangeCount.markAsUnchanged(lEntity);
            // The no-argument and explicit forms agree, because the finder returns this same
            // manager.
            assertEquals("1x EntityManagerChangeCountTest$Other\n", EntityManagerChangeCount.describePendingChangesSimple(lEntityManager));
            assertEquals("[TestEntity#20=true, TestEntity#20=true, other=true, TestEntity#20=false]", lEvents.toString());

            EntityManagerChangeCount.addDataChange("orders");
            // Recording "orders" twice yields a single entry when clearPendingChanges fires the
            // data changes.
            EntityManagerChangeCount.addDataChange("orders");
            EntityManagerChangeCount.clearPendingChanges();
            assertFalse(EntityManagerChangeCount.hasPendingChanges(lEntityManager));
            assertEquals("[orders]", lDataChanges.toString());
        } finally {
            // Removing the static listeners in finally stops them collecting events in other
            // tests.
            EntityManagerChangeCount.removeEntityChangeListener(lEntityChangeListener);
            EntityManagerChangeCount.removeDataChangeListener(lDataChangeListener);
        }
    }

    @Test
    public void anUnknownEntityManagerHasNoDescription() {
        EntityManager lEntityManager = TestEntity.factory().createEntityManager();
        assertFalse(EntityManagerChangeCount.hasPendingChanges(lEntityManager));
        assertEquals("", EntityManagerChangeCount.describePendingChangesSimple(lEntityManager));
        assertEquals("", EntityManagerChangeCount.describePendingChangesDetailed(lEntityManager));
    }

    @Test
    public void clearingAnotherEntityManagerFiresItsOwnDataChanges() {
        EntityManager lOther = TestEntity.factory().createEntityManager();
        EntityManagerFinderSingleton.register();
        EntityManagerFinderSingleton.setEntityManager(lOther);
        // Each data change goes to the manager the finder returns at that moment, so "other" and
        // "current" land on different managers.
        EntityManagerChangeCount.addDataChange("other");
        EntityManagerFinderSingleton.setEntityManager(TestEntity.factory().createEntityManager());
        EntityManagerChangeCount.addDataChange("current");
        List lDataChanges = new ArrayList();
        DataChangeListener lDataChangeListener = lDataChanges::addAll;
        EntityManagerChangeCount.addDataChangeListener(lDataChangeListener);
        try {
            // Clearing lOther fires only its own data change, and "current" stays pending on the
            // other manager.
            EntityManagerChangeCount.clearPendingChanges(lOther);
            assertEquals("[other]", lDataChanges.toString());
        } finally {
            EntityManagerChangeCount.removeDataChangeListener(lDataChangeListener);
        }
    }
}
