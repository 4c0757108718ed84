/*
 * Reads a request document, held in the inherited _document, and exposes its processResult element
 * as a Long. getProcessResult finds the node by key and returns null when it is absent or has no
 * value. Any failure in the lookup or in parsing the number is logged and rethrown as
 * InvalidRequest.
 */
package isf.domain.gcwa;

import isf.domain.gcws.GcwsWorkFlow;
import isf.servlets.InvalidRequest;
import isf.servlets.RequestDOMImp;
import isf.util.log.Log;
import isf.xml.DOMHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class GcwaActivityExecutionRequestDOMImpl extends RequestDOMImp implements GcwaActivityExecutionRequest {

	private static final String CONTENT_TAG_NAME = "content";
	private static final String PROCESS_RESULT_TAG_NAME = "processResult";

	public GcwaActivityExecutionRequestDOMImpl(Document document) {
		super(document);
	}

	/**
	*	Gets the process result from the request document, or null if the node is missing
	*/
	public Long getProcessResult() throws InvalidRequest {
		Long longData = null;
		String stringData = null;

		Node dataNode = null;

		try {
			dataNode = DOMHelper.getNodeByKey(_document, PROCESS_RESULT_TAG_NAME);
			if (dataNode == null)
				return null;

			stringData = DOMHelper.getNodeValue(dataNode);
			// new Long accepts only a decimal integer string, so "12" yields 12, while "12.5" or
			// an empty string throws NumberFormatException and becomes InvalidRequest.
			if (stringData != null)
				longData = new Long(stringData);

			return longData;
		}
		catch (Exception e) {
			Log.getInstance().error(GcwsWorkFlow.getErrorMsg("InvalidRequest en getProcessResult", e));
			throw new InvalidRequest(e.toString());
		}
	}
}
