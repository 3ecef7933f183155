/*
 * Static Log4J helpers: createLogger names a logger after the class whose code called it, reading
 * that class from a stack trace, and setLogLevel sets a level on the logger with the given name.
 */
package org.welrito.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** Helper methods for Log4J
 */
public class Log4jUtil {
    private static final long serialVersionUID = 1L;

    // ======================================================== static 

    public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

    // ======================================================== logging

    private static Logger log4j = createLogger();

    public static Logger createLogger() {
        // get the name of the class that is using:
        
        // get the stack
        Throwable t = new Throwable();
        String lStackTrace = ExceptionUtil.getStacktrace(t);
        
        // get the class after this one
        int lIdxStart = lStackTrace.indexOf("at " + Log4jUtil.class.getName());
        // The search for a tab plus "at " starts inside the first Log4jUtil frame, so it finds the
        // caller's frame; text up to "(" gives class plus method, e.g. "com.x.Foo.<clinit>", and
        // the nine-character ".<clinit>" is cut so a static initializer yields "com.x.Foo".
        int lIdxAt = lStackTrace.indexOf("\tat ", lIdxStart);
        int lIdxEnd = lStackTrace.indexOf("(", lIdxAt);
        String lClassName = lStackTrace.substring(lIdxAt+4, lIdxEnd);
        if (lClassName.endsWith(".<clinit>")) lClassName = lClassName.substring(0, lClassName.length()-9);
        return Logger.getLogger(lClassName);
    }

    // ======================================================== setLogLevel
    
    public static void setLogLevel(String pLoggerId, Level pLevel) {
    	Logger lLogger = Logger.getLogger(pLoggerId);
    	lLogger.setLevel(pLevel);
    }

}
