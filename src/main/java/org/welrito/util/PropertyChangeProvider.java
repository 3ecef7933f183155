/*
 * Declares the contract for objects that let java.beans PropertyChangeListener instances register,
 * unregister and be listed, either for every property change or for changes of a single named
 * property.
 */
package org.welrito.util;

import java.beans.PropertyChangeListener;

public interface PropertyChangeProvider {

	// general listener
	public PropertyChangeListener[] getPropertyChangeListeners();
	public void addPropertyChangeListener(PropertyChangeListener listener);
	public void removePropertyChangeListener(PropertyChangeListener listener);

	// specific property listeners
	public PropertyChangeListener[] getPropertyChangeListeners(String propertyName);
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
	
}
