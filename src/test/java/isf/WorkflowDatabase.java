/*
 * Gives the tests direct access to the database profile named by WorkflowProperties. create
 * empties that database and rebuilds it from two classpath scripts, rows and number read query
 * results, and execute runs a single update. Each method borrows its own connection from the Pool
 * and hands it back in a finally block, so no connection stays open between calls.
 */
package isf;

import isf.db.Pool;
import isf.domain.gcws.WorkflowProperties;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.RunScript;

/**
 * The tests' database (isf/db/pool.properties of the tests): created anew from the schema
 * scripts, and queried.
 */
public final class WorkflowDatabase {

    private WorkflowDatabase() {
    }

    public static void create() throws Exception {
        Connection connection = Pool.getInstance().getConnection(WorkflowProperties.getDBProfile());
        try {
            // DROP ALL OBJECTS is H2 syntax; running it first makes each call start from an empty
            // database, whatever earlier tests left behind.
            connection.createStatement().execute("DROP ALL OBJECTS");
            // The array fixes the order: the workflow script runs before the event script.
            for (String script : new String[] {"/workflow.sql", "/isf/domain/gces/gces.sql"}) {
                RunScript.execute(connection, new InputStreamReader(WorkflowDatabase.class.getResourceAsStream(script), "UTF-8"));
            }
        } finally {
            Pool.getInstance().freeConnection(connection);
        }
    }

    /** The rows of the query, each a list of its column values. */
    public static List<List<Object>> rows(String sql, Object... parameters) throws Exception {
        Connection connection = Pool.getInstance().getConnection(WorkflowProperties.getDBProfile());
        try {
            PreparedStatement statement = connection.prepareStatement(sql);
            for (int i = 0; i < parameters.length; i++) {
                // JDBC parameters are 1-based, hence i + 1; setObject chooses the SQL type from
                // each value's Java type.
                statement.setObject(i + 1, parameters[i]);
            }
            ResultSet rs = statement.executeQuery();
            List<List<Object>> rows = new ArrayList<List<Object>>();
            while (rs.next()) {
                List<Object> row = new ArrayList<Object>();
                // The column count is read from the metadata, so callers may select any number of
                // columns, and each row keeps them in select order.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        } finally {
            Pool.getInstance().freeConnection(connection);
        }
    }

    /** The first column of the first row, as a long; -1 when there is no row. */
    public static long number(String sql, Object... parameters) throws Exception {
        List<List<Object>> rows = rows(sql, parameters);
        // Precondition: the first column holds a non-null number. For example, COUNT(*) on an
        // empty table answers 0, not -1, because it still returns one row.
        return rows.isEmpty() ? -1 : ((Number) rows.get(0).get(0)).longValue();
    }

    public static void execute(String sql, Object... parameters) throws Exception {
        Connection connection = Pool.getInstance().getConnection(WorkflowProperties.getDBProfile());
        try {
            PreparedStatement statement = connection.prepareStatement(sql);
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            // executeUpdate is used, so only statements that return no result set belong here;
            // nothing is committed explicitly in this method.
            statement.executeUpdate();
        } finally {
            Pool.getInstance().freeConnection(connection);
        }
    }
}
