package isf.domain.gcwm;

import isf.db.Pool;
import isf.domain.gcws.GcwsWorkFlow;
import isf.domain.gcws.GcwsWorkFlowSystemConstants;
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

/**
 * This class manages a 'plan' execution.
 */
public final class GcwmWorkflowManager
{
  // Database
  private static final String           DB_PROFILE_NAME = WorkflowProperties.getDBProfile();
  // Singleton pattern
  private static GcwmWorkflowManager    instance_       = null;
  /**
   * Id of the plan in execution; 0 means no plan is running. startPlan refuses a new plan while it
   * is non-zero, and finishPlan, or a startPlan that fails, sets it back to 0.
   */
  private long                          planId_         = 0;
  /**
   * Read by the DB methods together with planId_. It is null whenever planId_ is 0.
   */
  private Date                          executionDate_  = null;
  // Diagrams
  private Hashtable                     diagramTable_   = null;
  // Miscellaneus
  private Pool                          refPool_        = null;
  /**
   * Messages keyed by the decimal text of an error code. handleBusinessError reads them.
   */
  private ResourceBundle                errorBundle_    = null;

  /**
   * Get the instance of GcwmWorkflowManager.
   * @exception BusinessRuleException Deliver a BusinessRuleException.
   * @exception Exception Deliver an Exception.
   */
  public static synchronized GcwmWorkflowManager getInstance()
    throws BusinessRuleException, Exception
  {
    // Created lazily under the class lock. If the constructor throws, instance_ stays null and the
    // next call tries again.
    if( instance_ == null )
    {
      instance_ = new GcwmWorkflowManager();
    }

    return instance_;
  }

  /**
   * Constructor.
   * @exception BusinessRuleException Deliver a BusinessRuleException.
   * @exception Exception Deliver an Exception.
   */
  private GcwmWorkflowManager()
    throws BusinessRuleException, Exception
  {
    // Any failure is logged and rethrown as a BusinessRuleException with code -4, so getInstance
    // never returns a partly built manager.
    try
    {
      errorBundle_ = ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowBundle", Locale.getDefault());
      
      refPool_ = Pool.getInstance();

      diagramTable_ = new Hashtable();
    }
    catch(Exception ex)
    {
      Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Can't initialize workflow manager.", ex));

      this.handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER);
    }
  }

  /**
   * Start execution of a plan.
   * @param planId the id of a 'plan' to be executed.
   * @param executionDate the date of execution.
   * @exception BusinessRuleException Deliver a BusinessRuleException.
   * @exception Exception Deliver an Exception.
   */
  public synchronized boolean startPlan(long planId, Date executionDate)
    throws BusinessRuleException, Exception
  {
    String  method = "GcwmWorkflowManager.startPlan";
    int     planStatus = 0;

    Log.getInstance().detail("Starting plan execution... PLAN_ID="+planId+", EXECUTION_DATE="+executionDate);

    // Only one plan runs at a time. A second start before finishPlan gets false, not an exception.
    if( planId_ != 0 )
    {
      Log.getInstance().error("There is another plan in execution. PLAN_ID="+planId_+", EXECUTION_DATE="+executionDate_);
      
      return false;
    }
      
    // Check plan 
    planStatus = this.getStatus(planId, executionDate);
    
    // getStatus returns 0 when no row exists, which falls to default. RUNNING falls through, so
    // both log lines appear. The switch only logs: every status goes on the same way below.
    switch( planStatus )
    {
      // Restarating plan execution that is still in execution.
      case GcwsWorkFlowSystemConstants.RUNNING:
        Log.getInstance().trace("Restarting an existing execution. PLAN_ID="+planId+", EXECUTION_DATE="+executionDate);
        // fall through...
      // Starting new plan execution.
      default:
        Log.getInstance().trace("New execution. PLAN_ID="+planId+", EXECUTION_DATE="+executionDate);  
        break;
      // Restarting a well executed plan execution.
      case GcwsWorkFlowSystemConstants.FINISHED:
         Log.getInstance().trace("Restarting a well finished execution. PLAN_ID="+planId+", EXECUTION_DATE="+executionDate);  
        break;  
      // Restarting an user finished plan execution.
      case GcwsWorkFlowSystemConstants.FINISHED_USER:
        Log.getInstance().trace("Restarting an user finished execution. PLAN_ID="+planId+", EXECUTION_DATE="+executionDate);  
        break;  
      // Restarting an finished plan execution with errors.
      case GcwsWorkFlowSystemConstants.FINISHED_ERROR:
        Log.getInstance().trace("Restarting an error finished execution. PLAN_ID="+planId+", EXECUTION_DATE="+executionDate);  
        break;          
    }

    // Update instance info.
    diagramTable_.clear();
    // These must be set before clearPlan, createDiagrams and registerPlan, which read the fields
    // rather than parameters.
    planId_ = planId;
    executionDate_ = executionDate;

    try
    {
      // Deleting the plan execution row here makes registerPlan(RUNNING) insert a new row with a fresh
      // START_TIME, not update the old one.
      this.clearPlan();

      // Create diagrams
      this.createDiagrams();

      // With CHECK_RESTART set, diagrams are loaded into memory but the status isn't written and
      // none is started. The method still returns true and planId_ stays set.
      if( !GcwmWorkflowManagerServerImp.CHECK_RESTART )
      {
        // Update plan status.
        this.registerPlan(GcwsWorkFlowSystemConstants.RUNNING);
      
        // Start initial diagrams.
        if( this.checkDiagrams() == 0 )
        {
          // 0 means no diagram was started in this pass. An empty plan lands here too: checkDiagrams
          // finishes it with FINISHED.
          return false;
        }

        Log.getInstance().info("Plan execution started. PLAN_ID="+planId_+", EXECUTION_DATE="+executionDate_);
      }
    }
    catch( Exception ex )
    {
      // A plan that failed to start is not in execution, so the next startPlan is accepted.
      planId_ = 0;
      executionDate_ = null;
      throw ex;
    }

    return true;
  }

  /**
   * Finish a plan execution.
   * @param status The final status of the execution. This can be: FINISHED, FINISHED_ERROR and FINISHED_USER.
   * @exception BusinessRuleException Deliver a BusinessRuleException.
   * @exception Exception Deliver an Exception.
   */
  public synchronized void finishPlan(int status)
    throws BusinessRuleException, Exception
  {
    String                    method = "GcwmWorkflowManager.finishPlan";
    Enumeration               keys = null;
    GcwmDiagram               diagram = null;

    Log.getInstance().detail("Finishing plan execution... PLAN_ID="+planId_+", STATUS="+status+", EXECUTION_DATE="+executionDate_);

    // Finish diagrams.
    keys = diagramTable_.keys();
    // Every diagram is finished with the plan's final status, whatever state it was in.
    while( keys.hasMoreElements() )
    {
      diagram = (GcwmDiagram)diagramTable_.get(keys.nextElement());
      diagram.finish(status);
    }

    diagramTable_.clear();
    
    try
    {
      // Update plan status.
      this.registerPlan(status);
    
      Log.getInstance().info("Plan execution finished. PLAN_ID="+planId_+", STATUS="+status+", EXECUTION_DATE="+executionDate_);
    }
    finally
    {
      // Reset only after registerPlan, which still needs both fields, and also when it fails. Once
      // 0, startPlan accepts the next plan.
      planId_ = 0;
      executionDate_ = null;
    }
  }

  /**
   * Start execution of a daigram.
   * @param diagramId The id of the diagram to exxecute.
   * @exception BusinessRuleException Deliver a BusinessRuleException.
   * @exception Exception Deliver an Exception.
   */
  public synchronized boolean startDiagram(long diagramId)
    throws BusinessRuleException, Exception
  {
    String        method = "GcwmWorkflowManager.startDiagram";
    GcwmDiagram   diagram = null;

    // Get diagram.
    diagram = (GcwmDiagram)diagramTable_.get(new Long(diagramId));
    // An unknown id, or any id when no plan is running, gives false without an exception.
    if( diagram == null )
    {
      Log.getInstance().criticalError("Can't find diagram. DIAGRAM_ID="+diagramId+", PLAN_ID="+planId_+", EXECUTION_DATE="+executionDate_);

      return false;
    }

    return diagram.start();
  }

  /**
   * Finish execution of a daigram.
   * @param diagramId The id of the diagram to exxecute.
   * @param status The final status of the execution. This can be: FINISHED, FINISHED_ERROR and FINISHED_USER.
   * @exception BusinessRuleException Deliver a BusinessRuleException.
   * @exception Exception Deliver an Exception.
   */
  public synchronized boolean finishDiagram(long diagramId, int status)
    throws BusinessRuleException, Exception
  { 
    String    method = "GcwmWorkflowManager.finishDiagram";
    GcwmDiagram   diagram = null;

    // Get diagram.
    diagram = (GcwmDiagram)diagramTable_.get(new Long(diagramId));
    if( diagram == null )
    {
      Log.getInstance().criticalError("Can't find diagram. DIAGRAM_ID="+diagramId+", PLAN_ID="+planId_+", EXECUTION_DATE="+executionDate_);

      return false;
    }

    // If the diagram refuses to finish, dependent diagrams are not checked.
    if( !(diagram.finish(status)) )
    {
      return false;
    }

    // Start other diagrams.    
    this.checkDiagrams();

    // The checkDiagrams result is not used. True comes back even when that pass ended the plan
    // with FINISHED or FINISHED_ERROR.
    return true;
  }
  
  /**
   * Allows to reset DB info of a plan.
   * @param planId the id of a 'plan'
   * @param executionDate the date of execution.
   * @exception BusinessRuleException Deliver a BusinessRuleException.
   * @exception Exception Deliver an Exception.
   */
  public synchronized void resetPlan(long planId, Date executionDate)
  	throws BusinessRuleException, Exception
  {
    String          updateProgram = "GcwmWorkflowManager.resetPlan";
    
    // Works by planId alone. The plan row is deleted for every execution date, and workflow rows
    // by WORKFLOW_ID alone. The in-memory state of a running plan is not touched.
    Log.getInstance().detail("Cleaning plan execution db info... PLAN_ID="+planId);  
    
    PreparedStatement	        preparedStatement = null;
    int                         argc = 0;
    ResultSet                   resultSet = null;
    Connection                  refConnection = null;
    long										diagramId = 0;
    PreparedStatement						deleteActivityEvent = null;
    PreparedStatement						deleteRelayActivityEvent = null;
    PreparedStatement						deleteTask = null;
    PreparedStatement						updateActivity = null;
    PreparedStatement						deleteWorkflowExecution = null;
    PreparedStatement						deletePlanExecution = null;
    
  	try
    {
      //
      // Connect to the database.
      //

      refConnection = refPool_.getConnection(DB_PROFILE_NAME, updateProgram);
      // Auto-commit is off, so the changes for all workflows of the plan commit together at the
      // end or roll back together.
      refConnection.setAutoCommit(false);   
        
      // Prepared once and rebound for each workflow id in the loop below.
      deleteActivityEvent = refConnection.prepareStatement(
        "DELETE FROM GCWS_ACTIVITY_EVENT WHERE WORKFLOW_ID=?");
      
      deleteRelayActivityEvent = refConnection.prepareStatement(
        "DELETE FROM GCWS_RELAY_ACTIVITY_EVENT WHERE WORKFLOW_ID=?");
      
      deleteTask = refConnection.prepareStatement(
        "DELETE FROM GCWS_TASK WHERE WORKFLOW_ID=?");
      
      updateActivity = refConnection.prepareStatement(
        "UPDATE GCWS_ACTIVITY SET ACTIVITY_SEQUENCE=0,FIRST_ITEM=0,LAST_ITEM=0 WHERE WORKFLOW_ID=?");
      
      deleteWorkflowExecution = refConnection.prepareStatement(
        "DELETE FROM GCWS_WORKFLOW_EXECUTION WHERE WORKFLOW_ID=?");

      deletePlanExecution = refConnection.prepareStatement(
        "DELETE FROM GCWS_PLAN_EXECUTION WHERE PLAN_ID=?");
        
      //
      // Get information of plan from DB.
      // 
      
      argc = 1;
      preparedStatement = refConnection.prepareStatement(
        "SELECT WORKFLOW_ID FROM GCWM_WORKFLOW_PLAN WHERE PLAN_ID=?");
      preparedStatement.setLong(argc++, planId);
      resultSet = preparedStatement.executeQuery();
      
      while( resultSet.next() )
      {
      	diagramId = resultSet.getLong("WORKFLOW_ID");
      	
        //
        // Clean diagram status in DB.
        //
        
        // GCWS_ACTIVITY_EVENT
        deleteActivityEvent.setLong(1, diagramId);
		// For each workflow the dependent rows go first and GCWS_WORKFLOW_EXECUTION last. Activity
		// rows are kept, but their sequence and item counters go back to 0.
		deleteActivityEvent.executeUpdate();
		
		// GCWS_RELAY_ACTIVITY_EVENT
		deleteRelayActivityEvent.setLong(1, diagramId);
		deleteRelayActivityEvent.executeUpdate();
		
		// GCWS_TASK
		deleteTask.setLong(1, diagramId);
		deleteTask.executeUpdate();
		
		// GCWS_ACTIVITY
		updateActivity.setLong(1, diagramId);
		updateActivity.executeUpdate();
	    
		// GCWS_WORKFLOW_EXECUTION
		deleteWorkflowExecution.setLong(1, diagramId);
		deleteWorkflowExecution.executeUpdate();
      }
      
      // GCWS_PLAN_EXECUTION
      deletePlanExecution.setLong(1, planId);
      // The plan row is removed after all of its workflows.
      deletePlanExecution.executeUpdate();
      refConnection.commit();
    }
    catch( Exception ex )
    {
        if( deletePlanExecution != null ) deletePlanExecution.close();
        if( deleteActivityEvent != null ) deleteActivityEvent.close();
        if( deleteRelayActivityEvent != null ) deleteRelayActivityEvent.close();
        if( deleteTask != null ) deleteTask.close();
        if( updateActivity != null ) updateActivity.close();
        if( deleteWorkflowExecution != null ) deleteWorkflowExecution.close();
        if( deletePlanExecution != null ) deletePlanExecution.close();
        if( preparedStatement != null ) preparedStatement.close();
        if( resultSet != null ) resultSet.close();
      // Any failed step, the commit included, is rolled back. handleBusinessError always throws,
      // so the lines below run only when the commit succeeded.
      if( refConnection != null ) refConnection.rollback();
      refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
      
      Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Can't reset plan execution. PLAN_ID="+planId, ex));

      this.handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER);
    }
    
    deletePlanExecution.close();
    deleteActivityEvent.close();
    deleteRelayActivityEvent.close();
    deleteTask.close();
    updateActivity.close();
    deleteWorkflowExecution.close();
    deletePlanExecution.close();
    preparedStatement.close();
    resultSet.close();
    refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
    
    Log.getInstance().info("DB info for plan execution cleaned. PLAN_ID="+planId);
  }

  /**
   * This method allows to get runtime information.
   * @exception BusinessRuleException Deliver a BusinessRuleException.
   * @exception Exception Deliver an Exception.
   */
  public synchronized String getInfo()
    throws BusinessRuleException, Exception
  {
    Enumeration keys = null;
    // An empty table gives "".
    String      aux = new String();

    keys = diagramTable_.keys();
    while( keys.hasMoreElements() )
    {
      aux += ((GcwmDiagram)diagramTable_.get(keys.nextElement())).getInfo();
    }

    return aux;
  }

  /**
   * Start diagrams preconditioned.
   * @return the number of diagrams started, or 0 if the plan could not go on.
   * @exception BusinessRuleException Deliver a BusinessRuleException.
   * @exception Exception Deliver an Exception.
   */
  private int checkDiagrams()
    throws BusinessRuleException, Exception
  {
    // Starts every diagram whose preconditions are met and decides whether the plan is done.
    // Example: 5 diagrams, 2 FINISHED, 1 RUNNING, 2 ready. Both ready ones start, 2 is returned,
    // and the plan goes on.
    String      method = "GcwmWorkflowManager.checkDiagrams";

    Log.getInstance().trace("Checking diagrams preconditions... "
                              +"PLAN_ID="+planId_
                              +", EXECUTION_DATE="+executionDate_);

    int                               finishedCount = 0;
    int                               inExecutionCount = 0;
    Enumeration                       keys = null;
    GcwmDiagram                       diagram = null;
    int                               diagramCount = 0;
    int                               diagramStatus = 0;
    Long                              diagramId = null;

    // Get diagrams that had finished or are in execution.
    // Try to start the other ones.
    keys = diagramTable_.keys();
    while( keys.hasMoreElements() )
    {
      diagramId = (Long)keys.nextElement();
      diagram = (GcwmDiagram)diagramTable_.get(diagramId);

      diagramStatus = diagram.getStatus();

      // RUNNING counts as running; FINISHED and FINISHED_TIME_OUT count as finished; any other
      // status is a candidate to start.
      // Hashtable order is unspecified, so ready diagrams start in no fixed order.
      switch(diagramStatus)
      {
        // Diagram in execution.
        case GcwsWorkFlowSystemConstants.RUNNING:
          inExecutionCount++;

          Log.getInstance().trace("Diagram in execution. DIAGRAM_ID="+diagramId+", PLAN_ID="+planId_+", EXECUTION_DATE="+executionDate_);

          break;

        // DIagrams finished.
        case GcwsWorkFlowSystemConstants.FINISHED:
          // fall through...
        case GcwsWorkFlowSystemConstants.FINISHED_TIME_OUT:
          finishedCount++;

          Log.getInstance().trace("Diagram already finished. DIAGRAM_ID="+diagramId+", PLAN_ID="+planId_+", EXECUTION_DATE="+executionDate_);

          break;

        // Try to start diagram.
        default:
        if( !(this.passPrecondition(diagram)) )
        {
          Log.getInstance().trace("Diagram doesn't pass preconditions. DIAGRAM_ID="+diagramId+", PLAN_ID="+planId_+", EXECUTION_DATE="+executionDate_);

          break;
        }

        Log.getInstance().trace("Diagram pass preconditions. DIAGRAM_ID="+diagramId+", PLAN_ID="+planId_+", EXECUTION_DATE="+executionDate_);

        if(diagram.start())
        {
          diagramCount++;
        }
        else
        {
          // One failed start ends the whole plan with FINISHED_ERROR and stops this pass. finishPlan
          // also finishes diagrams already started in the loop.
          this.finishPlan(GcwsWorkFlowSystemConstants.FINISHED_ERROR);

          return 0;
        }
      }
    }

    //
    // Check whether the plan is finished or can't go on.
    //

    if( finishedCount == diagramTable_.size() )
    {
      // finishedCount counts only diagrams that were FINISHED or FINISHED_TIME_OUT when the pass
      // began. An empty table also matches, 0 == 0, and is finished with FINISHED.
      Log.getInstance().trace("Every diagrams of plan are finished. PLAN_ID="+planId_+", EXECUTION_DATE="+executionDate_);

      this.finishPlan(GcwsWorkFlowSystemConstants.FINISHED);
    }
    else if( inExecutionCount == 0 )
    {
      // Nothing running and nothing startable means the remaining diagrams wait on preconditions
      // that can no longer be met.
      if( diagramCount == 0 )
      {
        Log.getInstance().error("Can't execute any diagram. PLAN_ID="+planId_+", EXECUTION_DATE="+executionDate_);

        this.finishPlan(GcwsWorkFlowSystemConstants.FINISHED_ERROR);
        
        return 0;
      }
    }

    Log.getInstance().trace("Diagrams preconditions checked. PLAN_ID="+planId_+", EXECUTION_DATE="+executionDate_);

    return diagramCount;
  }

  /**
   * Check if dgram pass precondition
   * @param diagram diagram to check.
   */
  private boolean passPrecondition(GcwmDiagram diagram)
  {
    Vector                            preconditionVector = null;
    GcwmDiagram               precondition = null;
    Long                              preconditionId = null;
    int                               index = 0;

    // Only a CREATED diagram may start.
    if( diagram.getStatus() != GcwsWorkFlowSystemConstants.CREATED )
    {
      return false;
    }

    preconditionVector = diagram.getPreconditionVector();
    // No preconditions means ready.
    if( (preconditionVector == null)||(preconditionVector.size() == 0) )
    {
      return true;
    }

    for( index = 0;index<preconditionVector.size();index++ )
    {
      preconditionId = (Long)preconditionVector.elementAt(index);
      // Every precondition id must be a key of diagramTable_. FINISHED and FINISHED_TIME_OUT both count as done.
      precondition = (GcwmDiagram)diagramTable_.get(preconditionId);
      if( (precondition.getStatus() != GcwsWorkFlowSystemConstants.FINISHED)&&
          (precondition.getStatus() != GcwsWorkFlowSystemConstants.FINISHED_TIME_OUT) )
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Create the diagrams of the plan.
   * @exception BusinessRuleException Deliver a BusinessRuleException.
   * @exception Exception Deliver an Exception.
   */
  private void createDiagrams()
    throws BusinessRuleException, Exception
  {
    String      method = "GcwsWorkflowManager.createDiagrams";
    Vector                            workflowIdVector = new Vector();
    Vector                            workflowHostNameVector = new Vector();
    GcwmDiagram               diagram = null;
    long                              workflowId = 0;
    String                            workflowHostName = null;
    int                               index = 0;

    // Get diagrams info from DB.
    this.getConfigurationFromDB(workflowIdVector, workflowHostNameVector);

    // The two vectors are parallel: the same index gives a workflow and its host.
    for( index = 0;index<workflowIdVector.size();index++ )
    {
      workflowId = ((Long)workflowIdVector.elementAt(index)).longValue();
      workflowHostName = (String)workflowHostNameVector.elementAt(index);
      // getConfigurationFromDB stores a NULL host as "". It is turned back into null for the
      // diagram.
      if( workflowHostName.compareTo("") == 0 )
      {
        workflowHostName = null;
      }

      diagram = new GcwmDiagram(workflowId, planId_, executionDate_, workflowHostName);

      // A repeated workflow id replaces the earlier diagram.
      diagramTable_.put(new Long(workflowId), diagram);

      Log.getInstance().detail("Diagram created. DIAGRAM_ID="+workflowId+", PLAN_ID="+planId_+", EXECUTION_DATE="+executionDate_);
    }
  }

  /**
   * Get diagram info from database.
   * @param workflowIdVector Vector with gcwsWorkflowId's
   * @param workflowHostNameVector Vector with gcwsWorkflowId's host
   * @exception BusinessRuleException Deliver a BusinessRuleException.
   * @exception Exception Deliver an Exception.
   */
  private void getConfigurationFromDB(Vector workflowIdVector, Vector workflowHostNameVector)
    throws BusinessRuleException, Exception
  {
    String                    updateProgram = "GcwsWorkflowManager.getConfigurationFromDB";

    // The caller's vectors are emptied first, so they hold only this plan's rows.
    workflowIdVector.clear();
    workflowHostNameVector.clear();

    PreparedStatement	        preparedStatement = null;
    int                       argc = 0;
    ResultSet                 rs = null;
    Connection                refConnection = null;
    String                    hostName = null;
    long                      workflowId = 0;

  	try
    {
      //
      // Connect to the database.
      //

      refConnection = refPool_.getConnection(DB_PROFILE_NAME, updateProgram);

      //
      // Get information of workflow from DB.
      //

      argc = 1;
      preparedStatement = refConnection.prepareStatement("SELECT WORKFLOW_ID,HOST_NAME FROM GCWM_WORKFLOW_PLAN WHERE PLAN_ID=?");
      preparedStatement.setLong(argc++, planId_);
      rs = preparedStatement.executeQuery();

      while( rs.next() )
      {
        workflowId = rs.getLong("WORKFLOW_ID");
        workflowIdVector.add(new Long(workflowId));

        hostName = rs.getString("HOST_NAME");
        // Adding "" for a NULL host keeps both vectors the same length.
        if(hostName != null)
        {
          workflowHostNameVector.add(new String(hostName));
        }
        else
        {
          workflowHostNameVector.add(new String(""));
        }
      }

      rs.close();
      preparedStatement.close();
      refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
    }
    catch( SQLException ex )
    {
      if( rs != null )
      {
        rs.close();
      }

      if( preparedStatement != null )
      {
        preparedStatement.close();
      }

      refPool_.freeConnection(DB_PROFILE_NAME, refConnection);

      Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Can't get plan info. PLAN_ID="+planId_, ex));

      this.handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER);
    }
  }

  /**
   * Register plan execution in DB.
   * @param status The status of the plan execution.
   * @exception BusinessRuleException Deliver a BusinessRuleException.
   * @exception Exception Deliver an Exception.
   */
  private synchronized void registerPlan(int status)
    throws BusinessRuleException, Exception
  {
    String                    updateProgram = "GcwmWokflowManager.registerPlan";
    Connection                refConnection = null;
    PreparedStatement         preparedStatement1 = null;
    PreparedStatement         preparedStatement2 = null;
    int                       argc = 0;
    ResultSet                 resultSet = null;

    try
    {
      refConnection = refPool_.getConnection(DB_PROFILE_NAME, updateProgram);
      refConnection.setAutoCommit(false);

      argc = 1;
      // FOR UPDATE locks the row until commit or rollback, so concurrent registrations for the
      // same plan and date wait.
      preparedStatement1 = refConnection.prepareStatement("SELECT * FROM GCWS_PLAN_EXECUTION WHERE PLAN_ID=? AND EXECUTION_DATE=? FOR UPDATE");
      preparedStatement1.setLong(argc++, planId_);
      preparedStatement1.setDate(argc++, new java.sql.Date(executionDate_.getTime()));
      resultSet = preparedStatement1.executeQuery();

      if( resultSet.next() )
      {
        // The four FINISHED statuses are final and stamp END_TIME. Any other status, such as
        // RUNNING on restart, clears it.
        argc=1;
        // Only final statuses set the end time.
        if(
            (status != GcwsWorkFlowSystemConstants.FINISHED) &&
            (status != GcwsWorkFlowSystemConstants.FINISHED_TIME_OUT) &&
            (status != GcwsWorkFlowSystemConstants.FINISHED_USER) &&
            (status != GcwsWorkFlowSystemConstants.FINISHED_ERROR)
          )
        {
          preparedStatement2 = refConnection.prepareStatement("UPDATE GCWS_PLAN_EXECUTION SET UPDATE_DATE=SYSDATE,UPDATE_USER=?,UPDATE_PROGRAM=?,STATUS=?,END_TIME=null WHERE PLAN_ID=? AND EXECUTION_DATE=?");
        }
        else
        {
          preparedStatement2 = refConnection.prepareStatement("UPDATE GCWS_PLAN_EXECUTION SET UPDATE_DATE=SYSDATE,UPDATE_USER=?,UPDATE_PROGRAM=?,STATUS=?,END_TIME=SYSDATE WHERE PLAN_ID=? AND EXECUTION_DATE=?");
        }
        preparedStatement2.setLong(argc++, GcwmWorkflowManagerServerImp.USER_ID);
        preparedStatement2.setString(argc++, updateProgram);
        preparedStatement2.setLong(argc++, status);
        preparedStatement2.setLong(argc++, planId_);
        preparedStatement2.setDate(argc++, new java.sql.Date(executionDate_.getTime()));
        preparedStatement2.executeUpdate();
        preparedStatement2.close();
      }
      else
      {
        argc = 1;
          // A new row always gets START_TIME=SYSDATE, OPTIMIST_LOCK=1 and a null END_TIME,
          // whatever the status.
          preparedStatement2 = refConnection.prepareStatement("INSERT INTO GCWS_PLAN_EXECUTION (CREATE_DATE,UPDATE_DATE,UPDATE_USER,UPDATE_PROGRAM,OPTIMIST_LOCK,PLAN_ID,EXECUTION_DATE,STATUS,START_TIME,END_TIME) "+
                                                            "VALUES (SYSDATE,SYSDATE,?,?,1,?,?,?,SYSDATE,null)");
        preparedStatement2.setString(argc++, GcwmWorkflowManagerServerImp.USER_ID+"");
        preparedStatement2.setString(argc++, updateProgram);
        preparedStatement2.setLong(argc++, planId_);
        preparedStatement2.setDate(argc++, new java.sql.Date(executionDate_.getTime()));
        preparedStatement2.setInt(argc++, status);
        preparedStatement2.executeUpdate();
        preparedStatement2.close();
      }
      refConnection.commit();
    }
    catch( Exception ex )
    {
      if( resultSet != null )
      {
        resultSet.close();
      }

      if( preparedStatement1 != null )
      {
        preparedStatement1.close();
      }

      if( preparedStatement2 != null )
      {
        preparedStatement2.close();
      }

      // Rolling back also releases the row lock taken by FOR UPDATE.
      if( refConnection != null ) refConnection.rollback();
      refPool_.freeConnection(DB_PROFILE_NAME, refConnection);

      Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Can't update plan execution info. PLAN_ID="+planId_+", EXECUTION_DATE="+executionDate_, ex));

      this.handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER);
    }

    // Reached only on success, since handleBusinessError always throws.
    resultSet.close();
    preparedStatement1.close();

    refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
  }

  /**
   * Clear Plan.
   * @exception BusinessRuleException Deliver a BusinessRuleException.
   * @exception Exception Deliver an Exception.
   */
  private void clearPlan()
    throws BusinessRuleException, Exception
  {
    String                    updateProgram = "GcwmWokflowManager.clearPlan";
    Connection                refConnection = null;
    PreparedStatement         preparedStatement = null;
    int                       argc = 0;

    try
    {
      refConnection = refPool_.getConnection(DB_PROFILE_NAME, updateProgram);
      refConnection.setAutoCommit(false);

      argc = 1;
      // Both deletes run in one transaction and match plan and date, so other execution dates of
      // the plan are kept.
      preparedStatement = refConnection.prepareStatement("DELETE GCWS_WORKFLOW_EXECUTION WHERE PLAN_ID=? AND EXECUTION_DATE=?");
      preparedStatement.setLong(argc++, planId_);
      preparedStatement.setDate(argc++, new java.sql.Date(executionDate_.getTime()));
      preparedStatement.executeUpdate();
      preparedStatement.close();

      argc = 1;
      preparedStatement = refConnection.prepareStatement("DELETE GCWS_PLAN_EXECUTION WHERE PLAN_ID=?  AND EXECUTION_DATE=?");
      preparedStatement.setLong(argc++, planId_);
      preparedStatement.setDate(argc++, new java.sql.Date(executionDate_.getTime()));
      preparedStatement.executeUpdate();
      preparedStatement.close();
      refConnection.commit();
    }
    catch( Exception ex )
    {
      if( preparedStatement !=  null )
      {
        preparedStatement.close();
      }

      if( refConnection != null ) refConnection.rollback();
      refPool_.freeConnection(DB_PROFILE_NAME, refConnection);

      Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Can't clear plan execution info. PLAN_ID="+planId_+", EXECUTION_DATE="+executionDate_, ex));

      this.handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER);
    }

    refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
  }
  
  /**
   * Get de plan execution status.
   * @param planId the id of a 'plan'
   * @param executionDate the date of execution.
   * @exception BusinessRuleException Deliver a BusinessRuleException.
   * @exception Exception Deliver an Exception.
   */
  private int getStatus(long planId, Date executionDate)
    throws BusinessRuleException, Exception
  {
    String                    updateProgram = "GcwmWokflowManager.getStatus";
    Connection                refConnection = null;
    ResultSet                 resultSet = null;
    PreparedStatement         preparedStatement = null;
    int                       argc = 0;
    int                       status = 0;
    
    try
    {
      refConnection = refPool_.getConnection(DB_PROFILE_NAME, updateProgram);
      refConnection.setAutoCommit(false);

      argc = 1;
      preparedStatement = refConnection.prepareStatement(
        "SELECT STATUS FROM GCWS_PLAN_EXECUTION WHERE PLAN_ID=? AND EXECUTION_DATE=?");
      preparedStatement.setLong(argc++, planId);
      preparedStatement.setDate(argc++, new java.sql.Date(executionDate.getTime()));
      resultSet = preparedStatement.executeQuery();

      // With no row, status stays 0, which startPlan treats as a new execution.
      if( resultSet.next() )
      {
        status = resultSet.getInt("STATUS");
      }
      
      resultSet.close();
      preparedStatement.close();
    }
    catch( Exception ex )
    {
      if( resultSet != null )
      {
        resultSet.close();
      }
      
      if( preparedStatement !=  null )
      {
        preparedStatement.close();
      }
      
      refPool_.freeConnection(DB_PROFILE_NAME, refConnection);

      Log.getInstance().criticalError(
        GcwsWorkFlow.getErrorMsg("Can't get plan execution info. PLAN_ID="+planId+", EXECUTION_DATE="+executionDate, ex));

      this.handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER);
    }
    
    refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
    
    return status;
  }

  /**
   * Transform a <code>Exception</code> in a <code>BusinessRuleException</code> and throw it.
   * @param exception the <code>Exception</code> to transform.
   * @param code the code of the wrapped expcetion.
   * @exception BusinessRuleException Deliver a BusinessRuleException.
   * @exception Exception Deliver an Exception.
   */
  private void handleBusinessError(Exception exception,
                                   long code)
    throws BusinessRuleException, Exception
  {
    // Always throws. The bundle key is the decimal text of code, e.g. -4L gives "-4".
    throw new BusinessRuleException(errorBundle_.getString(new Long(code).toString()), code);
  }
}
