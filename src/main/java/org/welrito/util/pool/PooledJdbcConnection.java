package org.welrito.util.pool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * Wraps a pooled JDBC connection: close() returns it to its pool instead of closing it
 */
public class PooledJdbcConnection
/**/implements InvocationHandler {

	static Logger log4j = Logger.getLogger(PooledJdbcConnection.class.getName());

	private PooledJdbcConnection(Connection connection, ObjectPool objectPool) {
		iConnection = connection;
		iObjectPool = objectPool;
	}
	private Connection iConnection = null;
	private ObjectPool iObjectPool = null;
	/** set once the connection went back to the pool */
	private boolean iClosed = false;

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// back to the pool, once
		if ("close".equals(method.getName())) {
			if (!iClosed) {
				iClosed = true;
				iObjectPool.returnObject(iConnection);
				if (log4j.isDebugEnabled()) {
					log4j.debug("returned connection " + iConnection.hashCode());
				}
			}
			return null;
		}
		if ("isClosed".equals(method.getName()) && iClosed) {
			return Boolean.TRUE;
		}

		// forward
		try {
			return method.invoke(iConnection, args);
		}
		catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * A Connection that forwards to the supplied one and returns it to the pool on close
	 */
	public static Connection wrap(Connection connection, ObjectPool objectPool) {
		return (Connection) Proxy.newProxyInstance(PooledJdbcConnection.class.getClassLoader(),
		                                           new Class[] {Connection.class},
		                                           new PooledJdbcConnection(connection, objectPool));
	}

}
