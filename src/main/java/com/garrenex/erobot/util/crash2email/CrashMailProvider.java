/*
 * Turns a stack trace into a MailInfo for MailUtil. Server, port and addresses come from System
 * properties, with local defaults, and are read again on every call, so a test can retarget them
 * between crashes. The body puts the time and device lines above the trace.
 */
package com.garrenex.erobot.util.crash2email;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds crash report mails. The server and addresses come from System properties erobot.mail.host,
 * erobot.mail.port, erobot.mail.from and erobot.mail.to, read on each call.
 */
public final class CrashMailProvider {
	private static final CrashMailProvider INSTANCE = new CrashMailProvider();

	private CrashMailProvider() {
	}

	public static CrashMailProvider getInstance() {
		return INSTANCE;
	}

	public MailInfo getMailInfo(String stackTrace) {
		MailInfo info = new MailInfo();
		info.host = System.getProperty("erobot.mail.host", "127.0.0.1");
		// trim() tolerates spaces around the number, but any other non-numeric value throws
		// NumberFormatException out of getMailInfo.
		info.port = Integer.parseInt(System.getProperty("erobot.mail.port", "2525").trim());
		info.from = System.getProperty("erobot.mail.from", "erobot-crash@localhost");
		info.to = System.getProperty("erobot.mail.to", "erobot-dev@localhost");
		// A new SimpleDateFormat is made on each call because the class is not thread-safe.
		// Locale.US keeps the digits ASCII, and the time is in the device's default zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		info.subject = "erobot crash report " + time;
		// The body is shaped like "Time: 2020-01-02 03:04:05", a newline, the one or two device
		// lines, a blank line, then the trace.
		info.content = "Time: " + time + "\n" + device() + "\n\n" + stackTrace;
		return info;
	}

	/**
	 * Build cannot load outside Android (a plain JVM), and an Error here would escape the crash
	 * handler, so that case only loses the device lines.
	 */
	private static String device() {
		try {
			return "Device: " + Build.MANUFACTURER + " " + Build.MODEL
					+ "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
		} catch (LinkageError e) {
			return "Device: unknown";
		}
	}
}
