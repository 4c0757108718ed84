package isf.domain.gcws;

import isf.servlets.BusinessRuleException;
import isf.util.PropertiesHelper;
import isf.util.PropertiesLoader;
import isf.util.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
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
 * RMI server object. UnicastRemoteObject exports it as soon as it is constructed. Every remote
 * call delegates to the single GcwsWorkFlow instance and turns any failure into a logged
 * RemoteException.
 */
public final class GcwsWorkFlowServerImp 
  extends UnicastRemoteObject
  implements GcwsWorkFlowServer
{
    /**
     * These fields are filled by loadConfiguration when main starts and are read by getProperties.
     * Before that they hold null or zero.
     */
    public static boolean CHECK_RESTART = false;
    public static int     USER_ID = 0;
    public static String  USER_NAME = null;
    public static int     PROFILE_ID = 0;
    public static String  COUNTRY_CODE = null;
    public static String  LANGUAGE_CODE = null;
    public static long    IDLE_TIME_OUT = 0;
    public static long    HANGED_TIME_OUT = 0;
    public static long    DELETE_TIME_OUT = 0;
    public static int     TRACE_LEVEL = 0;
    public static String  REMOTE_OBJECT_NAME = null;
    public static String  HOST_NAME = null;
    public static String  LOG_DIR = null;
    public static String  LOG_EXTENSION = null;
    public static String  ERROR_EXTENSION = null;
    public static String  FILES_NAME = null;
    private static ResourceBundle errorBundle_ = null;

    //Workflow para todos los diagramas.
    private GcwsWorkFlow workFlow_ = null;

    /**
     * The workflow instance is obtained once, when the object is built. Any failure becomes code
     * -4, which needs errorBundle_ to have been loaded already.
     */
    public GcwsWorkFlowServerImp() throws BusinessRuleException, RemoteException
    {
        try
        {
            workFlow_ = GcwsWorkFlow.getInstance();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw( new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER).toString()), GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER) );
        }
    }

    /**
     * Builds the startup summary, one CRLF-terminated line per setting. It must run after
     * loadConfiguration, or every value prints as null or 0.
     */
    private static String getProperties()
    {
        String aux = new String("Properties:\r\n");

        aux += "  Remote object: " + REMOTE_OBJECT_NAME + "\r\n";

        aux += "  Log file: " + LOG_DIR + FILES_NAME + "." +
            LOG_EXTENSION + "\r\n";

        aux += "  Error file: " + LOG_DIR + FILES_NAME + "." +
            ERROR_EXTENSION + "\r\n";

        aux += "  User id-name-profile: " + USER_ID + "-" + USER_NAME +
            "-" + PROFILE_ID + "\r\n";

        aux += "  Country-language: " + COUNTRY_CODE + "-" +
            LANGUAGE_CODE + "\r\n";

        aux += "  Hanged task time out: " + HANGED_TIME_OUT + "\r\n";

        aux += "  Delete workitems time out: " + DELETE_TIME_OUT + "\r\n";

        aux += "  Diagram execution time out: " + IDLE_TIME_OUT + "\r\n";

        return aux;
    }

    /**
     * Reads every startup setting into the static fields. A missing key ends startup with code -3.
     */
    private static void loadConfiguration()
        throws BusinessRuleException
    {
        Properties p = null;
        String     aux = "";
        String     strErr = null;

        // The "workflow" properties are located relative to GcwsWorkFlowSystemConstants, not this
        // class.
        URL url = PropertiesHelper.getPropertiesURL(isf.domain.gcws.GcwsWorkFlowSystemConstants.class,
                                                    "workflow");
        p = PropertiesLoader.getInstance().getProperties(url);

        // Each required key is checked in the order below. The first one missing stops loading
        // with code -3 and a message of the form "<bundle text -3>. <key>". Fields already
        // assigned keep their new values.
        aux = p.getProperty("trace_level");

        if ( aux == null )
        {
            strErr = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". ";
            strErr += "trace_level";
            throw( new BusinessRuleException(strErr, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY) );
        }
        else
        {
            // A non-numeric value throws NumberFormatException, not BusinessRuleException. The
            // same applies to every numeric key below.
            TRACE_LEVEL = new Integer(aux).intValue();
        }

        aux = p.getProperty("log_dir");

        if ( aux == null )
        {
            strErr = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". ";
            strErr += "log_dir";
            throw( new BusinessRuleException(strErr, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY) );
        }
        else
        {
            LOG_DIR = aux;
        }

        aux = p.getProperty("log_extension");

        if ( aux == null )
        {
            strErr = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". ";
            strErr += "log_extension";
            throw( new BusinessRuleException(strErr, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY) );
        }
        else
        {
            LOG_EXTENSION = aux;
        }

        aux = p.getProperty("error_extension");

        if ( aux == null )
        {
            strErr = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". ";
            strErr += "error_extension";
            throw( new BusinessRuleException(strErr, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY) );
        }
        else
        {
            ERROR_EXTENSION = aux;
        }

        aux = p.getProperty("workflow_system_files_name");

        if ( aux == null )
        {
            strErr = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". ";
            strErr += "workflow_system_files_name";
            throw( new BusinessRuleException(strErr, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY) );
        }
        else
        {
            FILES_NAME = aux;
        }

        aux = p.getProperty("country_code");

        if ( aux == null )
        {
            strErr = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". ";
            strErr += "country_code";
            throw( new BusinessRuleException(strErr, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY) );
        }
        else
        {
            COUNTRY_CODE = aux;
        }

        aux = p.getProperty("language_code");

        if ( aux == null )
        {
            strErr = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". ";
            strErr += "language_code";
            throw( new BusinessRuleException(strErr, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY) );
        }
        else
        {
            LANGUAGE_CODE = aux;
        }

        aux = p.getProperty("user_id");

        if ( aux == null )
        {
            strErr = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". ";
            strErr += "user_id";
            throw( new BusinessRuleException(strErr, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY) );
        }
        else
        {
            USER_ID = new Integer(aux).intValue();
        }

        aux = p.getProperty("profile_id");

        if ( aux == null )
        {
            strErr = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". ";
            strErr += "profile_id";
            throw( new BusinessRuleException(strErr, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY) );
        }
        else
        {
            PROFILE_ID = new Integer(aux).intValue();
        }

        aux = p.getProperty("user_name");

        if ( aux == null )
        {
            strErr = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". ";
            strErr += "user_name";
            throw( new BusinessRuleException(strErr, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY) );
        }
        else
        {
            USER_NAME = aux;
        }

        aux = p.getProperty("workflow_system_time_out");

        if ( aux == null )
        {
            strErr = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". ";
            strErr += "workflow_system_time_out";
            throw( new BusinessRuleException(strErr, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY) );
        }
        else
        {
            // The value is parsed as an int and widened to long. Example: 5000 in the file becomes
            // 10000.
            IDLE_TIME_OUT = new Integer(aux).intValue();

            //Never less than 10000 ms.
            if ( IDLE_TIME_OUT < 10000 )
                IDLE_TIME_OUT = 10000;
        }

        aux = p.getProperty("workflow_system_hanged_time_out");

        if ( aux == null )
        {
            strErr = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". ";
            strErr += "workflow_system_hanged_time_out";
            throw( new BusinessRuleException( strErr, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY ) );
        }
        else
        {
            HANGED_TIME_OUT = new Integer(aux).intValue();
        }

        aux = p.getProperty("workflow_system_delete_workitems_time_out");

        if ( aux == null )
        {
            strErr = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". ";
            strErr += "workflow_system_delete_workitems_time_out";
            throw( new BusinessRuleException( strErr, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY ) );
        }
        else
        {
            DELETE_TIME_OUT = new Integer(aux).intValue();
        }

        aux = p.getProperty("workflow_system_object_name");

        if ( aux == null )
        {
            strErr = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY).toString()) + ". ";
            strErr += "workflow_system_object_name";
            throw( new BusinessRuleException( strErr, GcwsWorkFlowSystemConstants.ERROR_BAD_PROPERTY ) );
        }

        String strPort = p.getProperty("port");
        // With no port key, the default is 1099, the standard RMI registry port. A non-numeric
        // port throws NumberFormatException rather than BusinessRuleException, and main then
        // exits.
        int nPort = ( strPort == null ? Registry.REGISTRY_PORT : Integer.parseInt(strPort));
        String strHost = "localhost";

        try
        {
            // strHost stays "localhost" whatever this call returns, and an UnknownHostException is
            // swallowed. The registry name therefore always uses localhost.
            InetAddress.getLocalHost().getHostName();
        }
        catch ( UnknownHostException e ) {}

        REMOTE_OBJECT_NAME = "rmi://" + strHost + ":" + nPort + "/" +
            aux;
    }

    /**
     * Enables a diagram instance for execution.
     *
     * @param diagramId the diagram id.
     * @param planId the plan id.
     * @param executionDate the execution date of the diagram instance.
     */
    public boolean enableDiagram(long diagramId, long planId,
                                 Date executionDate)
        throws RemoteException
    {
        boolean result = false;

        try
        {
            // Any exception is logged and rethrown as a RemoteException carrying only the message
            // text built by getErrorMsg, not the original exception.
            result = workFlow_.enableDiagram(diagramId, planId,
                                             executionDate);
        }
        catch ( Exception ex )
        {
            String errMsg = GcwsWorkFlow.getErrorMsg("", ex);

            Log.getInstance().error(errMsg);

            throw( new RemoteException(errMsg) );
        }

        return( result );
    }

    /**
     * Disables a diagram instance for execution.
     *
     * @param diagramId the diagram id.
     * @param planId the plan id.
     * @param executionDate the execution date of the diagram instance.
     */
    public boolean disableDiagram(long diagramId, long planId,
                                  Date executionDate)
        throws RemoteException
    {
        boolean result = false;

        try
        {
            result = workFlow_.disableDiagram(diagramId, planId,
                                              executionDate);
        }
        catch ( Exception ex )
        {
            String errMsg = GcwsWorkFlow.getErrorMsg("", ex);

            Log.getInstance().error(errMsg);

            throw( new RemoteException(errMsg) );
        }

        return( result );
    }

    /**
     * Registers the number of activities in the diagram instance.
     *
     * @param diagramId The diagram id.
     * @param numActivities The number of activities.
     */
    public void registerCount(long diagramId, long numActivities)
        throws RemoteException
    {
        try
        {
            workFlow_.registerCount(diagramId, numActivities);
        }
        catch ( Exception ex )
        {
            String errMsg = GcwsWorkFlow.getErrorMsg("", ex);

            Log.getInstance().error(errMsg);

            throw( new RemoteException(errMsg) );
        }
    }

    /**
     * Pre-registers the number of tasks for the same activity.
     *
     * @param callerActivity The identification of the activity that
     *                       executes the method.
     * @param numTask The number of tasks.
     */
    public void preregisterTask(GcwsActivityInfo callerActivity,
                                long numTask)
        throws RemoteException
    {
        try
        {
            workFlow_.preregisterTask(callerActivity, numTask);
        }
        catch ( Exception ex )
        {
            String errMsg = GcwsWorkFlow.getErrorMsg("", ex);

            Log.getInstance().error(errMsg);

            throw( new RemoteException(errMsg) );
        }
    }

    /**
     * Registers a workitem in the activity defined by targetActivityCode.
     *
     * @param callerActivity is the caller activity info.
     * @param targetActivityCode is the target activity.
     * @param transportString is the string that will be send to the
     *        target activity.
     */
    public void registerWorkItem(GcwsActivityInfo callerActivity,
                                 long targetActivityCode,
                                 GcwsTransportString transportString)
        throws RemoteException
    {
        // A null execution time and no pre-registration are passed on to the full overload.
        registerWorkItem(callerActivity, targetActivityCode, transportString,
                         false, null);
    }

    /**
     * Registers a workitem in the activity defined by targetActivityCode.
     *
     * @param callerActivity is the caller activity info.
     * @param targetActivityCode is the target activity.
     * @param transportString is the string that will be send to the
     *        target activity.
     * @param preRegisteredTask <b>true</b> if the task was pre-registered.
     */
    public void registerWorkItem(GcwsActivityInfo callerActivity,
                                 long targetActivityCode,
                                 GcwsTransportString transportString,
                                 boolean preRegisteredTask)
        throws RemoteException
    {
        registerWorkItem(callerActivity, targetActivityCode, transportString,
                         preRegisteredTask, null);
    }

    /**
     * Registers a workitem in the activity defined by targetActivityCode.
     *
     * @param callerActivity is the caller activity info.
     * @param targetActivityCode is the target activity.
     * @param transportString is the string that will be send to the
     *        target activity.
     * @param preRegisteredTask <b>true</b> if the task was pre-registered.
     * @param executionTimeDate is the time when the task must be executed.
     */
    public void registerWorkItem(GcwsActivityInfo callerActivity,
                                 long targetActivityCode,
                                 GcwsTransportString transportString,
                                 boolean preRegisteredTask,
                                 GcwsDate executionTimeDate)
        throws RemoteException
    {
        // Code -2 is reported when no workflow instance is held. It is logged here as well as sent
        // to the caller.
        if ( workFlow_ == null )
        {
            String errMsg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_NOT_INITILIZED).toString());

            Log.getInstance().error(errMsg);

            throw( new RemoteException(errMsg) );
        }

        try
        {
            // The delegate takes the execution time before the pre-registration flag, the reverse
            // of this method's parameter order.
            workFlow_.registerWorkItem(callerActivity, targetActivityCode,
                                       transportString, executionTimeDate,
                                       preRegisteredTask);
        }
        catch ( Exception ex )
        {
            String errMsg = GcwsWorkFlow.getErrorMsg("", ex);

            Log.getInstance().error(errMsg);

            throw( new RemoteException(errMsg) );
        }
    }

    /**
     * Gets the next workitem for the activity identified by callerActivity.
     *
     * @param callerActivity is the identification of the activity.
     *
     * @return The returned workitem.
     */
    public GcwsWorkItem getWorkItem(GcwsActivityInfo callerActivity)
        throws RemoteException
    {
        if ( workFlow_ == null )
        {
            String errMsg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_NOT_INITILIZED).toString());

            Log.getInstance().error(errMsg);

            throw( new RemoteException(errMsg) );
        }

        try
        {
            return( workFlow_.getWorkItem(callerActivity) );
        }
        catch ( Exception ex )
        {
            String errMsg = GcwsWorkFlow.getErrorMsg("", ex);

            Log.getInstance().error(errMsg);

            throw( new RemoteException(errMsg) );
        }
    }

    /**
     * Frees a workitem for the activity identified by callerActivity.
     * It means that the activity has freed the workitem locked by the
     * method getWorkItem.
     *
     * @param callerActivity is the identification of the activity.
     * @param workItem is the workitem that can be freed.
     * @param activityResult is the result of the execution of the task.
     */
    public void freeWorkItem(GcwsActivityInfo callerActivity, 
			     GcwsWorkItem workItem, 
			     GcwsActivityResult activityResult)
        throws RemoteException
    {
	// A null execution time is passed on to the four-argument overload.
	freeWorkItem(callerActivity, workItem, activityResult, null);
    }

    /**
     * Frees a workitem for the activity identified by callerActivity.
     * It means that the activity has freed the workitem locked by the
     * method getWorkItem.
     *
     * @param callerActivity is the identification of the activity.
     * @param workItem is the workitem that can be freed.
     * @param activityResult is the result of the execution of the task.
     * @param executionTimeDate is the time when the task must be executed.
     */
    public void freeWorkItem(GcwsActivityInfo callerActivity, 
			     GcwsWorkItem workItem, 
			     GcwsActivityResult activityResult,
			     GcwsDate executionTimeDate)
        throws RemoteException
    {
        if ( workFlow_ == null )
        {
            String errMsg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_NOT_INITILIZED).toString());

            Log.getInstance().error(errMsg);

            throw( new RemoteException(errMsg) );
        }

        try
        {
            workFlow_.freeWorkItem(callerActivity, workItem, activityResult, executionTimeDate);
        }
        catch ( Exception ex )
        {
            String errMsg = GcwsWorkFlow.getErrorMsg("", ex);

            Log.getInstance().error(errMsg);

            throw( new RemoteException(errMsg) );
        }
    }

    /**
     * Gets workflow system information.
     *
     * @return The workflow system information.
     */
    public String getInfo()
        throws RemoteException
    {
        if ( workFlow_ == null )
        {
            String errMsg = errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_NOT_INITILIZED).toString());

            Log.getInstance().error(errMsg);

            throw( new RemoteException(errMsg) );
        }

        try
        {
            return( workFlow_.getInfo() );
        }
        catch ( Exception ex )
        {
            String errMsg = GcwsWorkFlow.getErrorMsg("", ex);

            Log.getInstance().error(errMsg);

            throw( new RemoteException(errMsg) );
        }
    }

    /**
     * Replaces the Standard Output Stream.<br>
     *
     * @param logDir The directory where the output log file will be
     *               situated.
     * @param fileName The base name for the output log file.
     * @param logExt The extension for the output log file.
     */
    public static void setStandardOutput(String logDir, String fileName,
                                         String logExt)
        throws BusinessRuleException
    {
        String strOutFilePath = null;

        // logDir is concatenated with no separator, so it must end with one. Example: "logs/",
        // "wf" and "log" give "logs/wf.log".
        strOutFilePath = logDir + fileName + "." + logExt;

        File file = new File(strOutFilePath);

        // An existing file is deleted first, so each start discards the previous run's output.
        if ( file.exists() )
        {
            file.delete();
        }

        FileOutputStream fos = null;

        try
        {
            file.createNewFile();

            fos = new FileOutputStream(file);
        }
        catch ( IOException ioe )
        {
            System.err.println(
                " Can't create file " +
                strOutFilePath
            );

            throw( new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER).toString()), GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER) );
        }

        // Writes to standard output anywhere in the process go to this file from now on.
        PrintStream ps = new PrintStream(fos);

        PrintStream oldPS = System.out;

        System.setOut(ps);

        // The new stream is checked right after the swap. On error the previous stream is restored
        // before the message is printed, so the message is not lost in the unusable file.
        if ( true == System.out.checkError() )
        {
            System.setOut(oldPS);

            System.out.println(
                "Can´t use log file " +
                strOutFilePath
            );

            throw( new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER).toString()), GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER) );
        }
    }

    /**
     * Replaces the Standard Error Stream.<br>
     *
     * @param logDir The directory where the error file will be
     *               situated.
     * @param fileName The base name for the error file.
     * @param errExt The extension for the error file.
     */
    public static void setErrorOutput(String logDir, String fileName,
                                      String errExt)
        throws BusinessRuleException
    {
        String strErrorFilePath = null;

        strErrorFilePath = logDir + fileName + "." + errExt;

        File file = new File(strErrorFilePath);

        if ( file.exists() )
        {
            file.delete();
        }

        FileOutputStream fos = null;

        try
        {
            file.createNewFile();

            fos = new FileOutputStream(file);
        }
        catch ( IOException ioe )
        {
            System.err.println(
                " Can't create file " +
                strErrorFilePath
            );

            throw( new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER).toString()), GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER) );
        }

        // Writes to standard error anywhere in the process, including stack traces, go to this
        // file from now on.
        PrintStream ps = new PrintStream(fos);

        PrintStream oldPS = System.err;

        System.setErr(ps);

        // On error the previous error stream is restored. The message goes to standard output, not
        // to standard error.
        if ( true == System.err.checkError() )
        {
            System.setErr(oldPS);

            System.out.println(
                "Can´t use error file " +
                strErrorFilePath
            );

            throw( new BusinessRuleException(errorBundle_.getString(new Long(GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER).toString()), GcwsWorkFlowSystemConstants.ERROR_IN_INITIALIZER) );
        }
    }

    /**
     * Tells if the server is alive: a call that returns normally
     * means it is.<br>
     */
    public void isAlive()
        throws RemoteException
    {
    }

    public static void main(String[] args)
    {
        Date now = new Date();
	GcwsWorkFlowServerImp workflowServer = null;
	String method = "GcwsWorkflowServerImp.main";

	try
	{
	    System.out.println("Please wait, starting workflow server...");

	    // Every error path in this class reads errorBundle_, so the bundle must be loaded before
	    // loadConfiguration and before the constructor. Until then, any failure there throws a
	    // NullPointerException instead of a BusinessRuleException.
	    errorBundle_ = ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowBundle", Locale.getDefault());

	    // Here an unknown local host aborts startup through the catch in main, unlike the lookup
	    // in loadConfiguration, which ignores it.
	    HOST_NAME = InetAddress.getLocalHost().getHostName();

	    loadConfiguration();

	    // The error stream is redirected before anything is printed, so the summary below and any
	    // later stack trace go to the error file.
	    setErrorOutput(LOG_DIR, FILES_NAME, ERROR_EXTENSION);

	    System.err.println(getProperties());

	    System.err.println
		(
		 "" +
		 now + "\r\n" +
		 "Workflow server running.\r\n"
		 );

	    // This first copy goes to the console, because standard output is not redirected until the
	    // call below.
	    System.out.println(getProperties());

	    System.out.println
		(
		 "" +
		 now + "\r\n" +
		 "Workflow server running.\r\n"
		 );

	    // From here on, standard output goes to the log file, so the summary is printed again for
	    // the file. All three copies carry the same start time held in now.
	    setStandardOutput(LOG_DIR, FILES_NAME, LOG_EXTENSION);

	    System.out.println(getProperties());

	    System.out.println
		(
		 "" +
		 now + "\r\n" +
		 "Workflow server running.\r\n"
		 );

		// Constructing the object also exports it for remote calls.
		workflowServer = new GcwsWorkFlowServerImp();

		// rebind replaces any object already bound under this name. It needs a registry listening
		// on that host and port; otherwise the exception reaches the catch below.
		Naming.rebind(REMOTE_OBJECT_NAME, workflowServer);
	}
	catch ( Exception ex )
	{
	    // After the redirection above, this trace lands in the error file rather than on the
	    // console. The process then exits with -1.
	    ex.printStackTrace();
	    System.exit(-1);
	}
    }
}
