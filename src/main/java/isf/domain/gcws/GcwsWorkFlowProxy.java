package isf.domain.gcws;

import isf.servlets.BusinessRuleException;
import isf.util.PropertiesHelper;
import isf.util.PropertiesLoader;
import isf.util.log.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Client-side wrapper around the remote workflow server. Each public call is tried up to maxRetry_
 * + 1 times, reconnecting after a java.rmi.ConnectException. Every other RemoteException is turned
 * into a BusinessRuleException whose code also selects its message in GcwsWorkFlowBundle.
 */
public class GcwsWorkFlowProxy 
{
    
    /********************************************************
    * Private
    *********************************************************/
    // Name of the object to find in the registry	
    private static String remoteObjectName_ = null;
    /**
     * Each proxy keeps its own host, so a reconnect looks up the same server again.
     */
    private String remoteHostName_ = null;
    
    // Remote connection to our server
    private GcwsWorkFlowServer workflowServer_ = null;
    
    // All error messages
    private ResourceBundle errorBundle_ = null;

    // Number of times which are allowed to retry the connect to server.
    private int maxRetry_ = 1;
    
	/**
	 * Set only by loadConfiguration(), which must run before remoteHostName_ is built in the
	 * constructor; until then it is 0.
	 */
	private int nPort;  

   /********************************************************  
    * Constructor to connect to the server
	* remoteHostname -> IP or host name of the server
    *********************************************************/      
    public GcwsWorkFlowProxy(String remoteHostName) throws BusinessRuleException
    {
        // The order matters: the bundle must be loaded before loadConfiguration() and connect(),
        // because both build their error messages from it, and nPort must be read before the host
        // string is built.
        try
        {
            // Load default error messages
            errorBundle_ = ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowBundle", Locale.getDefault());
            loadConfiguration();
            // The remote host to locate, an IP or a host name, followed by the registry port
            remoteHostName_ = remoteHostName + ":" + nPort;	
            // Connects to the remote service
            this.connect();
        }
        // Rethrow business rule exceptions
        catch(BusinessRuleException busRuleExc)
        {
            // Rethrown as is so the specific codes (-3 to -6) are not collapsed into -1 by the
            // catch below.
            throw busRuleExc;
        }
        // Any other exception is considered a fatal error
        catch(Exception exc)
        {
            // Reached, for instance, by a NumberFormatException from a non-numeric "port"
            // property. Bundle keys are the code as a string, so -1 looks up "-1".
            throw new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_UNKNOWN).toString()), GcwsWorkFlowSystemConstants.ERROR_UNKNOWN);				
        }
    }
    
   /********************************************************  
    * Connect to the remote server launching an exception in case of error
    *********************************************************/      
	private void connect() throws BusinessRuleException 
	{
		// Assigned but not read in this method.
		String method = "GcwsWorkFlowProxy.connect";
		try
		{
			// Creates the url to connect, it has a host name and a service (plain application)
			String strRMI = "rmi://" + remoteHostName_ + "/"+remoteObjectName_;
			// Locates the remote interface in the registry
			workflowServer_ = (GcwsWorkFlowServer)Naming.lookup(strRMI);
		}
		// The url is not valid
		catch( MalformedURLException ex )
		{
		    // Send to the SE log
		    Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Can't connect to server. OBJECT_NAME=" +remoteObjectName_ + ", HOST_NAME=" +remoteHostName_, ex) );
			// Each failure kind maps to its own code: -5 malformed URL, -6 name not bound, -4
			// remote failure, -1 anything else.
			throw new BusinessRuleException( errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_WRONG_URL).toString()), GcwsWorkFlowSystemConstants.ERROR_WRONG_URL);
		}
		// Object not bound in the registry
		catch( NotBoundException ex )
		{
		    Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Can't connect to server. OBJECT_NAME=" +remoteObjectName_ + ", HOST_NAME=" +remoteHostName_, ex) );
			throw new BusinessRuleException( errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_SERVER_UNABAILABLE).toString()), GcwsWorkFlowSystemConstants.ERROR_SERVER_UNABAILABLE);
		}    
		// The server is not running
		catch( java.rmi.RemoteException ex )
		{
            Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Can't connect to server. OBJECT_NAME=" +remoteObjectName_ + ", HOST_NAME=" +remoteHostName_, ex) );
		    // Throw an exception bound to a business rule
		    String exceptionMessage = new StringBuffer().append(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER).toString())).append('\n').append(ex.getMessage()).toString();
			throw new BusinessRuleException( exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER);			    
		}
		catch(Exception ex)
		{
		    Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Can't connect to server. OBJECT_NAME=" +remoteObjectName_ + ", HOST_NAME=" +remoteHostName_, ex) );
			throw new BusinessRuleException( errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_UNKNOWN).toString()), GcwsWorkFlowSystemConstants.ERROR_UNKNOWN);				
		}
	}


   /********************************************************  
    * Load the configuration attributes from the workflow properties file
    *********************************************************/      
	private void loadConfiguration() throws BusinessRuleException
    {
        Properties properties = null;
        String aux1 = "";
        String msg = null;
		
		// Get the url for my properties file
        URL url = PropertiesHelper.getPropertiesURL(GcwsWorkFlowSystemConstants.class,"workflow" );
		
        // Get properties from file
        properties = PropertiesLoader.getInstance().getProperties(url);
        
        // Load the name of the remote object from the properties file
        aux1 = properties.getProperty("workflow_system_object_name");
        // Only a missing key is rejected; an empty value is accepted as the object name.
        if(aux1 == null)
        {
            // Throw an exception bound to a business rule
            msg = new StringBuffer().append(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString())).append(". ").append("workflow_system_object_name").toString();
		    // Code -3 means a required property is missing, and the property name is appended to
		    // the message.
		    throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);				            
        }
        else
        {
            // Set the real value
            remoteObjectName_ = aux1;
        }
        
        // *************************************************
        // Read the port of the remote registry
        // *************************************************
        String strPort = properties.getProperty("port");
        if(strPort == null)
        {
        	// Without a "port" property, the standard RMI registry port (1099) is used.
        	nPort = java.rmi.registry.Registry.REGISTRY_PORT;
        }
        else
        {
        	// A non-numeric value throws NumberFormatException out of this method, which the
        	// constructor reports as code -1.
        	nPort = Integer.parseInt(strPort);     	
        }
        
        // strHost is computed here but not used afterwards.
        String strHost = "localhost";
        try
		{
			strHost = java.net.InetAddress.getLocalHost().getHostName();
		}
		catch (java.net.UnknownHostException ex)
		{        
		}
    }
	
	/********************************************************
	* 	Enable diagram of work flow
	*********************************************************/
	public boolean enableDiagram(long diagramId, long planId, Date executionDate) throws BusinessRuleException 
	{
		boolean returnValue = false;
		
		// Retries
		int cont = 0;
		// With maxRetry_ = 1, the server is called at most twice. Reaching the limit means every
		// attempt hit a ConnectException and every reconnect succeeded. The method then returns
		// false instead of throwing. A failed reconnect throws out of the loop at once.
		while( cont <= maxRetry_)
		{
			try
			{			 
				// Uses the stub currently in workflowServer_; connect() replaces it before the
				// next attempt.
				workflowServer_.enableDiagram(diagramId, planId, executionDate);
				returnValue = true;
				break;
			}
			// The host has failed
			catch( java.rmi.ConnectException rexc )
			{
				// Connect again
				this.connect();
				// One attemp less
				cont++;
			}
			// Any other error in the invocation 
			catch(java.rmi.RemoteException exc)
			{
				// Rethrow an exception to the caller
				String exceptionMessage = new StringBuffer().append(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_STARTING_DIAGRAM).toString())).append('\n').append(exc.getMessage()).toString();
				// ConnectException is caught first because it is a subclass of RemoteException;
				// reversing the two catches would not compile.
				throw new BusinessRuleException( exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_STARTING_DIAGRAM);									
			}
		}
		return returnValue;
	}
	
	/********************************************************
	* 	Disable diagram of work flow
	*********************************************************/
	public boolean disableDiagram(long diagramId, long planId, Date executionDate) throws BusinessRuleException
	{
		boolean returnValue = false;
		
		// Retries
		int cont = 0;
		while( cont <= maxRetry_)
		{
			try
			{			 
				// Same retry rules as enableDiagram; failures other than connection loss use code
				// -8.
				workflowServer_.disableDiagram(diagramId, planId, executionDate);
				returnValue = true;
				break;
			}
			// The host has failed
			catch( java.rmi.ConnectException rexc )
			{
				// Connect again
				this.connect();
				// One attemp less
				cont++;
			}
			// Any other error in the invocation 
			catch(java.rmi.RemoteException exc)
			{
				// Rethrow an exception to the caller
				String exceptionMessage = new StringBuffer().append(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_STOPPING_DIAGRAM).toString())).append('\n').append(exc.getMessage()).toString();
				throw new BusinessRuleException( exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_STOPPING_DIAGRAM);									
			}
		}
		return returnValue;
	}
	
	/********************************************************
	* 	The work flow system needs to know the amount of tasks to complete a work item.
	*   In this data we include all the tasks.
	*********************************************************/
	public boolean registerCount(long diagramId, long numActivities) throws BusinessRuleException, Exception
	{
		boolean returnValue = false;
		
		// Retries
		int cont = 0;
		while( cont <= maxRetry_)
		{
			try
			{			 
				// Same retry rules as enableDiagram; failures other than connection loss use code
				// -13.
				workflowServer_.registerCount(diagramId, numActivities);
				returnValue = true;
				break;
			}
			// The host has failed
			catch( java.rmi.ConnectException rexc )
			{
				// Connect again
				this.connect();
				// One attemp less
				cont++;
			}
			// Any other error in the invocation 
			catch(java.rmi.RemoteException exc)
			{
				// Rethrow an exception to the caller
				String exceptionMessage = new StringBuffer().append(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_PREREGISTERING_TASK).toString())).append('\n').append(exc.getMessage()).toString();
				throw new BusinessRuleException( exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_PREREGISTERING_TASK);									
			}
		}
		return returnValue;
	}
	
	/********************************************************
	* 	Preregister tasks in the server
	*********************************************************/
	public boolean preregisterTask(GcwsActivityInfo callerActivity, long numTask) throws BusinessRuleException, Exception
	{
		boolean returnValue = false;
		
		// Retries
		int cont = 0;
		while( cont <= maxRetry_)
		{
			try
			{			 
				// Shares code -13 with registerCount, so callers cannot tell the two operations
				// apart by code.
				workflowServer_.preregisterTask(callerActivity, numTask);
				returnValue = true;
				break;
			}
			// The host has failed
			catch( java.rmi.ConnectException rexc )
			{
				// Connect again
				this.connect();
				// One attemp less
				cont++;
			}
			// Any other error in the invocation 
			catch(java.rmi.RemoteException exc)
			{
				// Rethrow an exception to the caller
				String exceptionMessage = new StringBuffer().append(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_PREREGISTERING_TASK).toString())).append('\n').append(exc.getMessage()).toString();
				throw new BusinessRuleException( exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_PREREGISTERING_TASK);									
			}
		}
		return returnValue;
	}
	
	
	/********************************************************
	* Send the passed activity to the targetActivityCode
	* @param callerActivity Information about who is calling
	* @param targetActivityCode is the identifier of the activity to transport
	* @param transportString is the payload 
	* @return true if the server accepted the work item, false otherwise 
	*********************************************************/
	public boolean registerWorkItem(GcwsActivityInfo callerActivity, long targetActivityCode, GcwsTransportString transportString) throws BusinessRuleException, Exception
	{
		boolean returnValue = false;
		// Retries
		int cont = 0;
		while( cont <= maxRetry_)
		{
			try
			{			 
				// All three registerWorkItem overloads use code -9 for failures other than
				// connection loss.
				workflowServer_.registerWorkItem(callerActivity, targetActivityCode, transportString);
				returnValue = true;
				break;
			}
			// The host has failed
			catch( java.rmi.ConnectException rexc )
			{
				// Connect again
				this.connect();
				// One attemp less
				cont++;
			}
			// Any other error in the invocation 
			catch(java.rmi.RemoteException exc)
			{
				// Rethrow an exception to the caller
				String exceptionMessage = new StringBuffer().append(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_REGISTERING_WORKITEM).toString())).append('\n').append(exc.getMessage()).toString();
				throw new BusinessRuleException( exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_REGISTERING_WORKITEM);				
			}
		}
		return returnValue;
	}
	
	/********************************************************
	* Send the passed activity to the targetActivityCode
	* @param callerActivity Information about who is calling
	* @param targetActivityCode is the identifier of the activity to transport
	* @param transportString is the payload 
	* @param preRegisteredTask whether the task was preregistered
	* @return true if the server accepted the work item, false otherwise 
	*********************************************************/
	public boolean registerWorkItem(GcwsActivityInfo callerActivity, long targetActivityCode, GcwsTransportString transportString, boolean preRegisteredTask) throws BusinessRuleException, Exception
	{
		boolean returnValue = false;
		
		// Retries
		int cont = 0;
		while( cont <= maxRetry_)
		{
			try
			{			 
				// Same retry rules as enableDiagram; preRegisteredTask is passed through
				// unchanged.
				workflowServer_.registerWorkItem(callerActivity, targetActivityCode, transportString, preRegisteredTask);
				returnValue = true;
				break;
			}
			// The host has failed
			catch( java.rmi.ConnectException rexc )
			{
				// Connect again
				this.connect();
				// One attemp less
				cont++;
			}
			// Any other error in the invocation 
			catch(java.rmi.RemoteException exc)
			{
				// Rethrow an exception to the caller
				String exceptionMessage = new StringBuffer().append(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_REGISTERING_WORKITEM).toString())).append('\n').append(exc.getMessage()).toString();
				throw new BusinessRuleException( exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_REGISTERING_WORKITEM);				
			}
		}
		return returnValue;
	}	
	
	/********************************************************
	* Send the passed activity to the targetActivityCode
	* @param callerActivity Information about who is calling
	* @param targetActivityCode is the identifier of the activity to transport
	* @param transportString is the payload 
	* @param preRegisteredTask whether the task was preregistered
	* @param executionTimeDate execution time of the work item
	* @return true if the server accepted the work item, false otherwise 
	*********************************************************/
	public boolean registerWorkItem(GcwsActivityInfo callerActivity, long targetActivityCode, GcwsTransportString transportString, boolean preRegisteredTask, GcwsDate executionTimeDate) throws BusinessRuleException, Exception
	{
		boolean returnValue = false;
		
		// Retries
		int cont = 0;
		while( cont <= maxRetry_)
		{
			try
			{			 
				// Same retry rules as enableDiagram; executionTimeDate is passed through
				// unchanged.
				workflowServer_.registerWorkItem(callerActivity, targetActivityCode, transportString, preRegisteredTask, executionTimeDate);
				returnValue = true;
				break;
			}
			// The host has failed
			catch( java.rmi.ConnectException rexc )
			{
				// Connect again
				this.connect();
				// One attemp less
				cont++;
			}
			// Any other error in the invocation 
			catch(java.rmi.RemoteException exc)
			{
				// Rethrow an exception to the caller
				String exceptionMessage = new StringBuffer().append(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_REGISTERING_WORKITEM).toString())).append('\n').append(exc.getMessage()).toString();
				throw new BusinessRuleException( exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_REGISTERING_WORKITEM);				
			}
		}
		return returnValue;
	}	
	
	
	/********************************************************
	* Get a work item from the server
	* @param callerActivity Information about who is calling
	* @return the work item returned by the server, or null if the retries ran out
	*********************************************************/
	public GcwsWorkItem getWorkItem(GcwsActivityInfo callerActivity) throws BusinessRuleException, Exception
	{
		// Null is returned both when the retries run out and when the server itself returns null.
		GcwsWorkItem returnedWorkitem= null;
		
		// Retries
		int cont = 0;
		while( cont <= maxRetry_)
		{
			try
			{			 
				 // Same retry rules as enableDiagram; failures other than connection loss use code
				 // -10.
				 returnedWorkitem = workflowServer_.getWorkItem(callerActivity);			 	
				 break; // Leave the retry loop
			}
			// The host has failed
			catch( java.rmi.ConnectException rexc )
			{
				// Connect again
				this.connect();
				// One attemp less
				cont++;
			}
			// Any other error in the invocation 
			catch(java.rmi.RemoteException exc)
			{
				// Rethrow an exception to the caller
				String exceptionMessage = new StringBuffer().append(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_GETTING_WORKITEM).toString())).append('\n').append(exc.getMessage()).toString();
				throw new BusinessRuleException( exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_GETTING_WORKITEM);				
			}
		}

		return returnedWorkitem;
	}
	
	/********************************************************
	* Free the passed work item in the server
	* @param callerActivity Information about who is calling
	* @param workItem work item to free
	* @return true if the server freed the work item, false otherwise 
	*********************************************************/
	public boolean freeWorkItem(GcwsActivityInfo callerActivity, GcwsWorkItem workItem) throws BusinessRuleException, Exception
	{
	    // Default behavior is to free a work item with an empty result
	    return this.freeWorkItem(callerActivity, workItem, new GcwsActivityResult(""));
	}
	
	
	/********************************************************
	* Free the passed work item in the server
	* @param callerActivity Information about who is calling
	* @param workItem work item to free
	* @param activityResult result of the activity
	* @return true if the server freed the work item, false otherwise 
	*********************************************************/
	public boolean freeWorkItem(GcwsActivityInfo callerActivity, GcwsWorkItem workItem, GcwsActivityResult activityResult) throws BusinessRuleException, Exception
	{		
	    boolean returnValue = false;
		
		// Retries
		int cont = 0;
		while( cont <= maxRetry_)
		{
			try
			{			 
				// Same retry rules as enableDiagram; failures other than connection loss use code
				// -11.
				workflowServer_.freeWorkItem(callerActivity, workItem, activityResult);
				returnValue = true;
				break; // Leave the retry loop
			}
			// The host has failed
			catch( java.rmi.ConnectException rexc )
			{
				// Connect again
				this.connect();
				// One attemp less
				cont++;
			}
			// Any other error in the invocation 
			catch(java.rmi.RemoteException exc)
			{
				// Rethrow an exception to the caller
				String exceptionMessage = new StringBuffer().append(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_LIBERATING_WORKITEM).toString())).append('\n').append(exc.getMessage()).toString();
				throw new BusinessRuleException( exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_LIBERATING_WORKITEM);				
			}
		}
		return returnValue;
	}
	
	/********************************************************
	* Free the passed work item in the server
	* @param callerActivity Information about who is calling
	* @param workItem work item to free
	* @param activityResult result of the activity
	* @param executionTimeDate execution time of the work item
	* @return true if the server freed the work item, false otherwise 
	*********************************************************/
	public boolean freeWorkItem(GcwsActivityInfo callerActivity, GcwsWorkItem workItem, GcwsActivityResult activityResult, GcwsDate executionTimeDate) throws BusinessRuleException, Exception
	{		
	    boolean returnValue = false;
		
		// Retries
		int cont = 0;
		while( cont <= maxRetry_)
		{
			try
			{			 
				// Same retry rules as enableDiagram; shares code -11 with the three-argument
				// overload.
				workflowServer_.freeWorkItem(callerActivity, workItem, activityResult, executionTimeDate);
				returnValue = true;
				break; // Leave the retry loop
			}
			// The host has failed
			catch( java.rmi.ConnectException rexc )
			{
				// Connect again
				this.connect();
				// One attemp less
				cont++;
			}
			// Any other error in the invocation 
			catch(java.rmi.RemoteException exc)
			{
				// Rethrow an exception to the caller
				String exceptionMessage = new StringBuffer().append(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_LIBERATING_WORKITEM).toString())).append('\n').append(exc.getMessage()).toString();
				throw new BusinessRuleException( exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_LIBERATING_WORKITEM);				
			}
		}
		return returnValue;
	}
	
	/********************************************************
	* Returns information about the server
	* @return the information of the server, or null if the retries ran out
	*********************************************************/
	public String getInfo() throws BusinessRuleException
	{
		// Information of the server
		String info = null;
		
		// Retries
		int cont = 0;
		while( cont <= maxRetry_)
		{
			try
			{			 
				// Same retry rules as enableDiagram; failures other than connection loss use code
				// -12.
				info = workflowServer_.getInfo();			 	
				break; // Leave the retry loop
			}
			// The host has failed
			catch( java.rmi.ConnectException rexc )
			{
				// Connect again
				this.connect();
				// One attemp less
				cont++;
			}
			// Any other error in the invocation 
			catch(java.rmi.RemoteException exc)
			{
				// Rethrow an exception to the caller
				String exceptionMessage = new StringBuffer().append(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_GETTIG_INFO).toString())).append('\n').append(exc.getMessage()).toString();
				throw new BusinessRuleException( exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_GETTIG_INFO);				
			}
		}
		// Null here can mean either that the retries ran out or that the server returned null.
		return info;
	}
	
}
