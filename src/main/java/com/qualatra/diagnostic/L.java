/*
 * Static logging front end. Every level method funnels into log, which drops non-error messages
 * unless DEBUG_MODE is set. It then prefixes the caller's class, line and method, formats the text
 * and hands a LogMessage to the shared facility.
 */
package com.qualatra.diagnostic;

import com.qualatra.diagnostic.internal.InternalDiagnosticFacility;

public class L {

	/**
	 * Off by default, so only ERROR messages pass; setting it true lets VERBOSE through WARN pass
	 * as well.
	 */
	public static boolean DEBUG_MODE = false;

	/**
	 * Throwable-only overloads pass a null message, so the short message is empty and the full
	 * message is just the location prefix.
	 */
	public static void v(String tag, Throwable throwable) {
		log(tag, LogMessage.VERBOSE, throwable, null);
	}

	public static void v(String tag, String message, Object... args) {
		log(tag, LogMessage.VERBOSE, null, message, args);
	}

	public static void v(String tag, Throwable throwable,
			String message, Object... args) {
		log(tag, LogMessage.VERBOSE, throwable, message, args);
	}

	public static void d(String tag, Throwable throwable) {
		log(tag, LogMessage.DEBUG, throwable, null);
	}

	public static void d(String tag, String message, Object... args) {
		log(tag, LogMessage.DEBUG, null, message, args);
	}

	public static void d(String tag, Throwable throwable,
			String message, Object... args) {
		log(tag, LogMessage.DEBUG, throwable, message, args);
	}

	public static void i(String tag, Throwable throwable) {
		log(tag, LogMessage.INFO, throwable, null);
	}

	public static void i(String tag, String message, Object... args) {
		log(tag, LogMessage.INFO, null, message, args);
	}

	public static void i(String tag, Throwable throwable,
			String message, Object... args) {
		log(tag, LogMessage.INFO, throwable, message, args);
	}

	public static void w(String tag, Throwable throwable) {
		log(tag, LogMessage.WARN, throwable, null);
	}

	public static void w(String tag, String message, Object... args) {
		log(tag, LogMessage.WARN, null, message, args);
	}

	public static void w(String tag, Throwable throwable,
			String message, Object... args) {
		log(tag, LogMessage.WARN, throwable, message, args);
	}

	public static void e(String tag, Throwable throwable) {
		log(tag, LogMessage.ERROR, throwable, null);
	}

	public static void e(String tag, String message, Object... args) {
		log(tag, LogMessage.ERROR, null, message, args);
	}

	public static void e(String tag, Throwable throwable,
			String message, Object... args) {
		log(tag, LogMessage.ERROR, throwable, message, args);
	}

	/**
	 * Each public overload calls this directly, so the stack depth to the caller is the same for
	 * all of them, which the fixed ste[4] index relies on.
	 */
	private static void log(String tag, int level, Throwable throwable,
			String message, Object... args) {
		// For example, a WARN with DEBUG_MODE false returns here before any stack walk.
		if (!(level == LogMessage.ERROR || DEBUG_MODE)) {
			return;
		}
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		String fullClassName = ste[4].getClassName();
		String className = fullClassName.substring(fullClassName
				.lastIndexOf(".") + 1);
		int lineNumber = ste[4].getLineNumber();
		String methodName = ste[4].getMethodName();
		String location = className + ":" + lineNumber + "/" + methodName + "(): ";
		StringBuilder fullMessageBuilder = new StringBuilder();
		fullMessageBuilder.append(location);
		String shortMessage = "";
		if (message != null) {
			// An empty varargs array is not null, so plain calls still go through String.format. A
			// pattern like "%d" with no arguments then throws, and the catch keeps the raw text.
			if (args == null) {
				shortMessage = message;
			} else {
				try {
					shortMessage = String.format(message, args);
				} catch (Throwable t) {
					shortMessage = message;
				}
			}
			fullMessageBuilder.append(shortMessage);
		}
		LogMessage logMessage = new LogMessage(tag, level, shortMessage,
				fullMessageBuilder.toString(), throwable);
		((InternalDiagnosticFacility) DiagnosticLibrary.getInstance()
				.getDiagnosticFacility()).log(logMessage);
	}

}
