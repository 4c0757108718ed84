package isf.domain.gcwa;

import isf.domain.gces.EventFactory;
import isf.domain.gces.EventWorkItem;
import isf.domain.gcws.GcwsDate;
import isf.domain.gcws.GcwsDiagram;
import isf.domain.gcws.GcwsDiagramInfo;
import isf.domain.gcws.GcwsTimer;
import isf.domain.gcws.GcwsWorkFlow;
import isf.domain.gcws.GcwsWorkFlowSystemConstants;
import isf.servlets.Country;
import isf.servlets.Language;
import isf.servlets.Method;
import isf.servlets.Profile;
import isf.servlets.RequestDOMImp;
import isf.servlets.ResultDOMImpl;
import isf.servlets.Session;
import isf.servlets.User;
import isf.util.log.Log;
import isf.xml.DOMHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.w3c.dom.Document;

/**
 * Instance of an activity
 */
public abstract class GcwaEventActivity extends GcwaActivityInstance
                                            implements Runnable
{
	
    /* Factory to recollect events. */
    private EventFactory eventFactory_ = null;
    
    /* Event ID where instance will collect messages from. */
    private long eventId_ = 0;
    
    /* Consumer ID in event. */
    private long consumerId_ = 0;
    
	/** Session */
	private Session session_ = null;
	
    /** Diagram Information */
    private GcwsDiagramInfo diagramInfo_ = null;
    
    /** Update timer */
    private GcwsTimer updateTimer_ = null;


	/**
	 * Constructor
	 */
	public GcwaEventActivity(long eventId, long consumerId)
	{
		eventId_ = eventId;
		consumerId_ = consumerId;
	}
	
    /**
     * Method that executes an instance
     */
    public void run()
    {
        EventWorkItem workitem = null;
        GcwaActivityExecutionRequestDOMImpl resultRequest=null;
        StringBuffer documentSB=null;
        Document document=null;
        String activityResult=null;
        String transportString=null;
        GcwsDate executionDate=null;
       

	    /* LOG INFO */
	    Log.getInstance().detail(
	    "Instance execution started INSTANCE_NAME="+instanceName_);

        /* Create instance of eventFactory. */
        eventFactory_ = EventFactory.getEventFactory();

		/* Creates session */
		createSession();

		/* Create the diagram execution information store, status executing */
        diagramInfo_ = new GcwsDiagramInfo(identification_.getDiagramId(),
                                         identification_.getPlanId(),
                                         identification_.getExecutionDate(),
                                         GcwsWorkFlowSystemConstants.RUNNING);
        // Errors saving the initial info or starting the timer are ignored. Execution proceeds,
        // possibly with no periodic saves.
        try {
            diagramInfo_.saveInfo();
            startUpdateTimer();
        } catch (Exception ex) {
        }
        
        // The loop ends when getWorkItem returns null or continueExecution_ is cleared. A failed
        // consume also returns null, so it ends execution and reports FINISHED too.
        while (continueExecution_)
        {
	        // executing
	        status_ = GcwsWorkFlowSystemConstants.RUNNING;
	        // A failure on one work item is counted as a hanged task and the loop goes on. That
	        // item is not released, because freeWorkItem is skipped.
	        try
	        {
                // Increment the iteration count
                iterationCount_++;
                
                // Collect a workitem.
		        workitem = getWorkItem();

                // If there is a workitem.
                if (workitem!=null)
                {
	                /* Save current workItemId */
                    currentWorkitemId_=workitem.getEventWorkItemId();
                    
                    // Increase the number of executed workitems
			        workitemCount_++;
			        
                    /* Prepare the request. */
					((RequestDOMImp)request_).setDocument(createRequest(workitem));
					document = ((ResultDOMImpl)domain_.execute(request_)).getDocument();

	                /* Succesful end. Free workitem. */
		            freeWorkItem(workitem);
                }
                else
                {
                    // Looks like this instance has finished its consumption 
                    // window...
                    
                    // Exit the main loop
                    continueExecution_ = false;
                    
                    // Notify the workflow the diagram has stopped
                    notifyFinishDiagram(GcwsWorkFlowSystemConstants.FINISHED);
                }
            }
            catch (InterruptedException ex)
		    {
                // If this execution has been interrupted error affects has not
                // to stop the entire diagram.

                // Increase the number of hanged tasks
                diagramInfo_.increaseHangedTask(1);
                
			    /* LOG ERROR */
			    Log.getInstance().error(
			        GcwsWorkFlow.getErrorMsg(
			        "Exception in instance execution. "+
			        "INSTANCE_NAME="+instanceName_,
			        ex));
			}
            catch (Exception ex)
		    {
                // If this execution has been interrupted error affects has not
                // to stop the entire diagram.

                // Increase the number of hanged tasks
                diagramInfo_.increaseHangedTask(1);
			    /* LOG ERROR */
			    Log.getInstance().error(
			        GcwsWorkFlow.getErrorMsg(
			        "Exception in instance execution. "+
			        "INSTANCE_NAME="+instanceName_,
			        ex));
			}
        }
        
        // The timer is stopped before the final save; errors in either step are ignored.
        try {
            stopUpdateTimer();
            diagramInfo_.saveInfo();
        } catch (Exception ex) {
        }
                        
        // finished
        status_ = GcwsWorkFlowSystemConstants.NOT_RUNNING;

	    /* LOG INFO */
	    Log.getInstance().detail(
	    "Instance execution finished INSTANCE_NAME="+instanceName_);
        
    }    

	/**
	 * Method to get the request.
	 *
	 */ 
	 private Document createRequest(EventWorkItem anWorkitem)
	 {
	 	Document document=null;
        String transportString = anWorkitem.getDataItem();

        int index = 0;
        // Scanning starts at index 1, so character 0 is never matched. For "<?xml ...?><order
        // id=1>..." the first '<' found is the one of "<order". Then "<order id=1>" is replaced by
        // contentNode_. Data with no '<' after index 0 or no later '>' makes charAt throw, and
        // run() counts that as a hanged task.
        StringBuffer modifiedTransportString = new StringBuffer(transportString);
        
        // Get where contentNode element should be added
        // Skip until find '<'
        for (index = 1; modifiedTransportString.charAt(index) != '<'; index++);
        
		// Remember the begin of the content node name
		int beginIndex=index;
		
        // Skip until find '>'
        for (; modifiedTransportString.charAt(index) != '>'; index++);

		// replace() takes an exclusive end, so +1 includes the '>' in the replaced span.
		int endIndex=index+1;
		
		// Add contentNode instead of the first element
		modifiedTransportString.replace(beginIndex,endIndex,contentNode_);

		// Create document		
		document=DOMHelper.stringToDOM(modifiedTransportString.toString());

	 	return(document);
	}

	/**
	 * Read a workitem from queue.
	 */
	private EventWorkItem getWorkItem()
	{
		EventWorkItem workItem=null;

	    try
		{
	        /* Collect an event. */
            workItem = eventFactory_.consumeEvent(eventId_, consumerId_, session_);
		    
		}

	    catch(Exception ex)
		{
		    /* LOG ERROR */
		    Log.getInstance().error(
		        GcwsWorkFlow.getErrorMsg(
		        "Exception in instance execution. "+
		        "INSTANCE_NAME="+instanceName_,
		        ex));
		    
			// run() treats this null as the end of the consumption window.
			return (null);
		}
		
		// Items with a negative event ID count as no work. The counters are only raised for
		// accepted items.
		if ((workItem!=null)&&(workItem.getEventId()>=0))
		 {
            // Increase the number of pre-registered tasks
            diagramInfo_.increasePreRegisteredTask();
            
            // Increase the number of registered tasks
            diagramInfo_.increaseCreatedTask();
        
			return (workItem);
		 }

		return (null);
	}

	
	/**
	 * Free a workitem from queue.
	 */
	private boolean freeWorkItem(EventWorkItem anWorkitem)
	{
	    try
		{
            // Release the event from the queue.
            eventFactory_.releaseEvent(eventId_,
                    consumerId_,
                    anWorkitem.getEventWorkItemId(), session_);

            // Increase the number of finished task
            diagramInfo_.increaseFinishedTask();

            return (true);
		}
	    catch(Exception ex)
		{
		    /* LOG ERROR */
		    Log.getInstance().error(
		        GcwsWorkFlow.getErrorMsg(
		        "Exception in instance execution. "+
		        "INSTANCE_NAME="+instanceName_,
		        ex));
		        
		    // If this execution has been interrupted error affects has not
            // to stop the entire diagram.

            // Increase the number of hanged tasks
            diagramInfo_.increaseHangedTask(1);
            // run() ignores this result and moves on to the next item.
            return false;
		}
	}

	private void notifyFinishDiagram(int status)
	{
		String cm="GcwaEventActivity.notifyFinishDiagram";
		
		try
		{
		    // The manager is notified first. If that throws, the status in diagramInfo_ is left
		    // unchanged.
		    GcwaActivityManager.notifyFinishDiagram(identification_.getDiagramId(),
                                                    status);
            
            // Update the status of the diagram
            diagramInfo_.setStatus(status);
		}	
		catch(Exception ex)
		{
			// LOG ERROR
			Log.getInstance().error(
		    GcwsWorkFlow.getErrorMsg(
		        "Exception in instance execution. "+
		        "INSTANCE_NAME="+instanceName_,
		        ex));
		}
	}			
	
	/**
	 * Creates session
	 */
	private void createSession()
	{
        User user = new User();
        user.setName(identification_.getUserName());
        user.setId(identification_.getUserId());
        
        Country country = new Country();
        country.setCountryCode(identification_.getCountryCode());
        
        Language language = new Language();
        language.setLanguageCode(identification_.getLanguageCode());
        
        Profile profile = new Profile();
        profile.setId(identification_.getProfileId());
        
        Method method = new Method();
        method.setMethodName(identification_.getProgram());
        
        // This session is used for every consume and release call of this instance.
        session_ = new Session(user,country,language,profile,method);
    }
    
    /**
     * Starts update timer to update diagram information
     */
    private synchronized void startUpdateTimer() {
        // Synchronized with a null check, so at most one timer exists per instance and repeated
        // calls do nothing.
        if (updateTimer_==null) {
	        updateTimer_=new GcwsTimer((int) GcwsDiagram.getMaxUpdateTimeInterval(),
	                                   new ExecuterUpdateTimer());
	        updateTimer_.start();
        }
    }
    
    /**
     * Stops update timer
     */
    private synchronized void stopUpdateTimer() {
        if (updateTimer_!=null) {
            updateTimer_.stop();
            updateTimer_=null;
        }
    }
    
    /**
     * Periodically saves diagramInfo_ while the loop runs; save errors are only logged.
     */
    private class ExecuterUpdateTimer implements ActionListener {
        
        public void actionPerformed(ActionEvent evt) {
            try {
                diagramInfo_.saveInfo();
            } catch (Exception ex) {
	            /* LOG ERROR */
	            Log.getInstance().error(GcwsWorkFlow.getErrorMsg(
	                "Error in timer execution. "+
	                "DIAGRAM_ID="+identification_.getDiagramId()+
	                ", PLAN_ID="+identification_.getPlanId()+
	                ", EXECUTION_DATE="+identification_.getExecutionDate(),
	                ex));
            }
        }
    }
}
