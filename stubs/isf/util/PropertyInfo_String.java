/* Stand-in for the IS Framework's isf.util.PropertyInfo_String: a text property. */
package isf.util;

import java.util.Properties;

public class PropertyInfo_String extends PropertyInfo {

    private final String defaultValue;

    public PropertyInfo_String(String key, String defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
    }

    Object getValue(Properties properties) {
        return properties == null ? defaultValue : properties.getProperty(key, defaultValue);
    }
}
