/*
 * Loads key=value settings from config.txt in the working directory into two static maps: the
 * exact values YES and NO go to booleans, and everything else goes to strings. init must run
 * before getBoolean or getString, because the maps are only created there. Any read failure is
 * rethrown as PropertiesException.
 */
package solrorio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class ConfigManager {

	private static HashMap<String, Boolean> booleans;
	private static HashMap<String, String> strings;
	public static final String configFile="config.txt";
	
	public static void init() throws PropertiesException {
		booleans = new HashMap<String, Boolean>();
		strings = new HashMap<String, String>();
		File file = new File(configFile);
		BufferedReader reader = null;
		try {
		    reader = new BufferedReader(new FileReader(file));
		    String text = null;
		    String[] chunks,fields;
		    while ((text = reader.readLine()) != null) {
		    	// Text after the first '#' is dropped, and only the first two '=' pieces are used,
		    	// so "a = b = c" stores a as "b".
		    	chunks=text.split("#");
		    	fields=chunks[0].split("=");
		    	// skip blank and comment-only lines
		    	if (fields.length < 2)
		    		continue;
		    	String prop=fields[0].trim();
		    	String value=fields[1].trim();
		    	if (value.equals("YES"))
		    		booleans.put(prop, true);
		    	else if(value.equals("NO"))
		    		booleans.put(prop, false);
		    	else{
		    		if (value == null)
		    			value = "";
		    		strings.put(prop, value);
		    	}
		    }
		} 
		catch (Exception e)
			{ throw new PropertiesException(e.getMessage()); }
		finally {
		    try {
		        if (reader != null) {
		            reader.close();
		        }
		    } 
		    catch (IOException e) 
		    	{ throw new PropertiesException(e.getMessage()); }
		}
	}
	
	public static Boolean getBoolean(String property){
		return booleans.get(property);
	}
	
	public static String getString(String property){
		return strings.get(property);
	}

}
