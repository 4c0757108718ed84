package isf.servlets.gcwm;

import isf.servlets.InvalidResult;
import isf.servlets.Result;

/**
 * Result with the running activity instances.
 */
public interface ResultSetGetInstancesInfo extends Result {

    void setInstanceList(String instanceList) throws InvalidResult;
}
