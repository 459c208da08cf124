/*
 * A Scanner subtype that only forwards the name to its parent.
 */
package fr.ac.velnelin.tools.scanner.model.scanner;

public class ScannerTwain extends Scanner {

	/**
	 * UID.
	 */
	private static final long serialVersionUID = -3795398709438759577L;

	public ScannerTwain(String name) {
		super(name);
	}

}
