/* Stand-in for the IS Framework's isf.util.PropertyInfo: a property key with its default value. */
package isf.util;

import java.util.Properties;

public abstract class PropertyInfo {

    protected final String key;

    protected PropertyInfo(String key) {
        this.key = key;
    }

    /** The value of the key in the properties, or the default when the key or the properties are absent. */
    abstract Object getValue(Properties properties);
}
