/*
 * Lazily creates one shared instance that holds the single facility. L casts that facility back to
 * its internal type to deliver every message it emits.
 */
package com.qualatra.diagnostic;

import com.qualatra.diagnostic.internal.InternalDiagnosticFacility;

public class DiagnosticLibrary {

	private static DiagnosticLibrary instance;
	private final InternalDiagnosticFacility diagnosticFacility = new InternalDiagnosticFacility();

	public static DiagnosticLibrary getInstance() {
		if (instance == null) {
			synchronized (DiagnosticLibrary.class) {
				if (instance == null) {
					instance = new DiagnosticLibrary();
				}
			}
		}
		return instance;
	}

	private DiagnosticLibrary() {
	}

	public DiagnosticFacility getDiagnosticFacility() {
		return diagnosticFacility;
	}

}
