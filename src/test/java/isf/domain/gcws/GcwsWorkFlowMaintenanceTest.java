/*
 * Checks the workflow maintenance service against a database rebuilt before every test.
 * setDesignScheme creates and updates design workflows, passDesignSchemeToProduction copies a
 * design into the production tables, and setDesignSchemeWithProduction copies production back into
 * the design. The helper's getWorkItems lists the work items of one workflow. Requests go through
 * WorkflowRequests.call, and results are compared as stringified row lists from the design and
 * production tables. A refused design must raise a BusinessRuleException whose message starts with
 * the bundle text for its error code.
 */
package isf.domain.gcws;

import static isf.WorkflowDatabase.number;
import static isf.WorkflowDatabase.rows;
import static isf.WorkflowRequests.call;
import static isf.WorkflowRequests.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import isf.WorkflowDatabase;
import isf.db.Pool;
import isf.servlets.BusinessRuleException;
import isf.servlets.gcws.RequestSetDesignSchemeWithProductionDOMImp;
import isf.servlets.gcws.RequestWfMntPassSchemeDOMImp;
import isf.servlets.gcws.RequestWfMntSetSchemeDOMImp;

import java.sql.Connection;
import java.util.ResourceBundle;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class GcwsWorkFlowMaintenanceTest {

    /**
     * Two activities with CodDevelop 1 and 2, and one rule from 1 to 2; rules refer to activities
     * by CodDevelop.
     */
    private static final String TWO_ACTIVITIES =
        "<Activity><CodDevelop>1</CodDevelop><Code>101</Code><Name>Register</Name><ImplementationClass>a.Register</ImplementationClass></Activity>"
        + "<Activity><CodDevelop>2</CodDevelop><Code>102</Code><Name>Process</Name><ImplementationClass>a.Process</ImplementationClass></Activity>"
        + "<Rule><SourceCodDevelop>1</SourceCodDevelop><TargetCodDevelop>2</TargetCodDevelop><RuleExpression>OK</RuleExpression></Rule>";

    private final GcwsWorkFlowMaintenance service = new GcwsWorkFlowMaintenance();

    @Before
    public void createDatabase() throws Exception {
        WorkflowDatabase.create();
    }

    private String setDesignScheme(String body) throws Exception {
        return call(service, RequestWfMntSetSchemeDOMImp.class, "setDesignScheme", body);
    }

    private long createDesign() throws Exception {
        // A WorkflowData without an Id creates a new design; the Id element of the reply carries
        // the new id.
        return Long.parseLong(value(setDesignScheme("<WorkflowData><Name>Billing</Name></WorkflowData>" + TWO_ACTIVITIES), "Id"));
    }

    private void publish(long workflowId) throws Exception {
        call(service, RequestWfMntPassSchemeDOMImp.class, "passDesignSchemeToProduction", "<WorkflowId>" + workflowId + "</WorkflowId>");
    }

    private static String activities(String table, String workflowColumn, long workflowId) throws Exception {
        // The table and column names are spliced into the SQL because JDBC parameters cannot name
        // them; the workflow id stays a parameter.
        return rows("SELECT ACTIVITY_ID, ACTIVITY_NAME, CODE_USER, IMPLEMENTATION_CLASS FROM " + table + " WHERE " + workflowColumn
            + " = ? ORDER BY ACTIVITY_ID", workflowId).toString();
    }

    private static String rules(String table, String workflowColumn, long workflowId) throws Exception {
        return rows("SELECT SOURCE_ACTIVITY_ID, TARGET_ACTIVITY_ID, RULE_EXPRESSION FROM " + table + " WHERE " + workflowColumn
            + " = ? ORDER BY RULE_ID", workflowId).toString();
    }

    private static String message(long code) {
        // Error codes are the bundle's keys in decimal form.
        return ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowMaintenanceBundle").getString(Long.toString(code));
    }

    private void assertRejected(String body, long code) throws Exception {
        try {
            setDesignScheme(body);
            fail("accepted");
        } catch (BusinessRuleException e) {
            // Only the start of the message is compared against the bundle text.
            assertEquals(true, e.getMessage().startsWith(message(code)));
        }
    }

    @Test
    public void setDesignSchemeCreatesThenUpdatesTheDesign() throws Exception {
        long id = createDesign();
        // In a fresh database the activities get ids 1 and 2, and the rule is stored as activity 1
        // to activity 2.
        assertEquals("[[1, Register, 101, a.Register], [2, Process, 102, a.Process]]", activities("GCWS_ACTIVITY_DESIGN", "WORKFLOW_DESIGN_ID", id));
        assertEquals("[[1, 2, OK]]", rules("GCWS_RULES_DESIGN", "WORKFLOW_DESIGN_ID", id));

        // activity 1 renamed, activity 2 dropped, a new one added
        String result = setDesignScheme("<WorkflowData><Id>" + id + "</Id><Name>Billing 2</Name></WorkflowData>"
            + "<Activity><Id>1</Id><CodDevelop>1</CodDevelop><Code>101</Code><Name>Register all</Name><ImplementationClass>a.Register</ImplementationClass></Activity>"
            + "<Activity><CodDevelop>3</CodDevelop><Code>103</Code><Name>Archive</Name><ImplementationClass>a.Archive</ImplementationClass></Activity>"
            + "<Rule><SourceCodDevelop>1</SourceCodDevelop><TargetCodDevelop>3</TargetCodDevelop><RuleExpression>OK</RuleExpression></Rule>");
        assertEquals(Long.toString(id), value(result, "Id"));
        assertEquals("[[1, Register all, 101, a.Register], [3, Archive, 103, a.Archive]]", activities("GCWS_ACTIVITY_DESIGN", "WORKFLOW_DESIGN_ID", id));
        // number answers -1 when no row matches, so -1 here shows that activity 2 is gone.
        assertEquals(-1, number("SELECT ACTIVITY_ID FROM GCWS_ACTIVITY_DESIGN WHERE ACTIVITY_ID = 2"));
        // The old rule is replaced by the single rule in the request.
        assertEquals("[[1, 3, OK]]", rules("GCWS_RULES_DESIGN", "WORKFLOW_DESIGN_ID", id));
        assertEquals(1, number("SELECT COUNT(*) FROM GCWS_WORKFLOW_DESIGN WHERE WORKFLOW_NAME = 'Billing 2'"));
    }

    @Test
    public void setDesignSchemeRejectsWrongDesignsAndKeepsNothingOfThem() throws Exception {
        createDesign();
        // A WorkflowData without a Name is refused.
        assertRejected("<WorkflowData><Description>no name</Description></WorkflowData>", GcwsWorkFlowMaintenance.ERROR_NO_WF_NAME);
        // Code 102 is already used by the stored design, so a new workflow that reuses it is
        // refused.
        assertRejected("<WorkflowData><Name>Other</Name></WorkflowData>"
            + "<Activity><CodDevelop>1</CodDevelop><Code>102</Code><Name>Twice</Name><ImplementationClass>a.B</ImplementationClass></Activity>",
            GcwsWorkFlowMaintenance.ERROR_DUPLICATED_CODE);
        // The rule targets CodDevelop 9, which no activity in the request has.
        assertRejected("<WorkflowData><Name>Other</Name></WorkflowData>"
            + "<Activity><CodDevelop>1</CodDevelop><Code>201</Code><Name>Only</Name><ImplementationClass>a.B</ImplementationClass></Activity>"
            + "<Rule><SourceCodDevelop>1</SourceCodDevelop><TargetCodDevelop>9</TargetCodDevelop><RuleExpression>OK</RuleExpression></Rule>",
            GcwsWorkFlowMaintenance.ERROR_WORNG_RULE);
        // An update of design 99, which does not exist, is refused.
        assertRejected("<WorkflowData><Id>99</Id><Name>Missing</Name></WorkflowData>", GcwsWorkFlowMaintenance.ERROR_NO_WF);
        // The counts still match the first design alone, so none of the refused requests left any
        // rows.
        assertEquals(1, number("SELECT COUNT(*) FROM GCWS_WORKFLOW_DESIGN"));
        assertEquals(2, number("SELECT COUNT(*) FROM GCWS_ACTIVITY_DESIGN"));
    }

    @Test
    public void passDesignSchemeToProductionCopiesAndThenUpdatesTheDesign() throws Exception {
        long id = createDesign();
        publish(id);
        // The production workflow keeps the design's id and name.
        assertEquals("[[" + id + ", Billing]]", rows("SELECT WORKFLOW_ID, WORKFLOW_NAME FROM GCWS_WORKFLOW").toString());
        assertEquals(activities("GCWS_ACTIVITY_DESIGN", "WORKFLOW_DESIGN_ID", id), activities("GCWS_ACTIVITY", "WORKFLOW_ID", id));
        assertEquals(rules("GCWS_RULES_DESIGN", "WORKFLOW_DESIGN_ID", id), rules("GCWS_RULES", "WORKFLOW_ID", id));

        setDesignScheme("<WorkflowData><Id>" + id + "</Id><Name>Billing 2</Name></WorkflowData>"
            + "<Activity><Id>1</Id><CodDevelop>1</CodDevelop><Code>101</Code><Name>Register all</Name><ImplementationClass>a.Register</ImplementationClass></Activity>");
        // Republishing overwrites production: the name, the single activity, and an empty rule
        // list, since the update sent no rule.
        publish(id);
        assertEquals("[[" + id + ", Billing 2]]", rows("SELECT WORKFLOW_ID, WORKFLOW_NAME FROM GCWS_WORKFLOW").toString());
        assertEquals("[[1, Register all, 101, a.Register]]", activities("GCWS_ACTIVITY", "WORKFLOW_ID", id));
        assertEquals("[]", rules("GCWS_RULES", "WORKFLOW_ID", id));
    }

    @Test
    public void setDesignSchemeWithProductionCopiesProductionBackToDesign() throws Exception {
        long id = createDesign();
        publish(id);
        String production = activities("GCWS_ACTIVITY", "WORKFLOW_ID", id);
        // The design is changed away from production (new name, no activities) before it is copied
        // back.
        setDesignScheme("<WorkflowData><Id>" + id + "</Id><Name>Draft</Name></WorkflowData>");

        String result = call(service, RequestSetDesignSchemeWithProductionDOMImp.class, "setDesignSchemeWithProduction",
            "<WorkflowId>" + id + "</WorkflowId>");
        // The reply's WorkflowId is the id of the workflow that was copied back.
        assertEquals(Long.toString(id), value(result, "WorkflowId"));
        assertEquals(production, activities("GCWS_ACTIVITY_DESIGN", "WORKFLOW_DESIGN_ID", id));
        assertEquals(rules("GCWS_RULES", "WORKFLOW_ID", id), rules("GCWS_RULES_DESIGN", "WORKFLOW_DESIGN_ID", id));
        // The name is back to Billing, so the workflow data is copied as well as the activities
        // and rules.
        assertEquals("[[Billing]]", rows("SELECT WORKFLOW_NAME FROM GCWS_WORKFLOW_DESIGN").toString());
    }

    @Test
    public void getWorkItemsListsTheWorkItemsOfTheWorkflow() throws Exception {
        long id = createDesign();
        publish(id);
        // One item belongs to the workflow and one belongs to workflow 99; only the first may be
        // listed.
        WorkflowDatabase.execute("INSERT INTO GCWS_ACTIVITY_EVENT (ACTIVITY_ID, ACTIVITY_EVENT_ID, WORKFLOW_ID, ITEM_STATUS, TRANSPORT_STRING, OPTIMIST_LOCK)"
            + " VALUES (2, 1, ?, 0, '<content>a</content>', 1)", id);
        WorkflowDatabase.execute("INSERT INTO GCWS_ACTIVITY_EVENT (ACTIVITY_ID, ACTIVITY_EVENT_ID, WORKFLOW_ID, ITEM_STATUS, OPTIMIST_LOCK)"
            + " VALUES (99, 1, 99, 0, 1)");
        // getWorkItems runs on the caller's connection, so the test borrows one from the Pool and
        // frees it in finally.
        Connection connection = Pool.getInstance().getConnection(WorkflowProperties.getDBProfile());
        try {
            Vector items = GcwsWorkFlowMaintenanceHelper.getWorkItems(connection, id);
            assertEquals(1, items.size());
        } finally {
            Pool.getInstance().freeConnection(connection);
        }
    }
}
