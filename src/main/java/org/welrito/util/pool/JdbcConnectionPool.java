package org.welrito.util.pool;

import java.sql.Connection;

/**
 * A pooler of JDBC connections
 * 
 *
 */
public interface JdbcConnectionPool
/**/extends ObjectPool {

/* ============================================================================================================== */
// methods
/* ============================================================================================================== */

	/**
	 * Fetches a pooled connection from the pool
	 */
	public Connection borrowConnection();
	
	/**
	 * Returns a connections back to the pool
	 */
	public void returnConnection(Connection connection);
	
	/**
	 * Tells the pool to destroy a connection instead of returning it
	 */
	public void invalidateConnection(Connection connection);

	/**
	 * Tells the pool to add an extra object
	 */
	public void addConnection();
	
}
