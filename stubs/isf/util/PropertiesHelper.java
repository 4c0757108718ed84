/* Stand-in for the IS Framework's isf.util.PropertiesHelper: finds a properties resource and reads typed values from it. */
package isf.util;

import java.net.URL;
import java.util.Properties;

public class PropertiesHelper {

    private PropertiesHelper() {
    }

    /** The resource name.properties beside the class. */
    public static URL getPropertiesURL(Class c, String name) {
        URL url = c.getResource(name + ".properties");
        if (url == null) {
            throw new ResourceFileNotFound(name + ".properties not found beside " + c.getName());
        }
        return url;
    }

    /** One value for each info, in the order of the infos. */
    public static Object[] getAllValues(Properties properties, PropertyInfo[] infos) {
        Object[] values = new Object[infos.length];
        for (int i = 0; i < infos.length; i++) {
            values[i] = infos[i].getValue(properties);
        }
        return values;
    }
}
