/*
 * Contract for registering and unregistering receivers of log messages.
 */
package com.qualatra.diagnostic;

public interface DiagnosticFacility {

	void addDiagnosticListener(DiagnosticListener diagnosticListener);

	void removeDiagnosticListener(DiagnosticListener diagnosticListener);

}
