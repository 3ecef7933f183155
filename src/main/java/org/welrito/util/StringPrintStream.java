package org.welrito.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * A PrintStream that collects everything printed to it
 */
public class StringPrintStream extends PrintStream {

    public StringPrintStream() {
        super(new ByteArrayOutputStream(), true);
    }

    /**
     * All that was printed so far
     */
    public String getString() {
        flush();
        return out.toString();
    }
}
