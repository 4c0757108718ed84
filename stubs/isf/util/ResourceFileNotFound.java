/* Stand-in for the IS Framework's isf.util.ResourceFileNotFound: a resource file that cannot be read. */
package isf.util;

public class ResourceFileNotFound extends RuntimeException {

    public ResourceFileNotFound(String message) {
        super(message);
    }
}
