/*
 * Sends tagged log entries to logcat, to hourly files under logDir, or to both, as chosen by
 * setMode or setEnabled. Each logError or logErrorThrowable call goes to write. write builds one
 * line holding the process and thread ids and the caller's location taken from the stack. It
 * passes that line to android.util.Log at the matching level when console output is on, and queues
 * a LogWriteTask when file output is on. A single-thread executor runs the tasks in order, and
 * they share one static PrintWriter that is opened on demand and closed once no task is waiting or
 * a write fails. encodeEntries decides whether file entries go through DeviceUtils.xorEncryptBytes
 * or are printed as plain text.
 */
package com.ellaza.android.guid;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class GuidLog {
	// Master switch for logging
	private static boolean enabled = false;
	// Write entries to the log file on a background thread
	private static boolean fileOutput = false;
	// Write entries to logcat
	private static boolean consoleOutput = false;

	/**
	 * Appended to the external storage root only when logDir is computed at class load, so
	 * changing it later does not move logDir.
	 */
	private static String logDirSuffix = "/guid/log";

	// Directory that holds the log files
	public static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ logDirSuffix;

	// Deep-sleep time (elapsedRealtime - uptimeMillis) recorded at the last plain-text entry
	private static long uptimeOffset = 0;

	// When true, file entries are written encoded instead of as plain text
	private static boolean encodeEntries = true;

	/**
	 * Formatting options for the caller location added to each entry.
	 */
	public enum StackTraceFormat {

		FIRST(true, true),
		SUBSEQUENT(true, true);

		// Prefix the location with "\tat "
		boolean addPrefix = true;
		// Use the simple class name instead of the fully qualified one
		boolean shortClassName = true;

		StackTraceFormat(boolean addPrefix, boolean shortClassName) {
			this.addPrefix = addPrefix;
			this.shortClassName = shortClassName;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat hourFormat = new SimpleDateFormat(
			"yyyyMMddHH");

	public static boolean isEnabled() {
		return enabled;
	}

	// 901: file and logcat, 902: logcat only, 903: file only, anything else: off
	public static void setMode(int mode) {
		switch (mode) {
		case 901:
			enabled = true;
			fileOutput = true;
			consoleOutput = true;
			break;
		case 902: 
			enabled = true;
			fileOutput = false;
			consoleOutput = true;
			break;
		case 903: 
			enabled = true;
			fileOutput = true;
			consoleOutput = false;
			break;
		// Any other code, such as 900, also clears the master switch, so nothing is logged
		// anywhere.
		default: 
			enabled = false;
			fileOutput = false;
			consoleOutput = false;
			break;
		}
	}

	/**
	 * Sets file output together with the master switch but leaves console output untouched, so
	 * setEnabled(true) after setMode(902) logs to both the file and logcat.
	 */
	public static void setEnabled(boolean enable) {
		try {
			enabled = enable;
			fileOutput = enable;
		} catch (Exception e) {
		}
	}


	// Pending file writes, processed by a single worker thread
	private static BlockingQueue<Runnable> logQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Exactly one worker drains the unbounded logQueue, so file entries are written in submission
	 * order. LogWriteTask.writer, hourFormat and timeFormat are only touched from that worker.
	 */
	private static ExecutorService logExecutor = new ThreadPoolExecutor(1, 1,
			0L, TimeUnit.MILLISECONDS, logQueue);

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat(
			"MM-dd HH:mm:ss.SSS");

	private static void write(int level, String tag, String msg,
			Throwable throwable, boolean fixTag) {
		// Returning here before anything is built means neither sink sees the entry, whatever
		// fileOutput and consoleOutput hold.
		if (!isEnabled()) {
			return;
		}

		// Process and thread ids followed by the caller location
		Thread thread = Thread.currentThread();
		StackTraceElement[] traces = thread.getStackTrace();
		// The line has the form uid - pid - tid|thread id|location|msg, for example 10123 - 4567 -
		// 4570|12|, then a tab, then at Foo.bar(Foo.java:42)|started. The same text goes to logcat
		// and to the file task.
		StringBuilder classWrapInfo = new StringBuilder().append(
				String.valueOf(Process.myUid())).append(" - ");
		classWrapInfo.append(String.valueOf(Process.myPid())).append(" - ");
		classWrapInfo.append(String.valueOf(Process.myTid())).append("|");
		classWrapInfo.append(String.valueOf(thread.getId())).append("|");
		// Only FIRST is used, and its flags make the location prefixed and shortened.
		StackTraceFormat format = StackTraceFormat.FIRST;
		// The fixed index assumes the caller sits directly above the public logError or
		// logErrorThrowable wrapper. A path into write with a different number of frames would
		// record the wrong location.
		StackTraceElement trace = traces[4];
		String className = "";
		int line = trace.getLineNumber();
		String method = trace.getMethodName();
		String file = trace.getFileName();
		className = trace.getClassName();

		StringBuilder sbTemp = new StringBuilder();
		if (format.addPrefix) {
			sbTemp.append("\tat ");
		}
		if (format.shortClassName) {
			// Keeps the text after the last dot, so com.example.Foo becomes Foo. A nested class
			// stays Outer$Inner because only dots are split on.
			String[] parts = className.split("\\.");
			sbTemp.append(parts[parts.length - 1]);
		} else {
			sbTemp.append(className);
		}

		sbTemp.append(".").append(method).append("(").append(file).append(":")
				.append(line).append(")");

		classWrapInfo.append(sbTemp.toString());
		classWrapInfo.append("|").append(msg);

		if (consoleOutput) {
			// Levels 1 to 5 map to verbose through error. Any other level writes nothing to logcat
			// but is still queued for the file, where it is labelled DEFAULT.
			switch (level) {
			case 1:
				if (throwable != null) {
					Log.v(tag, classWrapInfo.toString(), throwable);
				} else {
					Log.v(tag, classWrapInfo.toString());
				}
				break;
			case 2:
				if (throwable != null) {
					Log.d(tag, classWrapInfo.toString(), throwable);
				} else {
					Log.d(tag, classWrapInfo.toString());
				}
				break;
			case 3:
				if (throwable != null) {
					Log.i(tag, classWrapInfo.toString(), throwable);
				} else {
					Log.i(tag, classWrapInfo.toString());
				}
				break;
			case 4:
				if (throwable != null) {
					Log.w(tag, classWrapInfo.toString(), throwable);
				} else {
					Log.w(tag, classWrapInfo.toString());
				}
				break;
			case 5:
				if (throwable != null) {
					Log.e(tag, classWrapInfo.toString(), throwable);
				} else {
					Log.e(tag, classWrapInfo.toString());
				}
				break;
			default:
				break;
			}
		}

		if (fileOutput) {
			// The task gets the finished line, so the caller location is captured on the calling
			// thread rather than on the worker.
			logExecutor.submit(new LogWriteTask(level, tag, classWrapInfo.toString(),
					throwable));
		}
	}

	public static void logError(String tag, String msg) {
		write(5, tag, msg, null, false);
	}

	public static void logErrorThrowable(String tag, String msg,
			Throwable tr) {
		write(5, tag, msg, tr, false);
	}

	// Appends one entry to the hourly log file
	static final class LogWriteTask implements Runnable {

		/**
		 * Shared by all tasks. It is opened by the first task after a close and reused until the
		 * queue drains, so the hour in the file name is the hour it was opened. Entries queued
		 * back to back from 10:59 past 11:00 can all land in the file named for hour 10.
		 */
		private static PrintWriter writer = null;

		private int level;
		private String tag;
		private String msg;
		private Throwable throwable;

		private LogWriteTask(int level, String tag, String msg,
				Throwable throwable) {
			super();

			this.level = level;
			this.tag = tag;
			this.msg = msg;
			this.throwable = throwable;
		}

		@Override
		public final void run() {
			boolean writeFailed = true;
			try {
				writeFailed = false;
				if (writer == null) {
					File localFile;
					String localFilePath;
					final File dir = new File(logDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					// One file per hour
					localFilePath = dir.getAbsolutePath() + File.separator
							+ "guid_"
							+ hourFormat.format(System.currentTimeMillis())
							+ ".log";

					localFile = new File(localFilePath);
					if (!localFile.exists()) {
						localFile.createNewFile();
					}

					// Append mode means reopening within the same hour continues the existing file
					// rather than truncating it.
					writer = new PrintWriter(new FileOutputStream(localFile,
							true));
				}

				String levelStr;
				switch (this.level) {
				case 1:
					levelStr = "VERBOSE";
					break;
				case 2:
					levelStr = "DEBUG";
					break;
				case 3:
					levelStr = "INFO";
					break;
				case 4:
					levelStr = "WARN";
					break;
				case 5:
					levelStr = "ERROR";
					break;
				default:
					levelStr = "DEFAULT";
					break;
				}
				String out;
				if (encodeEntries) {
					// The third field is deep-sleep time accrued since the last plain-text entry.
					// If elapsedRealtime minus uptimeMillis was 5000 then and is 7000 now, it
					// shows 2000.
					out = "|" + levelStr + "|"
							+ timeFormat.format(new Date()) + "|"
							+ (SystemClock.elapsedRealtime() - SystemClock.uptimeMillis() - uptimeOffset) + "|"
							+ tag + "|" + msg + "\n";
					if (throwable != null) {
						out += Log.getStackTraceString(throwable) + "\n";
					}
					// The whole entry, stack trace included, is turned into bytes, transformed
					// with the fixed key, and rewrapped as ISO-8859-1 so each resulting byte
					// becomes one char. The newline from println below is added outside the
					// encoding.
					String encodedOut = new String(
							DeviceUtils.xorEncryptBytes(out.getBytes(), "61"),
							"ISO-8859-1");
					writer.print(encodedOut);
				} else {
					writer.print("|");
					writer.print(levelStr);
					writer.print("|");
					writer.print(timeFormat.format(new Date()));
					writer.print("|");
					writer.print(SystemClock.elapsedRealtime() - SystemClock.uptimeMillis() - uptimeOffset);
					uptimeOffset = (SystemClock.elapsedRealtime() - SystemClock
							.uptimeMillis());
					writer.print("|");
					writer.print(tag);
					writer.print("|");
					writer.print(msg);
					if (throwable != null) {
						throwable.printStackTrace(writer);
					}
				}
				writer.println();
				writer.flush();
			} catch (Exception e) {
				// Any failure, including one while opening the file, lands here and forces the
				// writer closed below, so the next task reopens it.
				writeFailed = true;
			}

			// Close the file once the queue is drained or a write failed
			if (logQueue.size() <= 0 || writeFailed) {
				// logQueue.size() counts only tasks still waiting, because the executor takes this
				// task off the queue before running it.
				if (writer != null) {
					writer.close();
					writer = null;
				}
			}
		}
	}
}
