/*
 * Builds a group of activity instances by loading an implementation class by name and creating it
 * a given number of times, then runs their lifecycle as a group. The constructor sets the
 * identifying fields and names the activity and a thread group after host, plan, diagram and
 * activity code. It then calls createInstances, whose return code chooses between CREATED and
 * NOT_VALID. start calls each instance's start; stop signals every instance, waits for them
 * against one shared deadline, kills any still alive, and empties the list. getInfo joins each
 * instance's info string, and start is accepted only from CREATED, so the usable order is
 * constructor, start, stop.
 */
package isf.domain.gcwa;

import isf.domain.gcws.GcwsActivityInfo;
import isf.domain.gcws.GcwsWorkFlow;
import isf.domain.gcws.GcwsWorkFlowSystemConstants;
import isf.domain.gcws.GcwsWorkFlowProxy;
import isf.servlets.BusinessRuleException;
import isf.util.log.Log;

import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
* Activity handled by the activity manager server, holding its running instances
*/
public class GcwaActivity {

	/**
	 * Identification taken from the constructor arguments; createInstances passes it to every
	 * instance in its GcwsActivityInfo, and every log message here prints it.
	 */
	private long planId_ = 0;
	private long diagramId_ = 0;
	private long activityCode_ = 0;
	private Date executionDate_ = null;
	/**
	 * Thread group named after activityName_ and handed to each instance's init, so the threads
	 * those instances later create belong to it.
	 */
	private ThreadGroup instanceThreadGroup_ = null;
	/**
	 * Instances in creation order, so element k carries instance id k+1; emptied when creation
	 * fails or stop runs, after which start and getInfo find no instances.
	 */
	private Vector activityInstanceVector_ = null;
	/**
	 * Status codes used here: CREATED instances built, NOT_VALID invalid, RUNNING started, FINISHED
	 * stopped. Only NOT_VALID makes isValid return false.
	 */
	private int status_ = 0;
	private ResourceBundle errorBundle_ = null;
	private String activityName_ = null;

	/**
	* Constructor
	*/
	public GcwaActivity(long planId,
									long diagramId,
									long activityCode,
									String implementationName,
									int numInstances,
									Date executionDate,
									GcwsWorkFlowProxy workflow) {

		try {

			// If the bundle is missing, the exception is caught below and status becomes NOT_VALID. In
			// that case the fields after this line keep their defaults, so the log shows zero ids.
			errorBundle_ = ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowBundle", Locale.getDefault());
			planId_ = planId;
			diagramId_ = diagramId;
			activityCode_ = activityCode;
			executionDate_ = executionDate;
			//Creates new Object
			activityInstanceVector_ = new Vector();
			//Sets activity name
			activityName_ = new StringBuffer().append(GcwaActivityManagerServerImp.HOST_NAME).append(".")
							.append(planId).append(".")
							.append(diagramId).append(".")
							.append(activityCode).toString();
			//Creates a ThreadGroup for this activity
			instanceThreadGroup_ = new ThreadGroup(new StringBuffer().append("").append(activityName_).toString());
			//Creates instances of the activity
			if (createInstances(implementationName, numInstances, workflow) == 0) {
				// createInstances returns 0 only when the class loaded and every instance was
				// built and reported valid, and -1 otherwise.
				status_ = GcwsWorkFlowSystemConstants.CREATED;
			} else {
				//Clears Vector
				activityInstanceVector_.clear();
				// On failure the instances already added are dropped, so a NOT_VALID activity
				// holds none; none of them has a thread yet, because threads are created only by
				// start.
				status_ = GcwsWorkFlowSystemConstants.NOT_VALID;
			}

		} catch (Exception ex) {
			status_ = GcwsWorkFlowSystemConstants.NOT_VALID;
			Log.getInstance().criticalError(
								GcwsWorkFlow.getErrorMsg(
									new StringBuffer().append("Can't initialize activity instance. ")
										.append("ACTIVITY_CODE=").append(activityCode_)
										.append(", DIAGRAM_ID=").append(diagramId_)
										.append(", PLAN_ID=").append(planId_)
										.append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
		}
	}

	/**
	* Gets activity status
	*/
	public int getStatus() {
		return status_;
	}

	/**
	* Determines if activity is valid
	*/
	public boolean isValid() {
		// A stopped activity (FINISHED) still counts as valid.
		return status_ != GcwsWorkFlowSystemConstants.NOT_VALID;
	}

	/**
	* Creates the instances of the activity
	*/
	private int createInstances(String implementationName,
										int numInstances,
										GcwsWorkFlowProxy workflow) {
		final String method = "GcwaActivity.createInstances";
		int index = 0;
		GcwaActivityInstance instance = null;
		Class implementationClass = null;
		Class parentClass = null;
		GcwsActivityInfo identification = null;
		int retval = 0;

		try {

			//Looks for the associated InstanceName class
			implementationClass = Class.forName(implementationName);

			// A numInstances of zero or less creates nothing yet still returns 0, so the activity
			// becomes CREATED with an empty list.
			for (index = 0; index < numInstances; index++) {

				//Creates the instances of the activity
				instance = (GcwaActivityInstance)implementationClass.newInstance();
				// Each instance gets a 1-based id, so index 2 yields id 3; host, country,
				// language, user and profile come from static fields of
				// GcwaActivityManagerServerImp shared by every activity.
				identification = new GcwsActivityInfo(false,
											activityCode_,
											diagramId_,
											planId_,
											executionDate_,
											GcwaActivityManagerServerImp.HOST_NAME,
											(index + 1),
											GcwaActivityManagerServerImp.COUNTRY_CODE,
											GcwaActivityManagerServerImp.LANGUAGE_CODE,
											GcwaActivityManagerServerImp.USER_ID,
											GcwaActivityManagerServerImp.USER_NAME,
											GcwaActivityManagerServerImp.PROFILE_ID,
											implementationName,
											null);
				// init only stores the identification and sets CREATED or NOT_VALID; it does not
				// start a thread.
				instance.init(identification, instanceThreadGroup_, workflow);

				//ActivityInstanceIsValid
				if (instance.isValid() == false) {
					Log.getInstance().criticalError(
										new StringBuffer().append("Can't create activity instance. ")
											.append("ACTIVITY_CODE=").append(activityCode_)
											.append(", DIAGRAM_ID=").append(diagramId_)
											.append(", PLAN_ID=").append(planId_)
											.append(", EXECUTION_DATE=").append(executionDate_).toString());
					// Returns at once, skipping checkRegisterActivity and the success log; the
					// constructor then clears the instances added on earlier passes.
					return -1;
				}
				activityInstanceVector_.add(instance);

			}

			// Runs once per activity after all instances exist, so a register activity adds 1 to
			// the diagram count whatever numInstances is; failures of the remote call are logged
			// inside and leave retval at 0.
			checkRegisterActivity(implementationClass, workflow);

		} catch (ClassNotFoundException ex) {
			// The name did not resolve to a class, so no instance was made.
			retval = -1;
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg(
							new StringBuffer().append("Class not found. ")
								.append("CLASS_NAME=").append(implementationName)
								.append(", ACTIVITY_CODE=").append(activityCode_)
								.append(", DIAGRAM_ID=").append(diagramId_)
								.append(", PLAN_ID=").append(planId_)
								.append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
		} catch (ExceptionInInitializerError ex) {
			// The class's static initialization threw while it was being loaded or instantiated.
			retval = -1;
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg(
							new StringBuffer().append("Can't instantiate class. ")
								.append("CLASS_NAME=").append(implementationName)
								.append(", ACTIVITY_CODE=").append(activityCode_)
								.append(", DIAGRAM_ID=").append(diagramId_)
								.append(", PLAN_ID=").append(planId_)
								.append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
		} catch (IllegalAccessException ex) {
			retval = -1;
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg(
							new StringBuffer().append("Can't instantiate class. ")
								.append("CLASS_NAME=").append(implementationName)
								.append(", ACTIVITY_CODE=").append(activityCode_)
								.append(", DIAGRAM_ID=").append(diagramId_)
								.append(", PLAN_ID=").append(planId_)
								.append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
		} catch (InstantiationException ex) {
			retval = -1;
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg(
							new StringBuffer().append("Can't instantiate class. ")
								.append("CLASS_NAME=").append(implementationName)
								.append(", ACTIVITY_CODE=").append(activityCode_)
								.append(", DIAGRAM_ID=").append(diagramId_)
								.append(", PLAN_ID=").append(planId_)
								.append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
		} catch (Exception ex) {
			// Also catches ClassCastException when the loaded class does not extend
			// GcwaActivityInstance.
			retval = -1;
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg(
							new StringBuffer().append("Can't instantiate class. ")
								.append("CLASS_NAME=").append(implementationName)
								.append(", ACTIVITY_CODE=").append(activityCode_)
								.append(", DIAGRAM_ID=").append(diagramId_)
								.append(", PLAN_ID=").append(planId_)
								.append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
		} catch (Throwable ex) {
			// Catching Throwable turns any other Error raised during loading or creation into -1
			// instead of letting it escape the constructor.
			retval = -1;
			Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg(
							new StringBuffer().append("Can't instantiate class. ")
								.append("CLASS_NAME=").append(implementationName)
								.append(", ACTIVITY_CODE=").append(activityCode_)
								.append(", DIAGRAM_ID=").append(diagramId_)
								.append(", PLAN_ID=").append(planId_)
								.append(", EXECUTION_DATE=").append(executionDate_).toString(), ex));
		}

		// retval is still 0 only when no catch ran and no instance was invalid.
		if (0 == retval){

			//Logs new instance
			Log.getInstance().detail(new StringBuffer().append("New activity created. ")
								.append("ACTIVITY_CODE=").append(activityCode_)
								.append(", INSTANCES_NUMBER=").append(numInstances)
								.append(", DIAGRAM_ID=").append(diagramId_)
								.append(", PLAN_ID=").append(planId_)
								.append(", EXECUTION_DATE=").append(executionDate_).toString());

		}

		return retval;
	}

	/**
	* Checks if it is a Register Activity
	*/
	private void checkRegisterActivity(Class implementationClass, GcwsWorkFlowProxy workflow) {
		final String method = "GcwaActivity.checkRegisterActivity";
		Class parentClass = null;
		String parenClassName = null;

		//Looks for the type of activity
		parentClass = implementationClass.getSuperclass();
		// Only the direct superclass is compared, by exact name, so a class extending a subclass
		// of GcwaRegisterActivity is not counted.
		parenClassName = parentClass.getName();

		//Registers the activity count for the diagram
		if (parenClassName.compareTo("isf.domain.gcwa.GcwaRegisterActivity") == 0) {
			try {
				// Adds 1 to the diagram's register count through the workflow proxy; exceptions
				// are logged and swallowed so instance creation still succeeds.
				workflow.registerCount(diagramId_, 1);
			} catch (BusinessRuleException ex) {
				Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg(
												new StringBuffer().append(
													"Exception in remote call. ")
													.append("DIAGRAM_ID=").append(diagramId_).toString(), ex));
			} catch (Exception ex) {
				Log.getInstance().criticalError(GcwsWorkFlow.getErrorMsg(
												new StringBuffer().append(
													"Exception in remote call. ")
													.append("DIAGRAM_ID=").append(diagramId_).toString(), ex));
			}
		}
	}

	/**
	* Starts the activity execution
	*/
	public int start() {
		int index = 0;
		// Start is allowed only from CREATED. A second start, or a start after stop, returns -1.
		if (status_ != GcwsWorkFlowSystemConstants.CREATED) {
			return -1;
		}
		// Each instance's start creates and starts its own thread in the activity's thread group;
		// an instance whose thread already exists just returns 0.
		for (index = 0; index < activityInstanceVector_.size(); index++) {
			((GcwaActivityInstance)activityInstanceVector_.elementAt(index)).start();
		}
		// Status becomes RUNNING whatever each instance's start returned.
		status_ = GcwsWorkFlowSystemConstants.RUNNING;
		return 0;
	}

	/**
	* Stops the activity execution
	*/
	public int stop() {
		int index = 0;
		GcwaActivityInstance instance = null;
		long ms = 0;
		// Unlike start, stop is accepted from CREATED, RUNNING and FINISHED; from CREATED no
		// instance has a thread, so isAlive is false and nothing waits, and after FINISHED the
		// list is already empty.
		if (isValid() == false) {
			return -1;
		}
		//Signals the instances to stop running
		for (index = 0; index < activityInstanceVector_.size(); index++) {
			((GcwaActivityInstance)activityInstanceVector_.elementAt(index)).stop();
		}
		// One deadline for all instances: if STOP_TIME_OUT were 5000 ms and the first instance
		// took 4000 ms to end, the next would have about 1000 ms left before being killed.
		ms = System.currentTimeMillis();
		//checks if they have finished
		for (index = 0; index < activityInstanceVector_.size(); index++) {
			instance = (GcwaActivityInstance)activityInstanceVector_.elementAt(index);
			// Polls isAlive repeatedly, without sleeping, until the thread ends or the deadline
			// passes.
			while (instance.isAlive()) {
				//time out
				if (System.currentTimeMillis() > ms + GcwaActivityManagerServerImp.STOP_TIME_OUT) {
					//kills the hanged instance
					instance.kill();
					Log.getInstance().error(
									new StringBuffer().append("Instance thread not properly ended. ")
										.append("INSTANCE_NAME=").append(instance.getName())
										.append(", ACTIVITY_CODE=").append(activityCode_)
										.append(", DIAGRAM_ID=").append(diagramId_)
										.append(", PLAN_ID=").append(planId_)
										.append(", EXECUTION_DATE=").append(executionDate_).toString());
					// The loop is left after kill without checking isAlive again, and later
					// instances face the already expired deadline, so any of them still alive is
					// killed at once.
					break;
				}
			}
		}

		//Frees space
		activityInstanceVector_.clear();

		// Status becomes FINISHED even when some threads had to be killed.
		status_ = GcwsWorkFlowSystemConstants.FINISHED;
		return 0;
	}

	/**
	* Gets a formatted string with the activity info
	*/
	public String getInfo() {
		// Starts empty, so with no instances, such as after stop, the result is an empty string;
		// fragments are joined with no enclosing element.
		String aux = new String();

		for (int index = 0; index < activityInstanceVector_.size(); index++) {
			aux = new StringBuffer().append(aux).append(
					((GcwaActivityInstance)activityInstanceVector_.elementAt(index)).getInfo()).toString();
		}
		return aux;
	}

}
