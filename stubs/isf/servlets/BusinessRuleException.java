/* Stand-in for the IS Framework's isf.servlets.BusinessRuleException: a business error with its code. */
package isf.servlets;

public class BusinessRuleException extends Exception {

    public BusinessRuleException(String message, long code) {
        super(message);
    }
}
