package isf.servlets.gcwm;

/**
 * This class holds the data associated to an activity plan that will be 
 * inserted.
 */
 
public class InsertActivityPlanStruct {
	/**
	 * Filled per insertActivityPlan element by RequestSetPlanDOMImp, where workflowPlanId may be
	 * null if the element has no workflowPlanId.
	 */
	private Long workFlowPlanId;
	private Long activityId;
	private String hostName;
	/**
	 * May also be null; activityId and workflowId are never null there, because a missing value
	 * makes the parse fail.
	 */
	private Long numInstances;
	private Long workFlowId;
	
	/**
	 * @return Returns the workFlowPlanId.
	 */
	public Long getWorkflowPlanId() {
		return workFlowPlanId;
	}
	
	/**
	 * @param _id The workFlowPlanId to set.
	 */
	public void setWorkflowPlanId(Long _id) {
		workFlowPlanId = _id;
	}
	
	/**
	 * @return Returns the activityId.
	 */
	public Long getActivityId() {
		return activityId;
	}
	
	/**
	 * @param _id The activityId to set.
	 */
	public void setActivityId(Long _id) {
		activityId = _id;
	}
	
	/**
	 * @return Returns the hostName.
	 */
	public String getHostName() {
		return hostName;
	}
	
	/**
	 * @param _str The hostName to set.
	 */
	public void setHostName(String _str) {
		hostName = _str;
	}
	
	/**
	 * @return Returns the numInstances.
	 */
	public Long getNumInstances() {
		return numInstances;
	}
	
	/**
	 * @param _num The numInstances to set.
	 */
	public void setNumInstances(Long _num) {
		numInstances = _num;
	}

	/**
	 * @return Returns the workFlowId.
	 */
	public Long getWorkflowId() {
		return workFlowId;
	}
	
	/**
	 * @param _id The workFlowId to set.
	 */
	public void setWorkflowId(Long _id) {
		workFlowId = _id;
	}	
}
