/*
 * Checks that a bean built on AbstractBean delivers property change events to its listeners, and
 * that a veto thrown by a vetoable listener comes out of fireVetoableChange to the caller.
 */
package org.welrito.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AbstractBeanTest {

    @Test
    public void listenersHearChangesAndVetoReachesTheCaller() throws Exception {
        AbstractBean lBean = new AbstractBean() {};
        List lEvents = new ArrayList();
        // List.add fits the listener's single method, so each fired event lands in the list in
        // order.
        lBean.addPropertyChangeListener(lEvents::add);
        lBean.firePropertyChange("name", "a", "b");
        assertEquals("b", ((PropertyChangeEvent) lEvents.get(0)).getNewValue());

        lBean.addVetoableChangeListener(e -> {
            if ("bad".equals(e.getNewValue())) throw new PropertyVetoException("no", e);
        });
        lBean.fireVetoableChange("name", "b", "good");
        // Only the value "bad" is vetoed, so the earlier call with "good" has to return normally.
        assertThrows(PropertyVetoException.class, () -> lBean.fireVetoableChange("name", "b", "bad"));
    }
}
