/*
 * Receives each message the facility delivers while it is registered.
 */
package com.qualatra.diagnostic;

public interface DiagnosticListener {

	void log(LogMessage logMessage);

}
