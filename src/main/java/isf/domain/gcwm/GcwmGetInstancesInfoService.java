/*
 * Answers a request with the instance information held by the workflow manager. It asks the
 * GcwmWorkflowManagerProxy singleton for its info string and wraps that string, with the request's
 * method, in a ResultSetGetInstancesInfoDOMImp. Any failure along the way becomes a
 * BusinessRuleException carrying UNKNOWN_ERROR.
 */
package isf.domain.gcwm;

import isf.servlets.BusinessRuleException;
import isf.servlets.Country;
import isf.servlets.Language;
import isf.servlets.Method;
import isf.servlets.Request;
import isf.servlets.Result;
import isf.servlets.Service;
import isf.servlets.gcwm.RequestStartPlan;
import isf.servlets.gcwm.ResultSetGetInstancesInfoDOMImp;
import isf.util.Tracer;

import java.util.Locale;
import java.util.ResourceBundle;

public class GcwmGetInstancesInfoService implements Service
{
    /**
     * These codes double as bundle keys in decimal form, so UNKNOWN_ERROR reads key "-1".
     */
    private static final long UNKNOWN_ERROR                 = -1;   //Unknown error
    private static final long EMPTY_PLAN_ID_ERROR           = -2;   //Plan ID is a mandatory field
    private static final long EMPTY_EXECUTION_DATE_ERROR    = -3;   //Execution date is a mandatory field
    private ResourceBundle errorBundle_ = null;

    private void validateData (RequestStartPlan rq) throws BusinessRuleException, Exception
    {




    }

    public Result execute (Request request) throws BusinessRuleException, Exception
    {
        Request rq = null;
        ResultSetGetInstancesInfoDOMImp rs = null;
        Language language = null;
        Country country = null;
        Method method = null;
        GcwmWorkflowManagerProxy workflowManager = null;
        String instanceList = null;


        try
        {
            // The bundle name is the class name plus "Bundle", that is
            // isf.domain.gcwm.GcwmGetInstancesInfoServiceBundle. It is loaded first so
            // handleBusinessError can build messages.
            this.errorBundle_ = ResourceBundle.getBundle (this.getClass ().getName () + "Bundle", Locale.getDefault ());

            rq = request;
            language = rq.getLanguage ();
            country = rq.getCountry ();
            method = rq.getMethod ();

            workflowManager = GcwmWorkflowManagerProxy.getInstance ();
            instanceList = workflowManager.getInfo ();

            rs = new ResultSetGetInstancesInfoDOMImp ();
            rs.setMethod (method);
            rs.setInstanceList (instanceList);
        }
        catch (Exception e)
        {
            // handleBusinessError always throws, so the return below is reached only on success
            // and never yields null.
            this.handleBusinessError (e, UNKNOWN_ERROR);
        }
        return (rs);
    }

    private void handleBusinessError (Exception exception, long errorCode) throws BusinessRuleException, Exception
    {
        if (exception != null)
            exception.printStackTrace ();
        // The stack trace is printed and the message traced before throwing; the original
        // exception is not attached to the new one.
        Tracer.getInstance ().log (exception.getMessage ());
        throw (new BusinessRuleException (this.errorBundle_.getString (new Long (errorCode).toString ()), errorCode));
    }
}
