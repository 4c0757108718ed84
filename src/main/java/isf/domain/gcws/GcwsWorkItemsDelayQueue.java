/*
 * Copies workflow work items of one diagram into GCWS_RELAY_ACTIVITY_EVENT rows stamped with this
 * queue's diagram id and execution date. addWorkItem writes one item from a given transport string
 * in its own transaction. delayHanged first collects every GCWS_ACTIVITY_EVENT of the diagram
 * whose status is not WI_FREE, then hands each one to moveItem. moveItem copies the item's
 * transport string into a relay row and marks the source WI_FREE in a single transaction.
 * insertItem performs the two-statement write used by both paths without committing, and every
 * failure is turned into a BusinessRuleException through handleBusinessError.
 */
package isf.domain.gcws;

import isf.db.Pool;
import isf.servlets.BusinessRuleException;
import isf.util.log.Log;

import java.io.StringBufferInputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Mantiene una cola con tareas del WorkFlow
 */
public final class GcwsWorkItemsDelayQueue {

  /**
   * Sequence name given to Pool.getSequence to draw the RELAY_ACTIVITY_EVENT_ID of each new row.
   */
  private static final String RELAY_ACTIVITY_EVENT_TABLE_NAME = "isf.persistence.gcws.GcwsRelayActivityEvent";

  /**
   * Resolved once when the class is loaded and shared by every instance.
   */
  private static final String DB_PROFILE_NAME = WorkflowProperties.getDBProfile( );

	/**
	 * Appears only in log messages; diagramId_ is stored as WORKFLOW_ID, and executionDate_ as
	 * RELAY_DATE.
	 */
	private long planId_ = 0L;

	private long diagramId_ = 0L;

  private Date executionDate_ = null;

  private Pool refPool_ = null;

	// The resource bundle
	private ResourceBundle errorBundle_ = null;

  private GcwsDiagram diagram_ = null;


	/**
	 * The bundle is loaded for the default locale; getBundle throws MissingResourceException if it
	 * is not found, so a queue cannot exist without its error messages.
	 */
	public GcwsWorkItemsDelayQueue( long diagramId, long planId, Date executionDate, GcwsDiagram diagram )
	 throws BusinessRuleException, Exception
  {
      // Cargar la bundle para sacar tratamiento de errores
			errorBundle_ = ResourceBundle.getBundle( GcwsWorkFlowSystemConstants.BUNDLE_FILE_NAME, Locale.getDefault( ) );

			diagramId_ = diagramId;
			planId_ = planId;
			executionDate_ = executionDate;
      diagram_= diagram;
			refPool_ = Pool.getInstance(  );
	}


	// Añade una tarea a la cola
	public synchronized boolean addWorkItem( GcwsActivityInfo callerActivity, long activityId, GcwsTransportString transportString, long taskId, GcwsDate delayDate )
	 throws BusinessRuleException, Exception
  {
    // Identifies the caller to the pool and is written to the UPDATE_PROGRAM column.
    String updateProgram = "GcwsWorkItemsDelayQueue.addWorkItem";

		Connection refConnection = null;

    // Only null is tested here, so an empty string value is still inserted; a null returns false
    // without touching the database.
    if( transportString != null && transportString.getValue( )!=null)
    {
			try
			{
			refConnection = refPool_.getConnection( DB_PROFILE_NAME, updateProgram );
				// With auto-commit off, the insert and the update of the transport string in
				// insertItem commit or roll back together.
				refConnection.setAutoCommit( false );



        // The relay row's date is executionDate_ and its workflow is diagramId_; taskId appears
        // only in the log messages.
        insertItem(updateProgram, activityId, transportString.getValue( ), refConnection);
				refConnection.commit();
			}
			catch ( Exception ex )
			{
				refConnection.rollback( );

				refPool_.freeConnection( DB_PROFILE_NAME, updateProgram, refConnection );

        Log.getInstance().criticalError( GcwsWorkFlow.getErrorMsg( "Can't create new delay workitm." + " TASK_ID=" + taskId + ", ACTIVITY_ID=" + activityId + ", DIAGRAM_ID=" + diagramId_ + ", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_, ex) );

				// handleBusinessError always throws, so a connection released here, after any
				// failure including the commit's, is not released again below.
				handleBusinessError( ex, GcwsWorkFlowSystemConstants.ERROR_DELAYING_WORK_ITEM );
			}

			// Reached only after a successful commit, so the connection is released exactly once
			// on this path.
			refPool_.freeConnection( DB_PROFILE_NAME, updateProgram, refConnection );

      long now = System.currentTimeMillis();
      Log.getInstance( ).trace( "Task delayed." + " TASK_ID=" + taskId + ", ACTIVITY_ID=" + activityId + ", DIAGRAM_ID=" + diagramId_ + ", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_ + ", NOW=" + now );
      return true;
		}
    else
    {
    	Log.getInstance().error( "Can't create new delay workitm because transport string is null or empty." + " TASK_ID=" + taskId + ", ACTIVITY_ID=" + activityId + ", DIAGRAM_ID=" + diagramId_ + ", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_ );
      return false;
    }
	}

  /**
   * Scans the diagram for items not yet freed and moves each one. Every move commits separately,
   * so a failure stops the loop but leaves the items already moved committed and marked WI_FREE.
   */
  public synchronized void delayHanged( ) throws BusinessRuleException, Exception {
    String updateProgram = "GcwsWorkItemsDelayQueue.delayHanged";

		Connection refConnection = null;

		// Preguntar por las tareas que se van a llevar a expirar
		ResultSet resultSet = null;
		long activityId = 0L;
    long workitemId = 0L;

    // Parallel lists: the same index holds the activity id and the event id of one row.
    Vector activityVector = new Vector();
    Vector workitemVector = new Vector();

		PreparedStatement preparedStatement = null;

		int argc = 0;
		long numItems = 0L;
		try
		{
			// Obtener la transacción para realizar las operaciones
			refConnection = refPool_.getConnection( DB_PROFILE_NAME, updateProgram );

			argc = 1;
			// Excluding WI_FREE makes the method repeatable, because moveItem sets exactly that
			// status, so an item moved once is not picked up again.
			preparedStatement = refConnection.prepareStatement( "SELECT ACTIVITY_ID, ACTIVITY_EVENT_ID FROM GCWS_ACTIVITY_EVENT WHERE WORKFLOW_ID=? AND ITEM_STATUS<>?" );
			preparedStatement.setLong(argc++, diagramId_ );
      		preparedStatement.setLong(argc++, GcwsWorkFlowSystemConstants.WI_FREE );

			resultSet = preparedStatement.executeQuery( );

			while( resultSet.next() )
			{
				activityId = resultSet.getLong( "ACTIVITY_ID" );
        workitemId = resultSet.getLong( "ACTIVITY_EVENT_ID" );

        activityVector.add(new Long(activityId));
        workitemVector.add(new Long(workitemId));
			}
			resultSet.close();
			preparedStatement.close();
		}
		catch( Exception ex )
		{
			if(resultSet != null)
			{
				resultSet.close( );
			}
			if(preparedStatement != null)
			{
				preparedStatement.close( );
			}
			refPool_.freeConnection( DB_PROFILE_NAME, refConnection );

      Log.getInstance().criticalError( GcwsWorkFlow.getErrorMsg( "Can't get old tasks." + " DIAGRAM_ID=" + diagramId_ + ", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_, ex) );
			handleBusinessError( ex, GcwsWorkFlowSystemConstants.ERROR_DELAYING_WORK_ITEM );
		}

		// Ya no necesitamos la transacción
		refPool_.freeConnection( DB_PROFILE_NAME, refConnection );

    try
    {
      numItems = activityVector.size();

      for( int index=0; index < numItems; index++)
      {
        activityId = ((Long)activityVector.elementAt(index)).longValue();
        workitemId = ((Long)workitemVector.elementAt(index)).longValue();

        moveItem( activityId, workitemId );
      }

    }
    catch ( Exception ex )
    {
      // The exception from moveItem, already a BusinessRuleException, is replaced by a new one
      // with the same code; the closing trace log is then skipped.
      handleBusinessError( ex, GcwsWorkFlowSystemConstants.ERROR_DELAYING_WORK_ITEM );
    }

    Log.getInstance( ).trace( "Delayed " + numItems + " old tasks." + " DIAGRAM_ID=" + diagramId_ + ", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_ );


  }

   /**
    * Runs as one transaction: read the transport string, insert the relay row, mark the source
    * WI_FREE, then commit. A missing source row raises a plain Exception, which takes the rollback
    * path.
    */
   private void moveItem( long activityId, long workitemId)
   throws Exception

   {
      String updateProgram = "GcwsWorkItemsDelayQueue.moveItem";

		Connection refConnection = null;

		PreparedStatement preparedStatement = null;

    int argc = 0;

		ResultSet resultSet = null;
    String transportString = null;

		try
		{
			// Obtener la transacción para realizar las operaciones
			refConnection = refPool_.getConnection( DB_PROFILE_NAME, updateProgram );
			refConnection.setAutoCommit( false );

			argc = 1;
			preparedStatement = refConnection.prepareStatement( "SELECT TRANSPORT_STRING FROM GCWS_ACTIVITY_EVENT WHERE ACTIVITY_ID=? AND ACTIVITY_EVENT_ID=?" );
			preparedStatement.setLong(argc++, activityId );
      preparedStatement.setLong(argc++, workitemId );


			resultSet = preparedStatement.executeQuery();

			if (resultSet.next()) {
        transportString = resultSet.getString("TRANSPORT_STRING");
      } else {
        resultSet.close();
          preparedStatement.close();

        throw new Exception();
      }
			resultSet.close();
			preparedStatement.close();

      // Insertar la tarea en la cola de repetición
      if(transportString == null)
      {
        Log.getInstance( ).error( "Can't move old task because transport string is null or empty." + " WORKITEM_ID=" + workitemId + ", ACTIVITY_ID=" + activityId + ", DIAGRAM_ID=" + diagramId_ + ", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_ );
      }
      else
      {
        insertItem(updateProgram, activityId, transportString, refConnection);
			}
			argc = 1;
			// SYSDATE stamps the update with the database server's clock.
			preparedStatement = refConnection.prepareStatement( "UPDATE GCWS_ACTIVITY_EVENT SET UPDATE_DATE=SYSDATE,UPDATE_USER=?,UPDATE_PROGRAM=?,ITEM_STATUS=? WHERE ACTIVITY_ID=? AND ACTIVITY_EVENT_ID=?" );
			preparedStatement.setLong(argc++, GcwsWorkFlowServerImp.USER_ID );
			preparedStatement.setString(argc++, updateProgram );
			preparedStatement.setLong(argc++, GcwsWorkFlowSystemConstants.WI_FREE );
			preparedStatement.setLong(argc++, activityId );
      preparedStatement.setLong(argc++, workitemId );
			preparedStatement.executeUpdate();
			preparedStatement.close();
			refConnection.commit( );
		}
		catch ( Exception ex )
		{
      if(resultSet != null)
			{
				resultSet.close();
			}
			if(preparedStatement != null)
			{
				preparedStatement.close();
			}
			// Undoes both the relay insert and the status change made on this connection.
			refConnection.rollback();
      refPool_.freeConnection( DB_PROFILE_NAME, refConnection );

      Log.getInstance( ).criticalError( GcwsWorkFlow.getErrorMsg( "Can't move old task." + " WORKITEM_ID=" + workitemId + ", ACTIVITY_ID=" + activityId + ", DIAGRAM_ID=" + diagramId_ + ", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_ ,ex) );
			// Always throws, so the release below runs only after the commit succeeded.
			handleBusinessError( ex, GcwsWorkFlowSystemConstants.ERROR_DELAYING_WORK_ITEM );
		}

		refPool_.freeConnection( DB_PROFILE_NAME, refConnection );
		refConnection = null;

      Log.getInstance().trace( "Old task delayed." + " WORKITEM_ID=" + workitemId + ", ACTIVITY_ID=" + activityId + ", DIAGRAM_ID=" + diagramId_ + ", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_ );
   }

  /**
   * The caller owns the connection and the transaction: nothing is committed or released here, and
   * both statements are closed before any exception is rethrown. The sequence value is drawn
   * before the try, so a failure there leaves no statement open.
   */
  private void insertItem(String updateProgram, long activityId, String transportString, Connection refConnection)
  throws Exception
  {
    PreparedStatement preparedStatement = null;
		int argc = 0;

		// Insertar la tarea en la cola de repetición

		long delayWorkItemId = 0L;


			delayWorkItemId = refPool_.getSequence( RELAY_ACTIVITY_EVENT_TABLE_NAME );

    try
    {
      argc = 1;
			// CREATE_DATE, OPTIMIST_LOCK = 1 and RELAY_HOUR = 0 are fixed. The six placeholders
			// are bound in column order as user, program, new id, activity, execution date and
			// diagram, while TRANSPORT_STRING starts as null.
			preparedStatement = refConnection.prepareStatement( "INSERT INTO GCWS_RELAY_ACTIVITY_EVENT (CREATE_DATE,OPTIMIST_LOCK,RELAY_HOUR,UPDATE_USER,UPDATE_PROGRAM,RELAY_ACTIVITY_EVENT_ID,ACTIVITY_ID,RELAY_DATE,WORKFLOW_ID,TRANSPORT_STRING) VALUES (SYSDATE,1,0,?,?,?,?,?,?,null)" );

			preparedStatement.setLong(argc++, GcwsWorkFlowServerImp.USER_ID );
			preparedStatement.setString(argc++, updateProgram );
			preparedStatement.setLong(argc++, delayWorkItemId );
			preparedStatement.setLong(argc++, activityId );
			preparedStatement.setDate(argc++, executionDate_ );
			preparedStatement.setLong(argc++, diagramId_ );

			preparedStatement.executeUpdate();
			preparedStatement.close();
    }
    catch ( Exception ex )
    {
      if ( preparedStatement != null ) preparedStatement.close( );
      throw ex;
    }

    // El transport string se escribe aparte, como stream ASCII
		try
		{
			argc = 1;
			preparedStatement = refConnection.prepareStatement( "UPDATE GCWS_RELAY_ACTIVITY_EVENT SET TRANSPORT_STRING=? WHERE RELAY_ACTIVITY_EVENT_ID=?" );

      // StringBufferInputStream yields only the low byte of each char, so the char count passed as
      // the length matches the number of bytes sent.
      StringBufferInputStream aux = new StringBufferInputStream(transportString);

      preparedStatement.setAsciiStream(argc++, aux, transportString.length());
      preparedStatement.setLong(argc++, delayWorkItemId );

			preparedStatement.executeUpdate();
      preparedStatement.close();
		}
    catch ( Exception ex )
    {
      preparedStatement.close( );
			throw ex;
		}

  }

   //Trata un error relativo al negocio de la aplicación
	private void handleBusinessError( Exception exception, long errorCode )
	 throws BusinessRuleException, Exception
	{
		// Always throws. The message is the bundle entry keyed by the code's decimal text, so -18
		// looks up "-18", and the caught exception is not attached.
		throw new BusinessRuleException( errorBundle_.getString( new Long( errorCode ).toString() ), errorCode );
	}

}
