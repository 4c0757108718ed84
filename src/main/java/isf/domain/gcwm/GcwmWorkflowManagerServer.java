package isf.domain.gcwm;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * Remote interface of the workflow manager: it runs a plan and starts its diagrams in the order
 * of their preconditions.
 */
public interface GcwmWorkflowManagerServer extends Remote {

    void startPlan(long planId, Date executionDate) throws RemoteException;

    void finishPlan(int status) throws RemoteException;

    void startDiagram(long diagramId) throws RemoteException;

    void finishDiagram(long diagramId, int status) throws RemoteException;

    void resetPlan(long planId) throws RemoteException;

    void resetPlan(long planId, Date executionDate) throws RemoteException;

    String getInfo() throws RemoteException;

    void isAlive() throws RemoteException;
}
