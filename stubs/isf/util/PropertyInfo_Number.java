/* Stand-in for the IS Framework's isf.util.PropertyInfo_Number: a numeric property, read as a Long. */
package isf.util;

import java.util.Properties;

public class PropertyInfo_Number extends PropertyInfo {

    private final long defaultValue;

    public PropertyInfo_Number(String key, long defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
    }

    Object getValue(Properties properties) {
        String text = properties == null ? null : properties.getProperty(key);
        return text == null ? Long.valueOf(defaultValue) : Long.valueOf(text.trim());
    }
}
