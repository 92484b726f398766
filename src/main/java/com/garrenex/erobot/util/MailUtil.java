/*
 * Builds one MIME mail from a MailInfo and hands it to the SMTP server that the MailInfo names.
 * Each call makes its own Session from host, port and the two timeouts, with no login properties.
 * Transport.send opens and closes its own connection, so calls share no state. LinkageError is the
 * only error turned into an exception; all other failures surface as MessagingException.
 */
package com.garrenex.erobot.util;

import com.garrenex.erobot.util.crash2email.MailInfo;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a mail by plain SMTP, without login.
 */
public class MailUtil {
	/** Connect and read timeout in ms, so a dead server cannot hold the crash handler. */
	private static final String TIMEOUT = "10000";

	/**
	 * Returns only when the server took the mail and blocks until then, so do not call it on the
	 * main thread. Any failure is thrown, including a JavaMail that cannot load on this runtime.
	 */
	public static void sendMail(MailInfo info) throws MessagingException {
		// Properties values are strings, so the int port is converted before it is stored.
		Properties props = new Properties();
		props.put("mail.smtp.host", info.host);
		props.put("mail.smtp.port", String.valueOf(info.port));
		props.put("mail.smtp.connectiontimeout", TIMEOUT);
		props.put("mail.smtp.timeout", TIMEOUT);
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(props));
			message.setFrom(new InternetAddress(info.from));
			// InternetAddress.parse splits a comma-separated list, so "to" may name several
			// recipients; a malformed address throws AddressException, which is a
			// MessagingException.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(info.to));
			// Subject and body are both encoded as UTF-8, so Chinese text in the stack trace or
			// the device lines survives the trip.
			message.setSubject(info.subject, "UTF-8");
			message.setText(info.content, "UTF-8");
			message.setSentDate(new Date());
			Transport.send(message);
		} catch (LinkageError e) {
			// An Error would escape the crash handler's catch, so report it as an exception.
			throw new IllegalStateException("JavaMail is not usable here", e);
		}
	}
}
