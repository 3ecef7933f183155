/*
 * Checks that a handler in fire-once mode gives each listener at most one event until that
 * listener, or all listeners, are reset, and that it delivers every event once the mode is
 * switched off.
 */
package org.welrito.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ListenerHandlerTest {

    @Test
    public void firesToListenersOnceEachUntilReset() {
        List lHeard = new ArrayList();
        ListenerHandler lHandler = new ListenerHandler(true) {
            // The subclass supplies the delivery to one listener, and fire(event) calls it for
            // each added listener.
            public void fire(Object pListener, Object pEvent) { lHeard.add(pListener + ":" + pEvent); }
        };
        lHandler.add("x");
        lHandler.add("y");
        lHandler.fire("1");
        lHandler.fire("2");
        assertEquals("[x:1, y:1]", lHeard.toString());
        // Only y is reset, so event 3 reaches y but not x.
        lHandler.resetFireOnce("y");
        lHandler.fire("3");
        lHandler.resetFireOnce();
        lHandler.setFireOnce(false);
        lHandler.fire("4");
        lHandler.fire("5");
        assertEquals("[x:1, y:1, y:3, x:4, y:4, x:5, y:5]", lHeard.toString());
    }
}
