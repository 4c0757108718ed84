/* Stand-in for the IS Framework's isf.util.log.Log: one line per call, errors to standard error, the rest to standard output. */
package isf.util.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {

    private static final Log instance = new Log();

    public static Log getInstance() {
        return instance;
    }

    private synchronized void write(PrintStream out, String level, String message) {
        out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + level + " " + message);
    }

    public void detail(String message) {
        write(System.out, "DETAIL", message);
    }

    public void trace(String message) {
        write(System.out, "TRACE", message);
    }

    public void info(String message) {
        write(System.out, "INFO", message);
    }

    public void warning(String message) {
        write(System.out, "WARNING", message);
    }

    public void error(String message) {
        write(System.err, "ERROR", message);
    }

    public void criticalError(String message) {
        write(System.err, "CRITICAL", message);
    }

    public void dump() {
        System.out.flush();
        System.err.flush();
    }
}
