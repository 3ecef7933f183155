/*
 * Tests the pool's borrow, return, invalidate, limit, wait, fill, clear and shutdown behaviour
 * through FastestFirstObjectPool over a CollectionObjectPoolFactory that takes objects from a
 * list. A final group replaces weak references in the static cPools list to stress the shared
 * maintenance thread, then checks that the thread is still alive.
 */
package org.welrito.util.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.welrito.util.ThreadUtil;

public class BaseObjectPoolTest {

    /**
     * JUnit builds a new test instance for each test, so every test starts with a fresh list and
     * pool.
     */
    private final List iData = new ArrayList(Arrays.asList("a", "b", "c"));
    private final FastestFirstObjectPool iPool = new FastestFirstObjectPool(new CollectionObjectPoolFactory(iData));

    @Test
    public void borrowReturnAndInvalidate() {
        Object lObject = iPool.borrowObject();
        assertEquals("a", lObject);
        assertEquals(1, iPool.getNumActive());
        iPool.returnObject(lObject);
        assertEquals(0, iPool.getNumActive());
        assertEquals(1, iPool.getNumIdle());
        assertThrows(BaseObjectPool.NotFromThisPoolException.class, () -> iPool.returnObject("x"));

        assertSame(lObject, iPool.borrowObject());
        iPool.invalidateObject(lObject);
        // The factory took "a" from the front, and invalidating it puts it back at the end.
        assertEquals(Arrays.asList("b", "c", "a"), iData);
        assertEquals(0, iPool.getNumActive() + iPool.getNumIdle());
    }

    @Test
    public void exhaustedPoolFailsOrTimesOut() {
        // The factory's list is empty, so the pool can make nothing.
        FastestFirstObjectPool lPool = new FastestFirstObjectPool(new CollectionObjectPoolFactory(new ArrayList()));
        lPool.setWhenExhaustedAction(BaseObjectPool.WHEN_EXHAUSTED_FAIL);
        assertThrows(NoSuchElementException.class, lPool::borrowObject);
        lPool.setWhenExhaustedAction(BaseObjectPool.WHEN_EXHAUSTED_BLOCK);
        // With 50 ms to wait and nothing to make, blocking ends in a timeout rather than an
        // endless wait.
        lPool.setMaxWait(50);
        assertThrows(BaseObjectPool.TimeOutException.class, lPool::borrowObject);
    }

    @Test
    public void maxIdleShutdownAndFill() {
        iPool.setMaxIdle(1);
        Object lFirst = iPool.borrowObject();
        Object lSecond = iPool.borrowObject();
        iPool.returnObject(lFirst);
        iPool.returnObject(lSecond);
        assertEquals(1, iPool.getNumIdle());
        // With maxIdle 1, the second returned object goes past the idle limit and is scheduled for
        // destruction instead of kept.
        assertEquals(1, iPool.getNumberOfObjectsScheduledForDestruction());

        iPool.fill(Arrays.asList("x", "y"));
        // The one kept idle plus the two filled gives 3.
        assertEquals(3, iPool.getNumIdle());

        Object lObject = iPool.borrowObject();
        iPool.shutdown();
        assertThrows(IllegalStateException.class, iPool::borrowObject);
        // Shutdown refuses new borrows but stays open while an object is still out.
        assertFalse(iPool.isClosed());
        iPool.returnObject(lObject);
        assertTrue(iPool.isClosed());
    }

    @Test
    public void handedOutObjectsKeepAShutdownPoolOpen() {
        Object lFirst = iPool.borrowObject();
        Object lSecond = iPool.borrowObject();
        iPool.shutdown();
        iPool.returnObject(lFirst);
        assertFalse(iPool.isClosed());
        iPool.returnObject(lSecond);
        assertTrue(iPool.isClosed());
    }

    @Test
    public void maxActiveLimitsTheObjectsHandedOut() {
        // Three objects could be made, so the third borrow fails only because of the limit of 2.
        iPool.setMaxActive(2);
        iPool.setWhenExhaustedAction(BaseObjectPool.WHEN_EXHAUSTED_FAIL);
        iPool.borrowObject();
        iPool.borrowObject();
        assertThrows(NoSuchElementException.class, iPool::borrowObject);
        assertEquals(2, iPool.getNumActive());
    }

    @Test
    public void maxWaitCountsTheTimeAlreadySpent() {
        // Each make takes 1000 ms and yields nothing from the empty list.
        FastestFirstObjectPool lPool = new FastestFirstObjectPool(new CollectionObjectPoolFactory(new ArrayList()) {
            public Object makeObject() {
                ThreadUtil.sleep(1000);
                return super.makeObject();
            }
        });
        lPool.setMaxWait(1200);
        long lStart = System.currentTimeMillis();
        assertThrows(BaseObjectPool.TimeOutException.class, lPool::borrowObject);
        long lElapsed = System.currentTimeMillis() - lStart;
        // If the pool waited a fresh 1200 ms after the 1000 ms make, the borrow would take about
        // 2200 ms. Staying under 1900 ms shows the 1000 ms already spent is taken off the wait.
        assertTrue("waited " + lElapsed + " ms", lElapsed < 1900);
    }

    @Test
    public void clearDestroysTheIdleObjects() {
        iPool.returnObject(iPool.borrowObject());
        iPool.fill(Arrays.asList("x"));
        iPool.clear();
        assertEquals(0, iPool.getNumIdle());
        // Clearing hands the idle "a" and "x" back to the factory, which adds them to its list.
        assertTrue(iData.containsAll(Arrays.asList("a", "x")));
    }

    @Test
    public void maintenanceSurvivesAPoolCollectedBetweenReads() throws Exception {
        int[] lReads = new int[1];
        // answers the pool on the first read only, as if it was collected right after
        WeakReference lReference = new WeakReference(iPool) {
            public Object get() {
                return lReads[0]++ == 0 ? super.get() : null;
            }
        };
        BaseObjectPool.cPools.add(lReference);
        // Waits up to 10 s for the maintenance thread's first read.
        for (int i = 0; i < 100 && lReads[0] < 1; i++) {
            Thread.sleep(100);
        }
        // Gives the thread time for further reads, which now see a collected pool.
        Thread.sleep(200);
        BaseObjectPool.cPools.remove(lReference);
        assertTrue(BaseObjectPool.cMaintenanceThread.isAlive());
    }

    @Test
    public void anInterruptEndsTheWait() throws Exception {
        FastestFirstObjectPool lPool = new FastestFirstObjectPool(new CollectionObjectPoolFactory(new ArrayList()));
        Object[] lFailure = new Object[1];
        Thread lBorrower = new Thread(() -> {
            try {
                lPool.borrowObject();
            } catch (NoSuchElementException e) {
                lFailure[0] = e;
            }
        });
        lBorrower.setDaemon(true);
        lBorrower.start();
        // WAITING means the borrower is blocked inside borrowObject with nothing to hand out.
        while (lBorrower.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        lBorrower.interrupt();
        lBorrower.join(2000);
        assertFalse(lBorrower.isAlive());
        // The interrupt must end the wait with NoSuchElementException, not leave the thread
        // blocked.
        assertTrue(lFailure[0] instanceof NoSuchElementException);
    }

    @Test
    public void maintenanceSurvivesAPoolConstructedDuringASweep() throws Exception {
        CountDownLatch lSweeping = new CountDownLatch(1);
        // holds the sweep at this reference for a while, so a pool is constructed meanwhile
        WeakReference lReference = new WeakReference(iPool) {
            public Object get() {
                // Tells the test the sweep has reached this reference before the 300 ms stall.
                lSweeping.countDown();
                ThreadUtil.sleep(300);
                return super.get();
            }
        };
        BaseObjectPool.cPools.add(lReference);
        lSweeping.await();
        // Constructed while the sweep is held inside get().
        new FastestFirstObjectPool(new CollectionObjectPoolFactory(new ArrayList()));
        Thread.sleep(500);
        BaseObjectPool.cPools.remove(lReference);
        assertTrue(BaseObjectPool.cMaintenanceThread.isAlive());
    }
}
