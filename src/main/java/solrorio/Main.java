/*
 * Watches a configured folder and emails each file with the configured extension as an SMTP
 * attachment. main loads the config and constructs Main, whose constructor runs checkFiles once
 * and then schedules it on a Timer. checkFiles compares the current listing with the previous one
 * held in files_old, so a file is mailed only after it shows up in two consecutive scans. sendMail
 * builds and sends one message per file.
 */
package solrorio;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.NamingException;

public class Main {
	/**
	 * Listing from the previous scan; it starts empty, so the first scan sends nothing.
	 */
	private static List<File> files_old;
	private Timer timer = new Timer();
    private static File folder ;

	public Main(){
		// interval is in minutes; with interval=10 the period below is 10*60*1000 = 600000 ms, and
		// a non-numeric value throws NumberFormatException.
		int interval = Integer.parseInt(ConfigManager.getString("interval"));
		checkFiles();
		// We choose 5min delay and #interval min period
		timer.schedule(new TimerTask() {
            public void run() { checkFiles(); }
        }, 5*60*1000, interval*60*1000);
	}
	
	public static void main(String[] args) {
		try {
			ConfigManager.init();
			folder = new File(ConfigManager.getString("folder"));
		} 
		catch (PropertiesException ex) {
			if(Boolean.TRUE.equals(ConfigManager.getBoolean("sendError")))
				;// error reporting not implemented
			throw new RuntimeException("failed to read configFile");
		}
		files_old=new ArrayList<File>();
        new Main();
    }
	
    public static void checkFiles() {
    	File[] files_current = folder.listFiles(new FileFilter() {           
            public boolean accept(File file) {
            	return file.isFile() && file.getName().endsWith(ConfigManager.getString("extention"));
            }
        });
    	if (files_current != null) {
    	for(File file:files_current){
    		// A file found for the first time is only remembered here; it is sent on the next scan
    		// if it is still there.
    		if(files_old.contains(file))
    			try {
					sendMail(file);
					if(ConfigManager.getBoolean("delete"))
						file.delete();
				} 
    			catch (Exception ex) {
					if(Boolean.TRUE.equals(ConfigManager.getBoolean("sendError")))
						;// error reporting not implemented
					}
    	}
		// The remembered listing is replaced only when listFiles succeeded; a null result, for a
		// missing or unreadable folder, keeps the old one.
		files_old = Arrays.asList(files_current);
    	}
    }




	private static void sendMail(File file) throws NamingException, AddressException, MessagingException 
    {
        Properties props = new Properties();
        /*Parameters comes to authenticate sender mail */
        props.put("mail.smtp.host", ConfigManager.getString("host")); 
        // Using the SSL socket factory on the configured port makes the connection TLS from the
        // start rather than upgraded later.
        props.put("mail.smtp.socketFactory.port", ConfigManager.getString("port")); 
        props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory"); 
        props.put("mail.smtp.auth", "true"); 
        props.put("mail.smtp.port", ConfigManager.getString("port")); 
  
        // Session.getDefaultInstance keeps the first session it creates, so the properties and
        // credentials from the first call are reused by later calls in the same JVM.
        Session session = Session.getDefaultInstance(props, new Authenticator(){
         String username = ConfigManager.getString("username");
		 String password = ConfigManager.getString("password");
              protected PasswordAuthentication getPasswordAuthentication() 
              {
                    return new PasswordAuthentication(username,password);
              }
            });
  
     /* Set from, to, subject, body text and file attachment */    
        MimeMessage message = new MimeMessage(session);

		message.setFrom(new InternetAddress(ConfigManager.getString("from")));
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(ConfigManager.getString("to")));
      
        message.setSubject(ConfigManager.getString("subject").replace("${filename}", file.getName()));    
        MimeBodyPart messageBodyPart = new MimeBodyPart();

        String newLine = System.getProperty("line.separator");
        
        // The literal two characters \n in the configured body become the platform line separator,
        // and ${filename} becomes the file's name, as in the subject.
        messageBodyPart.setText( ConfigManager.getString("messageBody").replace("\\n", newLine).replace("${filename}", file.getName())
        );
      
        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(messageBodyPart);
        
        // Second part is attachment 
        messageBodyPart = new MimeBodyPart();
        DataSource source = new FileDataSource(file);
        messageBodyPart.setDataHandler(new DataHandler(source));
        messageBodyPart.setFileName(file.getName());
        multipart.addBodyPart(messageBodyPart);
        
        // Set the complete message parts 
        message.setContent(multipart);
        
        // finally send the mail
        Transport.send(message);
         
    } 
	
}
