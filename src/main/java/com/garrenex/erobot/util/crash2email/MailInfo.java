/*
 * Holds the fields that MailUtil.sendMail reads, as filled in by CrashMailProvider.getMailInfo.
 */
package com.garrenex.erobot.util.crash2email;

/**
 * One mail for MailUtil.sendMail: the SMTP server to use, the addresses and the text.
 */
public class MailInfo {
	public String host;
	public int port;
	public String from;
	/** One address or several, separated by commas. */
	public String to;
	public String subject;
	public String content;
}
