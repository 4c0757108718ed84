package isf.servlets.gcws;

import isf.servlets.InvalidRequest;
import isf.servlets.Request;

/**
 * Request of setDesignSchemeWithProduction: the production workflow to copy back to design.
 */
public interface RequestSetDesignSchemeWithProduction extends Request {

    Long getWorkflowId() throws InvalidRequest;
}
