/*
 * Server process that publishes the workflow manager over RMI. main loads the error bundle, fills
 * the public static settings from the workflow properties, hands the log settings to
 * GcwsWorkFlowServerImp's output setup, and prints a banner of those settings. It then creates the
 * remote object and binds it in the local registry. Each remote method forwards to the
 * GcwmWorkflowManager singleton and turns any exception into a logged RemoteException, which the
 * client proxy reports as a BusinessRuleException. The order in main matters because
 * loadConfiguration and the constructor both read the static error bundle.
 */
package isf.domain.gcwm;

import isf.domain.gcws.GcwsWorkFlow;
import isf.domain.gcws.GcwsWorkFlowServerImp;
import isf.domain.gcws.GcwsWorkFlowSystemConstants;
import isf.servlets.BusinessRuleException;
import isf.util.PropertiesHelper;
import isf.util.PropertiesLoader;
import isf.util.log.Log;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public final class GcwmWorkflowManagerServerImp extends UnicastRemoteObject implements GcwmWorkflowManagerServer {

	/**
	 * Static settings filled by loadConfiguration and main; getProperties and the output setup
	 * read them, so they must be set before either runs.
	 */
	public static boolean CHECK_RESTART = false;
	public static int USER_ID = 0;
	public static String USER_NAME = null;
	public static int PROFILE_ID = 0;
	public static String COUNTRY_CODE = null;
	public static String LANGUAGE_CODE = null;
	public static String REMOTE_OBJECT_NAME = null;
	public static String HOST_NAME = null;
	public static String LOG_DIR = null;
	public static String LOG_EXTENSION = null;
	public static String ERROR_EXTENSION = null;
	public static String FILES_NAME = null;

	/**
	 * Static so that the static loadConfiguration can use it; main sets it before anything else.
	 */
	private static ResourceBundle errorBundle_ = null;
	private GcwmWorkflowManager workflowManager_ = null;

	/**
	 * super() exports the object through UnicastRemoteObject before the manager singleton is
	 * fetched. It is constructed only from main, after the bundle is loaded, because the catch
	 * block reads errorBundle_.
	 */
	private GcwmWorkflowManagerServerImp() throws BusinessRuleException, RemoteException {
		super();
		try {
			workflowManager_ = GcwmWorkflowManager.getInstance();
		}catch (Exception ex) {
			ex.printStackTrace();
			// Any failure in getting the manager becomes ERROR_IN_INITIALIZER, which main handles
			// like any other startup error.
			throw new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER).toString()), GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER);
		}
	}


	private static String getProperties() {
		String aux = new String("Properties:\r\n");
		aux += "  Remote object: " + GcwmWorkflowManagerServerImp.REMOTE_OBJECT_NAME + "\r\n";
		// No separator is added between LOG_DIR and FILES_NAME, so LOG_DIR logs/, FILES_NAME wm
		// and extension log print logs/wm.log.
		aux += "  Log file: " + GcwmWorkflowManagerServerImp.LOG_DIR + GcwmWorkflowManagerServerImp.FILES_NAME + "." + GcwmWorkflowManagerServerImp.LOG_EXTENSION + "\r\n";
		aux += "  Error file: " + GcwmWorkflowManagerServerImp.LOG_DIR + GcwmWorkflowManagerServerImp.FILES_NAME + "." + GcwmWorkflowManagerServerImp.ERROR_EXTENSION + "\r\n";
		aux += "  User id-name-profile: " + GcwmWorkflowManagerServerImp.USER_ID + "-" + GcwmWorkflowManagerServerImp.USER_NAME + "-" + GcwmWorkflowManagerServerImp.PROFILE_ID + "\r\n";
		aux += "  Country-language: " + GcwmWorkflowManagerServerImp.COUNTRY_CODE + "-" + GcwmWorkflowManagerServerImp.LANGUAGE_CODE + "\r\n";
		return aux;
	}


	/**
	 * Each required key is checked in turn; the first missing one raises ERROR_BAD_PROPERTY naming
	 * that key and leaves the later statics unset.
	 */
	private static void loadConfiguration() throws BusinessRuleException {
		Properties properties = null;
		String aux = "";
		String msg = null;
		URL url = PropertiesHelper.getPropertiesURL(GcwsWorkFlowSystemConstants.class, "workflow");
		properties = PropertiesLoader.getInstance().getProperties(url);
		aux = properties.getProperty("log_dir");
		if (aux == null) {
			msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString());
			msg += ". " + "log_dir";
			throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
		}
		LOG_DIR = aux;

		aux = properties.getProperty("log_extension");
		if (aux == null) {
			msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString());
			msg += ". " + "log_extension";
			throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
		}
		LOG_EXTENSION = aux;

		aux = properties.getProperty("error_extension");
		if (aux == null) {
			msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString());
			msg += ". " + "error_extension";
			throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
		}
		ERROR_EXTENSION = aux;

		aux = properties.getProperty("workflow_manager_files_name");
		if (aux == null) {
			msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString());
			msg += ". " + "workflow_manager_files_name";
			throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
		}
		FILES_NAME = aux;

		aux = properties.getProperty("country_code");
		if (aux == null) {
			msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString());
			msg += ". " + "country_code";
			throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
		}
		COUNTRY_CODE = aux;

		aux = properties.getProperty("language_code");
		if (aux == null) {
			msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString());
			msg += ". " + "language_code";
			throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
		}
		LANGUAGE_CODE = aux;

		aux = properties.getProperty("user_id");
		if (aux == null) {
			msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString());
			msg += ". " + "user_id";
			throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
		}
		// The value must be a decimal integer; otherwise new Integer throws NumberFormatException,
		// which main catches and then exits.
		USER_ID = new Integer(aux).intValue();
		
		aux = properties.getProperty("profile_id");
		if (aux == null) {
			msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString());
			msg += ". " + "profile_id";
			throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
		}
		PROFILE_ID = new Integer(aux).intValue();

		aux = properties.getProperty("user_name");
		if (aux == null) {
			msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString());
			msg += ". " + "user_name";
			throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
		}
		USER_NAME = aux;

		// The object name stays in aux and is used only at the end to build REMOTE_OBJECT_NAME.
		aux = properties.getProperty("workflow_manager_object_name");
		if (aux == null) {
			msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString());
			msg += ". " + "workflow_manager_object_name";
			throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
		}

		// Default RMI registry port
		String strPort = properties.getProperty("port");
		// This uses the same key and the same 1099 default as the proxy, so both address the same
		// registry.
		int nPort = (strPort == null)? Registry.REGISTRY_PORT: Integer.parseInt(strPort);

		// The object is always bound under "localhost"; the host name lookup result is not used
		String strHost = "localhost";
		try {
			InetAddress.getLocalHost().getHostName();
		}catch (UnknownHostException ex) {
		}
		REMOTE_OBJECT_NAME = "rmi://" + strHost + ":" + nPort + "/" + aux;
	}


	//----------------------------------
	// Remote methods
	//----------------------------------
	public void startPlan(long planId, Date executionDate) throws RemoteException {
		// Every remote method follows this pattern: delegate, and on any exception log the
		// formatted message and rethrow it as a plain RemoteException. The proxy therefore does
		// not see a ConnectException and does not retry.
		try {
			workflowManager_.startPlan(planId, executionDate);
		}catch (Exception ex) {
			String errMsg = GcwsWorkFlow.getErrorMsg("", ex);
			Log.getInstance().error(errMsg);
			throw new RemoteException(errMsg);
		}
	}

	public void finishPlan(int status) throws RemoteException {
		try {
			workflowManager_.finishPlan(status);
		}catch (Exception ex) {
			String errMsg = GcwsWorkFlow.getErrorMsg("", ex);
			Log.getInstance().error(errMsg);
			throw new RemoteException(errMsg);
		}
	}

	public void startDiagram(long diagramId) throws RemoteException {
		try {
			workflowManager_.startDiagram(diagramId);
		}catch (Exception ex) {
			String errMsg = GcwsWorkFlow.getErrorMsg("", ex);
			Log.getInstance().error(errMsg);
			throw new RemoteException(errMsg);
		}
	}


	public void finishDiagram(long diagramId, int status) throws RemoteException {
		try {
			workflowManager_.finishDiagram(diagramId, status);
		}catch (Exception ex) {
			String errMsg = GcwsWorkFlow.getErrorMsg("", ex);
			Log.getInstance().error(errMsg);
			throw new RemoteException(errMsg);
		}
	}

	/**
	 * The proxy uses this overload when its execution date is null; it forwards null to the
	 * two-argument form.
	 */
	public void resetPlan(long planId) throws RemoteException {
		resetPlan(planId, null);
	}


	/**
	 * The date is passed to the manager as received, including null from the single-argument
	 * overload.
	 */
	public void resetPlan(long planId, Date executionDate) throws RemoteException {
		try {
			workflowManager_.resetPlan(planId, executionDate);
		}catch (Exception ex) {
			String errMsg = GcwsWorkFlow.getErrorMsg("", ex);
			Log.getInstance().error(errMsg);
			throw new RemoteException(errMsg);
		}
	}

	public String getInfo() throws RemoteException {
		try {
			return workflowManager_.getInfo();
		}catch (Exception ex) {
			String errMsg = GcwsWorkFlow.getErrorMsg("", ex);
			Log.getInstance().error(errMsg);
			throw new RemoteException(errMsg);
		}
	}


	/**
	 * Does nothing; a call that returns normally shows that the remote object is reachable.
	 */
	public void isAlive() throws RemoteException {
	}

	//----------------------------------
	// Main method
	//----------------------------------
	public static void main(String[] args) {
		// Captured once so that every banner shows the same start time.
		Date now = new Date();
		GcwmWorkflowManagerServerImp workflowManager = null;

		String method = "GcwmWorkflowManagerServerImp.main";

		try {
			
			System.out.println("Please wait, starting workflow manager...");
			// Loaded first because loadConfiguration and the constructor build error messages from
			// it.
			errorBundle_ = ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowBundle", Locale.getDefault());

			// Throws UnknownHostException if the local name cannot be resolved, which aborts
			// startup through the catch below.
			HOST_NAME = InetAddress.getLocalHost().getHostName();
			
			loadConfiguration();
			// The log files are named from LOG_DIR, FILES_NAME and the error or log extension,
			// matching the paths that getProperties prints.
			GcwsWorkFlowServerImp.setErrorOutput(LOG_DIR, FILES_NAME, ERROR_EXTENSION);
			System.err.println(getProperties());
			System.err.println("" + now + "\r\nWorkflow manager running.\r\n");
			
		    System.out.println(getProperties());
		    System.out.println("" + now + "\r\nWorkflow manager running.\r\n");

		    GcwsWorkFlowServerImp.setStandardOutput(LOG_DIR, FILES_NAME, LOG_EXTENSION);
		    System.out.println(getProperties());
		    System.out.println("" + now + "\r\nWorkflow manager running.\r\n");

		    // Created only after configuration, then bound with rebind, which replaces any object
		    // already registered under REMOTE_OBJECT_NAME.
		    workflowManager = new GcwmWorkflowManagerServerImp();
			Naming.rebind(REMOTE_OBJECT_NAME, workflowManager);

		}catch (Exception ex) {
			// Any startup failure, including bad properties or a failed bind, prints its stack
			// trace and ends the process with status -1.
			ex.printStackTrace();
			System.exit(-1);
		}
	}
	
}
