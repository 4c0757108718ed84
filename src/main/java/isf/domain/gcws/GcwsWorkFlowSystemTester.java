package isf.domain.gcws;

import isf.domain.gcwa.GcwaActivityManagerServer;
import isf.domain.gcwm.GcwmWorkflowManagerServer;
import isf.util.IRMITester;
import isf.util.PropertiesHelper;
import isf.util.PropertiesLoader;
import isf.util.PropertyInfo;
import isf.util.PropertyInfo_Number;
import isf.util.PropertyInfo_String;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.Properties;

/**
 * Tester del servicio WorkFlowSystem
 */
public class GcwsWorkFlowSystemTester implements IRMITester {
	
  private static final String WORKFLOW_PROPERTIES = "workflow";

  // atributos para almacenar el resultado del test
  private int nResult;
  private String strResult;
  
  /**
   * Registry port from the "port" property, defaulting to the standard RMI registry port.
   */
  int port;

 
 // constructor
  public GcwsWorkFlowSystemTester ( ) {
	  
    // The order here fixes the order of the values returned by getAllValues, and the indexing
    // below depends on it.
    PropertyInfo[] infos=
      {
      	new PropertyInfo_String(GcwsWorkFlowSystemConstants.ACTIVITY_MANAGER_OBJECT_NAME_PROPERTY, (String)null), 
      	new PropertyInfo_String(GcwsWorkFlowSystemConstants.WORKFLOW_MANAGER_OBJECT_NAME_PROPERTY, (String)null),
		new PropertyInfo_String(GcwsWorkFlowSystemConstants.WORKFLOW_SYSTEM_OBJECT_NAME_PROPERTY, (String)null),
      	new PropertyInfo_Number(GcwsWorkFlowSystemConstants.RMI_REGISTRY_PORT_PROPERTY, Registry.REGISTRY_PORT)
      };
      
    // The properties file is resolved relative to GcwsWorkFlowServer, not to this class.
    URL urlProperties= PropertiesHelper.getPropertiesURL(GcwsWorkFlowServer.class, WORKFLOW_PROPERTIES);
    
    Properties properties = PropertiesLoader.getInstance().getProperties(urlProperties);
    
    Object[] valores= PropertiesHelper.getAllValues(properties, infos);
    
    int p= 0;
    // rellena el URL
    String strAMName= (String)valores[p++]; 
    String strWMName= (String)valores[p++];
	String strWSName= (String)valores[p++];
    // The port may be parsed as any Number type, so it is narrowed with intValue.
    port = ((Number)valores[p++]).intValue();

    String strHost;
    try {
      // If the local name cannot be resolved, "localhost" is used. A host named node1 with the
      // default port gives "node1:1099".
      strHost = InetAddress.getLocalHost().getHostName();
    } catch(UnknownHostException ex) {
      strHost = "localhost";
    }
    strHost = strHost + ":" + port;

    boolean bActive=false;
    try {
      String strServiceName = "rmi://" + strHost + "/" + strAMName;
      GcwaActivityManagerServer gcwaActivityManagerServer = (GcwaActivityManagerServer)Naming.lookup(strServiceName);
      gcwaActivityManagerServer.isAlive();
      // Set after each successful ping, but any later exception overwrites it, so OK survives only
      // if all three answer.
      nResult = GcwsWorkFlowSystemConstants.OK;

      strServiceName = "rmi://" + strHost + "/" + strWMName;
      GcwmWorkflowManagerServer gcwmWorkflowManagerServer = (GcwmWorkflowManagerServer)Naming.lookup(strServiceName);
      gcwmWorkflowManagerServer.isAlive();
      nResult = GcwsWorkFlowSystemConstants.OK;
      
	  strServiceName = "rmi://" + strHost + "/" + strWSName;
      GcwsWorkFlowServer gcwsWorkFlowServer = (GcwsWorkFlowServer)Naming.lookup(strServiceName);
      gcwsWorkFlowServer.isAlive();
      nResult = GcwsWorkFlowSystemConstants.OK;
	  
    } catch ( RemoteException ex ) {
      // error de conexion
      nResult = 1;
    } catch ( MalformedURLException ex ) {
      // error de sintaxis en los parametros
      nResult = 4;
      // Only this case takes its text from the exception; the other codes index ERROR_MSGS.
      strResult = ex.getMessage();
    } catch ( NotBoundException ex ){
      // servicio no registrado
      nResult = 3;
    }
    // Code 4 already has its text, so only codes 0, 1 and 3 reach the ERROR_MSGS lookup.
    if ( nResult != 4 )
      strResult = ERROR_MSGS[nResult];
  }

  // método para obtener el resultado de la prueba
  public int getResult ( ) {
    return nResult;
  }

  // método para obtener el resultado de la prueba como un texto
  public String getResultTxt ( ) {
    return strResult;
  }

  // Método main para lanzar el test desde fuera del entorno ISF
  public static void main ( String[] args ) throws Throwable {
    // An array length is never negative, so the else branch always runs.
    if ( args.length < 0 )
      System.out.println ( "Invocacion: " );
    else {
      int nSystemExit = 0;
      GcwsWorkFlowSystemTester tester = new GcwsWorkFlowSystemTester();
      System.out.println("Testing WorkFlowSystem\t" + tester.getResultTxt() );
      // The exit status is 0 only when all three services answered.
      if ( tester.getResult() != GcwsWorkFlowSystemConstants.OK ) nSystemExit = 1;
      System.exit ( nSystemExit );
    }
  }

}
