package org.welrito.util.pool;

/**
 * Makes, checks and destroys the objects of a pool
 */
public interface PoolableObjectFactory {

	/** a new object for the pool, or null when none can be made */
	public Object makeObject();

	public boolean validateObject(Object object);

	/** called when the object is handed out */
	public void activateObject(Object object);

	/** called when the object is returned */
	public void passivateObject(Object object);

	public void destroyObject(Object object);

}
