package org.welrito.util;

import java.util.ArrayList;
import java.util.List;

/** Abstract class to help implementing MVC listeners.
Just specialize this class and fully implement its fire method.
<pre>
		ListenerHandler lListenerHandler = new ListenerHandler() {
			public void fire(Object pListener, Object pEvent) { ((MyListener)pListener).handleEvent((MyEvent)pEvent); }
		};
</pre>
*/
public abstract class ListenerHandler {

    public ListenerHandler() { }
    public ListenerHandler(boolean pFireOnce) {
		this.setFireOnce(pFireOnce);
    }

    // ======================================================== listener management
     
    public void add(Object pValue) { iListeners.add(pValue); }
    public void remove(Object pValue) {
    	iListeners.remove(pValue);
    	// Dropping the fire-once mark means a listener added again receives events again.
    	iTriggeredListeners.remove(pValue);		// just cause it was removed
    }
    /**
     * A listener added twice is fired once per entry, except in fire-once mode, where the second
     * entry is skipped. remove drops only the first entry.
     */
    private List iListeners = new ArrayList();

    // ======================================================== fireonce management

    /** By setting this property, each listener can receive
     * only 1 event until it is reset. */
	public void setFireOnce(boolean pValue) {iFireOnce = pValue;}
	public boolean getFireOnce() {return(iFireOnce);}
	/**
	 * Turning this off does not clear the triggered list, so turning it back on skips the same
	 * listeners again.
	 */
	private boolean iFireOnce = false;

	/** Resets FireOnce list for a specific listener,
	 * in effect making the listener a normal listener again */
	public void resetFireOnce(Object pValue) {
		iTriggeredListeners.remove(pValue);
	}

	/** Resets FireOnce list, in effect making all listeners normal
	 * listeners */
	public void resetFireOnce() {
		// Every listener gets its next event, and in fire-once mode only that one until reset
		// again.
		iTriggeredListeners.clear();
	}

	/** Listeners that already received an event while FireOnce is set;
	 * they are skipped until reset. */
	private List iTriggeredListeners = new ArrayList();

	// ======================================================== fire method
	
	/**
	* 1. obtain listeners,<br>
	* 2. check firedonce,<br>
	* 3. iterate/fire.<br>
	*/
	public void fire(Object pEvent) {
	    
		// loop over all listeners
		for (int i=0; i<iListeners.size(); i++) {

			// obtain the listener
			Object lListener = iListeners.get(i);
			
			// should we fire it?
			if (!getFireOnce() || !iTriggeredListeners.contains(lListener)) {

				// perform the spefic firing command
				fire(lListener, pEvent);

				// keep track for next times
				if (getFireOnce()) iTriggeredListeners.add(lListener);
			}
		}
	}

	/** The specific fire command.<br>
	* Example: <code>((MyListener)pListener).myEvent((MyEvent)pEvent)</code> 
	*/
	public abstract void fire(Object pListener, Object pEvent);
	
}
