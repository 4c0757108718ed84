/* Stand-in for the IS Framework's isf.xml.XMLHelper: the XML declaration written before documents. */
package isf.xml;

public class XMLHelper {

    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";

    private XMLHelper() {
    }

    public static String getHeader() {
        return HEADER;
    }
}
