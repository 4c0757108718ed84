/*
 * Checks the workflow servers from outside by starting them, running programs against them and
 * reading their exit status and output. WorkflowServers.run returns the status at index 0 and the
 * output at index 1. WorkflowServers.start gives a handle whose stop shuts down one server at a
 * time. Each test that starts servers creates the database first.
 */
package isf.domain.gcws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import isf.WorkflowDatabase;
import isf.WorkflowServers;
import isf.domain.gcwa.GcwaActivityManagerProxy;
import isf.servlets.BusinessRuleException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.Date;
import java.util.ResourceBundle;

import org.junit.Test;

public class WorkflowServersTest {

    private static final String TESTER = "isf.domain.gcws.GcwsWorkFlowSystemTester";

    /**
     * Reads a log from target/test-logs as UTF-8, the folder where the started servers' logs are
     * checked.
     */
    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(new File("target/test-logs", file).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void theTesterAnswersOkWhileTheThreeServersRunAndNotOkWhenOneStops() throws Exception {
        WorkflowDatabase.create();
        // try-with-resources closes every server that is still running, even when an assertion
        // fails.
        try (WorkflowServers servers = WorkflowServers.start()) {
            Object[] tested = WorkflowServers.run(null, TESTER);
            // Passing the output as the message shows what the tester printed if its status is not
            // 0.
            assertEquals(tested[1].toString(), 0, tested[0]);
            assertEquals("Testing WorkFlowSystem\tOK", tested[1].toString().trim());
            assertTrue(read("workflow_system.log").contains("Workflow server running."));
            assertTrue(read("activity_manager.err").contains("Activity manager running."));

            // With the workflow manager stopped, the tester must end with status 1 and name the
            // second error message.
            servers.stop(WorkflowServers.WORKFLOW_MANAGER);
            tested = WorkflowServers.run(null, TESTER);
            assertEquals(1, tested[0]);
            assertTrue(tested[1].toString(), tested[1].toString().contains(GcwsWorkFlowSystemTester.ERROR_MSGS[1]));

            // Removing the activity manager's name from the registry on port 41099 makes it
            // unreachable by lookup. The tester must then report the fourth error message.
            Naming.unbind("rmi://localhost:41099/GcwaActivityManagerServer");
            tested = WorkflowServers.run(null, TESTER);
            assertEquals(1, tested[0]);
            assertTrue(tested[1].toString(), tested[1].toString().contains(GcwsWorkFlowSystemTester.ERROR_MSGS[3]));
        }
    }

    @Test
    public void aProxyReconnectsToItsOwnHostAfterAProxyToAnotherHostWasBuilt() throws Exception {
        WorkflowDatabase.create();
        try (WorkflowServers servers = WorkflowServers.start()) {
            // Both proxies are built against localhost while the servers still run, so they start
            // out connected.
            GcwaActivityManagerProxy activityManager = new GcwaActivityManagerProxy("localhost");
            GcwsWorkFlowProxy workflow = new GcwsWorkFlowProxy("localhost");
            try {
                // A name under .invalid never resolves, so each constructor must throw
                // BusinessRuleException instead of returning a proxy.
                new GcwaActivityManagerProxy("nohost.invalid");
                fail("connected");
            } catch (BusinessRuleException e) {
                // no such host
            }
            try {
                new GcwsWorkFlowProxy("nohost.invalid");
                fail("connected");
            } catch (BusinessRuleException e) {
                // no such host
            }
            servers.stop(WorkflowServers.ACTIVITY_MANAGER);
            servers.stop(WorkflowServers.WORKFLOW_SERVER);
            // the registry on localhost still names the stopped servers: each try reconnects there
            // and fails to reach them, so there is no answer, and no error of the other host
            assertNull(activityManager.getInfo(1));
            assertFalse(workflow.enableDiagram(1, 1, new Date()));
        }
    }

    @Test
    public void aServerWithoutAMandatorySettingStopsAtStartNamingIt() throws Exception {
        // The properties file is named missing-key, and its value for activity_manager_sleep_time
        // is null. By the test's name, the activity manager starts without that mandatory setting.
        File properties = WorkflowServers.properties("missing-key", "activity_manager_sleep_time", null);
        Object[] started = WorkflowServers.run(properties, WorkflowServers.ACTIVITY_MANAGER);
        // The server must exit with status 255. Its output must hold the bundle text for key -3,
        // then ". " and the missing key's name.
        assertEquals(255, started[0]);
        String message = ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowBundle").getString("-3");
        assertTrue(started[1].toString(), started[1].toString().contains(message + ". activity_manager_sleep_time"));
    }

    @Test
    public void workflowPropertiesPrintsTheProfileOrItsDefault() throws Exception {
        // With db_profile set to reports, WorkflowProperties prints that profile.
        Object[] printed = WorkflowServers.run(WorkflowServers.properties("other-profile", "db_profile", "reports"), "isf.domain.gcws.WorkflowProperties");
        assertEquals("WorkflowProperties.getDBProfile()=reports", printed[1].toString().trim());
        // With db_profile left null, WorkflowProperties prints its default, dbarq.
        printed = WorkflowServers.run(WorkflowServers.properties("no-profile", "db_profile", null), "isf.domain.gcws.WorkflowProperties");
        assertEquals("WorkflowProperties.getDBProfile()=dbarq", printed[1].toString().trim());
    }
}
