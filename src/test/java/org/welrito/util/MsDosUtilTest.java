/*
 * Drives MsDosUtil's command-line entry point and captures what it prints. timestamp prints the
 * current time. convertEncoding rewrites a file from one charset to another, and prints a usage
 * text when arguments are missing. sendEmail delivers a message to a local GreenMail SMTP server.
 */
package org.welrito.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

public class MsDosUtilTest {

    @Rule
    public TemporaryFolder iFolder = new TemporaryFolder();

    /** runs MsDosUtil.main and returns what it printed */
    private static String run(String... pArgs) {
        PrintStream lOut = System.out;
        ByteArrayOutputStream lBuffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(lBuffer, true));
        try {
            MsDosUtil.main(pArgs);
        } finally {
            // Restoring in finally keeps a failing main from leaving standard output redirected
            // for later tests.
            System.setOut(lOut);
        }
        return lBuffer.toString().trim();
    }

    @Test
    public void timestampPrintsTheCurrentTime() throws Exception {
        // Truncated to whole seconds because the stamp has only second precision. A run starting
        // at 10:15:30.700 prints a stamp that parses to 10:15:30.000, which equals lBefore and
        // passes.
        long lBefore = System.currentTimeMillis() / 1000 * 1000;
        String lPrinted = run("timestamp");
        long lAfter = System.currentTimeMillis();
        assertTrue(lPrinted, lPrinted.matches("\\d{14}"));
        long lPrintedTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(lPrinted).getTime();
        assertTrue(lPrinted, lPrintedTime >= lBefore && lPrintedTime <= lAfter);
    }

    @Test
    public void convertEncodingRewritesTheText() throws Exception {
        File lSource = iFolder.newFile("latin1.txt");
        // In ISO-8859-1 the é is one byte, so the expected UTF-8 bytes differ from the source and
        // show that a conversion really happened.
        Files.write(lSource.toPath(), "caf\u00e9".getBytes("ISO-8859-1"));
        File lTarget = new File(iFolder.getRoot(), "utf8.txt");
        run("convertEncoding", lSource.getPath(), "ISO-8859-1", lTarget.getPath(), "UTF-8");
        assertArrayEquals("caf\u00e9".getBytes("UTF-8"), Files.readAllBytes(lTarget.toPath()));

        // too few arguments
        File lOther = new File(iFolder.getRoot(), "other.txt");
        // Four arguments instead of five: the command must print its usage text and create no
        // target file.
        String lPrinted = run("convertEncoding", lSource.getPath(), "ISO-8859-1", lOther.getPath());
        assertTrue(lPrinted, lPrinted.startsWith("Usage:"));
        assertFalse(lOther.exists());
    }

    @Test
    public void sendEmailDeliversTheMail() throws Exception {
        // A dynamic port avoids clashing with other servers on the machine.
        GreenMail lGreenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        lGreenMail.start();
        try {
            run("sendEmail", "localhost:" + lGreenMail.getSmtp().getPort(), "from@example.org", "to@example.org", "Hello", "The body");
            // Delivery may be asynchronous, so the test waits up to five seconds for one message.
            assertTrue(lGreenMail.waitForIncomingEmail(5000, 1));
            MimeMessage lMessage = lGreenMail.getReceivedMessages()[0];
            assertEquals("Hello", lMessage.getSubject());
            assertEquals("The body", ((String) lMessage.getContent()).trim());
        } finally {
            lGreenMail.stop();
        }
    }
}
