/*
 * Reads the plan identifier and the execution date out of a start-plan request document, held by
 * the RequestDOMImp base as _document. Each getter looks up its element by tag name and takes its
 * text. It then converts that text, to a Long or to a Date through DateConverse, and turns any
 * failure into InvalidRequest carrying the original exception's toString text.
 */
package isf.servlets.gcwm;

import isf.servlets.InvalidRequest;
import isf.servlets.RequestDOMImp;
import isf.util.DateConverse;
import isf.xml.DOMHelper;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class RequestStartPlanDOMImp extends RequestDOMImp implements RequestStartPlan {

    
    private static final String PLAN_ID_TAG_NAME = "PLAN_ID";

    private static final String EXECUTION_DATE_TAG_NAME = "EXECUTION_DATE";

    
    
    public RequestStartPlanDOMImp (Document document){
        super(document);
    }

    /**
     * Returns null when the PLAN_ID value comes back null. A non-numeric value such as "12a" makes
     * new Long throw NumberFormatException, which is reported as InvalidRequest.
     */
    public Long getPlanId() throws InvalidRequest{
        Long result = null;
        String resultStr = null;
        Node resultNode = null;
        
        try {
            resultNode = DOMHelper.getNodeByKey(_document,PLAN_ID_TAG_NAME);
            resultStr = DOMHelper.getNodeValue(resultNode);
            if (resultStr != null) {
                result = new Long(resultStr);
            }
            return result;
        }catch (Exception e) {
            throw new InvalidRequest(e.toString());
        }
    }

    /**
     * Obtiene de la petición la fecha de ejecución del plan.
     *
     * @return la fecha de ejecución, o null si no viene informada.
     */
    public Date getExecutionDate() throws InvalidRequest{

        Date result = null;
        String resultStr = null;
        Node resultNode = null;

        try {
            // The string-to-date parsing rules belong to DateConverse, and whatever it throws is
            // wrapped the same way as the lookup errors.
            resultNode = DOMHelper.getNodeByKey(_document,EXECUTION_DATE_TAG_NAME);
            resultStr = DOMHelper.getNodeValue(resultNode);
            if (resultStr != null) {
                result = DateConverse.stringToDate (resultStr);
            }
            return result;
        }catch (Exception e) {
            throw new InvalidRequest(e.toString());
        }
    }

}
