/*
 * Handles a request to stop a plan by asking the remote workflow manager, through the singleton
 * proxy, to finish the current plan, then returns a result that carries only the request's method.
 * Every failure, whatever its source, is reported as a business error with code -1, whose text
 * comes from a bundle specific to this class.
 */
package isf.domain.gcwm;

import isf.servlets.BusinessRuleException;
import isf.servlets.Country;
import isf.servlets.Language;
import isf.servlets.Method;
import isf.servlets.Request;
import isf.servlets.Result;
import isf.servlets.ResultDOMImpl;
import isf.servlets.Service;
import isf.servlets.gcwm.RequestStartPlan;
import isf.util.Tracer;

import java.util.Locale;
import java.util.ResourceBundle;

public class GcwmStopPlanService implements Service {

    private static final long UNKNOWN_ERROR = -1L;
    private static final long EMPTY_PLAN_ID_ERROR = -2L;
    private static final long EMPTY_EXECUTION_DATE_ERROR = -3L;

    private ResourceBundle errorBundle_ = null;

    private void validateData(RequestStartPlan rq) throws BusinessRuleException, Exception {
    }
    
    public Result execute(Request request) throws BusinessRuleException, Exception {
        Request rq = null;
        ResultDOMImpl rs = null;
        Language language = null;
        Country country = null;
        Method method = null;
        GcwmWorkflowManagerProxy workflowManager = null;
        try {
        	// Loaded on each call so that handleBusinessError can look up messages; the bundle
        	// base name here is isf.domain.gcwm.GcwmStopPlanServiceBundle in the default locale.
        	errorBundle_ = ResourceBundle.getBundle(this.getClass().getName() + "Bundle", Locale.getDefault());
            rq = request;
            language = rq.getLanguage();
            country = rq.getCountry();
            method = rq.getMethod();

            rs = new ResultDOMImpl();
            rs.setMethod(method);

            workflowManager = GcwmWorkflowManagerProxy.getInstance();
            workflowManager.finishPlan();
            
        } catch (Exception e) {
            // This also catches the proxy's own BusinessRuleException, so its specific code is
            // replaced by -1.
            handleBusinessError(e, UNKNOWN_ERROR);
        }

        return rs;
    }

    
    private void handleBusinessError(Exception exception, long errorCode) throws BusinessRuleException, Exception {
    	if (exception != null) {
            exception.printStackTrace();
        }
    	Tracer.getInstance().log( exception.getMessage());
        // The bundle key is the code's decimal text, so code -1 is looked up as "-1".
        throw new BusinessRuleException(errorBundle_.getString(new Long(errorCode).toString()), errorCode);
    }
}
