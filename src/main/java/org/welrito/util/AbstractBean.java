/*
 * Gives subclasses property-change and vetoable-change events with the bean itself as event
 * source. Each support object is created on the first add of a listener, and the remove and fire
 * methods do nothing while it is still null. Only the add methods are synchronized.
 */
package org.welrito.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

/**
 * allow for easy; beans support and events (property changes)
 *
 */
public abstract class AbstractBean {

    // ********************************************************************************
    // PropertyChangeSupport
    // ********************************************************************************

    public synchronized void addPropertyChangeListener(PropertyChangeListener pListener) {
        // Creating the support only on first use means a bean with no listeners carries no support
        // object.
        if (iPropertyChangeSupport == null) {
            iPropertyChangeSupport = new PropertyChangeSupport(this);
        }
        iPropertyChangeSupport.addPropertyChangeListener(pListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener pListener) {
        if (iPropertyChangeSupport == null)
            return;
        iPropertyChangeSupport.removePropertyChangeListener(pListener);
    }

    public void firePropertyChange(String name, Object oldValue, Object newValue) {
        // With no listener ever added there is no one to notify, so setters may call this
        // unconditionally.
        if (iPropertyChangeSupport == null)
            return;
        iPropertyChangeSupport.firePropertyChange(name, oldValue, newValue);
    }

    /**
     * Transient, so it is not serialized; after deserialization it is null and listeners must be
     * added again.
     */
    private transient PropertyChangeSupport iPropertyChangeSupport = null;

    // ********************************************************************************
    // VetoableChangeSupport
    // ********************************************************************************

    public synchronized void addVetoableChangeListener(VetoableChangeListener pListener) {
        if (iVetoableChangeSupport == null) {
            iVetoableChangeSupport = new VetoableChangeSupport(this);
        }
        iVetoableChangeSupport.addVetoableChangeListener(pListener);
    }

    public void removeVetoableChangeListener(VetoableChangeListener pListener) {
        if (iVetoableChangeSupport == null)
            return;
        iVetoableChangeSupport.removeVetoableChangeListener(pListener);
    }

    public void fireVetoableChange(String name, Object oldValue, Object newValue)
        throws PropertyVetoException
    {
        // With no vetoable listener nothing can veto, so the change passes without a
        // PropertyVetoException.
        if (iVetoableChangeSupport == null)
            return;
        iVetoableChangeSupport.fireVetoableChange(name, oldValue, newValue);
    }

    private transient VetoableChangeSupport iVetoableChangeSupport = null;
}
