/*
 * Parses a workflow scheme request. Header fields (id, name, description, developer and version)
 * are read as children of the WorkflowData element, and each element that the tag-name list lookup
 * returns for Activity or Rule becomes a row of values. Every getter does its own lookup on
 * _document, so the getters can be called in any order and repeatedly. The list getters return
 * Vectors of Vectors whose column order is fixed by the code below and must match whatever
 * consumes them. Any exception, including a number-parsing failure, is rethrown as InvalidRequest.
 */
package isf.servlets.gcws;

import isf.servlets.InvalidRequest;
import isf.servlets.RequestDOMImp;
import isf.util.log.Log;
import isf.xml.DOMHelper;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RequestWfMntSetSchemeDOMImp extends RequestDOMImp implements RequestWfMntSetScheme {

    /**
     * Placeholder stored for an activity's Id, CodDevelop or Code when the value read is null. It
     * is public and not final, so assigning it elsewhere changes what later calls store.
     */
    public static long NO_ID=-1;
    
    public static final String WORKFLOW_DATA_TAG_NAME = "WorkflowData";
    /**
     * Id and Name are used for both the workflow and its activities. The workflow ones are read
     * relative to the WorkflowData node, and the activity ones relative to each Activity node.
     */
    public static final String WORKFLOW_ID_TAG_NAME = "Id";
    public static final String WORKFLOW_NAME_TAG_NAME = "Name";
    public static final String WORKFLOW_DESCRIPTION_TAG_NAME = "Description";
    public static final String WORKFLOW_DEVELOPER_TAG_NAME = "Developer";
    public static final String WORKFLOW_VERSION_TAG_NAME = "Version";
    public static final String ACTIVITY_TAG_NAME = "Activity";
    public static final String ACTIVITY_ID_TAG_NAME = "Id";
    public static final String ACTIVITY_COD_DEVELOP_TAG_NAME = "CodDevelop";
    public static final String ACTIVITY_COD_USER_TAG_NAME = "Code";
    public static final String ACTIVITY_NAME_TAG_NAME = "Name";
    public static final String ACTIVITY_CLASS_TAG_NAME = "ImplementationClass";
    public static final String RULE_TAG_NAME = "Rule";
    public static final String SOURCE_COD_DEVELOP_TAG_NAME = "SourceCodDevelop";
    public static final String TARGET_COD_DEVELOP_TAG_NAME = "TargetCodDevelop";
    public static final String RULE_EXPRESSION_TAG_NAME = "RuleExpression";
    
    public RequestWfMntSetSchemeDOMImp (Document document){
            super(document);
    }

    public Long getWorkflowId () throws InvalidRequest
    {
        Long Lon_workflowId = null;
        String str_workflowId = null;
        Node workflowDataNode = null;

        try {
            // Two-step lookup: first the WorkflowData element, then the Id value beneath it. A
            // null value gives a null result, and non-numeric text fails with
            // NumberFormatException wrapped in InvalidRequest.
            workflowDataNode = DOMHelper.getNodeByKey (_document,WORKFLOW_DATA_TAG_NAME);
            str_workflowId = DOMHelper.getValueFromNode (workflowDataNode, WORKFLOW_ID_TAG_NAME);
        if (str_workflowId != null)
            Lon_workflowId = new Long(str_workflowId);
            return Lon_workflowId;
        }
        catch(Exception e){
            throw new InvalidRequest (e.toString());
        }
    }

    /**
     * Name, description, developer and version repeat the WorkflowData lookup on every call and
     * return the text without conversion, so the result can be null.
     */
    public String getWorkflowName () throws InvalidRequest
    {
        String str_workflowName = null;
        Node workflowDataNode = null;

        try {
            workflowDataNode = DOMHelper.getNodeByKey (_document,WORKFLOW_DATA_TAG_NAME);
            str_workflowName = DOMHelper.getValueFromNode (workflowDataNode, WORKFLOW_NAME_TAG_NAME);
            return str_workflowName;
        }
        catch(Exception e){
            throw new InvalidRequest (e.toString());
        }
    }

    public String getWorkflowDescription () throws InvalidRequest
    {
        String str_workflowDescription = null;
        Node workflowDataNode = null;

        try {
            workflowDataNode = DOMHelper.getNodeByKey (_document,WORKFLOW_DATA_TAG_NAME);
            str_workflowDescription = DOMHelper.getValueFromNode (workflowDataNode, WORKFLOW_DESCRIPTION_TAG_NAME);
            return str_workflowDescription;
        }
        catch(Exception e){
            throw new InvalidRequest (e.toString());
        }
    }

    public String getWorkflowDeveloper () throws InvalidRequest
    {
        String str_workflowDeveloper = null;
        Node workflowDataNode = null;

        try {
            workflowDataNode = DOMHelper.getNodeByKey (_document,WORKFLOW_DATA_TAG_NAME);
            str_workflowDeveloper = DOMHelper.getValueFromNode (workflowDataNode, WORKFLOW_DEVELOPER_TAG_NAME);
            return str_workflowDeveloper;
        }
        catch(Exception e){
            throw new InvalidRequest (e.toString());
        }
    }

    public String getWorkflowVersion () throws InvalidRequest
    {
        String str_workflowVersion = null;
        Node workflowDataNode = null;

        try {
            workflowDataNode = DOMHelper.getNodeByKey (_document,WORKFLOW_DATA_TAG_NAME);
            str_workflowVersion = DOMHelper.getValueFromNode (workflowDataNode, WORKFLOW_VERSION_TAG_NAME);
            return str_workflowVersion;
        }
        catch(Exception e){
            throw new InvalidRequest (e.toString());
        }
    }

    public Vector getActivityNamesList () throws InvalidRequest
    {
        NodeList nodeList=null;
        Vector activitiesVector=null;
        Vector actActivityVector=null;
        
        Long activityId=null;
        Long activityCodDevelop=null;
        Long activityCodeUser=null;
        String activityName=null;
        String auxValue=null;
        String implementationClass=null;
        
        try
        {
            activitiesVector = new Vector();
            nodeList = DOMHelper.getNodeListByKey (_document,ACTIVITY_TAG_NAME);
            // The null check only decides what to trace. With a null list, the getLength call
            // below throws NullPointerException, which the catch turns into InvalidRequest.
            if (nodeList==null) {
            	Log.getInstance().trace("nodeList es nulo.");
            }else {
            	Log.getInstance().trace("Número de nodos <"+ACTIVITY_TAG_NAME+"> : "+nodeList.getLength());
            }
            int activitiesNum=nodeList.getLength();
            // Builds one row per Activity element; an empty list yields an empty outer Vector.
            for(int indActActivity=0;indActActivity<activitiesNum;indActActivity++)
            {
                actActivityVector = new Vector();
                auxValue = DOMHelper.getValueFromNode(nodeList.item(indActActivity),ACTIVITY_ID_TAG_NAME);
                // Numeric fields fall back to NO_ID rather than null. For an activity with Id 7,
                // no CodDevelop value and Code 3, those slots hold 7, -1 and 3.
                if (auxValue!=null)
                    activityId = new Long (auxValue);
                else
                    activityId = new Long (NO_ID);
                
                auxValue = DOMHelper.getValueFromNode(nodeList.item(indActActivity),ACTIVITY_COD_DEVELOP_TAG_NAME);
                if (auxValue!=null)
                    activityCodDevelop = new Long (auxValue);
                else
                    activityCodDevelop = new Long (NO_ID);
                
                auxValue = DOMHelper.getValueFromNode(nodeList.item(indActActivity),ACTIVITY_COD_USER_TAG_NAME);
                if (auxValue!=null)
                    activityCodeUser = new Long (auxValue);
                else
                	activityCodeUser = new Long (NO_ID);
                
                activityName = DOMHelper.getValueFromNode(nodeList.item(indActActivity),ACTIVITY_NAME_TAG_NAME);
                
                implementationClass = DOMHelper.getValueFromNode(nodeList.item(indActActivity),ACTIVITY_CLASS_TAG_NAME);
                
                // Column order differs from reading order: index 0 is the id, 1 CodDevelop, 2 the
                // name, 3 Code and 4 the implementation class. The name and the class are left as
                // read and may be null.
                actActivityVector.add(activityId);
                actActivityVector.add(activityCodDevelop);
                actActivityVector.add(activityName);
                actActivityVector.add(activityCodeUser);
                actActivityVector.add(implementationClass);
                
                activitiesVector.add(actActivityVector);
            }
            return activitiesVector;
        }catch(Exception e){
            throw new InvalidRequest (e.toString());
        }
    }

    /**
     * Each Rule element becomes a row of source CodDevelop, target CodDevelop and rule expression,
     * in that order.
     */
    public Vector getRules () throws InvalidRequest
    {
        NodeList nodeList=null;
        Vector rulesVector=null;
        Vector actRuleVector=null;
        Long sourceCodDevelop=null;
        Long targetCodDevelop=null;
        String ruleExpression=null;
        
        try
        {
            rulesVector = new Vector();
            nodeList = DOMHelper.getNodeListByKey (_document,RULE_TAG_NAME);
            // A null list from the lookup throws here and is reported as InvalidRequest.
            int rulesNum=nodeList.getLength();
            for(int indActRule=0;indActRule<rulesNum;indActRule++)
            {
                actRuleVector = new Vector();
                // There is no NO_ID fallback here. If either code value is null or non-numeric,
                // new Long throws and the whole call fails with InvalidRequest, discarding the
                // rows already built.
                sourceCodDevelop = new Long(DOMHelper.getValueFromNode(nodeList.item(indActRule),SOURCE_COD_DEVELOP_TAG_NAME));
                targetCodDevelop = new Long (DOMHelper.getValueFromNode(nodeList.item(indActRule),TARGET_COD_DEVELOP_TAG_NAME));
                ruleExpression = DOMHelper.getValueFromNode(nodeList.item(indActRule),RULE_EXPRESSION_TAG_NAME);;
                
                actRuleVector.add(sourceCodDevelop);
                actRuleVector.add(targetCodDevelop);
                actRuleVector.add(ruleExpression);
                
                rulesVector.add(actRuleVector);
            }
            return rulesVector;
        }catch(Exception e){
            throw new InvalidRequest (e.toString());
        }
    }
}
