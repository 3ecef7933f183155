package org.welrito.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers
 */
public class IOUtil {

    /**
     * Copies until the end of the input stream; neither stream is closed.
     */
    public static void copy(InputStream pInputStream, OutputStream pOutputStream) throws IOException {
        byte[] lBuffer = new byte[4096];
        int lRead;
        while ((lRead = pInputStream.read(lBuffer)) >= 0) {
            pOutputStream.write(lBuffer, 0, lRead);
        }
    }
}
