/* Stand-in for the IS Framework's isf.util.PropertiesLoader: loads properties files. */
package isf.util;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class PropertiesLoader {

    private static final PropertiesLoader instance = new PropertiesLoader();

    public static PropertiesLoader getInstance() {
        return instance;
    }

    public Properties getProperties(URL url) {
        if (url == null) {
            throw new ResourceFileNotFound("no properties resource");
        }
        Properties properties = new Properties();
        try (InputStream in = url.openStream()) {
            properties.load(in);
        } catch (Exception e) {
            throw new ResourceFileNotFound(url + ": " + e);
        }
        return properties;
    }
}
