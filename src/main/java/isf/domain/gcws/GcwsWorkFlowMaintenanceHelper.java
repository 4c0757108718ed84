/*
 * Loads every activity event of one workflow design. It joins GCWS_ACTIVITY_EVENT with
 * GCWS_ACTIVITY on ACTIVITY_ID and keeps only the rows whose activity has the given WORKFLOW_ID.
 * Each row is copied column by column into a new GcwsActivityEvent and added to a Vector. The
 * caller supplies the connection and still owns it: the method neither commits nor closes it.
 */
package isf.domain.gcws;

import isf.persistence.gcws.GcwsActivityEvent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class GcwsWorkFlowMaintenanceHelper
{
        /**
         * The id is a long, so it enters the SQL text as a plain number. Any SQLException reaches
         * the caller. A design with no events gives an empty Vector, not null.
         */
        public static Vector getWorkItems( Connection refConnection, long workflowDesignId) throws SQLException
        {
                String query = null;
                Vector workItemsVector = null;
                Statement myStatement = null;
                ResultSet rs = null;
                GcwsActivityEvent refGcwsActivityEvent = null;

                // get the SQL String
                query = new StringBuffer().
                        append("SELECT * FROM GCWS_ACTIVITY_EVENT, GCWS_ACTIVITY WHERE ( (GCWS_ACTIVITY_EVENT.ACTIVITY_ID = GCWS_ACTIVITY.ACTIVITY_ID) AND (GCWS_ACTIVITY.WORKFLOW_ID = ").
                        append( workflowDesignId ).
                        append(" ) )").
                        toString();

                // create statement
                myStatement = refConnection.createStatement();

                // The finally block closes the statement both on success and when the query or a
                // column read fails.
                try
                {
                        // execute the query
                        rs = myStatement.executeQuery(query);

                        // create vector
                        workItemsVector = new Vector();

                        // load the work items into the vector
                        while ( rs.next() )
                        {
                                // create work item
                                refGcwsActivityEvent = new GcwsActivityEvent();
                                // set create date
                                refGcwsActivityEvent.setCreateDate( rs.getDate("CREATE_DATE") );
                                // update date
                                refGcwsActivityEvent.setUpdateDate( rs.getDate("UPDATE_DATE") );
                                // update user
                                refGcwsActivityEvent.setUpdateUser( rs.getString("UPDATE_USER") );
                                // update program
                                refGcwsActivityEvent.setUpdateProgram( rs.getString("UPDATE_PROGRAM") );
                                // optimistlock
                                refGcwsActivityEvent.setOptimistLock( rs.getLong("OPTIMIST_LOCK") );

                                // specific work item fields
                                // activity id
                                refGcwsActivityEvent.setActivityId( rs.getLong("ACTIVITY_ID") );
                                // transportString
                                refGcwsActivityEvent.setTransportString( rs.getString("TRANSPORT_STRING") );
                                // register date
                                refGcwsActivityEvent.setRegisterDate( rs.getDate("REGISTER_DATE") );
                                // getting date
                                refGcwsActivityEvent.setGettingDate( rs.getDate("GETTING_DATE") );
                                // item status
                                refGcwsActivityEvent.setItemStatus( rs.getLong("ITEM_STATUS") );
                                // next work item id
                                refGcwsActivityEvent.setNextActivityEventId( rs.getLong("NEXT_ACTIVITY_EVENT_ID") );

                                // add work item to the vector
                                workItemsVector.addElement(refGcwsActivityEvent);
                        }

                        // The query has no ORDER BY, so the events come back in whatever order the
                        // database returns them.
                        return workItemsVector;
                }
                finally
                {
                        // Closing the statement also closes its result set.
                        myStatement.close();
                }
        }

}
