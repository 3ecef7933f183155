/*
 * Finds the EntityManager for Swing code. It first asks the thread-based parent finder, then looks
 * up managers that callers associated with components in a weak map. For a Component context it
 * checks the component's window, then its ancestors, then the owner windows recursively. On the
 * event dispatch thread it repeats that search from the active window and the focus owner.
 * register() installs this finder globally.
 */
package org.welrito.util.jpa;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.persistence.EntityManager;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/** This class finds the Entitymanager
 * using the EntityManagers associated with Swing components
 * 
 */
public class EntityManagerFinderSwing extends EntityManagerFinderThread {
    
    // DECLARE CONSTANTS
	private static final long serialVersionUID = 1L;

    private static Logger log4j = Logger.getLogger(EntityManagerFinder.class);
	
    @Override
    public EntityManager getEntityManager(Object context) {
        
        // go thread
        EntityManager lEntityManager = super.getEntityManager(context);
        if (lEntityManager != null) {
            return lEntityManager;
        }
        
        // the provided context
        if (context instanceof Component) {
            lEntityManager = getEntityManager(SwingUtilities.windowForComponent((Component)context), (Component)context);
            if (lEntityManager != null) {
                return lEntityManager;
            }
        }
        	
        // the active window
        if (EventQueue.isDispatchThread()) {
            KeyboardFocusManager lKeyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            lEntityManager = getEntityManager(lKeyboardFocusManager.getActiveWindow(), lKeyboardFocusManager.getFocusOwner());
            if (lEntityManager != null) {
                return lEntityManager;
            }
        }
        
        // nothing found
        return null;
    }
    
    /**
     * Search order is the window's own association, then each ancestor of component up to the top,
     * then the owner chain. The window itself is skipped in the walk because it was already
     * checked, and a null component starts the walk at the window. Example: a dialog with no
     * associations of its own, owned by an associated frame, resolves to the frame's manager
     * through the recursion.
     */
    private EntityManager getEntityManager(Window window, Component component) {
        
        // question the window
        EntityManager lEntityManager = null;
        if (window != null) {
            lEntityManager = getAssociation(window);
	        if (log4j.isDebugEnabled()) {
	            log4j.debug("Finding an EntityManager, window->component (" + window.getClass().getName() + "#" + Integer.toHexString(window.hashCode()) + ") EM=" + lEntityManager);
	        }
	        if (lEntityManager != null) {
	            return lEntityManager;
            }
        }
        
        // walk the component tree up to the window
        if (component == null) { 
            component = window;
        }
        while (component != null) {
            if (component != window) {
                lEntityManager = getAssociation(component);
                if (log4j.isDebugEnabled()) {
                    log4j.debug("Finding an EntityManager, component (" + component.getClass().getName() + "#" + Integer.toHexString(component.hashCode()) + ") EM=" + lEntityManager);
                }
                if (lEntityManager != null) {
                    return lEntityManager;
                }
            }
            component = component.getParent();
        }
        
        // the window's owner (recurse into this method)
        if ((window != null) && (window.getOwner() != null)) {
            if (log4j.isDebugEnabled()) {
                log4j.debug("Finding an EntityManager, recursing into window->owner (" + window.getOwner().getClass().getName() + "#" + Integer.toHexString(window.getOwner().hashCode()) + ")");
            }
            // Passing the owner as both window and component repeats the full search from the
            // owner. Ownership chains of any depth are followed until a window without an owner is
            // reached.
            lEntityManager = getEntityManager(window.getOwner(), window.getOwner());
            if (log4j.isDebugEnabled()) {
                log4j.debug("Finding an EntityManager, window->owner (" + window.getOwner().getClass().getName() + "#" + Integer.toHexString(window.getOwner().hashCode()) + ") EM=" + lEntityManager);
            }
            if (lEntityManager != null) {
                return lEntityManager;
            }
        }
        
        return null;
    }
    
    public static void register() {
        // set a singleton
        setEntityManagerFinder(new EntityManagerFinderSwing());
    }

    // ========================================================================
    // == ASSOCIATION METHODS
    // ========================================================================
    private static Map cAssociations = Collections.synchronizedMap(new WeakHashMap());

    // associate
    public static void associate(Component c, EntityManager em) {
        // A component maps to at most one manager, and associating it again replaces the earlier
        // one. Keys are weak, so a component no longer referenced elsewhere can drop out of the
        // map.
        cAssociations.put(c, em);
        if (log4j.isDebugEnabled()) {
            log4j.debug("Associated component (" + c.getClass().getName() + "#" + Integer.toHexString(c.hashCode()) + ") with " + em);
        }
    }
    
    // deassociate
    public static void deassociate(Component c) {
        if (log4j.isDebugEnabled()) {
            // Logged before removal so the message can still show the manager being dropped.
            log4j.debug("Removed association of component (" + c.getClass().getName() + "#" + Integer.toHexString(c.hashCode()) + ") with " + cAssociations.get(c));
        }
        cAssociations.remove(c);
    }
    
    // getAssociation
    public static EntityManager getAssociation(Component c) {
        return (EntityManager)cAssociations.get(c);
    }

}
