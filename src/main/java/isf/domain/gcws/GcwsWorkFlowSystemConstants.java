/*
 * Holds the shared settings of the workflow system: the resource bundle and class names, the keys
 * read from the "workflow" properties file, the result, request and status codes, and the negative
 * error codes. The error codes double as message keys, because GcwsWorkItemsDelayQueue looks up
 * the decimal text of a code in the bundle named here. The two static methods read the TRACE_LEVEL
 * fields of the workflow server and activity manager implementations, so their answers change
 * whenever those levels are set.
 */
package isf.domain.gcws;

import isf.domain.gcwa.GcwaActivityManagerServerImp;

/**
 * Adds to the constants of the WorkFlowSystem the used constants to parametrize the WorkFlowManager and the ActivityManager
 * and define some static methods to know the trace level.
 */
public class GcwsWorkFlowSystemConstants {

  /**
   * Base name passed to ResourceBundle.getBundle; its keys are the decimal text of the ERROR_*
   * codes below, for example "-18" for ERROR_DELAYING_WORK_ITEM.
   */
  public static final String BUNDLE_FILE_NAME = "isf.domain.gcws.GcwsWorkFlowBundle";

  public static final String REGISTER_CLASS_NAME = "isf.domain.gcwa.GcwaRegisterActivity";

  /**name of the file of properties*/
  public static final String PROPERTIES_NAME = "workflow";

  /**name of the needed properties*/
  public static final String CHECK_RESTART_PROPERTY = "check_restart";
  /**
   * Property keys for the user, locale, logging and timing settings, followed by the RMI object
   * and host names of each server.
   */
  public static final String USER_ID_PROPERTY = "user_id";
  public static final String USER_NAME_PROPERTY = "user_name";
  public static final String PROFILE_ID_PROPERTY = "profile_id";
  public static final String COUNTRY_CODE_PROPERTY = "country_code";
  public static final String LANGUAGE_CODE_PROPERTY = "language_code";
  public static final String TRACE_LEVEL_PROPERTY = "trace_level";
  public static final String LOG_DIR_PROPERTY = "log_dir";
  public static final String ERROR_EXTENSION_PROPERTY = "error_extension";
  public static final String LOG_EXTENSION_PROPERTY = "log_extension";
  public static final String WORKFLOW_SYSTEM_OBJECT_NAME_PROPERTY = "workflow_system_object_name";
  public static final String WORKFLOW_SYSTEM_TIME_OUT_PROPERTY = "workflow_system_time_out";
  public static final String WORKFLOW_SYSTEM_HANGED_TIME_OUT_PROPERTY = "workflow_system_hanged_time_out";
  public static final String WORKFLOW_SYSTEM_DELETE_WORKITEMS_TIME_OUT_PROPERTY = "workflow_system_delete_workitems_time_out";
  public static final String WORKFLOW_SYSTEM_FILES_NAME_PROPERTY = "workflow_system_files_name";
  public static final String WORKFLOW_MANAGER_OBJECT_NAME_PROPERTY = "workflow_manager_object_name";
  public static final String WORKFLOW_MANAGER_HOST_NAME_PROPERTY = "workflow_manager_host_name";
  public static final String WORKFLOW_MANAGER_FILES_NAME_PROPERTY = "workflow_manager_files_name";
  public static final String ACTIVITY_MANAGER_OBJECT_NAME_PROPERTY = "activity_manager_object_name";
  public static final String ACTIVITY_MANAGER_SLEEP_TIME_PROPERTY = "activity_manager_sleep_time";
  public static final String ACTIVITY_MANAGER_FILES_NAME_PROPERTY = "activity_manager_files_name";
  /**
   * The tester reads this key and falls back to the standard RMI registry port when it is absent.
   */
  public static final String RMI_REGISTRY_PORT_PROPERTY = "port";

  public static final String NULL_STRING = "";
  /**
   * Parsed from text into a fifteen-digit value, well inside the range of a long.
   */
  public static final Long MAX_SEQUENCE = new Long("999999999999999");

  /**
   * Also the value the tester reports on success, and its exit status is derived by comparing
   * against it.
   */
  public static final int OK = 0;
  public static final int ERROR = -1;

  public static final int REGISTER_EVENT_REQUEST = 2;
  public static final int GET_EVENT_REQUEST = 3;
  public static final int FREE_EVENT_WORK_ITEM_REQUEST = 5;

  /**
   * The values 6 to 8 are shared by WAITTING, DELAYED and SLEEPING and by FINISHED_USER,
   * FINISHED_TIME_OUT and FINISHED_ERROR, so a bare number does not tell these statuses apart.
   */
  public static final int CREATED = 1;
  public static final int NOT_VALID = 2;
  public static final int RUNNING = 3;
  public static final int NOT_RUNNING = 4;
  public static final int WAITTING = 6;
  public static final int DELAYED = 7;
  public static final int SLEEPING = 8;
  public static final int FINISHED = 5;
  public static final int FINISHED_USER = 6;
  public static final int FINISHED_TIME_OUT = 7;
  public static final int FINISHED_ERROR = 8;

  public static final int WI_REG = 0;
  public static final int WI_GET = 1;

  /**
   * Stored in ITEM_STATUS once an activity event has been moved to the relay table; the delay
   * queue's scan skips rows that hold this value.
   */
  public static final int WI_FREE = 6;
  public static final int WI_HANG = 5;


  /**
   * Error codes are negative so they cannot be confused with valid identifiers; each one also
   * needs a matching key in the bundle.
   */
  public static final long ERROR_UNKNOWN = -1L;

  public static final long ERROR_NOT_INITILIZED = -2L;
  public static final long ERROR_BAD_PROPERTY = -3L;
  public static final long ERROR_IN_INITIALIZER = -4L;

  public static final long ERROR_WRONG_URL = -5L;
  public static final long ERROR_SERVER_UNABAILABLE = -6L;
  public static final long ERROR_STARTING_DIAGRAM = -7L;
  public static final long ERROR_STOPPING_DIAGRAM = -8L;

  public static final long ERROR_REGISTERING_WORKITEM = -9L;
  public static final long ERROR_GETTING_WORKITEM = -10L;
  public static final long ERROR_LIBERATING_WORKITEM = -11L;
  public static final long ERROR_GETTIG_INFO = -12L;
  public static final long ERROR_PREREGISTERING_TASK = -13L;
  public static final long ERROR_GETTING_NEXT_ACTIVITY = -14L;

  public static final long ERROR_INIT_QUEUE = -15L;
  public static final long ERROR_REGISTER_EXPIRED_WORKITEMS = -16L;
  public static final long ERROR_ON_STARTING_DELAY_WORKITEMS_QUEUE_DAEMON = -17L;
  public static final long ERROR_DELAYING_WORK_ITEM = -18L;
  public static final long ERROR_INIT_WORKFLOW_SYSTEM = -19L;


  // Exceptions
  public static final long ERROR_CLASS_NOT_FOUND_EXCEPTION = -20L;
  public static final long ERROR_ILLEGAL_ACCESS_EXCEPTION = -21L;
  public static final long ERROR_INSTANTIATION_EXCEPTION = -22L;
  public static final long ERROR_SECURITY_EXCEPTION = -23L;
  public static final long ERROR_INTERRUPTED_EXCEPTION = -24L;

  public static final long RESOURCE_FILE_NOT_FOUND = -25L;


  /**
   * Labels used to tag trace and history records.
   */
  public static final String TASK_EXECUTION_INFO_LABEL = "WF_TASK_EXECUTION_INFO";
  public static final String EXECUTION_INFO_LABEL = "WF_EXECUTION_INFO";
  public static final String TASK_HIST_LABEL = "WF_TASK_HIST";
  public static final String TASK_INFO_LABEL = "WF_TASK_INFO";
  public static final String TASK_ERROR_LABEL = "WF_TASK_ERROR";

  public static final String ERROR_RESULT = "__ERROR__";

  /**
   * Returns true when either server traces at level 1 or 2. For example, workflow server level 0
   * with activity manager level 2 gives true, and 0 with 3 gives false.
   */
  public static boolean isNeedAddTraceInfo() {
    if((GcwsWorkFlowServerImp.TRACE_LEVEL==1) || (GcwsWorkFlowServerImp.TRACE_LEVEL==2)) {
      return true;
    }
    if((GcwaActivityManagerServerImp.TRACE_LEVEL==1) || (GcwaActivityManagerServerImp.TRACE_LEVEL==2)) {
      return true;
    }
    return false;
  }

  /**
   * Only the activity manager's level is consulted here. Level 2 therefore enables both trace info
   * and times, level 1 enables only trace info, and level 3 enables only times.
   */
  public static boolean isNeedShowTimes() {
    if((GcwaActivityManagerServerImp.TRACE_LEVEL==2) || (GcwaActivityManagerServerImp.TRACE_LEVEL==3)) {
      return true;
    }
    return false;
  }

}
