package isf.domain.gcws;

import isf.servlets.BusinessRuleException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * GcwsPropertiesLoader is a singleton class for obtaining properties from
 * a properties file in a resource directory. 
 */
public class GcwsPropertiesLoader 
{
	/**
	 * Created lazily in getInstance under the class lock, so there is at most one instance.
	 */
	private static GcwsPropertiesLoader instance_ = null;
	ResourceBundle errorBundle_ = null;
	
	private GcwsPropertiesLoader(){}
	
	/**
	 * Gets the instance of the class.
	 * 
	 * @return the instance of the class
	 */
	public synchronized static GcwsPropertiesLoader getInstance() 
	{
		if ( null == instance_ ) 
			instance_ = new GcwsPropertiesLoader();
		return instance_;
	}
	
	/**
	 * gets the properties associated with the profile name.
	 * @param strProfileName the string with the profile name.
	 * @return a Properties class.
	 * @throws BusinessRuleException if there is an error obtaining the properties.
	 */
	public synchronized Properties getProperties(String strProfileName) throws BusinessRuleException 
	{
		Properties properties = new Properties();
		InputStream is = null;
		
		// Loaded again on every call. Error messages are looked up by the error code written as
		// text, "-25".
		errorBundle_ = ResourceBundle.getBundle("isf.domain.gcws.GcwsWorkFlowBundle", Locale.getDefault());

		try 
		{
			is = getInputStream(strProfileName);
			// A missing resource and a failed load both end in a BusinessRuleException with code
			// -25. The original exception is not passed on.
			if ( null != is ) properties.load(is);
			else throw new BusinessRuleException(errorBundle_.getString( new Long(GcwsWorkFlowSystemConstants.RESOURCE_FILE_NOT_FOUND).toString() ), GcwsWorkFlowSystemConstants.RESOURCE_FILE_NOT_FOUND);
		} 
		catch (Exception ioe) 
		{
			throw new BusinessRuleException(errorBundle_.getString( new Long(GcwsWorkFlowSystemConstants.RESOURCE_FILE_NOT_FOUND).toString() ), GcwsWorkFlowSystemConstants.RESOURCE_FILE_NOT_FOUND);
		}
		finally
		{
			try { if ( null != is ) is.close(); } catch (IOException ioe) { }
		}
		return properties;
	}
	
	/**
	 * Gets the input stream of the properties resource.
	 * 
	 * @param strProfileName the resource name of the properties.
	 * @return the input stream.
	 */
	private synchronized InputStream getInputStream(String strProfileName)
	{
		// A name without a leading "/" is resolved relative to this class's package. Returns null
		// when no such resource exists.
		InputStream is = getClass().getResourceAsStream(strProfileName);
		return is;
	}
}
