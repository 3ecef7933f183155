package org.welrito.util.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * A DataSource that hands out connections borrowed from an object pool
 * 
 */
public class JdbcConnectionPoolDataSource
/**/implements DataSource {

/* ============================================================================================================== */
// initialisation and documentation
/* ============================================================================================================== */
	
	public static final String SOURCECODE_VERSION = "$Revision: 1.6 $";

	public static Logger log4j = Logger.getLogger(JdbcConnectionPoolDataSource.class.getName());

/* ============================================================================================================== */
// constructor
/* ============================================================================================================== */
	
	/**
	 * Constructor
	 */
	public JdbcConnectionPoolDataSource(ObjectPool pObjectPool) {
		iObjectPool = pObjectPool;
	}
	
	/** Object to borrow objects from */
	ObjectPool iObjectPool = null;
	
/* ============================================================================================================== */
// implement DataSource
/* ============================================================================================================== */

	/**
	 * Attempts to establish a connection with the data source that
	 * this <code>DataSource</code> object represents.
	 *
	 * @return  a connection to the data source
	 * @exception SQLException if a database access error occurs
	 */
	public Connection getConnection() throws SQLException {
		// Blocks or throws according to the pool's exhaustion settings; a non-Connection object
		// causes a ClassCastException.
		Connection lBorrowedConnection = (Connection) iObjectPool.borrowObject();
		if (log4j.isDebugEnabled()) {
			log4j.debug("obtained new connection " + lBorrowedConnection.hashCode());
		}
		// The wrapper is given the pool, linking the returned connection back to the pool it came
		// from.
		return PooledJdbcConnection.wrap(lBorrowedConnection, iObjectPool);
	}	
	
	/**
	 * Not implemented
	 */
	public Connection getConnection(String username, String password) throws SQLException {
		// Only the pool's preconfigured connections are available; per-call credentials are
		// rejected.
		throw new RuntimeException(getClass().getName() + " does not support login using getConnection()");
	}
	
	/**
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public PrintWriter getLogWriter() throws SQLException {
		// No log writer is kept; setLogWriter discards its argument.
		return null;
	}	

	/**
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public void setLogWriter(PrintWriter out) throws SQLException {
	}	

	/**
	 * Does nothing
	 *
	 * @param seconds time to wait in seconds
	 * @exception SQLException if a database access error occurs
	 */
	public void setLoginTimeout(int seconds) throws SQLException {
	}

	/**
	 *
	 * @return an <code>int</code> that represents the login time out
	 *      in seconds
	 * @exception SQLException if a database access error occurs
	 */
	public int getLoginTimeout() throws SQLException {
		return 0;
	}

	/**
	 * No java.util.logging is used
	 */
	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Wraps nothing but itself
	 */
	public Object unwrap(Class iface) throws SQLException {
		if (iface.isInstance(this)) {
			return this;
		}
		throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class iface) throws SQLException {
		return iface.isInstance(this);
	}

}
