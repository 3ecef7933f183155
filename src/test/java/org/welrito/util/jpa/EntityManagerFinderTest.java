/*
 * Checks that EntityManagerFinder.find delegates to the finder registered last. With no finder it
 * returns null. The singleton finder serves one manager to every thread, and the thread finder
 * serves only the associated thread. The Swing finder prefers a thread association over one found
 * by climbing from a component to its parents.
 */
package org.welrito.util.jpa;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Test;

public class EntityManagerFinderTest {

    private final EntityManagerFinder iPreviousFinder = EntityManagerFinder.getEntityManagerFinder();
    private final EntityManager iEntityManager = TestEntity.factory().createEntityManager();

    @After
    public void restoreFinder() {
        EntityManagerFinderSingleton.setEntityManager(null);
        EntityManagerFinderThread.deassociate(Thread.currentThread());
        EntityManagerFinder.setEntityManagerFinder(iPreviousFinder);
    }

    private static EntityManager findInAnotherThread() throws InterruptedException {
        EntityManager[] lFound = new EntityManager[1];
        // The one-element array lets the lambda hand out its result, and join waits for the thread
        // and makes that write visible here.
        Thread lThread = new Thread(() -> lFound[0] = EntityManagerFinder.find());
        lThread.start();
        lThread.join();
        return lFound[0];
    }

    @Test
    public void findsThroughTheRegisteredFinder() throws Exception {
        EntityManagerFinder.setEntityManagerFinder(null);
        assertNull(EntityManagerFinder.find());

        EntityManagerFinderSingleton.register();
        EntityManagerFinderSingleton.setEntityManager(iEntityManager);
        assertSame(iEntityManager, EntityManagerFinder.find());
        assertSame(iEntityManager, findInAnotherThread());

        // Registering the thread finder replaces the singleton finder, so the other thread now
        // finds nothing.
        EntityManagerFinderThread.register();
        EntityManagerFinderThread.associate(Thread.currentThread(), iEntityManager);
        assertSame(iEntityManager, EntityManagerFinder.findEntityManager());
        assertNull(findInAnotherThread());
    }

    @Test
    public void swingFinderUsesTheComponentTreeAfterTheThread() {
        EntityManagerFinderSwing.register();
        JPanel lPanel = new JPanel();
        JButton lButton = new JButton();
        lPanel.add(lButton);
        EntityManager lPanelManager = TestEntity.factory().createEntityManager();
        EntityManagerFinderSwing.associate(lPanel, lPanelManager);
        // The button has no association of its own, so the lookup climbs to its parent panel.
        assertSame(lPanelManager, EntityManagerFinder.find(lButton));

        EntityManagerFinderSwing.associate(Thread.currentThread(), iEntityManager);
        // A thread association takes precedence over the component tree.
        assertSame(iEntityManager, EntityManagerFinder.find(lButton));
        EntityManagerFinderSwing.deassociate(lPanel);
        EntityManagerFinderSwing.deassociate(Thread.currentThread());
        assertNull(EntityManagerFinder.find(lButton));
    }
}
