/*
 * Command-line tool that reads a file as characters in one named encoding and writes the same
 * characters to another file in a second encoding, in chunks of up to 4096 characters.
 */
package org.welrito.util.dosutil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.apache.log4j.Logger;

/**
 * Converts a text file from one encoding to another
 */
public class ConvertEncoding {

    static Logger cLog4J = Logger.getLogger(ConvertEncoding.class.getName());

    /**
     * sourceFile sourceEncoding targetFile targetEncoding
     */
    public static void main(String[] pArgs) {
        if (pArgs.length != 4) {
            System.out.println("Usage: java " + ConvertEncoding.class.getName() + " sourceFile sourceEncoding targetFile targetEncoding");
            return;
        }
        if (cLog4J.isDebugEnabled()) cLog4J.debug("converting " + pArgs[0] + " (" + pArgs[1] + ") into " + pArgs[2] + " (" + pArgs[3] + ")");

        // Try-with-resources closes both streams, which also flushes the writer's last buffered
        // characters. An unknown encoding name arrives as an IOException and is rethrown
        // unchecked, like any read or write failure.
        try (Reader lReader = new InputStreamReader(new FileInputStream(pArgs[0]), pArgs[1]);
             Writer lWriter = new OutputStreamWriter(new FileOutputStream(pArgs[2]), pArgs[3])) {
            char[] lBuffer = new char[4096];
            int lRead;
            while ((lRead = lReader.read(lBuffer)) >= 0) {
                lWriter.write(lBuffer, 0, lRead);
            }
        } catch (IOException e) {
            throw new RuntimeException("Converting " + pArgs[0] + " failed", e);
        }
    }
}
