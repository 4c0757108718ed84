/*
 * Assembles a plan result document by writing child elements under the document's content element.
 * The scalar fields are the plan id, the creation and update dates and the optimistic-lock
 * counter, and the repeating groups are workflow plans, preconditions and activity plans. Numbers
 * are written with Long.toString, and dates with java.sql.Date.toString, which gives the
 * yyyy-mm-dd form. Each group's list element is created on the first insert and reused afterwards,
 * so inserts into different groups can be interleaved. Every call adds new elements and nothing
 * here replaces an earlier value, so calling a setter twice leaves two elements.
 */
package isf.servlets.gcwm;

import isf.servlets.InvalidResult;
import isf.servlets.ResultDOMImpl;
import isf.xml.DOMHelper;

import java.sql.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ResultSetPlanDOMImp extends ResultDOMImpl implements ResultSetPlan {

    private static final String CONTENT_TAG_NAME = "content";

    private static final String PLAN_ID_TAG_NAME = "planId";

    private static final String CREATE_DATE_TAG_NAME = "createDate";

    private static final String UPDATE_DATE_TAG_NAME = "updateDate";
    
    private static final String OPTIMIST_LOCK_TAG_NAME = "optimistLock";

    private static final String WORKFLOW_PLAN_LIST_TAG_NAME = "workflowPlanList";

    private static final String WORKFLOW_PLAN_TAG_NAME = "workflowPlan";

    private static final String WORKFLOW_PLAN_ID_TAG_NAME = "workflowPlanId";

    private static final String WORKFLOW_ID_TAG_NAME = "workflowId";

    private static final String PRECONDITION_LIST_TAG_NAME = "preconditionList";

    private static final String PRECONDITION_TAG_NAME = "precondition";

    private static final String PRECONDITION_ID_TAG_NAME = "preconditionId";

    private static final String PREVIOUS_WORKFLOW_ID_TAG_NAME = "previousWorkflowId";

    private static final String ACTIVITY_PLAN_LIST_TAG_NAME = "activityPlanList";

    private static final String ACTIVITY_PLAN_TAG_NAME = "activityPlan";

    private static final String ACTIVITY_PLAN_ID_TAG_NAME = "activityPlanId";

    private static final String ACTIVITY_ID_TAG_NAME = "activityId";
    
    private static final String HOST_NAME_TAG_NAME = "hostName";

    
    
    /**
     * Relies on the base class's no-argument constructor for the document; the setters below
     * expect a content element to be reachable through _document.
     */
    public ResultSetPlanDOMImp () throws InvalidResult {

    }

    public ResultSetPlanDOMImp (Document document){
        super(document);
    }

    /**
     * There is no try/catch here, so runtime exceptions from the lookup or the insert propagate
     * unchanged rather than as InvalidResult.
     */
    public void setPlanId (long lon_data) throws InvalidResult{

        Node contentNode = null;
        String Str_data = null;
        
        contentNode = DOMHelper.getNodeByKey(_document, CONTENT_TAG_NAME);
        Str_data = new Long(lon_data).toString();
        DOMHelper.insertNewChildElement (contentNode, PLAN_ID_TAG_NAME, Str_data);

    }

    public void setCreateDate (java.sql.Date Dat_data) throws InvalidResult{

        Node contentNode = null;
        String Str_data = null;
        
        contentNode = DOMHelper.getNodeByKey(_document, CONTENT_TAG_NAME);
        // A null date throws NullPointerException here, before anything is inserted.
        Str_data = Dat_data.toString();
        DOMHelper.insertNewChildElement (contentNode, CREATE_DATE_TAG_NAME, Str_data);
        
    }
    
    public void setUpdateDate (java.sql.Date Dat_data) throws InvalidResult{

        Node contentNode = null;
        String Str_data = null;
        
        contentNode = DOMHelper.getNodeByKey(_document, CONTENT_TAG_NAME);
        Str_data = Dat_data.toString();
        DOMHelper.insertNewChildElement (contentNode, UPDATE_DATE_TAG_NAME, Str_data);
        
    }
    public void setOptimistLock (long lon_optimistLock) throws InvalidResult {

        Node contentNode = null;
        String Str_data = null;
        
        contentNode = DOMHelper.getNodeByKey(_document, CONTENT_TAG_NAME);
        // The lock value is stored as plain decimal text, so 3 becomes "3".
        Str_data = new Long (lon_optimistLock).toString();
        DOMHelper.insertNewChildElement (contentNode, OPTIMIST_LOCK_TAG_NAME, Str_data);

    }

    public void insertWorkflowPlan (long workflowPlanId, long workflowId) throws InvalidResult{

        Node contentNode = null;
        String str_data = null;

        // Reuses an existing workflowPlanList if the lookup finds one. Otherwise it creates the
        // list under content, passing str_data, which is still null, as the element's value.
        contentNode = DOMHelper.getNodeByKey(_document, WORKFLOW_PLAN_LIST_TAG_NAME);

        if (contentNode == null) {
            contentNode = DOMHelper.getNodeByKey(_document, CONTENT_TAG_NAME);
            contentNode = DOMHelper.insertNewChildElement(contentNode, WORKFLOW_PLAN_LIST_TAG_NAME, str_data);
        }

        // Each call appends one workflowPlan entry holding its two ids, so calling (10, 3) and
        // then (11, 4) yields one list with two workflowPlan children.
        contentNode = DOMHelper.insertNewChildElement (contentNode, WORKFLOW_PLAN_TAG_NAME, str_data);

        str_data = new Long (workflowPlanId).toString();
        DOMHelper.insertNewChildElement (contentNode, WORKFLOW_PLAN_ID_TAG_NAME, str_data);

        str_data = new Long (workflowId).toString();
        DOMHelper.insertNewChildElement (contentNode, WORKFLOW_ID_TAG_NAME, str_data);

    }

    public void insertPrecondition (long preconditionId, long previousWorkflowId, long workflowId) throws InvalidResult{
        
        Node contentNode = null;
        String str_data = null;

        // Uses the same lazy creation as insertWorkflowPlan, this time for preconditionList. Each
        // precondition entry holds its own id plus previousWorkflowId and workflowId values.
        contentNode = DOMHelper.getNodeByKey(_document, PRECONDITION_LIST_TAG_NAME);

        if (contentNode == null) {
            contentNode = DOMHelper.getNodeByKey(_document, CONTENT_TAG_NAME);
            contentNode = DOMHelper.insertNewChildElement(contentNode, PRECONDITION_LIST_TAG_NAME, str_data);
        }

        contentNode = DOMHelper.insertNewChildElement (contentNode, PRECONDITION_TAG_NAME, str_data);

        str_data = new Long (preconditionId).toString();
        DOMHelper.insertNewChildElement (contentNode, PRECONDITION_ID_TAG_NAME, str_data);

        str_data = new Long (previousWorkflowId).toString();
        DOMHelper.insertNewChildElement (contentNode, PREVIOUS_WORKFLOW_ID_TAG_NAME, str_data);

        str_data = new Long (workflowId).toString();
        DOMHelper.insertNewChildElement (contentNode, WORKFLOW_ID_TAG_NAME, str_data);

    }

    public void insertActivityPlan (long activityPlanId, long workflowId, long activityId, String hostName) throws InvalidResult{
        
        Node contentNode = null;
        String str_data = null;

        // Creates activityPlanList lazily in the same way. The workflowId tag is shared by all
        // three entry kinds and is distinguished only by its parent element.
        contentNode = DOMHelper.getNodeByKey(_document, ACTIVITY_PLAN_LIST_TAG_NAME);

        if (contentNode == null) {
            contentNode = DOMHelper.getNodeByKey(_document, CONTENT_TAG_NAME);
            contentNode = DOMHelper.insertNewChildElement(contentNode, ACTIVITY_PLAN_LIST_TAG_NAME, str_data);
        }
        
        contentNode = DOMHelper.insertNewChildElement (contentNode, ACTIVITY_PLAN_TAG_NAME, str_data);

        str_data = new Long (activityPlanId).toString();
        DOMHelper.insertNewChildElement (contentNode, ACTIVITY_PLAN_ID_TAG_NAME, str_data);

        str_data = new Long (workflowId).toString();
        DOMHelper.insertNewChildElement (contentNode, WORKFLOW_ID_TAG_NAME, str_data);

        str_data = new Long (activityId).toString();
        DOMHelper.insertNewChildElement (contentNode, ACTIVITY_ID_TAG_NAME, str_data);
        
        // hostName is passed through untouched, unlike the numeric ids, which are converted with
        // Long.toString.
        DOMHelper.insertNewChildElement (contentNode, HOST_NAME_TAG_NAME, hostName);
        
    }

}
