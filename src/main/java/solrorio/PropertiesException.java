/*
 * Config read failure whose message gets a fixed prefix.
 */
package solrorio;

public class PropertiesException extends Exception {

	public PropertiesException(String string) {
		super("problem during read configFile\n"+string);
	}

}
