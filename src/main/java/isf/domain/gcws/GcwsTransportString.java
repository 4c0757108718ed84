package isf.domain.gcws;

import java.io.Serializable;

/**
 * TransportString es una cadena de caracteres que contiene información. Los datos se almacenan
 * en una cadena de caracteres. Esta es la característica que hemos de desarrollar, para que sea
 * transportable a través de las sesiones por la red.
 */
public class GcwsTransportString implements Serializable
{
	private String stringValue_ = null;
	private char[] charValue_   = null;
	private boolean isXlSize_   = false;
	/**
	 * 65536. A string of that length or longer is stored as a char array; a shorter one is stored
	 * as a String.
	 */
	private final long XL_SIZE  = 65535+1;
	
	/**
	 * Crea una instancia desde un valor de cadena de caracteres.
	 * 
	 * @param value el valor, como cadena de caracteres, desde donde se rellenará la instancia.
	 */
	public GcwsTransportString(String value)
	{
		setValue(value);
	}
	
	/**
	 * Crea una instancia desde un luso en concreto.
	 * 
	 * @param workItem el luso desde el que se obtendrá la información para la instancia.
	 */
	public GcwsTransportString(GcwsWorkItem workItem)
	{
		// Copies the value of the work item's own transport string.
		setValue(workItem.getTransportString().getValue());
	}
	
	/**
	 * Carga un valor con una cadena de caracteres.
	 * 
	 * @param value cadena de caracteres con el valor.
	 */
	public void setValue(String value)
	{
		// value must not be null. When the value switches from large back to small, charValue_
		// keeps the old array, but isXlSize_ makes getValue ignore it.
		if (value.length()<XL_SIZE)
		{
			stringValue_ = value;
			isXlSize_    = false;
		}
		else
		{
			charValue_  = value.toCharArray();
		    isXlSize_   = true;
		}
	}
	
	/**
	 * Carga un valor desde un luso.
	 * 
	 * @param workItem luso con el valor.
	 */
	public void setValue(GcwsWorkItem workItem)
	{
		setValue(workItem.getTransportString().getValue());
	}	
	
	/**
	 * Devuelve el valor de la cadena de caracteres.
	 * 
	 * @return el valor de la cadena de caracteres.
	 */
	public String getValue()
	{
		String value = null;
		
		// A large value builds a new String on every call.
		if (isXlSize_)
			value = new String(charValue_);
		else
			value = stringValue_;
		
		return value;
	}
}
