/*
 * Keeps one shared table of enabled workflow diagrams, keyed by diagram id, and passes each
 * activity call on to the diagram it belongs to. getInstance creates the object on first use, and
 * enableDiagram must run for a diagram id before that diagram's activity calls can reach it.
 * enableDiagram stores a new GcwsDiagram and disableDiagram stops and removes it. Each activity
 * operation finds the diagram through the caller's diagram id and forwards the call. The static
 * helpers build log text: getErrorMsg joins a message with a full stack trace, and GcwsDiagramInfo
 * uses it the same way.
 */
package isf.domain.gcws;

import isf.db.Pool;
import isf.domain.gcwm.GcwmFinishDiagram;
import isf.servlets.BusinessRuleException;
import isf.util.DateConverse;
import isf.util.log.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public final class GcwsWorkFlow
{
    /**
     * unic instance
     */
    private static GcwsWorkFlow instance_ = null;


    /**
     * Keys are Long objects built from the diagram id, so every lookup wraps the id with new Long;
     * a key of any other numeric type would never match.
     */
    private Hashtable       diagramTable_   = null;

    /**
     * Loaded once in the constructor and used only by handleBusinessError to turn an error code
     * into message text.
     */
    private ResourceBundle  errorBundle_    = null;
    
    private Pool            refPool_        = null;


    /**
     * Get the only instance of the workflow
     */
    public static synchronized GcwsWorkFlow getInstance() throws  BusinessRuleException, Exception
    {
                // The method is synchronized, so concurrent first calls create just one instance.
                // If the constructor throws, instance_ stays null and the next call tries again.
                if (instance_ == null)
                        instance_ = new GcwsWorkFlow();

        return instance_;
    }

    /**
     * Initialize the object
     */
	private GcwsWorkFlow() throws  BusinessRuleException, Exception
    {
		// Any failure here is logged and then rethrown as a BusinessRuleException with code
		// ERROR_IN_INITIALIZER, because handleBusinessError always throws.
		try
                {
			errorBundle_    = ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowBundle", Locale.getDefault());
                        refPool_        = Pool.getInstance();
                        // stabilish initial diagram
                        diagramTable_   = new Hashtable();
		}
		catch (Exception ex)
		{
			Log.getInstance().criticalError(getErrorMsg("Can't initialize workflow server", ex));
			// errors of business rules
			handleBusinessError(ex, GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER);
		}
    }
	
	/**
	 * Notifica la finalización de un diagrama
	 * 
	 * @param diagramId el identificar del diagrama
	 * @param status estado final del diagrama
	 * @throws BusinessRuleException error de lógica del negocio
	 * @throws Exception error de programación
	 */
	public static synchronized void notifyFinishDiagram(long diagramId, int status) throws  BusinessRuleException, Exception
	{
		// Each call makes its own GcwmFinishDiagram. The method is static synchronized, so finish
		// notifications run one at a time on the class lock.
		GcwmFinishDiagram finishDiagram = new GcwmFinishDiagram();
		finishDiagram.start(diagramId, status);
	}
    
    /**
     * Enable a diagram for execution.
     */
    public boolean enableDiagram(long diagramId, long planId, Date executionDate) throws BusinessRuleException, Exception
    {
    	// A plain enable is a call with restart set to false.
    	return enableDiagram(diagramId, planId, executionDate, false);
    }
    
    /**
     * Enable a diagram for execution, optionally as a restart.
     */
    public boolean enableDiagram(long diagramId, long planId, Date executionDate, boolean restart) throws BusinessRuleException, Exception
    {
        GcwsDiagram diagram = null;
        String  method  = "GcwsWorkFlow.enableDiagram";
        
        Log.getInstance().detail(new StringBuffer().append("Enabling workflow diagram... ").append("WORKFLOW_ID=").append(diagramId).append(", PLAN_ID=").append(planId).append(", EXECUTION_DATE=").append(executionDate).toString());

        // If the id is already in the table, the method returns true and keeps the existing
        // diagram, so the planId and executionDate of this call are only logged.
        diagram = (GcwsDiagram)diagramTable_.get(new Long(diagramId));
        if (diagram != null)
        {
        	Log.getInstance().warning(new StringBuffer().append("Workflow diagram already in execution. ").append("WORKFLOW_ID=").append(diagramId).append(", PLAN_ID=").append(planId).append(", EXECUTION_DATE=").append(executionDate).toString());
            return true;
		}
            
		// The restart flag goes unchanged to the GcwsDiagram constructor.
		diagram = new GcwsDiagram(diagramId, planId, executionDate, restart);
        diagramTable_.put(new Long(diagramId), diagram);		

        Log.getInstance().info(new StringBuffer().append("Workflow diagram enabled. ").append("WORKFLOW_ID=").append(diagramId).append(", PLAN_ID=").append(planId).append(", EXECUTION_DATE=").append(executionDate).toString());
        return true;
    }
    
    
    /**
     * Disable the diagram identified by diagramId
     */
    public boolean disableDiagram(long diagramId, long planId, Date executionDate) throws BusinessRuleException, Exception
    {
        // Only the id picks the diagram; planId and executionDate play no part in disabling.
        return disableDiagram(diagramId);
    }
    
    public boolean disableDiagram(long diagramId) throws BusinessRuleException, Exception
    {
        GcwsDiagram diagram = null;
        String  method  = "GcwsWorkFlow.disableDiagram";
        
        Log.getInstance().detail(new StringBuffer().append("Disabling workflow diagram... ").append("WORKFLOW_ID=").append(diagramId).toString());

        // An id that isn't enabled logs an error and returns false, with nothing stopped or
        // removed.
        diagram = (GcwsDiagram)diagramTable_.get(new Long(diagramId));
        if (diagram == null)
        {
			Log.getInstance().error(new StringBuffer().append("Workflow diagram isn't enabled. ").append("WORKFLOW_ID=").append(diagramId).toString());
            return false;
		}
            
        // The diagram is stopped before it leaves the table.
        diagram.stop();
        diagramTable_.remove(new Long(diagramId));

        Log.getInstance().info(new StringBuffer().append("Workflow diagram disabled. ").append("WORKFLOW_ID=").append(diagramId).toString());
        
        return true;
    }
    
	//
	//  WORKFLOW SPECIFIC OPERATIONS
    //
    /**
     * Registra el número de actividades en el diagrama en ejecución
     */
    public boolean registerCount(long diagramId, long numActivities) throws  BusinessRuleException, Exception
    {
        GcwsDiagram diagram = null;

        diagram = (GcwsDiagram)diagramTable_.get(new Long(diagramId));
        // Calls are forwarded only for an enabled diagram whose status is RUNNING. Otherwise the method
        // returns false, or null for getWorkItem, and does not throw.
        if ( (diagram != null) && (diagram.getStatus() == GcwsWorkFlowSystemConstants.RUNNING) )
        {
			diagram.registerCount(numActivities);
			return true;
		}
                
        return false;
    }
     
    public boolean preregisterTask(GcwsActivityInfo callerActivity, long numTask) throws  BusinessRuleException, Exception
    {
        GcwsDiagram diagram = null;

        diagram = (GcwsDiagram)diagramTable_.get(new Long(callerActivity.getDiagramId()));
        if ( (diagram != null) && (diagram.getStatus() == GcwsWorkFlowSystemConstants.RUNNING) )
        {
			diagram.preregisterTask(callerActivity, numTask);
			return true;
		}
                
        return false;
    }
     
    public boolean registerWorkItem(GcwsActivityInfo callerActivity, long targetActivityCode, GcwsTransportString transportString, GcwsDate executionTimeDate, boolean preRegisteredTask) throws BusinessRuleException, Exception
    {
        GcwsDiagram diagram = null;

        diagram = (GcwsDiagram)diagramTable_.get(new Long(callerActivity.getDiagramId()));
        // The caller names the target activity by its code, and the diagram's getActivityId turns
        // that code into an activity id. GcwsWorkItem.NULL_IDENTIFIER is passed as the final
        // argument.
        if ( (diagram != null) && (diagram.getStatus() == GcwsWorkFlowSystemConstants.RUNNING) )
            return diagram.registerWorkItem(callerActivity, diagram.getActivityId(targetActivityCode), transportString, executionTimeDate, preRegisteredTask, GcwsWorkItem.NULL_IDENTIFIER);

        return false;
    }
    
	public GcwsWorkItem getWorkItem(GcwsActivityInfo callerActivity) throws BusinessRuleException, Exception
    {
        GcwsDiagram diagram = null;

        diagram= (GcwsDiagram)diagramTable_.get(new Long(callerActivity.getDiagramId()));
        if ( (diagram != null) && (diagram.getStatus() == GcwsWorkFlowSystemConstants.RUNNING) )
            return diagram.getWorkItem(callerActivity);

        return null;
    }               
    
    public boolean freeWorkItem(GcwsActivityInfo callerActivity, GcwsWorkItem workItem, GcwsActivityResult activityResult, GcwsDate executionTimeDate) throws BusinessRuleException, Exception
    {
        GcwsDiagram diagram = null;

        diagram= (GcwsDiagram)diagramTable_.get(new Long(callerActivity.getDiagramId()));
        if ( (diagram != null) && (diagram.getStatus() == GcwsWorkFlowSystemConstants.RUNNING) )
        	return diagram.freeWorkItem(callerActivity, workItem, activityResult, executionTimeDate);
                
        return false;
    }
	
	
    /*
     * BUSINESS ERROR MANAGEMENTS 
     */
    private void handleBusinessError(Exception exception, long errorCode) throws  BusinessRuleException, Exception
    {
        // The bundle key is the error code written as a decimal string. The resulting exception
        // carries both that message and the numeric code.
        throw new BusinessRuleException( errorBundle_.getString( (new Long( errorCode )).toString() ), errorCode);
    }
    
	
	//
	//  debug functions
    //
	public static void showTrace(String method, String msg)
	{
	    // Muestra la traza de la función por pantalla (sout) anteponiendo la fecha y hora al nombre de la función
		Date  now = new Date();
		// The output is one console line: the formatted current date and time, the method name and
		// the message, separated by tabs.
		System.out.println(DateConverse.dateToString_ddMMyyhhmmss(now) + " \t" + method + " \t" + msg);
	}
    
	public static String getErrorMsg(String msg, Throwable ex)
	{
		// The stack trace is written into a StringWriter and appended after the message and a
		// CRLF, so the returned text holds both.
		StringWriter writer = new java.io.StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		String strStackTrace = msg+"\r\n"+writer.toString(); 
		return strStackTrace;
	}
    
    public String getInfo()
    {
        // Returns fixed placeholder text and reads no state.
        return "GcwsWorkflow.getInfo NOT IMPLEMENTED";
    }
}
