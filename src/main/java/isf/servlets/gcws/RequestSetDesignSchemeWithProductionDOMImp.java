/*
 * Reads the WorkflowId value from the request document held as _document and returns it as a Long.
 */
package isf.servlets.gcws;

import isf.servlets.InvalidRequest;
import isf.servlets.RequestDOMImp;
import isf.xml.DOMHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class RequestSetDesignSchemeWithProductionDOMImp extends RequestDOMImp implements RequestSetDesignSchemeWithProduction {

    public static final String WORKFLOW_ID_TAG_NAME = "WorkflowId";
    
    public RequestSetDesignSchemeWithProductionDOMImp (Document document){
            super(document);
    }

    /**
     * Returns null when the value read is null. A non-numeric value makes new Long throw, and that
     * or any lookup failure is rethrown as InvalidRequest with the exception's toString text.
     */
    public Long getWorkflowId () throws InvalidRequest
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
