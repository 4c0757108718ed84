package isf.servlets.gcws;

import isf.servlets.InvalidRequest;
import isf.servlets.Request;

import java.util.Vector;

/**
 * Request of setDesignScheme: the workflow data, its activities and its rules.
 */
public interface RequestWfMntSetScheme extends Request {

    Long getWorkflowId() throws InvalidRequest;

    String getWorkflowName() throws InvalidRequest;

    String getWorkflowDescription() throws InvalidRequest;

    String getWorkflowDeveloper() throws InvalidRequest;

    String getWorkflowVersion() throws InvalidRequest;

    /** Each entry: [Long id, Long codDevelop, String name, Long code, String implementationClass]. */
    Vector getActivityNamesList() throws InvalidRequest;

    /** Each entry: [Long sourceCodDevelop, Long targetCodDevelop, String ruleExpression]. */
    Vector getRules() throws InvalidRequest;
}
