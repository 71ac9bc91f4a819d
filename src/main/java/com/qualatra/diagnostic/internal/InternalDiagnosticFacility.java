/*
 * Keeps the registered listeners and dispatches each message to all of them in registration order
 * under a read lock. Add and remove take the write lock, so the list is not changed during a
 * dispatch. With no listeners, it writes the full message, location prefix included, to Android
 * logcat at the matching level.
 */
package com.qualatra.diagnostic.internal;

import android.util.Log;

import com.qualatra.diagnostic.DiagnosticFacility;
import com.qualatra.diagnostic.DiagnosticListener;
import com.qualatra.diagnostic.LogMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class InternalDiagnosticFacility implements DiagnosticFacility {

	/**
	 * Duplicates are allowed: a listener added twice receives every message twice, and one remove
	 * drops only its first occurrence.
	 */
	private final List<DiagnosticListener> diagnosticListeners = new ArrayList<DiagnosticListener>();
	private final ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();

	@Override
	public void addDiagnosticListener(DiagnosticListener diagnosticListener) {
		Lock writeLock = reentrantReadWriteLock.writeLock();
		writeLock.lock();
		try {
			diagnosticListeners.add(diagnosticListener);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public void removeDiagnosticListener(DiagnosticListener diagnosticListener) {
		Lock writeLock = reentrantReadWriteLock.writeLock();
		writeLock.lock();
		try {
			diagnosticListeners.remove(diagnosticListener);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * A listener must not add or remove listeners inside its log callback on the same thread,
	 * because a thread holding the read lock cannot also take the write lock.
	 */
	public void log(LogMessage logMessage) {
		if (!diagnosticListeners.isEmpty()) {
			Lock readLock = reentrantReadWriteLock.readLock();
			readLock.lock();
			try {
				for (DiagnosticListener diagnosticListener : diagnosticListeners) {
					diagnosticListener.log(logMessage);
				}
			} finally {
				readLock.unlock();
			}
		} else {
			// No listeners registered: fall back to Android logcat
			Throwable throwable = logMessage.getThrowable();
			String message = logMessage.getFullMessage();
			// Levels outside VERBOSE to ERROR match no case and are dropped without output.
			switch (logMessage.getLevel()) {
			case LogMessage.VERBOSE:
				if (throwable != null) {
					Log.v(logMessage.getTag(), message, throwable);
				} else {
					Log.v(logMessage.getTag(), message);
				}
				break;
			case LogMessage.DEBUG:
				if (throwable != null) {
					Log.d(logMessage.getTag(), message, throwable);
				} else {
					Log.d(logMessage.getTag(), message);
				}
				break;
			case LogMessage.INFO:
				if (throwable != null) {
					Log.i(logMessage.getTag(), message, throwable);
				} else {
					Log.i(logMessage.getTag(), message);
				}
				break;
			case LogMessage.WARN:
				if (throwable != null) {
					Log.w(logMessage.getTag(), message, throwable);
				} else {
					Log.w(logMessage.getTag(), message);
				}
				break;
			case LogMessage.ERROR:
				if (throwable != null) {
					Log.e(logMessage.getTag(), message, throwable);
				} else {
					Log.e(logMessage.getTag(), message);
				}
				break;
			}
		}
	}

}
