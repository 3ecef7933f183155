/*
 * Runs a real H2 connection through the pool-backed DataSource: a borrowed connection counts as
 * active and works for SQL. Closing it returns it to the pool.
 */
package org.welrito.util.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.Test;

public class JdbcConnectionPoolDataSourceTest {

    @Test
    public void connectionsComeFromThePoolAndGoBack() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive until the JVM exits, so both
        // connections share one database.
        String lUrl = "jdbc:h2:mem:pool;DB_CLOSE_DELAY=-1";
        FastestFirstObjectPool lPool = new FastestFirstObjectPool();
        lPool.fill(Arrays.asList(DriverManager.getConnection(lUrl), DriverManager.getConnection(lUrl)));
        JdbcConnectionPoolDataSource lDataSource = new JdbcConnectionPoolDataSource(lPool);

        Connection lConnection = lDataSource.getConnection();
        // Handing out a connection borrows it, leaving one idle.
        assertEquals(1, lPool.getNumActive());
        lConnection.createStatement().execute("CREATE TABLE ITEM (ID INT, NAME VARCHAR(20))");
        try (PreparedStatement lInsert = lConnection.prepareStatement("INSERT INTO ITEM VALUES (?, ?)")) {
            lInsert.setInt(1, 7);
            lInsert.setString(2, "seven");
            lInsert.executeUpdate();
        }
        try (PreparedStatement lSelect = lConnection.prepareStatement("SELECT NAME FROM ITEM WHERE ID = ?")) {
            lSelect.setInt(1, 7);
            ResultSet lResultSet = lSelect.executeQuery();
            assertTrue(lResultSet.next());
            assertEquals("seven", lResultSet.getString(1));
        }
        lConnection.close();
        // A second close must not return the connection to the pool again, so the counts stay at 0
        // active and 2 idle.
        lConnection.close();
        assertTrue(lConnection.isClosed());
        assertEquals(0, lPool.getNumActive());
        assertEquals(2, lPool.getNumIdle());
        // Asking for a connection by user and password is expected to throw rather than borrow
        // from the pool.
        assertThrows(RuntimeException.class, () -> lDataSource.getConnection("sa", ""));
    }
}
