/*
 * Writes the workflow identifier as an Id element, holding a long as decimal text, under the
 * content element of the result document.
 */
package isf.servlets.gcws;

import isf.servlets.InvalidResult;
import isf.servlets.ResultDOMImpl;
import isf.xml.DOMHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ResultSetDesignSchemeDOMImp extends ResultDOMImpl implements ResultSetDesignScheme {

    private static final String CONTENT_TAG_NAME = "content";
    private static final String WF_ID_TAG_NAME = "Id";

    public ResultSetDesignSchemeDOMImp () throws InvalidResult {

    }

    public ResultSetDesignSchemeDOMImp (Document document){
        super(document);
    }

    /**
     * Each call appends another Id element, so 42 is written as "42". Any failure is rethrown as
     * InvalidResult carrying only ex.getMessage(), which can be null.
     */
    public void setWFId (long id) throws InvalidResult
    {
        Node contentNode = null;
        String str_id = null;

        try {
            contentNode = DOMHelper.getNodeByKey (_document,CONTENT_TAG_NAME);

            str_id = new Long(id).toString();
            DOMHelper.insertNewChildElement (contentNode,
                                             WF_ID_TAG_NAME,
                                             str_id);
        }catch (Exception ex){
            throw new InvalidResult (ex.getMessage());
        }
    }

}
