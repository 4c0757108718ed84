/*
 * Maintains workflow diagrams that are stored twice: a design copy that users edit and a
 * production copy that shares its identifiers. execute picks one of three operations by the
 * request's method name. setDesignScheme saves an edited diagram into the design tables by
 * detaching activities, deleting rules, storing activities and then inserting rules;
 * passDesignSchemeToProduction copies a design workflow onto the production workflow with the same
 * id; setDesignSchemeWithProduction overwrites the design copy from production. Each operation
 * uses one pooled connection with auto-commit off, commits once at its end and rolls back when an
 * exception is thrown, reporting database errors as ERROR_DB. Error messages come from a resource
 * bundle keyed by the numeric error code written as text.
 */
package isf.domain.gcws;

import isf.db.Pool;
import isf.persistence.gcwm.GcwmActivityPlan;
import isf.persistence.gcws.GcwsActivity;
import isf.persistence.gcws.GcwsActivityDesign;
import isf.persistence.gcws.GcwsActivityEvent;
import isf.persistence.gcws.GcwsRelayActivityEvent;
import isf.persistence.gcws.GcwsRules;
import isf.persistence.gcws.GcwsRulesDesign;
import isf.persistence.gcws.GcwsTask;
import isf.persistence.gcws.GcwsWorkflow;
import isf.persistence.gcws.GcwsWorkflowDesign;
import isf.servlets.BusinessRuleException;
import isf.servlets.Country;
import isf.servlets.Language;
import isf.servlets.Method;
import isf.servlets.Request;
import isf.servlets.Result;
import isf.servlets.Service;
import isf.servlets.User;
import isf.servlets.gcws.RequestSetDesignSchemeWithProduction;
import isf.servlets.gcws.RequestWfMntPassScheme;
import isf.servlets.gcws.RequestWfMntSetScheme;
import isf.servlets.gcws.ResultPassDesignSchemeToProductionDOMImp;
import isf.servlets.gcws.ResultSetDesignSchemeDOMImp;
import isf.servlets.gcws.ResultSetDesignSchemeWithProductionDOMImp;
import isf.util.Tracer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

/**
 * GcwsWorkFlowMaintenance
 * <p>
 * This class implements the operations that maintain the classes involved in workflow
 * diagrams.
 */
public final class GcwsWorkFlowMaintenance implements Service {
	/**
	 * Connection-pool profile, read once when the class loads and passed to every getConnection
	 * and freeConnection call, so a connection is always returned to the profile it came from.
	 */
	private static final String DB_PROFILE_NAME = WorkflowProperties
			.getDBProfile();
	/**
	 * Method names that execute matches exactly, since compareTo must return 0, so case matters;
	 * each name selects one operation and the request subclass that the request is cast to.
	 */
	private static final String SET_DESIGN_SCHEME_METHOD_NAME = "setDesignScheme";
	private static final String PASS_DESIGN_SCHEME_TO_PRODUCTION_METHOD_NAME = "passDesignSchemeToProduction";
	private static final String SET_DESIGN_SCHEME_WITH_PRODUCTION_METHOD_NAME = "setDesignSchemeWithProduction";

	private static final String WORKFLOW_DESIGN_TABLE_NAME = "isf.persistence.gcws.GcwsWorkflowDesign";
	private static final String RULES_DESIGN_TABLE_NAME = "isf.persistence.gcws.GcwsRulesDesign";
	private static final String ACTIVITY_DESIGN_TABLE_NAME = "isf.persistence.gcws.GcwsActivityDesign";
	/**
	 * Value a request puts in an activity's id slot to mark an activity that is not stored yet;
	 * updateActivities then creates the activity with a fresh id.
	 */
	private static final int NO_ID = -1;
	/**
	 * Error codes are negative and double as keys into the error bundle through their decimal
	 * text, so ERROR_NO_WF_ID looks up the key "-3"; the same number is passed to
	 * BusinessRuleException as its code.
	 */
	public static final long ERROR_NO_WF_NAME = -1;
	public static final long ERROR_WRONG_METHOD_NAME = -2;
	public static final long ERROR_NO_WF_ID = -3;
	public static final long ERROR_NO_WF = -4;
	public static final long ERROR_DUPLICATED_CODE = -5;
	public static final long ERROR_DB = -6;
	public static final long ERROR_WORNG_RULE = -7;
	/**
	 * Written to an activity's sequence, first item and last item whenever
	 * passDesignSchemeToProduction inserts or updates a production activity, so both of those
	 * paths start the three counters at zero.
	 */
	private static final int INITIAL_SEQUENCE_VALUE = 0;

	/**
	 * Fetched once in the constructor and used for the progress and error lines that each
	 * operation logs.
	 */
	private Tracer tracer;

	public GcwsWorkFlowMaintenance() {
		super();
		this.tracer = Tracer.getInstance();
	}

	/**
	 * It realizes the maintenance of workflow.
	 * 
	 * @param Request
	 *            rq
	 * @return Result rs
	 * @exception BusinessRuleException
	 *                This exception is raised when a business rule is violated.
	 * @exception Exception
	 *                This exception is raised when an internal IS Framework
	 *                error occurs.
	 */
	public Result execute(Request rq) throws BusinessRuleException, Exception {

		Pool refPool = null;
		ResourceBundle errorBundle = null;
		Language language = null;
		Country country = null;
		Method method = null;
		String methodName = null;
		Result result = null;

		refPool = Pool.getInstance();
		language = rq.getLanguage();
		country = rq.getCountry();
		// The bundle is chosen for each request from the caller's language and country codes, so
		// error text follows the requester's locale; it is loaded before dispatch because the
		// wrong-method branch needs it too.
		errorBundle = ResourceBundle.getBundle(
				"isf.domain.gcws.GcwsWorkFlowMaintenanceBundle", new Locale(
						language.getLanguageCode(), country.getCountryCode()));

		method = rq.getMethod();
		methodName = method.getMethodName();
		// Dispatch on the exact method name; the cast to the matching request subclass happens
		// before the operation runs, so a request of another class fails before any connection is
		// taken.
		if (methodName.compareTo(SET_DESIGN_SCHEME_METHOD_NAME) == 0) {
			result = this.setDesignScheme(refPool, errorBundle,
					(RequestWfMntSetScheme) rq);
		}
		else if (methodName
				.compareTo(PASS_DESIGN_SCHEME_TO_PRODUCTION_METHOD_NAME) == 0) {
			result = this.passDesignSchemeToProduction(refPool, errorBundle,
					(RequestWfMntPassScheme) rq);
		}
		else if (methodName
				.compareTo(SET_DESIGN_SCHEME_WITH_PRODUCTION_METHOD_NAME) == 0) {
			result = this.setDesignSchemeWithProduction(refPool, errorBundle,
					(RequestSetDesignSchemeWithProduction) rq);
		}
		else {
			// An unknown name is logged and rejected with ERROR_WRONG_METHOD_NAME; no database
			// work has been done at this point.
			tracer
					.log(new StringBuffer()
							.append(
									"GcwsWorkFlowMaintenance.execute. ERROR: Wrong method name NAME=")
							.append(methodName).toString());

			throw (new BusinessRuleException(errorBundle.getString(new Long(
					ERROR_WRONG_METHOD_NAME).toString()), ERROR_WRONG_METHOD_NAME));
		}
		return (result);

	} // execute

	/**
	 * Make an a passing of a scheme of design to production. It is assumed that
	 * all the data of workflow scheme are present, but it happens in accord in
	 * simultaneous case the correctness must be guaranteed.
	 * 
	 * @param refPool
	 *            Pool
	 * @param errorBundle
	 *            ResourceBundle
	 * @param rq
	 *            RequestWfMntPassScheme
	 * @return Result
	 * @exception BusinessRuleException
	 *                If a business rule is violado the exception is rised.
	 * @exception Exception
	 *                If an internal error occurs the exception is rised.
	 */
	private Result passDesignSchemeToProduction(Pool refPool,
			ResourceBundle errorBundle, RequestWfMntPassScheme rq)
			throws BusinessRuleException, Exception {
		// workflow
		Long workflowId = null;
		GcwsWorkflowDesign refGcwsWorkflowDesign = null;

		// design
		Vector designActivitiesVector = null;
		Vector designRulesVector = null;
		GcwsActivityDesign refGcwsActivityDesign = null;
		GcwsRulesDesign refGcwsRulesDesign = null;

		// transaction
		GcwsWorkflow refGcwsWorkflow = null;
		Vector activitiesVector = null;
		Vector rulesVector = null;
		GcwsActivity refGcwsActivity = null;
		GcwsRules refGcwsRules = null;

		Vector taskVector = null;
		GcwsTask refGcwsTask = null;
		Vector activityEventVector = null;
		GcwsActivityEvent refGcwsActivityEvent = null;

		Vector delayWorkitemVector = null;
		GcwsRelayActivityEvent refGcwsDelayWorkitem = null;
		Vector activityPlanVector = null;
		GcwmActivityPlan refGcwmActivityPlan = null;

		// db
		Connection refConnection = null;
		String where = null;

		User user = null;
		Method method = null;
		GcwsDate today = null;
		ResultPassDesignSchemeToProductionDOMImp rs = null;
		boolean newWorkflow = false;

		// One timestamp taken at the start stamps every row this pass writes, so all inserted and
		// updated rows carry the same date.
		today = GcwsDate.now(java.util.TimeZone.getDefault(), Locale
				.getDefault());
		user = rq.getUser();
		method = rq.getMethod();

		// The design id is also used as the production WORKFLOW_ID, so both copies of a workflow
		// share one identifier; without it there is nothing to copy, and the method fails before
		// taking a connection.
		workflowId = rq.getDesignWorkflowId();
		if (workflowId == null) {
			tracer
					.log(new StringBuffer()
							.append(
									"GcwsWorkFlowMaintenance.passDesignSchemeToProduction. ERROR: DIAGRAM_ID=NULL")
							.toString());

			throw (new BusinessRuleException(errorBundle.getString(new Long(
					ERROR_NO_WF_ID).toString()), ERROR_NO_WF_ID));
		}

		// Auto-commit is turned off so that every delete, update and insert below forms one
		// transaction, committed only at the end or rolled back by the catch blocks.
		refConnection = refPool.getConnection(DB_PROFILE_NAME);
		// It disables the auto-commit mode for the connection.
		refConnection.setAutoCommit(false);
		try {
			refGcwsWorkflowDesign = GcwsWorkflowDesign.read(refConnection,
					workflowId);
			// Nothing has been written yet, so releasing the connection without a rollback loses
			// no work; setting the reference to null keeps the generic catch block from freeing it
			// a second time.
			if (refGcwsWorkflowDesign == null) {
				tracer
						.log(new StringBuffer()
								.append(
										"GcwsWorkFlowMaintenance.passDesignSchemeToProduction  ERROR: design workflow diagram not found DIAGRAM_ID=")
								.append(workflowId.longValue()).toString());

				refPool.freeConnection(DB_PROFILE_NAME, refConnection);
				refConnection = null;
				throw (new BusinessRuleException(errorBundle.getString(new Long(
						ERROR_NO_WF).toString()), ERROR_NO_WF));
			}
			where = new StringBuffer().append("WORKFLOW_DESIGN_ID = ").append(
					workflowId.longValue()).toString();
			// Design activities and rules are loaded up front; the activity list is consumed as
			// production activities are matched, so later it holds only the design activities that
			// still need a production row.
			designActivitiesVector = GcwsActivityDesign.search(refConnection,
					where, null);
			where = new StringBuffer().append("WORKFLOW_DESIGN_ID = ").append(
					workflowId.longValue()).toString();
			designRulesVector = GcwsRulesDesign.search(refConnection, where,
					null);

			// The production workflow is looked up by the same id; if none exists, everything is
			// created new and the whole delete phase is skipped.
			refGcwsWorkflow = GcwsWorkflow.read(refConnection, workflowId);
			if (refGcwsWorkflow == null) {
				refGcwsWorkflow = new GcwsWorkflow();
				newWorkflow = true;
			}
			else {
				newWorkflow = false;
				// Delete Rules
				where = new StringBuffer().append("WORKFLOW_ID = ").append(
						workflowId.longValue()).toString();
				// Every production rule of the workflow is deleted, even rules between activities
				// that survive, because the full design rule set is inserted again further down;
				// rules name a source and a target activity, so they go before any activity is
				// deleted.
				rulesVector = GcwsRules.search(refConnection, where, null);

				// delete the work flow rules
				int rulesNum = rulesVector.size();
				for (int actRuleInd = 0; actRuleInd < rulesNum; actRuleInd++) {
					refGcwsRules = (GcwsRules) rulesVector.elementAt(actRuleInd);
					refGcwsRules.delete(refConnection);
				} // for


				// delete tasks
				where = new StringBuffer().append("WORKFLOW_ID = ").append(
						workflowId.longValue()).toString();
				// Production tasks and then activity events of the workflow are all deleted,
				// selected only by WORKFLOW_ID.
				taskVector = GcwsTask.search(refConnection, where, null);

				// delete the work flow tasks
				int taskNum = taskVector.size();
				for (int actTaskInd = 0; actTaskInd < taskNum; actTaskInd++) {
					refGcwsTask = (GcwsTask) taskVector.elementAt(actTaskInd);
					refGcwsTask.delete(refConnection);
				} // for


				// delete activity events
				where = new StringBuffer().append("WORKFLOW_ID = ").append(
						workflowId.longValue()).toString();
				activityEventVector = GcwsActivityEvent.search(refConnection,
						where, null);

				// delete the work flow activityEvents
				int activityEventNum = activityEventVector.size();
				for (int actActivityEventInd = 0; actActivityEventInd < activityEventNum; actActivityEventInd++) {
					refGcwsActivityEvent = (GcwsActivityEvent) activityEventVector
							.elementAt(actActivityEventInd);
					refGcwsActivityEvent.delete(refConnection);
				} // for


				// Delete activities
				where = new StringBuffer().append("WORKFLOW_ID = ").append(
						workflowId.longValue()).toString();
				// Each production activity is matched by id against the remaining design
				// activities. A match is updated in place from the design and dropped from both
				// lists. When this loop ends, activitiesVector holds only production activities
				// absent from the design, and designActivitiesVector only design activities absent
				// from production.
				activitiesVector = GcwsActivity.search(refConnection, where,
						null);

				int activitiesNum = activitiesVector.size();
				for (int actActivityInd = 0; actActivityInd < activitiesNum; actActivityInd++) {
					refGcwsActivity = (GcwsActivity) activitiesVector
							.elementAt(actActivityInd);
					long activityId = refGcwsActivity.getActivityId();

					boolean found = false;
					int designActivitiesNum = designActivitiesVector.size();
					for (int actDesignActivityInd = 0; actDesignActivityInd < designActivitiesNum; actDesignActivityInd++) {
						refGcwsActivityDesign = (GcwsActivityDesign) designActivitiesVector
								.elementAt(actDesignActivityInd);
						// The break leaves refGcwsActivityDesign pointing at the matched design
						// row, which the update below copies from; removing that row from the
						// design list keeps it from being inserted again later.
						if (activityId == refGcwsActivityDesign.getActivityId()) {
							found = true;
							designActivitiesVector
									.remove(actDesignActivityInd);
							break;
						}
					} // next actDesignActivityInd

					if (found) {
						// Update the activity
						activitiesVector.remove(actActivityInd);
						// Removing the current element shifts the next one into this index, so the
						// index and the count both step back by one. With production activities A,
						// B, C and only B in the design, B is removed at index 1, the index
						// returns to 0, the loop moves to 1 and reaches C with a count of 2.
						actActivityInd--;
						activitiesNum--;
						// The existing row and its id are kept, so rows keyed by this ACTIVITY_ID,
						// such as relay activity events and activity plans, stay in place; only
						// name, user code, implementation class, audit fields and the three
						// counters are refreshed.
						refGcwsActivity.setUpdateDate(today.getSQLDate());
						refGcwsActivity.setUpdateUser(new StringBuffer()
								.append("").append(user.getId()).toString());
						refGcwsActivity.setUpdateProgram(method
								.getMethodName());
						refGcwsActivity
								.setActivityName(refGcwsActivityDesign
										.getActivityName());
						refGcwsActivity
								.setCodeUser(refGcwsActivityDesign
										.getCodeUser());
						refGcwsActivity
								.setImplementationClass(refGcwsActivityDesign
										.getImplementationClass());
						refGcwsActivity
								.setActivitySequence(INITIAL_SEQUENCE_VALUE);
						refGcwsActivity.setFirstItem(INITIAL_SEQUENCE_VALUE);
						refGcwsActivity.setLastItem(INITIAL_SEQUENCE_VALUE);

						refGcwsActivity.update(refConnection);
					}

				} // next actActivity


				// Second pass: each activity left in the list is not in the design, so its relay
				// activity events and activity plans, selected by ACTIVITY_ID, are deleted first,
				// and then the activity itself.
				activitiesNum = activitiesVector.size();
				for (int actActivityInd = 0; actActivityInd < activitiesNum; actActivityInd++) {
					refGcwsActivity = (GcwsActivity) activitiesVector
							.elementAt(actActivityInd);

					// delete delay workitem
					where = new StringBuffer().append("ACTIVITY_ID = ").append(
							refGcwsActivity.getActivityId()).toString();
					delayWorkitemVector = GcwsRelayActivityEvent.search(
							refConnection, where, null);

					int delayWorkitemNum = delayWorkitemVector.size();
					for (int actDelayWorkitemInd = 0; actDelayWorkitemInd < delayWorkitemNum; actDelayWorkitemInd++) {
						refGcwsDelayWorkitem = (GcwsRelayActivityEvent) delayWorkitemVector
								.elementAt(actDelayWorkitemInd);
						refGcwsDelayWorkitem.delete(refConnection);
					} // for

					// delete activity plan
					where = new StringBuffer().append("ACTIVITY_ID = ")
							.append(refGcwsActivity.getActivityId()).toString();
					activityPlanVector = GcwmActivityPlan.search(refConnection,
							where, null);

					int activityPlanNum = activityPlanVector.size();
					for (int actActivityPlanInd = 0; actActivityPlanInd < activityPlanNum; actActivityPlanInd++) {
						refGcwmActivityPlan = (GcwmActivityPlan) activityPlanVector
								.elementAt(actActivityPlanInd);
						refGcwmActivityPlan.delete(refConnection);
					} // for

					refGcwsActivity.delete(refConnection);
				} // next actActivity

			} // else if(refGcwsWorkflow!=null)


			// The header always takes name, description, developer and version from the design. A
			// new production workflow also gets the design id and a create date and is inserted;
			// an existing one is updated.
			refGcwsWorkflow.setUpdateDate(today.getSQLDate());
			refGcwsWorkflow.setUpdateUser(new StringBuffer().append("").append(
					user.getId()).toString());
			refGcwsWorkflow.setUpdateProgram(method.getMethodName());
			refGcwsWorkflow.setWorkflowName(refGcwsWorkflowDesign
					.getWorkflowName());
			refGcwsWorkflow
					.setDescription(refGcwsWorkflowDesign.getDescription());
			refGcwsWorkflow.setDeveloper(refGcwsWorkflowDesign.getDeveloper());
			refGcwsWorkflow.setVersion(refGcwsWorkflowDesign.getVersion());
			if (newWorkflow) {
				refGcwsWorkflow.setWorkflowId(workflowId);
				refGcwsWorkflow.setCreateDate(today.getSQLDate());
				refGcwsWorkflow.insert(refConnection);
			}
			else {
				refGcwsWorkflow.update(refConnection);
			}

			// insert new activities
			int designActivitiesNum = designActivitiesVector.size();
			// Design activities still in the list have no production counterpart, so each becomes
			// a new production activity with the design activity id. When the workflow was new, no
			// activity was matched, so every design activity arrives here.
			for (int actDesignActivityInd = 0; actDesignActivityInd < designActivitiesNum; actDesignActivityInd++) {
				refGcwsActivityDesign = (GcwsActivityDesign) designActivitiesVector
						.elementAt(actDesignActivityInd);

				refGcwsActivity = new GcwsActivity();
				refGcwsActivity.setCreateDate(today.getSQLDate());
				refGcwsActivity.setUpdateDate(today.getSQLDate());
				refGcwsActivity.setUpdateUser(new StringBuffer().append("")
						.append(user.getId()).toString());
				refGcwsActivity.setUpdateProgram(method.getMethodName());
				refGcwsActivity.setActivityId(refGcwsActivityDesign
						.getActivityId());
				refGcwsActivity.setWorkflowId(workflowId);
				refGcwsActivity.setActivityName(refGcwsActivityDesign
						.getActivityName());
				refGcwsActivity.setCodeUser(refGcwsActivityDesign
						.getCodeUser());
				refGcwsActivity
						.setImplementationClass(refGcwsActivityDesign
								.getImplementationClass());
				refGcwsActivity.setActivitySequence(INITIAL_SEQUENCE_VALUE);
				refGcwsActivity.setFirstItem(INITIAL_SEQUENCE_VALUE);
				refGcwsActivity.setLastItem(INITIAL_SEQUENCE_VALUE);


				refGcwsActivity.insert(refConnection);
			} // for

			// Inserta reglas
			int designRulesNum = designRulesVector.size();
			// Each design rule is inserted with its design rule id and the same source and target
			// activity ids; after the steps above, those ids name production activities with
			// matching ids.
			for (int actDesignRuleInd = 0; actDesignRuleInd < designRulesNum; actDesignRuleInd++) {
				refGcwsRulesDesign = (GcwsRulesDesign) designRulesVector
						.elementAt(actDesignRuleInd);

				refGcwsRules = new GcwsRules();
				refGcwsRules.setRuleId(refGcwsRulesDesign.getRuleId());
				refGcwsRules.setCreateDate(today.getSQLDate());
				refGcwsRules.setUpdateDate(today.getSQLDate());
				refGcwsRules.setUpdateUser(new StringBuffer().append("")
						.append(user.getId()).toString());
				refGcwsRules.setUpdateProgram(method.getMethodName());
				refGcwsRules.setWorkflowId(workflowId);
				refGcwsRules.setSourceActivityId(refGcwsRulesDesign
						.getSourceActivityId());
				refGcwsRules.setTargetActivityId(refGcwsRulesDesign
						.getTargetActivityId());
				refGcwsRules.setRuleExpression(refGcwsRulesDesign
						.getRuleExpression());
				refGcwsRules.insert(refConnection);
			} // for

			// The design row is read again inside the same transaction and stamped with today's
			// date and the production workflow id, so a later failure undoes this step along with
			// the rest.
			refGcwsWorkflowDesign = GcwsWorkflowDesign.read(refConnection,
					workflowId);
			refGcwsWorkflowDesign.setUpdateDate(today.getSQLDate());
			refGcwsWorkflowDesign.setWorkflowId(workflowId);

			refGcwsWorkflowDesign.update(refConnection);


			refConnection.commit();
			refPool.freeConnection(DB_PROFILE_NAME, refConnection);
			refConnection = null;
		}
		catch (SQLException ex) {
			// A database error rolls back the whole pass and is reported as ERROR_DB with a
			// localized message; the original message goes only to the trace log, and the stack
			// trace to standard error.
			ex.printStackTrace();
			refConnection.rollback();
			refPool.freeConnection(DB_PROFILE_NAME, refConnection);
			refConnection = null;
			Tracer.getInstance().log(ex.getMessage());
			throw (new BusinessRuleException(errorBundle.getString(new Long(
					ERROR_DB).toString()), ERROR_DB));
		}
		catch (Exception ex) {
			// A connection already released before the throw is null here.
			if (refConnection != null) {
				refConnection.rollback();
				refPool.freeConnection(DB_PROFILE_NAME, refConnection);
			}
			throw ex;
		}

		// The result carries the method and the production workflow id, which equals the design id
		// that was passed in.
		rs = new ResultPassDesignSchemeToProductionDOMImp();

		rs.setMethod(method);
		rs.setWorkflowId(workflowId);

		tracer.log(new StringBuffer().append(
				"GcwsWorkFlowMaintenance.passDesignSchemeToProduction. OK. WORKFLOW_ID=")
				.append(workflowId).toString());
		return (rs);
	} // passDesignSchemeToProduction

	/**
	 * It realizes the maintenance of workflow.
	 * 
	 * @param refPool
	 *            Pool
	 * @param errorBundle
	 *            ResourceBundle
	 * @param rq
	 *            RequestWfMntSetScheme
	 * @return Result
	 * @exception BusinessRuleException
	 *                It is launched when a business rule is violated.
	 * @exception Exception
	 *                It is launched when an internal error occurs.
	 */
	private Result setDesignScheme(Pool refPool, ResourceBundle errorBundle,
			RequestWfMntSetScheme rq) throws BusinessRuleException, Exception {

		tracer.log(new StringBuffer().append(
				"GcwsWorkFlowMaintenance.setDesignScheme. Begin").toString());

		Connection refConnection = null;

		Long workflowId = null;

		String workflowName = null;
		String workflowDescription = null;
		String workflowDeveloper = null;
		String workflowVersion = null;

		long lon_workflowId = 0;
		boolean isNewWorkflow = false;

		GcwsWorkflowDesign refGcwsWorkflowDesign = null;

		ResultSetDesignSchemeDOMImp result = null;
		Hashtable activityIdsTable = null;

		User user = null;
		Method method = null;
		GcwsDate today = null;

		boolean setScheme = false;

		// A null workflow id means the diagram has never been saved, so a new design workflow with
		// a fresh id is created; otherwise the existing design workflow with that id is rewritten.
		workflowId = rq.getWorkflowId();
		if (workflowId == null)
			isNewWorkflow = true;


		workflowName = rq.getWorkflowName();
		// The name is the only required header field and is checked before a connection is taken,
		// so this failure needs no cleanup; a missing description, developer or version becomes an
		// empty string.
		if (workflowName == null) {
			throw (new BusinessRuleException(errorBundle.getString(new Long(
					ERROR_NO_WF_NAME).toString()), ERROR_NO_WF_NAME));
		}
		workflowDescription = rq.getWorkflowDescription();
		if (workflowDescription == null)
			workflowDescription = "";
		workflowDeveloper = rq.getWorkflowDeveloper();
		if (workflowDeveloper == null)
			workflowDeveloper = "";
		workflowVersion = rq.getWorkflowVersion();
		if (workflowVersion == null)
			workflowVersion = "";

		user = rq.getUser();
		method = rq.getMethod();

		today = GcwsDate.now(java.util.TimeZone.getDefault(), Locale
				.getDefault());
		// One connection with auto-commit off carries the header, activity and rule changes, so a
		// failure in any helper rolls back the whole save.
		refConnection = refPool.getConnection(DB_PROFILE_NAME);
		// It disables the auto-commit mode for the connection.
		refConnection.setAutoCommit(false);

		try {
			if (isNewWorkflow) {
				refGcwsWorkflowDesign = new GcwsWorkflowDesign();
				// newId assigns the identifier before the insert, so lon_workflowId is known and
				// can be handed to updateActivities and insertRules as the owner of the new
				// activities and rules.
				refGcwsWorkflowDesign.newId();
				lon_workflowId = refGcwsWorkflowDesign.getWorkflowDesignId()
						;

				refGcwsWorkflowDesign.setUpdateDate(today.getSQLDate());
				refGcwsWorkflowDesign.setCreateDate(today.getSQLDate());
				refGcwsWorkflowDesign.setUpdateUser(new StringBuffer().append(
						"").append(user.getId()).toString());
				refGcwsWorkflowDesign.setUpdateProgram(method.getMethodName());
				refGcwsWorkflowDesign.setWorkflowName(workflowName);
				if (workflowDescription != null)
					refGcwsWorkflowDesign.setDescription(workflowDescription);
				if (workflowDeveloper != null)
					refGcwsWorkflowDesign.setDeveloper(workflowDeveloper);
				if (workflowVersion != null)
					refGcwsWorkflowDesign.setVersion(workflowVersion);
				setScheme = refGcwsWorkflowDesign.insert(refConnection);
			}
			else {
				// Modify the head of the designated scheme through the identifier WORKFLOW_ID
				lon_workflowId = workflowId.longValue();
				refGcwsWorkflowDesign = GcwsWorkflowDesign.read(refConnection,
						lon_workflowId);
				if (refGcwsWorkflowDesign == null) {
					tracer
							.log(new StringBuffer()
									.append(
											"GcwsWorkFlowMaintenance.setDesignScheme  ERROR: design workflow diagram not found DIAGRAM_ID=")
									.append(workflowId.longValue()).toString());

					// The connection is rolled back and freed by the handlers below
					throw (new BusinessRuleException(errorBundle
							.getString(new Long(ERROR_NO_WF).toString()),
							ERROR_NO_WF));
				}

				refGcwsWorkflowDesign.setWorkflowName(workflowName);

				refGcwsWorkflowDesign.setUpdateDate(today.getSQLDate());
				refGcwsWorkflowDesign.setUpdateUser(new StringBuffer().append(
						"").append(user.getId()).toString());
				refGcwsWorkflowDesign.setUpdateProgram(method.getMethodName());
				if (workflowDescription != null)
					refGcwsWorkflowDesign.setDescription(workflowDescription);
				if (workflowDeveloper != null)
					refGcwsWorkflowDesign.setDeveloper(workflowDeveloper);
				if (workflowVersion != null)
					refGcwsWorkflowDesign.setVersion(workflowVersion);

				setScheme = refGcwsWorkflowDesign.update(refConnection);
				// The old diagram is cleared before the new one is written. Activities are only
				// detached, their WORKFLOW_DESIGN_ID set to null, so ones still in the request
				// keep their ids and are reattached by updateActivities. Rules are deleted
				// outright and rebuilt by insertRules.
				this.deleteWorkflowWithActivitiesRelationsShips(refPool,
						refConnection, workflowId);

				this.deleteWorkflowRules(refPool, refConnection, workflowId);
			}
			// Data Activity are modified in theirs icons and the diagram is
			// refreshed

			activityIdsTable = this.updateActivities(refConnection, rq,
					lon_workflowId, errorBundle);

			// Rules in the request refer to activities only by their diagram-local code, so
			// insertRules needs the code-to-id map that updateActivities returns; activities must
			// therefore be written before rules.
			this.insertRules(refPool, refConnection, rq, lon_workflowId,
					activityIdsTable, errorBundle);

			// Commit only after header, activities and rules are all written; the finally block
			// frees the connection on every path, success or failure.
			refConnection.commit();

		}
		catch (SQLException ex) {
			// Unlike the other two operations, these handlers do not release the connection
			// themselves, because the finally block does it.
			refConnection.rollback();
			Tracer.getInstance().log(ex.getMessage());
			throw (new BusinessRuleException(errorBundle.getString(new Long(
					ERROR_DB).toString()), ERROR_DB));
		}
		catch (Exception ex) {
			refConnection.rollback();
			throw ex;
		}
		finally {
			refPool.freeConnection(DB_PROFILE_NAME, refConnection);
			refConnection = null;
		}

		// lon_workflowId is the new id on a first save and the request id otherwise, so the caller
		// learns the id of a newly created diagram.
		result = new ResultSetDesignSchemeDOMImp();
		result.setMethod(method);
		result.setWFId(lon_workflowId);

		tracer.log(new StringBuffer().append(
				"GcwsWorkFlowMaintenance.setDesignScheme. OK. WORKFLOW_ID=")
				.append(lon_workflowId).toString());
		return result;
	}

	/**
	 * Update the activities of workflow scheme.
	 * 
	 * @param refConnection
	 *            It is the reference for a database connection.
	 * @param rq
	 *            It is the request who contains the raw data of activity.
	 * @param workflowId
	 *            Long It is the identifier of the workflow that have te
	 *            activities updated.
	 * @param errorBundle
	 *            ResourceBundle It is the bundle that translate error codes to
	 *            error messages.
	 * @return Hashtable
	 * @exception Exception
	 * @exception BusinessRuleException
	 * @exception SQLException
	 */
	private Hashtable updateActivities(Connection refConnection,
			RequestWfMntSetScheme rq, long workflowId, ResourceBundle errorBundle)
			throws SQLException, Exception {

		// Return value
		Hashtable activityIdsTable = null;

		// Data activity
		Vector activitiesDataVector = null;
		Vector actActivityData = null;
		// Activity done
		GcwsActivityDesign refGcwsActivityDesign = null;
		String actActivityName = null;

		// activityId is -1 for a new activity.
		long actActivityId = 0;
		long actCodDevelop = 0;
		long actCodeUser = 0;
		String actImplementationClass = null;

		// DB
		String where = null;
		String sort = null;

		// Recorrer actividades
		int activitiesNum = 0;
		// Activities without a workflow scheme
		Vector lonelyActivitiesVector = null;

		User user = null;
		Method method = null;
		GcwsDate today = null;

		today = GcwsDate.now(java.util.TimeZone.getDefault(), Locale
				.getDefault());

		activityIdsTable = new Hashtable();

		// Each element is a Vector for one activity: slot 0 its stored id as a Long or NO_ID, slot
		// 1 its diagram-local code, slot 2 its name, slot 3 its user code and slot 4 its
		// implementation class; the casts below fail if a slot holds another type.
		activitiesDataVector = rq.getActivityNamesList();

		user = rq.getUser();
		method = rq.getMethod();

		activitiesNum = activitiesDataVector.size();
		for (int actActivityInd = 0; actActivityInd < activitiesNum; actActivityInd++) {
			actActivityData = (Vector) activitiesDataVector
					.elementAt(actActivityInd);
			actActivityId = ((Long) actActivityData.elementAt(0)).longValue();
			actCodDevelop = ((Long) actActivityData.elementAt(1)).longValue();
			actActivityName = (String) actActivityData.elementAt(2);
			actCodeUser = ((Long) actActivityData.elementAt(3)).longValue();
			actImplementationClass = (String) actActivityData.elementAt(4);

			// Update or add the activity
			if (actActivityId == NO_ID) {
				// New activity: its user code must not appear on any design activity, since the
				// search has no workflow filter. Earlier entries of this same request are already
				// inserted, so when two new entries share a code, the second one fails.
				Vector activities = null;

				// Look after the new activity code
				activities = GcwsActivityDesign.search(refConnection,
						new StringBuffer().append("CODE_USER=").append(
								actCodeUser).toString(), null);
				if (activities.size() > 0) {
					tracer
							.log(new StringBuffer()
									.append(
											"GcwsWorkFlowMaintenance.updateActivities  ERROR: duplicated activity code ACTIVITY_CODE=")
									.append(actCodeUser).toString());
					// The message appends the offending code to the localized text, for example
					// the bundle text for "-5" followed by " 120".
					throw (new BusinessRuleException(new StringBuffer().append(
							errorBundle.getString(new Long(ERROR_DUPLICATED_CODE)
									.toString())).append(" ").append(
							actCodeUser).toString(), ERROR_DUPLICATED_CODE));
				}


				// newId fills in the identifier, which replaces NO_ID in actActivityId, so the map
				// below records the real id.
				refGcwsActivityDesign = new GcwsActivityDesign();
				refGcwsActivityDesign.newId();
				actActivityId = refGcwsActivityDesign.getActivityId();
				refGcwsActivityDesign.setCreateDate(today.getSQLDate());
				refGcwsActivityDesign.setUpdateDate(today.getSQLDate());
				refGcwsActivityDesign.setUpdateUser(new StringBuffer().append(
						"").append(user.getId()).toString());
				refGcwsActivityDesign.setUpdateProgram(method.getMethodName());
				refGcwsActivityDesign.setActivityName(actActivityName);
				refGcwsActivityDesign.setWorkflowDesignId(workflowId);
				refGcwsActivityDesign.setCodeUser(actCodeUser);
				refGcwsActivityDesign
						.setImplementationClass(actImplementationClass);



				refGcwsActivityDesign.insert(refConnection);
			} // if(actActivityId==NO_ID)
			else {
				// Existing activity: the code check excludes the activity's own row, so keeping
				// its own code passes, while taking another activity's code fails.
				Vector activities = null;
				// Look after the new activity code
				activities = GcwsActivityDesign.search(refConnection,
						new StringBuffer().append("CODE_USER=").append(
								actCodeUser).append(" AND NOT ACTIVITY_ID=")
								.append(actActivityId).toString(), null);
				if (activities.size() > 0) {
					tracer
							.log(new StringBuffer()
									.append(
											"GcwsWorkFlowMaintenance.updateActivities  ERROR: duplicated activity code ACTIVITY_CODE=")
									.append(actCodeUser).append(", ACTIVITY_ID=")
									.append(actActivityId).toString());
					throw (new BusinessRuleException(new StringBuffer().append(
							errorBundle.getString(new Long(ERROR_DUPLICATED_CODE)
									.toString())).append(" ").append(
							actCodeUser).toString(), ERROR_DUPLICATED_CODE));
				}

				// The stored row is read and overwritten with the request data and the workflow
				// id, which also reattaches an activity that setDesignScheme has just detached.
				refGcwsActivityDesign = GcwsActivityDesign.read(refConnection,
						actActivityId);
				refGcwsActivityDesign.setActivityName(actActivityName);
				refGcwsActivityDesign.setWorkflowDesignId(workflowId);
				refGcwsActivityDesign.setCodeUser(actCodeUser);
				refGcwsActivityDesign
						.setImplementationClass(actImplementationClass);
				refGcwsActivityDesign.update(refConnection);
			} // else

			// Maps the diagram-local code to the stored id; an entry [-1, 7, name, 120, class]
			// that receives id 5031 adds 7 -> 5031. A repeated local code replaces the earlier
			// entry, so rules that use it point at the last such activity.
			activityIdsTable.put(new Long(actCodDevelop), new Long(
					actActivityId));
		} // for(int actActivityInd=0;actActivityInd<activitiesNum;actActivityInd++)


		where = "WORKFLOW_DESIGN_ID IS NULL ";
		// Any design activity still without a workflow is then removed. The condition is not
		// limited to this workflow, so every detached design activity in the table is deleted,
		// including those detached by setDesignScheme that this request did not name.
		lonelyActivitiesVector = GcwsActivityDesign.search(refConnection,
				where, sort);

		// Delete the lonely activities. This is produced by a previous scheme
		activitiesNum = lonelyActivitiesVector.size();
		for (int actActivityInd = 0; actActivityInd < activitiesNum; actActivityInd++) {
			refGcwsActivityDesign = (GcwsActivityDesign) lonelyActivitiesVector
					.elementAt(actActivityInd);

			refGcwsActivityDesign.delete(refConnection);
		}
		// The returned map is the only link insertRules has between request codes and stored
		// activity ids.
		return activityIdsTable;
	}

	/**
	 * insertRules
	 * 
	 * @param refPool
	 *            Pool
	 * @param refConnection
	 *            Connection
	 * @param rq
	 *            RequestWfMntSetScheme
	 * @param workflowId
	 *            Long
	 * @param activityIdsTable
	 *            Hashtable
	 * @exception Exception
	 * @exception BusinesRuleException
	 * @exception SQLException
	 */
	private void insertRules(Pool refPool, Connection refConnection,
			RequestWfMntSetScheme rq, long workflowId, Hashtable activityIdsTable,
			ResourceBundle errorBundle) throws SQLException, Exception {

		// Rules
		int rulesNum = 0;
		Vector rulesDataVector = null;
		Vector actRuleData = null;
		Vector rulesVector = new Vector();

		Long actSourceCodDevelop = null;
		Long actTargetCodDevelop = null;
		Long actSourceActivityId = null;
		Long actTargetActivityId = null;
		String actRuleExpresion = null;

		GcwsRulesDesign refGcwsRulesDesign = null;

		User user = null;
		Method method = null;
		GcwsDate today = null;

		today = GcwsDate.now(java.util.TimeZone.getDefault(), Locale
				.getDefault());

		// Each rule entry is a Vector: slot 0 the source activity's diagram-local code, slot 1 the
		// target's, slot 2 the rule expression.
		rulesDataVector = rq.getRules();

		user = rq.getUser();
		method = rq.getMethod();

		rulesNum = rulesDataVector.size();
		for (int actRuleInd = 0; actRuleInd < rulesNum; actRuleInd++) {
			actRuleData = (Vector) rulesDataVector.elementAt(actRuleInd);
			actSourceCodDevelop = (Long) actRuleData.elementAt(0);
			actTargetCodDevelop = (Long) actRuleData.elementAt(1);

			// Look after the suitable design identifier
			actSourceActivityId = (Long) activityIdsTable
					.get(actSourceCodDevelop);
			actTargetActivityId = (Long) activityIdsTable
					.get(actTargetCodDevelop);

			// A code that was not among this request's activities yields null, and the whole save
			// fails with ERROR_WORNG_RULE, rolling back the activities already written.
			if (actSourceActivityId == null || actTargetActivityId == null) {
				throw (new BusinessRuleException(errorBundle.getString(new Long(
						ERROR_WORNG_RULE).toString()), ERROR_WORNG_RULE));
			}


			actRuleExpresion = (String) actRuleData.elementAt(2);

			// Each rule gets a fresh id from newId; for an existing workflow, deleteWorkflowRules
			// has already removed the previous rule rows, so rule ids change on every save.
			refGcwsRulesDesign = new GcwsRulesDesign();
			refGcwsRulesDesign.newId();
			refGcwsRulesDesign.setCreateDate(today.getSQLDate());
			refGcwsRulesDesign.setUpdateDate(today.getSQLDate());
			refGcwsRulesDesign.setUpdateUser(new StringBuffer().append("")
					.append(user.getId()).toString());
			refGcwsRulesDesign.setUpdateProgram(method.getMethodName());
			refGcwsRulesDesign.setWorkflowDesignId(workflowId);
			refGcwsRulesDesign.setSourceActivityId(actSourceActivityId);
			refGcwsRulesDesign.setTargetActivityId(actTargetActivityId);
			refGcwsRulesDesign.setRuleExpression(actRuleExpresion);


			refGcwsRulesDesign.insert(refConnection);
		} // for(int actRuleInd=0;actRuleInd<rulesNum;actRuleInd++)
	}

	/**
	 * Detaches the design activities from a design workflow.
	 * 
	 * @param refPool
	 *            Pool
	 * @param refConnection
	 *            Connection
	 * @param workflowId
	 *            Long
	 * @exception Exception
	 * @exception SQLException
	 */
	private void deleteWorkflowWithActivitiesRelationsShips(Pool refPool,
			Connection refConnection, long workflowId) throws SQLException,
			Exception {

		// Activities
		Vector activitiesVector = null;

		String where = null;
		String sort = null;

		GcwsActivityDesign refActActivity = null;


		// Activities are detached from the workflow
		where = new StringBuffer().append("WORKFLOW_DESIGN_ID = ").append(
				workflowId).toString();
		// Rows are kept and only their WORKFLOW_DESIGN_ID is cleared, so ids survive;
		// updateActivities reattaches those named in the request and deletes the rest through its
		// null-workflow search.
		activitiesVector = GcwsActivityDesign.search(refConnection, where, sort);



		int activitiesNum = activitiesVector.size();
		for (int actActivityInd = 0; actActivityInd < activitiesNum; actActivityInd++) {
			refActActivity = (GcwsActivityDesign) activitiesVector
					.elementAt(actActivityInd);

			refActActivity.setNullWorkflowDesignId();
			refActActivity.update(refConnection);
		} // for(int actActivityInd=0;actActivityInd<activitiesNum;actActivityInd++)
	}

	/**
	 * Deletes the design rules of a workflow.
	 * 
	 * @param refPool
	 *            Pool
	 * @param refConnection
	 *            Connection
	 * @param workflowId
	 *            Long
	 * @exception Exception
	 * @exception SQLException
	 */
	private void deleteWorkflowRules(Pool refPool, Connection refConnection,
			long workflowId) throws SQLException, Exception {

		// Rules
		Vector rulesVector = null;

		String where = null;
		String sort = null;

		GcwsRulesDesign refActRule = null;


		where = new StringBuffer().append("WORKFLOW_DESIGN_ID = ").append(
				workflowId).toString();
		// All design rules of the workflow are deleted one by one; the caller rebuilds them from
		// the request through insertRules.
		rulesVector = GcwsRulesDesign.search(refConnection, where, sort);

		// Delete the work flow rules
		int rulesNum = rulesVector.size();
		for (int actRuleInd = 0; actRuleInd < rulesNum; actRuleInd++) {
			refActRule = (GcwsRulesDesign) rulesVector.elementAt(actRuleInd);

			refActRule.delete(refConnection);
		} 
	}

	/**
	 * Make an schema refresh of design in production. It is assumed that all
	 * the data of workflow scheme are present, but it happens in accord in
	 * simultaneous case the correctness must be guaranteed.
	 * 
	 * @param refPool
	 *            Pool
	 * @param errorBundle
	 *            ResourceBundle
	 * @param rq
	 *            RequestSetDesignSchemeWithProduction
	 * @return Result
	 * @exception BusinessRuleException
	 *                If a business rule is violado the exception is rised.
	 * @exception Exception
	 *                If an internal error occurs the exception is rised.
	 */
	private Result setDesignSchemeWithProduction(Pool refPool,
			ResourceBundle errorBundle, RequestSetDesignSchemeWithProduction rq)
			throws BusinessRuleException, Exception {

		tracer
				.log(new StringBuffer()
						.append(
								"GcwsWorkFlowMaintenance.setDesignSchemeWithProduction. Begin")
						.toString());

		Long workflowId = null;

		GcwsWorkflow refGcwsWorkflow = null;
		GcwsWorkflowDesign refGcwsWorkflowDesign = null;

		GcwsActivity refGcwsActivity = null;
		GcwsActivityDesign refGcwsActivityDesign = null;

		GcwsRules refGcwsRules = null;
		GcwsRulesDesign refGcwsRulesDesign = null;

		Connection refConnection = null;
		String where = null;

		User user = null;
		Method method = null;
		GcwsDate today = null;

		ResultSetDesignSchemeWithProductionDOMImp rs = null;

		today = GcwsDate.now(java.util.TimeZone.getDefault(), Locale
				.getDefault());

		user = rq.getUser();
		method = rq.getMethod();

		// The id names both the production workflow and the design workflow, since the two share
		// identifiers; if either is missing, the request fails with ERROR_NO_WF.
		workflowId = rq.getWorkflowId();
		if (workflowId == null) {
			tracer
					.log(new StringBuffer()
							.append(
									"GcwsWorkFlowMaintenance.setDesignSchemeWithProduction. ERROR: DIAGRAM_ID=NULL")
							.toString());

			throw (new BusinessRuleException(errorBundle.getString(new Long(
					ERROR_NO_WF_ID).toString()), ERROR_NO_WF_ID));
		}

		refConnection = refPool.getConnection(DB_PROFILE_NAME);

		refConnection.setAutoCommit(false);
		try {
			refGcwsWorkflow = GcwsWorkflow.read(refConnection, workflowId);

			// In both not-found branches, the connection is released and set to null before the
			// throw, so the generic catch skips rollback and release; nothing has been written
			// yet.
			if (refGcwsWorkflow == null) {
				refPool.freeConnection(DB_PROFILE_NAME, refConnection);
				refConnection = null;
				tracer
						.log(new StringBuffer()
								.append(
										"GcwsWorkFlowMaintenance.setDesignSchemeWithProduction ERROR: workflow diagram not found DIAGRAM_ID=")
								.append(workflowId.longValue()).toString());

				throw (new BusinessRuleException(errorBundle.getString(new Long(
						ERROR_NO_WF).toString()), ERROR_NO_WF));
			}
			refGcwsWorkflowDesign = GcwsWorkflowDesign.read(refConnection,
					workflowId);

			if (refGcwsWorkflowDesign == null) {
				refPool.freeConnection(DB_PROFILE_NAME, refConnection);
				refConnection = null;
				tracer
						.log(new StringBuffer()
								.append(
										"GcwsWorkFlowMaintenance.setDesignSchemeWithProduction ERROR: design workflow diagram not found DIAGRAM_ID=")
								.append(workflowId.longValue()).toString());

				throw (new BusinessRuleException(errorBundle.getString(new Long(
						ERROR_NO_WF).toString()), ERROR_NO_WF));
			}

			// Refresh data
			refGcwsWorkflowDesign.setUpdateDate(today.getSQLDate());
			// The design header takes name, description, developer and version from production;
			// only the audit fields come from this request.
			refGcwsWorkflowDesign.setUpdateUser(new StringBuffer().append("")
					.append(user.getId()).toString());
			refGcwsWorkflowDesign.setUpdateProgram(method.getMethodName());
			refGcwsWorkflowDesign
					.setWorkflowName(refGcwsWorkflow.getWorkflowName());
			refGcwsWorkflowDesign.setDescription(refGcwsWorkflow
					.getDescription());
			refGcwsWorkflowDesign.setDeveloper(refGcwsWorkflow.getDeveloper());
			refGcwsWorkflowDesign.setVersion(refGcwsWorkflow.getVersion());

			refGcwsWorkflowDesign.update(refConnection);

			// Rules: look after and delete rules of the workflow scheme
			where = new StringBuffer().append("WORKFLOW_DESIGN_ID = ").append(
					workflowId.longValue()).toString();

			// Design rules are deleted before design activities, since each rule names a source
			// and a target activity.
			Vector designRulesVector = GcwsRulesDesign.search(refConnection,
					where, null);

			int designRulesNum = designRulesVector.size();
			for (int actDesignRuleInd = 0; actDesignRuleInd < designRulesNum; actDesignRuleInd++) {
				refGcwsRulesDesign = (GcwsRulesDesign) designRulesVector
						.elementAt(actDesignRuleInd);
				refGcwsRulesDesign.delete(refConnection);
			} // for(int actDesignRuleInd=0;actDesignRuleInd<designRulesNum;actDesignRuleInd++)


			// Activities: Look after and delete the activities of the workflow
			// scheme
			where = new StringBuffer().append("WORKFLOW_DESIGN_ID = ").append(
					workflowId.longValue()).toString();
			// Design activities of the workflow are deleted rather than detached, so an activity
			// that exists only in the design is removed along with its row.
			Vector designActivitiesVector = GcwsActivityDesign.search(
					refConnection, where, null);

			int designActivitiesNum = designActivitiesVector.size();
			for (int actDesignActivityInd = 0; actDesignActivityInd < designActivitiesNum; actDesignActivityInd++) {
				refGcwsActivityDesign = (GcwsActivityDesign) designActivitiesVector
						.elementAt(actDesignActivityInd);
				refGcwsActivityDesign.delete(refConnection);
			} // for(int actDesignActivityInd=0;actDesignActivityInd<designActivitiesNum;actDesignActivityInd++)


			// Activity: Look after the activities that correspond to the
			// production scheme
			where = new StringBuffer().append("WORKFLOW_ID = ").append(
					workflowId.longValue()).toString();
			// Each production activity is copied into a new design row with the same activity id
			// and its original create date, so production and design activity ids line up again.
			Vector activitiesVector = GcwsActivity.search(refConnection, where,
					null);

			int activitiesNum = activitiesVector.size();
			for (int actActivityInd = 0; actActivityInd < activitiesNum; actActivityInd++) {
				refGcwsActivity = (GcwsActivity) activitiesVector
						.elementAt(actActivityInd);
				refGcwsActivityDesign = new GcwsActivityDesign();
				refGcwsActivityDesign.setActivityId(refGcwsActivity
						.getActivityId());
				refGcwsActivityDesign.setCreateDate(refGcwsActivity
						.getCreateDate());
				refGcwsActivityDesign.setUpdateDate(today.getSQLDate());
				refGcwsActivityDesign.setUpdateUser(new StringBuffer().append(
						"").append(user.getId()).toString());
				refGcwsActivityDesign.setUpdateProgram(method.getMethodName());
				refGcwsActivityDesign.setWorkflowDesignId(workflowId);
				refGcwsActivityDesign.setActivityName(refGcwsActivity
						.getActivityName());
				refGcwsActivityDesign
						.setCodeUser(refGcwsActivity.getCodeUser());
				refGcwsActivityDesign
						.setImplementationClass(refGcwsActivity
								.getImplementationClass());

				refGcwsActivityDesign.insert(refConnection);


			} 


			// Inserte rules of production in design
			where = new StringBuffer().append("WORKFLOW_ID = ").append(
					workflowId.longValue()).toString();
			// Production rules are copied with their rule ids and activity ids unchanged; unlike
			// activities, they get today as their create date.
			Vector rulesVector = GcwsRules.search(refConnection, where, null);

			int rulesNum = rulesVector.size();
			for (int actRuleInd = 0; actRuleInd < rulesNum; actRuleInd++) {
				refGcwsRules = (GcwsRules) rulesVector.elementAt(actRuleInd);

				refGcwsRulesDesign = new GcwsRulesDesign();
				refGcwsRulesDesign.setRuleId(refGcwsRules.getRuleId());
				refGcwsRulesDesign.setCreateDate(today.getSQLDate());
				refGcwsRulesDesign.setUpdateDate(today.getSQLDate());
				refGcwsRulesDesign.setUpdateUser(new StringBuffer().append("")
						.append(user.getId()).toString());
				refGcwsRulesDesign.setUpdateProgram(method.getMethodName());
				refGcwsRulesDesign.setWorkflowDesignId(workflowId);
				refGcwsRulesDesign.setSourceActivityId(refGcwsRules
						.getSourceActivityId());
				refGcwsRulesDesign.setTargetActivityId(refGcwsRules
						.getTargetActivityId());
				refGcwsRulesDesign.setRuleExpression(refGcwsRules
						.getRuleExpression());
				refGcwsRulesDesign.insert(refConnection);


			} 







			// Commit only after both deletes and both copies; an exception before this point rolls
			// back every step.
			refConnection.commit();
			refPool.freeConnection(DB_PROFILE_NAME, refConnection);
			refConnection = null;
		}
		catch (SQLException ex) {
			ex.printStackTrace();
			refConnection.rollback();
			refPool.freeConnection(DB_PROFILE_NAME, refConnection);
			refConnection = null;
			Tracer.getInstance().log(ex.getMessage());
			throw (new BusinessRuleException(errorBundle.getString(new Long(
					ERROR_DB).toString()), ERROR_DB));
		}
		catch (Exception ex) {
			// A connection already released before the throw is null here.
			if (refConnection != null) {
				refConnection.rollback();
				refPool.freeConnection(DB_PROFILE_NAME, refConnection);
			}
			throw ex;
		}

		// The result carries the method and the workflow id shared by both copies.
		rs = new ResultSetDesignSchemeWithProductionDOMImp();

		rs.setMethod(method);
		rs.setWorkflowId(workflowId);

		tracer.log(new StringBuffer().append(
				"GcwsWorkFlowMaintenance.setDesignSchemeWithProduction. OK. WORKFLOW_ID=")
				.append(workflowId.longValue()).toString());
		return (rs);
	} // setDesignSchemeWithProduction
} // GcwsWorkFlowMaintenance
