package org.welrito.util.pool;

/**
 * A pool of objects that are borrowed and returned
 */
public interface ObjectPool {

	public Object borrowObject();

	public void returnObject(Object object);

	public void invalidateObject(Object object);

	public int getNumActive();

	public int getNumIdle();

	public void addObject();

	public void clear();

}
