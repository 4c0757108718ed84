/*
 * Resolves the database profile name once, during class initialisation, by loading the "workflow"
 * properties resource found relative to GcwsWorkFlowSystemConstants and reading its db_profile
 * entry, with "dbarq" given as the default in the property descriptor. getDBProfile then returns
 * that fixed value for the life of the class.
 */
package isf.domain.gcws;

import isf.util.PropertiesHelper;
import isf.util.PropertiesLoader;
import isf.util.PropertyInfo;
import isf.util.PropertyInfo_String;
import isf.util.ResourceFileNotFound;
import isf.util.log.Log;

import java.net.URL;
import java.util.Properties;

public class WorkflowProperties
{
	private static final String dbProfile;

	static
	{
		Properties properties = null;
		final String defaultValue_dbProfile = "dbarq";
		try
		{
			URL url = PropertiesHelper.getPropertiesURL(GcwsWorkFlowSystemConstants.class, "workflow");
			properties = PropertiesLoader.getInstance().getProperties(url);

		} catch (ResourceFileNotFound e)
		{
			// A missing resource is only logged here, so properties stays null and that null is
			// what getAllValues receives below.
			Log.getInstance().warning("Not found properties resource for " + WorkflowProperties.class.getName() + ". Using default values. ");
		}

		//Property infos for this class
		final PropertyInfo[] CLASS_PROPERTY_INFOS =
		{ 
			new PropertyInfo_String("db_profile", defaultValue_dbProfile)
		};

		Object[] propertyValues = PropertiesHelper.getAllValues(properties, CLASS_PROPERTY_INFOS);
		int idx=0;
		// The values come back in the same order as CLASS_PROPERTY_INFOS, so idx must advance in
		// step with that array whenever another property is added.
		dbProfile = (String)propertyValues[idx++]; // db_profile
	}

	private WorkflowProperties()
	{
	}

	/**
	 * @return Returns the dbProfile.
	 */
	public static String getDBProfile()
	{
		return dbProfile;
	}

	public static void main(String[] args) throws Throwable
	{
		if (args.length < 0)
		{
			System.err.println("Usage: <>");
		} else
		{
			System.out.println("WorkflowProperties.getDBProfile()=" + WorkflowProperties.getDBProfile());
			Log.getInstance().dump();
		}

		System.exit(0);
	}
}
