package isf.domain.gcwa;

import isf.servlets.InvalidRequest;
import isf.servlets.Request;

/**
 * Request that carries the numeric result of an activity execution.
 */
public interface GcwaActivityExecutionRequest extends Request {

	/**
	*	Gets the process result of the request, or null if it has none
	*/
	public Long getProcessResult() throws InvalidRequest;
}
