/*
 * Writes a config file, runs ConfigManager.init and checks the parsing: comments, blank lines and
 * trailing # notes are dropped, values are trimmed, and only uppercase YES and NO become booleans.
 */
package solrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigManagerTest {

	@Test
	public void readsKeysValuesAndBooleans() throws Exception {
		Files.write(new File(ConfigManager.configFile).toPath(),
				"# comment\n\nname = some value # note\non = YES\noff = NO\nlower = yes\n".getBytes());
		ConfigManager.init();
		assertEquals("some value", ConfigManager.getString("name"));
		assertEquals(Boolean.TRUE, ConfigManager.getBoolean("on"));
		assertEquals(Boolean.FALSE, ConfigManager.getBoolean("off"));
		// A value taken as a boolean is not also returned as a string.
		assertNull(ConfigManager.getString("on"));
		assertEquals("yes", ConfigManager.getString("lower"));
		assertNull(ConfigManager.getBoolean("lower"));
	}
}
