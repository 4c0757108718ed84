package isf.servlets.gcwm;

/**
 * This class holds the data associated to a precondition 
 * that will be inserted.
 */
public class InsertPreconditionStruct {
	private Long previousWorkflowId;
	/**
	 * Optional: null when the insertPrecondition element has no workflowPlanId. The other two ids
	 * are always parsed numbers when built by RequestSetPlanDOMImp.
	 */
	private Long workflowPlanId;
	private Long workflowId;
	
	/**
	 * @return Returns the previousWorkflowId.
	 */
	public Long getPreviousWorkflowId() {
		return previousWorkflowId;
	}
	
	/**
	 * @param _id The previousWorkflowId to set.
	 */
	public void setPreviousWorkflowId(Long _id) {
		previousWorkflowId = _id;
	}
	
	/**
	 * @return Returns the workflowPlanId.
	 */
	public Long getWorkflowPlanId() {
		return workflowPlanId;
	}
	
	/**
	 * @param _id The workflowPlanId to set.
	 */
	public void setWorkflowPlanId(Long _id) {
		workflowPlanId = _id;
	}

	/**
	 * @return Returns the workflowId.
	 */
	public Long getWorkflowId() {
		return workflowId;
	}
	
	/**
	 * @param _id The workflowId to set.
	 */
	public void setWorkflowId(Long _id) {
		workflowId = _id;
	}
	
}
