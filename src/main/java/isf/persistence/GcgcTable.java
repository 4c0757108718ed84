/*
 * Reads and writes one table row, held as a map of column name to value, and builds each SQL
 * statement at run time from that map and the key columns, binding every value as a parameter.
 * Subclasses supply the table name and keys and wrap search and read with their own constructor as
 * factory. Statements run on the caller's connection and nothing is committed here. Update and
 * delete need the OPTIMIST_LOCK value read with the row to still be there, or they throw
 * GcgcCorruptedRegisterException.
 */
package isf.persistence;

import isf.db.Pool;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Supplier;

/**
 * Base of the table classes: one register of a table, held as its column values. It is read,
 * inserted, updated and deleted by its key with bound parameters, and the update and the delete
 * check the optimistic lock (OPTIMIST_LOCK) read with the register.
 */
public abstract class GcgcTable {

    /**
     * Row version column: insert starts it at 1 and every successful update adds one.
     */
    private static final String OPTIMIST_LOCK = "OPTIMIST_LOCK";

    private final String table;

    /**
     * Key columns in order; newId fills only the first and read searches only the first, while
     * update and delete match all of them.
     */
    private final String[] keys;

    /**
     * Keeps insertion order, so the column list and the parameter list that insert builds line up;
     * setting a column again keeps its first place. Only columns put in through set, directly or
     * by search, appear in insert and update.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    protected GcgcTable(String table, String... keys) {
        this.table = table;
        this.keys = keys;
    }

    protected void set(String column, Object value) {
        values.put(column, value);
    }

    protected long getLong(String column) {
        Object value = values.get(column);
        // Unset or null gives 0; a value that is not a Number throws ClassCastException.
        return value == null ? 0 : ((Number) value).longValue();
    }

    protected String getString(String column) {
        Object value = values.get(column);
        return value == null ? null : value.toString();
    }

    protected java.sql.Date getDate(String column) {
        Object value = values.get(column);
        // Hands out a new java.sql.Date with the same time; the held value must be a
        // java.util.Date.
        return value == null ? null : new java.sql.Date(((java.util.Date) value).getTime());
    }

    public java.sql.Date getCreateDate() {
        return getDate("CREATE_DATE");
    }

    public void setCreateDate(java.sql.Date value) {
        set("CREATE_DATE", value);
    }

    public void setUpdateDate(java.sql.Date value) {
        set("UPDATE_DATE", value);
    }

    public void setUpdateUser(String value) {
        set("UPDATE_USER", value);
    }

    public void setUpdateProgram(String value) {
        set("UPDATE_PROGRAM", value);
    }

    public long getOptimistLock() {
        return getLong(OPTIMIST_LOCK);
    }

    public void setOptimistLock(Long value) {
        set(OPTIMIST_LOCK, value);
    }

    /** Gives the register a new key from the sequence named after its class. */
    public void newId() throws SQLException {
        set(keys[0], Long.valueOf(Pool.getInstance().getSequence(getClass().getName())));
    }

    /** Inserts the register with optimistic lock 1, on the caller's connection; nothing is committed. */
    public boolean insert(Connection connection) throws SQLException {
        set(OPTIMIST_LOCK, Long.valueOf(1));
        // With PLAN_ID and PLAN_NAME set, the lock comes third: INSERT INTO GCWM_PLAN
        // (PLAN_ID,PLAN_NAME,OPTIMIST_LOCK) VALUES (?,?,?).
        List<String> columns = new ArrayList<String>(values.keySet());
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (").append(String.join(",", columns)).append(") VALUES (");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        List<Object> parameters = new ArrayList<Object>(values.values());
        // True only when exactly one row was inserted.
        return execute(connection, sql.append(")").toString(), parameters) == 1;
    }

    /** Updates the register if its optimistic lock is still the one it holds, and raises the lock by one. */
    public boolean update(Connection connection) throws SQLException {
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
        List<Object> parameters = new ArrayList<Object>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Keys belong in the WHERE clause and the database raises the lock itself, so neither
            // goes into SET.
            if (!isKey(entry.getKey()) && !OPTIMIST_LOCK.equals(entry.getKey())) {
                sql.append(entry.getKey()).append("=?,");
                parameters.add(entry.getValue());
            }
        }
        // Each column clause ends in a comma, so the lock increment closes the list; with no other
        // column set, only the lock changes.
        sql.append(OPTIMIST_LOCK).append("=").append(OPTIMIST_LOCK).append("+1");
        matchRegister(connection, sql, parameters);
        set(OPTIMIST_LOCK, Long.valueOf(getLong(OPTIMIST_LOCK) + 1));
        // Always true: a row that did not match has already thrown in matchRegister.
        return true;
    }

    /** Deletes the register if its optimistic lock is still the one it holds. */
    public boolean delete(Connection connection) throws SQLException {
        matchRegister(connection, new StringBuilder("DELETE FROM ").append(table), new ArrayList<Object>());
        return true;
    }

    private void matchRegister(Connection connection, StringBuilder sql, List<Object> parameters) throws SQLException {
        StringBuilder key = new StringBuilder();
        for (String column : keys) {
            // With keys ACTIVITY_ID and ACTIVITY_EVENT_ID this gives WHERE ACTIVITY_ID=? AND
            // ACTIVITY_EVENT_ID=?, and the lock test follows; the key text is only for the
            // message.
            sql.append(key.length() == 0 ? " WHERE " : " AND ").append(column).append("=?");
            parameters.add(values.get(column));
            key.append(key.length() == 0 ? "" : ", ").append(column).append("=").append(values.get(column));
        }
        sql.append(" AND ").append(OPTIMIST_LOCK).append("=?");
        parameters.add(values.get(OPTIMIST_LOCK));
        // Zero rows means the lock moved or the row is gone; a count above one is not checked.
        if (execute(connection, sql.toString(), parameters) == 0) {
            throw new GcgcCorruptedRegisterException("The register of " + table + " with " + key
                + " has been changed or deleted by another user. Read it again.");
        }
    }

    private boolean isKey(String column) {
        for (String key : keys) {
            if (key.equals(column)) {
                return true;
            }
        }
        return false;
    }

    private static PreparedStatement prepare(Connection connection, String sql, List<Object> parameters) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < parameters.size(); i++) {
            statement.setObject(i + 1, parameters.get(i));
        }
        return statement;
    }

    private static int execute(Connection connection, String sql, List<Object> parameters) throws SQLException {
        PreparedStatement statement = prepare(connection, sql, parameters);
        try {
            return statement.executeUpdate();
        } finally {
            statement.close();
        }
    }

    /** The registers that the where clause selects, in the given order (none when orderBy is null). */
    protected static <T extends GcgcTable> Vector search(Connection connection, Supplier<T> factory, String where, String orderBy, Object... parameters)
        throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(((GcgcTable) factory.get()).table);
        // where and orderBy are appended as SQL text; the parameters bind, in order, to the
        // question marks in where.
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        Vector result = new Vector();
        PreparedStatement statement = prepare(connection, sql.toString(), Arrays.asList(parameters));
        try {
            ResultSet rs = statement.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            while (rs.next()) {
                T register = factory.get();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    // Each column is stored under the name the driver reports, and a Clob is read
                    // as a String.
                    register.set(metaData.getColumnName(i), value instanceof Clob ? rs.getString(i) : value);
                }
                result.add(register);
            }
        } finally {
            statement.close();
        }
        return result;
    }

    /** The register with the key, or null when there is none. */
    protected static <T extends GcgcTable> T read(Connection connection, Supplier<T> factory, Object id) throws SQLException {
        // Matches the first key column only; with a compound key the first row returned is taken,
        // in no set order.
        Vector found = search(connection, factory, ((GcgcTable) factory.get()).keys[0] + " = ?", null, id);
        return found.isEmpty() ? null : (T) found.elementAt(0);
    }
}
