/* Stand-in for the IS Framework's isf.servlets.Result: the answer of a service. */
package isf.servlets;

public interface Result {
}
