package isf.domain.gcwa;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helper operations for the activity manager.
 */

public class GcwaActivityHelper {

	public GcwaActivityHelper() {
		super();
	}

	/**
	 * Gets the text enclosed in the CDATA section of an error message.
	 * 
	 * @param strErrorMsg
	 *  	Message with the error information.
	 *  
	 * @return
	 * 		text between the first CDATA start and the next CDATA end marker,
	 * 		or null if one of them is missing.
	 */
	public static String extractExceptionStackTrace(String strErrorMsg) {
		String strAux = null;

		// The end marker is searched from the first start marker on. For
		// "err\r\n<![CDATA[trace]]>" the result is "trace".
		int nCDATAStart = strErrorMsg.indexOf("<![CDATA[");
		int nCDATAEnd = strErrorMsg.indexOf("]]>", nCDATAStart);

		if (-1 != nCDATAStart && -1 != nCDATAEnd)
		{
			strAux = strErrorMsg.substring(nCDATAStart+"<![CDATA[".length(), nCDATAEnd);
		}

		return strAux;
	}

	
	/**
	 * Builds the message followed by the stack trace of the error
	 * enclosed in a CDATA section:
	 * 
	 * 	msg
	 * 	<![CDATA[stack trace]]>
	 *
	 */

	public static String getActivityImplErrorSection(String msg, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		StringBuffer strBuff = new StringBuffer();
		// This layout is what extractExceptionStackTrace reads back. It stops at the first "]]>",
		// so a trace containing that sequence comes back cut short.
		strBuff.append(msg).append("\r\n")
				.append("<![CDATA[")
				.append(writer.toString())
				.append("]]>");
    	String strStackTrace = strBuff.toString();
    
    	return strStackTrace;
	}
}
