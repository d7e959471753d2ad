/*
 * Translates keys through a Hashtable subclass created by name from packageName + language +
 * "Resource"; if that fails, table stays null.
 */
package unnamed;

import java.util.Hashtable;

public class ResourceTable implements Transformer
{
	private Hashtable table;

	public ResourceTable(String packageName, String language)
	{
		try
		{
			table 
			= (Hashtable)Class.forName(packageName + language + "Resource").newInstance();	
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	public String apply(String key)
	{
		return (String)table.get(key);
	}
}
