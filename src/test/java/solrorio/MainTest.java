/*
 * Tests Main against an in-process GreenMail SMTPS server. The mailing test points Main's config
 * at a temporary folder and loads a separate copy of Main with its own javax.mail. It calls that
 * copy's main and then its checkFiles by reflection, before and after the server stops, and checks
 * what was mailed, deleted and kept. The second test checks that main fails when the config file
 * is missing.
 */
package solrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.security.Security;

import javax.activation.DataHandler;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

public class MainTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mailsFilesListedByTwoChecks() throws Exception {
		// the client trusts the in-process server's certificate
		Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
		// Its SMTPS port is the one named by the config's port = 3465.
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTPS);
		// This account matches the config's username, password and from keys.
		greenMail.setUser("solrorio@localhost", "solrorio", "secret");
		greenMail.start();
		File report = folder.newFile("report.txt");
		Files.write(report.toPath(), "report".getBytes());
		File other = folder.newFile("other.csv");
		Files.write(new File(ConfigManager.configFile).toPath(), ("folder = " + folder.getRoot()
				+ "\nextention = .txt\ninterval = 10\ndelete = YES\nhost = localhost\nport = 3465"
				+ "\nusername = solrorio\npassword = secret\nfrom = solrorio@localhost\nto = to@localhost"
				+ "\nsubject = File ${filename}\nmessageBody = Attached: ${filename}\\nBye\n").getBytes());
		// Main runs on a javax.mail of its own: the in-process server takes the JVM's default mail
		// session without a login, and Main takes it with one
		Class<?>[] jars = { Main.class, Session.class, DataHandler.class };
		URL[] urls = new URL[jars.length];
		for (int i = 0; i < jars.length; i++)
			urls[i] = jars[i].getProtectionDomain().getCodeSource().getLocation();
		// A null parent keeps this loader from delegating to the test's class path, so this Main
		// and its javax.mail are copies apart from the ones the server uses.
		Class<?> main = new URLClassLoader(urls, null).loadClass(Main.class.getName());
		Method checkFiles = main.getMethod("checkFiles");
		ClassLoader own = Thread.currentThread().getContextClassLoader();
		// Lookups made through the thread's context loader now resolve in the copy's loader, until
		// the test's own loader is restored after the last check.
		Thread.currentThread().setContextClassLoader(main.getClassLoader());
		main.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		// main by itself has sent nothing, and mail arrives only after the explicit check below.
		assertEquals(0, greenMail.getReceivedMessages().length);
		checkFiles.invoke(null);
		// Captured before unsent.txt exists, so the assertions on mails concern report.txt alone.
		MimeMessage[] mails = greenMail.getReceivedMessages();
		File unsent = folder.newFile("unsent.txt");
		checkFiles.invoke(null);
		greenMail.stop();
		// a failed send, with no sendError key in config.txt, leaves the file for the next check
		checkFiles.invoke(null);
		Thread.currentThread().setContextClassLoader(own);

		assertEquals(1, mails.length);
		assertEquals("to@localhost", mails[0].getAllRecipients()[0].toString());
		assertEquals("File report.txt", mails[0].getSubject());
		Multipart parts = (Multipart) mails[0].getContent();
		// The literal backslash-n written in messageBody arrives as a CRLF line break, and
		// ${filename} becomes the name of the attached file.
		assertEquals("Attached: report.txt\r\nBye", parts.getBodyPart(0).getContent());
		assertEquals("report.txt", parts.getBodyPart(1).getFileName());
		assertEquals("report", parts.getBodyPart(1).getContent());
		// delete = YES removes the mailed file, other.csv stays because it lacks the .txt
		// extension, and unsent.txt stays because its send failed.
		assertFalse(report.exists());
		assertTrue(other.exists());
		assertTrue(unsent.exists());
	}

	@Test
	public void stopsWithoutConfigFile() {
		new File(ConfigManager.configFile).delete();
		RuntimeException ex = assertThrows(RuntimeException.class, () -> Main.main(new String[0]));
		assertEquals("failed to read configFile", ex.getMessage());
	}
}
