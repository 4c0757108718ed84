/*
 * Runs the workflow activity manager as an RMI server. main loads the error bundle and the
 * required workflow properties, builds the remote object around the GcwaActivityManager singleton,
 * hands the log directory, file name and extensions to GcwsWorkFlowServerImp for error and
 * standard output, and binds the object in the RMI registry. Each remote method checks that the
 * wrapped manager is present, delegates to it, and turns any exception into a logged
 * RemoteException. The settings live in public static fields shared across the JVM.
 * loadConfiguration must therefore fill them before getProperties prints them or the binding uses
 * the object name.
 */
package isf.domain.gcwa;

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

/**
 * Extending UnicastRemoteObject exports each instance as soon as it is built, so
 * GcwaActivityManagerProxy clients can reach it once it is bound under REMOTE_OBJECT_NAME.
 */
public final class GcwaActivityManagerServerImp
extends UnicastRemoteObject
implements GcwaActivityManagerServer
{
	/** Flag to check restart.*/
	public static boolean CHECK_RESTART = false;
	/** User id.*/
	public static int USER_ID = 0;
	/** Variable to store user name.*/
	public static String USER_NAME = null;
	/** Variable to store profile id.*/
	public static int PROFILE_ID = 0;
	/** Country code.*/
	public static String COUNTRY_CODE = null;
	/** Language code.*/
	public static String LANGUAGE_CODE = null;
	/** Time out in milliseconds.*/
	public static long TIME_OUT = 0;
	/** Levels of error warning and notifications.*/
	public static int TRACE_LEVEL = 0;
	/** RMI URL under which the remote object is bound.*/
	public static String REMOTE_OBJECT_NAME = null;
	/** Local host name.*/
	public static String HOST_NAME = null;
	/** Directory where the log files are located.*/
	public static String LOG_DIR = null;
	/** Sleep time between instance execution in milliseconds.*/
	public static long SLEEP_TIME = 0l;
	/** Maximum time to stop the activity manager in milliseconds.*/
	public static long STOP_TIME_OUT = 60000l;	
	/** Log file extension.*/
	public static String LOG_EXTENSION = null;
	/** Error file extension.*/
	public static String ERROR_EXTENSION = null;
	/** Log and error files name.*/
	public static String FILES_NAME = null;
	/** Error message container.*/
	private static ResourceBundle errorBundle_ = null;
	/** Reference to the activity manager implementation.*/
	private GcwaActivityManager activityManager_ = null;

	/**
	 * The UnicastRemoteObject super constructor exports the object, which is why RemoteException
	 * is declared here.
	 */
	public GcwaActivityManagerServerImp()
	throws BusinessRuleException, RemoteException
	{
		try
		{
			activityManager_ = GcwaActivityManager.getInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// errorBundle_ is static and is set by main before this constructor runs, so the
			// message lookup has its bundle on the main path.
			throw new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER).toString()), GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER);	
		}
	}
	
	/**
	 * Builds a CRLF-separated summary of the loaded settings. Directory, name and extension are
	 * concatenated as given: LOG_DIR "logs/", FILES_NAME "am" and LOG_EXTENSION "log" give
	 * "logs/am.log", so LOG_DIR needs its own trailing separator.
	 */
	private static String getProperties()
	{
		String aux = new String("Properties:\r\n");
		aux += "  Remote object: " + REMOTE_OBJECT_NAME + "\r\n";
		aux += "  Log file: " + LOG_DIR + FILES_NAME + "." + LOG_EXTENSION + "\r\n";
		aux += "  Error file: " + LOG_DIR + FILES_NAME + "." + ERROR_EXTENSION + "\r\n";
		aux += "  User id-name-profile: " + USER_ID + "-" + USER_NAME + "-" + PROFILE_ID + "\r\n";
		aux += "  Country-language: " + COUNTRY_CODE + "-" + LANGUAGE_CODE + "\r\n";
		aux += "  Instance sleep time: " + SLEEP_TIME + "\r\n";
		return aux;
	}
	
	/**
	 * Checks all the configuration parameters in the properties file and verifies the existence
	 * of mandatory configuration parameters.
	 */
	private static void loadConfiguration() throws BusinessRuleException
    {
        Properties properties = null;
        String aux = "";
        String msg = null;
        // Uses the same "workflow" properties resource as GcwaActivityManagerProxy, so the client
        // and the server agree on activity_manager_object_name and port.
        URL url = PropertiesHelper.getPropertiesURL(GcwsWorkFlowSystemConstants.class, "workflow");
        properties = PropertiesLoader.getInstance().getProperties(url);
        
        // Trace_level.
        aux = properties.getProperty("trace_level");
        // Every mandatory key follows this pattern. A missing key throws BusinessRuleException
        // with the ERROR_BAD_PROPERTY text followed by the key name, and no later keys are read.
        if (aux == null)
        {
            msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". " + "trace_level";
            throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
        }
        // A non-numeric value throws NumberFormatException, which is not caught here. It reaches
        // main's catch, and the process exits with -1.
        TRACE_LEVEL = new Integer(aux).intValue();
        
        // Log_dir.
        aux = properties.getProperty("log_dir");
        if (aux == null)
        {
            msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". " + "log_dir";
            throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
        }
        LOG_DIR = aux;
        
        // Log_extension.
        aux = properties.getProperty("log_extension");
        if (aux == null)
        {
            msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". " + "log_extension";
            throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
        }
        LOG_EXTENSION = aux;
        
        // Error_extension.
        aux = properties.getProperty("error_extension");
        if (aux == null)
        {
            msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". " + "error_extension";
            throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
        }
        ERROR_EXTENSION = aux;
        
        // Activity manager file name.
        aux = properties.getProperty("activity_manager_files_name");
        if (aux == null)
        {
            msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". " + "activity_manager_files_name";
            throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
        }
        FILES_NAME = aux;
        
        // Country code.
        aux = properties.getProperty("country_code");
        if (aux == null)
        {
            msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". " + "country_code";
            throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
        }
        COUNTRY_CODE = aux;
        
        // Language code.
        aux = properties.getProperty("language_code");
        if (aux == null)
        {
            msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". " + "language_code";
            throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
        }
        LANGUAGE_CODE = aux;
        
        // User id.
        aux = properties.getProperty("user_id");
        if (aux == null)
        {
            msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". " + "user_id";
            throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
        }
        USER_ID = new Integer(aux).intValue();
        
        // Profile id.
        aux = properties.getProperty("profile_id");
        if (aux == null)
        {
            msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". " + "profile_id";
            throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
        }
        PROFILE_ID = new Integer(aux).intValue();
        
        // User name.
        aux = properties.getProperty("user_name");
        if (aux == null)
        {
            msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". " + "user_name";
            throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
        }
        USER_NAME = aux;
        
        // Sleep time.
        aux = properties.getProperty("activity_manager_sleep_time");
        if (aux == null)
        {
            msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". " + "activity_manager_sleep_time";
            throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
        }
        // The value is parsed as an int and then widened, so only values within the int range are
        // accepted, even though the field is a long.
        SLEEP_TIME = new Integer(aux).longValue();
		
        // Activity manager object name.
        aux = properties.getProperty("activity_manager_object_name");
        if (aux == null)
        {
            msg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". " + "activity_manager_object_name";
            // Unlike the other keys, aux is not copied to a field here. It is kept for building
            // REMOTE_OBJECT_NAME at the end of the method.
            throw new BusinessRuleException(msg, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY);
        }
		        
        // Port number
        String strPort = properties.getProperty("port");
        // Without a port property the standard registry port 1099 is used. Any value given must
        // parse as an int, or NumberFormatException is thrown.
        int nPort = (strPort == null? Registry.REGISTRY_PORT : Integer.parseInt(strPort));
        
        // Host name
        String strHost = "localhost";
        try {
            InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException uhe) {
            // Do nothing
        }
        REMOTE_OBJECT_NAME = "rmi://" + strHost + ":" + nPort + "/" + aux;
	}
	
	/**
	 * Starts a workflow diagram in the activity manager.
	 */
	public int startDiagram(long workFlowId, long planId, Date executionDate, String workflowHostName) throws RemoteException
	{
		// activityManager_ stays null only if the constructor did not assign it. The caller then
		// gets a RemoteException carrying the ERROR_NOT_INITILIZED text instead of a
		// NullPointerException.
		if (activityManager_ == null)
		{
			String errMsg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_NOT_INITILIZED).toString());
			Log.getInstance().error(errMsg);
			throw new RemoteException(errMsg);
		}
		try
		{
			// Returns the manager's 0 or -1 unchanged. An already-running diagram also yields 0.
			return activityManager_.startDiagram(workFlowId, planId, executionDate, workflowHostName);
		}
		catch (Exception e)
		{
			// Any exception is wrapped in a plain RemoteException rather than a ConnectException.
			// The proxy therefore turns it into a BusinessRuleException and does not try to
			// reconnect.
			String errMsg = GcwsWorkFlow.getErrorMsg("", e);
			Log.getInstance().error(errMsg);
			throw new RemoteException(errMsg);
		}
	}
	
	/**
	 * Stops a running workflow diagram in the activity manager.
	 */
	public int stopDiagram(long workFlowId) throws RemoteException
	{
		if (activityManager_ == null)
		{
			String errMsg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_NOT_INITILIZED).toString());
			Log.getInstance().error(errMsg);
			throw new RemoteException(errMsg);
		}
		try
		{
			// Yields -1 when no diagram is registered under this id. Otherwise the diagram is
			// stopped and removed from the table.
			return activityManager_.stopDiagram(workFlowId);
		}
		catch (Exception e)
		{
			String errMsg = GcwsWorkFlow.getErrorMsg("", e);
			Log.getInstance().error(errMsg);
			throw new RemoteException(errMsg);
		}
	}
	
	/**
	 * Gets information on a workflow diagram execution from the activity manager.
	 * @param workFlowId
	 */
	public String getInfo(long workFlowId) throws RemoteException
	{
		if (activityManager_ == null)
		{
			String errMsg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_NOT_INITILIZED).toString());
			Log.getInstance().error(errMsg);
			throw new RemoteException(errMsg);
		}
		try
		{
			// Returns an empty string when the id has no running diagram, never null.
			return activityManager_.getInfo(workFlowId);
		}
		catch (Exception e)
		{
			String errMsg = GcwsWorkFlow.getErrorMsg("", e);
			Log.getInstance().error(errMsg);
			throw new RemoteException(errMsg);
		}
	}
	
	/**
	 * Main method to the workflow activity manager server.
	 */
	public static void main(String args[])
	{
		Date now = new Date();
		GcwaActivityManagerServerImp activityManagerServer = null;
        // main is the only place that sets errorBundle_ and HOST_NAME. Running the class any other
        // way leaves them null.
        String method = "GcwaActivityManagerServerImp.main";
        try
        {
			System.out.println("Please wait, starting activity manager...");
			// The bundle is loaded first because loadConfiguration and the constructor build their
			// error messages from it.
			errorBundle_ = ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowBundle", Locale.getDefault());
			HOST_NAME = InetAddress.getLocalHost().getHostName();
			// Configuration is loaded before the server object exists, so a missing or invalid
			// property stops startup before anything is exported or bound.
			loadConfiguration();
			activityManagerServer = new GcwaActivityManagerServerImp();
			// Passes the log directory, files name and error extension. After this call,
			// System.err refers to whatever stream it sets.
			GcwsWorkFlowServerImp.setErrorOutput(LOG_DIR, FILES_NAME, ERROR_EXTENSION);
			System.err.println(getProperties());
			System.err.println("" + now + "\r\nActivity manager running.\r\n");
			// The summary and banner are printed to System.out both before and after
			// setStandardOutput. Each copy goes to whichever stream System.out refers to at that
			// moment.
			System.out.println(getProperties());
			System.out.println("" + now + "\r\nActivity manager running.\r\n");
			GcwsWorkFlowServerImp.setStandardOutput(LOG_DIR, FILES_NAME, LOG_EXTENSION);
			System.out.println(getProperties());
			System.out.println("" + now + "\r\nActivity manager running.\r\n");
            // Binding is the last step, so clients can look up the name only after configuration
            // and output setup have succeeded. rebind replaces any existing binding under the same
            // name, so a restarted server takes the name over without an AlreadyBoundException.
            Naming.rebind(REMOTE_OBJECT_NAME, activityManagerServer);
        }
        catch ( Exception e )
        {
			// Any startup failure, including an unreachable registry during rebind, prints the
			// stack trace and ends the JVM with status -1.
			e.printStackTrace();
			System.exit(-1);
        }
	}

    /**
     * Has no body. A call that returns normally shows only that the remote object can be reached.
     */
    public void isAlive() throws RemoteException {
    }

	
}
