/*
 * Tracks one run of a workflow diagram, keyed by plan id, execution date and diagram id, and keeps
 * its row in GCWS_WORKFLOW_EXECUTION in step with that run. The constructor reads from the
 * database the distinct activity-manager host names and the precondition workflow ids for the
 * plan. It builds one remote proxy per host, plus a workflow-server proxy when a host name is
 * given. start() registers the row, enables the diagram on the workflow server and starts it on
 * each manager. finish() stops it on the managers, disables it on the server, drops all proxies
 * and stores the final status. status_ gates the order: start() needs CREATED, finish() needs
 * CREATED or RUNNING, and both are synchronized on the instance. Database and setup failures
 * surface as a BusinessRuleException built from the error bundle, while a refused remote call in
 * start() makes it return false instead.
 */
package isf.domain.gcwm;

import isf.db.Pool;
import isf.domain.gcwa.GcwaActivityManagerProxy;
import isf.domain.gcws.GcwsWorkFlow;
import isf.domain.gcws.GcwsWorkFlowSystemConstants;
import isf.domain.gcws.GcwsWorkFlowProxy;
import isf.domain.gcws.WorkflowProperties;
import isf.servlets.BusinessRuleException;
import isf.util.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class GcwmDiagram
{
    /**
     * Profile name handed to the pool for every connection this class takes and frees; it is read
     * once, when the class loads.
     */
    private static final String DB_PROFILE_NAME = WorkflowProperties.getDBProfile();

    private long planId_ = 0;
    private Date executionDate_ = null;
    /**
     * Bound as WORKFLOW_ID in every query here, so together with planId_ and executionDate_ it
     * picks the one GCWS_WORKFLOW_EXECUTION row this object writes.
     */
    private long diagramId_ = 0;
    /**
     * Null means there is no workflow server: workFlow_ stays null and the enable and disable
     * steps are skipped. The value, null or not, is still passed to each manager's startDiagram.
     */
    private String workflowHostName_ = null;
    private GcwsWorkFlowProxy workFlow_ = null;
    /**
     * Maps host name to GcwaActivityManagerProxy. It is filled only by createTables() during
     * construction and emptied by finish(), after which start(), finish() and getInfo() find no
     * managers.
     */
    private Hashtable activityManagerTable_ = null;
    /**
     * Holds Long PREVIOUS_WF_ID values. createTables() replaces the vector made in the
     * constructor, and finish() clears it in place, so a reference obtained from
     * getPreconditionVector() is emptied as well.
     */
    private Vector preconditionVector_ = null;
    /**
     * Lifecycle: 0 until the constructor succeeds, then CREATED, then RUNNING once any manager has
     * started, and finally whatever status finish() was given.
     */
    private int status_ = 0;
    private Pool refPool_ = null;
    private ResourceBundle errorBundle_ = null;

    /**
     * All setup errors are logged here and replaced by a new BusinessRuleException with
     * ERROR_IN_INITIALIZER, so a half-built diagram is never returned. This includes a
     * BusinessRuleException already raised by the database read, which has logged its own entry
     * first, so a database failure yields two critical log lines.
     */
    public GcwmDiagram (long diagramId, long planId, Date executionDate, String workflowHostName) throws BusinessRuleException, Exception
    {
        try
        {
            // Loaded first because handleBusinessError builds every thrown message from this
            // bundle, including those for failures in the later steps.
            this.errorBundle_ = ResourceBundle.getBundle ("isf.domain.gcws.GcwsWorkFlowBundle", Locale.getDefault ());

            this.diagramId_ = diagramId;
            this.planId_ = planId;
            this.executionDate_ = executionDate;
            this.workflowHostName_ = workflowHostName;
            this.refPool_ = Pool.getInstance ();
            this.activityManagerTable_ = new Hashtable ();
            this.preconditionVector_ = new Vector ();
            // Must run after refPool_, the table and the vector are set, since it reads through
            // the pool and fills activityManagerTable_.
            this.createTables ();
            if (this.workflowHostName_ != null)
                this.workFlow_ = new GcwsWorkFlowProxy (workflowHostName);

            // CREATED is the only status start() accepts, so it is set only once every step above has
            // succeeded.
            this.status_ = GcwsWorkFlowSystemConstants.CREATED;
        }
        catch (Exception ex)
        {
            Log.getInstance ().criticalError (GcwsWorkFlow.getErrorMsg (
                                                  new StringBuffer ().append ("Can't initialize diagram. ")
                                                                     .append ("DIAGRAM_ID=").append (diagramId_)
                                                                     .append (", PLAN_ID=").append (planId_)
                                                                     .append (", EXECUTION_DATE=").append (executionDate_)
                                                                     .toString (), ex));
            this.handleBusinessError (ex, GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER);
        }
    }

    public int getStatus ()
    {
        return (this.status_);
    }

    /**
     * Returns the live vector, not a copy, so the caller sees the clear done by finish().
     */
    public Vector getPreconditionVector ()
    {
        return (this.preconditionVector_);
    }

    /**
     * Synchronized with finish() so a diagram cannot be started and finished at the same time.
     * Returns false without throwing when the status is not CREATED or a remote call reports failure.
     */
    public synchronized boolean start () throws BusinessRuleException, Exception
    {
        String method = "GcwmDiagram.start";
        String activityManagerHostName = null;
        GcwaActivityManagerProxy activityManager = null;
        Enumeration keys = null;


        Log.getInstance ().detail (new StringBuffer ().append ("Starting diagram execution... ")
                                                     .append ("DIAGRAM_ID=").append (diagramId_)
                                                     .append (", PLAN_ID=").append (planId_)
                                                     .append (", EXECUTION_DATE=").append (executionDate_)
                                                     .toString ());

        // Passes only for a freshly constructed diagram, or for one whose start() failed before
        // any manager started. A RUNNING or finished diagram is refused with false.
        if (this.status_ != GcwsWorkFlowSystemConstants.CREATED)
        {
            Log.getInstance ().error (new StringBuffer ().append ("Diagram is not valid or is already in execution. ")
                                                         .append ("DIAGRAM_ID=").append (diagramId_)
                                                         .append (", PLAN_ID=").append (planId_)
                                                         .append (", EXECUTION_DATE=").append (executionDate_)
                                                         .toString ());
            return (false);
        }

        // Register diagram and update start time:
        if (! GcwmWorkflowManagerServerImp.CHECK_RESTART)
        {
            // This first write, with status CREATED, runs before any remote call. It inserts the
            // row with START_TIME=SYSDATE when the row is missing, or resets STATUS and clears
            // END_TIME when it exists. When CHECK_RESTART is true, neither write in start()
            // happens.
            this.registerDiagram (status_);
        }

        if (this.workFlow_ != null)
        {
            // A false reply stops here with status_ still CREATED and no manager contacted yet, so
            // start() can be called again.
            if (! this.workFlow_.enableDiagram (this.diagramId_, this.planId_, this.executionDate_))
            {
                Log.getInstance ().criticalError (new StringBuffer ().append ("Can't enable diagram in workflow server. ")
                                                                    .append ("HOST_NAME=").append (this.workflowHostName_)
                                                                    .append (", DIAGRAM_ID=").append (diagramId_)
                                                                    .append (", PLAN_ID=").append (planId_)
                                                                    .append (", EXECUTION_DATE=").append (executionDate_)
                                                                    .toString ());
                return (false);
            }
            else
                Log.getInstance ().detail (new StringBuffer ().append ("Diagram enabled in workflow server. ")
                                                               .append ("HOST_NAME=").append (this.workflowHostName_)
                                                               .append (", DIAGRAM_ID=").append (diagramId_)
                                                               .append (", PLAN_ID=").append (planId_)
                                                               .append (", EXECUTION_DATE=").append (executionDate_)
                                                               .toString ());
        }

        // Hashtable enumeration order is unspecified, so managers are started in no fixed order.
        keys = this.activityManagerTable_.keys ();
        while (keys.hasMoreElements ())
        {
            activityManagerHostName = (String)keys.nextElement ();
            activityManager = (GcwaActivityManagerProxy) this.activityManagerTable_.get (activityManagerHostName);
            // A -1 reply aborts the loop. Managers started in earlier rounds stay started and
            // status_ is already RUNNING, so a later start() is refused and only finish() stops
            // them. Example: with hosts A and B, if A replies anything but -1 and B replies -1,
            // start() returns false with status_ RUNNING while the row still says CREATED, because
            // the second write is never reached.
            if (activityManager.startDiagram (this.diagramId_, this.planId_, this.executionDate_, this.workflowHostName_) == -1)
            {
                Log.getInstance ().criticalError (new StringBuffer ().append ("Cant start diagram in activity manager. ")
                                                                   .append ("HOST_NAME=").append (activityManagerHostName)
                                                                   .append (", DIAGRAM_ID=").append (diagramId_)
                                                                   .append (", PLAN_ID=").append (planId_)
                                                                   .append (", EXECUTION_DATE=").append (executionDate_)
                                                                   .toString ());
                return (false);
            }

            // Set per manager, so with no managers status_ stays CREATED. The row is then written
            // again with CREATED and the "started" info line is not logged.
            this.status_ = GcwsWorkFlowSystemConstants.RUNNING;
            Log.getInstance ().detail (new StringBuffer ().append ("Diagram activities started in activity manager. ")
                                                          .append ("HOST_NAME=").append (activityManagerHostName)
                                                          .append (", DIAGRAM_ID=").append (diagramId_)
                                                          .append (", PLAN_ID=").append (planId_)
                                                          .append (", EXECUTION_DATE=").append (executionDate_)
                                                          .toString ());
        }

        // Register diagram and update start time:
        if (! GcwmWorkflowManagerServerImp.CHECK_RESTART)
        {
            // Rewrites the row made by the first write with the status now held, which also clears
            // END_TIME again.
            this.registerDiagram (status_);
        }

        if (this.status_ == GcwsWorkFlowSystemConstants.RUNNING)
            Log.getInstance ().info (new StringBuffer ().append ("Diagram execution started. ")
                                                       .append ("DIAGRAM_ID=").append (diagramId_)
                                                       .append (", PLAN_ID=").append (planId_)
                                                       .append (", EXECUTION_DATE=").append (executionDate_)
                                                       .toString ());
        return (true);
    }

    /**
     * Accepts a diagram in status CREATED or RUNNING, including one that never reached any manager. The status
     * argument becomes the stored status and decides whether END_TIME is written.
     */
    public synchronized boolean finish (int status) throws BusinessRuleException, Exception
    {
        String method = "GcwmDiagram.finish";
        String activityManagerHostName = null;
        GcwaActivityManagerProxy activityManager = null;
        Enumeration keys = null;


        // Logs the current status_, not the argument, so the entry shows the state being left.
        Log.getInstance ().detail (new StringBuffer ().append ("Finishing diagram execution... ")
                                                     .append ("DIAGRAM_ID=").append (diagramId_)
                                                     .append (", STATUS=").append (this.status_)
                                                     .append (", PLAN_ID=").append (planId_)
                                                     .append (", EXECUTION_DATE=").append (executionDate_)
                                                     .toString ());

        // A finished status fails this check, so once finish() has stored one, a second finish()
        // returns false and writes nothing.
        if (this.status_ != GcwsWorkFlowSystemConstants.RUNNING &&
            this.status_ != GcwsWorkFlowSystemConstants.CREATED)
        {
            Log.getInstance ().warning (new StringBuffer ().append ("Diagram isn't in execution. ")
                                                           .append ("DIAGRAM_ID=").append (diagramId_)
                                                           .append (", PLAN_ID=").append (planId_)
                                                           .append (", EXECUTION_DATE=").append (executionDate_)
                                                           .toString ());
            return (false);
        }

        keys = this.activityManagerTable_.keys ();
        while (keys.hasMoreElements ())
        {
            activityManagerHostName = (String)keys.nextElement ();
            activityManager = (GcwaActivityManagerProxy) this.activityManagerTable_.get (activityManagerHostName);
            // The return value of stopDiagram is not examined. An exception from it leaves
            // finish() before the tables are cleared and before any status is stored.
            activityManager.stopDiagram (this.diagramId_);
            Log.getInstance ().detail (new StringBuffer ().append ("Diagram activities finished in activity manager. ")
                                                          .append ("HOST_NAME=").append (activityManagerHostName)
                                                          .append (", DIAGRAM_ID=").append (diagramId_)
                                                          .append (", PLAN_ID=").append (planId_)
                                                          .append (", EXECUTION_DATE=").append (executionDate_)
                                                          .toString ());
        }

        if (this.workFlow_ != null)
        {
            // The reply of disableDiagram is not checked either; only an exception would stop the
            // steps below.
            this.workFlow_.disableDiagram (this.diagramId_, this.planId_, this.executionDate_);
            Log.getInstance ().detail (new StringBuffer ().append ("Diagram disabled in workflow server. ")
                                                          .append ("HOST_NAME=").append (this.workflowHostName_)
                                                          .append (", DIAGRAM_ID=").append (diagramId_)
                                                          .append (", PLAN_ID=").append (planId_)
                                                          .append (", EXECUTION_DATE=").append (executionDate_)
                                                          .toString ());
        }

        // Dropping the proxies makes getInfo() return an empty string, and stops any later start()
        // or finish() from contacting a remote host.
        this.activityManagerTable_.clear ();
        this.preconditionVector_.clear ();
        this.workFlow_ = null;

        // Register diagram and update end time:
        this.status_ = status;
        // Unlike in start(), this write is not guarded by CHECK_RESTART. With one of the four
        // finished statuses it stamps END_TIME on an existing row. If no row exists, nothing is
        // inserted for such a status, because only RUNNING or CREATED insert.
        this.registerDiagram (this.status_);

        Log.getInstance ().info (new StringBuffer ().append ("Diagram execution finished. ")
                                                   .append ("DIAGRAM_ID=").append (diagramId_)
                                                   .append (", PLAN_ID=").append (planId_)
                                                   .append (", EXECUTION_DATE=").append (executionDate_)
                                                   .toString ());
        return (true);
    }

    /**
     * Synchronized with finish(), which clears the managers. Concatenates each manager's text with
     * no separator and returns an empty string when there are no managers.
     */
    public synchronized String getInfo () throws BusinessRuleException, Exception
    {
        GcwaActivityManagerProxy activityManager = null;
        Enumeration keys = null;
        String hostName = null;
        String aux = new String ();

        keys = activityManagerTable_.keys ();
        while (keys.hasMoreElements ())
        {
            hostName = (String)keys.nextElement ();

            activityManager = (GcwaActivityManagerProxy)activityManagerTable_.get (hostName);
            // Texts are appended in Hashtable enumeration order, which is not fixed between calls.
            aux = aux + activityManager.getInfo (this.diagramId_);
        }
        return (aux);
    }

    // Creates hashtable with activity managers that have to be notified for changes:
    private void createTables () throws BusinessRuleException, Exception
    {
        Vector activityManagerHostNameVector = new Vector ();
        Vector preconditionVector = new Vector ();
        GcwaActivityManagerProxy activityManager = null;
        String activityManagerHostName = null;
        int index = 0;


        // Gets activity managers configuration from DB:
        getConfigurationFromDB (activityManagerHostNameVector,
                                preconditionVector);

        // Gets pointers to the activity manager that have to be notified:
        this.preconditionVector_ = preconditionVector;
        // SELECT DISTINCT yields each host name once, so each put adds a new key and no proxy is
        // overwritten. An empty result leaves the table empty, which start() handles by keeping
        // CREATED.
        for (index = 0; index < activityManagerHostNameVector.size (); index++)
        {
            activityManagerHostName = (String)activityManagerHostNameVector.elementAt (index);
            // Building each proxy here means a failure to construct one aborts the constructor.
            activityManager = new GcwaActivityManagerProxy (activityManagerHostName);
            this.activityManagerTable_.put (activityManagerHostName, activityManager);
        }
    }

    // Gets activity managers configuration from DB:
    private void getConfigurationFromDB (Vector activityManagerHostNameVector, Vector preconditionVector) throws BusinessRuleException, Exception
    {
        Connection refConnection = null;
        PreparedStatement preparedStatement = null;
        int argc = 0;
        ResultSet rs = null;
        String hostName = null;
        long precondition = 0;
        String updateProgram = "GcwmDiagram.getConfigurationFromDB";



        // Both vectors are emptied first, so the caller gets only this read's rows even if it
        // passes vectors that already hold data.
        activityManagerHostNameVector.clear ();
        preconditionVector.clear ();
        try
        {
            // One connection serves both queries and is returned to the pool both on success and
            // on SQLException.
            refConnection = this.refPool_.getConnection (DB_PROFILE_NAME, updateProgram);

            // Gets host name vector:
            argc = 1;
            // Joins the workflow plan for this plan id, with diagramId_ as WORKFLOW_ID, to its
            // activity plans. DISTINCT keeps one row per host even when several activities share a
            // host.
            preparedStatement
                 = refConnection.prepareStatement (
                        "SELECT DISTINCT GCWM_ACTIVITY_PLAN.HOST_NAME FROM GCWM_WORKFLOW_PLAN,GCWM_ACTIVITY_PLAN " +
                        "WHERE GCWM_WORKFLOW_PLAN.PLAN_ID=? AND " +
                              "GCWM_WORKFLOW_PLAN.WORKFLOW_ID=? AND " +
                              "GCWM_WORKFLOW_PLAN.WORKFLOW_PLAN_ID=GCWM_ACTIVITY_PLAN.WORKFLOW_PLAN_ID");
            preparedStatement.setLong (argc++, this.planId_);
            preparedStatement.setLong (argc++, this.diagramId_);

            rs = preparedStatement.executeQuery ();
            while (rs.next ())
            {
                hostName = rs.getString ("HOST_NAME");
                activityManagerHostNameVector.add (new String (hostName));
            }
            rs.close();
            preparedStatement.close ();



            // Gets own precondition vector:
            argc = 1;
            // Same join against GCWM_PRECONDITION. Every PREVIOUS_WF_ID row is kept as a Long,
            // duplicates included.
            preparedStatement
                 = refConnection.prepareStatement (
                        "SELECT GCWM_PRECONDITION.PREVIOUS_WF_ID FROM GCWM_WORKFLOW_PLAN,GCWM_PRECONDITION " +
                        "WHERE GCWM_WORKFLOW_PLAN.PLAN_ID=? AND " +
                              "GCWM_WORKFLOW_PLAN.WORKFLOW_ID=? AND " +
                              "GCWM_WORKFLOW_PLAN.WORKFLOW_PLAN_ID=GCWM_PRECONDITION.WORKFLOW_PLAN_ID");
            preparedStatement.setLong (argc++, this.planId_);
            preparedStatement.setLong (argc++, this.diagramId_);

            rs = preparedStatement.executeQuery ();
            while (rs.next ())
            {
                precondition = rs.getLong ("PREVIOUS_WF_ID");
                preconditionVector.add (new Long (precondition));
            }
            rs.close();
            preparedStatement.close ();

            this.refPool_.freeConnection (DB_PROFILE_NAME, refConnection);
        }
        catch (SQLException ex)
        {
            // rs and preparedStatement may already have been closed after the first query; under
            // JDBC, closing an already closed ResultSet or statement has no effect.
            if (rs != null)
                rs.close ();
            if (preparedStatement != null)
                preparedStatement.close ();
            this.refPool_.freeConnection (DB_PROFILE_NAME, refConnection);

            Log.getInstance ().criticalError (GcwsWorkFlow.getErrorMsg (
                                                  new StringBuffer ().append ("Can't get diagram execution info. ")
                                                                     .append ("DIAGRAM_ID=").append (diagramId_)
                                                                     .append (", PLAN_ID=").append (planId_)
                                                                     .append (", EXECUTION_DATE=").append (executionDate_)
                                                                     .toString (), ex));
            // Turns the SQLException into a BusinessRuleException; the constructor then logs it
            // and rethrows once more.
            this.handleBusinessError (ex, GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER);
        }
    }

    // Updates active diagrams in DB:
    private synchronized void registerDiagram (int status) throws BusinessRuleException, Exception
    {
        String updateProgram = "GcwmDiagram.registerDiagram";
        PreparedStatement preparedStatement1 = null;
        PreparedStatement preparedStatement2 = null;
        int argc = 0;
        ResultSet resultSet = null;
        Connection refConnection = null;

        try
        {
            refConnection = this.refPool_.getConnection (DB_PROFILE_NAME, updateProgram);
            // Auto-commit is off so the lock taken by SELECT ... FOR UPDATE is held until the
            // commit or rollback. This makes the read and the following write one transaction;
            // another caller writing the same row waits until this one ends.
            refConnection.setAutoCommit (false);

            // Locks the diagram instance row in DB:
            argc = 1;
            preparedStatement1
                = refConnection.prepareStatement (
                        "SELECT START_TIME FROM GCWS_WORKFLOW_EXECUTION " +
                        "WHERE PLAN_ID=? AND EXECUTION_DATE=? AND WORKFLOW_ID=? FOR UPDATE");
            preparedStatement1.setLong (argc++, this.planId_);
            // A null executionDate_ fails here with a NullPointerException, which the catch below
            // turns into a BusinessRuleException. The same millisecond value keys EXECUTION_DATE
            // in all three statements.
            preparedStatement1.setDate (argc++, new java.sql.Date (this.executionDate_.getTime ()));
            preparedStatement1.setLong (argc++, this.diagramId_);


            // Only whether a row comes back matters; it decides between updating the row and
            // inserting it.
            resultSet = preparedStatement1.executeQuery ();
            // Diagram instance already registered in DB:
            if (resultSet.next ())
            {
                argc = 1;
                // The four FINISHED statuses stamp END_TIME with SYSDATE. Any other status clears
                // END_TIME, so re-registering an open diagram never leaves an end time behind.
                if (status == GcwsWorkFlowSystemConstants.FINISHED ||
                    status == GcwsWorkFlowSystemConstants.FINISHED_TIME_OUT ||
                    status == GcwsWorkFlowSystemConstants.FINISHED_USER ||
                    status == GcwsWorkFlowSystemConstants.FINISHED_ERROR)
                    preparedStatement2
                        = refConnection.prepareStatement (
                                "UPDATE GCWS_WORKFLOW_EXECUTION " +
                                "SET UPDATE_DATE=SYSDATE,UPDATE_USER=?,UPDATE_PROGRAM=?,STATUS=?,END_TIME=SYSDATE " +
                                "WHERE PLAN_ID=? AND EXECUTION_DATE=? AND WORKFLOW_ID=?");
                else
                    preparedStatement2
                        = refConnection.prepareStatement (
                                "UPDATE GCWS_WORKFLOW_EXECUTION " +
                                "SET UPDATE_DATE=SYSDATE,UPDATE_USER=?,UPDATE_PROGRAM=?,STATUS=?,END_TIME=null " +
                                "WHERE PLAN_ID=? AND EXECUTION_DATE=? AND WORKFLOW_ID=?");
                preparedStatement2.setLong (argc++, GcwmWorkflowManagerServerImp.USER_ID);
                    preparedStatement2.setString (argc++, updateProgram);
                    // Example: finish(FINISHED_ERROR) on an existing row sets STATUS to that code,
                    // and END_TIME and UPDATE_DATE to the database time.
                    preparedStatement2.setLong (argc++, status);
                preparedStatement2.setLong (argc++, this.planId_);
                preparedStatement2.setDate (argc++, new java.sql.Date (this.executionDate_.getTime ()));
                preparedStatement2.setLong (argc++, this.diagramId_);
                preparedStatement2.executeUpdate ();
                preparedStatement2.close ();
            }
            // New diagram instance:
            else
            if (status == GcwsWorkFlowSystemConstants.RUNNING ||
                status == GcwsWorkFlowSystemConstants.CREATED)
            {
                // Only CREATED or RUNNING creates a row, with all task counters at 0,
                // OPTIMIST_LOCK at 1, START_TIME at SYSDATE and END_TIME null. Any other status
                // with no existing row writes nothing, but the transaction is still committed.
                argc = 1;
                preparedStatement2
                    = refConnection.prepareStatement (
                            "INSERT INTO GCWS_WORKFLOW_EXECUTION " +
                                "(CREATE_DATE,UPDATE_DATE,UPDATE_USER,UPDATE_PROGRAM,OPTIMIST_LOCK,PLAN_ID," +
                                 "EXECUTION_DATE,WORKFLOW_ID,STATUS,PRE_REGISTER_TASK_COUNT," +
                                 "CREATED_TASK_COUNT,FINISHED_TASK_COUNT,DELAYED_TASK_COUNT,HANGED_TASK_COUNT," +
                                 "START_TIME,END_TIME) " +
                            "VALUES (SYSDATE,SYSDATE,?,?,1,?,?,?,?,0,0,0,0,0,SYSDATE,null)");
                preparedStatement2.setString (argc++, "" + GcwmWorkflowManagerServerImp.USER_ID);
                    preparedStatement2.setString (argc++, updateProgram);
                preparedStatement2.setLong (argc++, this.planId_);
                preparedStatement2.setDate (argc++, new java.sql.Date (this.executionDate_.getTime ()));
                preparedStatement2.setLong (argc++, this.diagramId_);
                    preparedStatement2.setInt (argc++, status);
                preparedStatement2.executeUpdate ();
                preparedStatement2.close ();
            }
            resultSet.close ();
            preparedStatement1.close ();
            // The commit ends the transaction and releases the row lock taken by the SELECT.
            refConnection.commit ();
        }
        catch (Exception ex)
        {
            // Closes what was opened, undoes any partial write, the commit included, and returns
            // the connection. handleBusinessError always throws, so the release below runs only
            // when the try block completed.
            if (preparedStatement2 != null)
                preparedStatement2.close ();
            if (resultSet != null)
                resultSet.close ();
            if (preparedStatement1 != null)
                preparedStatement1.close ();
            if (refConnection != null)
                refConnection.rollback ();
            this.refPool_.freeConnection (DB_PROFILE_NAME, refConnection);

            Log.getInstance ().criticalError (GcwsWorkFlow.getErrorMsg (
                                                  new StringBuffer ().append ("Can't update diagram execution info. ")
                                                                     .append ("DIAGRAM_ID=").append (diagramId_)
                                                                     .append (", PLAN_ID=").append (planId_)
                                                                     .append (", EXECUTION_DATE=").append (executionDate_)
                                                                     .toString (), ex));
            this.handleBusinessError (ex, GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER);
        }
        this.refPool_.freeConnection (DB_PROFILE_NAME, refConnection);
        refConnection = null;
    }

    private void handleBusinessError (Exception exception, long errorCode) throws BusinessRuleException, Exception
    {
        // Always throws. The message is the bundle entry whose key is the error code in decimal;
        // for example, code 7 looks up key "7". The exception passed in is not attached to the new
        // one.
        throw (new BusinessRuleException (this.errorBundle_.getString (new Long (errorCode).toString ()), errorCode));
    }
}
