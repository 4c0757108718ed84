package isf.domain.gcws;

import isf.db.Pool;
import isf.persistence.gcws.GcwsRelayActivityEvent;
import isf.servlets.BusinessRuleException;
import isf.util.log.Log;

import java.sql.Connection;
import java.sql.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
* Runs as a thread and examines the relay activity events of a diagram, registering in the
* workflow only the workitems whose relay date/hour is not after the execution date.
* When a relay workitem appears to be after the execution date the process exits.
*/

public class GcwsDelayWorkitemsQueueDaemon implements Runnable
{
    /**
    * Database profile name
    */
    private static final String DB_PROFILE_NAME = WorkflowProperties.getDBProfile();

    /**
    * Delay queue period (one hour).
    */
    private static final long DELAY_QUEUE_TIME = 3600000;

    /**
    * Thread for process execution.
    */
    private Thread theThread_ = null;

    /**
    * Reference to the GcwsDiagram where the workitems are registered.
    */
    private GcwsDiagram workflow_ = null;

    /**
    * Reference to the diagram_id that created this object.
    */
    private long diagramId_ = 0;

    /**
    * Reference the execution date
    * The workitems that are registered are those that
    * have {RELAY_DATE, RELAY_HOUR} <= {executionDate_.getDay, executionDate_.getHour()}
    */
    private GcwsDate executionDate_ = null;

    /**
    * Caller activity used when registering workitems.
    */
    private GcwsActivityInfo callerActivity_ = null;

    /**
    * Reference to connection pool.
    */
    private Pool refPool_ = null;

    /**
    * This ResourceBundle allows generate localized error messages.
    */
    private ResourceBundle errorBundle_ = null;


    //----------------------------------------------
    // Public methods.
    // ************* CONSTRUCTOR ***********
    //----------------------------------------------

    /**
    * Constructor GCWS delay workitems queue daemon
    * To store constructor arguments
    * Gets the connection pool
    * @param diagramId the diagram that is composed by the workitems stored in relay queue
    * @param executionDate the date when the daemon is called and the workitems must be registered
    * @param workflow reference to GcwsDiagram that is calling this constructor
    */
    public GcwsDelayWorkitemsQueueDaemon(long diagramId, GcwsDate executionDate, GcwsDiagram workflow) throws BusinessRuleException
    {
        // Set ResourceBundle for error messages using Locale.getDefault().
        errorBundle_ = ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowBundle", Locale.getDefault());

        diagramId_ = diagramId;
        executionDate_ = executionDate;
        workflow_ = workflow;
        callerActivity_ = new GcwsActivityInfo();

        refPool_ = Pool.getInstance();

        // The thread is created here but only runs after start(); a Thread can be started once, so
        // a second start() throws IllegalThreadStateException.
        theThread_ = new Thread(this);
    }

    /**
    * Execute the daemon
    * Executes the run() method on a separate Thread.
    */
    public void start()
    {
        theThread_.start();
    }

    /**
    * Interrupt de execution of the daemon thread.
    * @see #stop()
    */
    public void interrupt()
    {
        theThread_.interrupt();
    }

    /**
    * Stop the execution of the daemon thread.
    */
    public void stop()
    {
        // Only sets the interrupt flag, like interrupt(); it does not wait for the thread to end.
        theThread_.interrupt();
    }

    /**
    * Register the workitems stored in a relay queue
    * Runs once, registering the workitems whose relay state has expired
    * and logging any error.
    */
    public void run()
    {
        boolean exit = false;

        try {
            // run() has no loop: one pass over the relay queue, then the thread ends.
            registerExpiredWorkItems();

        } catch (BusinessRuleException ex) {

            Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Exception in delay workitem queue execution. . DIAGRAM_ID=" + diagramId_ + ", EXECUTION_DATE=" + executionDate_, ex));

        } catch (InterruptedException ex) {
            exit = true;

        }  catch (Exception ex) {
            Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Exception in delay workitem queue execution. . DIAGRAM_ID=" + diagramId_ + ", EXECUTION_DATE=" + executionDate_, ex));
        }
    }

    /**
    * Search all the workitems in relay queue that must be registered
    */
    private void registerExpiredWorkItems()throws BusinessRuleException, Exception
    {
    Vector registers = null;
    GcwsRelayActivityEvent actDelayWorkitem = null;
    int actDelayWorkitemInd = 0;
    int registersNum = 0;
    boolean exit = false;
    GcwsDate actWorkitemDate = null;
    Date auxSQLDate = null;
    long auxHour=0;
    long activityId = 0;
    GcwsTransportString transportString= null;
    Connection refConnection = null;

    // update program name
    String updateProgram = "GcwsDelayWorkitemsQueueDaemon.registerExpiredWorkItems";

        try
        {
            refConnection = refPool_.getConnection(DB_PROFILE_NAME);
            // Results are ordered by RELAY_DATE; the loop below stops at the first entry that is
            // not yet due, so it depends on this order.
            registers = isf.persistence.gcws.GcwsRelayActivityEvent.search(refConnection, "WORKFLOW_ID=" + diagramId_, "RELAY_DATE");
            // The connection is returned straight after the search; each due entry later takes its
            // own connection for its delete.
            refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
        } catch (Exception ex) {
            if (refConnection!=null) {
                refConnection.rollback();
                refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
            }
            refConnection = null;
            Log.getInstance().error(GcwsWorkFlow.getErrorMsg("Can't get delayed workitems. DIAGRAM_ID=" + diagramId_ + ", EXECUTION_DATE=" + executionDate_, ex));
            // If the search fails, nothing is registered and the method returns after logging.
            return;
        }
        registersNum = registers.size();

        while (!exit && actDelayWorkitemInd < registersNum) {
            actDelayWorkitem = (GcwsRelayActivityEvent) registers.elementAt(actDelayWorkitemInd++);
            try {
                auxSQLDate = actDelayWorkitem.getRelayDate();
                auxHour = actDelayWorkitem.getRelayHour();

                //test if this relay workitem must be registered
                actWorkitemDate = new GcwsDate(auxSQLDate, (int) auxHour);

                // An entry is due when its relay date/hour is an earlier instant than the
                // execution date, or matches it in year, month, day and hour.
                if (actWorkitemDate.before(executionDate_) || actWorkitemDate.equal(executionDate_)) {
                    //register the workitem activityId in the workflow
                    activityId = actDelayWorkitem.getActivityId();
                    transportString = new GcwsTransportString(actDelayWorkitem.getTransportString());

                    // Registration happens before the delete and is not part of its transaction;
                    // if the delete fails afterwards, the row stays in the relay table with the
                    // workitem already registered.
                    workflow_.registerWorkItem(callerActivity_, activityId, transportString, null, false, GcwsWorkItem.NULL_IDENTIFIER);
                    //now delete the workitem from RELAY_ACTIVITY_EVENTS table
                    refConnection = refPool_.getConnection(DB_PROFILE_NAME);
                    // Autocommit is off so the delete is applied only by the explicit commit; the
                    // rollback in the catch undoes it if the commit is not reached.
                    refConnection.setAutoCommit(false);
                    actDelayWorkitem.delete(refConnection);
                    refConnection.commit();
                    refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
                } else {
                    //there are no more workitems to be registered in this diagram
                    exit = true;
                }
            } catch (Exception ex) {
                // A failure on one entry is logged and the loop goes on with the next entry; it
                // does not stop the pass.
                if (refConnection!=null) {
                    refConnection.rollback();
                    refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
                }
                Log.getInstance().error(GcwsWorkFlow.getErrorMsg("Can't register delayed workitem. ACTIVITY_ID=" + activityId + ", DIAGRAM_ID=" + diagramId_ + ", EXECUTION_DATE=" + executionDate_, ex));
            }
            // Cleared on every iteration so the catch of a later entry never rolls back or frees a
            // connection already given back to the pool.
            refConnection = null;
        }
        // log the number of processed relay entries
        Log.getInstance().trace("Registered " + actDelayWorkitemInd + " delayed tasks. DIAGRAM_ID=" + diagramId_ + ", EXECUTION_DATE=" + executionDate_);
    }
}
