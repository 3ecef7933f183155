/*
 * Checks that FastestFirstObjectPool ranks objects by their measured hold time. The first test
 * shows that unmeasured objects come first and then the fastest. The second shows that the stored
 * average keeps its fraction instead of being cut to a whole number.
 */
package org.welrito.util.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class FastestFirstObjectPoolTest {

    @Test
    public void handsOutTheFastestFirst() throws Exception {
        FastestFirstObjectPool lPool = new FastestFirstObjectPool(Arrays.asList("slow", "fast"), null);
        // One measurement is enough to rank an object.
        lPool.setMinimumNumberOfMeasurements(1);
        Object lSlow = lPool.borrowObject();
        assertEquals("slow", lSlow);
        Thread.sleep(60);
        lPool.returnObject(lSlow);
        // measured least first
        Object lFast = lPool.borrowObject();
        assertEquals("fast", lFast);
        lPool.returnObject(lFast);
        // both measured: fastest first, although it came back last
        assertEquals("fast", lPool.borrowObject());
    }

    @Test
    public void averageKeepsTheFraction() throws Exception {
        FastestFirstObjectPool lPool = new FastestFirstObjectPool(Arrays.asList("o"), null);
        for (int lRun = 1; lRun <= 30; lRun++) {
            Object lObject = lPool.borrowObject();
            // Sleeps of 0, 1 and 2 ms make the total vary, so some run count does not divide it
            // evenly.
            Thread.sleep(lRun % 3);
            lPool.returnObject(lObject);
            // e.g. "...totalTime=25, numberOfRuns=2, average=12.5"
            String[] lData = lPool.iAverageData.get("o").toString().replaceAll(".*totalTime=", "").split(", [a-zA-Z]+=");
            long lTotal = Long.parseLong(lData[0]);
            if (lTotal % lRun != 0) {
                // Checked only when the division has a remainder, where dropping the fraction
                // would show.
                assertEquals((double) lTotal / lRun, Double.parseDouble(lData[2]), 0);
                return;
            }
        }
        fail("no run gave a fractional average");
    }
}
