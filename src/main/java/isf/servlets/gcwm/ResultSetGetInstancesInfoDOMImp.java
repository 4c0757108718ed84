/*
 * Builds a result document that carries a list of activity instances, attached under the
 * document's root element.
 */
package isf.servlets.gcwm;

import isf.servlets.InvalidResult;
import isf.servlets.ResultDOMImpl;
import isf.xml.DOMHelper;

import org.w3c.dom.Document;

public class ResultSetGetInstancesInfoDOMImp extends ResultDOMImpl implements ResultSetGetInstancesInfo {

	public static final String NODE_NAME_LABEL = "ActivityInstanceList";
	
	public ResultSetGetInstancesInfoDOMImp () throws InvalidResult
	{
		
	}
	
    public ResultSetGetInstancesInfoDOMImp (Document document){
        super(document);
    }
    
    public void setInstanceList(String instanceList) throws InvalidResult {
    	try {
        	String auxStr = "";
        	
        	// The caller's string is concatenated as-is between opening and closing
        	// ActivityInstanceList tags, so "<i/>" becomes
        	// "<ActivityInstanceList><i/></ActivityInstanceList>" before being grafted in. Any
        	// failure is rethrown as InvalidResult with only the message.
        	auxStr +="<"+NODE_NAME_LABEL+">";
        	auxStr +=instanceList;        	
        	auxStr +="</"+NODE_NAME_LABEL+">";
        	        	
        	// Se cuelga la lista bajo el elemento raíz del documento
        	DOMHelper.cloneStringDOMIntoNode(auxStr,_document.getDocumentElement());
            
        }catch (Exception ex){
            throw new InvalidResult (ex.getMessage());
        }
    	
    }

}
