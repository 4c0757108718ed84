package isf.domain.gcwa;

import isf.db.Pool;
import isf.domain.gcwm.GcwmFinishDiagram;
import isf.domain.gcws.GcwsWorkFlow;
import isf.domain.gcws.GcwsWorkFlowSystemConstants;
import isf.domain.gcws.GcwsWorkFlowProxy;
import isf.domain.gcws.WorkflowProperties;
import isf.util.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This class contains all activity instances of a diagram that is being
 * executed.
 */
public class GcwaDiagram {
    /** Database profile to use. */
    private final static String DB_PROFILE_NAME = WorkflowProperties.getDBProfile();
    
    /** Workflow plan ID */
    private long planId_ = 0;
    
    /** Diagram ID */
    private long diagramId_ = 0;
    
    /** Execution Date */
    private Date executionDate_ = null;
    
    /** Hashtable that will maintain 
     * activity code - Activity instance mapping */
    private Hashtable activityTable_ = null;
    
    /** Diagram status */
    private int status_ = 0;

    /* Resource bundle to get error messages. */
    private ResourceBundle errorBundle_ = null;

    /* Reference to get database connections from. */
    private Pool refPool_ = null;
    
    /**
     * Stays null when no workflow host is given, and is passed as-is to every GcwaActivity.
     */
    private GcwsWorkFlowProxy workflow_ = null;
    
    /** Object Name to send messages */
    private String objectName_ = null;
    
    /**
     * Constructor
     * 
     * Activitys identified by the triplet (planId,diagramId,activityCode) will be created
     */
    public GcwaDiagram(long planId,long diagramId,
            String workflowHost,Date executionDate) {
        // The constructor never throws. Any failure leaves status NOT_VALID and is logged, so
        // callers must check isValid() or getStatus() before use.
        try {
	        //para i18n
	        Locale de = Locale.getDefault();
	        errorBundle_ = ResourceBundle.getBundle(
	            "isf.domain.gcws.GcwsWorkFlowBundle",
	            de);
            
            planId_ = planId;
            diagramId_ = diagramId;
            executionDate_ = executionDate;
            refPool_ = Pool.getInstance();
            activityTable_ = new Hashtable();
              
            refPool_ = Pool.getInstance();
            
            // Object Name to send messages
            objectName_ = GcwaActivityManagerServerImp.HOST_NAME+
                    "."+planId+
                    "."+diagramId;
            
            if ( workflowHost != null) {
                workflow_=new GcwsWorkFlowProxy(workflowHost);
            }
            
            // Status codes used here: CREATED prepared, NOT_VALID invalid, RUNNING executing
            // (start), FINISHED stopped (stop). CREATED is only set here, so an instance can be
            // started at most once.
            if (createActivities()==0) {
                // prepared
                status_ = GcwsWorkFlowSystemConstants.CREATED;
            } else {
                // invalid
                status_ = GcwsWorkFlowSystemConstants.NOT_VALID;
            }
        } catch (Exception ex) {
            // invalid
            status_ = GcwsWorkFlowSystemConstants.NOT_VALID;
            
			/* LOG ERROR */
			Log.getInstance().criticalError(
			    GcwsWorkFlow.getErrorMsg(
                "Can't initialize diagram. DIAGRAM_ID="+diagramId_+
                ", PLAN_ID="+planId_+
                ", EXECUTION_DATE="+executionDate_,
			    ex));

        }
    }    
    
    /**
     * Returns diagram status
     */
    public int getStatus() {
        return status_;
    }
    
    /**
     * Tells if the diagram instance is valid
     */
    public boolean isValid() {
        // Every status other than NOT_VALID counts as valid, including RUNNING and FINISHED.
        if ( status_ == GcwsWorkFlowSystemConstants.NOT_VALID ) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Create the activities this diagram needs to be executed
     */
    private int createActivities() throws SQLException
    {
        String cm="GcwaDiagram.createActivities";
        
        long activityCode = 0;
        String implementationName = null;
        int numInstances = 0;
        GcwaActivity activity = null;
        
        // Vectors containing data about activities
        Vector activityCodeVector = new Vector();
        Vector implementationVector = new Vector();
        Vector instanceVector = new Vector();

        // All-or-nothing: any failing activity clears the table again, so a diagram either holds
        // every configured activity or none.
        activityTable_.clear();
        
        // Get information about diagram from DB
        int numActivities = getConfigurationFromDB(activityCodeVector,
                                                   implementationVector,
                                                   instanceVector);
        
        // If no information was retrieved, the diagram will not be prepared
        if (numActivities==0) return -1;
        
        // For each activity...
        for (int index=0; index < numActivities; index++) {
            // The three vectors are parallel; index i in each comes from the same query row.
            try
            {
                activityCode =
                        ( (Long) activityCodeVector.elementAt(index)).longValue();
                implementationName = (String) implementationVector.elementAt(index);
                // An activity with zero or a negative number of instances rejects the whole
                // diagram.
                numInstances = ( (Integer) instanceVector.elementAt(index)).intValue();
                
                // If any instances are configured...
                if (numInstances > 0) {
                	// Create all the instances this activity may spawn
                    activity = new GcwaActivity(planId_, diagramId_, activityCode,
                            implementationName, numInstances, executionDate_, workflow_);

                    // If activity is valid
                    if (activity.isValid()) {
                	    	// Add the activity to the bag of available activities
	                    activityTable_.put(new Long(activityCode), activity);
	                } else {
                	    	// If activity is not valid, do not 
                	    	// prepare this diagram
		            
					/* LOG ERROR */
					Log.getInstance().criticalError(
					    "Can't create activity. ACTIVITY_CODE="+activityCode+
					    ", DIAGRAM_ID="+diagramId_+
					    ", PLAN_ID="+planId_+
					    ", EXECUTION_DATE="+executionDate_);

						// Clearing keeps start(), stop() and getInfo() from reaching the
						// activities already built for this diagram.
						activityTable_.clear();
						return -1;
	                }
                } else {        // If no instances are configured, this is an error
				    /* LOG ERROR */
				    Log.getInstance().criticalError(
				        "There aren't instances for activity. ACTIVITY_CODE=" + activityCode +
				        ", DIAGRAM_ID=" + diagramId_ +
				        ", PLAN_ID=" + planId_ +
				        ", EXECUTION_DATE=" + executionDate_);

					activityTable_.clear();
					return -1;                        
                }
            } catch (Exception ex) {
                    activityTable_.clear();
						
					/* LOG ERROR */
					Log.getInstance().criticalError(
					    GcwsWorkFlow.getErrorMsg(
                        "Can't create activities. DIAGRAM_ID="+diagramId_+
                        ", PLAN_ID="+planId_+
                        ", EXECUTION_DATE="+executionDate_,
					    ex));

					return -1;
            }
        }
        
        return 0;
    }
    
    /**
     * Start instance execution of all activities.
     */
    public int start() {
        long activityCode=0;
        GcwaActivity activity=null;
        Enumeration keys=null;
        
        // only a prepared diagram can be started
        if ( status_ != GcwsWorkFlowSystemConstants.CREATED ) {
            return -1;
        }
        
        // Hashtable enumeration order is unspecified, so activities are started in no fixed order.
        keys = activityTable_.keys();
        while (keys.hasMoreElements()) {
            activityCode = ( (Long) keys.nextElement()).longValue();
            activity = (GcwaActivity) activityTable_.get(new Long(activityCode));

		    activity.start();
	    	}
        // executing
        status_ = GcwsWorkFlowSystemConstants.RUNNING;
        return 0;
    }
    
    /**
     * Stops all activities and free related objects
     */
    public int stop()
    {
        long activityCode=0;
        GcwaActivity activity=null;
        Enumeration keys=null;
        
        // Also runs on an executing or already stopped diagram. A second stop finds an empty table
        // and only sets FINISHED again.
        if (!isValid()) {
            return -1;
        }
        
        // Iterate throught all the activities in this diagram
        keys = activityTable_.keys();
        while (keys.hasMoreElements()) {
            activityCode = ( (Long) keys.nextElement()).longValue();
            activity = (GcwaActivity) activityTable_.get(new Long(activityCode));

            // Request every activity to stop execution
            activity.stop();
        }
        
        // After this, getInfo() returns an empty string.
        activityTable_.clear();
        // stopped
        status_ = GcwsWorkFlowSystemConstants.FINISHED;
        return 0;        
    }	    
    
    /**
     * Notifies the end of diagram execution
     */
    public void notifyFinishDiagram(int status) { 
        String cm="GcwaDiagram.notifyFinishDiagram";
        
		try {
		    GcwmFinishDiagram finishDiagram=new GcwmFinishDiagram();
			// Failures here are logged only; the caller never sees them.
			finishDiagram.start(diagramId_,status);

			Log.getInstance().detail("End of diagram execution notified. DIAGRAM_ID="+diagramId_+", PLAN_ID="+planId_+", EXECUTION_DATE="+executionDate_);

		} catch (Exception ex) {
					
						/* LOG ERROR */
					Log.getInstance().criticalError(
					    GcwsWorkFlow.getErrorMsg(
                        "Can't notify end of diagram execution. DIAGRAM_ID="+diagramId_+
                        ", PLAN_ID="+planId_+
                        ", EXECUTION_DATE="+executionDate_,
					    ex));
		}
    }        

    /**
     * Get information regarding activies this diagram can execute
     * 
     */
    private int getConfigurationFromDB(Vector activityCodeVector,
            Vector implementationVector,
            Vector instanceVector) throws SQLException
    {
        String cm="GcwaDiagram.getConfigurationFromDB";
        
        PreparedStatement preparedStatement=null;
        int argc = 0;
        ResultSet rs=null;
        int numInstances=0;
        String implementation=null;
        long activityCode=0;
        int int_indRegister = 0;
        Connection refConnection = null;
        
        activityCodeVector.clear();
        implementationVector.clear();
        instanceVector.clear();
        
        try {

            refConnection = refPool_.getConnection(DB_PROFILE_NAME,cm);

		argc = 1;
		// The diagram ID is matched against WORKFLOW_ID, and only rows for this host's activity
		// plans are returned.
		preparedStatement = refConnection.prepareStatement(
			"SELECT "+
			"GCWS_ACTIVITY.CODE_USER,"+
			"GCWS_ACTIVITY.IMPLEMENTATION_CLASS,"+
			"GCWM_ACTIVITY_PLAN.NUM_INSTANCES "+
			"FROM GCWM_WORKFLOW_PLAN,GCWM_ACTIVITY_PLAN,GCWS_ACTIVITY "+
			"WHERE GCWM_WORKFLOW_PLAN.PLAN_ID=? AND "+
			"GCWM_WORKFLOW_PLAN.WORKFLOW_ID=? AND "+
			"GCWM_WORKFLOW_PLAN.WORKFLOW_PLAN_ID=GCWM_ACTIVITY_PLAN.WORKFLOW_PLAN_ID AND "+
			"GCWM_ACTIVITY_PLAN.HOST_NAME=? AND "+
			"GCWS_ACTIVITY.ACTIVITY_ID=GCWM_ACTIVITY_PLAN.ACTIVITY_ID");
			
		
		// Bind order must follow the placeholders: plan, workflow (diagramId_), host name.
		preparedStatement.setLong(argc++,planId_);
		preparedStatement.setLong(argc++,diagramId_);
		preparedStatement.setString(argc++,GcwaActivityManagerServerImp.HOST_NAME);
		
		rs = preparedStatement.executeQuery();
		
		// One entry per row is appended to each vector; the row count is returned.
		while (rs.next()) {
		    int_indRegister++;

		    activityCode=rs.getLong("CODE_USER");
			implementation=rs.getString("IMPLEMENTATION_CLASS");
			numInstances=rs.getInt("NUM_INSTANCES");
			
			activityCodeVector.add(new Long(activityCode));
			implementationVector.add(implementation);
			instanceVector.add(new Integer(numInstances));
		}
		
			rs.close();
            preparedStatement.close();
            refPool_.freeConnection(DB_PROFILE_NAME,refConnection);
			
            return int_indRegister;
            
        } catch (SQLException ex) {

			/* CLOSE CONNECTION */
			if (rs!=null) rs.close();
			if (preparedStatement!=null) preparedStatement.close();
			// A close() that throws here leaves this method with that exception. The constructor
			// then catches it and marks the diagram invalid.
			if (refConnection!=null) refPool_.freeConnection(DB_PROFILE_NAME,refConnection);
        		    
		    /* LOG ERROR */
		    Log.getInstance().criticalError(
		        GcwsWorkFlow.getErrorMsg(
		        "Can't get diagram info. DIAGRAM_ID="+diagramId_+
		        ", PLAN_ID="+planId_+
		        ", EXECUTION_DATE="+executionDate_,
			        ex));
            // 0 means both "no rows" and "query failed"; createActivities treats either as an
            // invalid diagram.
            return 0;
        }
    }
    
    
    /**
     * Return a string with information about activities this diagram
     * contain
     */
    public String getInfo() {
        Enumeration keys = null;
        String aux = new String();

        keys = activityTable_.keys();
        while (keys.hasMoreElements()) {
            // Activity info strings are joined with no separator, in table order.
            aux += ( (GcwaActivity) activityTable_.get( keys.nextElement())).getInfo();
        }
        return aux;
    }
}
