/*
 * Reads the WorkflowId value from the request document held as _document and returns it as a Long.
 */
package isf.servlets.gcws;

import isf.servlets.InvalidRequest;
import isf.servlets.RequestDOMImp;
import isf.xml.DOMHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class RequestWfMntPassSchemeDOMImp extends RequestDOMImp implements RequestWfMntPassScheme {

    public static final String WORKFLOW_ID_TAG_NAME = "WorkflowId";
    
    public RequestWfMntPassSchemeDOMImp (Document document){
            super(document);
    }

    /**
     * Reads the same WorkflowId element as the other request class and returns null when the value
     * read is null. Parsing or lookup failures become InvalidRequest.
     */
    public Long getDesignWorkflowId () throws InvalidRequest
    {
        Long Lon_workflowId = null;
        String str_workflowId = null;
        Node workflowIdNode = null;

        try {
            workflowIdNode = DOMHelper.getNodeByKey (_document,WORKFLOW_ID_TAG_NAME);
            str_workflowId = DOMHelper.getNodeValue(workflowIdNode);
        if (str_workflowId != null)
            Lon_workflowId = new Long(str_workflowId);
            return Lon_workflowId;
        }
        catch(Exception e){
            throw new InvalidRequest (e.toString());
        }
    }

}
