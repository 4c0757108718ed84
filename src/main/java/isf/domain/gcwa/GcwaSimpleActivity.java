package isf.domain.gcwa;

import isf.domain.gcws.GcwsWorkFlow;
import isf.domain.gcws.GcwsWorkFlowSystemConstants;
import isf.servlets.RequestDOMImp;
import isf.util.log.Log;

import org.w3c.dom.Document;

/**
 * Instance of an activity
 */
public abstract class GcwaSimpleActivity extends GcwaActivityInstance
                                                    implements Runnable   
{
    public GcwaSimpleActivity () {}

    public abstract Document createDocument ();

	/**
	 * Run in every thread represent an activity instance
	 */
    public void run ()
    {
        String cm="GcwaSimpleActivity.run";
        
	    // LOG INFO
	    Log.getInstance().detail("Instance execution started "+
	        "INSTANCE_NAME="+instanceName_);
        
        // Single execution: FINISHED is reported on success and FINISHED_ERROR on any exception,
        // including one from createDocument.
        if (continueExecution_) {
            // executing
            status_ = GcwsWorkFlowSystemConstants.RUNNING;
            try {
		        ((RequestDOMImp)request_).setDocument(createDocument());
				// The result is discarded; success only means no exception was thrown.
				domain_.execute(request_);

                // Notify manager about success (diagram stopped)
                notifyFinishDiagram(GcwsWorkFlowSystemConstants.FINISHED);
            } catch (Exception ex) {
            
			    /* LOG ERROR */
			    Log.getInstance().error(
			        GcwsWorkFlow.getErrorMsg(
			        "Exception in instance execution. "+
			        "INSTANCE_NAME="+instanceName_,
			        ex));
			        
                // Notify manager about error
                notifyFinishDiagram(GcwsWorkFlowSystemConstants.FINISHED_ERROR);
            }
        }
        
        // finished
        status_ = GcwsWorkFlowSystemConstants.NOT_RUNNING;

	    /* LOG INFO */
	    Log.getInstance().detail("Instance execution finished "+
	        "INSTANCE_NAME="+instanceName_);
        
    }   
	
    /**
     * Notifies diagram manager the end of execution
     */
	 private void notifyFinishDiagram(int status) {
		String cm="GcwaSimpleActivity.notifyFinishDiagram";
		
		// Notification errors are only logged, so run() always reaches NOT_RUNNING.
		try {
		    GcwaActivityManager.notifyFinishDiagram(identification_.getDiagramId(),
                                                    status);
		} catch(Exception ex) {
			// LOG ERROR
			Log.getInstance().error(
                GcwsWorkFlow.getErrorMsg(
                "Exception in instance execution. "+
                "INSTANCE_NAME="+instanceName_,
                ex));
		}
	 }			
}
