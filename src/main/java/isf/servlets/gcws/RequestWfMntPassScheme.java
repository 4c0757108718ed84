package isf.servlets.gcws;

import isf.servlets.InvalidRequest;
import isf.servlets.Request;

/**
 * Request of passDesignSchemeToProduction: the design workflow to publish.
 */
public interface RequestWfMntPassScheme extends Request {

    Long getDesignWorkflowId() throws InvalidRequest;
}
