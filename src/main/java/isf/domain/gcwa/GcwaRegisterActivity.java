package isf.domain.gcwa;

import isf.domain.gcws.GcwsTransportString;
import isf.domain.gcws.GcwsWorkFlow;
import isf.domain.gcws.GcwsWorkFlowSystemConstants;
import isf.servlets.BusinessRuleException;
import isf.servlets.RequestDOMImp;
import isf.servlets.ResultDOMImpl;
import isf.util.log.Log;

import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Instance of an activity
 */
public abstract class GcwaRegisterActivity extends GcwaActivityInstance
                                            implements Runnable
{
	/**
	 * Activity code that every registered work item is sent to.
	 */
	private long targetActivityCode_ = 0;

	abstract public Document createDocument();
	
	abstract public Vector getItemVector(Document document);
	
	abstract public String getTransportString(Object anObj);

	abstract public void changeStatusDomain(Object anObj)
	    throws Exception;

    /**   
     * Constructor
     */
    public GcwaRegisterActivity(long targetActivityCode)
    {
		targetActivityCode_ = targetActivityCode;
    }    
    

    /**
     * Only targetActivityCode is kept; the other arguments are not stored.
     */
    public GcwaRegisterActivity
    (       
        String method,
        long userId,
        String userName,
        long profileId,
        String program,
        long targetActivityCode)
    {
		targetActivityCode_ = targetActivityCode;

    }

    /**
     * Runs a single pass of createTask, not a loop. status_ ends at NOT_RUNNING whether or not that pass
     * succeeds.
     */
    public void run()
    {
	    /* LOG INFO */
	    Log.getInstance().detail("Instance execution started "+
	        "INSTANCE_NAME="+instanceName_);
        
        if (continueExecution_)
        {
	        // executing
	        status_ = GcwsWorkFlowSystemConstants.RUNNING;
	        try
	        {
                createTask();
  	        }
	        catch(Exception ex)
	        {
			    /* LOG ERROR */
			    Log.getInstance().error(
			        GcwsWorkFlow.getErrorMsg(
			        "Exception in instance execution. "+
			        "INSTANCE_NAME="+instanceName_,
			        ex));
	        }
        }
        
        // finished
        status_ = GcwsWorkFlowSystemConstants.NOT_RUNNING;

	    /* LOG INFO */
	    Log.getInstance().detail("Instance execution finished "+
	        "INSTANCE_NAME="+instanceName_);
        
    }    

	/**
	 * Method to get the requests.
	 *
	 */ 
	private boolean createTask()
	{
		String cm="GcwaRegisterActivity.createTask";
		Vector itemVector=null;
		Document document=null;

            try
			{
				// Get document from user domain
				((RequestDOMImp)request_).setDocument(createDocument());
				document = ((ResultDOMImpl)domain_.execute(request_)).getDocument();

				/* Get items to create registers. */
				itemVector = getItemVector(document);

				// If there are no items
				if (itemVector == null)
				{
		    		// Pre register 0 tasks for this activity
		    		if (preRegisterWork(0))
		    		{
		    		    Log.getInstance().trace(
		    		        "There aren't any items to register "+
		    		        "INSTANCE_NAME="+instanceName_);
		    		}
		    		
		    		// A null item vector still pre-registers zero tasks, and false is returned
		    		// whatever that call yields.
		    		return(false);
				}

				// Number of creation requests this task can generate
				long numTask = itemVector.size();

				// Pre register tasks for this activity
				if (!preRegisterWork(numTask)) {
				    // The full count is pre-registered before any item. If that fails, nothing is
				    // registered.
				    return(false);
				}
				
				/* Start a request element for each entry in the vector. */
				for(int i=0;i<numTask;i++)
				{
				    /* Register work item */
				    String tString=getTransportString(itemVector.elementAt(i));
				    // Registration comes before the domain status change, so an item whose
				    // registration fails keeps its domain status. Later items are then left
				    // unregistered.
				    if (!registerWork(tString))
				    {
				        return(false);
				    }

				    // Change the status of the item in the application domain
				    changeStatusDomain(itemVector.elementAt(i));
				    
				    // If has been ordered to stop 
				    if (!continueExecution_) break;
				}
	
				if (itemVector != null) itemVector.clear();
				// Also true after an early stop, when fewer items are registered than were
				// pre-registered.
				return(true);
			    }
                    
	        catch(Exception ex)
		    {
			    if (itemVector != null) itemVector.clear();
		        
                /* LOG ERROR */
                Log.getInstance().error(
                    GcwsWorkFlow.getErrorMsg(
                    "Exception in instance execution. "+
                    "INSTANCE_NAME="+instanceName_,
                    ex));
            }
		
		// Exceptions also end with true; run() does not use the result either way.
		return(true);
	}


	private boolean registerWork(String aTransportString)
	{
		String cm="GcwaRegisterActivity.registerWork";

	    try
        {
            workflow_.registerWorkItem(identification_,
                                             targetActivityCode_,
                                             new GcwsTransportString(aTransportString),
                                             true );
			return(true);
        } catch (BusinessRuleException ex) {
           /* LOG ERROR */
           Log.getInstance().error(
               GcwsWorkFlow.getErrorMsg(
               "Exception in instance execution. "+
               "INSTANCE_NAME="+instanceName_,
               ex));

            
           return(false);
        } catch (Exception ex) {
           /* LOG ERROR */
           Log.getInstance().error(
               GcwsWorkFlow.getErrorMsg(
               "Exception in instance execution. "+
               "INSTANCE_NAME="+instanceName_,
               ex));

            
           return(false); 
        }
	}
    
	/**
	 * Pre-Registers work items for this activity
	 * 
     * @param numTask Number of tasks that this registration may create
     */
	private boolean preRegisterWork(long numTask) {
		String cm="GcwaRegisterActivity.preRegisterWork";

	    try
        {
            workflow_.preregisterTask(identification_,numTask);
			return(true);
        } catch (BusinessRuleException ex) {
           /* LOG ERROR */
           Log.getInstance().error(
               GcwsWorkFlow.getErrorMsg(
               "Exception in instance execution. "+
               "INSTANCE_NAME="+instanceName_,
               ex));

            
           return(false);
        } catch (Exception ex) {
           /* LOG ERROR */
           Log.getInstance().error(
               GcwsWorkFlow.getErrorMsg(
               "Exception in instance execution. "+
               "INSTANCE_NAME="+instanceName_,
               ex));

            
           return(false); 
        }
	}
	
}
