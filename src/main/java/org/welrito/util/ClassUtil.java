package org.welrito.util;

/**
 * Class helpers
 */
public class ClassUtil {

    /**
     * The name without its package; an inner class stays Outer$Inner, as getResource needs.
     */
    public static String getSimpleName(Class pClass) {
        String lName = pClass.getName();
        return lName.substring(lName.lastIndexOf('.') + 1);
    }
}
