/* Stand-in for the IS Framework's isf.servlets.InvalidResult. */
package isf.servlets;

public class InvalidResult extends Exception {

    public InvalidResult(String message) {
        super(message);
    }
}
