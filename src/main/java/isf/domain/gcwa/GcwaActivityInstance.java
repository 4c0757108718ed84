/*
 * Base for activity implementations: each object runs as the Runnable of its own thread and keeps
 * counters and times that getInfo reports. init must come first; it stores the identification,
 * thread group and workflow proxy, builds the instance name and an opening content tag, records
 * the creation time and marks the instance CREATED. start creates and starts the thread once, stop
 * clears continueExecution_ and interrupts only a SLEEPING thread, and kill stops the thread
 * outright. getInfo renders identity, status, counters and times as an ActivityInstance XML
 * fragment, formatting times through one shared synchronized formatter.
 */
package isf.domain.gcwa;

import isf.domain.gcws.GcwsActivityInfo;
import isf.domain.gcws.GcwsWorkFlow;
import isf.domain.gcws.GcwsWorkFlowSystemConstants;
import isf.domain.gcws.GcwsWorkFlowProxy;
import isf.servlets.Request;
import isf.servlets.Service;
import isf.util.DateConverse;
import isf.util.log.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
	* Class that must be derivated by each activity implementation
	*/
public abstract class GcwaActivityInstance implements Runnable {

	/**
	 * Created by the first successful start and never replaced; while null, isAlive reports the
	 * instance as not alive.
	 */
	protected Thread theThread_ = null;
	protected ThreadGroup instanceThreadGroup_ = null;
	/**
	 * Starts as NOT_VALID until init succeeds. SLEEPING is not set in this
	 * class, and stop interrupts the thread only in that state.
	 */
	protected int status_ = GcwsWorkFlowSystemConstants.NOT_VALID;
	protected String instanceName_ = null;
	/**
	 * Set true just before the thread starts and false by stop and kill; the thread ends on stop
	 * only if run checks it.
	 */
	protected boolean continueExecution_ = false;
	protected boolean sleeping_ = false;
	protected GcwsActivityInfo identification_ = null;
	protected GcwsWorkFlowProxy workflow_ = null;
	protected Service domain_ = null;
	protected Request request_ = null;
	/**
	 * Opening content tag only, left unclosed, carrying method, user, user name, profile,
	 * language, country and execution date as attributes.
	 */
	protected String contentNode_ = null;
	protected long workitemCount_ = 0;
	protected long iterationCount_ = 0;
	protected long currentWorkitemId_ = 0;
	protected long creationTime_ = 0;
	protected long suspensionTime_ = 0;
	protected long resumptionTime_ = 0;
	protected long runningTime_ = 0;
	protected long waitingTime_ = 0;
	protected long pausedTime_ = 0;

	/**
	 * Each label below becomes an element name in the fragment built by getInfo.
	 */
	private static final String NODE_NAME_LABEL = "ActivityInstance";
	private static final String WORKFLOW_ID_LABEL = "WorkflowId";
	private static final String ACTIVITY_CODE_LABEL = "ActivityCode";
	private static final String HOST_NAME_LABEL = "HostName";
	private static final String INSTANCE_ID_LABEL = "InstanceId";
	private static final String STATUS_LABEL = "Status";
	private static final String CURRENT_WORKITEMS_LABEL = "CurrentWorkitemId";
	private static final String PROCESSED_WORKITEMS_LABEL = "ProcessedWorkitemCount";
	private static final String ITERATIONS_LABEL = "IterationCount";
	private static final String CREATION_TIME_LABEL = "CreationTime";
	private static final String UPDATE_TIME_LABEL = "UpdateTime";
	private static final String SUSPENSION_TIME_LABEL = "SuspensionTime";
	private static final String RESUMPTION_TIME_LABEL = "ResumptionTime";
	private static final String RUNNING_TIME_LABEL = "TimeRunning";
	private static final String PAUSED_TIME_LABEL = "TimePaused";
	private static final String WAITING_TIME_LABEL = "TimeWaiting";
	
	/**
	 * Initializes the holding fields for the activity instance
	 */
	public void init(GcwsActivityInfo identification,
						ThreadGroup instanceThreadGroup,
						GcwsWorkFlowProxy workflow) {

		try {
			identification_ = identification;
			instanceThreadGroup_ = instanceThreadGroup;
			workflow_ = workflow;

			instanceName_ = new StringBuffer(identification_.getManagerHostName()).append('.')
							.append(identification_.getPlanId()).append('.')
							.append(identification_.getDiagramId()).append('.')
							.append(identification_.getActivityCode()).append('.')
							.append(identification_.getActivityInstanceId()).toString();

			// The creation time is taken in init, not when the thread starts.
			creationTime_ = System.currentTimeMillis();

			//Creates the content node for execution
			contentNode_ = new StringBuffer("<content")
						.append(" method=\"").append(identification_.getProgram())
						.append("\" user=\"").append(identification_.getUserId())
						.append("\" userName=\"").append(identification_.getUserName())
						.append("\" profileId=\"").append(identification_.getProfileId())
						.append("\" language=\"").append(identification_.getLanguageCode())
						.append("\" country=\"").append(identification_.getCountryCode())
						.append("\" executionDate=\"").append(DateConverse.dateToString(identification_.getExecutionDate())).append("\">")
						.toString();

			// Reached only if every step above succeeded; a null identification fails at the first
			// getter, lands in the catch, and logs a null instance name.
			status_ = GcwsWorkFlowSystemConstants.CREATED;
		} catch (Exception ex) {
			status_ = GcwsWorkFlowSystemConstants.NOT_VALID;
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg(
											new StringBuffer().append(
												"Can´t initialize instance. ")
												.append("INSTANCE_NAME=").append(instanceName_).toString(), ex));
		}
	}

	/**
	 * Starts the activity instance execution
	 */
	public int start() {
		final String method = "GcwaActivityInstance.start";
		if (isValid() == false) {
			return -1;
		}

		// A second start returns 0 without starting anything, even after the first thread has
		// ended.
		if (theThread_ == null) {
			try {
				theThread_ = new Thread(instanceThreadGroup_, this, instanceName_);
				// The flags are set before theThread_.start, so run sees continueExecution_ as
				// true from its first check.
				continueExecution_ = true;
				sleeping_ = false;
				theThread_.start();
			} catch (SecurityException ex) {
				// Thread creation in a restricted group can throw SecurityException; the instance
				// becomes NOT_VALID, so any later start returns -1.
				status_ = GcwsWorkFlowSystemConstants.NOT_VALID;
				Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg(
											new StringBuffer().append("Can´t start instance execution. ")
												.append("INSTANCE_NAME=").append(instanceName_).toString(), ex));
				return -1;
			} catch (Exception ex) {
				status_ = GcwsWorkFlowSystemConstants.NOT_VALID;
				Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg(
											new StringBuffer().append("Can´t start instance execution. ")
												.append("INSTANCE_NAME=").append(instanceName_).toString(), ex));
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Stops the activity instance execution
	 */
	public void stop() {

		continueExecution_ = false;
		// In any status other than SLEEPING the thread ends only when its run notices the cleared flag.
		if (status_ == GcwsWorkFlowSystemConstants.SLEEPING) {
			// interrupt makes a thread blocked in sleep or wait get InterruptedException, so it
			// can notice the cleared flag.
			theThread_.interrupt();
		}
	}

	/**
	 * Finishes the thread "violently"
	 */
	public void kill() {

		continueExecution_ = false;
		// Thread.stop throws ThreadDeath in the target thread at whatever point it is running;
		// GcwaActivity.stop uses kill once its deadline has passed.
		theThread_.stop();
	}

	/**
	 * Gets the activity status
	 */
	public final int getStatus() {
		return status_;
	}

	/**
	 * Gets the activity name
	 */
	public final String getName() {
		return instanceName_;
	}

	/**
	 * Determines if the instance is valid
	 */
	public boolean isValid() {
		return status_ != GcwsWorkFlowSystemConstants.NOT_VALID;
	}

	/**
	 * Determines if the instance is alive (the thread isn't dead)
	 */
	public boolean isAlive() {
		if (theThread_ == null) {
			return false;
		}
		return theThread_.isAlive();
	}

	/**
	 * Gets a formatted string with the activity instance info
	 */
	public String getInfo() {
		// Status is written as the numeric code, running, paused and waiting times as raw longs,
		// and time points as HH:mm:ss.SSS without a date.
		StringBuffer strBuff = new StringBuffer();
		Date auxDate = null;

		strBuff.append("<").append(NODE_NAME_LABEL).append(">");

		strBuff.append("<").append(WORKFLOW_ID_LABEL).append(">")
			.append(identification_.getDiagramId())
			.append("</").append(WORKFLOW_ID_LABEL).append(">");

		strBuff.append("<").append(ACTIVITY_CODE_LABEL).append(">")
			.append(identification_.getActivityCode())
			.append("</").append(ACTIVITY_CODE_LABEL).append(">");

		strBuff.append("<").append(HOST_NAME_LABEL).append(">")
			.append(identification_.getManagerHostName())
			.append("</").append(HOST_NAME_LABEL).append(">");

		strBuff.append("<").append(INSTANCE_ID_LABEL).append(">")
			.append(identification_.getActivityInstanceId())
			.append("</").append(INSTANCE_ID_LABEL).append(">");

		strBuff.append("<").append(STATUS_LABEL).append(">")
			.append(status_)
			.append("</").append(STATUS_LABEL).append(">");

		strBuff.append("<").append(CURRENT_WORKITEMS_LABEL).append(">");
		// A current workitem id of zero or less produces an empty element,
		// <CurrentWorkitemId></CurrentWorkitemId>.
		if (currentWorkitemId_ > 0)
		{		
			strBuff.append(currentWorkitemId_);
		}
		strBuff.append("</").append(CURRENT_WORKITEMS_LABEL).append(">");

		strBuff.append("<").append(PROCESSED_WORKITEMS_LABEL).append(">")
			.append(workitemCount_)
			.append("</").append(PROCESSED_WORKITEMS_LABEL).append(">");

		strBuff.append("<").append(ITERATIONS_LABEL).append(">")
			.append(iterationCount_)
			.append("</").append(ITERATIONS_LABEL).append(">");

		//Formats the dates
		auxDate = new Date(creationTime_);
		strBuff.append("<").append(CREATION_TIME_LABEL).append(">")
			.append(formatDateTime(auxDate))
			.append("</").append(CREATION_TIME_LABEL).append(">");

		// UpdateTime is the moment getInfo runs, not a stored value.
		auxDate = new Date(System.currentTimeMillis());
		strBuff.append("<").append(UPDATE_TIME_LABEL).append(">")
			.append(formatDateTime(auxDate))
			.append("</").append(UPDATE_TIME_LABEL).append(">");

		strBuff.append("<").append(SUSPENSION_TIME_LABEL).append(">");
		// Suspension and resumption stay empty elements until set to a positive epoch millisecond
		// value.
		if (suspensionTime_ > 0) {

			auxDate = new Date(suspensionTime_);
			strBuff.append(formatDateTime(auxDate));
		}
		strBuff.append("</").append(SUSPENSION_TIME_LABEL).append(">");

		strBuff.append("<").append(RESUMPTION_TIME_LABEL).append(">");
		if (resumptionTime_ > 0) {

			auxDate = new Date(resumptionTime_);
			strBuff.append(formatDateTime(auxDate));
		}
		strBuff.append("</").append(RESUMPTION_TIME_LABEL).append(">");

		strBuff.append("<").append(RUNNING_TIME_LABEL).append(">")
			.append(runningTime_)
			.append("</").append(RUNNING_TIME_LABEL).append(">");

		strBuff.append("<").append(PAUSED_TIME_LABEL).append(">")
			.append(pausedTime_)
			.append("</").append(PAUSED_TIME_LABEL).append(">");

		strBuff.append("<").append(WAITING_TIME_LABEL).append(">")
			.append(waitingTime_)
			.append("</").append(WAITING_TIME_LABEL).append(">");

		strBuff.append("</").append(NODE_NAME_LABEL).append(">");

		return strBuff.toString();
	}
	
	/**
	 * SimpleDateFormat is not thread safe, so this shared instance is used only inside the
	 * synchronized formatDateTime; times come out in the JVM default time zone.
	 */
	private static final SimpleDateFormat formatter_ = new SimpleDateFormat("HH:mm:ss.SSS"); 
	private static synchronized String formatDateTime(Date date){
		return formatter_.format(date); 
	}	
	
}
