package org.welrito.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.GregorianCalendar;

public class ExceptionUtil {

	/**
	 * Returns the plain printStackTrace output, including every "Caused by:" section the JVM
	 * prints.
	 */
	public static String getStacktrace(Throwable t) {
		StringPrintStream lPrintStreamCatcher = new StringPrintStream();
		t.printStackTrace(lPrintStreamCatcher);
		return lPrintStreamCatcher.getString();
	}
	
	/**
	 * Never returns null or blank: trimmed localized message, else trimmed message, else the
	 * exception class name.
	 */
	public static String determineDisplayableMessage(Throwable t) {
		String lMessage = null;
		
		// first is the Localized message, next the normal message, or the classname of the exception
		lMessage = t.getLocalizedMessage();
		if (lMessage!=null && lMessage.trim().length() > 0) return lMessage.trim();
		lMessage = t.getMessage();
		if (lMessage!=null && lMessage.trim().length() > 0) return lMessage.trim();
		return t.getClass().getName();
	}
	
	public static String describe(Throwable t) {
		StringPrintStream lPrintStreamCatcher = new StringPrintStream();
		// Header with the current time so several descriptions in one log can be told apart.
		lPrintStreamCatcher.println("=========== " + CalendarUtil.quickFormatCalendar(new GregorianCalendar()) + "\n");
		describe(t, lPrintStreamCatcher);
		lPrintStreamCatcher.println("=========== \n");
		return lPrintStreamCatcher.getString();
	}
	public static String describeExtended(Throwable t) {
		StringPrintStream lPrintStreamCatcher = new StringPrintStream();
		lPrintStreamCatcher.println("=========== " + CalendarUtil.quickFormatCalendar(new GregorianCalendar()) + "\n");
		describe(t, lPrintStreamCatcher);

		// add extra properties
		lPrintStreamCatcher.println("-----------\n");
		String lPropertiesInfo = System.getProperties().toString();
		// Line separators inside property values are written as hex, so each property later stays
		// on one line.
		lPropertiesInfo = StringUtil.replace(lPropertiesInfo, System.getProperties().getProperty("line.separator"), "0x" + StringUtil.byteToHex(StringUtil.stringToByteArray(System.getProperties().getProperty("line.separator"))));
		// Splits the properties map at every comma; values that contain commas are split too.
		lPropertiesInfo = StringUtil.replace(lPropertiesInfo, ",", ",\n");
		lPrintStreamCatcher.println(lPropertiesInfo);

		// finish
		lPrintStreamCatcher.println("\n=========== ");
		return lPrintStreamCatcher.getString();
	}
	
	/**
	 * Writes a description of t and, recursively, of its causes, InvocationTargetException target
	 * and chained SQL exceptions.
	 */
	private static void describe(Throwable t, StringPrintStream printStreamCatcher) {

		// SQL
		if (t instanceof SQLException) {
			SQLException lSQLException = (SQLException)t;
			printStreamCatcher.println("SQL errorcode: " + lSQLException.getErrorCode());
			printStreamCatcher.println("SQL state: " + lSQLException.getSQLState());
			printStreamCatcher.println("local message: " + lSQLException.getLocalizedMessage());
		}
		
		// get a stack trace with all stacktrace info
        ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();
        PrintWriter lPrintWriter = new PrintWriter(lByteArrayOutputStream);
        t.printStackTrace(lPrintWriter);
        lPrintWriter.close();
        String lStackTrace = lByteArrayOutputStream.toString();

        // cut "Caused by: " away to avoid doubles
        int lCausedByIdx = lStackTrace.indexOf("Caused by: ");
        // A trace that starts with "Caused by: " (index 0) is kept whole; otherwise the JVM's
        // cause sections are cut because the loop below prints each cause itself.
        if (lCausedByIdx > 0) {
        	lStackTrace = lStackTrace.substring(0, lCausedByIdx);
        }

        // append the printed stacktrace
		printStreamCatcher.append(lStackTrace);

		// did this exception have an exception as it's cause?
		Throwable lThrowable = t.getCause();
		// The recursive call describes the rest of the chain, so each cause is printed once.
		if (lThrowable != null) {
			printStreamCatcher.println("==== cause: ");

			// grab cause information
			describe(lThrowable, printStreamCatcher);
		}

		// InvocationTargetException
		if (t instanceof InvocationTargetException) {
			InvocationTargetException lInvocationTargetException = (InvocationTargetException)t;
			// getTargetException is usually also getCause, and then it was described above already.
			if (lInvocationTargetException.getTargetException() != null && lInvocationTargetException.getTargetException() != t.getCause()) {
				printStreamCatcher.println("==== TargetException: ");
				describe(lInvocationTargetException.getTargetException(), printStreamCatcher);
			}
		}
		
		
		
		// check if nextSQLException exists
		if (t instanceof SQLException) {
			SQLException lSQLException = (SQLException)t;
			lSQLException = lSQLException.getNextException();
			// The recursive call follows the rest of the next chain, so each is printed once.
			if (lSQLException != null) {
				printStreamCatcher.println("==== NEXT SQL EXCEPTION: ");
				describe(lSQLException, printStreamCatcher);
			}
		}
	}

	// testing
	public static void main(String[] args) {
		System.out.println(describe(new SQLException("xx", "state")));
	}
	
}
