/* Stand-in for the IS Framework's isf.util.Tracer: traces service messages to standard output. */
package isf.util;

public class Tracer {

    private static final Tracer instance = new Tracer();

    public static Tracer getInstance() {
        return instance;
    }

    public void log(String message) {
        System.out.println(message);
    }
}
