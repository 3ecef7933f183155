/*
 * Command-line entry point that picks a tool by its first argument, ignoring case. timestamp
 * prints the current local time as one zero-padded digit string, year first and seconds last.
 * sendEmail and convertEncoding hand the remaining arguments to those classes' main methods. No
 * argument or an unknown one prints usage.
 */
package org.welrito.util;

import java.util.Arrays;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.welrito.util.dosutil.ConvertEncoding;
import org.welrito.util.dosutil.SendEmail;

public class MsDosUtil {

    public static final String SOURCECODE_VERSION = "$Revision: 1.4 $";
    static Logger cLog4J = Logger.getLogger(MsDosUtil.class.getName());

    public static void main(String[] pArgs) {

        if ((pArgs.length > 0) && ("timestamp".equalsIgnoreCase(pArgs[0]))) {
            timestamp(pArgs);
       
        } else if ((pArgs.length > 0) && ("sendEmail".equalsIgnoreCase(pArgs[0]))) {
            // subList(1, length) drops the command word, so "sendEmail a b" passes {"a", "b"}.
            SendEmail.main(Arrays.asList(pArgs).subList(1, pArgs.length).toArray(new String[0]));
            
        } else if ((pArgs.length > 0) && ("convertEncoding".equalsIgnoreCase(pArgs[0]))) {
            ConvertEncoding.main(Arrays.asList(pArgs).subList(1, pArgs.length).toArray(new String[0]));
               
        } else {
            System.out.println("Usage: java " + MsDosUtil.class.getName() + " timestamp");
            System.out.println("       java " + MsDosUtil.class.getName() + " sendEmail ...");
            System.out.println("       java " + MsDosUtil.class.getName() + " convertEncoding ...");
        }
    }

        
    public static void timestamp(String[] pArgs) {
        // Calendar.MONTH counts from zero, hence the +1: month index 2 prints as "03", and each
        // field is padded with leading zeros to a fixed width.
        Calendar c = new java.util.GregorianCalendar();
        System.out.println(""
                + StringUtil.prepad("" + c.get(Calendar.YEAR), 4, '0')
                + StringUtil.prepad("" + (c.get(Calendar.MONTH) + 1), 2, '0')
                + StringUtil.prepad("" + c.get(Calendar.DAY_OF_MONTH), 2, '0')
                + StringUtil.prepad("" + c.get(Calendar.HOUR_OF_DAY), 2, '0')
                + StringUtil.prepad("" + c.get(Calendar.MINUTE), 2, '0')
                + StringUtil.prepad("" + c.get(Calendar.SECOND), 2, '0')
                );
    }

}
