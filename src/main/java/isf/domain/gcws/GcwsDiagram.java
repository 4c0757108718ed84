/*
 * Runs one execution of a workflow diagram for a plan and execution date. The constructor builds
 * one GcwsActivityQueue per activity row of the diagram, starts a delay queue with its daemon, and
 * starts four timers. After that, callers move a task through registerWorkItem, getWorkItem and
 * freeWorkItem; freeWorkItem picks the next activity from the result and either forwards the task
 * or counts it finished. Task counters live in a GcwsDiagramInfo that is saved on a timer and on
 * stop. The end of the diagram is notified at most once, when the counters show completion or when
 * the idle timer expires.
 */
package isf.domain.gcws;

import isf.db.Pool;
import isf.servlets.BusinessRuleException;
import isf.util.DateConverse;
import isf.util.log.Log;
import isf.xml.DOMHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class GcwsDiagram {
	
	private static final String DB_PROFILE_NAME=WorkflowProperties.getDBProfile();
	
	private long planId_ = 0;
	private long diagramId_ = 0;
	private Date executionDate_ = null;
	
	private GcwsWorkItemsDelayQueue workItemsDelayQueue_ = null;
	private GcwsDelayWorkitemsQueueDaemon delayWorkitemsQueueDaemon_ = null;
	private Pool refPool_=null;
	private ResourceBundle errorBundle_=null;

	/**
	 * Maps activity code (CODE_USER) to activity id; filled by createQueues and read by
	 * getActivityId.
	 */
	private Hashtable activityIdTable_ = null;
	/**
	 * Maps activity id to its GcwsActivityQueue; looking up an id that is not present yields null.
	 */
	private Hashtable activityQueueTable_ = null;
	
	private GcwsTimer idleTimer_ = null;
	private GcwsTimer hangedTimer_ = null;
	private GcwsTimer deleteTimer_ = null;
	private GcwsTimer updateTimer_ = null;
	
	/**
	 * Cleared by the first notifyFinishDiagram call, so every later call returns at once.
	 */
	private boolean performAction_ = true;	

	private GcwsDiagramInfo diagramInfo_ = null;

	/**
	 * Bounds in milliseconds for the update timer: 1000 during the first 60000 after
	 * resetUpdateTimeInterval, and 15000 after that.
	 */
	private final static long MAX_UPDATE_TIME_INTERVAL = 15000;
	private final static long MIN_UPDATE_TIME_INTERVAL = 1000;
	private final static long MIN_INTERVAL_DURATION = 60000;
	
	/**
	 * Static, so these two values are shared by every GcwsDiagram in the class loader; each
	 * constructor call resets them for all diagrams.
	 */
	private static long startTime = 0;
	private static long update_time_interval = 0;
	
	
	public GcwsDiagram(long diagramId, long planId, Date executionDate, boolean restart) 
		throws BusinessRuleException, Exception {
			
			try {
				// Loaded first because handleBusinessError, reached from the catch block, reads it
				// to build the exception message.
				errorBundle_ = ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowBundle", Locale.getDefault());
				
				diagramId_ = diagramId;
				planId_ = planId;
				executionDate_ = executionDate;

				refPool_ = Pool.getInstance();

				activityIdTable_ = new Hashtable();
				activityQueueTable_ = new Hashtable();

				// Created with RUNNING status; the deleteWorkitems and saveInfo calls below, and
				// stop later on, all work through it.
				diagramInfo_ = new GcwsDiagramInfo(diagramId_, planId_, executionDate_, GcwsWorkFlowSystemConstants.RUNNING);					
				createQueues();
								
				// The delay queue and each activity queue receive a java.sql.Date built from the
				// execution date, plus this diagram as a back-reference.
				workItemsDelayQueue_ = new GcwsWorkItemsDelayQueue(diagramId, planId, new java.sql.Date(executionDate.getTime()), this);				

				// Work items are deleted before delayHanged and again after the daemon starts. The
				// counters are then saved once, before any timer runs.
				diagramInfo_.deleteWorkitems();
				workItemsDelayQueue_.delayHanged();

				delayWorkitemsQueueDaemon_ = new GcwsDelayWorkitemsQueueDaemon(diagramId, 
					new GcwsDate(executionDate, 0), this);					
				delayWorkitemsQueueDaemon_.start();
					
				diagramInfo_.deleteWorkitems();
				diagramInfo_.saveInfo();

				// Resets the shared interval so that startUpdateTimer below begins with a 1000 ms
				// period.
				resetUpdateTimeInterval();
					
				startUpdateTimer();
				startDeleteTimer();
				startHangedTimer();
				startIdleTimer();
			}
			catch(Exception ex) {
				Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg ("Can't initialize diagram. DIAGRAM_ID=" + 
					diagramId_ + ", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_, ex));
				
				// Any failure, including the BusinessRuleException from createQueues, is logged
				// and replaced by a BusinessRuleException with code ERROR_INIT_WORKFLOW_SYSTEM, so
				// callers see one code for every init error.
				handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_INIT_WORKFLOW_SYSTEM);
			}
	}





	public static long getMaxUpdateTimeInterval(){
		return MAX_UPDATE_TIME_INTERVAL;
	}

	/**
	 * Restarts the 60000 ms warm-up window and drops the interval back to 1000 ms.
	 */
	public static void resetUpdateTimeInterval(){
		startTime = System.currentTimeMillis();
		update_time_interval = MIN_UPDATE_TIME_INTERVAL;
	}

	/**
	 * Once the interval reaches MAX_UPDATE_TIME_INTERVAL it stays there until
	 * resetUpdateTimeInterval. Example: called 30000 ms after a reset it returns 1000; called at
	 * 75000 ms it returns 15000, and every later call returns 15000 without reading the clock.
	 */
	public static long getUpdateTimeInterval(){
		if (update_time_interval < MAX_UPDATE_TIME_INTERVAL) {
			long now = System.currentTimeMillis();
			if ((now - startTime) < MIN_INTERVAL_DURATION) {
				update_time_interval = MIN_UPDATE_TIME_INTERVAL;
			} else {
				update_time_interval = MAX_UPDATE_TIME_INTERVAL;
			}
		}
		return update_time_interval;
	}


		
	/**
	 * Stops the delay daemon and the four timers, then runs one last cleanup and save. Because the
	 * idle timer is cleared, later restartIdleTimer calls do nothing.
	 */
	public void stop() throws BusinessRuleException, Exception{
		delayWorkitemsQueueDaemon_.stop();
		
		stopIdleTimer();
		stopHangedTimer();
		stopDeleteTimer();
		stopUpdateTimer();

		diagramInfo_.deleteWorkitems();
		// Passes 0 where the hanged timer passes HANGED_TIME_OUT.
		diagramInfo_.checkHangedTask(0);
		diagramInfo_.saveInfo();
		
		// The status is set after saveInfo, so the save above is written before FINISHED is
		// applied.
		diagramInfo_.setStatus(GcwsWorkFlowSystemConstants.FINISHED);		
	}

	
	public int getStatus(){
		return diagramInfo_.getStatus();
	}
	
	
	/**
	 * Raises the register-activity counter by numActivities; each preregisterTask call that passes
	 * its check lowers it by one.
	 */
	public void registerCount(long numActivities) {
		diagramInfo_.increaseRegisterActivity(numActivities);
	}
	
	
	/**
	 * Synchronized on this diagram, like the timer methods, so counter updates and idle-timer
	 * restarts from concurrent callers do not interleave.
	 */
	public synchronized void preregisterTask(GcwsActivityInfo callerActivity, long numTask) 
		throws BusinessRuleException, Exception {
			// Callers from the delay queue skip the plan and date check. Any other caller whose
			// plan or execution date differs is logged and ignored, and no counter changes.
			if(!callerActivity.getIsDelayQueue()){
				if((planId_ != callerActivity.getPlanId()) || (!executionDate_.equals(callerActivity.getExecutionDate()))){
					Log.getInstance().error("Wrong plan or execution date in caller activity. DIAGRAM_ID=" + diagramId_ + 
						", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_);
					
				    return;
				}
			}		
					
			diagramInfo_.decreaseRegisterActivity();
			
			// A call with numTask 0 or less still lowers the register-activity counter, but it
			// adds no tasks and leaves the idle timer alone.
			if(numTask > 0){
				diagramInfo_.increasePreRegisteredTask(numTask);				
				restartIdleTimer();
			}
			
			Log.getInstance().trace("Pre-registered " + numTask + " tasks. ACTIVITY_CODE=" + 
				callerActivity.getActivityCode() + ", DIAGRAM_ID=" +
				diagramId_ + ", PLAN_ID=" + planId_ + 
				", EXECUTION_DATE=" + executionDate_);
	}	
	
	
	
	/**
	 * Returns true when the item was queued. A non-null executionTimeDate sends the item to the
	 * delay queue with its taskId unchanged; otherwise it goes straight to the target activity's
	 * queue.
	 */
	public boolean registerWorkItem(GcwsActivityInfo callerActivity, long targetActivityId, 
		GcwsTransportString transportString, GcwsDate executionTimeDate, boolean preRegisteredTask, long taskId) 
		throws BusinessRuleException, Exception{
			GcwsActivityQueue queue = null;
			boolean retVal = false;
			String method = "GcwsDiagram.registerWorkItem";			
			boolean newTask = false;
			
			if(!callerActivity.getIsDelayQueue()){
				if((planId_ != callerActivity.getPlanId()) || (!executionDate_.equals(callerActivity.getExecutionDate()))){
					Log.getInstance().error("Wrong plan or execution date in caller activity. DIAGRAM_ID=" + diagramId_ + 
						", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_);
					
				    return false;
				}
			}		
			
			// A null transport string, or one holding a null value, is rejected before any counter
			// changes.
			if((transportString == null) || (transportString.getValue() == null)){
				Log.getInstance().error("Cann't create new workitem because transport string is null or empty. TARGET_QUEUE_ID=" + 
					targetActivityId + ", DIAGRAM_ID=" + diagramId_ + ", PLAN_ID=" + planId_ + 
					", EXECUTION_DATE=" + executionDate_);
					
				return false;
			}
						
			// A delayed item is counted as delayed and reported as accepted at once.
			if(executionTimeDate != null){				
				workItemsDelayQueue_.addWorkItem(callerActivity, targetActivityId, transportString, taskId, executionTimeDate);
				diagramInfo_.increaseDelayedTask();
				retVal = true;
			}
			else{
				// targetActivityId is an activity id, not a code, so it is looked up directly in
				// activityQueueTable_.
				queue = (GcwsActivityQueue)activityQueueTable_.get(new Long(targetActivityId));
						
				// NULL_IDENTIFIER means a new task. It gets its id from the created-task counter, and is
				// counted as pre-registered here unless the caller already did so.
				if(taskId == GcwsWorkItem.NULL_IDENTIFIER){
					taskId = diagramInfo_.increaseCreatedTask();
										
					if(!preRegisteredTask){
						diagramInfo_.increasePreRegisteredTask();						
					}
					
					newTask = true;	
				}
		
				if(GcwsWorkFlowSystemConstants.isNeedAddTraceInfo()){			
					addTaskInfoToTransportString(callerActivity, queue.getActivityCode(), transportString, taskId, newTask);
				}	
				
				// REGISTER_EVENT_REQUEST adds a work item to the target queue.
				retVal = queue.addRequest(GcwsWorkFlowSystemConstants.REGISTER_EVENT_REQUEST, callerActivity, transportString, taskId, null);
			}
				
			// !!! TIMERS . Reiniciar aqui el timer dan ao resto da aplicacion
			if(retVal){
				restartIdleTimer();
			}
			
			return retVal;
	}

	
	
	/**
	 * Parses the transport XML, records where the task has been, and writes the serialized
	 * document back into transportString. targetActivityCode receives the target queue's activity
	 * code.
	 */
	private void addTaskInfoToTransportString(GcwsActivityInfo callerActivity, long targetActivityCode, 
		GcwsTransportString transportString, long taskId, boolean newExecution) {
			StringBuffer executionInfo = new StringBuffer(1024), taskInfo = new StringBuffer(1024);
			Date now = new Date();
			Node taskExecutionInfoNode = null, newExecutionNode = null;
			
			Document xmlDocument = DOMHelper.stringToDOM(transportString.getValue());
			
			taskExecutionInfoNode  = 
				DOMHelper.getNodeByKey(xmlDocument, "WF_TASK_EXECUTION_INFO");
			
			// A document without WF_TASK_EXECUTION_INFO gets one created under its content node.
			if(taskExecutionInfoNode == null){				
				Node contentNode = DOMHelper.getNodeByKey(xmlDocument, "content");
				
				taskExecutionInfoNode = DOMHelper.insertNewChildElement(contentNode, 
                                                              "WF_TASK_EXECUTION_INFO", null); 
                                                              
			}
			
			if(newExecution){
				// the task information must be modified if is a new task execution
				// message to send: <WF_EXECUTION_INFO PLAN_ID=".." EXECUTION_DATE=".." TASK_ID=".." />
			
				Node oldExecutionNode = 
					DOMHelper.getNodeByKeyFromNode("WF_EXECUTION_INFO", taskExecutionInfoNode);
				
				// For a new execution the previous WF_EXECUTION_INFO is moved, not copied, into
				// WF_TASK_HIST, and that element is created on first use. The history therefore
				// keeps one entry per earlier execution.
				if(oldExecutionNode != null) {
					oldExecutionNode = taskExecutionInfoNode.removeChild(oldExecutionNode);

					Node taskHistNode = 
						DOMHelper.getNodeByKeyFromNode("WF_TASK_HIST", taskExecutionInfoNode);
					
					if(taskHistNode == null){
						taskHistNode = DOMHelper.insertNewChildElement(taskExecutionInfoNode, 
                                                         "WF_TASK_HIST", null);	
					}

					taskHistNode.appendChild(oldExecutionNode);
				}
																																		
				executionInfo.append("<");
				executionInfo.append("WF_EXECUTION_INFO");
				executionInfo.append(" PLAN_ID=\""); 
				executionInfo.append(planId_); 
				executionInfo.append("\" EXECUTION_DATE=\""); 
				executionInfo.append(DateConverse.dateToString(executionDate_));
				executionInfo.append("\" TASK_ID=\""); 
				executionInfo.append(taskId); 
				executionInfo.append("\" />");
				
				DOMHelper.cloneStringDOMIntoNode(executionInfo.toString(), taskExecutionInfoNode);				
			}
			
			// message to send: 
			// <WF_TASK_INFO QUEUE_FROM=".." QUEUE_TO=".." REGISTER_TIME="ddMMyyhhmmss"  />
			
			newExecutionNode = DOMHelper.getNodeByKeyFromNode("WF_EXECUTION_INFO", 
                                                                  taskExecutionInfoNode);
			// Each call appends one WF_TASK_INFO. For example, forwarding from activity code 10 to
			// 20 adds QUEUE_FROM="10" QUEUE_TO="20"; callers from the delay queue write
			// QUEUE_FROM="DELAY" instead.
			taskInfo.append("<");
			taskInfo.append("WF_TASK_INFO");
			taskInfo.append(" QUEUE_FROM=\""); 
			
			if(callerActivity.getIsDelayQueue()){
				taskInfo.append("DELAY"); 
			}
			else{
				taskInfo.append(callerActivity.getActivityCode());
			}				
									
			taskInfo.append("\" QUEUE_TO=\""); 
			taskInfo.append(targetActivityCode); 
			taskInfo.append("\" REGISTER_TIME=\"");
			taskInfo.append(DateConverse.dateToString_ddMMyyhhmmss(now));
			taskInfo.append("\" />");
													
			DOMHelper.cloneStringDOMIntoNode(taskInfo.toString(), newExecutionNode);				
		
			// The modified DOM replaces the caller's string in place, so the queue receives the
			// annotated XML.
			String newTransportStr = DOMHelper.getDocumentXML(xmlDocument);
			transportString.setValue(newTransportStr);				
	}
	
		
	/**
	 * Returns null when the caller's plan or execution date does not match; otherwise it returns a
	 * work item, which is the placeholder below when nothing was fetched. Unlike the other entry
	 * points, callers from the delay queue get no exemption from this check.
	 */
	public GcwsWorkItem getWorkItem(GcwsActivityInfo callerActivity) 
		throws BusinessRuleException, Exception{
			GcwsActivityQueue queue = null;
			boolean retVal = false;
			long activityId = 0;
			GcwsWorkItem workItem = null;
			String method = "GcwsDiagram.getWorkItem";			

			if((planId_ != callerActivity.getPlanId()) || (!executionDate_.equals(callerActivity.getExecutionDate()))){
				Log.getInstance().error("Wrong plan or execution date in caller activity. DIAGRAM_ID=" + diagramId_ + 
					", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_);
				
			    return null;
			}
	
			// An unknown activity code maps to id 0 through getActivityId.
			activityId = getActivityId(callerActivity.getActivityCode());
			queue = (GcwsActivityQueue)activityQueueTable_.get(new Long(activityId));
			
			// Placeholder returned as is, with NULL_IDENTIFIER ids and the null transport string,
			// when checkQueue reports nothing available. Callers must test for NULL_IDENTIFIER.
			workItem = new GcwsWorkItem();
			workItem.setWorkItemId(GcwsWorkItem.NULL_IDENTIFIER);
			workItem.setTaskId(GcwsWorkItem.NULL_IDENTIFIER);
			workItem.setTransportString(GcwsWorkItem.NULL_TRANSPORT_STRING);
			
			// The idle timer is restarted only when the GET request reports success, so polling an
			// empty queue lets the diagram time out.
			if(queue.checkQueue()){			
				// GET_EVENT_REQUEST fills workItem.
				retVal = queue.addRequest(GcwsWorkFlowSystemConstants.GET_EVENT_REQUEST, callerActivity, null, GcwsWorkItem.NULL_IDENTIFIER, workItem);		
					
				// !!! TIMERS . Reiniciar aqui el timer dan ao resto da aplicacion
				if(retVal){
					restartIdleTimer();
				}
			}

			return workItem;			
	}
	


	/**
	 * Releases workItem from the caller's queue and routes its task by activityResult. A positive
	 * next id forwards the task and 0 counts it finished. A negative id throws
	 * BusinessRuleException with ERROR_GETTING_NEXT_ACTIVITY before anything is released.
	 */
	public boolean freeWorkItem(GcwsActivityInfo callerActivity, GcwsWorkItem workItem,
		GcwsActivityResult activityResult, GcwsDate executionTimeDate) 						 
		throws BusinessRuleException, Exception{
			boolean retVal = false;
			long activityId = 0, nextActivityId = 0;
			GcwsActivityQueue queue = null;
			String method = "GcwsDiagram.freeWorkItem";			
			
			if((planId_ != callerActivity.getPlanId()) || (!executionDate_.equals(callerActivity.getExecutionDate()))){
				Log.getInstance().error("Wrong plan or execution date in caller activity. DIAGRAM_ID=" + diagramId_ + 
					", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_);
				
			    return false;
			}
			
			activityId = getActivityId(callerActivity.getActivityCode());
			queue = (GcwsActivityQueue)activityQueueTable_.get(new Long(activityId));
			
			nextActivityId = queue.getNextActivity(activityResult.getValue()); 
			
			if(nextActivityId < 0){
				Log.getInstance().error("Can\u00b4t get next activity. RESULT=" + activityResult.getValue() + 
					", ACTIVITY_CODE=" + callerActivity.getActivityCode() + ", ACTIVITY_ID=" + activityId + ", DIAGRAM_ID=" + diagramId_ + 
					", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_);
					
				throw new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_GETTING_NEXT_ACTIVITY).toString()),
					GcwsWorkFlowSystemConstants.ERROR_GETTING_NEXT_ACTIVITY);
			}
				
			// FREE_EVENT_WORK_ITEM_REQUEST releases the item from the current queue before it is
			// forwarded.
			retVal = queue.addRequest(GcwsWorkFlowSystemConstants.FREE_EVENT_WORK_ITEM_REQUEST, callerActivity, null, 
				workItem.getTaskId(), workItem);
			
			// The forwarded task keeps its task id and is registered with preRegisteredTask false.
			// The registration result replaces the FREE result as the return value.
			if(nextActivityId > 0){
				retVal = registerWorkItem(callerActivity, nextActivityId, workItem.getTransportString(), 
					executionTimeDate, false, workItem.getTaskId());				
			}
			else if(nextActivityId == 0){
				// With next id 0 and a non-null executionTimeDate, the task is counted finished
				// and nothing is delayed.
				diagramInfo_.increaseFinishedTask();
			}				
				
			// Completion is checked after a finish and after a delayed forward.
			// notifyFinishDiagram ignores repeats, so several callers reaching this point together
			// cause one notification.
			if((nextActivityId == 0) || (executionTimeDate != null)){
				// if next activity = 0 then finish workflow
				// also checked when the work item was delayed
			
				if(diagramInfo_.checkFinishDiagram()){
					notifyFinishDiagram(GcwsWorkFlowSystemConstants.FINISHED);
				}
			}
	
			// !!! TIMERS . Reiniciar aqui el timer dan ao resto da aplicacion
			if(retVal){
				restartIdleTimer();
			}
			
			return retVal;			
	}

	
	
	/**
	 * Reads every activity of the diagram from GCWS_ACTIVITY and builds one queue per row. A
	 * diagram with no rows leaves both tables empty without error.
	 */
	private void createQueues() 
		throws BusinessRuleException, Exception{
			String updateProgram = "GcwsDiagram.createQueues";
			Connection refConnection = null;
			PreparedStatement preparedStatement = null;
			String preparedStatementSQL;
			int argc = 0;
			ResultSet rs = null;
			long activityId = 0, activityCode = 0;
			int int_indRegister=0;			
			GcwsActivityQueue actQueue  = null;	

			try{
				refConnection = refPool_.getConnection(DB_PROFILE_NAME, updateProgram);
				argc = 1;
				preparedStatementSQL = "SELECT ACTIVITY_ID, CODE_USER FROM GCWS_ACTIVITY WHERE WORKFLOW_ID=?";
				preparedStatement = refConnection.prepareStatement(preparedStatementSQL);			
				preparedStatement.setLong(argc++, diagramId_);
				rs = preparedStatement.executeQuery();
	
				while (rs.next()) {
					int_indRegister++;
					activityId = rs.getLong ("ACTIVITY_ID");
					activityCode = rs.getLong ("CODE_USER");
					
					actQueue = new GcwsActivityQueue(activityId, activityCode, diagramId_, planId_, 
						new java.sql.Date(executionDate_.getTime()), this);
					
					// A repeated CODE_USER overwrites the earlier code-to-id entry, while both
					// queues stay in activityQueueTable_ under their own ids.
					activityIdTable_.put(new Long(activityCode), new Long(activityId));
					activityQueueTable_.put(new Long(activityId), actQueue);								
				}
				
				rs.close();
				preparedStatement.close();				
				refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
			}
			catch (SQLException ex) {
				// On SQLException the result set and statement are closed and the connection is
				// returned before the error is rethrown as ERROR_INIT_WORKFLOW_SYSTEM. The logged
				// ACTIVITY_ID is the last row read, or 0 if no row was read.
				if(rs != null){
					rs.close();
				}
				if(preparedStatement != null){
					preparedStatement.close();
				}
				refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
				
				Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg ("Can't get activity info. ACTIVITY_ID=" + activityId +
					", DIAGRAM_ID=" + diagramId_ + ", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_, ex));
	
				throw new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_INIT_WORKFLOW_SYSTEM).toString()), 
					GcwsWorkFlowSystemConstants.ERROR_INIT_WORKFLOW_SYSTEM);
			}
	}
		
	
	/**
	 * Returns 0 for a code absent from activityIdTable_.
	 */
	public long getActivityId(long activityCode){
		long activityId = 0;
		Long aux  = null;
		
		aux = (Long)activityIdTable_.get(new Long(activityCode));
		
		if(aux != null)	{
			activityId = aux.longValue();
		}		
		
		return activityId;
	}	

	
	
	/**
	 * Always throws. The message is the bundle entry keyed by the code's decimal text; for
	 * example, code 12 reads key "12".
	 */
	private void handleBusinessError(Exception exception, long errorCode) 
		throws BusinessRuleException, Exception {
			
			throw new BusinessRuleException(errorBundle_.getString(new Long(errorCode).toString()), errorCode);									
			
	}
		
	public String getInfo(){
		return "GcwsWorkflow.getInfo. NOT IMPLEMENTED"; 
	}
	
	
	
	/**
	 * FINISHED comes from a normal or hanged-task finish, FINISHED_TIME_OUT from the idle timeout. Returns false
	 * if already notified or if notification failed.
	 */
	private synchronized boolean notifyFinishDiagram(int status){
		if(!performAction_){
			return false;
		}
			
		// Cleared before the notify call, so a failed notification is not retried by later
		// finishes or timer ticks.
		performAction_ = false;
		
		try {
			GcwsWorkFlow.notifyFinishDiagram(diagramId_, status);
			// The idle timer is stopped only after a successful notification.
			stopIdleTimer();
		}
		catch (Exception ex) {
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg ("Can't notify end of execution. " +
				"DIAGRAM_ID=" + diagramId_ + ", STATUS=" + status + ", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + 
				executionDate_, ex));
				
		    return false;
		}
		
		Log.getInstance().trace("End of diagram execution notified. DIAGRAM_ID=" + diagramId_ + 
			", STATUS=" + status + ", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_);

    
      return true;		
	}
	

	
	//*****************************************************************************************************************
	// Timers Managers

	private synchronized void startIdleTimer(){
		if(idleTimer_ == null){
			// The idle timeout ends the diagram with FINISHED_TIME_OUT unless activity restarts the timer
			// first.
			idleTimer_ = new GcwsTimer((int)GcwsWorkFlowServerImp.IDLE_TIME_OUT, new ExecuterIdleTimer());
			idleTimer_.start();
		}
	}

	private synchronized void stopIdleTimer(){
		if(idleTimer_ != null){
			idleTimer_.stop();
			idleTimer_ = null;
		}
	}
	
	/**
	 * Does nothing when the idle timer is not running, so activity after notifyFinishDiagram or
	 * stop never revives it.
	 */
	private synchronized void restartIdleTimer(){
		if(idleTimer_ != null){
			stopIdleTimer();
			startIdleTimer();
		}
	}
		
	private class ExecuterIdleTimer implements ActionListener {
		
		/**
		 * Exceptions are logged here, so none escapes into the timer.
		 */
		public void actionPerformed(ActionEvent event) {
			try{			
				Log.getInstance().trace("Idle time out expired. DIAGRAM_ID=" + diagramId_ + ", PLAN_ID=" + planId_ + 
					", EXECUTION_DATE=" + executionDate_);
				
				notifyFinishDiagram(GcwsWorkFlowSystemConstants.FINISHED_TIME_OUT);
			}
			catch(Exception ex){
				Log.getInstance().error(GcwsWorkFlow.getErrorMsg ("Error in timer execution. DIAGRAM_ID=" + diagramId_ + 
					", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_, ex));
			}
		}
	}


	//	 *****************************************************************************************************************
	private synchronized void startDeleteTimer(){
		// Like the other start methods, this does nothing while a timer already exists.
		if(deleteTimer_ == null){
			deleteTimer_= new GcwsTimer((int)GcwsWorkFlowServerImp.DELETE_TIME_OUT, new ExecuterDeleteTimer());
			deleteTimer_.start();
		}
	}

	private synchronized void stopDeleteTimer(){
		if(deleteTimer_ != null){
			deleteTimer_.stop();
			deleteTimer_ = null;
		}
	}
			
		
	private class ExecuterDeleteTimer implements ActionListener {
		
		/**
		 * Each firing removes work items through diagramInfo_, as the constructor and stop also
		 * do.
		 */
		public void actionPerformed(ActionEvent event) {
			try{			
				diagramInfo_.deleteWorkitems();
			}
			catch(Exception ex){
				Log.getInstance().error(GcwsWorkFlow.getErrorMsg ("Error in timer execution. DIAGRAM_ID=" + diagramId_ + 
					", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_, ex));
			}
		}
	}		



	//*****************************************************************************************************************
	private synchronized void startHangedTimer(){
		if(hangedTimer_ == null){
			hangedTimer_= new GcwsTimer((int)GcwsWorkFlowServerImp.HANGED_TIME_OUT, new ExecuterHangedTimer());
			hangedTimer_.start();
		}
	}

	private synchronized void stopHangedTimer(){
		if(hangedTimer_ != null){
			hangedTimer_.stop();
			hangedTimer_ = null;
		}
	}

	
	
	private class ExecuterHangedTimer implements ActionListener {
		
		public void actionPerformed(ActionEvent event) {
			try{						
				// A finish is notified only when hanged tasks were found and the counters then
				// show the diagram complete.
				if (diagramInfo_.checkHangedTask(GcwsWorkFlowServerImp.HANGED_TIME_OUT)) {
					if (diagramInfo_.checkFinishDiagram()) {
						notifyFinishDiagram(GcwsWorkFlowSystemConstants.FINISHED);
					}
				}
			}
			catch(Exception ex){
				Log.getInstance().error(GcwsWorkFlow.getErrorMsg ("Error in timer execution. DIAGRAM_ID=" + diagramId_ + 
					", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_, ex));
			}
		}
	}		

		
	//*****************************************************************************************************************
	private synchronized void startUpdateTimer(){
		// The period is read from getUpdateTimeInterval when the timer is built, so rebuilding the
		// timer is how the 1000 ms period grows to 15000 ms.
		if(updateTimer_ == null){
			updateTimer_= new GcwsTimer((int)getUpdateTimeInterval() , new ExecuterUpdateTimer());
			updateTimer_.start();
		}
	}

	private synchronized void stopUpdateTimer(){
		if(updateTimer_ != null){
			updateTimer_.stop();
			updateTimer_ = null;
		}
	}

	
	private class ExecuterUpdateTimer implements ActionListener {
		
		public void actionPerformed(ActionEvent event) {
			try{	
				// Reads the static field directly. Once a rebuild has picked up 15000 ms, this
				// branch is skipped and the timer is no longer rebuilt.
				if (update_time_interval < MAX_UPDATE_TIME_INTERVAL) {
					// The timer is rebuilt before the save, so a failed save does not leave it
					// stopped.
					stopUpdateTimer();
					startUpdateTimer();
					diagramInfo_.saveInfo();
				} else {	
					diagramInfo_.saveInfo();
				}
			}
			catch(Exception ex){
				Log.getInstance().error(GcwsWorkFlow.getErrorMsg ("Error in timer execution. DIAGRAM_ID=" + diagramId_ + 
					", PLAN_ID=" + planId_ + ", EXECUTION_DATE=" + executionDate_, ex));
			}
		}
	}		
}
