/*
 * Uncaught-exception handler that mails the stack trace on a new thread. When the mail is sent,
 * the process ends; when it fails, the previous default handler takes over.
 */
package com.garrenex.erobot.util.crash2email;

import android.os.Process;

import com.garrenex.erobot.util.MailUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public final class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;

	public GlobalExceptionHandler() {
		// The previous default handler is captured here, so construct this handler before
		// installing it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable throwable) {
		Thread sendThread = new Thread() {
			@Override
			public void run() {
				// 如果开发者没处理则由系统处理异常
				 if (!GlobalExceptionHandler.this.handleException(throwable)&&defaultHandler != null) {
					defaultHandler.uncaughtException(thread, throwable);
				} else {
					// 已发送报告：结束进程，不让崩溃的应用停在无响应的界面
					Process.killProcess(Process.myPid());
				}
			}
		};
		// 子线程发送邮件
		sendThread.start();
	}

	/**
	 * Returns true only if the mail went out without an exception. Only then is the previous
	 * handler skipped, and the process ends here.
	 */
	private boolean handleException(Throwable throwable) {
		boolean handled;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			throwable.printStackTrace(ps); // 打印堆栈信息
			// The trace is decoded with the platform default charset, the same one that
			// PrintStream used to write it.
			String error = new String(baos.toByteArray());
			MailUtil.sendMail(CrashMailProvider.getInstance().getMailInfo(error));
			handled = true;

		} catch (Exception e) {
			e.printStackTrace();
			handled = false;
		}

		return handled;
	}

}
