/*
 * Stand-in for the IS Framework's isf.db.Pool: JDBC connections by database profile. Each profile's settings
 * (<profile>.url, <profile>.user, <profile>.password) come from the resource isf/db/pool.properties.
 */
package isf.db;

import isf.domain.gcws.WorkflowProperties;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class Pool {

    private static final Pool instance = new Pool();

    private final Properties settings = new Properties();

    private Pool() {
        try (InputStream in = Pool.class.getResourceAsStream("pool.properties")) {
            if (in != null) {
                settings.load(in);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read isf/db/pool.properties: " + e);
        }
    }

    public static Pool getInstance() {
        return instance;
    }

    public Connection getConnection(String profile) throws SQLException {
        String url = settings.getProperty(profile + ".url");
        if (url == null) {
            throw new SQLException("No database profile " + profile + " in isf/db/pool.properties");
        }
        return DriverManager.getConnection(url, settings.getProperty(profile + ".user", ""), settings.getProperty(profile + ".password", ""));
    }

    /** The program only names the caller. */
    public Connection getConnection(String profile, String program) throws SQLException {
        return getConnection(profile);
    }

    /** Rolls back what is left open and closes the connection. */
    public void freeConnection(Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            if (!connection.getAutoCommit()) {
                connection.rollback();
            }
        } catch (SQLException e) {
            // closed below all the same
        }
        try {
            connection.close();
        } catch (SQLException e) {
            // nothing left to free
        }
    }

    public void freeConnection(String profile, Connection connection) {
        freeConnection(connection);
    }

    public void freeConnection(String profile, String program, Connection connection) {
        freeConnection(connection);
    }

    /** The next value of the named counter of the table POOL_SEQUENCE, starting at 1. */
    public long getSequence(String name) throws SQLException {
        Connection connection = getConnection(WorkflowProperties.getDBProfile());
        try {
            connection.setAutoCommit(false);
            PreparedStatement update = connection.prepareStatement("UPDATE POOL_SEQUENCE SET LAST_VALUE = LAST_VALUE + 1 WHERE SEQUENCE_NAME = ?");
            update.setString(1, name);
            if (update.executeUpdate() == 0) {
                PreparedStatement insert = connection.prepareStatement("INSERT INTO POOL_SEQUENCE (SEQUENCE_NAME, LAST_VALUE) VALUES (?, 1)");
                insert.setString(1, name);
                insert.executeUpdate();
            }
            PreparedStatement select = connection.prepareStatement("SELECT LAST_VALUE FROM POOL_SEQUENCE WHERE SEQUENCE_NAME = ?");
            select.setString(1, name);
            ResultSet rs = select.executeQuery();
            rs.next();
            long value = rs.getLong(1);
            connection.commit();
            return value;
        } finally {
            freeConnection(connection);
        }
    }
}
