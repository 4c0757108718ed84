package isf.servlets.gcws;

import isf.servlets.InvalidResult;
import isf.servlets.Result;

/**
 * Result of passDesignSchemeToProduction: the id of the production workflow.
 */
public interface ResultPassDesignSchemeToProduction extends Result {

    void setWorkflowId(long workflowId) throws InvalidResult;
}
