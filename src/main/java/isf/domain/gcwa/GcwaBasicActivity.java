package isf.domain.gcwa;

import isf.domain.gcws.GcwsActivityResult;
import isf.domain.gcws.GcwsDate;
import isf.domain.gcws.GcwsTransportString;
import isf.domain.gcws.GcwsWorkFlow;
import isf.domain.gcws.GcwsWorkFlowSystemConstants;
import isf.domain.gcws.GcwsWorkItem;
import isf.servlets.BusinessRuleException;
import isf.servlets.RequestDOMImp;
import isf.servlets.ResultDOMImpl;
import isf.util.DateConverse;
import isf.util.log.Log;
import isf.xml.DOMHelper;
import isf.xml.XMLHelper;

import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Worker loop that takes workitems from workflow_, sends each to domain_, and frees it with the
 * value from treatResult. A "DIVIDIR" value splits the response into new workitems registered at
 * targetActivityCode_.
 */
abstract public class GcwaBasicActivity extends GcwaActivityInstance
	implements Runnable {
	
	/**
	 * Stays 0 when a constructor without targetActivityCode is used.
	 */
	private long targetActivityCode_ = 0;
	
	private static final String OK_NAME = "OK";
	private static final String SPLIT_NAME = "DIVIDIR";

	private static final String NODE_BILLING_WORK_INI_ITEM_TAG_NAME = "<billingWorkItem>";
	private static final String NODE_BILLING_WORK_FIN_ITEM_TAG_NAME = "</billingWorkItem>";

	private static final String XML_HEADER = XMLHelper.getHeader();
	private static final String XML_HEADER_TAG_NAME = "<?xml";

		
	/**
	 * <p>Default constructor.
	 */
	public GcwaBasicActivity() {
	}

	/**
	* <p>Constructor.
	*
	* @param targetActivityCode code of the activity where the split
	* workitems are registered.
	*/
	public GcwaBasicActivity(long targetActivityCode) {
	    targetActivityCode_ = targetActivityCode;
	}
		
	/**
	* <p>Constructor. The parameters are not used.
	*
	* @param method
	* @param userId
	* @param userName
	* @param profileId
	* @param program
	*/
	public GcwaBasicActivity(String method,
			                 long userId,
			                 String userName,
			                 long profileId,
			                 String program) {
	}
	
	/**
	* <p>Constructor. Only the target activity code is used.
	*
	* @param method
	* @param userId
	* @param userName
	* @param profileId
	* @param program
	* @param targetActivityCode code of the activity where the split
	* workitems are registered.
	*/
	public GcwaBasicActivity(String method,
			                 long userId,
			                 String userName,
			                 long profileId,
			                 String program,
			                 long targetActivityCode) {
	    targetActivityCode_ = targetActivityCode;
	}

	/**
	* <p>Builds a default basic result for the activity. La diferencia con 
	* la clase derivada que implementa esta clase, está en definir el mapeado
	* entre el resultado de la actividad y el valor que debe asignarses al 
	* workitem.
	*
	* @param ProcessResult
	*/
	abstract public GcwaBasicActivityResult treatResult(Long ProcessResult);

	/**
	* <p>Main loop of the instance: gets workitems, launches the request and 
	* processes the result.
	*/
	public void run() {
		// Declaracion de variables
		GcwsWorkItem workitem = null;
		GcwaBasicActivityResult basicActivityResult = null;
		GcwaActivityExecutionRequestDOMImpl resultRequest = null;

		StringBuffer documentSB = null;
		Document document = null;
		String activityResult = null;
		String transportString = null;
		GcwsDate executionDate = null;
		String newTransportString = null;
		String taskExecutionInfoStr = null;

		long refTime1 = 0;
		long refTime2 = 0;
		long iterationTime = 0;
		long getTime = 0;
		long freeTime = 0;
		long domainTime = 0;
		long registerTime = 0;

		// Log que nos avisa de que se va a empezar.
		Log.getInstance().detail("Instance execution started " +
			"INSTANCE_NAME=" + instanceName_);
		
		// Bucle principal de ejecucion.
		while (continueExecution_) {
			// Para calcular los tiempos...
			refTime1 = System.currentTimeMillis();
			// Estado: en ejecucion.
			status_ = GcwsWorkFlowSystemConstants.RUNNING;
			// The trace info belongs to the workitem of this iteration only.
			taskExecutionInfoStr = null;
			// Every failure in an iteration goes to treatBussinesError, which frees the workitem
			// as "__ERROR__". An interrupted sleep is reported only while continueExecution_ is
			// still set, so an interrupt after it is cleared just ends the loop.
			try {
				// Incrementa numero de peticiones realizadas.
				iterationCount_++;

				// Obtiene un workitem.
				refTime2 = System.currentTimeMillis();
				// getWorkItem also returns null on any workflow error, so a failing workflow makes
				// the instance sleep rather than stop.
				workitem = getWorkItem();
				getTime = System.currentTimeMillis() - refTime2;
				// Si no hay workitem...
				if (workitem == null) {
					currentWorkitemId_ = 0;
					// Pone el estado de la instancia en IDLE.
					status_ = GcwsWorkFlowSystemConstants.SLEEPING;
					// Duerme durante un tiempo.
					Thread.sleep(GcwaActivityManagerServerImp.SLEEP_TIME);
				}
				// Si hay workitem...
				else {
					// Incrementa el numero de workitems leidos.
					workitemCount_ ++;

					// Si se ha pedido generar informacion de trazas de ejecucion de la actividad...
					if (GcwsWorkFlowSystemConstants.isNeedAddTraceInfo()) {
						// Elimina la esa informacion del documento.
						taskExecutionInfoStr = removeTaskInfo(workitem);
					}

					// Guarda el identificador del workitem actual.
					currentWorkitemId_ = workitem.getWorkItemId();
					// Crea un documento DOM a partir de la cadena de transporte del workitem.
					Document xmlDocument = createRequest(workitem);
					// Graba esa informacion en el request.
					((RequestDOMImp)request_).setDocument(xmlDocument);
					// Obtiene en un documento xml el resultado de la peticion relizada al dominio
					// encargado de realizar estos procesos...
					refTime2 = System.currentTimeMillis();
					// The same result document supplies the process result and, once serialized,
					// the workitem's new transport string.
					document = ((ResultDOMImpl)domain_.execute(request_)).getDocument();
					domainTime = System.currentTimeMillis() - refTime2;
					// Crea un request a partir de ese resultado.
					resultRequest =
					    new GcwaActivityExecutionRequestDOMImpl(document);

					// Obtiene la cadena de transporte de ese resultado acabado de generar...
					documentSB = new StringBuffer(DOMHelper.getDocumentXML(document));
					
					// Se obtiene en un "GcwaBasicActivityResult", el valor definitivo
	                // que se ha de asignar al workitem.
					basicActivityResult = treatResult(resultRequest.getProcessResult());
					// A null result frees the workitem without a result; "DIVIDIR" triggers the
					// split below.
					activityResult = basicActivityResult.getResult();
					// May be null, in which case freeWorkItem uses the overload without a date.
					executionDate = basicActivityResult.getDate();
					
	                // Si este valor es "DIVIDIR", añadimos las nuevas tareas...
	                if (activityResult!= null &&
	                    activityResult.compareTo(SPLIT_NAME) == 0) {					    
	                    //Dividimos el xml en billingworkitem's individuales.
					    // En el vector se guardan directamente las cadenas de transporte que
					    // se van a meter en las nuevas tareas.
					    Vector vBWI = splitDocument(documentSB);
					    if (vBWI!=null) {
					        int i=0;
					        int tamVBWI = vBWI.size();
					        // Pre-registration happens once with the full count, before any item
					        // is registered.
					        preRegisterWork(tamVBWI);
					        for (i=0;i<tamVBWI;i++) {
					            transportString = (String)vBWI.elementAt(i);
					            // A failed registration fails the iteration, so the parent workitem
					            // takes the error path instead of being freed as done.
					            if (!registerWorkItem(transportString)) {
					                throw new Exception("Can't register split workitem. TARGET_ACTIVITY_CODE=" + targetActivityCode_);
					            }
					        }
					        vBWI.clear();
					    }
					    // After a split the parent workitem is freed with "OK" rather than
					    // "DIVIDIR".
					    activityResult = OK_NAME;
					}
					// Se obtiene la nueva cadena de transporte.
					newTransportString = documentSB.toString();

					// Si existe informacion de trazas de ejecucion de la actividad...
					if (taskExecutionInfoStr != null) {
						// La añade en la raiz del documento.
						newTransportString = addTaskInfo(newTransportString, taskExecutionInfoStr);
					}

					// La establece en el workitem. 
					workitem.setTransportString(new GcwsTransportString(newTransportString));

					// Y libera dicho workitem.
					refTime2 = System.currentTimeMillis();
					freeWorkItem(workitem, activityResult, executionDate);
					freeTime = System.currentTimeMillis() - refTime2;
					
					// Log para trazar los tiempos...
					iterationTime = System.currentTimeMillis() - refTime1;
					// Timings are always measured but only logged when the workflow constants ask
					// for them.
					if (GcwsWorkFlowSystemConstants.isNeedShowTimes()) {
						Log.getInstance().info(
							"Times of iteration. " +
							"WORKITEM_ID=" + currentWorkitemId_ + ", " +
							"TOTAL_TIME=" + iterationTime + ", " +
							"GET_TIME=" + getTime + ", " +
							"DOMAIN_TIME=" + domainTime + ", " +
							"FREE_TIME=" + freeTime);
					}
				}
			}
			// Excepción provocada por interrumpir el hilo...
			catch (InterruptedException ex) {
				// Si la ejecucion no fue parada...
				if (continueExecution_) {
					// Muestra la excepcion.
					treatBussinesError(
					    "Exception in instance execution. " +
						    "INSTANCE_NAME=" + instanceName_,
					    ex,
					    workitem,
					    taskExecutionInfoStr);
				}
			}
			// Ante cualquier otra excepcion, nos informa de lo ocurrio...
			catch (Exception ex) {
				// Muestra la excepcion.
				treatBussinesError(
				    "Exception in instance execution. " +
					    "INSTANCE_NAME=" + instanceName_ + ", " +
					    "WORKITEM_ID=" + currentWorkitemId_,
				    ex,
				    workitem,
				    taskExecutionInfoStr);
			}
			// Ante cualquier error...
			catch (Throwable ex) {
				// Muestra la excepcion.
				treatBussinesError(
				    "Exception in instance execution. " +
					    "INSTANCE_NAME=" + instanceName_ + ", " +
					    "WORKITEM_ID=" + currentWorkitemId_,
				    ex,
				    workitem,
				    taskExecutionInfoStr);
			}
		}
		// Si salio del bucle es porque se termino la ejecucion.
		status_ = GcwsWorkFlowSystemConstants.NOT_RUNNING;
		// Muestra un log informando de la situacion.
		Log.getInstance().detail("Instance execution finished " +
			"INSTANCE_NAME=" + instanceName_);
	}

	// Crea un documento DOM a partir de la cadena de transporte del workitem.
	private Document createRequest(GcwsWorkItem workitem) {
		Document document = null;
		String transportString = workitem.getTransportString().getValue();

		// Se sustituye la primera etiqueta de apertura tras el inicio por el nodo de contenido.
		StringBuffer modifiedTransportString = new StringBuffer(transportString);
		// Scanning starts at 1 so the character at position 0 is skipped, and the next complete
		// tag is replaced by contentNode_. For "<?xml version="1.0"?><task id="7">...", the part
		// "<task id="7">" is swapped. If no further '<' or '>' exists, charAt throws and run
		// reports the error.
		int index = 1;
		while (modifiedTransportString.charAt(index) != '<') index++;
		int beginIndex = index;
		while (modifiedTransportString.charAt(index) != '>') index++;
		int endIndex = index + 1;
		modifiedTransportString.replace(beginIndex, endIndex, contentNode_);

		// La convierte en un documento DOM...
		document = DOMHelper.stringToDOM(modifiedTransportString.toString());
		return document;		
	}

	//Por cada nodo billingWorkItem, mete en un vector su xml completo
	private Vector splitDocument(StringBuffer documentSB) {
	    String document = documentSB.toString();
	    Vector vBWI=new Vector();
		int start = -1;
		int end = 0;
		
	    int primero = document.indexOf(NODE_BILLING_WORK_INI_ITEM_TAG_NAME);
	    int segundo = -1;
	    int contador = 0;
	    if (primero!=1) start = primero;
	    while (primero!=-1) {
	        contador++;
	        // Each item runs to the first closing tag after its opening tag, and the next search
	        // resumes from that closing tag. Items are therefore taken in document order and must
	        // not nest. An opening tag without a closing tag after it ends the search.
	        segundo = document.indexOf(NODE_BILLING_WORK_FIN_ITEM_TAG_NAME, primero);
	        if (segundo == -1) break;
   	        try {
   	            int finPrimero = primero + NODE_BILLING_WORK_INI_ITEM_TAG_NAME.length();
   	            end = segundo + NODE_BILLING_WORK_FIN_ITEM_TAG_NAME.length();
   	            // Only the inner content is kept and the billingWorkItem tags are dropped. An XML
   	            // header is prepended when the content lacks one, so each piece stands as its own
   	            // document.
   	            String billingWorkItem = document.substring(finPrimero, segundo);
   	            if (!hasHeader(billingWorkItem)) {
   	                billingWorkItem = XML_HEADER + billingWorkItem;
   	            } 
   	            vBWI.addElement(billingWorkItem);
   	        } catch (Exception ex) {
   				//Muestra la excepcion.
   				Log.getInstance().error(
   					GcwsWorkFlow.getErrorMsg(
   					"Exception in instance execution. " +
   						"INSTANCE_NAME=" + instanceName_,
   					ex));
   	        }
   	        primero = document.indexOf(NODE_BILLING_WORK_INI_ITEM_TAG_NAME, segundo);
	    }
	    // Si se encontró algun divisor...
    	if (start != -1) {
    	    // Elimina todos aquellos elementos que conforman los BWI extraídos.
			documentSB.delete(start, end);
		}
	    return vBWI;
	}
	
	//Preregistramos tantas tareas como billingWorkItems se han extraido.
	private void preRegisterWork(int numTask) throws Exception {
	    Log.getInstance().trace("Prerregistrando... NUM_TASK=" +
			numTask);
	    // A count of 1 is recorded for the diagram, then numTask tasks are preregistered for this
	    // activity.
	    workflow_.registerCount(identification_.getDiagramId(), 1);
		workflow_.preregisterTask(identification_, numTask);
	}

	//Registra el work item en el workflow. 
	private boolean registerWorkItem(String transportString) {
		// Registra la transicion en el workflow.
		try {
		    workflow_.registerWorkItem(identification_, targetActivityCode_, new GcwsTransportString(transportString), true);
			return true;
		}
		// Bussiness error ocurred. Se deja un log indicando que ocurrió la excepción.
		catch (BusinessRuleException ex) {
			// Muestra la excepcion.
			Log.getInstance().error(
				GcwsWorkFlow.getErrorMsg(
				"Exception in instance execution. " +
					"INSTANCE_NAME=" + instanceName_,
				ex));
			return false;
		}
		// Cualquier otra excepción...
		catch (Exception ex) {
			// Muestra la excepcion.
			Log.getInstance().error(
				GcwsWorkFlow.getErrorMsg(
				"Exception in instance execution. " +
					"INSTANCE_NAME=" + instanceName_,
				ex));
			return false;
		}
	}
	
	//Obtiene un workitem del workflow.
	private GcwsWorkItem getWorkItem() {
		GcwsWorkItem workItem = null;

		// Obtiene un workitem del workflow.
		try {
			workItem = workflow_.getWorkItem(identification_);
		}
		// Business error ocurred. Se deja un log indicando que ocurrió el error.
		catch (BusinessRuleException ex) {
			// Muestra la excepcion.
			Log.getInstance().error(
				GcwsWorkFlow.getErrorMsg(
				"Exception in instance execution. " +
					"INSTANCE_NAME=" + instanceName_,
				ex));
			return null;
		}
		// Cualquier otra excepción...
		catch (Exception ex) {
			// Muestra la excepcion.
			Log.getInstance().error(
				GcwsWorkFlow.getErrorMsg(
				"Exception in instance execution. " +
					"INSTANCE_NAME=" + instanceName_,
				 ex));
			return null;
		}

		// Si todo ha ido bien y se ha obtenido un workitem válido, lo devuelve.
		if (workItem != null &&	workItem.getWorkItemId() >= 0) {
			return workItem;
		}
		//En otro caso devuelve null.
		else {
			return null;
		}
	}

	//Libera el workitem.
	private boolean freeWorkItem(GcwsWorkItem workItem,
		String activityResult, GcwsDate executionDate) {
		// Libera el workitem en el workflow.
		try {
			// Si no se ha definido un resultado...
			if (activityResult == null) {
				// The overload is chosen by which of result and date are set. Errors are logged
				// and reported as false, which run ignores.
				workflow_.freeWorkItem(
					identification_,
					workItem);
			}
			// Si se ha definido un resultado...
			else {
				// Si no se ha definido una fecha...
				if (executionDate == null) {
					workflow_.freeWorkItem(
						identification_,
						workItem,
						new GcwsActivityResult(activityResult));
				}
				// Si hay fecha...
				else {
					workflow_.freeWorkItem(
						identification_,
						workItem,
						new GcwsActivityResult(activityResult),
						executionDate);
				}
			}
			return true;
		}
		//Business error ocurred. Se deja un log indicando que ocurrió la excepción.
		catch (BusinessRuleException ex) {
			// Muestra la excepcion.
			Log.getInstance().error(
				GcwsWorkFlow.getErrorMsg(
				"Exception in instance execution. " +
					"INSTANCE_NAME=" + instanceName_,
				ex));

			return false;
		}
		// Cualquier excepción...
		catch (Exception ex) {
			// Muestra la excepcion.
			Log.getInstance().error(
				GcwsWorkFlow.getErrorMsg(
					"Exception in instance execution. " +
						"INSTANCE_NAME=" + instanceName_,
						ex));

			return false;
		}
	}

	//Trata la excepcion.
	private void treatBussinesError(String errorMsg,	Throwable ex,
		GcwsWorkItem workitem, String taskNodeString) {
		String newTransportString = null;
		StringBuffer taskInfo = new StringBuffer(1024);
		Date now = new Date();
		// Muestra la excepcion.
		Log.getInstance().error(GcwsWorkFlow.getErrorMsg(errorMsg, ex));
		// Si se ha definido informacion de traza del workitem...
		if (taskNodeString != null) {
			// Obtiene la cadena de transporte del workitem.
			String transportString = workitem.getTransportString().getValue();
			// La concatena con la informacion de traza. 
			transportString = addTaskInfo(transportString, taskNodeString);
			// Genera la informacion de error.
			taskInfo.append("<");
			taskInfo.append("WF_TASK_ERROR");
			taskInfo.append(" ERROR_TIME=\"");
			taskInfo.append(DateConverse.dateToString_ddMMyyhhmmss(now));
			taskInfo.append("\" >");
			taskInfo.append(GcwaActivityHelper.getActivityImplErrorSection(errorMsg, ex));
			taskInfo.append("</");
			taskInfo.append("WF_TASK_ERROR");
			taskInfo.append(">");
			// La incluye en la descripcion general del workitem.
			String startStr = new StringBuffer("</")
				.append("WF_EXECUTION_INFO")
				.append(">")
				.toString();
			// The error section goes just before the last </WF_EXECUTION_INFO>, which the restored
			// trace section must contain; without it lastIndexOf gives -1 and substring throws.
			int startIndex = transportString.lastIndexOf(startStr);
			newTransportString = transportString.substring(0, startIndex);
			newTransportString = new StringBuffer()
				.append(newTransportString).append(taskInfo.toString()).toString();
			newTransportString = new StringBuffer()
				.append(newTransportString).append(transportString.substring(startIndex)).toString();
			workitem.setTransportString(new GcwsTransportString(newTransportString));
		}
		// libera el workitem con indicativo de error("__ERROR__").
		GcwsDate executionDate = new GcwsDate(identification_.getExecutionDate(), 0);
		freeWorkItem(workitem, "__ERROR__", executionDate);
	}

	/**
	 * <p>Removes from the workitem the information added in the request
	 * execution provided by the atomic activity.
	 *
	 * @param workitem
	 * @return the information removed of the workitem.
	 */
	private String removeTaskInfo(GcwsWorkItem workitem) {
		String newTransportString = null;
		String nodeString = null;

		// Obtiene la cadena de transporte del workitem.
		String transportString = workitem.getTransportString().getValue();
		// Obtiene la seccion de la informacion de traza.
		String startStr = "<WF_TASK_EXECUTION_INFO>";
		String endStr = "</WF_TASK_EXECUTION_INFO>";
		// lastIndexOf is used for both tags, so the last section in the string is the one taken.
		int startIndex = transportString.lastIndexOf(startStr);
		int endIndex = transportString.lastIndexOf(endStr);
		// Si se ha definido informacion de traza...
		if (startIndex > 0 && endIndex > 0) {
			// Esa informacion se extrae. 
			endIndex += endStr.length();
			nodeString = transportString.substring(startIndex, endIndex);
			// Y se eliminar de la cadena de transporte del workitem.
			newTransportString = transportString.substring(0, startIndex);
			newTransportString = new StringBuffer()
				.append(newTransportString).append(transportString.substring(endIndex)).toString();
			workitem.setTransportString(new GcwsTransportString(newTransportString));
		}
		// Devuelve lo extraido.
		return nodeString;
	}
	
	/**
	 * <p>Adds to the workitem transport string the information obtained in the
	 * request execution provided by the atomic activity.
	 *
	 * @param transportString
	 * @param nodeString
	 * @return the updated transport string.
	 */
	private String addTaskInfo(String transportString, String nodeString)
	{
		String newTransportString = null;
		String startStr = "</content>";
		// nodeString is inserted just before the last </content>; the string must contain that
		// tag, otherwise substring(0, -1) throws. "<content><a/></content>" with "<T/>" gives
		// "<content><a/><T/></content>".
		int startIndex = transportString.lastIndexOf(startStr);
		newTransportString = transportString.substring(0, startIndex);
		newTransportString = new StringBuffer()
			.append(newTransportString).append(nodeString).toString();
		newTransportString = new StringBuffer()
			.append(newTransportString).append(transportString.substring(startIndex)).toString();
		return newTransportString;
	}

	/**
	 * <p>Verifies if a string contains an XML header.
	 * 
	 * @param xml
	 * @return true if the string contains an XML header. False in other case.
	 */
	private boolean hasHeader(String xml) {
		boolean retVal = false;
		// Strings shorter than XML_HEADER count as headerless. Otherwise the first '<' is located
		// and the characters after it are compared with XML_HEADER at the same positions, for the
		// length of "<?xml".
		if (xml.length() >= XML_HEADER.length()) {
			int beginSearch = xml.indexOf(XML_HEADER_TAG_NAME.charAt(0));
			if (beginSearch > -1) {
				retVal = true;
				int max = XML_HEADER_TAG_NAME.length();
				for (int i=1; i<max; i++) {
					if (xml.charAt(beginSearch+i) != XML_HEADER.charAt(i)) {
						retVal = false;
						break;
					}
				}
			}
		}
		return retVal;
	}
}; // class GcwaBasicActivity
