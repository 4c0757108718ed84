package isf.domain.gcwa;

import isf.domain.gcws.GcwsDate;

/**
 * Gcwa basic activity execution result data.
 *
 */
public class GcwaBasicActivityResult
{
	/**
	 * A null result makes GcwaBasicActivity free the workitem without a result; a null date
	 * selects the overload without a date.
	 */
	String str_result = null;
	GcwsDate date = null;

	/**
	* <p>Constructor.
	*
	* @param result
	* @param date
	*/
	public GcwaBasicActivityResult (String result, GcwsDate date)
	{
	    this.str_result = result;
	    this.date = date;
	} // GcwaBasicActivityResult

	/**
	 * The date is left null.
	 */
	public GcwaBasicActivityResult (String result)
	{
	    this.str_result = result;
	} // GcwaBasicActivityResult

	/**
	* <p>Constructor.
	*/
	public GcwaBasicActivityResult ()
	{
	} // GcwaBasicActivityResult
	
	/**
	* <p>Activity result value accessor.
	*
	* @return the activity result value.
	*/
	public String getResult ()
	{
	    return this.str_result;
	} // getResult

	/**
	* <p>Execution date accessor.
	*
	* @return the execution date.
	*/
	public GcwsDate getDate ()
	{
	    return this.date;
	} // getDate
}; // class GcwaBasicActivityResult
