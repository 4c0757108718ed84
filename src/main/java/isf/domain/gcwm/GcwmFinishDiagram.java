/*
 * Calls the workflow manager's finishDiagram for one diagram id and status on a new thread, so the
 * caller of start() neither waits nor sees the outcome; failures are only logged.
 */
package isf.domain.gcwm;

import isf.domain.gcws.GcwsWorkFlow;
import isf.util.log.Log;

/**
 * Used to execute the finish diagram in an asynchronous way.
 */
public class GcwmFinishDiagram implements Runnable
{
    private Thread theThread_ = null;
    private long diagramId_ = 0;
    private int status_ = 0;

    public void start (long diagramId, int status)
    {
        this.theThread_ = new Thread (this);
        this.diagramId_ = diagramId;
        this.status_ = status;
        // The fields are assigned before Thread.start, so run() sees their values on the new
        // thread.
        this.theThread_.start ();
    }

    public void run ()
    {
        GcwmWorkflowManagerProxy workflowManager = null;


        try
        {
           workflowManager = GcwmWorkflowManagerProxy.getInstance ();
           workflowManager.finishDiagram (this.diagramId_, this.status_);
        }
        catch (Exception e)
        {
            Log.getInstance ().criticalError (GcwsWorkFlow.getErrorMsg (
                                                  new StringBuffer ().append ("DIAGRAM_ID=").append (this.diagramId_)
                                                                     .append (", STATUS=").append (this.status_)
                                                                     .toString (), e));
        }
    }
}
