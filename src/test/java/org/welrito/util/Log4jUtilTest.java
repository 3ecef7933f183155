/*
 * Checks that createLogger names the logger after its calling class, and that setLogLevel sets the
 * level of the named logger.
 */
package org.welrito.util;

import static org.junit.Assert.assertEquals;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class Log4jUtilTest {

    /**
     * This runs in the class's static initializer, so the caller is this class.
     */
    static Logger cLogger = Log4jUtil.createLogger();

    @Test
    public void createsLoggerNamedAfterTheCallerAndSetsLevels() {
        assertEquals(Log4jUtilTest.class.getName(), cLogger.getName());
        Log4jUtil.setLogLevel("org.welrito.test.level", Level.DEBUG);
        assertEquals(Level.DEBUG, Logger.getLogger("org.welrito.test.level").getLevel());
    }
}
