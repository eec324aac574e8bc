/*
 * Builds and sends SMTP mail for threshold alerts, link and flow state changes, free-space and
 * license notices, aggregated and behaviour-analysis alerts, test mail and HTML reports with
 * inline images. A lazily created singleton loads host, port, login, encryption mode and sender
 * from row 1 of the MailServerSettings table into instance fields that the send methods read. Most
 * send paths copy those fields into the JVM-wide System properties, let getSSLTLSProperty set or
 * clear the encryption keys, open a Session, fill a MimeMessage, and send it over an explicitly
 * connected Transport when a user name is set. Bodies come from HTMLFileReader templates filled
 * from a key/value map, and alert subjects are built by replacing $key$ placeholders with alert
 * values. Static helpers fetch an API key over HTTP from the local web server and cache it in a
 * static field.
 */
package com.adventnet.netflow.alerting;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFAI18NUtil;
import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.tools.prevalent.Wield;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpSession;

/**
 * Holds the mail server settings as mutable instance fields, so every send method reads whatever
 * the last loadMailServerSettings call left in them.
 */
public class MailServerSettings {
	
	//To get language strings from property file.
	private String locale = NetFlowUtil.Localevalue;
		
	/**
	 * The locale is fixed when the instance is built from the shared NetFlowUtil.Localevalue;
	 * later changes to that value do not reach an instance that already exists.
	 */
	Locale localeObj = new Locale(locale);

    /**
     * Loaded once per instance; a key missing from the bundle makes getString throw
     * MissingResourceException, which the send methods' catch blocks absorb, so the mail is not
     * sent.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources",localeObj);   
    /**
     * Read only by the plain sendMail(String, String, String, String), which prefixes it with the
     * severity in brackets.
     */
    private String subject = bundle.getString("Alertmail.subject");
    /**
     * Default sender, replaced by DEFAULT_FROM_ADDR during loading when that column holds a
     * non-blank value.
     */
    private String from = "netflowreport@localdomain.com";
    private String defaultCharset = "UTF-8";
    private String cc = null;  
    private String bcc = null;
    private String url = null;
    /**
     * An empty host still gets written to mail.smtp.host by most send methods; only sendMailHtml
     * rejects it before building the message.
     */
    private String mailhost = "";
    /**
     * Fallback recipient for the plain sendMail when it is called with a null address.
     */
    private String defaultToAddress = "";
    /**
     * Zero means no port was loaded; the send methods then leave mail.smtp.port at whatever value
     * the System properties already hold.
     */
    private long mailport = 0;
    private String auth = null;
    /**
     * Sent as the X-Mailer header on every message that sets it.
     */
    private String mailer = "msgsend";
    private String protocol = null;
    private String host = null;
    private String user = null;
    private String password = null;
    private String record = null;
    /**
     * When true, sessions are switched to javax.mail debug output.
     */
    private boolean debug = false;
    private int optind;
    /**
     * Encryption mode handed to getSSLTLSProperty: "none", "tls" for STARTTLS, or any other value
     * for SSL from the first byte.
     */
    private String tls = "none";
	/**
	 * Last MailServerSettings row read; it stays set after a later load finds no row.
	 */
	Row ms = null;
    private static Logger nfLogger =
    		Logger.getLogger("com.adventnet.netflow");

    /**
     * Public and static, so callers can also read or replace it directly; getInstance only fills
     * it when it is null.
     */
    public static MailServerSettings inst = null;
    /**
     * True after a load that found the settings table, false after one that did not; an exception
     * during loading leaves it at its previous value.
     */
    public static boolean hasMailSetting = false;
    /**
     * Cached key from requestOpmAdminApiKey; it stays null until a request succeeds, so each call
     * of getOpmAdminApiKey retries until then.
     */
    private static String opmAdminApiKey = null;

    /**
     * Synchronized so concurrent first calls cannot build two instances; settings are read only on
     * that first call, so later changes in the database are seen only after loadMailServerSettings
     * runs again.
     */
    public static synchronized MailServerSettings getInstance() {
      if (inst == null) {
          inst = new MailServerSettings();
          // Mail settings are loaded before the proxy settings; a failure in either is printed and
          // the instance is still returned.
          inst.loadMailServerSettings();
          inst.loadProxySettings();
      }
      return inst;
    }

/**
 * loads the Mail server settings.
    */
   public void loadMailServerSettings() {
       // Any failure, such as a database error or a null column, is printed and leaves each field
       // at the value it held before the failing step.
       try {
           InetAddress addr = InetAddress.getLocalHost();
           String hostName = addr.getHostName();

           SelectQuery selectquery = new SelectQueryImpl(new Table("MailServerSettings"));
           // Only the row with MAILSERVERID 1 is read, so a single mail server configuration is
           // supported.
           Criteria cri = new Criteria(new Column("MailServerSettings","MAILSERVERID"),new Integer(1),0);
           Column col = new Column("MailServerSettings","*");
           selectquery.addSelectColumn(col);
           selectquery.setCriteria(cri);
           DataObject mailResult = NetFlowPersistenceRemote.getPersistence().get(selectquery);
           // When the table is absent from the result, no field is changed and only hasMailSetting
           // drops to false.
           if(mailResult.containsTable("MailServerSettings")){
        	    ms = mailResult.getFirstRow("MailServerSettings");
           		nfLogger.log(Level.FINEST," Got mail server settings {0}",ms) ;                
                mailhost=(String)ms.get("SMTPSERVER");
                // The port column is cast to Long and unboxed; a null value throws
                // NullPointerException, so the user, password, auth, tls and address fields after
                // it are not updated.
                mailport=(Long)ms.get("SMTPSERVERPORT");               
                user=(String)ms.get("USERNAME");
                password=(String)ms.get("PASSWORD");
                auth=(String)ms.get("AUTH_ON_EVERY_LOGIN");
                // Whatever string ENCRYPTPROT holds is passed to getSSLTLSProperty on each send,
                // where a null value makes trim throw and stops that send.
                tls = (String)ms.get("ENCRYPTPROT");
                String frmAddr =(String)ms.get("DEFAULT_FROM_ADDR");
                defaultToAddress    	= (String)ms.get("DEFAULT_EMAIL_ADDR");
                // A null or blank stored sender keeps the current from value, which starts as the
                // built-in default address.
                if (frmAddr != null && !frmAddr.trim().equals("")) {
                	from = frmAddr;
                }
                // Set only after all columns were read without an exception.
                hasMailSetting = true;
           } else {
        	   hasMailSetting = false;
           }
       }
       catch (Exception exc) {
       	exc.printStackTrace();    	   
       }
   }

   /**
    * Sends the threshold alert mail to the given mail address.
    */
   public void sendMail(AlertChecker ac, ThresholdChecker th ,int ifID,float minUtil ,Timestamp tim,String emailAddress,int deviceType,String outFile) {
	   // Every failure inside, including a failed body build or SMTP error, ends in the catch
	   // below, which prints and returns, so the caller cannot tell that the mail was not sent.
	   try {
		   nfLogger.log(Level.FINEST,
			 "mailID="+emailAddress+
				"mailHost="+mailhost+
				"Port="+mailport+
				"user="+user+
				"password=****");
			 
		 // Get system properties
		   Properties props = System.getProperties();

		   // Setup mail server
		   if(mailhost!= null){
		   // These are the JVM-wide System properties, so the keys set here stay in place for
		   // later sends by this and other methods until something overwrites or removes them.
		   props.put("mail.smtp.host", mailhost);
		   }
		   // With port 0 the port key keeps whatever an earlier call stored, or the javax.mail
		   // default when none was ever set.
		   if(mailport!=0){
		   props.put("mail.smtp.port", String.valueOf(mailport));
		   }
		   Authenticator smtpAuth = null;

		   // Login is requested only for a non-empty user name; when none is set this method
		   // leaves any earlier mail.smtp.auth value in place.
		   if (user != null && user.length() > 0) {
		       // Create security settings
		       props.put("mail.smtp.auth", "true");
		       smtpAuth = new SMTPAuthenticator(user, password);
		   }
		   
		   // Applied after the port is known, because the SSL branch writes the port into the
		   // socket-factory key; it also removes keys an earlier send left for another mode.
		   getSSLTLSProperty(props,tls,String.valueOf(mailport));		   
		   
		   // A new session is created on each call, so changes to the fields take effect on the
		   // next send; the authenticator answers login requests from that session.
		   Session session = Session.getInstance(props,smtpAuth);
		   
		  if(debug){
			  session.setDebug(true);
		  }
		  
		   // Create the message
		   MimeMessage msg = new MimeMessage(session);

		  // Set the from address
		   if (from != null) {
		       msg.setFrom(new InternetAddress(from));
		   } else {
		       // Without an argument setFrom takes the sender from the session properties or the
		       // local user and host.
		       msg.setFrom();
		   }
		   
		   // Set recipients
		       msg.setRecipients(Message.RecipientType.TO,
		             InternetAddress.parse(emailAddress, false));
		   // The TO list above is parsed non-strictly from a comma-separated string; CC and BCC
		   // are added only when those fields are set.
		   if (cc != null) {
		           msg.setRecipients(Message.RecipientType.CC,
		                 InternetAddress.parse(cc, false));
		    }

		   if (bcc != null) {
		           msg.setRecipients(Message.RecipientType.BCC,
		                 InternetAddress.parse(bcc, false));
		       }

		  // Set header
				msg.setHeader("X-Mailer", mailer);
		        // The sent date is the time the message is built, before the body lookups run.
		        msg.setSentDate(new Date());
		   // preparing message body
			   prepareMessageBody(msg, ac, th, ifID, minUtil , tim, deviceType,outFile);

		// send the thing off
		   Transport trans = session.getTransport("smtp");
		   // A non-null user, even an empty one, takes the explicit connection path; otherwise the
		   // static Transport.send opens and closes its own connection.
		   if (user != null) {
		       try {
		           if (!trans.isConnected()) {
		        	   // A fresh transport is not yet connected, so this connect runs with the
		        	   // stored host and credentials.
		        	   trans.connect(mailhost, user, password);
		           }
		           // getAllRecipients joins the TO, CC and BCC lists, so BCC addresses get the
		           // mail without appearing in the headers.
		           trans.sendMessage(msg, msg.getAllRecipients());
		       } finally {
		    	   // Closed in finally so a failed send does not leave the connection open.
		    	   trans.close();
		       }
		   } else {
		       Transport.send(msg);
		   }

		// Reached only after the message went out, so the attachment file is removed only on
		// success and stays on disk after a failure.
		nfLogger.log(Level.FINEST,"Mail was sent successfully.");
		    // delete attachment file
		    if(outFile!= null && !outFile.equals("")){
                if(new File(outFile).exists()){
                    new File(outFile).delete();
                }
	   }
	   } catch (Exception ee) {
	        // Failures are written to standard output only, without a stack trace.
	        System.out.println("Error sending Mail: " + ee.getMessage());
	     }
   }

	/**
	 * Sends a test message using the caller's host, port, user, password, sender and encryption
	 * mode instead of the stored fields, and returns true only when sending completed without an
	 * exception.
	 */
	public boolean testMail(String mailID,String mailHost,String port,String user,String password,String fromAddr,String tlsVal){
	    boolean testMail=false;
		try {
				
			nfLogger.log(Level.FINER," MailServerSetting.testMail : Inside Test Mail");
			HashMap map = new HashMap();
			String returnString = "";
			
			String emailID = mailID;
			String mailhost = mailHost;
			// A non-numeric or null port string throws NumberFormatException, which the catch
			// turns into a false result; "587", for example, becomes 587.
			Long mp = new Long(port);
			// These locals shadow the mailhost and mailport fields, so the stored settings are not
			// changed by a test.
			long mailport = mp;
			
			 // Get system properties
		   Properties props = System.getProperties();

			   nfLogger.log(Level.FINEST,
				 "mailID="+mailID+
					"mailHost="+mailHost+
					"Port="+port+
					"user="+user+
					"password=****"+"tlsVal =="+tlsVal);
				 
		   // Setup mail server
		   if(mailhost!= null){
		   // The test values are still written into the shared System properties, so a later send
		   // that skips a key inherits the tested value.
		   props.put("mail.smtp.host", mailhost);
		   }
		   if(mailport!=0){
		   props.put("mail.smtp.port", String.valueOf(mailport));
		   }
		   
		   Authenticator smtpAuth = null;

		   if (user != null && user.length() > 0) {
		       // Create security settings
		       props.put("mail.smtp.auth", "true");
		       // Uses the user and password parameters, not the stored credentials.
		       smtpAuth = new SMTPAuthenticator(user, password);
		   }
		   
		   // A null tlsVal throws NullPointerException inside getSSLTLSProperty, and the method
		   // returns false.
		   getSSLTLSProperty(props,tlsVal,String.valueOf(mailport));
		   		   
		   Session session = Session.getInstance(props,smtpAuth);

		  if(debug){
			  session.setDebug(true);
		  }

		   // Create the message
		   MimeMessage msg = new MimeMessage(session);

		  // Set the from address
		  if (fromAddr!= null && !fromAddr.trim().equals("")) {
		       msg.setFrom(new InternetAddress(fromAddr));
		   } else {
		       msg.setFrom();
		   }
		   
		// Set recipients

		       msg.setRecipients(Message.RecipientType.TO,
		             InternetAddress.parse(emailID, false));
		       

		   // CC and BCC come from the stored fields, not from the parameters.
		   if (cc != null) {
		             msg.setRecipients(Message.RecipientType.CC,
		                   InternetAddress.parse(cc, false));
		           }

		   if (bcc != null) {
		           msg.setRecipients(Message.RecipientType.BCC,
		                 InternetAddress.parse(bcc, false));
		        }

		  // Writes a plain-text body first; setContent below replaces it with the HTML multipart,
		  // so the template text is what is sent.
		  prepareTestMessageBody(msg);

			msg.setHeader("X-Mailer", mailer);
		        // The subject comes from the bundle and is encoded with the default UTF-8 charset.
		        msg.setSubject(bundle.getString("Testmail.header"),defaultCharset);
		        msg.setSentDate(new Date());
				// The local host name and address fill the hostName and ipAddr keys of the test
				// template.
				InetAddress addr = InetAddress.getLocalHost();

		       // Get hostname
		       String hostName = addr.getHostName();
					String ipAddr = addr.getHostAddress();
					map.put("hostName",hostName);
					map.put("ipAddr",ipAddr);
				// Fills the TEST_MAIL template with the two values in map.
				returnString = HTMLFileReader.getMailContent(HTMLFileReader.TEST_MAIL,map);
           		MimeBodyPart messageBodyPart = new MimeBodyPart();
           		// The HTML part is declared UTF-8 whatever the bundle's language.
           		messageBodyPart.setContent(returnString, "text/html;charset=utf-8");
				Multipart multipart = new MimeMultipart();
           		multipart.addBodyPart(messageBodyPart);
				msg.setContent(multipart);

// send the thing off

		   Transport trans = session.getTransport("smtp");
		   // The connect uses the test parameters, so a wrong password fails here and the method
		   // returns false.
		   if (user != null) {
		       try {
		           if (!trans.isConnected()) {
		        	   trans.connect(mailhost, user, password);
		           }
		           trans.sendMessage(msg, msg.getAllRecipients());
		       } finally {
		    	   trans.close();
		       }
		   } else {
		       Transport.send(msg);
		   }

		nfLogger.log(Level.FINEST,"Mail was sent successfully.");
// Set only after the send call returned.
testMail=true;		    
	   } catch (Exception ee) {
	   ee.printStackTrace();
	   System.out.println("Err sending Mail: " + ee.getMessage());
	   // Every failure, from the port parse to the SMTP send, ends here with false.
	   testMail=false;
	     }
	   return testMail;
	   
   }
   
	/**
	 * Switches the shared properties between three encryption modes chosen by the trimmed,
	 * case-insensitive value: "none" clears every STARTTLS and socket-factory key; "tls" requires
	 * STARTTLS on a plain connection and clears the socket-factory keys; any other value, such as
	 * "ssl", opens an SSL socket from the start and clears the STARTTLS keys. Removing the other
	 * mode's keys matters because System properties persist between sends. A null usetls throws
	 * NullPointerException at trim.
	 */
	public void getSSLTLSProperty(Properties prop,String usetls,String port){
	
		usetls = usetls.trim();
		
		if(!usetls.equalsIgnoreCase("none")) {
    		
    	    if(usetls.equalsIgnoreCase("tls")){
    	    
    	    	prop.put("mail.smtp.starttls.enable", "true");
    	    	// With required set, the send fails when the server does not offer STARTTLS rather
    	    	// than continuing unencrypted.
    	    	prop.put("mail.smtp.starttls.required", "true");
    	    
    	    	prop.remove("mail.smtp.socketFactory.port");
    	    	prop.remove("mail.smtp.socketFactory.class");
    	    	prop.remove("mail.smtp.socketFactory.fallback");
    	    
    	    } else {
    	    	// The socket factory is bound to the given port string, which is "0" when no port
    	    	// was loaded.
    	    	prop.put("mail.smtp.socketFactory.port", port);
    	    	// if early SSL encryption connect it 
    	    	prop.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        	    // Fallback is off, so a failed SSL handshake fails the send instead of retrying
        	    // without SSL.
        	    prop.put("mail.smtp.socketFactory.fallback", "false");
        	    
        	    prop.remove("mail.smtp.starttls.enable");
        	    prop.remove("mail.smtp.starttls.required");
    	    }
    	    
    	    nfLogger.log(Level.FINER,"setting sec settings finished");        	
    	} else {
    		
    		// Clearing every key returns the session to a plain, unencrypted connection even after
    		// an earlier send used TLS or SSL.
    		prop.remove("mail.smtp.starttls.enable");
    		prop.remove("mail.smtp.starttls.required");
    		
    		prop.remove("mail.smtp.socketFactory.port");
    	    prop.remove("mail.smtp.socketFactory.class");
    	    prop.remove("mail.smtp.socketFactory.fallback");
    		
		}
	}

	/**
	 * Sets a plain-text body naming this host; any failure, such as an unresolved local host or a
	 * missing bundle key, is printed and swallowed, so the message may be left without text even
	 * though the signature declares checked exceptions.
	 */
	public void prepareTestMessageBody(MimeMessage msg) throws MessagingException, IOException {
		try {
				InetAddress addr = InetAddress.getLocalHost();

		        // Get hostname
		        String hostName = addr.getHostName();
						String ipAddr = addr.getHostAddress();

		 StringBuffer sb = new StringBuffer();
		       sb.append(bundle.getString("Testmail.body1")+""+hostName+" (" + ipAddr + ") " +"\n");
		       sb.append("\n\n"+bundle.getString("Testmail.body2")+" \n \n" +
		       		"---------------------------------\n"+
		       		" NetFlow Analyzer");
						// The text is encoded with defaultCharset, UTF-8.
						msg.setText(sb.toString(),defaultCharset);
	   } catch (Exception ee) {
	        System.out.println("Error sending Mail: " + ee.getMessage());
	     }
   }
	
	   /**
	    * Fills msg for one threshold alert: looks up the entity named by devType and ifID, reads
	    * the alert profile, renders the checker's criteria lists as text, sets the subject from
	    * the profile's template, writes a plain-text body, and finally replaces it with an HTML
	    * multipart chosen by the profile's device type, plus the outFile attachment when one is
	    * given.
	    */
	   public void prepareMessageBody(MimeMessage msg, AlertChecker ac, ThresholdChecker th , int ifID,float minUtil , Timestamp tim, int devType,String outFile) throws MessagingException, IOException {
		   HashMap map = new HashMap();
		   String returnString = "";
		   String routername = null;
           String intfcnam = null;
           String prfnam = null;
           String prfdesc = null;
           String ipgroupname = null;
		   String bussName = null;
		   String emailSubject = null;
	       Map alertMapping = new HashMap();

           int devicetype = 0;
           // devType selects which table names the entity and which lines the plain-text body
           // carries.
           if(devType == AlertConstants.INTERFACES){
           Hashtable intrfcRouterHash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
           // The cached interface hash must hold ifID; a missing entry makes intValue throw
           // NullPointerException outside any try, which aborts the body build and therefore the
           // send in sendMail.
           int idx =((Integer)intrfcRouterHash.get(new Integer(ifID))).intValue();
           try {
                      Column rIDColumn = new Column("NetFlow_Router", "ROUTER_ID");
              Column routerDisplayNameCol = new Column("NetFlow_Router", "ROUTER_DISPLAYNAME");
              Column intrfcID = new Column("NetFlow_Interface", "INTERFACE_ID");
              Column intrfcRoutid = new Column("NetFlow_Interface", "ROUTER_ID");
              Column intrfcname = new Column("NetFlow_Interface", "LINK_NAME");

              // The join condition ties each interface row to its router and restricts it to the
              // given interface ID, so one router name and one link name are expected.
              Criteria joincrit = new Criteria(rIDColumn, intrfcRoutid, 0);
              Criteria intrcrit = new Criteria(intrfcID, new Integer(ifID), 0);
              Criteria bothcrit = joincrit.and(intrcrit);


              Table netflowRouterTable = new Table("NetFlow_Router");
              Table intrfcTable = new Table("NetFlow_Interface");
              Join routintr = new Join("NetFlow_Router", "NetFlow_Interface", bothcrit, 2);

             SelectQueryImpl selectRProps =
                           new SelectQueryImpl(netflowRouterTable);
             selectRProps.addJoin(routintr);

             selectRProps.addSelectColumn(rIDColumn);
             selectRProps.addSelectColumn(routerDisplayNameCol);
             selectRProps.addSelectColumn(intrfcID);
             selectRProps.addSelectColumn(intrfcRoutid);
             selectRProps.addSelectColumn(intrfcname);

            DataObject dObject = NetFlowPersistenceRemote.getPersistence().get(selectRProps);
             nfLogger.finest("Query for Router name : "+selectRProps);
              // If the lookup throws, the names stay null and print as "null" in the text body and
              // as null map values.
              routername = (String)dObject.getFirstValue("NetFlow_Router","ROUTER_DISPLAYNAME");
              intfcnam = (String)dObject.getFirstValue("NetFlow_Interface","LINK_NAME");
            }catch( Exception ee)
            {
            ee.printStackTrace();
            }

           }else if(devType == AlertConstants.IP_GROUPS){
               try {
			   Column ipgroupname1 = new Column("IPGroups","IP_GROUP_NAME");
				Column ipgrpID = new Column("IPGroups","IP_GROUP_ID");
				Criteria ipgrpcrit = new Criteria(ipgrpID,new Integer(ifID),0);
				Table ipgroups = new Table("IPGroups");
				SelectQueryImpl selectRProps =  new SelectQueryImpl(ipgroups);
				selectRProps.addSelectColumn(ipgroupname1);
				selectRProps.addSelectColumn(ipgrpID);

				selectRProps.setCriteria(ipgrpcrit);
				DataObject dObject = NetFlowPersistenceRemote.getPersistence().get(selectRProps);
				ipgroupname = (String)dObject.getFirstValue("IPGroups","IP_GROUP_NAME");
               }
			   catch(Exception ee)
			   {
					ee.printStackTrace();
			   }
			}
		   else if(devType == AlertConstants.BUSS){
             try {
				   Column bussname = new Column("BusinessView","BUSS_NAME");
				   Column bussID = new Column("BusinessView","BUSS_ID");
				   Criteria busscrit = new Criteria(bussID,new Integer(ifID),0);
				   Table bussView = new Table("BusinessView");
				   SelectQueryImpl selectRProps =  new SelectQueryImpl(bussView);
				   selectRProps.addSelectColumn(bussname);
				   selectRProps.addSelectColumn(bussID);
				   selectRProps.setCriteria(busscrit);
				   DataObject dObject = NetFlowPersistenceRemote.getPersistence().get(selectRProps);
				   bussName = (String)dObject.getFirstValue("BusinessView","BUSS_NAME");
                 }
				   catch(Exception ee){
				   		System.out.println("prepareMessageBody for buss");
				   		ee.printStackTrace();
				   }
				}
			  
              try
              {
               Table NetflowProps = new Table("AlertProfile");
               Column prof_name = new Column("AlertProfile","PROFILE_NAME");
               Column prof_desc = new Column("AlertProfile","PROFILE_DESC");
               Column profid = new Column("AlertProfile","PROFILE_ID");
               Column devicetypeid = new Column("AlertProfile","DEVICE_TYPE_ID");

               // The profile is found by the checker's profile ID.
               Criteria profcrit = new Criteria(profid,new Integer(ac.getProfileID()),0);

               SelectQueryImpl selectqry = new SelectQueryImpl(NetflowProps);
               selectqry.addSelectColumn(prof_name);
               selectqry.addSelectColumn(prof_desc);
               selectqry.addSelectColumn(profid);
               selectqry.setCriteria(profcrit);
               selectqry.addSelectColumn(devicetypeid);

               nfLogger.finest("Query for profile name : "+selectqry);

                   DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectqry);
                   // devicetype from the profile chooses the HTML template later, while the
                   // caller's devType chose the entity lookup; any failure in this block leaves
                   // devicetype 0, so no template matches and the HTML part is an empty string.
                   devicetype = (java.lang.Integer)queryDataObj.getFirstValue("AlertProfile","DEVICE_TYPE_ID");
                   if(!queryDataObj.isEmpty())
                   {
                    // Profile name and description stay null when the result is empty, and then
                    // print as "null".
                    prfnam =(String) queryDataObj.getFirstValue("AlertProfile","PROFILE_NAME");
                    prfdesc =(String) queryDataObj.getFirstValue("AlertProfile","PROFILE_DESC");
                   }
                   else{
                   		System.out.println("Dataobj is empty");
				    }
		   }
              catch(Exception e)
              {
              		e.printStackTrace();
			  }
			    String subj = null;
			    // Severity codes 61, 62 and 63 become WARNING, MAJOR and CRITICAL; any other code
			    // leaves subj null, which appears as "null" in the body and yields "Undefined
			    // Value" for a $severity$ placeholder.
			    switch(th.getSeverity()){
		            case 61:
		            {
		            	 subj = "WARNING";
		            	 break;
		            }

		            case 62:
		            {
		            	 subj = "MAJOR";
		            	 break;
		            }

		            case 63:
			        {
			        	 subj = "CRITICAL";
			        	 break;
		         }

	   }
	   // custom alert email subject of the alert profile
	   emailSubject = th.getEmailNotify().getEmailSubject();
	   // Logs the raw subject template taken from the threshold's email settings before
	   // placeholders are replaced.
	   nfLogger.log(Level.FINER, "AlertEmailSubject--> Message for processing: " + emailSubject);
	   // Printing criteria selected
       HashMap prot = NetFlowCacheMgr.getSingletonInstance().getProtIdHash();
       // Each protocol ID is looked up in the cached ID-to-name hash and added with a trailing
       // newline; an ID missing from the hash adds the text "null". Two criteria with known IDs
       // give two lines of names.
       ArrayList protList = ac.getCriteriaPort();
       String dispPName = "";
       if(protList!=null && protList.size()>0)
       {
	       for(int i=0; i<protList.size(); i++){
	       		AlertPortProtocolCriteria apport = (AlertPortProtocolCriteria)protList.get(i);
               		int protID = apport.getProtocolID();
               		String pName = (String)prot.get(new Integer(protID));
				dispPName += pName+"\n";
	       	}
	    }

      // DSCP criteria are rendered the same way, one name per line.
      ArrayList dscpList = ac.getCriteriaDscp();
      String dispCName = "";
         if(dscpList!=null && dscpList.size()>0)
		{
    	 
	       for(int i=0; i<dscpList.size(); i++){
	       		DSCPCriteria apDscp = (DSCPCriteria)dscpList.get(i);
               		int dscpPoint = apDscp.getDscpCode();
               		// dscpMapHash is keyed by the decimal string of the code point, so code 46 is
               		// looked up as "46".
               		String dscpName = (String)NetFlowUtil.dscpMapHash.get(Integer.toString(dscpPoint));
				dispCName += dscpName+"\n";
	       	}
		}

	       ArrayList ipList = ac.getCriteriaIP();
	       String dispIPName = "";
          if(ipList!=null && ipList.size()>0)
          		{
			for(int i=0; i<ipList.size(); i++){
				IPCriteria ipCrit = (IPCriteria)ipList.get(i);
				// IP criteria types 82, 83 and 84 render as a single address, a from-to range, or
				// an address with its mask in parentheses; any other type adds nothing.
				int ip_type = ipCrit.getIpType();
				if(ip_type == 82){
					String sIP = ipCrit.getStartIP();

					dispIPName += bundle.getString("IPAddress")+" - " +sIP+"\n";
				}else if(ip_type == 83){
					String sIP = ipCrit.getStartIP();
					String eIP = ipCrit.getEndIP();
					dispIPName += bundle.getString("IPRange")+" - " +bundle.getString("From")+" "+sIP+" "+bundle.getString("To")
						                                                                +" - "+eIP+"\n";
				}else if(ip_type == 84){
					String sIP = ipCrit.getStartIP();
					String ipM = ipCrit.getIpMask();
					dispIPName += bundle.getString("IPNetwork")+" - " +sIP+" ( "+ipM+" )"+"\n";
				}
			}
	        		}
       // Application criteria are plain name strings and are listed one per line.
       ArrayList appList = ac.getCriteriaApp();
       String dispAName = "";
            if(appList!=null && appList.size()>0)
		{
	       for(int i=0; i<appList.size(); i++){
               	    String appName = (String)appList.get(i);
		dispAName += appName+"\n";
	       	}
		}
			   // create and fill the first message part
				StringBuffer sb = new StringBuffer();
		       // The plain-text body opens with the subject label and a separator line.
		       sb.append(bundle.getString("Alertmail.subject"));
			   sb.append("\n***************************************************************************************");

				sb.append("\n\n"+bundle.getString("Alertmail.subject")+"          :\t");

				// Traffic types 40, 41 and 42 become the IN, OUT and Total labels; the same label
				// is stored under "cr" for the template and the $direction$ placeholder, and other
				// values leave "cr" unset.
				switch(ac.getTrafficType()){
					case 40: {

						sb.append(bundle.getString("IN"));
						map.put("cr",bundle.getString("IN"));
                                                break;
                                        }
					case 41: {
						sb.append(bundle.getString("OUT"));
						map.put("cr",bundle.getString("OUT"));
                                                break;
                                        }
					case 42: {
						sb.append(bundle.getString("Total"));
						map.put("cr",bundle.getString("Total"));
                                                break;
                                        }
				}
				// The traffic parameter picks both the label and the unit suffix; the suffix is
				// reused in the threshold text below, and an unmatched parameter leaves it null.
				if(ac.getTrafficParam() == AlertConstants.TRAFFIC_UTILIZATION){

					sb.append(bundle.getString("Utilization"));
						map.put("traffparam",bundle.getString("Utilization"));
					map.put("suffix","%");
				}
				else if(ac.getTrafficParam() == AlertConstants.TRAFFIC_SPEED){

					sb.append(bundle.getString("Speed"));
					map.put("traffparam",bundle.getString("Speed"));
					map.put("suffix","Mbps");
				}
				else if(ac.getTrafficParam() == AlertConstants.TRAFFIC_VOLUME){

					sb.append(bundle.getString("Volume"));
		     			map.put("traffparam",bundle.getString("Volume"));
					map.put("suffix","MB");
				}
				else if(ac.getTrafficParam() == AlertConstants.TRAFFIC_PACKET){

					sb.append(bundle.getString("Packets"));
					map.put("traffparam",bundle.getString("Packets"));
		     			map.put("suffix","packets");
				}

                String emailSubjectCriteria = null;
                // dispCri stays "Any" and the subject criteria stay null unless all four criteria
                // lists are non-null; empty but non-null lists still produce a full dispCri with
                // blank sections.
                String dispCri = "Any";	
                if(ac.getCriteriaApp()!=null && ac.getCriteriaPort()!=null && ac.getCriteriaDscp()!=null && ac.getCriteriaIP()!=null) {
                    dispCri = bundle.getString("Alertmail.body6")+" "+dispAName+"; "+bundle.getString("Alertmail.body6")+" "+dispPName+"; "+bundle.getString("DSCPNAME")+" - "+dispCName+"; "+
		     			bundle.getString("IPAddress")+" - "+dispIPName;
                            StringBuffer emailSubjectCriterias = new StringBuffer();
                            // Only non-empty sections enter the subject criteria; when none are
                            // present the no-criteria text is used, otherwise the criteria label
                            // and a colon are put in front.
                            if(dispAName.length() > 0) {
                                emailSubjectCriterias.append(bundle.getString("Alertmail.body6")).append(" ").append(dispAName).append(";");
                            }
                            if(dispPName.length() > 0) {
                                emailSubjectCriterias.append(" ").append(bundle.getString("Alertmail.body6")).append(" ").append(dispPName).append(";");
                            }
                            if(dispCName.length() > 0) {
                                emailSubjectCriterias.append(" ").append(bundle.getString("DSCPNAME")).append(" - ").append(dispCName).append(";");
                            }
                            if(dispIPName.length() > 0) {
                                emailSubjectCriterias.append(" ").append(bundle.getString("IPAddress")).append(" - ").append(dispIPName).append(";");
                            }
                            if (emailSubjectCriterias.length() == 0) {
                                emailSubjectCriterias.append(bundle.getString("alertProfile.noCriteria"));
                            } else {
                                emailSubjectCriterias.insert(0, (bundle.getString("alertProfile.criteria") + ":"));
                            }
                            nfLogger.log(Level.FINEST, "AlertEmailSubject--> Criteria: "+emailSubjectCriterias);
                            // Newlines from the per-item lists are removed so the value fits on a
                            // single subject line.
                            emailSubjectCriteria = emailSubjectCriterias.toString().replaceAll("\\n", ""); 
                            nfLogger.log(Level.FINEST, "AlertEmailSubject--> Criteria after formatting: "+emailSubjectCriteria);
                }
               sb.append(dispCri);
	       	   map.put("crit",dispCri);

		// minUtil is the measured value printed as a float, for example "85.5", followed by the
		// unit chosen below.
		if(devType == AlertConstants.INTERFACES) {
				sb.append(
				"  "+routername+"("+intfcnam+") "+
				" is "+minUtil);
		}
        else if(devType == AlertConstants.IP_GROUPS) {
			  sb.append(
			  "  "+ipgroupname+" is "+minUtil
			  );

		} else {
		   sb.append(
		   "  "+bussName+" is "+minUtil
		   );

	   }
		if(ac.getTrafficParam() == AlertConstants.TRAFFIC_UTILIZATION){

			sb.append("%  ");
		}
		else if(ac.getTrafficParam() == AlertConstants.TRAFFIC_SPEED){

			sb.append("Mbps  ");
		}
		else if(ac.getTrafficParam() == AlertConstants.TRAFFIC_VOLUME){

			sb.append("MB  ");
		}
		else if(ac.getTrafficParam() == AlertConstants.TRAFFIC_PACKET){

			sb.append("packets ");
		}
		// Profile name, description and severity follow the measured value in the text body.
		sb.append("\n"+bundle.getString("Alertmail.body3")+":\t"+prfnam+"\n");
		sb.append(bundle.getString("Alertmail.body4")+":\t"+prfdesc+"\n");
		sb.append(bundle.getString("Severity")+"         :\t"+subj+"\n");
		// Interfaces list both the router and the interface; the last branch labels any other
		// devType as an interface group.
		if(devType == AlertConstants.INTERFACES){
			sb.append(bundle.getString("Alertmail.body5")+"      :\t"+routername+"\n");
		    sb.append(bundle.getString("InterfaceName")+"   :\t"+intfcnam+"\n");
		}else if(devType == AlertConstants.IP_GROUPS){
	   		sb.append ("IpGroup Name   :\t"+ipgroupname+"\n");
		} else {
			sb.append ("InterfaceGroup Name   :\t"+bussName+"\n");
		}
		
		
                // The alert time is shown in the checker's time-zone ID; TimeZone.getTimeZone
                // falls back to GMT for an ID it does not know.
                SimpleDateFormat todisp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                todisp.setTimeZone(TimeZone.getTimeZone(ac.getTimeZone()));
		sb.append(bundle.getString("Time")+"             :\t"+todisp.format(tim)+"\n");

	    sb.append(bundle.getString("Criteria")+"         :\t");

	    // These keys are read by the HTML template selected at the end of the method.
	    map.put("alertTzone",ac.getTimeZone());
	    map.put("minut",minUtil);
	    map.put("apn",prfnam);
	    map.put("apd",prfdesc);
	    map.put("se",subj);
	    map.put("dn",routername);
	    map.put("in",intfcnam);
	    map.put("time",todisp.format(tim));
	    map.put("ipgn",ipgroupname);
	    map.put("bussn",bussName);
	    sb.append("\n");

			sb.append(bundle.getString("Alertmail.body9")+"        :\t"+
		     bundle.getString("Alertmail.body10")+" "+th.getThresholdValue());
        if (ac.getTrafficParam() == AlertConstants.TRAFFIC_UTILIZATION) {

            sb.append("%  ");
        } else if (ac.getTrafficParam() == AlertConstants.TRAFFIC_SPEED) {

            sb.append("Mbps  ");
        } else if (ac.getTrafficParam() == AlertConstants.TRAFFIC_VOLUME) {

            sb.append("MB  ");
        } else if (ac.getTrafficParam() == AlertConstants.TRAFFIC_PACKET) {

            sb.append("packets ");
        }
        sb.append(th.getThresholdCount() + " " + bundle.getString("Alertmail.body11") + " " + th.getTimePeriod() + " " + bundle.getString("minutes") + ".\n ");
        // The HTML threshold line joins value, suffix and count without spaces, so value 80,
        // suffix "%" and count 3 give "80%3" between the two bundle texts; a null suffix prints as
        // "null".
        String thresh = bundle.getString("Alertmail.body10") + " " + th.getThresholdValue() + "" + (String) map.get("suffix") + "" + th.getThresholdCount() + " " + bundle.getString("Alertmail.body11") + " " + th.getTimePeriod() + " " + bundle.getString("minutes") + "<br>";
	    map.put("thres",thresh);
			sb.append("\n***************************************************************************************");

		sb.append("\n\n"+bundle.getString("Testmail.body2")+" \n \n" +
	       		"---------------------------------\n"+
	       		" NetFlow Analyzer");
	       		
	    // Keys use the $name$ form the subject template contains, matched case-insensitively by
	    // decodeAlertEmail.
	    alertMapping.put("$profileName$", prfnam);
        alertMapping.put("$deviceName$", routername);
        alertMapping.put("$interfaceName$", intfcnam);
        alertMapping.put("$ipGroup$", ipgroupname);
        alertMapping.put("$interfaceGroup$", bussName);
        alertMapping.put("$direction$", map.get("cr"));
        alertMapping.put("$criteria$", emailSubjectCriteria);
        alertMapping.put("$time$", todisp.format(tim));
        alertMapping.put("$traffic$", map.get("traffparam"));
        // The <br> used in the HTML body is removed for the one-line subject.
        alertMapping.put("$threshold$", thresh.replace("<br>", ""));
        alertMapping.put("$severity$", subj);
        alertMapping.put("$usage$", minUtil);
        nfLogger.log(Level.FINER, "AlertEmailSubject--> Alert Keys & values: "+alertMapping.toString());
        
        // A null or empty template yields an empty subject.
        msg.setSubject(decodeAlertEmail(emailSubject,  alertMapping), defaultCharset); 
        nfLogger.log(Level.FINE, "AlertEmailSubject--> Message: "+msg.getSubject());
				// This plain text is replaced when the multipart is set at the end of the method,
				// so recipients get the HTML template.
				msg.setText(sb.toString(),defaultCharset);
				// The template follows the profile's device type; when it matches none of the
				// three, returnString stays "".
				if(devicetype == AlertConstants.INTERFACES){
				returnString = HTMLFileReader.getMailContent(HTMLFileReader.ALERT_MAIL,map);
				}
				if(devicetype == AlertConstants.IP_GROUPS){
				returnString = HTMLFileReader.getMailContent(HTMLFileReader.ALERTIP_MAIL,map);
				}
				if(devicetype == AlertConstants.BUSS){
				returnString = HTMLFileReader.getMailContent(HTMLFileReader.alertBussmail,map);
				}
       		// The HTML part is always the first part of the multipart.
       		MimeBodyPart messageBodyPart = new MimeBodyPart();
       		messageBodyPart.setContent(returnString, "text/html;charset=utf-8");
			// create the Multipart and add its parts to it
			Multipart multipart = new MimeMultipart();

       		multipart.addBodyPart(messageBodyPart);

		    // create the second message part
		   if(outFile!= null && !outFile.equals("")){
		     // An attachment is added only for a non-empty outFile path; the file is read when the
		     // message is sent, so it must still exist then.
		     File atf = new File(outFile);
			 FileDataSource fds = new FileDataSource(atf);
			 DataHandler	dh  = new DataHandler(fds);
			 MimeBodyPart	mbpa = new MimeBodyPart();

			 // Marked as an attachment, so mail clients offer it for download instead of showing
			 // it inline.
			 mbpa.setDisposition("attachment");
		     mbpa.setDataHandler(dh);

		    // file name needs to be converted to UTF-8 if it has
		   // octets greater the ASCII 127
		   String fname = MimeUtility.encodeText(atf.getName(),"UTF-8","B");

		    // set the File Name to the Data pulled from the file system
		            mbpa.setFileName(fname);

		    // add it to the main multipart
		            multipart.addBodyPart(mbpa);
				}

			// add the Multipart to the message
				msg.setContent(multipart);

	   }
/**
 * Runs the same lookups and text building as prepareMessageBody but sets nothing on a message and
 * returns only the $key$ placeholder map; the two copies must be changed together for subjects and
 * details to agree.
 */
public Map getAlertDetails(AlertChecker ac, ThresholdChecker th , int ifID,float minUtil , Timestamp tim, int devType) throws MessagingException, IOException {
		   HashMap map = new HashMap();
		   String returnString = "";
		   String routername = null;
           String intfcnam = null;
           String prfnam = null;
           String prfdesc = null;
           String ipgroupname = null;
		   String bussName = null;
		   String emailSubject = null;
	       Map alertMapping = new HashMap();

           int devicetype = 0;
           if(devType == AlertConstants.INTERFACES){
           Hashtable intrfcRouterHash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
           // Same precondition as in prepareMessageBody: ifID must be in the cached interface hash
           // or a NullPointerException escapes.
           int idx =((Integer)intrfcRouterHash.get(new Integer(ifID))).intValue();
           try {
                      Column rIDColumn = new Column("NetFlow_Router", "ROUTER_ID");
              Column routerDisplayNameCol = new Column("NetFlow_Router", "ROUTER_DISPLAYNAME");
              Column intrfcID = new Column("NetFlow_Interface", "INTERFACE_ID");
              Column intrfcRoutid = new Column("NetFlow_Interface", "ROUTER_ID");
              Column intrfcname = new Column("NetFlow_Interface", "LINK_NAME");

              Criteria joincrit = new Criteria(rIDColumn, intrfcRoutid, 0);
              Criteria intrcrit = new Criteria(intrfcID, new Integer(ifID), 0);
              Criteria bothcrit = joincrit.and(intrcrit);


              Table netflowRouterTable = new Table("NetFlow_Router");
              Table intrfcTable = new Table("NetFlow_Interface");
              Join routintr = new Join("NetFlow_Router", "NetFlow_Interface", bothcrit, 2);

             SelectQueryImpl selectRProps =
                           new SelectQueryImpl(netflowRouterTable);
             selectRProps.addJoin(routintr);

             selectRProps.addSelectColumn(rIDColumn);
             selectRProps.addSelectColumn(routerDisplayNameCol);
             selectRProps.addSelectColumn(intrfcID);
             selectRProps.addSelectColumn(intrfcRoutid);
             selectRProps.addSelectColumn(intrfcname);

            DataObject dObject = NetFlowPersistenceRemote.getPersistence().get(selectRProps);
             nfLogger.finest("Query for Router name : "+selectRProps);
              routername = (String)dObject.getFirstValue("NetFlow_Router","ROUTER_DISPLAYNAME");
              intfcnam = (String)dObject.getFirstValue("NetFlow_Interface","LINK_NAME");
            }catch( Exception ee)
            {
            ee.printStackTrace();
            }

           }else if(devType == AlertConstants.IP_GROUPS){
               try {
			   Column ipgroupname1 = new Column("IPGroups","IP_GROUP_NAME");
				Column ipgrpID = new Column("IPGroups","IP_GROUP_ID");
				Criteria ipgrpcrit = new Criteria(ipgrpID,new Integer(ifID),0);
				Table ipgroups = new Table("IPGroups");
				SelectQueryImpl selectRProps =  new SelectQueryImpl(ipgroups);
				selectRProps.addSelectColumn(ipgroupname1);
				selectRProps.addSelectColumn(ipgrpID);

				selectRProps.setCriteria(ipgrpcrit);
				DataObject dObject = NetFlowPersistenceRemote.getPersistence().get(selectRProps);
				ipgroupname = (String)dObject.getFirstValue("IPGroups","IP_GROUP_NAME");
               }
			   catch(Exception ee)
			   {
					ee.printStackTrace();
			   }
			}
		   else if(devType == AlertConstants.BUSS){
             try {
				   Column bussname = new Column("BusinessView","BUSS_NAME");
				   Column bussID = new Column("BusinessView","BUSS_ID");
				   Criteria busscrit = new Criteria(bussID,new Integer(ifID),0);
				   Table bussView = new Table("BusinessView");
				   SelectQueryImpl selectRProps =  new SelectQueryImpl(bussView);
				   selectRProps.addSelectColumn(bussname);
				   selectRProps.addSelectColumn(bussID);
				   selectRProps.setCriteria(busscrit);
				   DataObject dObject = NetFlowPersistenceRemote.getPersistence().get(selectRProps);
				   bussName = (String)dObject.getFirstValue("BusinessView","BUSS_NAME");
                 }
				   catch(Exception ee){
				   		System.out.println("prepareMessageBody for buss");
				   		ee.printStackTrace();
				   }
				}
			  
              try
              {
               Table NetflowProps = new Table("AlertProfile");
               Column prof_name = new Column("AlertProfile","PROFILE_NAME");
               Column prof_desc = new Column("AlertProfile","PROFILE_DESC");
               Column profid = new Column("AlertProfile","PROFILE_ID");
               Column devicetypeid = new Column("AlertProfile","DEVICE_TYPE_ID");

               Criteria profcrit = new Criteria(profid,new Integer(ac.getProfileID()),0);

               SelectQueryImpl selectqry = new SelectQueryImpl(NetflowProps);
               selectqry.addSelectColumn(prof_name);
               selectqry.addSelectColumn(prof_desc);
               selectqry.addSelectColumn(profid);
               selectqry.setCriteria(profcrit);
               selectqry.addSelectColumn(devicetypeid);

               nfLogger.finest("Query for profile name : "+selectqry);

                   DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectqry);
                   // A failure here leaves the profile name and description null, which then map
                   // to "Undefined Value" when placed in a subject.
                   devicetype = (java.lang.Integer)queryDataObj.getFirstValue("AlertProfile","DEVICE_TYPE_ID");
                   if(!queryDataObj.isEmpty())
                   {
                    prfnam =(String) queryDataObj.getFirstValue("AlertProfile","PROFILE_NAME");
                    prfdesc =(String) queryDataObj.getFirstValue("AlertProfile","PROFILE_DESC");
                   }
                   else{
                   		System.out.println("Dataobj is empty");
				    }
		   }
              catch(Exception e)
              {
              		e.printStackTrace();
			  }
			    String subj = null;
			    switch(th.getSeverity()){
		            case 61:
		            {
		            	 subj = "WARNING";
		            	 break;
		            }

		            case 62:
		            {
		            	 subj = "MAJOR";
		            	 break;
		            }

		            case 63:
			        {
			        	 subj = "CRITICAL";
			        	 break;
		         }

	   }
	   // custom alert email subject of the alert profile
	   emailSubject = th.getEmailNotify().getEmailSubject();
	   nfLogger.log(Level.FINER, "AlertEmailSubject--> Message for processing: " + emailSubject );
	   // Printing criteria selected
       HashMap prot = NetFlowCacheMgr.getSingletonInstance().getProtIdHash();
       ArrayList protList = ac.getCriteriaPort();
       String dispPName = "";
       if(protList!=null && protList.size()>0)
       {
	       for(int i=0; i<protList.size(); i++){
	       		AlertPortProtocolCriteria apport = (AlertPortProtocolCriteria)protList.get(i);
               		int protID = apport.getProtocolID();
               		String pName = (String)prot.get(new Integer(protID));
				dispPName += pName+"\n";
	       	}
	    }

      ArrayList dscpList = ac.getCriteriaDscp();
      String dispCName = "";
         if(dscpList!=null && dscpList.size()>0)
		{
    	 
	       for(int i=0; i<dscpList.size(); i++){
	       		DSCPCriteria apDscp = (DSCPCriteria)dscpList.get(i);
               		int dscpPoint = apDscp.getDscpCode();
               		String dscpName = (String)NetFlowUtil.dscpMapHash.get(Integer.toString(dscpPoint));
				dispCName += dscpName+"\n";
	       	}
		}

	       ArrayList ipList = ac.getCriteriaIP();
	       String dispIPName = "";
          if(ipList!=null && ipList.size()>0)
          		{
			for(int i=0; i<ipList.size(); i++){
				IPCriteria ipCrit = (IPCriteria)ipList.get(i);
				int ip_type = ipCrit.getIpType();
				if(ip_type == 82){
					String sIP = ipCrit.getStartIP();

					dispIPName += bundle.getString("IPAddress")+" - " +sIP+"\n";
				}else if(ip_type == 83){
					String sIP = ipCrit.getStartIP();
					String eIP = ipCrit.getEndIP();
					dispIPName += bundle.getString("IPRange")+" - " +bundle.getString("From")+" "+sIP+" "+bundle.getString("To")
						                                                                +" - "+eIP+"\n";
				}else if(ip_type == 84){
					String sIP = ipCrit.getStartIP();
					String ipM = ipCrit.getIpMask();
					dispIPName += bundle.getString("IPNetwork")+" - " +sIP+" ( "+ipM+" )"+"\n";
				}
			}
	        		}
       ArrayList appList = ac.getCriteriaApp();
       String dispAName = "";
            if(appList!=null && appList.size()>0)
		{
	       for(int i=0; i<appList.size(); i++){
               	    String appName = (String)appList.get(i);
		dispAName += appName+"\n";
	       	}
		}
			   // create and fill the first message part
				StringBuffer sb = new StringBuffer();
		       sb.append(bundle.getString("Alertmail.subject"));
			   sb.append("\n***************************************************************************************");

				sb.append("\n\n"+bundle.getString("Alertmail.subject")+"          :\t");

				switch(ac.getTrafficType()){
					case 40: {

						sb.append(bundle.getString("IN"));
						map.put("cr",bundle.getString("IN"));
                                                break;
                                        }
					case 41: {
						sb.append(bundle.getString("OUT"));
						map.put("cr",bundle.getString("OUT"));
                                                break;
                                        }
					case 42: {
						sb.append(bundle.getString("Total"));
						map.put("cr",bundle.getString("Total"));
                                                break;
                                        }
				}
				if(ac.getTrafficParam() == AlertConstants.TRAFFIC_UTILIZATION){

					sb.append(bundle.getString("Utilization"));
						map.put("traffparam",bundle.getString("Utilization"));
					map.put("suffix","%");
				}
				else if(ac.getTrafficParam() == AlertConstants.TRAFFIC_SPEED){

					sb.append(bundle.getString("Speed"));
					map.put("traffparam",bundle.getString("Speed"));
					map.put("suffix","Mbps");
				}
				else if(ac.getTrafficParam() == AlertConstants.TRAFFIC_VOLUME){

					sb.append(bundle.getString("Volume"));
		     			map.put("traffparam",bundle.getString("Volume"));
					map.put("suffix","MB");
				}
				else if(ac.getTrafficParam() == AlertConstants.TRAFFIC_PACKET){

					sb.append(bundle.getString("Packets"));
					map.put("traffparam",bundle.getString("Packets"));
		     			map.put("suffix","packets");
				}

                String emailSubjectCriteria = null;
                String dispCri = "Any";	
                // As in prepareMessageBody, $criteria$ stays null unless all four criteria lists
                // exist.
                if(ac.getCriteriaApp()!=null && ac.getCriteriaPort()!=null && ac.getCriteriaDscp()!=null && ac.getCriteriaIP()!=null) {
                    dispCri = bundle.getString("Alertmail.body6")+" "+dispAName+"; "+bundle.getString("Alertmail.body6")+" "+dispPName+"; "+bundle.getString("DSCPNAME")+" - "+dispCName+"; "+
		     			bundle.getString("IPAddress")+" - "+dispIPName;
                            StringBuffer emailSubjectCriterias = new StringBuffer();
                            if(dispAName.length() > 0) {
                                emailSubjectCriterias.append(bundle.getString("Alertmail.body6")).append(" ").append(dispAName).append(";");
                            }
                            if(dispPName.length() > 0) {
                                emailSubjectCriterias.append(" ").append(bundle.getString("Alertmail.body6")).append(" ").append(dispPName).append(";");
                            }
                            if(dispCName.length() > 0) {
                                emailSubjectCriterias.append(" ").append(bundle.getString("DSCPNAME")).append(" - ").append(dispCName).append(";");
                            }
                            if(dispIPName.length() > 0) {
                                emailSubjectCriterias.append(" ").append(bundle.getString("IPAddress")).append(" - ").append(dispIPName).append(";");
                            }
                            if (emailSubjectCriterias.length() == 0) {
                                emailSubjectCriterias.append(bundle.getString("alertProfile.noCriteria"));
                            } else {
                                emailSubjectCriterias.insert(0, (bundle.getString("alertProfile.criteria") + ":"));
                            }
                            nfLogger.log(Level.FINEST, "AlertEmailSubject--> Criteria: "+emailSubjectCriterias);
                            emailSubjectCriteria = emailSubjectCriterias.toString().replaceAll("\\n", ""); 
                            nfLogger.log(Level.FINEST, "AlertEmailSubject--> Criteria after formatting: "+emailSubjectCriteria);
                }
               sb.append(dispCri);
	       	   map.put("crit",dispCri);

		if(devType == AlertConstants.INTERFACES) {
				sb.append(
				"  "+routername+"("+intfcnam+") "+
				" is "+minUtil);
		}
        else if(devType == AlertConstants.IP_GROUPS) {
			  sb.append(
			  "  "+ipgroupname+" is "+minUtil
			  );

		} else {
		   sb.append(
		   "  "+bussName+" is "+minUtil
		   );

	   }
		if(ac.getTrafficParam() == AlertConstants.TRAFFIC_UTILIZATION){

			sb.append("%  ");
		}
		else if(ac.getTrafficParam() == AlertConstants.TRAFFIC_SPEED){

			sb.append("Mbps  ");
		}
		else if(ac.getTrafficParam() == AlertConstants.TRAFFIC_VOLUME){

			sb.append("MB  ");
		}
		else if(ac.getTrafficParam() == AlertConstants.TRAFFIC_PACKET){

			sb.append("packets ");
		}
		sb.append("\n"+bundle.getString("Alertmail.body3")+":\t"+prfnam+"\n");
		sb.append(bundle.getString("Alertmail.body4")+":\t"+prfdesc+"\n");
		sb.append(bundle.getString("Severity")+"         :\t"+subj+"\n");
		if(devType == AlertConstants.INTERFACES){
			sb.append(bundle.getString("Alertmail.body5")+"      :\t"+routername+"\n");
		    sb.append(bundle.getString("InterfaceName")+"   :\t"+intfcnam+"\n");
		}else if(devType == AlertConstants.IP_GROUPS){
	   		sb.append ("IpGroup Name   :\t"+ipgroupname+"\n");
		} else {
			sb.append ("InterfaceGroup Name   :\t"+bussName+"\n");
		}
		
		
                SimpleDateFormat todisp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                todisp.setTimeZone(TimeZone.getTimeZone(ac.getTimeZone()));
		sb.append(bundle.getString("Time")+"             :\t"+todisp.format(tim)+"\n");

	    sb.append(bundle.getString("Criteria")+"         :\t");
	    
	    // Unlike prepareMessageBody, no alertTzone entry is added to this map.
	    map.put("minut",minUtil);
	    map.put("apn",prfnam);
	    map.put("apd",prfdesc);
	    map.put("se",subj);
	    map.put("dn",routername);
	    map.put("in",intfcnam);
	    map.put("time",todisp.format(tim));
	    map.put("ipgn",ipgroupname);
	    map.put("bussn",bussName);
	    sb.append("\n");

			sb.append(bundle.getString("Alertmail.body9")+"        :\t"+
		     bundle.getString("Alertmail.body10")+" "+th.getThresholdValue());
        if (ac.getTrafficParam() == AlertConstants.TRAFFIC_UTILIZATION) {

            sb.append("%  ");
        } else if (ac.getTrafficParam() == AlertConstants.TRAFFIC_SPEED) {

            sb.append("Mbps  ");
        } else if (ac.getTrafficParam() == AlertConstants.TRAFFIC_VOLUME) {

            sb.append("MB  ");
        } else if (ac.getTrafficParam() == AlertConstants.TRAFFIC_PACKET) {

            sb.append("packets ");
        }
        sb.append(th.getThresholdCount() + " " + bundle.getString("Alertmail.body11") + " " + th.getTimePeriod() + " " + bundle.getString("minutes") + ".\n ");
        String thresh = bundle.getString("Alertmail.body10") + " " + th.getThresholdValue() + "" + (String) map.get("suffix") + "" + th.getThresholdCount() + " " + bundle.getString("Alertmail.body11") + " " + th.getTimePeriod() + " " + bundle.getString("minutes") + "<br>";
	    map.put("thres",thresh);
			sb.append("\n***************************************************************************************");

		sb.append("\n\n"+bundle.getString("Testmail.body2")+" \n \n" +
	       		"---------------------------------\n"+
	       		" NetFlow Analyzer");
	       		
	    alertMapping.put("$profileName$", prfnam);
        alertMapping.put("$deviceName$", routername);
        alertMapping.put("$interfaceName$", intfcnam);
        alertMapping.put("$ipGroup$", ipgroupname);
        alertMapping.put("$interfaceGroup$", bussName);
        alertMapping.put("$direction$", map.get("cr"));
        alertMapping.put("$criteria$", emailSubjectCriteria);
        alertMapping.put("$time$", todisp.format(tim));
        alertMapping.put("$traffic$", map.get("traffparam"));
        alertMapping.put("$threshold$", thresh.replace("<br>", ""));
        alertMapping.put("$severity$", subj);
        alertMapping.put("$usage$", minUtil);
        nfLogger.log(Level.FINER, "AlertEmailSubject--> Alert Keys & values: "+alertMapping.toString());
        
        // Keys are the $name$ placeholders; values can be null, String, or the Float usage value.
        return alertMapping;

	   }
/**
 * Sends the link down / link up / flow stopped / flow started mail for an interface.
 * The interface is identified using 'downID'. 'mailID' will be the mail ID 
 * to which the mail has to be send.
 * @param downID ID of the interface whose state is changed.
 * @param mailID Mail ID to which the mail has to be send.
 */
	public boolean sendDownAlert(Integer downID,String mailID,String upDown,String ldalertSub){
		// The interface lookup runs directly in this try, so a database failure aborts the whole
		// mail and returns false.
		try {
			HashMap map = new HashMap();
			String returnString = "";

			// get the interface name using the interface ID.
			String routername = null;
            String intfcnam = null;
            String msgType = null;
           
              Column rIDColumn = new Column("NetFlow_Router", "ROUTER_ID");
              Column routerDisplayNameCol = new Column("NetFlow_Router", "ROUTER_DISPLAYNAME");
              Column intrfcID = new Column("NetFlow_Interface", "INTERFACE_ID");
              Column intrfcRoutid = new Column("NetFlow_Interface", "ROUTER_ID");
              Column intrfcname = new Column("NetFlow_Interface", "LINK_NAME");

              Criteria joincrit = new Criteria(rIDColumn, intrfcRoutid, 0);
              // A null downID throws here and the method returns false.
              Criteria intrcrit = new Criteria(intrfcID, new Integer(downID.intValue()), 0);
              Criteria bothcrit = joincrit.and(intrcrit);

              Table netflowRouterTable = new Table("NetFlow_Router");
              Table intrfcTable = new Table("NetFlow_Interface");
              Join routintr = new Join("NetFlow_Router", "NetFlow_Interface", bothcrit, 2);

             SelectQueryImpl selectRProps =
                           new SelectQueryImpl(netflowRouterTable);
             selectRProps.addJoin(routintr);

             selectRProps.addSelectColumn(rIDColumn);
             selectRProps.addSelectColumn(routerDisplayNameCol);
             selectRProps.addSelectColumn(intrfcID);
             selectRProps.addSelectColumn(intrfcRoutid);
             selectRProps.addSelectColumn(intrfcname);

            DataObject dObject = NetFlowPersistenceRemote.getPersistence().get(selectRProps);
             nfLogger.finest("Query for Router name : "+selectRProps);
              // The names feed both the HTML template map and the event text sent below.
              routername = (String)dObject.getFirstValue("NetFlow_Router","ROUTER_DISPLAYNAME");
              intfcnam = (String)dObject.getFirstValue("NetFlow_Interface","LINK_NAME");

			 // Get system properties
		   Properties props = System.getProperties();

		   // Setup mail server
		   if(mailhost!= null){
		     	  props.put("mail.smtp.host", mailhost);
		   }
		   if(mailport!=0){
		   	      props.put("mail.smtp.port", String.valueOf(mailport));
		   }
 		   Authenticator smtpAuth = null;
		   if (user != null && user.length() > 0) {
		       // Create security settings
		       props.put("mail.smtp.auth", "true");
		       smtpAuth = new SMTPAuthenticator(user, password);
		   }
		   
		   // Uses the stored encryption mode; a null tls value throws and the method returns
		   // false.
		   getSSLTLSProperty(props,tls,String.valueOf(mailport));
		   
		   Session session = Session.getInstance(props,smtpAuth);

		   if(debug){
					session.setDebug(true);
		   }
		   // Create the message
		   MimeMessage msg = new MimeMessage(session);

		 // Set the from address
		   if (from != null) {
				 // Same sender rule as the threshold mail: the stored from address, or the session
				 // default when it is null.
				 msg.setFrom(new InternetAddress(from));
				} else {
				msg.setFrom();
		   }
		   // Set recipients
		       msg.setRecipients(Message.RecipientType.TO,
		             InternetAddress.parse(mailID, false));
   	       // Set cc address
		   if (cc != null) {
		           msg.setRecipients(Message.RecipientType.CC,
		                 InternetAddress.parse(cc, false));
		    }
// Set bcc address.
		   if (bcc != null) {
		           msg.setRecipients(Message.RecipientType.BCC,
		                 InternetAddress.parse(bcc, false));
		    }
// Writes a plain-text body and returns a subject like "<label>(router-interface)"; that method
// catches its own failures, so a partial subject can come back.
String LDalertsubject = prepareLDAlertMessageBody(msg, downID,upDown,ldalertSub);

			msg.setHeader("X-Mailer", mailer);
		  // The subject is set again in each branch below and once more after them; the last call
		  // wins, so the subject built by prepareLDAlertMessageBody is what is sent.
		  msg.setSubject(LDalertsubject,defaultCharset);
		  String eventMsg = "";
		  // Defaults describe a link-down event with severity 2; the branches below change them.
		  // Example: downID 12 gives entity "12_NFA Link Down", and "noflows" changes it to
		  // "12_NFA Flow".
		  String alarmCode = "Netflow Link Down";
		  String entity =  downID + "_NFA Link Down";
		  int eventSeverity = 2;
		  // A null ldalertSub throws NullPointerException here and the method returns false.
		  if(ldalertSub.equalsIgnoreCase("linkdown")){
		  	msg.setSubject(bundle.getString("LDAlertmail.sub1"),defaultCharset);
		  	msgType = bundle.getString("LDAlertmail.infm1");
		  	eventMsg =  "Interface " + intfcnam + " Link is down in Netflow plugin";
		  } else if(ldalertSub.equalsIgnoreCase("linkup")){		  	
		  	msg.setSubject(bundle.getString("LDAlertmail.sub2"),defaultCharset);
		  	msgType = bundle.getString("LDAlertmail.infm2");
		  	eventMsg = "interface " + intfcnam + " Link came up in Netflow plugin";
		  	alarmCode = "Netflow Link UP";
		  	eventSeverity = 5;
		  }
		  else if(ldalertSub.equalsIgnoreCase("noflows")){	
		  	msg.setSubject(bundle.getString("LDAlertmail.sub3"),defaultCharset);
		  	msgType = bundle.getString("LDAlertmail.infm3");
		  	eventMsg = "The interface " + intfcnam + " is not receiving any flow for the past 15 minutes in Netflow plugin";
		  	alarmCode = "NFA Flow Stopped";
		  	entity = downID + "_NFA Flow";
		  } 
		  else{
		  	msg.setSubject(bundle.getString("LDAlertmail.sub4"), defaultCharset);
		  	msgType = bundle.getString("LDAlertmail.infm4");
		  	eventMsg = "The interface " + intfcnam + " is now receiving flows in Netflow plugin";
		  	alarmCode = "NFA Flow Started";
		  	entity = downID + "_NFA Flow";
		  	eventSeverity = 5;
		  }
		  msg.setSubject(LDalertsubject,defaultCharset);

		  msg.setSentDate(new Date());

			// Keys read by the LINK_DOWNALERT_MAIL template.
			map.put("message",msgType);
			map.put("device",routername);
			map.put("interface",intfcnam);

			// The event is forwarded before the mail is sent, so it goes out even when SMTP later
			// fails.
			if (NfToOpManPortUpdate.getInstance().isOpManagerInstalled()) {
			    AlertGroupManager.getSingletonInstance().sendEventToOPM(routername, eventMsg, eventSeverity, alarmCode, entity); 			
			}
			
			returnString = HTMLFileReader.getMailContent(HTMLFileReader.LINK_DOWNALERT_MAIL,map);

			MimeBodyPart messageBodyPart = new MimeBodyPart();
       		messageBodyPart.setContent(returnString, "text/html;charset=utf-8");
			// create the Multipart and add its parts to it.
			Multipart multipart = new MimeMultipart();
       		multipart.addBodyPart(messageBodyPart);
			// Replaces the plain text written by prepareLDAlertMessageBody with the HTML template.
			msg.setContent(multipart);

		   Transport trans = session.getTransport("smtp");
		   // A non-null user, even an empty one, connects explicitly with the stored credentials.
		   if (user != null) {
		       try {
		           if (!trans.isConnected()) {
		        	   trans.connect(mailhost, user, password);
		           }
		           trans.sendMessage(msg, msg.getAllRecipients());
		       } finally {
		    	   trans.close();
		       }
		   } else {
		       Transport.send(msg);
		   }

		    nfLogger.log(Level.FINEST,"Mail was sent successfully.");
		    // True only when the send call returned.
		    return true;
	   } catch (Exception ee) {
	      ee.printStackTrace();
	      System.out.println("Error error error sending Mail: " + ee.getMessage());
	      // Every failure, lookup or SMTP, ends here with false.
	      return false;
	   }
   }
/**
 * Prepares the body text for sending Link Down / Up alert mail.
 * @param msg MimeMessage object
 * @param interfaceId Interface ID which changes its state
 * @param upDown not used
 * @param ldalertSub "linkdown", "linkup", "noflows", or any other value for flows started.
 * @return The coresponding subject.
 * @throws MessagingException
 * @throws IOException
 */	
public String prepareLDAlertMessageBody(MimeMessage msg,Integer interfaceId,String upDown,String ldalertSub) throws MessagingException, IOException {
		// The subject buffer is returned whatever happens below, so a failure can leave just the
		// label or an empty string.
		StringBuffer LDalertsubject = new StringBuffer();
		try {
			
           StringBuffer sb = new StringBuffer();
		   String tempRoutername = "router";
		   String routername = null;
           String intfcnam = null;
           sb.append(bundle.getString("Alertmail.body1")+"\n");
		   sb.append("\n***************************************************************************************");
		   sb.append("\n\n"+bundle.getString("Alertmail.body2")+"          :\t");
		   sb.append(bundle.getString("mails.content1"));
		   sb.append(" ");
		   // A null ldalertSub throws NullPointerException, caught by the outer catch, and an
		   // empty subject is returned.
		   if(ldalertSub.equalsIgnoreCase("linkdown")){
		   	LDalertsubject.append(bundle.getString("LDAlertmail.sub1"));
		   	sb.append(bundle.getString("LDAlertmail.infm1"));
		   } else if(ldalertSub.equalsIgnoreCase("linkup")){		  	
		  	LDalertsubject.append(bundle.getString("LDAlertmail.sub2"));
		  	sb.append(bundle.getString("LDAlertmail.infm2"));
		   }
		  else if(ldalertSub.equalsIgnoreCase("noflows")){	
		  	LDalertsubject.append(bundle.getString("LDAlertmail.sub3"));
		  	sb.append(bundle.getString("LDAlertmail.infm3"));
		  } 
		  else{
		  	LDalertsubject.append(bundle.getString("LDAlertmail.sub4"));
		  	sb.append(bundle.getString("LDAlertmail.infm4"));
		  }
		  	
		  // A failed lookup leaves the router and interface out of both the body and the subject,
		  // but the footer and text are still written.
		  try {
				 Column rIDColumn = new Column("NetFlow_Router", "ROUTER_ID");
              Column routerDisplayNameCol = new Column("NetFlow_Router", "ROUTER_DISPLAYNAME");
              Column intrfcID = new Column("NetFlow_Interface", "INTERFACE_ID");
              Column intrfcRoutid = new Column("NetFlow_Interface", "ROUTER_ID");
              Column intrfcname = new Column("NetFlow_Interface", "LINK_NAME");

              Criteria joincrit = new Criteria(rIDColumn, intrfcRoutid, 0);
              Criteria intrcrit = new Criteria(intrfcID, new Integer(interfaceId.intValue()), 0);
              Criteria bothcrit = joincrit.and(intrcrit);


              Table netflowRouterTable = new Table("NetFlow_Router");
              Table intrfcTable = new Table("NetFlow_Interface");
              Join routintr = new Join("NetFlow_Router", "NetFlow_Interface", bothcrit, 2);

             SelectQueryImpl selectRProps =
                           new SelectQueryImpl(netflowRouterTable);
             selectRProps.addJoin(routintr);

             selectRProps.addSelectColumn(rIDColumn);
             selectRProps.addSelectColumn(routerDisplayNameCol);
             selectRProps.addSelectColumn(intrfcID);
             selectRProps.addSelectColumn(intrfcRoutid);
             selectRProps.addSelectColumn(intrfcname);

            DataObject dObject = NetFlowPersistenceRemote.getPersistence().get(selectRProps);
             nfLogger.finest("Query for Router name : "+selectRProps);
              routername = (String)dObject.getFirstValue("NetFlow_Router","ROUTER_DISPLAYNAME");
              intfcnam = (String)dObject.getFirstValue("NetFlow_Interface","LINK_NAME");
		 sb.append("\n"+bundle.getString("Alertmail.body5")+"      :\t"+routername+"\n");
         sb.append(bundle.getString("InterfaceName")+"   :\t"+intfcnam);
		// Example: router "R1" and interface "eth0" append "(R1-eth0)" to the subject label.
		LDalertsubject.append("(");
		LDalertsubject.append(routername);
		LDalertsubject.append("-");
		LDalertsubject.append(intfcnam);
		LDalertsubject.append(")");
		   }catch(Exception ee){
		   ee.printStackTrace();
		   }
		  sb.append("\n\n***************************************************************************************");
		  sb.append("\n\n"+bundle.getString("Testmail.body2")+" \n \n" +
		  			bundle.getString("Schedulemail.body10")+
		  			"\nNetFlow Analyzer ");
		  // The text is written even when the lookup failed, without the names.
		  msg.setText(sb.toString(),defaultCharset);
		  } catch (Exception ee) {
		  	// When this catch runs, msg may have no text and the subject is whatever was appended
		  	// so far.
		  	System.out.println("Error from preparealertsending Mail: " + ee.getMessage());
		}
	return LDalertsubject.toString();
   }
/**
 * Sends mail to user when the freespace getting low. 
 * This  function will call sendFreespaceMail(value, mailID, type) with
 * the type = "".
 * @param mailID Mail ID to which the mail has to be send.
 */
	public boolean sendFreespaceMail(int value, String mailID){
		// An empty type selects the free-space branch in the three-argument method.
		return sendFreespaceMail(value, mailID ,"");
	}
	/**
	 * Sends the free space, AMS or renewal mail.
	 * Type has string which can be either "" or "ams" or "renew".
	 * "ams" sends the AMS mail, "renew" sends the renewal mail,
	 * any other value sends the mail saying that the free space is getting low.
	 * @param value Freespace value (in percent)
	 * @param mailID Mail ID to which the mail has to be send.
	 * @param type String which can be "", "ams" or "renew".
	 */
public boolean sendFreespaceMail(int value, String mailID,String type){
		// Every failure, including a null type, ends in the catch and returns false.
		try {
			   // Get the body for the mail saying free space value.
			   String returnString = "";
			   HashMap map = new HashMap();

			 // Get system properties
			   Properties props = System.getProperties();
			   // Setup mail server
			   if(mailhost!= null){
			   		props.put("mail.smtp.host", mailhost);
			   }
			   if(mailport!=0){
			   		props.put("mail.smtp.port", String.valueOf(mailport));
			   }
			   Authenticator smtpAuth = null;
			   if (user != null && user.length() > 0) {
				       // Create security settings
				       props.put("mail.smtp.auth", "true");
				       smtpAuth = new SMTPAuthenticator(user, password);
			   }

			   getSSLTLSProperty(props,tls,String.valueOf(mailport));
			   
			   Session session = Session.getInstance(props,smtpAuth);

				  if(debug){
					  session.setDebug(true);
				  }

				   // Create the message
				   MimeMessage msg = new MimeMessage(session);

				  // Set the from address
				   if (from != null) {
				       msg.setFrom(new InternetAddress(from));
				   } else {
				       msg.setFrom();
				   }
				   // Set recipients
				       msg.setRecipients(Message.RecipientType.TO,
				             InternetAddress.parse(mailID, false));
				       // Set cc
				   if (cc != null) {
				           msg.setRecipients(Message.RecipientType.CC,
				                 InternetAddress.parse(cc, false));
				    }
				  // set bcc
				   if (bcc != null) {
				           msg.setRecipients(Message.RecipientType.BCC,
				                 InternetAddress.parse(bcc, false));
				        }
				  String freespaceMailsubject = "";
				  // A null type throws NullPointerException here and the method returns false.
				  if(type.equalsIgnoreCase("ams")){
				    // For "ams" the subject and a plain-text body come from
				    // prepareAmsMailMessageBody; "renew" takes only a subject from the bundle,
				    // with a trailing space; every other type gets the free-space text and
				    // subject.
				    freespaceMailsubject = prepareAmsMailMessageBody(msg);
				  }else if(type.equalsIgnoreCase("renew")){				  
				   	StringBuffer subj = new StringBuffer();
					subj.append(bundle.getString("mails.renew3"));
					subj.append(" ");
					freespaceMailsubject = subj.toString();
				  }else{				  	
				   freespaceMailsubject = preparefreespaceMailMessageBody(msg, value);
				  }
				  msg.setHeader("X-Mailer", mailer);
			      // The subject is encoded with the default UTF-8 charset.
			      msg.setSubject(freespaceMailsubject,defaultCharset);
			      msg.setSentDate(new Date());
				 // The percentage is stored for every type, although only the free-space template
				 // is built around it.
				 map.put("val",value);
				 if(type.equalsIgnoreCase("ams")){
				 	// License holder, company and interface count come from the license and
				 	// interface singletons.
				 	map.put("custname",Wield.getInstance().getUserName());
					map.put("compnyname",Wield.getInstance().getCompanyName());
					map.put("intfs",IfInfo.getIfInfoInstance().getInterfaceCount());
					map.put("Licensedto",bundle.getString("editions.Licensedto"));
					map.put("CompanyName",bundle.getString("editions.CompanyName"));
					map.put("NoOfInt",bundle.getString("NoofInterfaces"));
					map.put("Amsmsg1",bundle.getString("mails.ams1"));
					map.put("Amsmsg2",bundle.getString("mails.ams2"));
					map.put("Amsmsg3",bundle.getString("mails.ams3"));
					returnString = HTMLFileReader.getMailContent(HTMLFileReader.amsMail,map);	
				}else if(type.equalsIgnoreCase("renew")){
				 	map.put("custname",Wield.getInstance().getUserName());
					map.put("compnyname",Wield.getInstance().getCompanyName());
					map.put("intfs",IfInfo.getIfInfoInstance().getInterfaceCount());
					map.put("Licensedto",bundle.getString("editions.Licensedto"));
					map.put("CompanyName",bundle.getString("editions.CompanyName"));
					map.put("NoOfInt",bundle.getString("NoofInterfaces"));
					// The renewal mail reuses the AMS template and swaps its first and third
					// message texts for renewal texts.
					map.put("Amsmsg1",bundle.getString("mails.renew1"));
					map.put("Amsmsg2",bundle.getString("mails.ams2"));
					map.put("Amsmsg3",bundle.getString("mails.renew2"));
					returnString = HTMLFileReader.getMailContent(HTMLFileReader.amsMail,map);	
				}else{				
					returnString = HTMLFileReader.getMailContent(HTMLFileReader.FREESPACE_MAIL,map);
				}			  		  	
      		    MimeBodyPart messageBodyPart = new MimeBodyPart();
				messageBodyPart.setContent(returnString, "text/html;charset=utf-8");
				// create the Multipart and add its parts to it
				Multipart multipart = new MimeMultipart();
				multipart.addBodyPart(messageBodyPart);
				// Replaces any plain text written by the prepare methods with the HTML template.
				msg.setContent(multipart);

			// send the thing off
				   Transport trans = session.getTransport("smtp");
				   // A non-null user, even an empty one, connects explicitly with the stored
				   // credentials.
				   if (user != null) {
					   try {
						   if (!trans.isConnected()) {
							   trans.connect(mailhost, user, password);
						   }
						   trans.sendMessage(msg, msg.getAllRecipients());
					   } finally {
						trans.close();
					   }
				   } else {
					   Transport.send(msg);
				   }

				nfLogger.log(Level.FINEST,"Mail was sent successfully.");
				return true;
			   } catch (Exception ee) {
			      ee.printStackTrace();
			      System.out.println("Error error  sending free space mail: " + ee.getMessage());
			      // Errors are printed and reported as false.
			      return false;
			   }
		}

/**
 *according to the value the free space mail was prepared.
 *
 * @param value free space value in percent
 *
 */
	public String preparefreespaceMailMessageBody(MimeMessage msg, int value) {
		// Example: value 15 gives the subject "<content3 text> 15%" and a body line ending in
		// "15%".
		StringBuffer freespaceMailsubject = new StringBuffer();
		try {

           StringBuffer sb = new StringBuffer();
		   sb.append(bundle.getString("Alertmail.body1")+"\n");
		   sb.append("\n***************************************************************************************");
		   sb.append("\n\n"+bundle.getString("Alertmail.body2")+"          :\t");
		   sb.append(bundle.getString("mails.content2"));
		   sb.append(" ");
		   sb.append(value);
		   sb.append("%");
		   sb.append("\n***************************************************************************************");
		   sb.append("\n\n"+bundle.getString("Testmail.body2")+" \n \n" +
		       		bundle.getString("Schedulemail.body10")+
		  		    "\nNetFlow Analyzer ");
		   // The plain text is later replaced by the HTML multipart in sendFreespaceMail.
		   msg.setText(sb.toString(),defaultCharset);
		   freespaceMailsubject.append(bundle.getString("mails.content3"));
		   freespaceMailsubject.append(" ");
		   freespaceMailsubject.append(value);
		   freespaceMailsubject.append("%");
		  } catch (Exception ee) {
		  	// A failure leaves the subject partly built or empty, and it is still returned.
		  	System.out.println("Error from preparefreespace Mail: " + ee.getMessage());
		}
	return freespaceMailsubject.toString();
   }
/**
 *Prepare the AMS mail message.
 *
 *
 */
	public String prepareAmsMailMessageBody(MimeMessage msg) {
		// The subject is the ams4 text followed by a space; on failure it may be empty.
		StringBuffer freespaceMailsubject = new StringBuffer();
		try {

           StringBuffer sb = new StringBuffer();
		   sb.append(bundle.getString("Alertmail.body1")+"\n");
		   sb.append("\n***************************************************************************************");
		   sb.append("\n\n"+bundle.getString("Alertmail.body2")+"          :\t");
		   sb.append(bundle.getString("mails.ams1"));
		   // The three AMS texts are indented with tabs to line up in the plain-text body.
		   sb.append("\n          \t"+bundle.getString("mails.ams2"));
		   sb.append("\n          \t"+bundle.getString("mails.ams3"));
		   sb.append("\n***************************************************************************************");
		   sb.append("\n\n"+bundle.getString("Testmail.body2")+" \n \n" +
		   				bundle.getString("Schedulemail.body10")+
		  		  		"\nNetFlow Analyzer ");
		   msg.setText(sb.toString(),defaultCharset);
		   freespaceMailsubject.append(bundle.getString("mails.ams4"));
		   freespaceMailsubject.append(" ");
		  } catch (Exception ee) {
		  	System.out.println("Error from preparefreespace Mail: " + ee.getMessage());
		}

	return freespaceMailsubject.toString();
   }
   /**
    * Sends a ready HTML report whose images travel as inline parts of a multipart/related body,
    * each with a Content-ID the HTML can reference as cid:name; returns true on success and false
    * on any failure, including a missing mail host.
    */
   public boolean sendMailHtml(String finalBody,HttpSession sess,String mailto,String subject,Vector statVect,Vector dynVect){
      	   try {
		    // Chooses which header logo image is attached below.
		    boolean fromOpm = NfToOpManPortUpdate.getInstance().isOpManagerInstalled();
			// Get system properties
		   Properties props = System.getProperties();

		   // Setup mail server
		     if(mailhost==null || mailhost.equalsIgnoreCase("")) {
				 // With no host configured the method fails at once and returns false through the
				 // catch.
				 throw new Exception("Please Configure MailServerSettings");
			     }
		     
				props.put("mail.smtp.host", mailhost);
				if(mailport!=0){
				props.put("mail.smtp.port", String.valueOf(mailport));
			        }
				Authenticator smtpAuth = null;
				if(user!=null && user.length()>0){
					props.put("mail.smtp.auth", "true");
					smtpAuth = new SMTPAuthenticator(user, password);
				}
				
				getSSLTLSProperty(props,tls,String.valueOf(mailport));
				
				Session session = Session.getInstance(props,smtpAuth);

				MimeMessage mimeMessage = new MimeMessage(session);
				// The stored sender is used directly, with no fallback to the session default.
				mimeMessage.setFrom(new InternetAddress(from));

				mimeMessage.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailto,false));
				mimeMessage.setSubject(subject,defaultCharset);

				Multipart multipart=new MimeMultipart("related");

				BodyPart htmlpart = new MimeBodyPart();
				htmlpart.setContent(finalBody, "text/html;charset=utf-8");
				multipart.addBodyPart(htmlpart);
				// Static image names containing "GeneratePieServlet" are skipped, as are names
				// that resolve outside the images folder; for example "../conf/x" fails
				// isInsideFolder.
				for (int i=0;i<statVect.size();i++){
					String imageName = (String)statVect.get(i);
                    if(imageName.indexOf("GeneratePieServlet") == -1
                            && isInsideFolder(System.getProperty("server.home")+"/webapps/netflow/images/", imageName)) {
                        htmlpart = new MimeBodyPart();
                        DataSource src = new FileDataSource(System.getProperty("server.home")+"/webapps/netflow/images/"+imageName);
                        htmlpart.setDataHandler(new DataHandler(src));
                        htmlpart.setFileName(imageName);
                        htmlpart.setHeader("Content-Type", "image/jpeg");
                        // The angle brackets form the Content-ID, so the HTML reference for
                        // "a.gif" is cid:a.gif.
                        htmlpart.setHeader("Content-ID","<"+imageName+">");
                        BodyPart part=htmlpart;
                        htmlpart.setDisposition("inline");
                        multipart.addBodyPart(htmlpart);
                    }
				}
				// One of two header logos is always attached, chosen by whether the integration is
				// installed.
				if (fromOpm) {
				    htmlpart = new MimeBodyPart();
				    DataSource src = new FileDataSource(System.getProperty("server.home")+"/webapps/netflow/images/headerlogoplugin.gif");
				    htmlpart.setDataHandler(new DataHandler(src));
				    htmlpart.setFileName("headerlogoplugin.gif");
				    htmlpart.setHeader("Content-Type", "image/jpeg");
				    htmlpart.setHeader("Content-ID","<headerlogoplugin.gif>");
				    BodyPart part=htmlpart;
				    htmlpart.setDisposition("inline");
				    multipart.addBodyPart(htmlpart);
				} else {
				    htmlpart = new MimeBodyPart();
				    DataSource src = new FileDataSource(System.getProperty("server.home")+"/webapps/netflow/images/headerlogo.gif");
				    htmlpart.setDataHandler(new DataHandler(src));
				    htmlpart.setFileName("headerlogo.gif");
				    htmlpart.setHeader("Content-Type", "image/jpeg");
				    htmlpart.setHeader("Content-ID","<headerlogo.gif>");
				    BodyPart part=htmlpart;
				    htmlpart.setDisposition("inline");
				    multipart.addBodyPart(htmlpart);
				}
				// The header background and right-side images are attached to every report.
				htmlpart = new MimeBodyPart();
				DataSource src1 = new FileDataSource(System.getProperty("server.home")+"/webapps/netflow/images/headerbg.gif");
				htmlpart.setDataHandler(new DataHandler(src1));
				htmlpart.setFileName("headerbg.gif");
				htmlpart.setHeader("Content-Type", "image/jpeg");
				htmlpart.setHeader("Content-ID","<headerbg.gif>");
				BodyPart part=htmlpart;
				htmlpart.setDisposition("inline");
				multipart.addBodyPart(htmlpart);

				htmlpart = new MimeBodyPart();
				DataSource src2 = new FileDataSource(System.getProperty("server.home")+"/webapps/netflow/images/headerright.gif");
				htmlpart.setDataHandler(new DataHandler(src2));
				htmlpart.setFileName("headerright.gif");
				htmlpart.setHeader("Content-Type", "image/jpeg");
				htmlpart.setHeader("Content-ID","<headerright.gif>");
				BodyPart part1=htmlpart;
				htmlpart.setDisposition("inline");
				multipart.addBodyPart(htmlpart);

				// Dynamic graph names come from the temp directory as PNG images; null, empty or
				// "undefined" names are skipped.
				for(int k=0;k<dynVect.size();k++){
					String graphName1 = (String)dynVect.get(k);
					if(graphName1==null||graphName1.equals("")||graphName1.equals("undefined")) continue;
					// Names that would resolve outside the temp directory are skipped.
					if(!isInsideFolder(System.getProperty("java.io.tmpdir"), graphName1)) continue;
					htmlpart = new MimeBodyPart();
					DataSource src10= new FileDataSource(System.getProperty("java.io.tmpdir")+File.separator+graphName1);
					htmlpart.setDataHandler(new DataHandler(src10));
					htmlpart.setFileName(graphName1);
					htmlpart.setHeader("Content-Type", "image/png");
					htmlpart.setHeader("Content-ID","<"+graphName1+">");

					BodyPart part2=htmlpart;
					htmlpart.setDisposition("inline");
					multipart.addBodyPart(htmlpart);
				}

				mimeMessage.setContent(multipart);
				Transport trans = session.getTransport("smtp");
			   
                               // With a user set, connect and send run only when the transport is
                               // not connected, which holds for a freshly obtained one; without a
                               // user the static send is used.
                               if(user!=null ) {
                               if(!trans.isConnected()) {
                                  try {
                                  trans.connect(mailhost, user, password);
                                   trans.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
                                  trans.close();
                                  } finally {trans.close();}
                                } } else Transport.send(mimeMessage);
			   // A file named Mailsource.html in the working directory is removed after the send.
			   File file = new File("Mailsource.html");
			   boolean isFile = file.exists();
                           if(isFile)  file.delete();
			return true;
			   } catch(Exception ee) {ee.printStackTrace();
			      System.out.println("Error error error sending Mail: " + ee.getMessage());
			      return false;	        }
   }

   /**
    * Compares canonical paths, which resolve ".." and symbolic links, so a name cannot climb out
    * of baseDir. The separator is appended so base "/a/images" does not accept "/a/images2/x". A
    * null baseDir becomes the relative path "null".
    */
   private static boolean isInsideFolder(String baseDir, String name) throws IOException {
       File base = new File(String.valueOf(baseDir)).getCanonicalFile();
       File target = new File(base, name).getCanonicalFile();
       String basePath = base.getPath();
       if (!basePath.endsWith(File.separator)) {
           basePath = basePath + File.separator;
       }
       // A name equal to the base itself fails, since the canonical target then lacks the trailing
       // separator.
       return target.getPath().startsWith(basePath);
   }

   /**
    * loads the Proxy server settings.
    */
   public void loadProxySettings(){
	   
	   // The properties file is server.home/conf/netflow/nfa.properties; if server.home is unset
	   // the path starts with "null".
	   String nfaProp = System.getProperty("server.home") +
		  File.separator + "conf" +
		  File.separator + "netflow" +
		  File.separator+"nfa.properties";
	   // A missing or unreadable file is printed and no proxy settings are passed on.
	   try{
		    File propFile = new File(nfaProp);
		    Properties p = new Properties();
		    FileInputStream fis = new FileInputStream(propFile);
		    try {
		        p.load(fis);
		    } finally {
		        // The stream is closed in finally so a load failure does not leave the file open.
		        fis.close();
		    }
		    // The whole properties set is handed over; which keys are read is decided in
		    // NFAEEUtil.
		    NFAEEUtil.getInstance().setProxyForColl(p);
		    
	   }catch(Exception ee){
		   ee.printStackTrace();
	   }
   }
   /**
    * send mail for download Evaluation licenese.
    *
    * @param toMail toMailId
    * @param fromMail from mailId
    * @param fromName sender name
    * @param buildNo Build Number
    * @param licenseNeeded type of license needed
    */
public String sendBlogMail(String toMail,String fromMail,String fromName, String buildNo,String licenseNeeded) {
		
		// Returns the localized thank-you text on success or an "Error sending Mail" text with the
		// exception message on failure.
		String message = "";
		
		try {

			nfLogger.log(Level.FINEST,
				 "mailID="+toMail+
					"mailHost="+mailhost+
					"Port="+mailport+
					"user="+user+
					"password=****");

			// Get system properties
			Properties props = System.getProperties();			
			Authenticator smtpAuth = null;
			 // Setup mail server
			   if(mailhost!= null){
			   props.put("mail.smtp.host", mailhost);
			   }
			   if(mailport!=0){
			   props.put("mail.smtp.port", String.valueOf(mailport));
			   }

			   // Login is set up only for a non-empty user name, as in the other send methods.
			   if (user != null && user.length() > 0) {
				   smtpAuth =  new SMTPAuthenticator(user, password);
				   // Create security settings
				   props.put("mail.smtp.auth", "true");

			   }

			   getSSLTLSProperty(props,tls,String.valueOf(mailport));

			 // get the session related to specified properties.

			   Session session = Session.getInstance(props,smtpAuth);

			   if(debug){
				  session.setDebug(true);
			   }

			   // Create the message
			   MimeMessage msg = new MimeMessage(session);

			  // Set the from address
				if (fromMail!= null && !fromMail.trim().equals("")) {
					// The caller's address is the sender; a blank one falls back to the session
					// default.
					msg.setFrom(new InternetAddress(fromMail));
				} else {
					msg.setFrom();
				}

			// Set recipients

			       msg.setRecipients(Message.RecipientType.TO,
			             InternetAddress.parse(toMail, false));

			  // Set header
					msg.setHeader("X-Mailer", mailer);
					msg.setSentDate(new Date());
					// The subject is fixed English text, not from the bundle.
					msg.setSubject("Evaluation License Needed",defaultCharset);
					StringBuffer sb = new StringBuffer();
					// The body is a small HTML table holding the caller's name, address, build
					// number and license request.
					sb.append("<table cellpadding='2' cellspacing='0' border='0' width='100%' style='background-color:#eff6fc'>");
					sb.append("<tr><td height='26'><b>Name : </b>"+fromName+"</td></tr>");
					sb.append("<tr><td height='26'><b>EMail Id </b>: "+fromMail+"</td></tr>");
					sb.append("<tr><td height='26'><b>Build Number </b>: "+buildNo+"</td></tr>");
					sb.append("<tr><td height='26'><b>License needed for </b>: "+licenseNeeded+"</td></tr>");
					sb.append("</table>");
					String returnString = sb.toString();
					MimeBodyPart messageBodyPart = new MimeBodyPart();
					messageBodyPart.setContent(returnString, "text/html;charset=utf-8");
					Multipart multipart = new MimeMultipart();
					multipart.addBodyPart(messageBodyPart);
					msg.setContent(multipart);

					// send the thing off
					   Transport trans = session.getTransport("smtp");
					   // A non-null user, even an empty one, connects explicitly with the stored
					   // credentials.
					   if (user != null) {
					       try {
					           if (!trans.isConnected()) {
					        	   trans.connect(mailhost, user, password);
					           }
					           trans.sendMessage(msg, msg.getAllRecipients());
					       } finally {
					    	   trans.close();
					       }
					   } else {
					       Transport.send(msg);
					   }

			nfLogger.log(Level.FINEST,"Mail was sent successfully.");
			// Reached only after the send returned.
			message = bundle.getString("editions.thankMess");
		} catch (Exception ee) {
			     System.out.println("Error sending Mail: " + ee.getMessage());
			message = "Error sending Mail: " + ee.getMessage();
		}
		return message;
	}
/**
 * Replaces the $key$ placeholders of the subject with the alert values.
 */
private String decodeAlertEmail(String message, Map alertValues){
    StringBuffer decodedMessage = new StringBuffer();
    // A null or empty template returns "".
    if(message !=null && message.length() > 0) {
        // Matches a word between two dollar signs. Example: "Alert $severity$ on $deviceName$"
        // with MAJOR and R1 becomes "Alert MAJOR on R1".
        Pattern subjectPattern = Pattern.compile("\\$\\w+\\$"); 
        Matcher compiledPattern = subjectPattern.matcher(message);
        while(compiledPattern.find()) {
            String entityKey = compiledPattern.group();
            // Keys are scanned in map order and compared case-insensitively, so "$SEVERITY$" also
            // matches; the first equal key is used.
            for(Object alertKey : alertValues.keySet()) {
                nfLogger.log(Level.FINEST, "AlertEmailSubject--> Checking {0} with {1}", new Object[]{entityKey, alertKey});
                if(entityKey.equalsIgnoreCase((String)alertKey)) {
                    Object replaceValue = alertValues.get(alertKey);
                    nfLogger.log(Level.FINEST, "AlertEmailSubject--> Checking SUCCESSFULL and its value is: {0}", replaceValue);
                    if(replaceValue != null) {
                        // quoteReplacement keeps any $ or backslash in the value literal instead
                        // of treating it as a group reference.
                        compiledPattern.appendReplacement(decodedMessage, Matcher.quoteReplacement(replaceValue.toString()));
                    }
                    else {
                        // A key present with a null value prints "Undefined Value"; a placeholder
                        // with no key at all is left as typed, because appendReplacement is not
                        // called for it and appendTail copies it.
                        compiledPattern.appendReplacement(decodedMessage, "Undefined Value");
                    }
                    break;
                }
            } 
        }
        // Copies the text after the last replaced placeholder.
        compiledPattern.appendTail(decodedMessage);
    }
    return decodedMessage.toString(); 
}

   /**
    *send plain mail
    *
    *@param emailAddress
    *@param msgBody message body in String
    *@param severity severity String
    *@param fName file name
    */
   public void sendMail(String emailAddress,String msgBody,String severity,String fName) {
	   // Failures are printed with a stack trace and swallowed; the method returns nothing either
	   // way.
	   try {

		   // Only null triggers the fallback; a null or blank defaultToAddress makes the method
		   // return without sending, while an empty emailAddress is used as given.
		   if(emailAddress == null){
			  if(defaultToAddress != null && !defaultToAddress.trim().equals("")){
					emailAddress = defaultToAddress.trim();
			  }else{
				 return;
			  }
		   }
		   nfLogger.log(Level.FINEST,
			 "mailID="+emailAddress+
				"mailHost="+mailhost+
				"Port="+mailport+
				"user="+user+
				"password=****");

		 // Get system properties
		   Properties props = System.getProperties();

		   // Setup mail server
		   if(mailhost!= null){
		   props.put("mail.smtp.host", mailhost);
		   }
		   if(mailport!=0){
		   props.put("mail.smtp.port", String.valueOf(mailport));
		   }
		   Authenticator smtpAuth = null;
		   // Unlike the threshold sendMail, this path sets mail.smtp.auth to false when no user is
		   // configured, clearing a true value left by an earlier send.
		   if (user != null && user.length() > 0) {
		       // Create security settings
		       props.put("mail.smtp.auth", "true");
		       smtpAuth = new SMTPAuthenticator(user, password);
		   } else {
		 		 // setting mail.smtp.auth to false for SMTP without authentication.
		        props.put("mail.smtp.auth", "false");
		   	}
		   		// Called after the auth key, so encryption keys left by earlier sends are reset
		   		// too.
		   		getSSLTLSProperty(props,tls,String.valueOf(mailport));
		   
		   		Session session = Session.getInstance(props,smtpAuth);

		   if(debug){
			session.setDebug(true);
		   }

		   // Create the message
		   MimeMessage msg = new MimeMessage(session);

		  // Set the from address
		  if (from != null && !from.trim().equals("")) {
			// The trimmed sender is stored back into the field, so later sends use it trimmed as
			// well.
			from = from.trim();
		       msg.setFrom(new InternetAddress(from));
		  } else {
		       msg.setFrom();
		  }

			   // Set recipients
			       msg.setRecipients(Message.RecipientType.TO,
			             InternetAddress.parse(emailAddress, false));

			   // CC and BCC are added only when those fields are set.
			   if (cc != null) {
			           msg.setRecipients(Message.RecipientType.CC,
			                 InternetAddress.parse(cc, false));
			    }

		    if (bcc != null) {
			           msg.setRecipients(Message.RecipientType.BCC,
			                 InternetAddress.parse(bcc, false));
		        }

		      // set subject for message
			    msg.setSubject("["+severity+"] "+subject,defaultCharset);
		      //setting message body
			    msg.setText(msgBody,defaultCharset);

			    // The subject set above is the severity in brackets before the stored subject,
			    // e.g. severity "Critical" gives "[Critical] " and then the subject text.
			    msg.setHeader("X-Mailer", mailer);
		        msg.setSentDate(new Date());
			// send the thing off
		            Transport trans = session.getTransport("smtp");
					   // With a non-empty user the send happens only when the transport is not yet
					   // connected, which holds for a freshly obtained one; the connection is
					   // closed in finally.
					   if (user != null && user.length() > 0) {
						   if(!trans.isConnected()){
						   try{
							 trans.connect(mailhost, user, password);
							 trans.sendMessage(msg, msg.getAllRecipients());
						   }
						   finally{
							   trans.close();
						   }
						   }
					   } else {
					       // Without a user the static send opens and closes its own connection.
					       Transport.send(msg);
					   }


		nfLogger.log(Level.FINEST,"Mail was sent successfully.");

	   } catch (Exception ee) {
	      ee.printStackTrace();
	     }
   }
   
   /**
    * Builds and sends one aggregated-alert mail. Any failure is logged and swallowed, so the
    * caller cannot tell whether the mail went out.
    */
   public void sendAggregatedAlertMail(AggregatedAlertProfile profile, int deviceType, int deviceID, String deviceNameString, long startTime, long alertTime,String emailSubject , double inTraffic, double outTraffic, double inPacket, double outPacket, String outFile, String emailAddress, String criteriaString) {
       try {
           // Uses the shared helpers, so host, login and encryption follow the stored settings
           // exactly as in sendNbaAlert.
           Session session = getMailSession();
           MimeMessage msg = newAlertMessage(session, emailAddress);
           // The body and subject are complete before the transport opens, so a template failure
           // sends nothing.
           prepareMessageBodyForAggregatedAlert(msg, profile, deviceType, deviceID, deviceNameString, startTime, alertTime,emailSubject , inTraffic, outTraffic, inPacket, outPacket, outFile, criteriaString);
           transportMessage(session, msg);
           nfLogger.log(Level.FINEST,"Mail was sent successfully.");
           // The attachment file is deleted only after the mail went out.
           if(outFile != null && !outFile.equals("")) {
               if(new File(outFile).exists()) {
                   // Runs only after a successful send; after a failure the attachment file stays.
                   new File(outFile).delete();
               }
           }
       }
       catch(Exception ee) {
           ee.printStackTrace();
           nfLogger.log(Level.SEVERE,"Error sending Mail: " + ee.getMessage());
       }
   }

   /**
    * Aggregated-alert variant. The subject comes from the emailSubject template, and the body
    * template is picked by device type.
    */
   public void prepareMessageBodyForAggregatedAlert(MimeMessage msg, AggregatedAlertProfile profile, int deviceType, int deviceID, String deviceNameString, long startTime, long alertTime, String emailSubject, double inTraffic, double outTraffic, double inPacket, double outPacket, String outFile, String criteriaString) throws Exception {
       // Index 0 holds the entity's name and index 1 the interface name; a list with fewer than
       // two entries throws IndexOutOfBoundsException when the map is filled below.
       ArrayList deviceDetails=ApiDBUtil.getInstance().getDeviceDetailsList(deviceID, deviceType);
       // Types 10, 12, 11, 13 and 15 get their own labels. Every other device type is labelled as
       // an SSID group.
       String devTypeString = deviceType == AlertConstants.INTERFACES ?  bundle.getString("Interface"):( deviceType == AlertConstants.BUSS?bundle.getString("InterfaceGrp"):deviceType==AlertConstants.IP_GROUPS?bundle.getString("alertProfile.ipGroup"):deviceType==AlertConstants.ACCESSPOINTS?bundle.getString("AccesspointAdded"):deviceType==AlertConstants.ACCESSPOINT_GROUPS?bundle.getString("apGroup"):bundle.getString("ssidGroup"));
       // Any severity that is neither the critical nor the attention value is labelled Trouble.
       String severity =  profile.severity == OpManagerUtil.getInstance().getCriticalSeverity() ? "Critical" : profile.severity == OpManagerUtil.getInstance().getAttentionSeverity() ? "Attention" : "Trouble";
       SimpleDateFormat todisp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
       // Times are shown in the profile's time zone; an unknown ID falls back to GMT.
       todisp.setTimeZone(TimeZone.getTimeZone(profile.timeZone));
       Map alertMapping= new HashMap();
       alertMapping.put("$deviceName$", deviceNameString);
       alertMapping.put("$deviceType$",devTypeString);
       alertMapping.put("$severity$",severity);
       alertMapping.put("$criteria$", criteriaString);
       alertMapping.put("$profileName$", profile.profileName);
       // alertTime and startTime are epoch milliseconds.
       alertMapping.put("$time$",todisp.format(new Date(alertTime)));
       nfLogger.log(Level.FINER,"AlertEmailSubject--> Alert Keys & values: "+alertMapping.toString());

       // Only the six keys above can be replaced; other placeholders remain as typed.
       msg.setSubject(decodeAlertEmail(emailSubject, alertMapping),defaultCharset);
       nfLogger.log(Level.FINE,"AlertEmailSubject--> Message: "+msg.getSubject());

       HashMap map = new HashMap();
       // Traffic and packet counts are formatted with KB/MB or K/M packet units by
       // ReportDetailsUtil.
       map.put("intraff", ReportDetailsUtil.getInstance().getKiloMegaBytes(inTraffic));
       map.put("outtraff", ReportDetailsUtil.getInstance().getKiloMegaBytes(outTraffic));
       map.put("inpack", ReportDetailsUtil.getInstance().getKiloMegaPackets(inPacket));
       map.put("outpack", ReportDetailsUtil.getInstance().getKiloMegaPackets(outPacket));
       map.put("capn", profile.profileName);
       map.put("capd", profile.profileDesc);
       map.put("se", severity);
       // Entry 0 fills every name key, so whichever template is chosen finds its own key set.
       map.put("dn", (String)deviceDetails.get(0));
       map.put("in", (String)deviceDetails.get(1));
       map.put("ipgn", (String)deviceDetails.get(0));
       map.put("bussn", (String)deviceDetails.get(0));
       map.put("ssidGrpName",(String)deviceDetails.get(0));
       map.put("apGrpName",(String)deviceDetails.get(0));
       map.put("time", todisp.format(new Date(alertTime)));
       map.put("sttime", todisp.format(new Date(startTime)));
       map.put("criteria", criteriaString);

       String returnString = null;
       // Device types 10, 12, 11, 13, 15 and 14 use the aggregated-alert templates in that order.
       // Any other type leaves the body null.
       if ( deviceType == AlertConstants.INTERFACES ){
           returnString = HTMLFileReader.getMailContent(HTMLFileReader.aggrIntfMail, map) ;
       }
       else if( deviceType == AlertConstants.BUSS ){
           // Template IDs are consecutive after aggrIntfMail, so each device type uses a fixed
           // offset from it.
           returnString = HTMLFileReader.getMailContent(HTMLFileReader.aggrIntfMail + 1, map) ;
       }
       else if( deviceType == AlertConstants.IP_GROUPS ) {
           returnString = HTMLFileReader.getMailContent(HTMLFileReader.aggrIntfMail + 2, map);
       } else if( deviceType == AlertConstants.ACCESSPOINTS ) {
           returnString = HTMLFileReader.getMailContent(HTMLFileReader.aggrIntfMail + 3, map);
       } else if ( deviceType == AlertConstants.ACCESSPOINT_GROUPS ) {
           returnString = HTMLFileReader.getMailContent(HTMLFileReader.aggrIntfMail + 4, map);
       } else if ( deviceType == AlertConstants.SSID_GROUPS ) {
           returnString = HTMLFileReader.getMailContent(HTMLFileReader.aggrIntfMail + 5, map);
       }
       MimeBodyPart messageBodyPart = new MimeBodyPart();
       messageBodyPart.setContent(returnString, "text/html;charset=utf-8");
       Multipart multipart = new MimeMultipart();
       multipart.addBodyPart(messageBodyPart);
       // The attachment is added only for a non-empty path, and its file name is MIME-encoded in
       // UTF-8.
       if ( (outFile!=null) && (!outFile.equals("")) ) {
           File atf = new File(outFile);
           FileDataSource fds = new FileDataSource(atf);
           DataHandler dh = new DataHandler(fds);
           MimeBodyPart mbpa = new MimeBodyPart();
           mbpa.setDisposition("attachment");
           mbpa.setDataHandler(dh);
           String fname = MimeUtility.encodeText(atf.getName(), "UTF-8", "B");
           mbpa.setFileName(fname);
           multipart.addBodyPart(mbpa);
       }
       // The multipart replaces any earlier content of msg.
       msg.setContent(multipart);
   }

   /**
    * Mails one behaviour-analysis alert. The subject is filled from the map's "profile" entry,
    * which must be a String. Any failure is printed and the mail is not sent.
    */
   public void sendNbaAlert(String emailAddress, HashMap map){
       try {
           Session session = getMailSession();
           MimeMessage msg = newAlertMessage(session, emailAddress);
           // The template is filled from the caller's map as given.
           String returnString = HTMLFileReader.getMailContent(HTMLFileReader.nbaMail, map) ;
           MimeBodyPart messageBodyPart = new MimeBodyPart();
           messageBodyPart.setContent(returnString, "text/html;charset=utf-8");
           Multipart multipart = new MimeMultipart();
           multipart.addBodyPart(messageBodyPart);
           msg.setContent(multipart);
           Object[] val = new Object[1];
           // A "profile" value that is not a String throws ClassCastException, caught below, and
           // nothing is sent.
           val[0] = (String)map.get("profile");
           // The profile name is inserted into the localized subject pattern as its first
           // argument.
           msg.setSubject(NFAI18NUtil.getInstance().getString("Attack_Mail_Subject", val),defaultCharset);
           transportMessage(session, msg);
           nfLogger.log(Level.FINEST,"Mail was sent successfully.");
       }
       catch(Exception ee) {
           ee.printStackTrace();
       }
   }

   /**
    * A mail session on the configured SMTP server, port, login and encryption.
    */
   private Session getMailSession() {
       // Writes into the JVM-wide System properties, so the host, port, auth and encryption keys
       // also reach later sends by methods that do not set them.
       Properties props = System.getProperties();
       if(mailhost!= null){
           props.put("mail.smtp.host", mailhost);
       }
       if(mailport!=0){
           props.put("mail.smtp.port", String.valueOf(mailport));
       }
       Authenticator smtpAuth = null;
       if (user != null && user.length() > 0) {
           props.put("mail.smtp.auth", "true");
           smtpAuth = new SMTPAuthenticator(user, password);
       } else {
           // Setting auth to false clears a true value left by an earlier authenticated send.
           props.put("mail.smtp.auth", "false");
       }
       // Must run after the port key, since the SSL mode copies the port into the socket-factory
       // key.
       getSSLTLSProperty(props,tls,String.valueOf(mailport));
       Session session = Session.getInstance(props,smtpAuth);
       if(debug){
           session.setDebug(true);
       }
       return session;
   }

   /**
    * A message from the configured sender to the comma-separated addresses, with cc, bcc and the
    * mailer header set.
    */
   private MimeMessage newAlertMessage(Session session, String emailAddress) throws MessagingException {
       MimeMessage msg = new MimeMessage(session);
       if (from != null && !from.trim().equals("")) {
           // The sender is trimmed for this message only; the field is not changed.
           msg.setFrom(new InternetAddress(from.trim()));
       } else {
           msg.setFrom();
       }
       // The address string may list several recipients separated by commas; parsing is
       // non-strict.
       msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(emailAddress, false));
       if ( cc!=null ) {
           msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
       }
       if ( bcc!=null ) {
           msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
       }
       msg.setHeader("X-Mailer", mailer);
       msg.setSentDate(new Date());
       return msg;
   }

   /**
    * Sends msg with an explicit login only when a non-empty user is configured, closing the
    * connection in finally even when the send fails; otherwise the static Transport.send handles
    * the connection.
    */
   private void transportMessage(Session session, MimeMessage msg) throws MessagingException {
       if (user != null && user.length() > 0) {
           Transport trans = session.getTransport("smtp");
           try {
               trans.connect(mailhost, user, password);
               trans.sendMessage(msg, msg.getAllRecipients());
           } finally {
               trans.close();
           }
       } else {
           Transport.send(msg);
       }
   }

   /**
    * Returns the cached key, or requests one when none is cached; a failed request leaves the
    * cache null, so the next call tries again.
    */
   public static String getOpmAdminApiKey() throws Exception {
	    if(opmAdminApiKey == null){
	     return requestOpmAdminApiKey();
	    }
	    return opmAdminApiKey;
   }
   /**
    * this method calls NCMRequestHandler servlet, to get the authentication key
    *
    * @return ApiKey string from the output of NCMRequestHandler servlet
    *
    */
   public static String requestOpmAdminApiKey() {
             // Posts fixed form parameters to a servlet on the local web server and reads the
             // reply as a properties file whose "apiKey" entry becomes the cached key.
             HttpURLConnection conn = null;
             InputStream ic = null;
             try {
                     String servletName = "/servlet/NCMRequestHandlerServlet";
                     // A null server name makes getURL use localhost.
                     URL url = getStringAsURL(servletName, null);
                     conn = (HttpURLConnection)url.openConnection();
                     conn.setUseCaches(false);
                     conn.setRequestMethod("POST");
                     // Output must be enabled before getOutputStream, or the POST body cannot be
                     // written.
                     conn.setDoOutput(true);
                     conn.setDoInput(true);
                     String params =  "userName=IntegrationUser&userIdentity=USER_IDENTITY_PLACEHOLDER";
                     BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
                     out.write(params);
                     out.flush();
                     // The request body is flushed and closed before getInputStream, which is what
                     // sends the request and waits for the reply.
                     out.close();
                     ic = conn.getInputStream();
                     Properties apiKeyProp = new Properties();
                     apiKeyProp.load(ic);

                 // A reply without an "apiKey" entry stores and returns null.
                 opmAdminApiKey = apiKeyProp.getProperty("apiKey");
                     return opmAdminApiKey;

             } catch(Exception e) {
                     e.printStackTrace();
             } finally {
                     // Stream and connection are released on success and failure alike; errors
                     // while closing are ignored.
                     try {
                             if(ic != null) {
                                     ic.close();
                             }
                             if(conn != null) {
                                     conn.disconnect();
                             }
                     }
                     catch(Exception e) {}
             }
             // On failure this returns whatever key was cached before, possibly null.
             return opmAdminApiKey;
     }

     public static URL getStringAsURL(String urlString,String serverName) throws Exception {
             // An unknown protocol or malformed result throws MalformedURLException to the caller.
             return new URL(getURL(urlString, serverName));
     }

     /**
      * This method returns the URL.
      * @param urlString path appended after the port
      * @param serverName server name, "localhost" when null
      * @return the URL string
      */
     public static String getURL(String urlString,String serverName) {
             String protocol = NfToOpManPortUpdate.getInstance().getOpManagerProtocol();
             String port = NfToOpManPortUpdate.getInstance().getOpManagerPortValues().getProperty("WEBSERVER_PORT");
             StringBuffer urlBuffer = new StringBuffer();
             urlBuffer.append(protocol);
             urlBuffer.append("://");
             if(serverName != null){
                     urlBuffer.append(serverName);
             }else{
                     urlBuffer.append("localhost");
             }
             urlBuffer.append(":");
             urlBuffer.append(port);
             urlBuffer.append(urlString);
         return urlBuffer.toString();
     }

   /**
    * Returns SMTPAuthenticator object for mailServer configuration.
    * @return smtpAuth object.
    */
   public SMTPAuthenticator getSMTPAuthenticator() {
       // Returns null when no user name is configured, matching the no-login branch of the send
       // methods.
       SMTPAuthenticator smtpAuth = null;
       if (user != null && user.length() > 0) {
           smtpAuth = new SMTPAuthenticator(user, password);
       }
       return smtpAuth;
   }

   /**
    * SMTP Authenticator based on javax.mail.authenticator.
    *
    */
   public class SMTPAuthenticator extends javax.mail.Authenticator {
       String userN = null;
       String userPass = null;
       public SMTPAuthenticator(String userName, String pass) {
           userN = userName;
           userPass = pass;
       }
       /**
        * Called by javax.mail when the session needs credentials, returning the stored pair on
        * each request.
        */
       public PasswordAuthentication getPasswordAuthentication() {
           return new PasswordAuthentication(userN, userPass);
       }
   }
}
