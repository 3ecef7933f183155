package org.welrito.util;

/**
 * Thread helpers
 */
public class ThreadUtil {

    /**
     * Sleeps; when interrupted it returns early and keeps the thread's interrupt flag.
     */
    public static void sleep(long pMilliseconds) {
        try {
            Thread.sleep(pMilliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * True once the current thread is interrupted.
     */
    public static boolean mustStop() {
        return Thread.currentThread().isInterrupted();
    }
}
