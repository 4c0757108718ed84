/*
 * Reads the fields of a set-plan request from the DOM document held by the RequestDOMImp
 * superclass, finding each value by tag name through DOMHelper. Single-value getters return the
 * text of one tag, and convert planId and optimistLock to Long. List getters walk each repeated
 * element, such as deleteActivityPlan or insertPrecondition, and collect either Long ids or
 * Insert/Update struct objects into a Vector, in the order the NodeList gives them. Any exception
 * during lookup or number parsing is rethrown as InvalidRequest carrying the exception's text. The
 * last three methods derive change-tracking values from the profile, user and method that the
 * superclass supplies.
 */
package isf.servlets.gcwm;

import isf.servlets.InvalidRequest;
import isf.servlets.Method;
import isf.servlets.Profile;
import isf.servlets.RequestDOMImp;
import isf.servlets.User;
import isf.xml.DOMHelper;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of the <code>RequestSetPlan</code> interface
 * using a DOM <code>Document</code> tree
 */
public class RequestSetPlanDOMImp
extends RequestDOMImp
implements RequestSetPlan
{
    
    /**
     * Element names used as lookup keys. The delete, update and insert constants select the
     * repeated entries, while the id, hostName and numInstances constants name the child values
     * read inside each entry; planId through optimistLock are read once from the whole document.
     */
    private static final String CONTENT_TAG_NAME = "content";
    private static final String PLAN_ID_TAG_NAME = "planId";
    private static final String NAME_TAG_NAME = "name";
    private static final String DESCRIPTION_TAG_NAME = "description";
    private static final String DEVELOPER_TAG_NAME = "developer";
    private static final String VERSION_TAG_NAME = "version";
    private static final String PERIODICITY_TAG_NAME = "periodicity";
    private static final String START_TIME_TAG_NAME = "startTime";
    private static final String END_TIME_TAG_NAME = "endTime";
    private static final String OPTIMIST_LOCK_TAG_NAME = "optimistLock";
    private static final String DELETE_ACTIVITY_PLAN_TAG_NAME = "deleteActivityPlan";
    private static final String ACTIVITY_PLAN_ID_TAG_NAME = "activityPlanId";
    private static final String DELETE_WORKFLOW_PLAN_TAG_NAME = "deleteWorkflowPlan";
    private static final String WORKFLOW_PLAN_ID_TAG_NAME = "workflowPlanId";
    private static final String DELETE_PRECONDITION_TAG_NAME = "deletePrecondition";
    private static final String PRECONDITION_ID_TAG_NAME = "preconditionId";
    private static final String UPDATE_WORKFLOW_PLAN_TAG_NAME = "updateWorkflowPlan";
    private static final String HOST_NAME_TAG_NAME = "hostName";
    private static final String UPDATE_ACTIVITY_PLAN_TAG_NAME = "updateActivityPlan";
    private static final String NUM_INSTANCES_TAG_NAME = "numInstances";
    private static final String INSERT_WORKFLOW_PLAN_TAG_NAME = "insertWorkflowPlan";
    private static final String WORKFLOW_ID_TAG_NAME = "workflowId";
    private static final String INSERT_PRECONDITION_TAG_NAME = "insertPrecondition";
    private static final String PREVIOUS_WORKFLOW_ID_TAG_NAME = "previousWorkflowId";
    private static final String INSERT_ACTIVITY_PLAN_TAG_NAME = "insertActivityPlan";
    private static final String ACTIVITY_ID_TAG_NAME = "activityId";

	
	/**
	 * The document goes to the superclass, and every getter here reads from the inherited
	 * _document.
	 */
	public RequestSetPlanDOMImp(Document document) {
		super(document);
	}
	
	/**
	 * @see isf.servlets.gcwm.RequestSetPlan#getPlanId
	 */
	public Long getPlanId() throws InvalidRequest {
		Long planIdValue = null;
		String dataValue = null;
		Node dataNode = null;
		
		try {
			dataNode = DOMHelper.getNodeByKey(_document, PLAN_ID_TAG_NAME);
			dataValue = DOMHelper.getNodeValue(dataNode);
			
			// When getNodeValue yields null, the result is null rather than an error, so planId is
			// optional here. Text that is not a number, for example "12a", makes the Long
			// constructor throw NumberFormatException, which the catch turns into InvalidRequest.
			if (dataValue != null) {
				planIdValue = new Long(dataValue);
			}
			
			return planIdValue;
		} catch (Exception e) {
			// Every failure, whether a lookup error or a parse error, is reported only as
			// InvalidRequest built from the original exception's toString text; the original
			// exception is not attached as a cause.
			throw new InvalidRequest(e.toString());
		}
	}
	
	/**
	 * @see isf.servlets.gcwm.RequestSetPlan#getName
	 */
	public String getName() throws InvalidRequest {
		String dataValue = null;
		Node dataNode = null;
		
		try {
			dataNode = DOMHelper.getNodeByKey(_document, NAME_TAG_NAME);
			dataValue = DOMHelper.getNodeValue(dataNode);
			
			// The text is returned unconverted, so whatever getNodeValue gives, including null,
			// passes straight to the caller.
			return dataValue;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}
	
	/**
	 * @see isf.servlets.gcwm.RequestSetPlan#getDescription
	 */
	public String getDescription() throws InvalidRequest {
		String dataValue = null;
		Node dataNode = null;
		
		try {
			dataNode = DOMHelper.getNodeByKey(_document, DESCRIPTION_TAG_NAME);
			dataValue = DOMHelper.getNodeValue(dataNode);
			
			return dataValue;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}

	/**
	 * @see isf.servlets.gcwm.RequestSetPlan#getDeveloper
	 */
	public String getDeveloper() throws InvalidRequest {
		String dataValue = null;
		Node dataNode = null;
		
		try {
			dataNode = DOMHelper.getNodeByKey(_document, DEVELOPER_TAG_NAME);
			dataValue = DOMHelper.getNodeValue(dataNode);
			
			return dataValue;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}

	/**
	 * @see isf.servlets.gcwm.RequestSetPlan#getVersion
	 */
	public String getVersion() throws InvalidRequest {
		String dataValue = null;
		Node dataNode = null;
		
		try {
			dataNode = DOMHelper.getNodeByKey(_document, VERSION_TAG_NAME);
			dataValue = DOMHelper.getNodeValue(dataNode);
			
			return dataValue;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}

	/**
	 * @see isf.servlets.gcwm.RequestSetPlan#getPeriodicity
	 */
	public String getPeriodicity() throws InvalidRequest {
		// Periodicity, start time and end time are returned as plain strings; no format or range
		// check happens here, so any parsing of them is left to the caller.
		String dataValue = null;
		Node dataNode = null;
		
		try {
			dataNode = DOMHelper.getNodeByKey(_document, PERIODICITY_TAG_NAME);
			dataValue = DOMHelper.getNodeValue(dataNode);
			
			return dataValue;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}
	
	/**
	 * @see isf.servlets.gcwm.RequestSetPlan#getStartTime
	 */
	public String getStartTime() throws InvalidRequest {
		String dataValue = null;
		Node dataNode = null;
		
		try {
			dataNode = DOMHelper.getNodeByKey(_document, START_TIME_TAG_NAME);
			dataValue = DOMHelper.getNodeValue(dataNode);
			
			return dataValue;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}
	
	/**
	 * @see isf.servlets.gcwm.RequestSetPlan#getEndTime
	 */
	public String getEndTime() throws InvalidRequest {
		String dataValue = null;
		Node dataNode = null;
		
		try {
			dataNode = DOMHelper.getNodeByKey(_document, END_TIME_TAG_NAME);
			dataValue = DOMHelper.getNodeValue(dataNode);
			
			return dataValue;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}
	
    /**
     * @see isf.servlets.gcwm.RequestSetPlan#getOptimistLock() 
     */	
	public Long getOptimistLock() throws InvalidRequest {
		Long lockValue = null;
		String dataValue = null;
		Node dataNode = null;
		
		try {
			dataNode = DOMHelper.getNodeByKey(_document, OPTIMIST_LOCK_TAG_NAME);
			dataValue = DOMHelper.getNodeValue(dataNode);
			
			// optimistLock follows the same rule as planId: a null value stays null, and numeric
			// text becomes a Long.
			if (dataValue != null) {
				lockValue = new Long(dataValue);
			}
			
			return lockValue;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}

    /**
     * @see isf.servlets.gcwm.RequestSetPlan#getDeleteActivityPlan() 
     */	
	public Vector getDeleteActivityPlan() throws InvalidRequest {
		int activityPlanIndex = 0;
		int nodeCount = 0;
		Long activityPlanId = null;
		NodeList deleteActivityPlanNodes = null;
		// The Vector is created before the lookup, so a document with no deleteActivityPlan
		// elements returns an empty Vector rather than null.
		Vector activityPlanIds = new Vector();
		
		try {
			deleteActivityPlanNodes = DOMHelper.getNodeListByKey(_document, DELETE_ACTIVITY_PLAN_TAG_NAME);
			nodeCount = deleteActivityPlanNodes.getLength();
			for (activityPlanIndex = 0; activityPlanIndex < nodeCount; activityPlanIndex++) {
				// Each entry must hold a numeric activityPlanId. A missing or non-numeric child
				// makes new Long throw (new Long(null) throws NumberFormatException), which aborts
				// the whole list with InvalidRequest, so no partial Vector is ever returned.
				activityPlanId = new Long(DOMHelper.getValueFromNode(deleteActivityPlanNodes.item(activityPlanIndex), ACTIVITY_PLAN_ID_TAG_NAME));
				activityPlanIds.addElement(activityPlanId);
			}			
			return activityPlanIds;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}
	
    /**
     * @see isf.servlets.gcwm.RequestSetPlan#getDeletePrecondition() 
     */	
	public Vector getDeletePrecondition() throws InvalidRequest {
		int preconditionIndex = 0;
		int nodeCount = 0;
		Long preconditionId = null;
		NodeList deletePreconditionNodes = null;
		Vector preconditionIds = new Vector();
		
		try {
			deletePreconditionNodes = DOMHelper.getNodeListByKey(_document, DELETE_PRECONDITION_TAG_NAME);
			nodeCount = deletePreconditionNodes.getLength();
			for (preconditionIndex = 0; preconditionIndex < nodeCount; preconditionIndex++) {
				// Preconditions are deleted by their own preconditionId, whereas
				// insertPrecondition entries are described by workflow ids.
				preconditionId = new Long(DOMHelper.getValueFromNode(deletePreconditionNodes.item(preconditionIndex), PRECONDITION_ID_TAG_NAME));
				preconditionIds.addElement(preconditionId);
			}			
			return preconditionIds;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}

    /**
     * @see isf.servlets.gcwm.RequestSetPlan#getDeleteWorkflowPlan() 
     */	
	public Vector getDeleteWorkflowPlan() throws InvalidRequest {
		int workflowPlanIndex = 0;
		int nodeCount = 0;
		Long workflowPlanId = null;
		NodeList deleteWorkflowPlanNodes = null;
		Vector workflowPlanIds = new Vector();
		
		try {
			deleteWorkflowPlanNodes = DOMHelper.getNodeListByKey(_document, DELETE_WORKFLOW_PLAN_TAG_NAME);
			nodeCount = deleteWorkflowPlanNodes.getLength();
			for (workflowPlanIndex = 0; workflowPlanIndex < nodeCount; workflowPlanIndex++) {
				// Same all-or-nothing rule as the activity-plan deletes: one bad workflowPlanId
				// rejects the entire request.
				workflowPlanId = new Long(DOMHelper.getValueFromNode(deleteWorkflowPlanNodes.item(workflowPlanIndex), WORKFLOW_PLAN_ID_TAG_NAME));
				workflowPlanIds.addElement(workflowPlanId);
			}			
			return workflowPlanIds;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}
	
    /**
     * @see isf.servlets.gcwm.RequestSetPlan#getUpdateWorkflowPlan() 
     */	
	public Vector getUpdateWorkflowPlan() throws InvalidRequest {
		int workflowPlanIndex = 0;
		int nodeCount = 0;
		Long workflowPlanId = null;
		String hostName = null;
		NodeList updateWorkflowPlanNodes = null;
		Vector workflowPlans = new Vector();
		UpdateWorkflowPlanStruct updateWorkflowPlan = null;
		
		try {
			updateWorkflowPlanNodes = DOMHelper.getNodeListByKey(_document, UPDATE_WORKFLOW_PLAN_TAG_NAME);
			nodeCount = updateWorkflowPlanNodes.getLength();
			for (workflowPlanIndex = 0; workflowPlanIndex < nodeCount; workflowPlanIndex++) {
				// workflowPlanId is mandatory for an update, but hostName is stored exactly as
				// getValueFromNode returns it, with no conversion or check.
				workflowPlanId = new Long(DOMHelper.getValueFromNode(updateWorkflowPlanNodes.item(workflowPlanIndex), WORKFLOW_PLAN_ID_TAG_NAME));
				hostName = DOMHelper.getValueFromNode(updateWorkflowPlanNodes.item(workflowPlanIndex), HOST_NAME_TAG_NAME);
				// A new struct is built for each entry because the Vector keeps references;
				// reusing one object would leave every element showing the last entry's values.
				updateWorkflowPlan = new UpdateWorkflowPlanStruct();
				updateWorkflowPlan.setWorkflowPlanId(workflowPlanId);
				updateWorkflowPlan.setHostName(hostName);
				
				workflowPlans.addElement(updateWorkflowPlan);
			}			
			return workflowPlans;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}
	
    /**
     * @see isf.servlets.gcwm.RequestSetPlan#getUpdateActivityPlan() 
     */	
	public Vector getUpdateActivityPlan() throws InvalidRequest {
		int activityPlanIndex = 0;
		int nodeCount = 0;
		Long activityPlanId = null;
		String hostName = null;
		Long numInstances = null;
		NodeList updateActivityPlanNodes = null;
		Vector activityPlans = new Vector();
		UpdateActivityPlanStruct updateActivityPlan = null;
		
		try {
			updateActivityPlanNodes = DOMHelper.getNodeListByKey(_document, UPDATE_ACTIVITY_PLAN_TAG_NAME);
			nodeCount = updateActivityPlanNodes.getLength();
			for (activityPlanIndex = 0; activityPlanIndex < nodeCount; activityPlanIndex++) {
				activityPlanId = new Long(DOMHelper.getValueFromNode(updateActivityPlanNodes.item(activityPlanIndex), ACTIVITY_PLAN_ID_TAG_NAME));
				hostName = DOMHelper.getValueFromNode(updateActivityPlanNodes.item(activityPlanIndex), HOST_NAME_TAG_NAME);
				// Unlike insertActivityPlan, an update requires numInstances: a missing value
				// makes the Long constructor throw and the request is rejected.
				numInstances = new Long(DOMHelper.getValueFromNode(updateActivityPlanNodes.item(activityPlanIndex), NUM_INSTANCES_TAG_NAME));
				updateActivityPlan = new UpdateActivityPlanStruct();
				
				updateActivityPlan.setActivityPlanId(activityPlanId);
				updateActivityPlan.setHostName(hostName);
				updateActivityPlan.setNumInstances(numInstances);
				
				activityPlans.addElement(updateActivityPlan);
			}			
			return activityPlans;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}
	
    /**
     * @see isf.servlets.gcwm.RequestSetPlan#getInsertWorkflowPlan() 
     */	
	public Vector getInsertWorkflowPlan() throws InvalidRequest {
		int workflowPlanIndex = 0;
		int nodeCount = 0;
		Long workflowId = null;
		String hostName = null;
		NodeList insertWorkflowPlanNodes = null;
		Vector workflowPlans = new Vector();
		InsertWorkflowPlanStruct insertWorkflowPlan = null;
		
		try {
			insertWorkflowPlanNodes = DOMHelper.getNodeListByKey(_document, INSERT_WORKFLOW_PLAN_TAG_NAME);
			nodeCount = insertWorkflowPlanNodes.getLength();
			for (workflowPlanIndex = 0; workflowPlanIndex < nodeCount; workflowPlanIndex++) {
				// workflowId must be numeric for every insert entry; hostName is taken as raw
				// text.
				workflowId = new Long(DOMHelper.getValueFromNode(insertWorkflowPlanNodes.item(workflowPlanIndex), WORKFLOW_ID_TAG_NAME));
				hostName = DOMHelper.getValueFromNode(insertWorkflowPlanNodes.item(workflowPlanIndex), HOST_NAME_TAG_NAME);
				insertWorkflowPlan = new InsertWorkflowPlanStruct();
				insertWorkflowPlan.setWorkflowId(workflowId);
				insertWorkflowPlan.setHostName(hostName);
				
				workflowPlans.addElement(insertWorkflowPlan);
			}			
			return workflowPlans;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}
        
    /**
     * @see isf.servlets.gcwm.RequestSetPlan#getInsertPrecondition() 
     */	
	public Vector getInsertPrecondition() throws InvalidRequest {
		int preconditionIndex = 0;
		int nodeCount = 0;
		Long previousWorkflowId = null;
		Long workflowPlanId = null;
		String workflowPlanIdValue = null;
		Long workflowId = null;
		NodeList insertPreconditionNodes = null;
		Vector preconditions = new Vector();
		InsertPreconditionStruct insertPrecondition = null;
		
		try {
			insertPreconditionNodes = DOMHelper.getNodeListByKey(_document, INSERT_PRECONDITION_TAG_NAME);
			nodeCount = insertPreconditionNodes.getLength();
			for (preconditionIndex = 0; preconditionIndex < nodeCount; preconditionIndex++) {
				previousWorkflowId = new Long(DOMHelper.getValueFromNode(insertPreconditionNodes.item(preconditionIndex), PREVIOUS_WORKFLOW_ID_TAG_NAME));
				workflowPlanIdValue = DOMHelper.getValueFromNode(insertPreconditionNodes.item(preconditionIndex), WORKFLOW_PLAN_ID_TAG_NAME);
				
				// workflowPlanId is optional for a precondition. The explicit null matters because
				// the variable lives outside the loop; without it, an entry lacking workflowPlanId
				// would inherit the previous entry's id. For example, entries {previousWorkflowId
				// 3, workflowPlanId 7, workflowId 5} and {previousWorkflowId 4, workflowId 6} must
				// yield 7 and then null, not 7 twice.
				if (workflowPlanIdValue == null) {
					workflowPlanId = null;
				} else {
					workflowPlanId = new Long(workflowPlanIdValue);
				}
					
				// previousWorkflowId and workflowId, unlike workflowPlanId, are required, and
				// either one missing rejects the request.
				workflowId = new Long(DOMHelper.getValueFromNode(insertPreconditionNodes.item(preconditionIndex), WORKFLOW_ID_TAG_NAME));
				insertPrecondition = new InsertPreconditionStruct();
				insertPrecondition.setPreviousWorkflowId(previousWorkflowId);
				insertPrecondition.setWorkflowPlanId(workflowPlanId);
				insertPrecondition.setWorkflowId(workflowId);
				
				preconditions.addElement(insertPrecondition);
			}			
			return preconditions;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}
	
    /**
     * @see isf.servlets.gcwm.RequestSetPlan#getInsertActivityPlan() 
     */	
	public Vector getInsertActivityPlan() throws InvalidRequest {
		int activityPlanIndex = 0;
		int nodeCount = 0;
		Long activityId = null;
		Long workflowPlanId = null;
		String value = null;
		String hostName = null;
		Long numInstances = null;
		Long workflowId = null;
		NodeList insertActivityPlanNodes = null;
		Vector activityPlans = new Vector();
		InsertActivityPlanStruct insertActivityPlan = null;
		
		try {
			insertActivityPlanNodes = DOMHelper.getNodeListByKey(_document, INSERT_ACTIVITY_PLAN_TAG_NAME);
			nodeCount = insertActivityPlanNodes.getLength();
			for (activityPlanIndex = 0; activityPlanIndex < nodeCount; activityPlanIndex++) {
				activityId = new Long(DOMHelper.getValueFromNode(insertActivityPlanNodes.item(activityPlanIndex), ACTIVITY_ID_TAG_NAME));
				
				// value is reused for both optional children. Each branch resets its target
				// explicitly, so an omitted workflowPlanId or numInstances in one entry does not
				// carry over the number from an earlier entry.
				value = DOMHelper.getValueFromNode(insertActivityPlanNodes.item(activityPlanIndex), WORKFLOW_PLAN_ID_TAG_NAME);
				if (value != null) {
					workflowPlanId = new Long(value);
				} else {
					workflowPlanId = null;
				}
					
				hostName = DOMHelper.getValueFromNode(insertActivityPlanNodes.item(activityPlanIndex), HOST_NAME_TAG_NAME);
				
				value = DOMHelper.getValueFromNode(insertActivityPlanNodes.item(activityPlanIndex), NUM_INSTANCES_TAG_NAME);
				if (value != null) {
					numInstances = new Long(value);
				} else {
					numInstances = null;
				}
					
				// activityId and workflowId are required; hostName, like the two optional numbers,
				// is passed on as found.
				workflowId = new Long(DOMHelper.getValueFromNode(insertActivityPlanNodes.item(activityPlanIndex), WORKFLOW_ID_TAG_NAME));
				
				insertActivityPlan = new InsertActivityPlanStruct();
				insertActivityPlan.setActivityId(activityId);
				insertActivityPlan.setWorkflowPlanId(workflowPlanId);
				insertActivityPlan.setHostName(hostName);
				insertActivityPlan.setNumInstances(numInstances);
				insertActivityPlan.setWorkflowId(workflowId);
				
				activityPlans.addElement(insertActivityPlan);
			}			
			return activityPlans;
		} catch (Exception e) {
			throw new InvalidRequest(e.toString());
		}
	}
    
	/**
	 * Returns the id of the profile of the request.
	 */
  	public Long getProfileId() throws InvalidRequest {
		Profile profile = null;
		Long profileId = null;
		
		// This call is not wrapped in a try, so an InvalidRequest from getProfile reaches the
		// caller unchanged; the id is then wrapped as a new Long.
		profile = super.getProfile();
		profileId = new Long(profile.getId());
		
		return profileId;
	}
  
	/**
	 * Returns the id of the user of the request as a string.
	 */
	public String getChangeUser() throws InvalidRequest {
		User user = null;
		String changeUser = null;
		
		user = super.getUser();
		// The numeric user id is rendered as decimal text, so an id of 42 becomes "42".
		changeUser = Long.toString(user.getId());
		
		return changeUser;
	}
	
	/**
	 * Returns the name of the method of the request.
	 */
	public String getChangeProgram() throws InvalidRequest {
		Method method = null;
		String changeProgram = null;
		
		method = super.getMethod();
		// The method name is returned exactly as the superclass provides it; any failure comes
		// straight from getMethod, as in the two methods above.
		changeProgram = method.getMethodName();
		
		return changeProgram;
	}	
}
