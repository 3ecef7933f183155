package org.welrito.util;

/**
 * Access to the JVM's system
 */
public class SystemAddon {

    /**
     * The JVM's system properties
     */
    public static java.util.Properties getProperties() {
        return System.getProperties();
    }
}
