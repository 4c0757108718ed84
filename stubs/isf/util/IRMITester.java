/* Stand-in for the IS Framework's isf.util.IRMITester: the result of a test of RMI servers. */
package isf.util;

public interface IRMITester {

    /** Indexed by the result: 0 OK, 1 connection failed, 2 lookup failed, 3 not bound, 4 wrong URL. */
    String[] ERROR_MSGS = {
        "OK",
        "ERROR: cannot connect to the RMI registry or to a server",
        "ERROR: lookup failed",
        "ERROR: server not bound in the RMI registry",
        "ERROR: malformed RMI URL"
    };

    int getResult();

    String getResultTxt();
}
