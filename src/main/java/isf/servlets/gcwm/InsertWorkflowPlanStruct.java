package isf.servlets.gcwm;

/**
 * This class holds the data associated to a Workflow Plan 
 * that will be inserted.
 */
public class InsertWorkflowPlanStruct {
	private Long workflowId;
	/**
	 * Taken from the request text with no conversion or null check.
	 */
	private String hostName;
	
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
}
