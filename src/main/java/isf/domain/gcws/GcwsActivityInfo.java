/*
 * Serializable, mutable holder for the data describing one activity execution: activity, diagram
 * and plan identifiers, execution date, manager host name, instance id, user and locale details, a
 * program name and a message. Callers fill it through one of three constructors, then read or
 * change single fields through plain getters and setters with no checks, so any value, null
 * included, is accepted. The constructors differ in which fields they set and in the initial
 * delay-queue flag. toString joins every field into one line for logging.
 */
package isf.domain.gcws;

import java.io.Serializable;
import java.util.Date;

/**
 * Every field is non-transient and Date is itself serializable, so Java serialization carries all
 * fields of an instance.
 */
public class GcwsActivityInfo implements Serializable
{
	/**
	 * Starts false and becomes true only through the no-arg constructor, the full constructor's
	 * argument or setIsDelayQueue.
	 */
	private boolean   isDelayQueue_		= false;

	private long      activityCode_     = 0;

	private long      diagramId_        = 0 ;

	private long      planId_    = 0 ;

	/**
	 * Stored by reference: the constructors, getter and setter share the caller's Date object, so
	 * changing that object later also changes this instance's date.
	 */
	private Date      executionDate_    = null ;

	private String    managerHostName_  = null ;

	private int       activityInstanceId_ = 0 ;

	private String    countryCode_      = null ;
	private String    languageCode_     = null ;
	private long      userId_           = 0 ;
	private String    userName_         = null ;
	private long      profileId_        = 0 ;

	private String    program_          = null ;

	private String    msg_              = null;

	/**
	 * Sets all fifteen fields from its arguments, including the delay-queue flag, so it is the
	 * only constructor that can build a fully populated record in one call.
	 */
	public GcwsActivityInfo (
		  boolean   isDelayQueue
		, long      activityCode
		, long      diagramId
		, long      planId
		, Date      executionDate
		, String    managerHostName
		, int       activityInstanceId
		, String    countryCode
		, String    languageCode
		, long      userId
		, String    userName
		, long      profileId
		, String    program
		, String    msg ) 
	{
		isDelayQueue_      = isDelayQueue ;
		activityCode_      = activityCode ;
		diagramId_         = diagramId ;
		planId_     = planId;
		executionDate_     = executionDate;
		managerHostName_   = managerHostName ;
		activityInstanceId_= activityInstanceId ;
		countryCode_       = countryCode ;
		languageCode_      = languageCode ;
		userId_            = userId ;
		userName_          = userName ;
		profileId_         = profileId ;

		program_           = program ;

		msg_               = msg ;
	}

	/**
	 * Sets the six activity fields only: country and language codes, user name, program and
	 * message stay null, user and profile ids stay 0, and the flag is set to false.
	 */
	public GcwsActivityInfo (
		  long      activityCode
		, long      diagramId
		, long      planId
		, Date      executionDate
		, String    managerHostName
		, int       activityInstanceId ) 
	{
		activityCode_      = activityCode ;
		diagramId_         = diagramId ;
		planId_     = planId ;
		executionDate_     = executionDate ;
		managerHostName_   = managerHostName ;
		activityInstanceId_= activityInstanceId ;
		isDelayQueue_      = false;
	}
	
	/**
	 * Leaves every field at its declared default (0 or null) but sets the flag to true, so callers
	 * must fill the remaining data through setters.
	 */
	public GcwsActivityInfo () 
	{
		isDelayQueue_	= true;
	}

	public boolean getIsDelayQueue ( ) 
	{
		return isDelayQueue_ ;
	}

	public long getActivityCode ( ) 
	{
		return activityCode_ ;
	}

	public long getDiagramId ( ) 
	{
		return diagramId_ ;
	}

	public long getPlanId ( ) 
	{
		return planId_ ;
	}

	public Date getExecutionDate ( ) 
	{
		return executionDate_ ;
	}

	public String getManagerHostName ( ) 
	{
		return managerHostName_ ;
	}

	public int getActivityInstanceId ( ) 
	{
		return activityInstanceId_ ;
	}

	public String getCountryCode ( ) 
	{
		return countryCode_ ;
	}

	public String getLanguageCode ( ) 
	{
		return languageCode_ ;
	}

	public long getUserId ( ) 
	{
		return userId_ ;
	}

	public String getUserName ( ) 
	{
		return userName_ ;
	}

	public long getProfileId ( ) 
	{
		return profileId_ ;
	}

	public String getProgram ( ) 
	{
		return program_ ;
	}

	public String getMsg ( ) 
	{
		return msg_ ;
	}

	public void setIsDelayQueue ( boolean isDelayQueue ) 
	{
		isDelayQueue_ = isDelayQueue ;
	}

	public void setActivityCode ( long activityCode ) 
	{
		activityCode_ = activityCode ;
	}

	public void setDiagramId ( long diagramId ) 
	{
		diagramId_ = diagramId ;
	}

	public void setPlanId ( long planId ) 
	{
		planId_ = planId ;
	}

	public void setExecutionDate ( Date executionDate ) 
	{
		executionDate_ = executionDate ;
	}

	public void setManagerHostName ( String managerHostName ) 
	{
		managerHostName_ = managerHostName ;
	}

	public void setActivityInstanceId ( int activityInstanceId ) 
	{
		activityInstanceId_ = activityInstanceId ;
	}

	public void setCountryCode ( String countryCode ) 
	{
		countryCode_ = countryCode ;
	}

	public void setLanguageCode ( String languageCode ) 
	{
		languageCode_ = languageCode ;
	}

	public void setUserId ( long userId ) 
	{
		userId_ = userId ;
	}

	public void setUserName ( String userName ) 
	{
		userName_ = userName ;
	}

	public void setProfileId ( long profileId ) 
	{
		profileId_ = profileId ;
	}

	public void setProgram ( String program ) 
	{
		program_ = program ;
	}

	public void setMsg ( String msg ) 
	{
		msg_ = msg ;
	}

	/**
	 * Builds the text by repeated concatenation, starting with Object's class-name-and-hash form
	 * and then listing the fields in bracketed name=value pairs. Null fields print as "null" and
	 * the date uses Date's own toString, so a no-arg instance yields "...[isDelayQueue=true,
	 * activityCode=0, ..., msg=null]".
	 */
	public String toString() 
	{
		String msg = new String();

		msg = msg + super.toString();
		msg = msg + "[";
		msg = msg + "isDelayQueue="     + isDelayQueue_     + ", ";
		msg = msg + "activityCode="     + activityCode_     + ", ";
		msg = msg + "diagramId="		+ diagramId_		+ ", ";
		msg = msg + "planId="	+ planId_	+ ", ";
		msg = msg + "executionDate="	+ executionDate_	+ ", ";
		msg = msg + "managerHostName="	+ managerHostName_	+ ", ";
		msg = msg + "activityInstanceId=" + activityInstanceId_ + ", ";
		msg = msg + "countryCode="      + countryCode_      + ", ";
		msg = msg + "languageCode="     + languageCode_     + ", ";
		msg = msg + "userId="           + userId_           + ", ";
		msg = msg + "userName="         + userName_         + ", ";
		msg = msg + "profileId="        + profileId_        + ", ";

		msg = msg + "program="          + program_          + ", ";

		msg = msg + "msg="              + msg_              + "]";

		return msg;
	}

}
