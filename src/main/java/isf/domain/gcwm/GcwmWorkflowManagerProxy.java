/*
 * Client-side proxy to the workflow manager published in an RMI registry. The single instance
 * reads the object name, host and optional port from the workflow properties, looks the remote
 * object up once at construction, and then forwards each plan and diagram operation to it. Every
 * forwarding method shares the same loop: a ConnectException triggers a fresh lookup and another
 * try, up to two attempts in all. Any other RemoteException becomes a BusinessRuleException
 * carrying a code and a localized message from the workflow error bundle.
 */
package isf.domain.gcwm;

import isf.domain.gcws.GcwsWorkFlow;
import isf.domain.gcws.GcwsWorkFlowSystemConstants;
import isf.servlets.BusinessRuleException;
import isf.util.PropertiesHelper;
import isf.util.PropertiesLoader;
import isf.util.log.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class GcwmWorkflowManagerProxy {

	// Singleton
	private static GcwmWorkflowManagerProxy instance_ = null;
	private String remoteObjectName_ = null;
	private String remoteHostName_ = null;
	private GcwmWorkflowManagerServer workflowManagerServer_ = null;
	private ResourceBundle errorBundle_ = null;
	/**
	 * Number of reconnections allowed; the loops test retryCount <= maxRetry_, so a value of 1
	 * gives two attempts before giving up.
	 */
	private int maxRetry_ = 1;


	/**
	 * Synchronized so that concurrent first calls build only one proxy; if the constructor throws,
	 * instance_ stays null and the next call tries again.
	 */
	public static synchronized GcwmWorkflowManagerProxy getInstance() throws BusinessRuleException, Exception {
		if (instance_ == null) {
			instance_ = new GcwmWorkflowManagerProxy();
		}

		return instance_;
	}

	
	private GcwmWorkflowManagerProxy() throws BusinessRuleException {
		try {
			// The bundle is loaded first because loadConfiguration and connect both read it to
			// build their error messages.
			errorBundle_ = ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowBundle", Locale.getDefault());
			loadConfiguration();
			connect();
		}catch (BusinessRuleException ex) {
			throw ex;
		}catch (Exception ex) {
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Can't instantiate proxy.", ex));
			throw new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_UNKNOWN).toString()), GcwsWorkFlowSystemConstants.ERROR_UNKNOWN);
		}
	}


	/**
	 * Replaces workflowManagerServer_ with a fresh stub from the registry; it runs at construction
	 * and again whenever a forwarded call hits a ConnectException.
	 */
	private void connect() throws BusinessRuleException {
		String method = "GcwmWorkflowManagerProxy.connect";
		try {
			String strRMI = "rmi://" + remoteHostName_ + "/"  + remoteObjectName_;
			workflowManagerServer_ = (GcwmWorkflowManagerServer)Naming.lookup(strRMI);
		}catch (MalformedURLException ex) {
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Can't connect to server. OBJECT_NAME=" + remoteObjectName_ + ", HOST_NAME=" + remoteHostName_, ex));
			throw new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_WRONG_URL).toString()), GcwsWorkFlowSystemConstants.ERROR_WRONG_URL);
		}catch (NotBoundException ex) {
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Can't connect to server. OBJECT_NAME=" + remoteObjectName_ + ", HOST_NAME=" + remoteHostName_, ex));
			throw new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_SERVER_UNABAILABLE).toString()), GcwsWorkFlowSystemConstants.ERROR_SERVER_UNABAILABLE);
		}catch (RemoteException ex) {
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Can't connect to server. OBJECT_NAME=" + remoteObjectName_ + ", HOST_NAME=" + remoteHostName_, ex));
			String exceptionMessage = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER).toString());
			exceptionMessage += "\n" + ex.getMessage();
			throw new BusinessRuleException(exceptionMessage,GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER);
		}catch (Exception ex) {
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg("Can't connect to server. OBJECT_NAME=" + remoteObjectName_ + ", HOST_NAME=" + remoteHostName_, ex));
			throw new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_UNKNOWN).toString()), GcwsWorkFlowSystemConstants.ERROR_UNKNOWN);
		}
	}


	private void loadConfiguration() throws BusinessRuleException {
		Properties properties = null;
		String aux1 = "";
		String msg = null;
		// This is the same properties file and the same keys the server reads, so both sides agree
		// on the object name and port.
		URL url = PropertiesHelper.getPropertiesURL(GcwsWorkFlowSystemConstants.class, "workflow");
		properties = PropertiesLoader.getInstance().getProperties(url);

		// Both names are required; a missing key raises ERROR_BAD_PROPERTY with the key appended
		// to the message, and nothing after it is read.
		aux1 = properties.getProperty("workflow_manager_object_name");
		if (aux1 == null) {
			msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString());
			msg += ". " + "workflow_manager_object_name";
			throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
		}
		remoteObjectName_ = aux1;

		aux1 = properties.getProperty("workflow_manager_host_name");
		if (aux1 == null) {
			msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString());
			msg += ". " + "workflow_manager_host_name";
			throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
		}

		// Default RMI registry port
		String strPort = properties.getProperty("port");
		// Registry.REGISTRY_PORT is 1099; a value that is present but not numeric throws
		// NumberFormatException.
		int nPort = (strPort == null)? Registry.REGISTRY_PORT: Integer.parseInt(strPort);
		remoteHostName_ = aux1 + ":" + nPort;
	}

	public boolean startPlan(long planId, Date executionDate) throws BusinessRuleException {
		int retryCount = 0;
		// There are two attempts in all; if both hit ConnectException the method returns false
		// rather than throwing. A reconnect that fails throws its BusinessRuleException out of the
		// loop.
		while (retryCount <= maxRetry_) {
			try {
				workflowManagerServer_.startPlan(planId, executionDate);
				return true;
			}catch (ConnectException ex) {
				connect();
				retryCount++;
			}catch (RemoteException ex) {
				String exceptionMessage = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_STARTING_DIAGRAM).toString());
				exceptionMessage += "\n" + ex.getMessage();
				throw new BusinessRuleException(exceptionMessage,GcwsWorkFlowSystemConstants.ERROR_STARTING_DIAGRAM);
			}
		}

		return false;
	}


	public boolean resetPlan(long planId, Date executionDate) throws BusinessRuleException {
		int retryCount = 0;
		while (retryCount <= maxRetry_) {
			try {
				// A null date selects the server's single-argument resetPlan.
				if (executionDate != null) {
					workflowManagerServer_.resetPlan(planId, executionDate);
				}else{
					workflowManagerServer_.resetPlan(planId);
				}
				return true;
			}catch (ConnectException ex) {
				connect();
				retryCount++;
			}catch (RemoteException ex) {
				String exceptionMessage = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_STOPPING_DIAGRAM).toString());
				exceptionMessage += "\n" + ex.getMessage();
				throw new BusinessRuleException(exceptionMessage,GcwsWorkFlowSystemConstants.ERROR_STOPPING_DIAGRAM);
			}
		}

		return false;
	}
	
	public boolean finishPlan() throws BusinessRuleException {
		int retryCount = 0;
		while (retryCount <= maxRetry_) {
			try {
				// Always sends FINISHED_USER. Failures report code -8, the same as resetPlan.
				workflowManagerServer_.finishPlan(GcwsWorkFlowSystemConstants.FINISHED_USER);
				return true;
			}catch (ConnectException ex) {
				connect();
				retryCount++;
			}catch (RemoteException ex) {
				String exceptionMessage = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_STOPPING_DIAGRAM).toString());
				exceptionMessage += "\n" + ex.getMessage();
				throw new BusinessRuleException(exceptionMessage,GcwsWorkFlowSystemConstants.ERROR_STOPPING_DIAGRAM);
			}
		}

		return false;
	}

	public boolean startDiagram(long diagramId) throws BusinessRuleException {
		int retryCount = 0;
		while (retryCount <= maxRetry_) {
			try {
				workflowManagerServer_.startDiagram(diagramId);
				return true;
			}catch (ConnectException ex) {
				connect();
				retryCount++;
			}catch (RemoteException ex) {
				// Start failures share ERROR_STARTING_DIAGRAM with startPlan.
				String exceptionMessage = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_STARTING_DIAGRAM).toString());
				exceptionMessage += "\n" + ex.getMessage();
				throw new BusinessRuleException(exceptionMessage,GcwsWorkFlowSystemConstants.ERROR_STARTING_DIAGRAM);
			}
		}

		return false;
	}


	public boolean finishDiagram(long diagramId, int status) throws BusinessRuleException {
		int retryCount = 0;
		while (retryCount <= maxRetry_) {
			try {
				workflowManagerServer_.finishDiagram(diagramId, status);
				return true;
			}catch (ConnectException ex) {
				connect();
				retryCount++;
			}catch (RemoteException ex) {
				// The status is passed through unchanged; failures reuse ERROR_STOPPING_DIAGRAM.
				String exceptionMessage = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_STOPPING_DIAGRAM).toString());
				exceptionMessage += "\n" + ex.getMessage();
				throw new BusinessRuleException(exceptionMessage,GcwsWorkFlowSystemConstants.ERROR_STOPPING_DIAGRAM);
			}
		}

		return false;
	}

	/**
	 * Unlike the others, exhausted retries yield null instead of false, since retVal is only set
	 * by a successful call.
	 */
	public String getInfo() throws BusinessRuleException {
		String retVal = null;
		int retryCount = 0;
		while (retryCount <= maxRetry_) {
			try {
				retVal = workflowManagerServer_.getInfo();
				break;
			}catch (ConnectException ex) {
				connect();
				retryCount++;
			}catch (RemoteException ex) {
				String exceptionMessage = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_GETTIG_INFO).toString());
				exceptionMessage += "\n" + ex.getMessage();
				throw new BusinessRuleException(exceptionMessage,GcwsWorkFlowSystemConstants.ERROR_GETTIG_INFO);
			}
		}

		return retVal;
	}
			
}
