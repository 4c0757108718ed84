package isf.servlets.gcwm;

import isf.servlets.InvalidRequest;
import isf.servlets.Request;

import java.util.Vector;

/**
 * Request of the plan maintenance: the plan, and the workflow plans, preconditions and activity
 * plans to delete, update and insert.
 */
public interface RequestSetPlan extends Request {

    Long getPlanId() throws InvalidRequest;

    String getName() throws InvalidRequest;

    String getDescription() throws InvalidRequest;

    String getDeveloper() throws InvalidRequest;

    String getVersion() throws InvalidRequest;

    String getPeriodicity() throws InvalidRequest;

    String getStartTime() throws InvalidRequest;

    String getEndTime() throws InvalidRequest;

    Long getOptimistLock() throws InvalidRequest;

    /** Long ids. */
    Vector getDeleteActivityPlan() throws InvalidRequest;

    Vector getDeletePrecondition() throws InvalidRequest;

    Vector getDeleteWorkflowPlan() throws InvalidRequest;

    /** UpdateWorkflowPlanStruct entries. */
    Vector getUpdateWorkflowPlan() throws InvalidRequest;

    /** UpdateActivityPlanStruct entries. */
    Vector getUpdateActivityPlan() throws InvalidRequest;

    /** InsertWorkflowPlanStruct entries. */
    Vector getInsertWorkflowPlan() throws InvalidRequest;

    /** InsertPreconditionStruct entries. */
    Vector getInsertPrecondition() throws InvalidRequest;

    /** InsertActivityPlanStruct entries. */
    Vector getInsertActivityPlan() throws InvalidRequest;

    String getChangeUser() throws InvalidRequest;

    String getChangeProgram() throws InvalidRequest;
}
