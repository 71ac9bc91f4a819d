/*
 * Immutable record of one log event: tag, level, the formatted text alone, that text with its
 * location prefix, an optional throwable and the creation time.
 */
package com.qualatra.diagnostic;

public class LogMessage {

	/**
	 * Severity ascends from VERBOSE to ERROR; the logcat fallback maps each level to its matching
	 * Log call and prints nothing for other values.
	 */
	public static final int VERBOSE = 1;
	public static final int DEBUG = 2;
	public static final int INFO = 3;
	public static final int WARN = 4;
	public static final int ERROR = 5;

	private final String tag;
	private final int level;
	private final String shortMessage;
	private final String fullMessage;
	private final Throwable throwable;
	/**
	 * Milliseconds since the epoch, captured at construction rather than supplied by the caller.
	 */
	private final long timestamp;

	public LogMessage(String tag, int level, String shortMessage,
			String fullMessage, Throwable throwable) {
		this.tag = tag;
		this.level = level;
		this.shortMessage = shortMessage;
		this.fullMessage = fullMessage;
		this.throwable = throwable;
		timestamp = System.currentTimeMillis();
	}

	public LogMessage(String tag, int level, String shortMessage,
			String fullMessage) {
		this(tag, level, shortMessage, fullMessage, null);
	}

	public String getTag() {
		return tag;
	}

	public int getLevel() {
		return level;
	}

	public String getShortMessage() {
		return shortMessage;
	}

	public String getFullMessage() {
		return fullMessage;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
