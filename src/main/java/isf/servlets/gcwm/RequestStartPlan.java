package isf.servlets.gcwm;

import isf.servlets.InvalidRequest;
import isf.servlets.Request;

import java.util.Date;

/**
 * Request to start a plan: its id and its execution date.
 */
public interface RequestStartPlan extends Request {

    Long getPlanId() throws InvalidRequest;

    Date getExecutionDate() throws InvalidRequest;
}
