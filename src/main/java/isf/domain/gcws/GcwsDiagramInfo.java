package isf.domain.gcws;

import isf.db.Pool;
import isf.util.log.Log;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;

/**
 * Holds the running task counters of one diagram execution and writes them to
 * GCWS_WORKFLOW_EXECUTION. The row is keyed by plan id, execution date and diagram id.
 */
public final class GcwsDiagramInfo
{
	/**
	 * Read once when the class loads. Every connection taken and freed in this class uses this one
	 * profile name.
	 */
	private static final String DB_PROFILE_NAME = WorkflowProperties.getDBProfile();
	/**
	 * Identificador de plan que reside dentro del diagrama del workflow que está siendo ejecutado
	 */
	private long   planId_            = 0L;
	/**
	 * Identificador del diagrama del workflow que está siendo ejecutado
	 */
	private long   diagramId_         = 0L;
	/**
	 * Fecha de inicio de ejecución del diagrama del workflow
	 */
	private Date   executionDate_     = null;
	/**
	 * Agregador de conexiones a base de datos
	 */
	private Pool   refPool_           = null;
	/**
	 * Número de tareas que se tienen que ejecutar en la actual ejecución del workflow (valor a la finalización del workflow)
	 */
	private long   preRegisteredTaskCount_   = 0L;
	/**
	 * Número de tareas demoradas 
	 */
	private long   delayedTaskCount_         = 0L;
	/**
	 * Número de tareas creadas y esperando el ser procesadas
	 */
	private long   createdTaskCount_         = 0L;
	/**
	 * Número de tareas que ya han sido registradas desde el inicio de la ejecución del diagrama del workflow
	 */
	private long   registeredTaskCount_      = 0L;
	/**
	 * Número de tareas finalizadas desde el inicio de la ejecución del diagrama del workflow
	 */
	private long   finishedTaskCount_        = 0L;
	/**
	 * Número de tareas detenidas
	 */
	private long   hangedTaskCount_          = 0L;
	/**
	 * Estado del diagrama (activo, detenido, finalizando, ...)
	 */
	private int    status_                   = 0;
	/**
	 * Número de actividades registradas en el diagrama
	 */
    private int    registerActivityCount_    = 0;


	public GcwsDiagramInfo(long diagramId, long planId, java.util.Date executionDate, int status)
	{
		diagramId_     = diagramId;
		planId_        = planId;
		// Copied into a java.sql.Date so it can be bound with setDate in the WHERE clauses.
		// executionDate must not be null. Later changes to the caller's Date object do not reach
		// this copy.
		executionDate_ = new java.sql.Date(executionDate.getTime());
		status_        = status;
		refPool_       = Pool.getInstance();
	}

	// ****************************************************************
	//
	// MANAGEMENT METHODS
	//
	// ****************************************************************
	/**
	 *	Cambiar el estado del diagrama
	 *
	 */
	public synchronized void setStatus(int status){status_ = status;}
	/**
	 * Devolver el estado del diagrama
	 *
	 * @return int status
	 */
	public int getStatus(){return status_;}
    
    
    				
	public synchronized long increasePreRegisteredTask()
	{
		return increasePreRegisteredTask(1L);
	}
                
	/**
	 * taskNum is added without any check, so a negative value lowers the total. Returns the new
	 * total.
	 */
	public synchronized long increasePreRegisteredTask(long taskNum)
	{
		preRegisteredTaskCount_= preRegisteredTaskCount_ + taskNum;
		return preRegisteredTaskCount_;
	}
                
	public synchronized long increaseDelayedTask()
	{
		delayedTaskCount_++;
		return delayedTaskCount_;
	}
    
	public synchronized long increaseCreatedTask()
	{
		createdTaskCount_++;
		return createdTaskCount_;
	}
    
	public synchronized long increaseFinishedTask()
	{
		finishedTaskCount_++;
		return finishedTaskCount_;
	}

	/**
	 * Adds how many tasks one pass moved to the hanged state. checkHangedTask calls this with its
	 * updated-row count.
	 */
	public synchronized long increaseHangedTask(long taskNum)
	{
		hangedTaskCount_ = hangedTaskCount_+taskNum;
		return hangedTaskCount_;
	}
                
    /**
     * registerActivityCount_ is an int. The compound += narrows the long argument, so values
     * outside the int range wrap. The result is widened back to long on return.
     */
    public synchronized long increaseRegisterActivity(long activityNum)
    {
        registerActivityCount_ += activityNum;
        return registerActivityCount_;
    }
    public synchronized long decreaseRegisterActivity()
    {
    	registerActivityCount_--;
        return registerActivityCount_;
    }	
		
	/**
	 * Returns true if the diagram execution is to finish
	 *
	 * @return status true if there aren't activities to execute and the diagram executin is to finish
	 */
	public synchronized boolean checkFinishDiagram()
	{
                // A diagram is finished when every pre-registered task counts as finished, delayed
                // or hanged, and no registered activity is left. Example: 10 pre-registered, 7
                // finished, 2 delayed and 1 hanged gives true, but only if the activity count is
                // 0. The created and registered counts play no part.
                if ( (preRegisteredTaskCount_ == (finishedTaskCount_+delayedTaskCount_+hangedTaskCount_)) && (registerActivityCount_ == 0) )
                {
		Log.getInstance().detail(new StringBuffer().append("Diagram execution finished. ").append("DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(executionDate_).toString());
                    return true;
                }
                else
                    return false;
	}
        
	// ****************************************************************
	//
	// DATABASE ACTIVITY EVENTS CONTROL
	//
	// ****************************************************************
    /**
     * Salvar la información de estado del diagrama. Actualizar estado de  los atributos en la BD
     *
     */
    public synchronized void saveInfo() throws Exception
    {
		// Start time, used only for the elapsed TIME value in the trace.
		long                ms                = System.currentTimeMillis();
		Connection          refConnection     = null;
		PreparedStatement   preparedStatement = null;
		int                 argc              = 0;
		String              updateProgram     = "GcwsDiagramInfo.saveInfo";
                
        refConnection = refPool_.getConnection(DB_PROFILE_NAME, updateProgram);
        // Auto-commit is off, so the update becomes visible only at commit() or is undone by
        // rollback().
        refConnection.setAutoCommit(false);

		try
		{
			// JDBC parameter indexes start at 1. The setX calls below must follow the order of the
			// placeholders in the SQL.
			argc = 1;
			preparedStatement = refConnection.
				prepareStatement(
                "UPDATE GCWS_WORKFLOW_EXECUTION " +
                "SET UPDATE_DATE=SYSDATE,UPDATE_USER=?,UPDATE_PROGRAM=?,PRE_REGISTER_TASK_COUNT=?,CREATED_TASK_COUNT=?," +
                "FINISHED_TASK_COUNT=?,DELAYED_TASK_COUNT=?,HANGED_TASK_COUNT=? " +
                "WHERE PLAN_ID=? AND EXECUTION_DATE=? AND WORKFLOW_ID=?");
			preparedStatement.setLong  (argc++, GcwsWorkFlowServerImp.USER_ID);
			preparedStatement.setString(argc++, updateProgram);
			preparedStatement.setLong  (argc++, preRegisteredTaskCount_);
			preparedStatement.setLong  (argc++, createdTaskCount_);
			preparedStatement.setLong  (argc++, finishedTaskCount_);
			preparedStatement.setLong  (argc++, delayedTaskCount_);
			preparedStatement.setLong  (argc++, hangedTaskCount_);
			preparedStatement.setLong  (argc++, planId_);
			// The value is bound as an SQL DATE and must equal the stored EXECUTION_DATE for the
			// row to match.
			preparedStatement.setDate  (argc++, executionDate_);
			preparedStatement.setLong  (argc++, diagramId_);
			// If no row matches, nothing is written and no error is raised. This method never
			// inserts a row.
			preparedStatement.executeUpdate();
			preparedStatement.close();
            // The commit sits inside the try, so only an update that succeeded is committed.
            refConnection.commit();
            refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
		}
		catch (Exception ex)
		{
		    if (preparedStatement != null)
		        preparedStatement.close();
            refConnection.rollback();
            refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
            // The failure is logged but not rethrown to the caller.
            Log.getInstance().error(GcwsWorkFlow.getErrorMsg(new StringBuffer().append("Can't update diagram execution info. ").append("DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
		}
		
        Log.getInstance().trace(new StringBuffer().append("TIME=").append(Long.valueOf(System.currentTimeMillis() - ms)).append(", ").append("DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(executionDate_).toString());
    }

    /**
     * Borrar todos los trabajos realizados que pertenecen al presente plan bajo las actuales condiciones 
     *
     */
    public synchronized void deleteWorkitems() throws Exception
    {
		long                ms                = System.currentTimeMillis();
		Connection          refConnection     = null;
		PreparedStatement   deleteStatement   = null;
		long                count             = 0L;
		int                 argc              = 0;
		String              updateProgram     = "GcwsDiagramInfo.deleteWorkitems";
        
        refConnection = refPool_.getConnection(DB_PROFILE_NAME, updateProgram);
        refConnection.setAutoCommit(false);

		try
		{
			argc = 1;
			deleteStatement = refConnection.
				prepareStatement(
                "DELETE GCWS_ACTIVITY_EVENT WHERE WORKFLOW_ID=? AND ITEM_STATUS=?");
			deleteStatement.setLong  (argc++, diagramId_);
			// Only events of this diagram with item status WI_FREE are deleted.
			deleteStatement.setLong  (argc++, GcwsWorkFlowSystemConstants.WI_FREE);
			// count stays 0 when the delete fails, so the trace below then reports 0 deleted.
			count = deleteStatement.executeUpdate();
			deleteStatement.close();
            // The commit sits inside the try, so only a delete that succeeded is committed.
            refConnection.commit();
            refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
		}
		catch (Exception ex)
		{
			if (deleteStatement != null) 
				deleteStatement.close();
            refConnection.rollback();
            refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
            Log.getInstance().error(GcwsWorkFlow.getErrorMsg(new StringBuffer().append("Can't delete workitmes. ").append("DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
		}
		
        Log.getInstance().trace(new StringBuffer().append("Deleted ").append(count).append(" workitems. ").append("TIME=").append(System.currentTimeMillis() - ms).append(", ").append("DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(executionDate_).toString());
    }

    /**
     * Actualizar la cola de trabajos con aquellas tareas que están "colgadas" desde hace más tiempo del fijado como límite 
     *
     * @return boolean existen nuevas tareas "colgadas"
     */
    public synchronized boolean checkHangedTask(long time) throws Exception 
    {
		long                ms                = System.currentTimeMillis();
    	StringBuffer        statementString   = new StringBuffer(1024);
		Connection          refConnection     = null;
		Statement           statement         = null;
		String              updateProgram     = "GcwsDiagramInfo.checkHangedTask";
		boolean             retVal            = false;
		int                 hangedTask        = 0; 
		// Cutoff time. Events whose GETTING_DATE is before now minus time milliseconds count as
		// hanged. Example: time = 600000 selects events taken more than ten minutes ago.
		long                refTime           = System.currentTimeMillis()-time;
                
        refConnection = refPool_.getConnection(DB_PROFILE_NAME, updateProgram);
        refConnection.setAutoCommit(false);

        statementString.delete(0, statementString.length());
        // The values are written into the SQL text instead of being bound. USER_ID and
        // updateProgram go inside single quotes.
        statementString.append("UPDATE GCWS_ACTIVITY_EVENT SET UPDATE_DATE=SYSDATE,UPDATE_USER='");
        statementString.append(GcwsWorkFlowServerImp.USER_ID);
        statementString.append("',UPDATE_PROGRAM='");
        statementString.append(updateProgram);
        statementString.append("',ITEM_STATUS=");
        // Moves this diagram's events from item status WI_GET to item status WI_HANG.
        statementString.append(GcwsWorkFlowSystemConstants.WI_HANG);
        statementString.append(" WHERE WORKFLOW_ID=");
        statementString.append(diagramId_);
        statementString.append(" AND ITEM_STATUS=");
        statementString.append(GcwsWorkFlowSystemConstants.WI_GET);
        statementString.append(" AND GETTING_DATE<TO_DATE('");
        // The cutoff is formatted in the JVM default time zone. The TO_DATE mask must stay in step
        // with the pattern of formatter_.
        statementString.append(formatDateTime(new java.util.Date(refTime)));
        statementString.append("','YYYY-MM-DD HH24:MI:SS')");

		try
		{
			statement    = refConnection.createStatement();
			// The number of rows updated is taken as the number of newly hanged tasks.
			hangedTask = statement.executeUpdate(statementString.toString());
			statement.close();
		}
		catch (Exception ex)
		{
			if (statement != null)
				statement.close();
		    refConnection.rollback();
		    refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
            Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg(new StringBuffer().append("Can't update hanged workitem info. ").append("DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
            // The connection is already released and nothing was updated.
            return retVal;
		}
		
		if (hangedTask > 0)
		{
			retVal = true;
			// increaseHangedTask locks the same monitor already held here, and Java monitors are
			// reentrant.
			increaseHangedTask(hangedTask);
		}
		
		refConnection.commit();
		refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
        Log.getInstance().trace(new StringBuffer().append("There are ").append(hangedTask).append(" new hanged tasks. ").append("TIME=").append(System.currentTimeMillis() - ms).append(", ").append("DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(executionDate_).toString());
		return retVal;
    }
	
	// Formateador de la fecha en el formato adecuado para la query de la base de datos.
	private static SimpleDateFormat  formatter_  = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	/**
	 * SimpleDateFormat is not thread-safe. The shared formatter is only used under this
	 * class-level lock.
	 */
	private static synchronized String formatDateTime(java.util.Date date)
	{
		return formatter_.format(date);
	}
}
