package isf.domain.gcwm;

import isf.servlets.BusinessRuleException;
import isf.servlets.Method;
import isf.servlets.Request;
import isf.servlets.Result;
import isf.servlets.ResultDOMImpl;
import isf.servlets.Service;
import isf.servlets.gcwm.RequestStartPlan;
import isf.util.Tracer;

import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Service that asks the remote workflow manager to start a plan for an execution date. The
 * returned result carries only the request's method.
 */
public class GcwmStartPlanService implements Service {

    private static final long UNKNOWN_ERROR = -1L;
    private static final long EMPTY_PLAN_ID_ERROR = -2L;
    private static final long EMPTY_EXECUTION_DATE_ERROR = -3L;

    private ResourceBundle errorBundle_ = null;

    public Result execute(Request request) throws BusinessRuleException, Exception {
        RequestStartPlan rq = null;
        ResultDOMImpl rs = null;
        Method method = null;
        Long planId = null;
        Date executionDate = null;
        // Its keys are error codes as text, e.g. -2 is looked up as "-2".
        errorBundle_ = ResourceBundle.getBundle(this.getClass().getName() + "Bundle", Locale.getDefault());
        try {
            rq = (RequestStartPlan) request;
            method = rq.getMethod();
            planId = rq.getPlanId();
            executionDate = rq.getExecutionDate();
        } catch (Exception e) {
            handleBusinessError(e, UNKNOWN_ERROR);
        }
        if (planId == null) {
            handleBusinessError(null, EMPTY_PLAN_ID_ERROR);
        }
        if (executionDate == null) {
            handleBusinessError(null, EMPTY_EXECUTION_DATE_ERROR);
        }
        try {
            rs = new ResultDOMImpl();
            rs.setMethod(method);

            GcwmWorkflowManagerProxy.getInstance().startPlan(planId.longValue(), executionDate);
        } catch (Exception e) {
            handleBusinessError(e, UNKNOWN_ERROR);
        }
        return rs;
    }

    /**
     * Logs the cause, if any, then throws a BusinessRuleException whose message is the bundle
     * entry keyed by the code.
     */
    private void handleBusinessError(Exception exception, long errorCode) throws BusinessRuleException {
        if (exception != null) {
            exception.printStackTrace();
            Tracer.getInstance().log(exception.getMessage());
        }
        throw new BusinessRuleException(errorBundle_.getString(Long.toString(errorCode)), errorCode);
    }
}
