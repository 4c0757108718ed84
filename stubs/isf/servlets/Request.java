/* Stand-in for the IS Framework's isf.servlets.Request: a request to a service. */
package isf.servlets;

public interface Request {

    Method getMethod() throws InvalidRequest;

    User getUser() throws InvalidRequest;

    Language getLanguage() throws InvalidRequest;

    Country getCountry() throws InvalidRequest;
}
