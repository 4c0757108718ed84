/*
 * Maps GCWS_TASK rows, keyed by TASK_ID, onto GcgcTable; it adds no column accessors, only search.
 */
package isf.persistence.gcws;

import isf.persistence.GcgcTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A task of a workflow (GCWS_TASK).
 */
public class GcwsTask extends GcgcTable {

    public GcwsTask() {
        super("GCWS_TASK", "TASK_ID");
    }

    /**
     * where and orderBy are raw SQL with no bound parameters.
     */
    public static Vector search(Connection connection, String where, String orderBy) throws SQLException {
        return search(connection, GcwsTask::new, where, orderBy);
    }
}
