package isf.domain.gcwa;

import isf.domain.gcws.GcwsWorkFlow;
import isf.domain.gcws.GcwsWorkFlowSystemConstants;
import isf.servlets.BusinessRuleException;
import isf.util.PropertiesHelper;
import isf.util.PropertiesLoader;
import isf.util.log.Log;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Proxy to access the workflow activity manager. It allows to put the client
 * locally.
 */
public class GcwaActivityManagerProxy
{
	/** Remote object name of the workflow activity manager server.*/
	private static String remoteObjectName_ = null;
    /** Remote server host name.*/
	private String remoteHostName_ = null;
	/** Reference of the workflow activity manager server.*/
	private GcwaActivityManagerServer activityManager_ = null;
	/** Object to manage error exceptions.*/
	private ResourceBundle errorBundle_ = null;
	/** Store max number of connection retries.*/
	private static int maxRetry_ = 1;
    /** Store port number for RMI registry.*/
    private int nPort;
	
	/**
	 * Get a reference of the activity manager.
	 * @param remoteHostName host name or IP address where the activity manager server is running.
	 */
	public GcwaActivityManagerProxy(String remoteHostName) throws BusinessRuleException
	{
		// Order matters: the bundle is needed to build error messages, and getConfiguration sets
		// nPort before the host string is composed.
		try
		{
			errorBundle_ = ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowBundle", Locale.getDefault());
			getConfiguration();
			// Each proxy keeps its own target, so a reconnect goes back to the same host. Example:
			// "srv" with no port property gives "srv:1099".
			remoteHostName_ = remoteHostName + ":" + nPort;
			connect();
		}
		catch (BusinessRuleException e)
		{
			// A BusinessRuleException keeps its own code; any other failure becomes code -1.
			throw e;
		}
		catch (Exception e)
		{
			throw new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_UNKNOWN).toString()), GcwsWorkFlowSystemConstants.ERROR_UNKNOWN);
		}
	}
	
	/**
	 * Connects to the activity manager server application.
	 */
	private void connect() throws BusinessRuleException
	{
		String method = "GcwsActivityManagerProxy.connect";
		try
		{
			String strRMI = "rmi://" + remoteHostName_ + "/" + remoteObjectName_;
			// Each failure maps to its own code: -5 malformed URL, -6 name not bound, -4 remote
			// error, -1 anything else.
			activityManager_ = (GcwaActivityManagerServer)Naming.lookup(strRMI);
		}
		catch (MalformedURLException mfe)
		{
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("ERROR. Can't connect to server. OBJECT_NAME=" + remoteObjectName_ + ", HOST_NAME=" + remoteHostName_, mfe));
			throw new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_WRONG_URL).toString()), GcwsWorkFlowSystemConstants.ERROR_WRONG_URL);
		}
		catch (NotBoundException nbe)
		{
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("ERROR. Can't connect to server. OBJECT_NAME=" + remoteObjectName_ + ", HOST_NAME=" + remoteHostName_, nbe));
			throw new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_SERVER_UNABAILABLE).toString()), GcwsWorkFlowSystemConstants.ERROR_SERVER_UNABAILABLE);	
		}
		catch (RemoteException re)
		{
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("ERROR. Can't connect to server. OBJECT_NAME=" + remoteObjectName_ + ", HOST_NAME=" + remoteHostName_, re));
			String exceptionMessage = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER).toString()) + '\n' + re.getMessage();
			throw new BusinessRuleException(exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER);
		}
		catch (Exception e)
		{
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("ERROR. Can't connect to server. OBJECT_NAME=" + remoteObjectName_ + ", HOST_NAME=" + remoteHostName_, e));
			throw new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_UNKNOWN).toString()), GcwsWorkFlowSystemConstants.ERROR_UNKNOWN);	
		}
    }
	
	/**
	 * Loads the configuration variables needed to build the object
	 */
	private void getConfiguration() throws BusinessRuleException
	{
		Properties properties = null;
		String aux1 = "";
        String msg = null;
		URL url = PropertiesHelper.getPropertiesURL(GcwsWorkFlowSystemConstants.class, "workflow");
		properties = PropertiesLoader.getInstance().getProperties(url);
        
		// Activity manager object name.
		aux1 = properties.getProperty("activity_manager_object_name");
		// The object name is mandatory; a missing key gives code -3 with the key name appended.
		if (aux1 == null)
		{
			msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". " + "activity_manager_object_name";
			throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
		}
		remoteObjectName_ = aux1;
        
        // Port number
        String strPort = properties.getProperty("port");
        // Without a port property the standard RMI registry port 1099 is used. A non-numeric value
        // throws NumberFormatException, which the constructor turns into code -1.
        nPort = (strPort == null? Registry.REGISTRY_PORT : Integer.parseInt(strPort));
        
        // Host name
        String strHost = "localhost";
        try {
            InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException uhe) {
            // Do nothing
        }
        
	}
    
	/**
	 * Invokes a remote method to start a workflow diagram in the activity manager server.
	 */
	public int startDiagram(long workFlowId, long planId, Date executionDate, String workflowHostName) throws BusinessRuleException
	{
		int retVal = 0;
		int retryCount = 0;
		// With maxRetry_ = 1 the call is made at most twice. Only ConnectException reconnects and
		// retries; a failed reconnect throws out of the loop.
		while (retryCount <= maxRetry_)
		{
			try
			{
				retVal = activityManager_.startDiagram(workFlowId, planId, executionDate, workflowHostName);
				break;
			}
			catch (ConnectException ce)
			{
				connect();
				retryCount++;
			}
			catch (RemoteException re)
			{
				// Other remote errors are not retried and give code -7 with the remote message on
				// a second line.
				String exceptionMessage = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_STARTING_DIAGRAM).toString()) + '\n' + re.getMessage();
				throw new BusinessRuleException(exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_STARTING_DIAGRAM);
			}
		}
		// Example: two ConnectExceptions leave retryCount at 2 > 1, so -1 is returned instead of a
		// server result.
		if (retryCount > maxRetry_) retVal = -1;
		return retVal;
	}
    
	/**
	 * Stops a running workflow diagram in the activity manager server.
	 */
	public int stopDiagram(long workFlowId) throws BusinessRuleException
	{
		int retVal = 0;
		int retryCount = 0;
		// Same retry rule as startDiagram; non-connection remote errors give code -8.
		while (retryCount <= maxRetry_)
		{
			try
			{
				retVal = activityManager_.stopDiagram(workFlowId);
				break;
			}
			catch (ConnectException ce)
			{
				connect();
				retryCount++;
			}
			catch (RemoteException re)
			{
				String exceptionMessage = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_STOPPING_DIAGRAM).toString()) + '\n' + re.getMessage();
				throw new BusinessRuleException(exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_STOPPING_DIAGRAM);
			}
		}
		if (retryCount > maxRetry_) retVal = -1;
		return retVal;
	}
	
	/**
	 * Gets information on a workflow diagram execution.
	 * @return diagram information, or null if the server could not be reached.
	 * @param workFlowId.
	 */
	public String getInfo(long workFlowId) throws BusinessRuleException
	{
		String info = null;
		int retryCount = 0;
		// Same retry rule; non-connection remote errors give code -12.
		while (retryCount <= maxRetry_)
		{
			try
			{
				info = activityManager_.getInfo(workFlowId);
				break;
			}
			catch (ConnectException ce)
			{
				connect();
				retryCount++;
			}
			catch (RemoteException re)
			{
				String exceptionMessage = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_GETTIG_INFO).toString()) + '\n' + re.getMessage();
				throw new BusinessRuleException(exceptionMessage, GcwsWorkFlowSystemConstants.ERROR_GETTIG_INFO);
			}
		}
		// After exhausting retries this is still null.
		return info;
	}

}
