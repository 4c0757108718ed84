/*
 * Declares the remote calls of the workflow server; each can fail with RemoteException when the
 * RMI call does. Diagrams are enabled or disabled for a plan and an execution date. Activities
 * queue work items for a target activity, take them with getWorkItem and hand them back with
 * freeWorkItem along with their GcwsActivityResult.
 */
package isf.domain.gcws;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * Remote interface of the workflow server: it holds the running diagrams and the work item queues
 * of their activities.
 */
public interface GcwsWorkFlowServer extends Remote {

    boolean enableDiagram(long diagramId, long planId, Date executionDate) throws RemoteException;

    boolean disableDiagram(long diagramId, long planId, Date executionDate) throws RemoteException;

    void registerCount(long diagramId, long numActivities) throws RemoteException;

    void preregisterTask(GcwsActivityInfo activityInfo, long numTask) throws RemoteException;

    /**
     * The overloads below add a preregistered-task flag and then an execution time; this shortest
     * form takes neither.
     */
    void registerWorkItem(GcwsActivityInfo activityInfo, long targetActivityCode, GcwsTransportString transportString) throws RemoteException;

    void registerWorkItem(GcwsActivityInfo activityInfo, long targetActivityCode, GcwsTransportString transportString,
                          boolean preRegisteredTask) throws RemoteException;

    void registerWorkItem(GcwsActivityInfo activityInfo, long targetActivityCode, GcwsTransportString transportString,
                          boolean preRegisteredTask, GcwsDate executionTimeDate) throws RemoteException;

    GcwsWorkItem getWorkItem(GcwsActivityInfo activityInfo) throws RemoteException;

    void freeWorkItem(GcwsActivityInfo activityInfo, GcwsWorkItem workItem, GcwsActivityResult result) throws RemoteException;

    /**
     * Same as the other freeWorkItem, with an execution time added.
     */
    void freeWorkItem(GcwsActivityInfo activityInfo, GcwsWorkItem workItem, GcwsActivityResult result, GcwsDate executionTimeDate)
        throws RemoteException;

    String getInfo() throws RemoteException;

    void isAlive() throws RemoteException;
}
