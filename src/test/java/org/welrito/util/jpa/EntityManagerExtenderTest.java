/*
 * Checks EntityManagerExtender, the proxy handler that records persists, merges and removes made
 * outside a transaction, and writes them when a transaction commits. A normal clear drops that
 * recorded work. A clear announced with executeNextClearWithoutClearingRemovedEntities keeps the
 * work, and moves removed entities into the all-removed list. Removing a merged copy also cancels
 * the merge recorded for its original.
 */
package org.welrito.util.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.persistence.EntityManager;

import org.junit.Test;

public class EntityManagerExtenderTest {

    private static EntityManager fresh() {
        return TestEntity.factory().createEntityManager();
    }

    /**
     * Nothing is done between begin and commit, so any row written comes from work the extender
     * recorded earlier.
     */
    private static void commit(EntityManager pEntityManager) {
        pEntityManager.getTransaction().begin();
        pEntityManager.getTransaction().commit();
    }

    @Test
    public void workOutsideATransactionSurvivesAMarkedClear() {
        // Rows 30 and 31 are committed through a plain manager, so the wrapped manager can merge
        // over one and remove the other.
        EntityManager lSetup = fresh();
        lSetup.getTransaction().begin();
        lSetup.persist(new TestEntity(30, "old"));
        lSetup.persist(new TestEntity(31, "doomed"));
        lSetup.getTransaction().commit();

        EntityManager lEntityManager = EntityManagerExtender.wrap(fresh());
        EntityManagerExtender lExtender = (EntityManagerExtender) Proxy.getInvocationHandler(lEntityManager);
        TestEntity lNew = new TestEntity(32, "new");
        TestEntity lChanged = new TestEntity(30, "changed");
        lEntityManager.persist(lNew);
        lEntityManager.merge(lChanged);
        TestEntity lDoomed = lEntityManager.find(TestEntity.class, 31L);
        lEntityManager.remove(lDoomed);
        assertEquals(Arrays.asList(lNew), lExtender.getDelayedPersists());
        assertEquals(Arrays.asList(lChanged), lExtender.getDelayedMerges());
        assertEquals(Arrays.asList(lDoomed), lExtender.getRemovedEntities());

        // This applies to the next clear only: removed entities leave the current list but stay in
        // the all-removed list, and the delayed persists and merges survive.
        EntityManagerExtender.executeNextClearWithoutClearingRemovedEntities(lEntityManager);
        lEntityManager.clear();
        assertTrue(lExtender.getRemovedEntities().isEmpty());
        assertEquals(Arrays.asList(lDoomed), lExtender.getAllRemovedEntities());
        assertEquals(Arrays.asList(lNew), lExtender.getDelayedPersists());
        assertEquals(Arrays.asList(lChanged), lExtender.getDelayedMerges());

        commit(lEntityManager);
        // The commit writes the recorded work and empties all three lists, after which a fresh
        // manager sees 32 added, 30 changed and 31 gone.
        assertTrue(lExtender.getDelayedPersists().isEmpty() && lExtender.getDelayedMerges().isEmpty() && lExtender.getAllRemovedEntities().isEmpty());
        EntityManager lCheck = fresh();
        assertNotNull(lCheck.find(TestEntity.class, 32L));
        assertEquals("changed", lCheck.find(TestEntity.class, 30L).name);
        assertNull(lCheck.find(TestEntity.class, 31L));
    }

    @Test
    public void anOrdinaryClearDropsTheWork() {
        EntityManager lEntityManager = EntityManagerExtender.wrap(fresh());
        EntityManagerExtender lExtender = (EntityManagerExtender) Proxy.getInvocationHandler(lEntityManager);
        lEntityManager.persist(new TestEntity(33, "dropped"));
        lEntityManager.clear();
        assertTrue(lExtender.getDelayedPersists().isEmpty());
        commit(lEntityManager);
        assertNull(fresh().find(TestEntity.class, 33L));
    }

    @Test
    public void removingAMergedCopyCancelsItsOriginalsMerge() {
        EntityManager lEntityManager = EntityManagerExtender.wrap(fresh());
        EntityManagerExtender lExtender = (EntityManagerExtender) Proxy.getInvocationHandler(lEntityManager);
        // A merge of a new entity returns a managed copy, so the delayed merges hold the original
        // and then the copy, and removing the copy must clear both.
        TestEntity lCopy = lEntityManager.merge(new TestEntity(34, "merged"));
        lEntityManager.merge(lCopy);
        lEntityManager.remove(lCopy);
        assertTrue(lExtender.getDelayedMerges().isEmpty());
    }
}
