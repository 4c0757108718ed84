package isf.domain.gcwa;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * Remote interface of the activity manager: it runs the activity instances of the diagrams on
 * this host.
 */
public interface GcwaActivityManagerServer extends Remote {

    String getInfo(long workFlowId) throws RemoteException;

    void isAlive() throws RemoteException;

    int stopDiagram(long workFlowId) throws RemoteException;

    int startDiagram(long workFlowId, long planId, Date executionDate, String workflowHostName) throws RemoteException;
}
