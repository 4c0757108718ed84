package isf.domain.gcwa;

import isf.db.Pool;
import isf.domain.gcws.GcwsWorkFlow;
import isf.util.log.Log;

import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Implements the workflow activity manager. This is a controller class to manage
 * multiple instances of workflow diagram.
 * This object implements at the JVM level the Singleton pattern.
 */
public class GcwaActivityManager
{
	/** Container of the only one allowed activity of this class.*/
	private static GcwaActivityManager instance_ = null;
	/** Container for the running instances of workflow diagrams.*/
	private Hashtable diagramTable_ = null;
	/** Resource bundle for error messages.*/
	private ResourceBundle errorBundle_ = null;
	/** Reference to the connection pool object.*/
	private Pool refPool_ = null;
	/** Store object name.*/
	private String objectName_ = null;
    
	/**
	 * Gets the only one allowed instance of this class.
	 */
	public synchronized static GcwaActivityManager getInstance()
	{
		// The class lock makes concurrent first calls share one instance; later calls return the
		// same object.
		if (instance_ == null) instance_ = new GcwaActivityManager();
		return instance_;
	}
    
	/**
	 * Set the private constructor to prevent instance creation.
	 */
	private GcwaActivityManager()
	{
		// The table is created last, so it stays null whenever loading the bundle or the pool
		// throws; the error is only logged and the instance is still built.
		try
		{
			errorBundle_ = ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowBundle", Locale.getDefault());
			refPool_ = Pool.getInstance();
			diagramTable_ = new Hashtable();
		}
		catch (Exception e)
		{
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Can't initialize activity manager", e));
        }
	}
    
	/**
	 * Creates and starts a new workflow diagram.
	 * If the diagram is already in execution then nothing is done and 0 is returned.
	 * @param workFlowId Diagram id.
	 * @param planId Diagram plan id.
	 * @param executionDate Diagram execution date.
	 * @param workflowHostName machine where the workflow is running.
	 * @return 0 if operation successfull else -1.
	 */
	public synchronized int startDiagram(long workFlowId, long planId, Date executionDate, String workflowHostName)
	{
		String method = "GcwaActivityManager.startDiagram";
		Log.getInstance().detail("Starting diagram execution... WORKFLOW_ID=" + workFlowId + ", PLAN_ID=" + planId + ", EXECUTION_DATE=" + executionDate);
		GcwaDiagram workFlow = null;
		// Verify if workflow is in execution.
		workFlow = (GcwaDiagram) diagramTable_.get(new Long(workFlowId));
		// A duplicate start is not an error: the running diagram is kept, not replaced, and 0 is
		// returned.
		if (workFlow != null)
		{
			Log.getInstance().warning("Workflow diagram already in execution. WORKFLOW_ID=" + workFlowId + ", PLAN_ID=" + planId + ", EXECUTION_DATE=" + executionDate);
			return 0;
		}
		workFlow = new GcwaDiagram(planId, workFlowId, workflowHostName, executionDate);
		if (workFlow.isValid())
		{
			// The diagram is registered before it starts, so the finish notice of an activity that
			// ends at once finds it. Keys are boxed Long and compared by value, so a fresh
			// new Long(id) finds the entry.
			diagramTable_.put(new Long(workFlowId), workFlow);
			workFlow.start();
			Log.getInstance().info("Diagram execution started. WORKFLOW_ID=" + workFlowId + ", PLAN_ID=" + planId + ", EXECUTION_DATE=" + executionDate);
			return 0;
		}
		else
		{
			Log.getInstance().criticalError("Can't start diagrma execution. WORKFLOW_ID=" + workFlowId + ", PLAN_ID=" + planId + ", EXECUTION_DATE=" + executionDate);
			return -1;
		}
	}
    
	/**
	 * Stops a running workflow diagram.
	 * If the diagram is not in execution then return -1.
	 * @param workflowId Diagram id.
	 * @return 0 if operation successfull else -1.
	 */
	public int stopDiagram(long workflowId)
	{
		String method = "GcwaActivityManager.stopDiagram";
		Log.getInstance().detail("Finishing diagram execution... WORKFLOW_ID=" + workflowId);
		GcwaDiagram workFlow = null;
		workFlow = (GcwaDiagram) diagramTable_.get(new Long(workflowId));
		if (workFlow == null)
		{
			Log.getInstance().error("Can't find diagrma. WORKFLOW_ID=" + workflowId);
			return -1;
		}
		// The diagram is stopped before it leaves the table, so notifications can still reach it
		// while it stops.
		workFlow.stop();
		diagramTable_.remove(new Long(workflowId));
		Log.getInstance().info("Diagram execution finished. WORKFLOW_ID=" + workflowId);
		return 0;
	}
	
    /**
     * Diagram finished.
     * This method is called by a workflow to notify to the activity manager
     * that a workflow has finished. The notification is passed on to the diagram if it is running.
     * @param workFlowId Diagram id.
     * @param status Status of the workflow.
     */
	public static void notifyFinishDiagram(long workFlowId, int status)
	{
		GcwaDiagram workFlow = null;
		// Static access to instance_: getInstance() must have run first, or instance_ is null
		// here.
		workFlow = (GcwaDiagram) instance_.diagramTable_.get(new Long(workFlowId));
		// Unknown or already removed ids are ignored without logging.
		if (workFlow != null) workFlow.notifyFinishDiagram(status);
	}
	
	/**
	 * Returns information about diagram execution status including each activity execution status.
	 * @param workFlowId diagram id.
	 * @return Aplhanumeric information about the diagram execution status.
	 */
	public String getInfo(long workFlowId)
	{
		GcwaDiagram workFlow = null;
		String aux = new String();
		workFlow = (GcwaDiagram) instance_.diagramTable_.get(new Long(workFlowId));
		// An unknown id gives an empty string, never null.
		if (workFlow != null) aux = workFlow.getInfo();
		return aux;
	}
}
