package isf.domain.gcws;

import java.io.Serializable;

/**
 * Serializable, so it can be passed by value. That only works if the transport string object is
 * serializable too.
 */
public final class GcwsWorkItem implements Serializable {

  public static final long NULL_IDENTIFIER= -1;
  public static final GcwsTransportString NULL_TRANSPORT_STRING= null;

  private long workItemId_;
  private GcwsTransportString transportString_;
  private long taskId_;

  // constructor por defecto
  public GcwsWorkItem() {
    workItemId_ = NULL_IDENTIFIER;
    transportString_ = NULL_TRANSPORT_STRING;
    taskId_ = NULL_IDENTIFIER;
  }
  
  // constructor
  public GcwsWorkItem( long workItemId, GcwsTransportString transportString, long taskId ) {
    workItemId_ = workItemId;
    transportString_ = transportString;
    taskId_ = taskId;
  }

  // constructor
  public GcwsWorkItem( long workItemId, GcwsTransportString transportString) {
    workItemId_ = workItemId;
    transportString_ = transportString;
    taskId_ = NULL_IDENTIFIER;
  }

  // establecer el indice del item
  public void setWorkItemId( long workItemId ) {
    workItemId_ = workItemId;
  }

  // obtener el indice del item
  public long getWorkItemId( ) {
    return workItemId_;
  }
 
  // establecer el indice de la tarea
  public void setTaskId( long taskId ) {
    taskId_ = taskId;
  }

  // obtener el indice de la tarea
  public long getTaskId( ) {
    return taskId_;
  }

  // obtener el transport string
  public GcwsTransportString getTransportString( ) {
    return transportString_;
  }

  // establecer transport string
  public void setTransportString( GcwsTransportString transportString ) {
    transportString_ = transportString;
  }


}
