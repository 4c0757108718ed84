/*
 * Runs whole plans end to end. The database is rebuilt and the registry plus the three servers are
 * started once for the whole class. Each test then designs and publishes workflows of isf.example
 * activities, stores a plan through setPlan, starts it through startPlan and polls
 * GCWS_PLAN_EXECUTION until the plan ends. The tests read status 5 as a normal end, 6 as a stop
 * and 8 as an error, then check the per-workflow counters in GCWS_WORKFLOW_EXECUTION. The tests
 * share the servers and the database, so each one builds its own workflows and plans instead of
 * relying on fixed ids.
 */
package isf.domain.gcwm;

import static isf.WorkflowDatabase.number;
import static isf.WorkflowDatabase.rows;
import static isf.WorkflowRequests.call;
import static isf.WorkflowRequests.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import isf.WorkflowDatabase;
import isf.WorkflowServers;
import isf.domain.gcws.GcwsWorkFlowMaintenance;
import isf.servlets.BusinessRuleException;
import isf.servlets.gcwm.RequestSetPlanDOMImp;
import isf.servlets.gcwm.RequestStartPlanDOMImp;
import isf.servlets.gcws.RequestWfMntPassSchemeDOMImp;
import isf.servlets.gcws.RequestWfMntSetSchemeDOMImp;
import isf.util.DateConverse;

import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plans run through the registry and the three servers, started as the README starts them, with
 * the example activities of isf.example.
 */
public class PlanRunTest {

    /**
     * One execution date is used for every start and reset: today, formatted by DateConverse and
     * fixed when the class loads.
     */
    private static final String DAY = DateConverse.dateToString(new Date());

    private static WorkflowServers servers;

    private static String host;

    @BeforeClass
    public static void startServers() throws Exception {
        // The database is rebuilt before the servers start, so they work against the fresh schema.
        WorkflowDatabase.create();
        servers = WorkflowServers.start();
        // The local host name goes into the activity plans, and into the workflow plans when a
        // server is wanted, so the servers launched on this machine take them.
        host = InetAddress.getLocalHost().getHostName();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    /** Designs and publishes a workflow of the activities, each a code and a class; answers its id. */
    private static long workflow(Object... activities) throws Exception {
        StringBuilder body = new StringBuilder("<WorkflowData><Name>w</Name></WorkflowData>");
        // The arguments alternate between a code and a class, hence the step of 2. For example,
        // (101, "ExampleRegisterActivity", 102, "ExampleBasicActivity") gives CodDevelops 0 and 2,
        // with classes isf.example.ExampleRegisterActivity and isf.example.ExampleBasicActivity.
        for (int i = 0; i < activities.length; i += 2) {
            body.append("<Activity><CodDevelop>").append(i).append("</CodDevelop><Code>").append(activities[i]).append("</Code><Name>a")
                .append(i).append("</Name><ImplementationClass>isf.example.").append(activities[i + 1]).append("</ImplementationClass></Activity>");
        }
        GcwsWorkFlowMaintenance maintenance = new GcwsWorkFlowMaintenance();
        // The design id is reused for the published workflow, because passDesignSchemeToProduction
        // keeps that id for production, as the maintenance tests check.
        String id = value(call(maintenance, RequestWfMntSetSchemeDOMImp.class, "setDesignScheme", body.toString()), "Id");
        call(maintenance, RequestWfMntPassSchemeDOMImp.class, "passDesignSchemeToProduction", "<WorkflowId>" + id + "</WorkflowId>");
        return Long.parseLong(id);
    }

    /**
     * A plan of the workflows, each running all its activities on this host, with a workflow
     * server when withServer; each workflow after the one before it when chained.
     */
    private static long plan(boolean withServer, boolean chained, long... workflows) throws Exception {
        StringBuilder body = new StringBuilder("<name>p</name>");
        for (int i = 0; i < workflows.length; i++) {
            body.append("<insertWorkflowPlan><workflowId>").append(workflows[i]).append("</workflowId>")
                .append(withServer ? "<hostName>" + host + "</hostName>" : "").append("</insertWorkflowPlan>");
            // Chaining adds one precondition per workflow after the first, naming the workflow
            // just before it; for (b, r) that is a single precondition: r after b.
            if (chained && i > 0) {
                body.append("<insertPrecondition><previousWorkflowId>").append(workflows[i - 1]).append("</previousWorkflowId><workflowId>")
                    .append(workflows[i]).append("</workflowId></insertPrecondition>");
            }
            // Activity ids are read from the published GCWS_ACTIVITY rows, so the workflows must
            // already be in production; each activity gets one instance on this host.
            for (List<Object> activity : rows("SELECT ACTIVITY_ID FROM GCWS_ACTIVITY WHERE WORKFLOW_ID = ?", workflows[i])) {
                body.append("<insertActivityPlan><workflowId>").append(workflows[i]).append("</workflowId><activityId>").append(activity.get(0))
                    .append("</activityId><hostName>").append(host).append("</hostName><numInstances>1</numInstances></insertActivityPlan>");
            }
        }
        // The new plan's id is taken from the planId element of the setPlan reply.
        return Long.parseLong(value(call(new GcwmPlanMaintenance(), RequestSetPlanDOMImp.class, "setPlan", body.toString()), "planId"));
    }

    private static String startPlan(String body) throws Exception {
        return call(new GcwmStartPlanService(), RequestStartPlanDOMImp.class, "startPlan", body);
    }

    private static void start(long planId) throws Exception {
        // PLAN_ID and EXECUTION_DATE are the two elements startPlan needs; the last test shows
        // that leaving out either one is refused.
        startPlan("<PLAN_ID>" + planId + "</PLAN_ID><EXECUTION_DATE>" + DAY + "</EXECUTION_DATE>");
    }

    /** Waits for the plan to end; answers its status. */
    private static long waitForEnd(long planId) throws Exception {
        // 600 polls 100 ms apart allow about a minute. number answers -1 while no execution row
        // exists yet, which keeps the loop polling.
        for (int i = 0; i < 600; i++) {
            long status = number("SELECT STATUS FROM GCWS_PLAN_EXECUTION WHERE PLAN_ID = ?", planId);
            // 5, 6 and 8 are the end statuses these tests wait for: a normal end, a stop and an
            // error.
            if (status == 5 || status == 6 || status == 8) {
                return status;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("plan " + planId + " did not end");
    }

    private static String counts(long workflowId) throws Exception {
        return rows("SELECT STATUS, PRE_REGISTER_TASK_COUNT, CREATED_TASK_COUNT, FINISHED_TASK_COUNT, DELAYED_TASK_COUNT, HANGED_TASK_COUNT"
            + " FROM GCWS_WORKFLOW_EXECUTION WHERE WORKFLOW_ID = ?", workflowId).toString();
    }

    @Test
    public void aPlanRunsItsWorkflowsInTheOrderOfTheirPreconditions() throws Exception {
        // Workflow billing registers work items and then processes them; report is chained to run
        // after it.
        long billing = workflow(101, "ExampleRegisterActivity", 102, "ExampleBasicActivity");
        long report = workflow(301, "ExampleSimpleActivity");
        long planId = plan(true, true, billing, report);
        start(planId);
        // The plan ends normally with status 5.
        assertEquals(5, waitForEnd(planId));

        // bills 1, 2 (split into 21 and 22), 3 (fails: delayed to the next run)
        assertEquals("[[5, 5, 5, 4, 1, 0]]", counts(billing));
        // The one delayed item, bill 3, stays as a relay event of billing, carrying its XML.
        assertEquals("[[<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><content><bill>3</bill></content>]]",
            rows("SELECT CAST(TRANSPORT_STRING AS VARCHAR(200)) FROM GCWS_RELAY_ACTIVITY_EVENT WHERE WORKFLOW_ID = ?", billing).toString());
        // substring(2, 3) picks the first character after "[[", which is the STATUS digit; "[[5,
        // ..." gives "5".
        assertEquals("5", counts(report).substring(2, 3));
        // Exactly one pair in which report started no earlier than billing ended shows that the
        // precondition held.
        assertTrue(number("SELECT COUNT(*) FROM GCWS_WORKFLOW_EXECUTION A, GCWS_WORKFLOW_EXECUTION B WHERE A.WORKFLOW_ID = ?"
            + " AND B.WORKFLOW_ID = ? AND B.START_TIME >= A.END_TIME", billing, report) == 1);
    }

    @Test
    public void aSimpleActivityThatFailsEndsItsDiagramAndThePlanWithAnError() throws Exception {
        long failing = workflow(302, "ExampleFailingSimpleActivity");
        // The plan has no workflow server host and no chaining; its only activity fails.
        long planId = plan(false, false, failing);
        start(planId);
        assertEquals(8, waitForEnd(planId));
        assertEquals("8", counts(failing).substring(2, 3));
    }

    @Test
    public void anEventActivityProcessesTheQueuedEventsThenEndsItsDiagram() throws Exception {
        long events = workflow(401, "ExampleEventActivity");
        // Two event items are queued before the plan starts. Both must be consumed: the table ends
        // empty, and the counters show 2 pre-registered, 2 created and 2 finished.
        for (String bill : new String[] {"4", "5"}) {
            WorkflowDatabase.execute("INSERT INTO GCES_EVENT_WORK_ITEM (EVENT_ID, DATA_ITEM) VALUES (1, ?)",
                "<?xml version=\"1.0\"?><content><bill>" + bill + "</bill></content>");
        }
        long planId = plan(false, false, events);
        start(planId);
        assertEquals(5, waitForEnd(planId));
        assertEquals(0, number("SELECT COUNT(*) FROM GCES_EVENT_WORK_ITEM"));
        assertEquals("[[5, 2, 2, 2, 0, 0]]", counts(events));
    }

    @Test
    public void aRunningPlanShowsItsInstancesStopsAndIsReset() throws Exception {
        long waiting = workflow(501, "ExampleBasicActivity");
        long planId = plan(true, false, waiting);
        start(planId);
        String info = "";
        // The loop polls up to 100 times, 100 ms apart, until an ActivityInstance shows up in the
        // instances info of the running plan.
        for (int i = 0; i < 100 && !info.contains("<ActivityInstance"); i++) {
            Thread.sleep(100);
            info = call(new GcwmGetInstancesInfoService(), RequestStartPlanDOMImp.class, "getInstancesInfo", "");
        }
        assertTrue(info, info.contains("<ActivityInstanceList><ActivityInstance"));

        // stopPlan is sent with an empty body, so it stops whatever is running; the plan then ends
        // with 6.
        call(new GcwmStopPlanService(), RequestStartPlanDOMImp.class, "stopPlan", "");
        assertEquals(6, waitForEnd(planId));

        // resetPlan, called directly on the manager proxy for this plan and date, must leave no
        // plan execution row and no workflow execution row behind.
        GcwmWorkflowManagerProxy.getInstance().resetPlan(planId, DateConverse.stringToDate(DAY));
        assertEquals(0, number("SELECT COUNT(*) FROM GCWS_PLAN_EXECUTION WHERE PLAN_ID = ?", planId));
        assertEquals(0, number("SELECT COUNT(*) FROM GCWS_WORKFLOW_EXECUTION WHERE WORKFLOW_ID = ?", waiting));
    }

    @Test
    public void aSplitWorkItemThatCannotBeRegisteredDelaysItsParentWhole() throws Exception {
        // bill 2 is split for the activity with code 102, which this workflow lacks; the delay
        // queue hands it to the basic activity when the diagram starts
        long misrouted = workflow(601, "ExampleBasicActivity");
        String bill = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><content><bill>2</bill></content>";
        // The INSERT ... SELECT seeds relay event 1000 for each activity of the workflow, dated
        // today, before the plan starts.
        WorkflowDatabase.execute("INSERT INTO GCWS_RELAY_ACTIVITY_EVENT (RELAY_ACTIVITY_EVENT_ID, ACTIVITY_ID, WORKFLOW_ID, RELAY_DATE, RELAY_HOUR,"
            + " TRANSPORT_STRING, OPTIMIST_LOCK) SELECT 1000, ACTIVITY_ID, WORKFLOW_ID, ?, 0, ?, 1 FROM GCWS_ACTIVITY WHERE WORKFLOW_ID = ?",
            new java.sql.Date(DateConverse.stringToDate(DAY).getTime()), bill, misrouted);
        long planId = plan(true, false, misrouted);
        start(planId);
        // Any relay event other than the seeded 1000 is the delayed copy, which must carry bill 2
        // whole.
        String delayed = "SELECT CAST(TRANSPORT_STRING AS VARCHAR(200)) FROM GCWS_RELAY_ACTIVITY_EVENT WHERE WORKFLOW_ID = ? AND RELAY_ACTIVITY_EVENT_ID <> 1000";
        for (int i = 0; i < 100 && rows(delayed, misrouted).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("[[" + bill + "]]", rows(delayed, misrouted).toString());
        // The plan keeps running after the delay, so it is stopped and must end with 6.
        call(new GcwmStopPlanService(), RequestStartPlanDOMImp.class, "stopPlan", "");
        assertEquals(6, waitForEnd(planId));
    }

    @Test
    public void aPlanThatFailsToStartLeavesTheManagerFreeForTheNextPlan() throws Exception {
        long report = workflow(303, "ExampleSimpleActivity");
        long unreachable = plan(false, false, report);
        // Moving the plan's activity plans to a host that cannot be resolved makes startPlan fail
        // with a BusinessRuleException.
        WorkflowDatabase.execute("UPDATE GCWM_ACTIVITY_PLAN SET HOST_NAME = ? WHERE WORKFLOW_PLAN_ID IN"
            + " (SELECT WORKFLOW_PLAN_ID FROM GCWM_WORKFLOW_PLAN WHERE PLAN_ID = ?)", "nohost.invalid", unreachable);
        try {
            start(unreachable);
            fail("started");
        } catch (BusinessRuleException e) {
            // no activity manager on that host
        }
        // A fresh plan of the same workflow must then start and end normally, which shows the
        // failed start left the manager free.
        long planId = plan(false, false, report);
        start(planId);
        assertEquals(5, waitForEnd(planId));
    }

    @Test
    public void startPlanNeedsThePlanAndTheExecutionDate() throws Exception {
        ResourceBundle bundle = ResourceBundle.getBundle("isf.domain.gcwm.GcwmStartPlanServiceBundle");
        // A request without PLAN_ID expects the bundle text for key -2, one without EXECUTION_DATE
        // the text for -3; the whole message must match.
        String[][] cases = {{"<EXECUTION_DATE>" + DAY + "</EXECUTION_DATE>", "-2"}, {"<PLAN_ID>1</PLAN_ID>", "-3"}};
        for (String[] rejected : cases) {
            try {
                startPlan(rejected[0]);
                fail("started");
            } catch (BusinessRuleException e) {
                assertEquals(bundle.getString(rejected[1]), e.getMessage());
            }
        }
    }
}
