/*
 * Exercises the setPlan service against a database rebuilt before every test. Each request is sent
 * as XML through WorkflowRequests.call, and both the reply and the GCWM tables are checked. One
 * test inserts a plan with two workflow plans, a precondition and an activity plan. Another
 * updates and deletes under the optimistic lock. The last confirms that a stale lock, or a request
 * without a name, is refused with a BusinessRuleException and leaves the stored rows as they were.
 */
package isf.domain.gcwm;

import static isf.WorkflowDatabase.rows;
import static isf.WorkflowRequests.call;
import static isf.WorkflowRequests.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import isf.WorkflowDatabase;
import isf.servlets.BusinessRuleException;
import isf.servlets.gcwm.RequestSetPlanDOMImp;

import java.util.ResourceBundle;

import org.junit.Before;
import org.junit.Test;

public class GcwmPlanMaintenanceTest {

    private final GcwmPlanMaintenance service = new GcwmPlanMaintenance();

    @Before
    public void createDatabase() throws Exception {
        // Rebuilding before each test is what lets the expected ids, such as workflow plans 1 and
        // 2, hold.
        WorkflowDatabase.create();
    }

    private String setPlan(String body) throws Exception {
        return call(service, RequestSetPlanDOMImp.class, "setPlan", body);
    }

    /** A plan with workflows 10 and 20, 20 after 10, and an activity plan for activity 5 of workflow 10. */
    private String insertPlan() throws Exception {
        // A request without planId inserts a new plan. Workflow 20 is sent without a hostName,
        // which the first test expects to be stored as null.
        return setPlan("<name>Nightly</name><developer>dev</developer>"
            + "<insertWorkflowPlan><workflowId>10</workflowId><hostName>hostA</hostName></insertWorkflowPlan>"
            + "<insertWorkflowPlan><workflowId>20</workflowId></insertWorkflowPlan>"
            + "<insertPrecondition><previousWorkflowId>10</previousWorkflowId><workflowId>20</workflowId></insertPrecondition>"
            + "<insertActivityPlan><workflowId>10</workflowId><activityId>5</activityId><hostName>hostA</hostName><numInstances>2</numInstances></insertActivityPlan>");
    }

    private void assertRejected(String body, String message) throws Exception {
        try {
            setPlan(body);
            fail("accepted");
        } catch (BusinessRuleException e) {
            // Only the start of the message is compared, so any detail the service appends after
            // it does not affect the test.
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void insertsAPlanWithItsWorkflowPlansPreconditionsAndActivityPlans() throws Exception {
        String result = insertPlan();
        String planId = value(result, "planId");
        // A newly inserted plan's lock starts at 1.
        assertEquals("1", value(result, "optimistLock"));
        assertEquals("[[Nightly, dev, 1]]", rows("SELECT PLAN_NAME, DEVELOPER, OPTIMIST_LOCK FROM GCWM_PLAN WHERE PLAN_ID = ?", planId).toString());
        assertEquals("[[1, 10, hostA], [2, 20, null]]",
            rows("SELECT WORKFLOW_PLAN_ID, WORKFLOW_ID, HOST_NAME FROM GCWM_WORKFLOW_PLAN WHERE PLAN_ID = ? ORDER BY 1", planId).toString());
        // The precondition is stored on workflow 20's workflow plan (row 2) and names workflow 10
        // as the workflow before it.
        assertEquals("[[2, 10]]", rows("SELECT WORKFLOW_PLAN_ID, PREVIOUS_WF_ID FROM GCWM_PRECONDITION").toString());
        assertEquals("[[1, 5, hostA, 2]]", rows("SELECT WORKFLOW_PLAN_ID, ACTIVITY_ID, HOST_NAME, NUM_INSTANCES FROM GCWM_ACTIVITY_PLAN").toString());
        assertTrue(result, result.contains("<activityPlan><activityPlanId>1</activityPlanId><workflowId>10</workflowId><activityId>5</activityId>"));
    }

    @Test
    public void updatesAndDeletesUnderTheOptimisticLock() throws Exception {
        String planId = value(insertPlan(), "planId");
        // Sending the current lock 1 is accepted; the reply, the plan and each changed row then
        // carry lock 2.
        String result = setPlan("<planId>" + planId + "</planId><optimistLock>1</optimistLock><name>Weekly</name>"
            + "<updateWorkflowPlan><workflowPlanId>1</workflowPlanId><hostName>hostB</hostName></updateWorkflowPlan>"
            + "<updateActivityPlan><activityPlanId>1</activityPlanId><hostName>hostB</hostName><numInstances>3</numInstances></updateActivityPlan>"
            + "<deletePrecondition><preconditionId>1</preconditionId></deletePrecondition>");
        assertEquals("2", value(result, "optimistLock"));
        // The developer was left out of this update and now reads null, so an update replaces the
        // plan's fields with the request's values rather than merging them.
        assertEquals("[[Weekly, null, 2]]", rows("SELECT PLAN_NAME, DEVELOPER, OPTIMIST_LOCK FROM GCWM_PLAN").toString());
        assertEquals("[[hostB, 2]]", rows("SELECT HOST_NAME, OPTIMIST_LOCK FROM GCWM_WORKFLOW_PLAN WHERE WORKFLOW_PLAN_ID = 1").toString());
        assertEquals("[[hostB, 3, 2]]", rows("SELECT HOST_NAME, NUM_INSTANCES, OPTIMIST_LOCK FROM GCWM_ACTIVITY_PLAN").toString());
        assertEquals("[]", rows("SELECT * FROM GCWM_PRECONDITION").toString());

        // The second request must send lock 2, the value returned by the first.
        setPlan("<planId>" + planId + "</planId><optimistLock>2</optimistLock><name>Weekly</name>"
            + "<deleteActivityPlan><activityPlanId>1</activityPlanId></deleteActivityPlan>"
            + "<deleteWorkflowPlan><workflowPlanId>1</workflowPlanId></deleteWorkflowPlan>");
        // Only workflow plan 2 remains, and its activity plan is gone along with workflow plan 1.
        assertEquals("[[2]]", rows("SELECT WORKFLOW_PLAN_ID FROM GCWM_WORKFLOW_PLAN").toString());
        assertEquals("[]", rows("SELECT * FROM GCWM_ACTIVITY_PLAN").toString());
    }

    @Test
    public void rejectsAStaleLockAndAnEmptyNameAndChangesNothing() throws Exception {
        String planId = value(insertPlan(), "planId");
        // This valid rename moves the lock to 2, which makes lock 1 in the next request stale.
        setPlan("<planId>" + planId + "</planId><optimistLock>1</optimistLock><name>Second</name>");

        // The stale request also asks to delete workflow plan 2; the count of 2 at the end shows
        // that the delete was not applied.
        assertRejected("<planId>" + planId + "</planId><optimistLock>1</optimistLock><name>Stale</name>"
            + "<deleteWorkflowPlan><workflowPlanId>2</workflowPlanId></deleteWorkflowPlan>", "The register of GCWM_PLAN");
        // The lock is current but the request has no name, so it is refused with message 11 of the
        // plan maintenance bundle.
        assertRejected("<planId>" + planId + "</planId><optimistLock>2</optimistLock>",
            ResourceBundle.getBundle("isf.domain.gcwm.GcwmPlanMaintenanceBundle").getString("11"));
        // The plan still holds the values of the last accepted request.
        assertEquals("[[Second, 2]]", rows("SELECT PLAN_NAME, OPTIMIST_LOCK FROM GCWM_PLAN").toString());
        assertEquals(2, rows("SELECT * FROM GCWM_WORKFLOW_PLAN").size());
    }
}
