/*
 * Plan maintenance reports its outcome through this interface: setters for the plan's id, create
 * and update dates and optimistic lock, and insert methods that record the ids of each workflow
 * plan, precondition and activity plan it inserted, each of which may refuse with InvalidResult.
 */
package isf.servlets.gcwm;

import isf.servlets.InvalidResult;
import isf.servlets.Result;

import java.sql.Date;

/**
 * Result of the plan maintenance: the plan and the ids of the rows inserted.
 */
public interface ResultSetPlan extends Result {

    void setPlanId(long planId) throws InvalidResult;

    void setCreateDate(Date createDate) throws InvalidResult;

    void setUpdateDate(Date updateDate) throws InvalidResult;

    void setOptimistLock(long optimistLock) throws InvalidResult;

    void insertWorkflowPlan(long workflowPlanId, long workflowId) throws InvalidResult;

    void insertPrecondition(long preconditionId, long previousWorkflowId, long workflowId) throws InvalidResult;

    void insertActivityPlan(long activityPlanId, long workflowId, long activityId, String hostName) throws InvalidResult;
}
