package isf.servlets.gcws;

import isf.servlets.InvalidResult;
import isf.servlets.Result;

/**
 * Result of setDesignScheme: the id of the design workflow.
 */
public interface ResultSetDesignScheme extends Result {

    void setWFId(long id) throws InvalidResult;
}
