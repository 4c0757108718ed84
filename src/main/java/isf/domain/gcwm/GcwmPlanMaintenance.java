package isf.domain.gcwm;

import isf.db.Pool;
import isf.domain.gcws.WorkflowProperties;
import isf.persistence.GcgcCorruptedRegisterException;
import isf.persistence.gcwm.GcwmActivityPlan;
import isf.persistence.gcwm.GcwmPlan;
import isf.persistence.gcwm.GcwmPrecondition;
import isf.persistence.gcwm.GcwmWorkflowPlan;
import isf.servlets.BusinessRuleException;
import isf.servlets.Country;
import isf.servlets.Language;
import isf.servlets.Method;
import isf.servlets.Request;
import isf.servlets.Result;
import isf.servlets.Service;
import isf.servlets.gcwm.InsertActivityPlanStruct;
import isf.servlets.gcwm.InsertPreconditionStruct;
import isf.servlets.gcwm.InsertWorkflowPlanStruct;
import isf.servlets.gcwm.RequestSetPlan;
import isf.servlets.gcwm.ResultSetPlanDOMImp;
import isf.servlets.gcwm.UpdateActivityPlanStruct;
import isf.servlets.gcwm.UpdateWorkflowPlanStruct;
import isf.util.Tracer;

import java.sql.Connection;
import java.sql.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
  * <p>Title: PlanMaintenance Class</p>
  * <p>Description: It maintenance a plan. The plan can be inserted or updated,
  *                 and its workflow plans, preconditions and activity plans
  *                 inserted, updated or deleted.</p>
  */
public class GcwmPlanMaintenance implements Service {
    // Final Variables
    // --- Error codes ---
    // ID db actual error
    private final long  DB_ERR_CODE = -1;               
    // Error in insert of plan
    private final long  ERR_CODE_INSERT_PLAN = 1;
    // Error in update plan
    private final long  ERR_CODE_UPDATE_PLAN = 2;
    // Error in delete of activity plan
    private final long  ERR_CODE_DELETE_ACTIVITY_PLAN = 3;
    // Error in delete of precondition
    private final long  ERR_CODE_DELETE_PRECONDITION = 4;
    // Error in delete of workflow plan
    private final long  ERR_CODE_DELETE_WORKFLOW_PLAN = 5;
    // Error in update of a workflow plan
    private final long  ERR_CODE_UPDATE_WORKFLOW_PLAN = 6;
    // Error in Update of a activity plan
    private final long  ERR_CODE_UPDATE_ACTIVITY_PLAN = 7;
    // Error new insert a workflow plan
    private final long  ERR_CODE_INSERT_WORKFLOW_PLAN = 8;
    // Error new insert a precondition
    private final long  ERR_CODE_INSERT_PRECONDITION = 9;
    // Error in new insert a Activity plan
    private final long  ERR_CODE_INSERT_ACTIVITY_PLAN = 10;
    // Empty plan name
    private final long  ERR_CODE_EMPTY_PLAN_NAME = 11;
    // Empty hostname of the activity plan
    private final long  ERR_CODE_HOSTNAME_ACTIVITY_PLAN_EMPTY = 12;
    // Empty the number instances of the activity plan
    private final long  ERR_CODE_NUM_INSTANCES_ACTIVITY_PLAN_EMPTY = 13;
    
    // Database profile
    private final String DB = WorkflowProperties.getDBProfile();
  
    
    public GcwmPlanMaintenance() {
    }
    
    /**
     * Execute GcwmPlanMaintenance Service
     *
     * @param request Request object containing data to be used in the modification of plan.
     * @return Result Result object containing information about the success of the processing.
     * @exception BusinessRuleException
     * @exception Exception
     */        
    public Result execute(Request request) throws BusinessRuleException, Exception {
        ResourceBundle          errorBundle = null;
        RequestSetPlan          rq = null;
        ResultSetPlanDOMImp     rs = null;
        // Any request of another type fails here with ClassCastException.
        rq = (RequestSetPlan)request;
        // This object is filled by setPlan and returned from it.
        rs = new ResultSetPlanDOMImp();
        
        // General Variables
        Language    language = null;
        Country     country = null;
        Method      method = null;
        String      Str_profileId = null;
        String      Str_changeProgram = null;
        String      Str_changeUser = null;
        // Request Variables
        Long        Lon_planId = null;
        String      Str_name = null;
        String      Str_description = null;
        String      Str_developer = null;
        String      Str_version = null;
        String      Str_periodicity = null;
        String      Str_startTime = null;
        String      Str_endTime = null;
        Long        Lon_optimistLock = null;
        Vector      Vec_deleteActivityPlan = null;
        Vector      Vec_deletePrecondition = null;
        Vector      Vec_deleteWorkflowPlan = null;
        Vector      Vec_updateWorkflowPlan = null;
        Vector      Vec_updateActivityPlan = null;
        Vector      Vec_insertActivityPlan = null;
        Vector      Vec_insertPrecondition = null;
        Vector      Vec_insertWorkflowPlan = null;      
        
        // Read Request Data
        // Get general Data
        language = rq.getLanguage();
        // Language and country must both be present, because their codes form the locale of the
        // error bundle.
        country = rq.getCountry();      
        method = rq.getMethod();
        // ErrorBundle for get error messages
        errorBundle = ResourceBundle.getBundle(
      	        "isf.domain.gcwm.GcwmPlanMaintenanceBundle", 
      	        new Locale (language.getLanguageCode (), country.getCountryCode ())
      	        );
        // Program and user
        Str_changeProgram = rq.getChangeProgram();
        Str_changeUser = rq.getChangeUser();    
        // Plan variables
        Lon_planId = rq.getPlanId();
        Str_name = rq.getName();
        Str_description = rq.getDescription();
        Str_developer = rq.getDeveloper();
        Str_version = rq.getVersion();
        Str_periodicity = rq.getPeriodicity();
        Str_startTime = rq.getStartTime();
        Str_endTime = rq.getEndTime();
        Lon_optimistLock = rq.getOptimistLock();
        // Struct variables
        Vec_deleteActivityPlan = rq.getDeleteActivityPlan();
        Vec_deletePrecondition = rq.getDeletePrecondition();
        Vec_deleteWorkflowPlan = rq.getDeleteWorkflowPlan();
        Vec_updateWorkflowPlan = rq.getUpdateWorkflowPlan();
        Vec_updateActivityPlan = rq.getUpdateActivityPlan();
        Vec_insertActivityPlan = rq.getInsertActivityPlan();
        Vec_insertPrecondition = rq.getInsertPrecondition();
        Vec_insertWorkflowPlan = rq.getInsertWorkflowPlan();
        
        // Changes in DataBase
        rs = setPlan(  Str_changeProgram, Str_changeUser, Str_profileId, 
                       language, country, method,
                       Lon_planId, Str_name, Str_description, 
                       Str_developer, Str_version, Str_periodicity,
                       Str_startTime, Str_endTime, Lon_optimistLock,
                       Vec_deleteActivityPlan, Vec_deletePrecondition, Vec_deleteWorkflowPlan,
                       Vec_updateWorkflowPlan, Vec_updateActivityPlan,
                       Vec_insertActivityPlan, Vec_insertPrecondition, Vec_insertWorkflowPlan,   
                       errorBundle, rs
                     );
        
        // Set only after setPlan returns, so on an exception the caller gets no result at all.
        rs.setMethod(method);
        // Return resultSet
        return rs;
    }
    
    /**
      * Insert or update a plan and its related data in DB in one transaction; Result is filled with the changes.
      * @param String Str_changeProgram: Program make the change
      * @param String Str_changeUser: User make the change
      * @param String Str_profileId: Id of the database profile
      * @param Language _language: Language
      * @param Country _country: Country
      * @param Method _method: Method
      * @param Long Lon_planId: plan code
      * @param String Str_name: plan name
      * @param String Str_description: plan description
      * @param String Str_developer: plan developer
      * @param String Str_version: plan version
      * @param String Str_periodicity: plan periodicity
      * @param String Str_startTime: plan start time
      * @param String Str_endTime: plan end time
      * @param Vector Vec_deleteActivityPlan: Vector of activity plan to be delete
      * @param Vector Vec_deletePrecondition: Vector of precondition to be delete
      * @param Vector Vec_deleteWorkflowPlan: Vector of workflow plan to be delete
      * @param Vector Vec_updateWorkflowPlan: Vector of workflow plan to be update
      * @param Vector Vec_updateActivityPlan: Vector of activity plan to be update
      * @param Vector Vec_insertActivityPlan: Vector of activity plan to be insert
      * @param Vector Vec_insertPrecondition: Vector of precondition to be insert
      * @param Vector Vec_insertWorkflowPlan: Vector of workflow plan to be insert
      * @return ResultSetPlanDOMImp Object with data in an XML format. 
      * @throws BusinessRuleException, Exception 
    */
    private ResultSetPlanDOMImp setPlan( String Str_changeProgram, String Str_changeUser, String Str_profileId,
                                         Language _language, Country _country, Method _method, 
                                         Long Lon_planId, String Str_name, String Str_description, 
                                         String Str_developer, String Str_version, String Str_periodicity,
                                         String Str_startTime, String Str_endTime, Long Lon_optimistLock,
                                         Vector Vec_deleteActivityPlan, Vector Vec_deletePrecondition, Vector Vec_deleteWorkflowPlan,
                                         Vector Vec_updateWorkflowPlan, Vector Vec_updateActivityPlan,
                                         Vector Vec_insertActivityPlan, Vector Vec_insertPrecondition, Vector Vec_insertWorkflowPlan, 
                                         ResourceBundle errorBundle, ResultSetPlanDOMImp rs
                                       ) throws BusinessRuleException, Exception
    {
        Pool              refPool = null;
        Connection        refConnection = null;
        Hashtable         Has_workflowPlanId = null;
        
        // Everything below uses one connection with auto-commit off, so the plan and all its child
        // deletes, updates and inserts are committed together or rolled back together. Any step
        // that throws ends the whole request.
        try {
            refPool = Pool.getInstance();
            // The connection is requested under the class name joined with the change program.
            refConnection = refPool.getConnection(
                                                  DB,
                                                  this.getClass().getName() + Str_changeProgram
                                                 );
            // Transaction management
            refConnection.setAutoCommit(false);
            
            // Insert or Update
            if (Lon_planId == null) {
                // A null plan id means a new plan. On this path the delete and update vectors are
                // never read, so only the insert vectors take effect.
                Lon_planId = InsertPlan( refConnection, Str_changeProgram, Str_changeUser,
                                         Str_name, Str_description, Str_developer,
                                         Str_version, Str_periodicity, Str_startTime,
                                         Str_endTime, rs, errorBundle
                                       );
            }
            else {
                // The plan itself is updated before any child row is touched, so a missing name or
                // a rejected lock stops the request with the children unchanged.
                UpdatePlan( refConnection, Str_changeProgram, Str_changeUser,
                            Lon_planId, Str_name, Str_description, Str_developer,
                            Str_version, Str_periodicity, Str_startTime,
                            Str_endTime, Lon_optimistLock, rs, errorBundle
                          );
                // Delete
                // DeleteActivityPlan
                if (Vec_deleteActivityPlan != null) {
                    // Activity plans and preconditions carry a workflowPlanId, so they are deleted
                    // before the workflow plans they may point to. All deletes run before any
                    // update or insert.
                    DeleteActivityPlan(refConnection, Vec_deleteActivityPlan, errorBundle);
                }
                // DeletePrecondition
                if (Vec_deletePrecondition != null) {
                    DeletePrecondition(refConnection, Vec_deletePrecondition, errorBundle);
                }     
                // DeleteWorkflowPlan
                if (Vec_deleteWorkflowPlan != null) {
                    DeleteWorkflowPlan(refConnection, Vec_deleteWorkflowPlan, errorBundle);
                }
                // Update
                // UpdateWorkflowPlan
                if (Vec_updateWorkflowPlan != null) {
                    UpdateWorkflowPlan (refConnection, Str_changeProgram, Str_changeUser,
                                        Vec_updateWorkflowPlan, errorBundle
                                       );
                }
                // UpdateActivityPlan
                if (Vec_updateActivityPlan != null) {
                    UpdateActivityPlan (refConnection, Str_changeProgram, Str_changeUser,
                                        Vec_updateActivityPlan, errorBundle
                                       );
                } 
            }

            // New Insert                         
            // InsertWorkflowPlan (the new workflowPlanIds are used by the following inserts)
            if (Vec_insertWorkflowPlan != null) {
                // This runs for new and existing plans. Lon_planId is never null here, because
                // InsertPlan either returns the new id or throws, so unboxing it to long is safe.
                // If this vector is null, Has_workflowPlanId stays null, and later inserts can
                // only use entries that carry their own workflowPlanId.
                Has_workflowPlanId = InsertWorkflowPlan (refConnection, Str_changeProgram, Str_changeUser, Lon_planId, 
                                                          Vec_insertWorkflowPlan, rs, errorBundle
                                                        );
            }
            // InsertPrecondition
            if (Vec_insertPrecondition != null) {
                InsertPrecondition (refConnection, Str_changeProgram, Str_changeUser, Vec_insertPrecondition,
                                    Has_workflowPlanId, rs, errorBundle
                                   );
            }
            // InsertActivityPlan
            if (Vec_insertActivityPlan != null) {
                InsertActivityPlan (refConnection, Str_changeProgram, Str_changeUser,
                                    Vec_insertActivityPlan, Has_workflowPlanId, rs, errorBundle
                                   );
            }
            
            // This is the only commit, reached only when no step threw.
            refConnection.commit();
        
        } 
        catch (Exception e) {
            // Undoes every step of this request, including an inserted or updated plan. The
            // original exception is then rethrown, so the caller sees its business error code.
            if (refConnection != null) refConnection.rollback();
            throw e;
        } 
        finally {
            // Runs on success and on failure, so the connection always goes back to the pool.
            refPool.freeConnection(
                                   DB, 
                                   this.getClass().getName() + _method.getMethodName(), 
                                   refConnection
                                  );
            refConnection = null;
        }
        
        // This is the object passed in, now holding the ids, dates and lock produced by this
        // request.
        return rs;
    }
    
    /**
      * Make a insert of a plan.
      * @param String Str_changeProgram: Program make the change
      * @param String Str_changeUser: User make the change
      * @param String Str_name: plan name
      * @param String Str_description: plan description
      * @param String Str_developer: plan developer
      * @param String Str_version: plan version
      * @param String Str_periodicity: plan periodicity
      * @param String Str_startTime: plan start time
      * @param String Str_endTime: plan end time
      * @param ResultSetPlanDOMImp rs: Plan XML object
      * @param errorBundle: Object with data about error messages
      * @return Long: plan create id
      * @exception BusinessRuleException, Exception
      */
     private Long InsertPlan ( Connection refConnection, String Str_changeProgram, String Str_changeUser,
                               String Str_name, String Str_description, String Str_developer, String Str_version,
                               String Str_periodicity, String Str_startTime, String Str_endTime, 
                               ResultSetPlanDOMImp rs, ResourceBundle errorBundle 
                             ) throws BusinessRuleException, Exception {
        GcwmPlan        refGcwmPlan = new GcwmPlan();
        Long            Lon_planId = null;
           
        // A null name stops here with code 11 before any id is drawn. Only null is rejected; an
        // empty name passes.
        if (Str_name == null) {
            handleBusinessError(null, ERR_CODE_EMPTY_PLAN_NAME, errorBundle);
        }
                 
        try {
            // Plan insert
            refGcwmPlan.newId();
            // newId assigns the key before the row is written, so the id can be returned and
            // reported in the result.
            Lon_planId = new Long(refGcwmPlan.getPlanId());
            // One timestamp serves as both create and update date and is also returned, so the two
            // dates are always equal for a new plan.
            Date Dat_today = new Date(new java.util.Date().getTime());
            refGcwmPlan.setCreateDate(Dat_today);
            refGcwmPlan.setUpdateDate(Dat_today);
            refGcwmPlan.setUpdateUser(Str_changeUser);
            refGcwmPlan.setUpdateProgram(Str_changeProgram);
            refGcwmPlan.setPlanName(Str_name);
            // Null Data
            if (Str_description == null) {
                refGcwmPlan.setNullPlanDescription();
            }
            else {
                refGcwmPlan.setPlanDescription(Str_description);
            }
            if (Str_developer == null) {
                refGcwmPlan.setNullDeveloper();
            }
            else {
                refGcwmPlan.setDeveloper(Str_developer);
            }
            if (Str_version == null) {
                refGcwmPlan.setNullVersion();
            }
            else {
                refGcwmPlan.setVersion(Str_version);
            }
            if (Str_periodicity == null) {
                refGcwmPlan.setNullPeriodicity();
            }
            else {
                refGcwmPlan.setPeriodicity(Str_periodicity);
            }
            if ( Str_startTime == null ) {
                refGcwmPlan.setNullStartTime();
            }
            else {
                refGcwmPlan.setStartTime(Str_startTime);
            }
            if (Str_endTime == null) {
                refGcwmPlan.setNullEndTime();
            }
            else {
                refGcwmPlan.setEndTime(Str_endTime);
            }
            
            refGcwmPlan.insert(refConnection);                                                     
            
            rs.setPlanId(Lon_planId);
            rs.setCreateDate(Dat_today);
            rs.setUpdateDate(Dat_today);
            // The lock is taken from the object after insert, so it is whatever value insert left
            // there.
            rs.setOptimistLock(refGcwmPlan.getOptimistLock());
        }
        catch (Exception e2) {
            // Any failure here, including in insert, is reported as code 1.
            this.handleBusinessError(e2, ERR_CODE_INSERT_PLAN, errorBundle);
        }
        
        // Reached only on success. Every failure path has thrown already, so null is never
        // returned.
        return Lon_planId;
     }
     
    /**
      * Make an update of a plan.
      * @param String Str_changeProgram: Program make the change
      * @param String Str_changeUser: User make the change
      * @param Long Lon_planId: plan Id 
      * @param String Str_name: plan name
      * @param String Str_description: plan description
      * @param String Str_developer: plan developer
      * @param String Str_version: plan version
      * @param String Str_periodicity: plan periodicity
      * @param String Str_startTime: plan start time
      * @param String Str_endTime: plan end time
      * @param Long Lon_optimistLock: optimistic lock
      * @param ResultSetPlanDOMImp rs: Plan in a XML Object
      * @param errorBundle: Object with data about error messages
      * @return void
      * @exception BusinessRuleException, Exception
      */
    private void UpdatePlan ( Connection refConnection, 
                              String Str_changeProgram, String Str_changeUser, Long Lon_planId,
                              String Str_name, String Str_description, String Str_developer, 
                              String Str_version, String Str_periodicity, String Str_startTime, 
                              String Str_endTime, Long Lon_optimistLock, 
                              ResultSetPlanDOMImp rs, ResourceBundle errorBundle
                            ) throws BusinessRuleException, Exception {
        GcwmPlan      refGcwmPlan = null;
        
        if (Str_name == null) {
            // Checked before the try, so the general update code 2 is never applied to it. The
            // effect matches handleBusinessError with no exception and code 11, except that
            // nothing is logged.
            throw new BusinessRuleException(
                                            errorBundle.getString(
                                                                  new Long(ERR_CODE_EMPTY_PLAN_NAME).toString()
                                                                 ),
                                            ERR_CODE_EMPTY_PLAN_NAME
                                           );
        }

        try {
            // Read of Register of DataBase
            refGcwmPlan = GcwmPlan.read(refConnection, Lon_planId);
            Date Dat_today = new Date(new java.util.Date().getTime());
            refGcwmPlan.setUpdateDate(Dat_today);
            refGcwmPlan.setUpdateUser(Str_changeUser);
            refGcwmPlan.setUpdateProgram(Str_changeProgram);
            // Overwrites the lock just read with the one the client sent, so the update is made
            // against the client's lock.
            refGcwmPlan.setOptimistLock(Lon_optimistLock);
            refGcwmPlan.setPlanName(Str_name);
            // Null Data
            if (Str_description == null) {
                refGcwmPlan.setNullPlanDescription();
            }
            else {
                refGcwmPlan.setPlanDescription(Str_description);
            }
            if (Str_developer == null) {
                refGcwmPlan.setNullDeveloper();
            }
            else {
                refGcwmPlan.setDeveloper(Str_developer);
            }
            if (Str_version == null) {
                refGcwmPlan.setNullVersion();
            }
            else {
                refGcwmPlan.setVersion(Str_version);
            }
            if (Str_periodicity == null) {
                refGcwmPlan.setNullPeriodicity();
            }
            else {
                refGcwmPlan.setPeriodicity(Str_periodicity);
            }
            if ( Str_startTime == null ) {
                refGcwmPlan.setNullStartTime();
            }
            else {
                refGcwmPlan.setStartTime(Str_startTime);
            }
            if (Str_endTime == null) {
                refGcwmPlan.setNullEndTime();
            }
            else {
                refGcwmPlan.setEndTime(Str_endTime);
            }
            
            refGcwmPlan.update(refConnection);
            
            // On this path the result gets only the update date, not the create date.
            rs.setUpdateDate(Dat_today);
            
            // Read again to return the new optimistic lock
            refGcwmPlan = GcwmPlan.read(refConnection, Lon_planId);
            // This reread value is the lock that a later update of this plan has to send.
            rs.setOptimistLock(refGcwmPlan.getOptimistLock());
        }
        catch (GcgcCorruptedRegisterException e1) {
            // This catch must stay above the general one. The exception's own message is passed
            // through with DB_ERR_CODE (-1) instead of a bundle message.
            this.handleBusinessError(e1, e1.getMessage());              
        }
        catch (Exception e2) {
            // Any other failure in the read, the setters or the update is reported as code 2, with
            // the original message only logged.
            this.handleBusinessError(e2, ERR_CODE_UPDATE_PLAN, errorBundle);
        } 
    }
    
    /**
      * Delete a Group of ActivityPlan.
      * @param Connection refConnection: Connection with Db
      * @param Vector Vec_activityPlan: Vector with activityPlanId to be delete
      * @param errorBundle: Object with data about error messages
      * @return void
      * @exception BusinessRuleException, Exception
      */
    private void DeleteActivityPlan ( Connection refConnection, Vector Vec_activityPlan, 
                                    ResourceBundle errorBundle 
                                  ) throws BusinessRuleException, Exception {
        GcwmActivityPlan    refGcwmActivityPlan = null;
        
        // Each element must be a Long id; any other type fails the cast and is reported as code 3.
        // The first failure throws, so later ids are not processed and the request rolls back. An
        // empty vector deletes nothing.
        try {
            for ( int int_cont = 0; int_cont < Vec_activityPlan.size(); int_cont++ ) {
                Long Lon_activityPlanId = (Long) Vec_activityPlan.elementAt(int_cont);
                // The record is loaded first and delete is called on it, not on the bare id.
                refGcwmActivityPlan = GcwmActivityPlan.read( refConnection, Lon_activityPlanId );
                refGcwmActivityPlan.delete(refConnection); 
            }
        }
        catch (GcgcCorruptedRegisterException e1) {
            this.handleBusinessError(e1, e1.getMessage());          
        }
        catch (Exception e2) {
            this.handleBusinessError( e2, ERR_CODE_DELETE_ACTIVITY_PLAN, errorBundle );
        }        
    }
    
    /**
      * Delete a group of Precondition.
      * @param Connection refConnection: Connection with Db
      * @param Vector Vec_precondition: Vector with preconditionId to be delete
      * @param errorBundle: Object with data about error messages
      * @return void
      * @exception BusinessRuleException, Exception
      */
    private void DeletePrecondition ( Connection refConnection, Vector Vec_precondition,
                                      ResourceBundle errorBundle 
                                    ) throws BusinessRuleException, Exception {
        GcwmPrecondition    refGcwmPrecondition = null;
        
        // Same rules as the activity plan delete, with code 4.
        try {
            for ( int int_cont = 0; int_cont < Vec_precondition.size(); int_cont++ ) {
                Long Lon_preconditionId = (Long) Vec_precondition.elementAt(int_cont);
                refGcwmPrecondition = GcwmPrecondition.read( refConnection, Lon_preconditionId );
                refGcwmPrecondition.delete(refConnection);
            }
        }
        catch (GcgcCorruptedRegisterException e1) {
            this.handleBusinessError(e1, e1.getMessage());          
        }
        catch (Exception e2) {
            this.handleBusinessError(e2, ERR_CODE_DELETE_PRECONDITION, errorBundle);
        }
    }
    
    /**
      * Delete a group WorkflowPlan.
      * @param Connection refConnection: Connection with Db
      * @param Vector Vec_workflowPlan: Vector with workflowPlanId to be delete
      * @param errorBundle: Object with data about error messages
      * @return void
      * @exception BusinessRuleException, Exception
      */
    private void DeleteWorkflowPlan ( Connection refConnection, Vector Vec_workflowPlan,
                                      ResourceBundle errorBundle
                                    ) throws BusinessRuleException, Exception {
        GcwmWorkflowPlan    refGcwmWorkflowPlan = null;
        
        // Same rules as the activity plan delete, with code 5. This runs after the activity plan
        // and precondition deletes.
        try {
            for ( int int_cont = 0; int_cont < Vec_workflowPlan.size(); int_cont++ ) {
                Long Lon_workflowPlanId = (Long) Vec_workflowPlan.elementAt(int_cont);
                refGcwmWorkflowPlan = GcwmWorkflowPlan.read( refConnection, Lon_workflowPlanId );
                refGcwmWorkflowPlan.delete(refConnection); 
            }
        }
        catch (GcgcCorruptedRegisterException e1) {
            this.handleBusinessError(e1, e1.getMessage());            
        }
        catch (Exception e2) {
            this.handleBusinessError(e2, ERR_CODE_DELETE_WORKFLOW_PLAN, errorBundle);
        }
    }
        
    /**
      * Update a group of WorkflowPlan.
      * @param String Str_changeProgram: Program
      * @param String Str_changeUser: user
      * @param Connection refConnection: Connection with Db
      * @param Vector Vec_workflowPlan: Vector of update structures
      * @param errorBundle: Object with data about error messages
      * @return void
      * @exception BusinessRuleException, Exception
      */
    private void UpdateWorkflowPlan ( Connection refConnection, String Str_changeProgram, String Str_changeUser,
                                      Vector Vec_workflowPlan, ResourceBundle errorBundle
                                    ) throws BusinessRuleException, Exception {
        GcwmWorkflowPlan      refGcwmWorkflowPlan = null;
        UpdateWorkflowPlanStruct    refUpdateWorkflowPlan = null;
        
        for ( int int_cont = 0; int_cont < Vec_workflowPlan.size(); int_cont++ ) {
            refUpdateWorkflowPlan = (UpdateWorkflowPlanStruct) Vec_workflowPlan.elementAt(int_cont);
            Long    Lon_workflowPlanId = refUpdateWorkflowPlan.getWorkflowPlanId();
            String  Str_hostName = refUpdateWorkflowPlan.getHostName();
            
            // The try sits inside the loop, but handleBusinessError always throws, so the first
            // failing entry still ends the loop and the request.
            try {
                // Read of Register of DataBase
                refGcwmWorkflowPlan = GcwmWorkflowPlan.read(refConnection, Lon_workflowPlanId);
                // HostName
                if (Str_hostName == null) {
                    // A null host name is allowed and clears the column. Only the host name and
                    // the audit fields change.
                    refGcwmWorkflowPlan.setNullHostName();
                }
                else {
                    refGcwmWorkflowPlan.setHostName(Str_hostName);
                }
                // UpdateDate
                refGcwmWorkflowPlan.setUpdateDate(new Date(new java.util.Date().getTime()));
                // UpdateUser
                refGcwmWorkflowPlan.setUpdateUser(Str_changeUser);
                // UpdateProgram
                refGcwmWorkflowPlan.setUpdateProgram(Str_changeProgram);
                // UPDATE
                refGcwmWorkflowPlan.update(refConnection);
            }
            catch (GcgcCorruptedRegisterException e1) {			    
                this.handleBusinessError(e1, e1.getMessage());            
            }
            catch (Exception e2) {
                this.handleBusinessError(e2, ERR_CODE_UPDATE_WORKFLOW_PLAN, errorBundle);
            }
        }
    }
    
    /**
      * Update a group of ActivityPlan.
      * @param String Str_changeProgram: Program
      * @param String Str_changeUser: user
      * @param Connection refConnection: Connection with Db
      * @param Vector Vec_activityPlan: Vector of update structures
      * @param errorBundle: Object with data about error messages
      * @return void
      * @exception BusinessRuleException, Exception
      */
    private void UpdateActivityPlan ( Connection refConnection, String Str_changeProgram, String Str_changeUser,
                                      Vector Vec_activityPlan, ResourceBundle errorBundle
                                    ) throws BusinessRuleException, Exception {
        GcwmActivityPlan                refGcwmActivityPlan = null;
        UpdateActivityPlanStruct    refUpdateActivityPlan = null;
        
        for ( int int_cont = 0; int_cont < Vec_activityPlan.size(); int_cont++ ) {
            refUpdateActivityPlan = (UpdateActivityPlanStruct) Vec_activityPlan.elementAt(int_cont);
            Long    Lon_activityPlanId = refUpdateActivityPlan.getActivityPlanId();
            String  Str_hostName = refUpdateActivityPlan.getHostName();
            Long    Lon_numInstances = refUpdateActivityPlan.getNumInstances();
            
            // Error Empty Essential Data Values
            if (Str_hostName == null) {
                // Unlike a workflow plan update, an activity plan update requires both host name
                // and instance count. These checks sit before the try, so codes 12 and 13 reach
                // the caller unchanged. With both fields missing, code 12 is reported.
                handleBusinessError(null, ERR_CODE_HOSTNAME_ACTIVITY_PLAN_EMPTY, errorBundle);
            }
            if (Lon_numInstances == null) {
                handleBusinessError(null, ERR_CODE_NUM_INSTANCES_ACTIVITY_PLAN_EMPTY, errorBundle);
            }
            
            // Only host name, instance count and audit fields change; the workflow plan and
            // activity of the row stay as read.
            try {
                // Read of Register of DataBase
                refGcwmActivityPlan = GcwmActivityPlan.read(refConnection, Lon_activityPlanId);
                // HostName
                refGcwmActivityPlan.setHostName(Str_hostName);
                // NumInstances
                refGcwmActivityPlan.setNumInstances(Lon_numInstances);
                // UpdateDate
                refGcwmActivityPlan.setUpdateDate(new Date(new java.util.Date().getTime()));
                // UpdateUser
                refGcwmActivityPlan.setUpdateUser(Str_changeUser);
                // UpdateProgram
                refGcwmActivityPlan.setUpdateProgram(Str_changeProgram);
                // UPDATE
                refGcwmActivityPlan.update(refConnection);
            }
            catch (GcgcCorruptedRegisterException e1) {
                this.handleBusinessError(e1, e1.getMessage());            
            }
            catch (Exception e2) {
                this.handleBusinessError(e2, ERR_CODE_UPDATE_ACTIVITY_PLAN, errorBundle);
            }
        }
    }
    
    /**
      * Insert a group of WorkflowPlan.
      * @param String Str_changeProgram: Program
      * @param String Str_changeUser: user
      * @param Connection refConnection: Connection with Db
      * @param long lon_planId: plan Id
      * @param Vector Vec_workflowPlan: Vector of insert structures
      * @param errorBundle: Object with data about error messages
      * @return Hastable with all created workflowPlanIds (WorkflowId is the KEY)
      * @exception BusinessRuleException, Exception
      */
    private Hashtable InsertWorkflowPlan ( Connection refConnection, String Str_changeProgram, String Str_changeUser,
                                           long lon_planId, Vector Vec_workflowPlan, ResultSetPlanDOMImp rs,
                                           ResourceBundle errorBundle
                                         ) throws BusinessRuleException, Exception {
        GcwmWorkflowPlan            refGcwmWorkflowPlan = null;
        InsertWorkflowPlanStruct    refInsertWorkflowPlan = null;
        // Maps each workflowId to its new workflowPlanId. Precondition and activity plan inserts
        // read it for entries that carry no workflowPlanId.
        Hashtable                   Has_workflowPlanId = new Hashtable();
       
        for ( int int_cont = 0; int_cont < Vec_workflowPlan.size(); int_cont++ ) {
            refInsertWorkflowPlan = (InsertWorkflowPlanStruct) Vec_workflowPlan.elementAt(int_cont);
            Long    Lon_workflowId = refInsertWorkflowPlan.getWorkflowId();
            String  Str_hostName = refInsertWorkflowPlan.getHostName();
            
            try {
                refGcwmWorkflowPlan = new GcwmWorkflowPlan();
                refGcwmWorkflowPlan.newId();
                Long    Lon_workflowPlanId = new Long(refGcwmWorkflowPlan.getWorkflowPlanId());
                // Two separate clock reads, so create and update dates can differ by the time
                // between them.
                refGcwmWorkflowPlan.setCreateDate(new Date(new java.util.Date().getTime()));
                refGcwmWorkflowPlan.setUpdateDate(new Date(new java.util.Date().getTime()));
                refGcwmWorkflowPlan.setUpdateUser(Str_changeUser);
                refGcwmWorkflowPlan.setUpdateProgram(Str_changeProgram);
                refGcwmWorkflowPlan.setPlanId(lon_planId);
                refGcwmWorkflowPlan.setWorkflowId(Lon_workflowId);
                if (Str_hostName == null) {
                    refGcwmWorkflowPlan.setNullHostName();
                }
                else {
                    refGcwmWorkflowPlan.setHostName(Str_hostName);
                }
                // Timeout is always stored as null on insert, because the insert structure carries
                // no value for it.
                refGcwmWorkflowPlan.setNullTimeOut();
                
                refGcwmWorkflowPlan.insert(refConnection);
                
                // Hashtable rejects null keys, so an entry without a workflowId fails here after
                // its row is inserted; the error becomes code 8 and the rollback removes the row.
                // With two entries for the same workflowId the later one overwrites the first, so
                // later lookups get the later id: workflowId 7 inserted as plans 100 and then 101
                // maps to 101.
                Has_workflowPlanId.put(Lon_workflowId, Lon_workflowPlanId);
                rs.insertWorkflowPlan(Lon_workflowPlanId, Lon_workflowId);
            }
            catch (Exception e) {
                this.handleBusinessError(e, ERR_CODE_INSERT_WORKFLOW_PLAN, errorBundle);
            }
        }
        return Has_workflowPlanId;
    }

    /**
      * Insert a group of Precondition.
      * @param String Str_changeProgram: Program
      * @param String Str_changeUser: user
      * @param Connection refConnection: Connection with Db
      * @param Vector Vec_precondition: Vector of insert structures
      * @param Hashtable Has_workflowPlanId: Hashtable with all workflowPlanId generate before
      * @param errorBundle: Object with data about error messages
      * @return void
      * @exception BusinessRuleException, Exception
      */
    private void InsertPrecondition ( Connection refConnection, String Str_changeProgram, String Str_changeUser,
                                      Vector Vec_precondition, Hashtable Has_workflowPlanId, 
                                      ResultSetPlanDOMImp rs, ResourceBundle errorBundle
                                    ) throws BusinessRuleException, Exception {
        GcwmPrecondition                refGcwmPrecondition = null;
        InsertPreconditionStruct    refInsertPrecondition = null;
        
        // The try wraps the whole loop, so any failure on any entry is reported as code 9 and
        // stops at the first bad entry.
        try {
            for ( int int_cont = 0; int_cont < Vec_precondition.size(); int_cont++ ) {
                refInsertPrecondition = (InsertPreconditionStruct) Vec_precondition.elementAt(int_cont);
                Long    Lon_previousWorkflowId = refInsertPrecondition.getPreviousWorkflowId();
                Long    Lon_workflowPlanId = refInsertPrecondition.getWorkflowPlanId();
                Long    Lon_workflowId = refInsertPrecondition.getWorkflowId();
         
                // New WorkflowPlan or already existing
                if ( Lon_workflowPlanId == null ) {
                    // An entry without workflowPlanId must name a workflowId inserted in this same
                    // request. If no workflow plans were inserted, the table is null and this
                    // lookup throws, which is reported as code 9. If the workflowId is not a key
                    // in the table, the id stays null.
                    Lon_workflowPlanId = (Long) Has_workflowPlanId.get(Lon_workflowId);
                }
                
                refGcwmPrecondition = new GcwmPrecondition();
                refGcwmPrecondition.newId();
                Long    Lon_preconditionId = new Long(refGcwmPrecondition.getPreconditionId());  
                refGcwmPrecondition.setCreateDate(new Date(new java.util.Date().getTime()));
                refGcwmPrecondition.setUpdateDate(new Date(new java.util.Date().getTime()));
                refGcwmPrecondition.setUpdateUser(Str_changeUser);
                refGcwmPrecondition.setUpdateProgram(Str_changeProgram);
                // The previous workflow id is stored as given, without any lookup.
                refGcwmPrecondition.setPreviousWfId(Lon_previousWorkflowId);
                refGcwmPrecondition.setWorkflowPlanId(Lon_workflowPlanId);
                
                refGcwmPrecondition.insert(refConnection);
                
                // The result reports the workflowId, not the workflowPlanId the row was stored
                // under.
                rs.insertPrecondition(Lon_preconditionId, Lon_previousWorkflowId, Lon_workflowId);
            }
        }
        catch (Exception e) {
            this.handleBusinessError(e, ERR_CODE_INSERT_PRECONDITION, errorBundle);
        }
    }
    
    /**
      * Insert a group of ActivityPlan.
      * @param String Str_changeProgram: Program
      * @param String Str_changeUser: user
      * @param Connection refConnection: Connection with Db
      * @param Vector Vec_activityPlan: Vector of insert structures
      * @param Hashtable Has_workflowPlanId: Hashtable with all workflowPlanId generate before
      * @param errorBundle: Object with data about error messages
      * @return void
      * @exception BusinessRuleException, Exception
      */
    private void InsertActivityPlan ( Connection refConnection, String Str_changeProgram, String Str_changeUser,
                                      Vector Vec_activityPlan, Hashtable Has_workflowPlanId,
                                      ResultSetPlanDOMImp rs, ResourceBundle errorBundle                                    
                                    ) throws BusinessRuleException, Exception {
        GcwmActivityPlan                refGcwmActivityPlan = null;
        InsertActivityPlanStruct    refInsertActivityPlan = null;
        
        Long    Lon_workflowPlanId = null;
        Long    Lon_workflowId = null;
        Long    Lon_activityId = null;
        String  Str_hostName = null;
        Long    Lon_numInstances = null;
        
        for ( int int_cont = 0; int_cont < Vec_activityPlan.size(); int_cont++ ) {
            refInsertActivityPlan = (InsertActivityPlanStruct) Vec_activityPlan.elementAt(int_cont);
            // Reassigned from each entry, so a looked-up id from an earlier entry never carries
            // over to the next one.
            Lon_workflowPlanId = refInsertActivityPlan.getWorkflowPlanId();
            Lon_workflowId = refInsertActivityPlan.getWorkflowId();
            Lon_activityId = refInsertActivityPlan.getActivityId();
            Str_hostName = refInsertActivityPlan.getHostName();
            Lon_numInstances = refInsertActivityPlan.getNumInstances();
            
            // Error Empty Essential Data Values
            if (Str_hostName == null) {
                // Checked before the try, so codes 12 and 13 are not replaced by code 10. With
                // both fields missing, code 12 is reported.
                handleBusinessError(null, ERR_CODE_HOSTNAME_ACTIVITY_PLAN_EMPTY, errorBundle);
            }
            if (Lon_numInstances == null) {
                handleBusinessError(null, ERR_CODE_NUM_INSTANCES_ACTIVITY_PLAN_EMPTY, errorBundle);
            }
                
            try {
                // New WorkflowPlan or already existing
                if ( Lon_workflowPlanId == null ) {
                    // Same lookup as for preconditions. If no workflow plans were inserted in this
                    // request, the table is null and the lookup fails with code 10. If the
                    // workflowId is not a key, the id stays null.
                    Lon_workflowPlanId = (Long) Has_workflowPlanId.get(Lon_workflowId);
                }
                
                refGcwmActivityPlan = new GcwmActivityPlan();
                refGcwmActivityPlan.newId();
                Long    Lon_activityPlanId = new Long(refGcwmActivityPlan.getActivityPlanId());
                refGcwmActivityPlan.setCreateDate(new Date(new java.util.Date().getTime()));
                refGcwmActivityPlan.setUpdateDate(new Date(new java.util.Date().getTime()));
                refGcwmActivityPlan.setUpdateUser(Str_changeUser);
                refGcwmActivityPlan.setUpdateProgram(Str_changeProgram);
                refGcwmActivityPlan.setWorkflowPlanId(Lon_workflowPlanId);
                refGcwmActivityPlan.setActivityId(Lon_activityId);
                refGcwmActivityPlan.setHostName(Str_hostName);
                refGcwmActivityPlan.setNumInstances(Lon_numInstances);
                
                refGcwmActivityPlan.insert(refConnection);
                
                // The result reports the workflowId, not the workflowPlanId the row was stored
                // under.
                rs.insertActivityPlan(Lon_activityPlanId, Lon_workflowId, Lon_activityId, Str_hostName);
            }
            catch (Exception e) {
                this.handleBusinessError(e, ERR_CODE_INSERT_ACTIVITY_PLAN, errorBundle);
            }
        }
    }
    
    /**
      * Log the exception, if any, and throw a BusinessRuleException with the bundle message of the error code.
      * @param Exception exception exception to log, may be null
      * @param long errorCode Error code
      * @param errorBundle: Object with data about error messages
      * @return void
      * @exception BusinessRuleException
      */
    private void handleBusinessError( Exception exception, long errorCode, ResourceBundle errorBundle) 
    throws BusinessRuleException, Exception {
        // Always throws, and callers rely on that to stop at the call. Only the exception message
        // is logged, not its stack. The bundle key is the code in decimal, so code 11 is looked up
        // as "11". A code with no bundle entry makes getString throw MissingResourceException
        // instead.
        if (exception != null) {
            Tracer.getInstance().log(exception.getMessage());
        }
        throw new BusinessRuleException( errorBundle.getString(
                                                               new Long(errorCode).toString()),
                                         errorCode
                                       );
    }
    
    /**
     * Log the exception, if any, and throw a BusinessRuleException with a especific error message.
     * @param Exception exception to log, may be null.
     * @param String errorString string with error msg
     * @exception BusinessRuleException
     */
    private void handleBusinessError( Exception exception, String errorString ) 
    throws BusinessRuleException, Exception {
        // The message comes from the exception as is, with DB_ERR_CODE (-1), not from the bundle.
        if (exception != null) {
            Tracer.getInstance().log(exception.getMessage());
        }
        throw new BusinessRuleException(errorString,DB_ERR_CODE);
    }
}
