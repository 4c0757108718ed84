/* Stand-in for the IS Framework's isf.servlets.InvalidRequest. */
package isf.servlets;

public class InvalidRequest extends Exception {

    public InvalidRequest(String message) {
        super(message);
    }
}
