/* Stand-in for the IS Framework's isf.util.DateConverse: dates to and from text. */
package isf.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverse {

    private static final String DATE_PATTERN = "dd/MM/yyyy";

    private DateConverse() {
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format;
    }

    public static String dateToString(Date date) {
        return format(DATE_PATTERN).format(date);
    }

    public static Date stringToDate(String text) throws ParseException {
        return format(DATE_PATTERN).parse(text);
    }

    public static String dateToString_ddMMyyhhmmss(Date date) {
        return format("ddMMyyHHmmss").format(date);
    }
}
