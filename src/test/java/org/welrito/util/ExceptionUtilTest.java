/*
 * Checks the text ExceptionUtil builds from exceptions. It covers stack traces with their causes,
 * a trimmed display message and SQL error details. It also checks that nested causes, invocation
 * targets and SQL next-exception chains each appear exactly once in a description.
 */
package org.welrito.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.junit.Test;

public class ExceptionUtilTest {

    /**
     * Counts literal occurrences: quote strips regex meaning, and limit -1 keeps trailing empty
     * pieces, so a match at the very end still counts. For example, "x-y-" split on "-" gives
     * three pieces, which means two matches.
     */
    private static int count(String pText, String pFind) {
        return pText.split(java.util.regex.Pattern.quote(pFind), -1).length - 1;
    }

    @Test
    public void describesExceptions() {
        Exception lException = new Exception("top", new IllegalStateException("bottom"));
        assertTrue(ExceptionUtil.getStacktrace(lException).contains("Caused by: java.lang.IllegalStateException: bottom"));
        assertEquals("top", ExceptionUtil.determineDisplayableMessage(new Exception("  top ")));
        // A message that is blank after trimming is replaced by the exception's class name.
        assertEquals("java.lang.RuntimeException", ExceptionUtil.determineDisplayableMessage(new RuntimeException(" ")));

        String lDescription = ExceptionUtil.describe(new SQLException("broken", "S1000", 42));
        assertTrue(lDescription, lDescription.contains("SQL errorcode: 42") && lDescription.contains("SQL state: S1000"));
        assertTrue(ExceptionUtil.describe(lException).contains("==== cause: "));
        String lExtended = ExceptionUtil.describeExtended(lException);
        assertTrue(lExtended.contains("java.lang.Exception: top") && lExtended.contains("java.version="));
    }

    @Test
    public void describesEachCauseTargetAndNextExceptionOnce() {
        String lDescription = ExceptionUtil.describe(new Exception("top", new RuntimeException("mid", new IllegalStateException("bottom"))));
        // The chain top → mid → bottom must list the innermost cause once, not once for each level
        // that reaches it.
        assertEquals(1, count(lDescription, "IllegalStateException: bottom"));

        lDescription = ExceptionUtil.describe(new InvocationTargetException(new IllegalStateException("target")));
        assertEquals(1, count(lDescription, "IllegalStateException: target"));

        SQLException lSQLException = new SQLException("a");
        lSQLException.setNextException(new SQLException("b"));
        // setNextException appends to the end of the chain, giving a → b → c, and each link must
        // be described once.
        lSQLException.setNextException(new SQLException("c"));
        lDescription = ExceptionUtil.describe(lSQLException);
        assertEquals(1, count(lDescription, "SQLException: b"));
        assertEquals(1, count(lDescription, "SQLException: c"));
    }
}
