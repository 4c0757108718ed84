/*
 * Writes a WorkflowId element, holding a long as decimal text, under the content element of the
 * result document.
 */
package isf.servlets.gcws;

import isf.servlets.InvalidResult;
import isf.servlets.ResultDOMImpl;
import isf.xml.DOMHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ResultPassDesignSchemeToProductionDOMImp extends ResultDOMImpl implements ResultPassDesignSchemeToProduction {

    private static final String CONTENT_TAG_NAME = "content";
    private static final String WORKFLOW_ID_TAG_NAME = "WorkflowId";

    public ResultPassDesignSchemeToProductionDOMImp () throws InvalidResult {

    }

    public ResultPassDesignSchemeToProductionDOMImp (Document document){
        super(document);
    }

    /**
     * Each call appends another WorkflowId element. Any failure is rethrown as InvalidResult
     * carrying only ex.getMessage(), which can be null, so the exception type is lost.
     */
    public void setWorkflowId (long workflowId) throws InvalidResult
    {
        Node contentNode = null;
        String str_workflowId = null;

        try {
            contentNode = DOMHelper.getNodeByKey (_document,CONTENT_TAG_NAME);

            str_workflowId = new Long(workflowId).toString();
            DOMHelper.insertNewChildElement (contentNode,
                                             WORKFLOW_ID_TAG_NAME,
                                             str_workflowId);
        }catch (Exception ex){
            throw new InvalidResult (ex.getMessage());
        }
    }

}
