/* Stand-in for the IS Framework's isf.servlets.Service: a service called with a request. */
package isf.servlets;

public interface Service {

    Result execute(Request request) throws BusinessRuleException, Exception;
}
