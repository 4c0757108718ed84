/*
 * Keeps a database-backed first-in, first-out queue of work items for one workflow activity, and
 * maps an activity's result text to the next activity using rules read from GCWS_RULES. Work items
 * are rows in GCWS_ACTIVITY_EVENT, and the queue pointers (FIRST_ITEM, LAST_ITEM,
 * ACTIVITY_SEQUENCE) live in the GCWS_ACTIVITY row, mirrored in memory by firstItem_, lastItem_
 * and activitySequence_, with 0 meaning an empty queue. The constructor loads the rules and resets
 * the pointers. addRequest then sends each call to register (append), get (take the head) or free
 * (mark released). Each of these opens its own pooled connection with autocommit off and passes it
 * to updateQueue, so the row change and the pointer change commit together; on failure it rolls
 * back, logs, and throws through handleBusinessError.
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
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class GcwsActivityQueue {

	/**
	 * Read once when the class loads and shared by every instance; every connection in this class
	 * is taken from and returned to the pool under this profile.
	 */
	private final static String DB_PROFILE_NAME = WorkflowProperties.getDBProfile();
	private long activityId_ = 0;
	private long activityCode_ = 0;
	private long planId_ = 0;
	private long diagramId_ = 0;
	private GcwsDiagram diagram_ = null;
	private java.sql.Date executionDate_ = null;
	private long firstItem_ = 0;
	private long lastItem_ = 0;
	/**
	 * Last work-item id handed out. Registration numbers items consecutively from it, and it is
	 * kept even when the queue empties, so ids keep rising, e.g. 1, 2, 3 and then 4 after the
	 * queue drains.
	 */
	private long activitySequence_ = 0;
	/**
	 * Maps each trimmed RULE_EXPRESSION to its TARGET_ACTIVITY_ID as a Long. It is filled only by
	 * createRules during construction and read only by getNextActivity.
	 */
	private Hashtable rulesTable_ = null;
	private Pool refPool_ = null;
	private ResourceBundle errorBundle_ = null;
	/**
	 * Lock for REGISTER_EVENT_REQUEST and GET_EVENT_REQUEST only. It is a separate monitor from
	 * the one updateQueue synchronizes on.
	 */
	private Object registerAndGetObj_ = new Object();

	/**
	 * Rules are loaded before the queue is touched, so a rules failure throws before any pointer
	 * change. The constructor then writes 0,0,0 to this activity's queue row, so the queue starts
	 * empty and item numbering restarts at 1.
	 */
	public GcwsActivityQueue(long activityId, long activityCode, long diagramId, long planId, java.sql.Date executionDate, GcwsDiagram diagram)
			throws BusinessRuleException, Exception {
		Connection refConnection = null;
		errorBundle_ = ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowBundle", Locale.getDefault());
		activityId_ = activityId;
		activityCode_ = activityCode;
		diagramId_ = diagramId;
		planId_ = planId;
		executionDate_ = executionDate;
		diagram_ = diagram;
		refPool_ = Pool.getInstance();
		rulesTable_ = new Hashtable();
		createRules();
		try {
			refConnection = refPool_.getConnection(DB_PROFILE_NAME);
			refConnection.setAutoCommit(false);
			// Reset runs on a dedicated transaction; on success the in-memory pointers are already
			// zero before the commit below.
			updateQueue(0, 0, 0, GcwsWorkFlowServerImp.USER_ID + "", refConnection);
		} catch (Exception ex) {
			refConnection.rollback();
			refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
			Log.getInstance().criticalError(
					GcwsWorkFlow.getErrorMsg(new StringBuffer().append("Can't clear activity queue. ACTIVITY_CODE=").append(activityCode_).append(
							",  ACTIVITY_ID=").append(activityId_).append(", DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(
							planId_).append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
			// handleBusinessError always throws, so the commit and free after this block run only
			// when the reset succeeded.
			handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_INIT_QUEUE);
		}
		refConnection.commit();
		refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
	}

	public long getActivityCode() {
		return activityCode_;
	}

	// Request types: REGISTER_EVENT_REQUEST registers a work item, GET_EVENT_REQUEST takes the first
	// one, FREE_EVENT_WORK_ITEM_REQUEST releases one.
	public boolean addRequest(int requestType, GcwsActivityInfo callerActivity, GcwsTransportString transportString, long taskId, GcwsWorkItem workItem)
			throws BusinessRuleException, Exception {
		boolean retVal = false;
		// Release is not taken under registerAndGetObj_; it changes only one row's status and
		// never the queue pointers.
		if (requestType == GcwsWorkFlowSystemConstants.FREE_EVENT_WORK_ITEM_REQUEST)
			retVal = freeWorkItem(callerActivity, workItem);
		else
			synchronized (registerAndGetObj_) {
				switch (requestType) {
				case GcwsWorkFlowSystemConstants.REGISTER_EVENT_REQUEST:
					retVal = registerWorkItem(callerActivity, transportString, taskId);
					break;

				case GcwsWorkFlowSystemConstants.GET_EVENT_REQUEST:
					retVal = getWorkItem(callerActivity, workItem);
					break;

				// Any other request type does nothing and returns false.
				default:
					break;
				}
			}
		return retVal;
	}

	/**
	 * Appends one work item: it inserts the row, fills in its transport string, then moves
	 * LAST_ITEM and ACTIVITY_SEQUENCE to the new id, all on one transaction. It returns true, or
	 * throws BusinessRuleException if any step fails.
	 */
	private boolean registerWorkItem(GcwsActivityInfo callerActivity, GcwsTransportString transportString, long taskId) throws BusinessRuleException,
			Exception {
		long ms = System.currentTimeMillis();
		Connection refConnection = null;
		PreparedStatement preparedStatement = null;
		StringBufferInputStream aux = null;
		int argc = 0;
		// Must be computed while the caller holds registerAndGetObj_; the id is final only once
		// updateQueue stores it as activitySequence_.
		long newActivitySequence = activitySequence_ + 1;
		String updateProgram = "GcwsActivityQueue.registerWorkItem";
		refConnection = refPool_.getConnection(DB_PROFILE_NAME, updateProgram);
		refConnection.setAutoCommit(false);
		try {
			argc = 1;
			preparedStatement = refConnection
					.prepareStatement("INSERT INTO GCWS_ACTIVITY_EVENT (CREATE_DATE,OPTIMIST_LOCK,REGISTER_DATE,UPDATE_USER,UPDATE_PROGRAM,ACTIVITY_ID,ACTIVITY_EVENT_ID,TASK_ID,PLAN_ID,EXECUTION_DATE,WORKFLOW_ID,ITEM_STATUS,TRANSPORT_STRING) VALUES (SYSDATE,1,SYSDATE,?,?,?,?,?,?,?,?,?,' ')");
			preparedStatement.setLong(argc++, GcwsWorkFlowServerImp.USER_ID);
			preparedStatement.setString(argc++, updateProgram);
			preparedStatement.setLong(argc++, activityId_);
			preparedStatement.setLong(argc++, newActivitySequence);
			preparedStatement.setLong(argc++, taskId);
			preparedStatement.setLong(argc++, planId_);
			preparedStatement.setDate(argc++, executionDate_);
			preparedStatement.setLong(argc++, diagramId_);
			preparedStatement.setLong(argc++, GcwsWorkFlowSystemConstants.WI_REG);
			preparedStatement.executeUpdate();
			preparedStatement.close();
		} catch (Exception ex) {
			if (preparedStatement != null)
				preparedStatement.close();
			refConnection.rollback();
			refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
			Log.getInstance().criticalError(
					GcwsWorkFlow.getErrorMsg(new StringBuffer().append("Can't create new workitem. WORKITEM_ID=").append(newActivitySequence).append(
							", ACTIVITY_CODE=").append(activityCode_).append(", ACTIVITY_ID=").append(activityId_).append(", DIAGRAM_ID=").append(
							diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
			handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_REGISTERING_WORKITEM);
		}
		try {
			argc = 1;
			preparedStatement = refConnection
					.prepareStatement("UPDATE GCWS_ACTIVITY_EVENT SET TRANSPORT_STRING=? WHERE ACTIVITY_ID=? AND ACTIVITY_EVENT_ID=?");
			aux = new StringBufferInputStream(transportString.getValue());
			// StringBufferInputStream yields one byte per char (the low eight bits), so the char
			// length given here equals the number of bytes streamed.
			preparedStatement.setAsciiStream(argc++, aux, transportString.getValue().length());
			preparedStatement.setLong(argc++, activityId_);
			preparedStatement.setLong(argc++, newActivitySequence);
			preparedStatement.executeUpdate();
			preparedStatement.close();
		} catch (Exception ex) {
			preparedStatement.close();
			refConnection.rollback();
			refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
			Log.getInstance().criticalError(
					GcwsWorkFlow.getErrorMsg(new StringBuffer().append("Can't update workitem info. WORKITEM_ID=").append(newActivitySequence).append(
							", ACTIVITY_CODE=").append(activityCode_).append(", ACTIVITY_ID=").append(activityId_).append(", DIAGRAM_ID=").append(
							diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
			handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_REGISTERING_WORKITEM);
		}
		try {
			// Empty queue: the new item becomes both head and tail, e.g. sequence 0 gives first=1,
			// last=1, seq=1. Otherwise the head stays and only the tail moves, e.g. first=1,
			// last=1 becomes first=1, last=2, seq=2.
			if (firstItem_ == 0)
				updateQueue(newActivitySequence, newActivitySequence, newActivitySequence, GcwsWorkFlowServerImp.USER_ID + "", refConnection);
			else
				updateQueue(firstItem_, newActivitySequence, newActivitySequence, GcwsWorkFlowServerImp.USER_ID + "", refConnection);
		} catch (Exception ex) {
			refConnection.rollback();
			refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
			Log.getInstance().criticalError(
					GcwsWorkFlow.getErrorMsg(new StringBuffer().append("Can't update activity queue info.  ACTIVITY_CODE=").append(activityCode_).append(
							", ACTIVITY_ID=").append(activityId_).append(", DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(planId_)
							.append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
			handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_REGISTERING_WORKITEM);
		}
		// Reached only if all three steps succeeded, because each failure path ends in
		// handleBusinessError, which throws.
		refConnection.commit();
		refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
		long now = System.currentTimeMillis();
		Log.getInstance().trace(
				new StringBuffer().append("New workitem registered. TIME=").append(now - ms).append(", WORKITEM_ID=").append(newActivitySequence)
						.append(", TASK_ID=").append(taskId).append(", ACTIVITY_CODE=").append(activityCode_).append(", ACTIVITY_ID=")
						.append(activityId_).append(", DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(planId_).append(
								", EXECUTION_DATE=").append(executionDate_).append(", NOW=").append(now).toString());
		return true;
	}

	/**
	 * Takes the head item: it reads its task id and transport string, marks its row WI_GET, and
	 * advances FIRST_ITEM, all on one transaction. Results go into the caller's workItem, and the
	 * return value says whether an item was taken.
	 */
	private boolean getWorkItem(GcwsActivityInfo callerActivity, GcwsWorkItem workItem) throws BusinessRuleException, Exception {
		long ms = System.currentTimeMillis();
		PreparedStatement preparedStatement = null;
		int argc = 0;
		Connection refConnection = null;
		ResultSet resultSet = null;
		String updateProgram = "GcwsActivityQueue.getWorkItem";
		long workItemId = 0;
		long taskId = 0;
		String transportString = new String();
		// Empty queue is a normal outcome: it returns false without opening a connection, and
		// workItem is left untouched.
		if (firstItem_ == 0) {
			long now = System.currentTimeMillis();
			Log.getInstance().trace(
					new StringBuffer().append("There aren't workitems in queue. TIME=").append(System.currentTimeMillis() - ms).append(
							", ACTIVITY_CODE=").append(activityCode_).append(", ACTIVITY_ID=").append(activityId_).append(", DIAGRAM_ID=").append(
							diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(executionDate_).append(", NOW=").append(
							now).toString());
			return false;
		}
		refConnection = refPool_.getConnection(DB_PROFILE_NAME, updateProgram);
		refConnection.setAutoCommit(false);
		workItemId = firstItem_;
		try {
			argc = 1;
			preparedStatement = refConnection
					.prepareStatement("SELECT TASK_ID,TRANSPORT_STRING FROM GCWS_ACTIVITY_EVENT WHERE ACTIVITY_ID=? AND ACTIVITY_EVENT_ID=?");
			preparedStatement.setLong(argc++, activityId_);
			preparedStatement.setLong(argc++, workItemId);
			resultSet = preparedStatement.executeQuery();
			if (resultSet.next()) {
				taskId = resultSet.getLong("TASK_ID");
				transportString = resultSet.getString("TRANSPORT_STRING");
			} else {
				// A missing row for the head id goes to the catch below and is reported as
				// ERROR_GETTING_WORKITEM. No rollback is needed there because nothing has been
				// written yet.
				throw new Exception();
			}
			resultSet.close();
			preparedStatement.close();
		} catch (Exception ex) {
			if (resultSet != null)
				resultSet.close();
			if (preparedStatement != null)
				preparedStatement.close();
			refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
			Log.getInstance().criticalError(
					GcwsWorkFlow.getErrorMsg(new StringBuffer().append("Can't get workitem info. WORKITEM_ID=").append(workItemId).append(
							", ACTIVITY_CODE=").append(activityCode_).append(", ACTIVITY_ID=").append(activityId_).append(", DIAGRAM_ID=").append(
							diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
			handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_GETTING_WORKITEM);
		}
		try {
			argc = 1;
			preparedStatement = refConnection
					.prepareStatement("UPDATE GCWS_ACTIVITY_EVENT SET UPDATE_DATE=SYSDATE, UPDATE_USER=?, UPDATE_PROGRAM=?, GETTING_DATE=SYSDATE, ITEM_STATUS=? WHERE ACTIVITY_ID=? AND ACTIVITY_EVENT_ID=?");
			preparedStatement.setLong(argc++, GcwsWorkFlowServerImp.USER_ID);
			preparedStatement.setString(argc++, updateProgram);
			// The taken item is marked WI_GET; registration writes WI_REG and release writes WI_FREE.
			preparedStatement.setLong(argc++, GcwsWorkFlowSystemConstants.WI_GET);
			preparedStatement.setLong(argc++, activityId_);
			preparedStatement.setLong(argc++, workItemId);
			preparedStatement.executeUpdate();
			preparedStatement.close();
		} catch (Exception ex) {
			preparedStatement.close();
			refConnection.rollback();
			refPool_.freeConnection(refConnection);
			Log.getInstance().criticalError(
					GcwsWorkFlow.getErrorMsg(new StringBuffer().append("Can't update workitem info. WORKITEM_ID=").append(workItemId).append(
							", ACTIVITY_CODE=").append(activityCode_).append(", ACTIVITY_ID=").append(activityId_).append(", DIAGRAM_ID=").append(
							diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
			handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_GETTING_WORKITEM);
		}
		try {
			// Taking the only item empties the queue but keeps activitySequence_, e.g. first=3,
			// last=3, seq=3 becomes 0, 0, 3, and the next registration gets id 4.
			if (firstItem_ == lastItem_)
				updateQueue(0, 0, activitySequence_, GcwsWorkFlowServerImp.USER_ID + "", refConnection);
			else
				updateQueue(firstItem_ + 1, lastItem_, activitySequence_, GcwsWorkFlowServerImp.USER_ID + "", refConnection);
		} catch (Exception ex) {
			refConnection.rollback();
			refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
			Log.getInstance().criticalError(
					GcwsWorkFlow.getErrorMsg(new StringBuffer().append("Can't update activity queue info. ACTIVITY_CODE=").append(activityCode_).append(
							", ACTIVITY_ID=").append(activityId_).append(", DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(planId_)
							.append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
			handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_GETTING_WORKITEM);
		}
		refConnection.commit();
		refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
		// workItem is filled only after the commit, so on any thrown error the caller's object
		// keeps its previous values.
		workItem.setWorkItemId(workItemId);
		workItem.setTaskId(taskId);
		workItem.setTransportString(new GcwsTransportString(transportString));
		long now = System.currentTimeMillis();
		Log.getInstance().trace(
				new StringBuffer().append("Workitem got. TIME=").append(now - ms).append(", WORKITEM_ID=").append(workItemId).append(", TASK_ID=")
						.append(taskId).append(", ACTIVITY_CODE=").append(activityCode_).append(", ACTIVITY_ID=").append(activityId_).append(
								", DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(
								executionDate_).append(", NOW=").append(now).toString());
		return true;
	}

	/**
	 * Marks the row of the given work item WI_FREE on its own transaction and returns true, or
	 * throws BusinessRuleException. Because the id comes from workItem, the item is expected to
	 * have been filled earlier, as getWorkItem does.
	 */
	private boolean freeWorkItem(GcwsActivityInfo callerActivity, GcwsWorkItem workItem) throws BusinessRuleException, Exception {
		long ms = System.currentTimeMillis();
		PreparedStatement preparedStatement = null;
		int argc = 0;
		Connection refConnection = null;
		long activityEventId = 0;
		String updateProgram = "GcwsActivityQueue.freeWorkItem";
		refConnection = refPool_.getConnection(DB_PROFILE_NAME, updateProgram);
		refConnection.setAutoCommit(false);
		activityEventId = workItem.getWorkItemId();
		try {
			argc = 1;
			preparedStatement = refConnection
					.prepareStatement("UPDATE GCWS_ACTIVITY_EVENT SET UPDATE_DATE=SYSDATE, UPDATE_USER=?, UPDATE_PROGRAM=?, ITEM_STATUS=? WHERE ACTIVITY_ID=? AND ACTIVITY_EVENT_ID=?");
			preparedStatement.setLong(argc++, GcwsWorkFlowServerImp.USER_ID);
			preparedStatement.setString(argc++, updateProgram);
			preparedStatement.setLong(argc++, GcwsWorkFlowSystemConstants.WI_FREE);
			preparedStatement.setLong(argc++, activityId_);
			preparedStatement.setLong(argc++, activityEventId);
			// An id that matches no row updates nothing and raises no error here, so this method
			// still returns true.
			preparedStatement.executeUpdate();
			preparedStatement.close();
		} catch (Exception ex) {
			if (preparedStatement != null)
				preparedStatement.close();
			refConnection.rollback();
			refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
			Log.getInstance().criticalError(
					GcwsWorkFlow.getErrorMsg(new StringBuffer().append("Can't delete workitem. WORKITEM_ID=").append(activityEventId).append(", TASK_ID=")
							.append(workItem.getTaskId()).append(", ACTIVITY_CODE=").append(activityCode_).append(", ACTIVITY_ID=").append(activityId_)
							.append(", DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(
									executionDate_).toString(), ex));
			handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_LIBERATING_WORKITEM);
		}
		refConnection.commit();
		refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
		long now = System.currentTimeMillis();
		Log.getInstance().trace(
				new StringBuffer().append("Workitem released. TIME=").append(now - ms).append(", WORKITEM_ID=").append(activityEventId).append(
						", TASK_ID=").append(workItem.getTaskId()).append(", ACTIVITY_CODE=").append(activityCode_).append(", ACTIVITY_ID=").append(
						activityId_).append(", DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(
						executionDate_).append(", NOW=").append(now).toString());
		return true;
	}

	/**
	 * Turns an activity result into the id of the next activity. "__ERROR__" returns this
	 * activity's own id, so the work stays here. When no rules were loaded it returns 0. A text
	 * with no matching rule returns -1. Otherwise it returns the rule's TARGET_ACTIVITY_ID.
	 * activityResult must not be null, since compareTo is called on it.
	 */
	public long getNextActivity(String activityResult) {
		long nextActivity = 0;
		Long targetActivity = null;
		if (activityResult.compareTo("__ERROR__") == 0)
			return activityId_;
		if (rulesTable_.size() == 0)
			return 0;
		// Keys were trimmed when loaded, so a result with leading or trailing spaces finds no
		// match and yields -1.
		targetActivity = (Long) rulesTable_.get(activityResult);
		if (targetActivity != null)
			nextActivity = targetActivity.longValue();
		else
			nextActivity = -1;
		return nextActivity;
	}

	/**
	 * Loads every GCWS_RULES row whose source is this activity into rulesTable_. It only reads, so
	 * the connection is returned without a commit.
	 */
	private void createRules() throws BusinessRuleException, Exception {
		PreparedStatement preparedStatement = null;
		int argc = 0;
		Connection refConnection = null;
		ResultSet resultSet = null;
		long nextActivity = 0;
		String ruleExpression = new String();
		String updateProgram = "GcwsActivityQueue.createRules";
		refConnection = refPool_.getConnection(DB_PROFILE_NAME, updateProgram);
		refConnection.setAutoCommit(false);
		try {
			argc = 1;
			preparedStatement = refConnection.prepareStatement("SELECT TARGET_ACTIVITY_ID,RULE_EXPRESSION FROM GCWS_RULES WHERE SOURCE_ACTIVITY_ID=?");
			preparedStatement.setLong(argc++, activityId_);
			// The query has no ORDER BY, so if two rows trim to the same expression, the one read
			// last replaces the other and which one wins is not fixed.
			for (resultSet = preparedStatement.executeQuery(); resultSet.next();) {
				ruleExpression = resultSet.getString("RULE_EXPRESSION");
				nextActivity = resultSet.getLong("TARGET_ACTIVITY_ID");
				// A null RULE_EXPRESSION makes trim throw, which the catch reports as
				// ERROR_INIT_QUEUE and which stops construction.
				rulesTable_.put(new String(ruleExpression.trim()), new Long(nextActivity));
			}

			resultSet.close();
			preparedStatement.close();
		} catch (Exception ex) {
			if (resultSet != null)
				resultSet.close();
			if (preparedStatement != null)
				preparedStatement.close();
			refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
			Log.getInstance().criticalError(
					GcwsWorkFlow.getErrorMsg(new StringBuffer().append("Can't get rules info. ACTIVITY_CODE=").append(activityCode_).append(
							", ACTIVITY_ID=").append(activityId_).append(", DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(planId_)
							.append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
			handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_INIT_QUEUE);
		}
		refPool_.freeConnection(DB_PROFILE_NAME, refConnection);
	}

	// Always throws; the message is looked up in the bundle by error code.
	private void handleBusinessError(Exception exception, long errorCode) throws BusinessRuleException, Exception {
		// The error code, as a decimal string, is the key into GcwsWorkFlowBundle, and the
		// original exception is not passed on. A code missing from the bundle makes getString
		// throw MissingResourceException instead.
		throw new BusinessRuleException(errorBundle_.getString((new Long(errorCode)).toString()), errorCode);
	}

	// Persists the queue pointers on the given connection and then mirrors them in memory.
	public synchronized void updateQueue(long firstItem, long lastItem, long activitySequence, String updateUser, Connection refConnection) throws Exception {
		String method = "GcwsActivityQueue.updateQueue";
		PreparedStatement preparedStatement = null;
		int argc = 0;
		try {
			argc = 1;
			preparedStatement = refConnection
					.prepareStatement("UPDATE GCWS_ACTIVITY SET UPDATE_DATE=SYSDATE, UPDATE_USER=?, UPDATE_PROGRAM=?, FIRST_ITEM=?, LAST_ITEM=?, ACTIVITY_SEQUENCE=? WHERE ACTIVITY_ID=?");
			preparedStatement.setString(argc++, updateUser);
			preparedStatement.setString(argc++, method);
			preparedStatement.setLong(argc++, firstItem);
			preparedStatement.setLong(argc++, lastItem);
			preparedStatement.setLong(argc++, activitySequence);
			preparedStatement.setLong(argc++, activityId_);
			preparedStatement.executeUpdate();
		} catch (Exception ex) {
			if (preparedStatement != null)
				preparedStatement.close();
			Log.getInstance().criticalError(
					GcwsWorkFlow.getErrorMsg(new StringBuffer().append("Can't update activity info. ACTIVITY_CODE=").append(activityCode_).append(
							", DIAGRAM_ID=").append(diagramId_).append(", PLAN_ID=").append(planId_).append(", EXECUTION_DATE=").append(executionDate_)
							.toString(), ex));
			// The original exception is rethrown unwrapped, and the in-memory pointers stay as
			// they were, because the assignments below run only after executeUpdate succeeds.
			throw ex;
		}
		preparedStatement.close();
		// These assignments happen before the caller commits, so between here and the commit the
		// memory already shows the new pointers.
		firstItem_ = firstItem;
		lastItem_ = lastItem;
		activitySequence_ = activitySequence;
	}

	/**
	 * True when at least one item is waiting. It reads the in-memory head pointer without any
	 * lock.
	 */
	public boolean checkQueue() {
		return firstItem_ != 0;
	}
}
