/*
 * Command-line tool that builds a JavaMail session from a host with an optional port, then sends
 * one text message with the given sender, recipients, subject and body.
 */
package org.welrito.util.dosutil;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Sends one plain-text mail through an SMTP server
 */
public class SendEmail {

    static Logger cLog4J = Logger.getLogger(SendEmail.class.getName());

    /**
     * smtpHost[:port] from to subject body
     */
    public static void main(String[] pArgs) {
        if (pArgs.length != 5) {
            System.out.println("Usage: java " + SendEmail.class.getName() + " smtpHost[:port] from to subject body");
            return;
        }

        // server
        Properties lProperties = new Properties();
        // The part before the first colon is the host and the rest is the port: relay:2525 gives
        // host relay and port 2525. Without a colon, no port property is set.
        int lColonIdx = pArgs[0].indexOf(':');
        lProperties.put("mail.smtp.host", lColonIdx < 0 ? pArgs[0] : pArgs[0].substring(0, lColonIdx));
        if (lColonIdx >= 0) {
            lProperties.put("mail.smtp.port", pArgs[0].substring(lColonIdx + 1));
        }
        if (cLog4J.isDebugEnabled()) cLog4J.debug("sending to " + pArgs[2] + " via " + lProperties);

        // send
        try {
            MimeMessage lMessage = new MimeMessage(Session.getInstance(lProperties));
            lMessage.setFrom(new InternetAddress(pArgs[1]));
            // InternetAddress.parse accepts a comma-separated list, so several recipients fit in
            // one argument.
            lMessage.setRecipients(Message.RecipientType.TO, InternetAddress.parse(pArgs[2]));
            lMessage.setSubject(pArgs[3]);
            lMessage.setText(pArgs[4]);
            Transport.send(lMessage);
        } catch (MessagingException e) {
            // An invalid address and a failed send are both MessagingExceptions, and either one
            // ends the program here.
            throw new RuntimeException("Sending the mail failed", e);
        }
    }
}
