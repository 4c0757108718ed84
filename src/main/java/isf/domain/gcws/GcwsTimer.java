package isf.domain.gcws;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Temporizador que se encarga de controlar el diagrama que está siendo ejecutado.
 */
public class GcwsTimer implements Runnable 
{
  private int            nDelay;
  private int            nInitialDelay;
  private boolean        bRepeatMode;
  private ActionListener  listener;
  private Thread          thread = null;

  /**
   * Construye el cronómetro.
   *  
   * @param nDelay el tiempo entre ciclos. 
   * @param listener el receptor de los eventos
   * @param bRepeatMode el modo de repetición
   */
  public GcwsTimer(int nDelay, ActionListener listener, boolean bRepeatMode) 
  {
    this.nDelay       = nDelay;
    this.nInitialDelay  = nDelay;
    this.listener     = listener;
    this.bRepeatMode  = bRepeatMode;
  }
  
  /**
   * Construye el cronómetro.
   *  
   * @param nDelay el tiempo entre ciclos.
   * @param listener el receptor del evento. 
   */
  public GcwsTimer(int nDelay, ActionListener listener) 
  {
    this(nDelay, listener, true);
  }
  
  /**
   * Inicia el coronómetro.
   */
  public void start() 
  {
    // Each start() creates a new thread. A run loop keeps going only while the thread field still
    // points to its own thread. So stop(), or a later start(), ends an older loop at its next
    // check.
    thread = new Thread(this);
    thread.start();
  }
  
  /**
   * Detiene el cronómetro.
   */
  public void stop() 
  { 
    // interrupt() wakes the sleep so the loop exits at once. Setting the field to null ends it
    // even if the thread is between sleeps. A timer that isn't running has no thread.
    Thread running = thread;
    if (running != null) running.interrupt();
    thread = null; 
  }
  
  /**
   * Ejecuta el cronómetro.
   */
  public void run() 
  {
    boolean bGoOn         = true;
    int     nCurrentDelay = nInitialDelay;
    Thread  thisThread    = Thread.currentThread();
    
    try 
    {
      while (thread == thisThread && bGoOn) 
      {
        // sleep is static and pauses the current thread, which is this loop's thread.
        thread.sleep(nCurrentDelay);  // sleep throws InterruptedException
      	// Each tick calls the listener on a new thread, so a slow listener does not delay the next
      	// tick. Calls can overlap.
      	new Thread(new Executer()).start();
        // In non-repeat mode the listener fires once, after the initial delay.
        bGoOn = bRepeatMode;
        // Only the first wait uses nInitialDelay. Every later wait uses nDelay.
        nCurrentDelay = nDelay;
      }
    } 
    catch (InterruptedException e) { }
    // A later start() may already have put its own thread here; that loop goes on.
    if (thread == thisThread) thread = null;
  }

  /**
   * Carga el valor del retraso inicial.
   * 
   * @param nInitialDelay el valor del retraso inicial.
   */
  public void setInitialDelay(int nInitialDelay) 
  {
    this.nInitialDelay = nInitialDelay;
  }
  
  /**
   * Devuelve el valor del retraso inicial.
   * 
   * @return el valor del retraso inicial.
   */
  public int getInitialDelay() 
  {
    return nInitialDelay;
  }

  /**
   * Carga el modo de repetición.
   * 
   * @param bRepeatMode el modo de repetición.
   */
  public void setRepeats(boolean bRepeatMode)   
  {
    this.bRepeatMode = bRepeatMode;
  }
  
  /**
   * Devuelve el modo de repetición.
   * 
   * @return el modo de repetición.
   */
  public boolean getRepeats() 
  {
    return bRepeatMode;
  }

  /**
   * Clase para ejecutar el monitor. 
 */
public class Executer implements Runnable 
  {
  	/**
  	 * Ejecuta el monitor.
  	 */
    public void run()
    {
      // The event source is the Executer instance, not the timer.
      ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "timer");
      listener.actionPerformed(event);
    }
  }
}
