package isf.servlets.gcws;

import isf.servlets.InvalidResult;
import isf.servlets.Result;

/**
 * Result of setDesignSchemeWithProduction: the id of the workflow.
 */
public interface ResultSetDesignSchemeWithProduction extends Result {

    void setWorkflowId(long workflowId) throws InvalidResult;
}
