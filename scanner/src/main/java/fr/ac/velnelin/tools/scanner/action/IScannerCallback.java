package fr.ac.velnelin.tools.scanner.action;

import java.nio.file.Path;

/**
 * What a scan hands its pages and its fatal errors to.
 */
public interface IScannerCallback {

	/**
	 * The scan can't be done, e.g. the scanner is offline.
	 * 
	 * @param message the message to show to the user
	 */
	void fatalMessage(String message);

	/**
	 * A page has been scanned.
	 * 
	 * @param page the page's image file
	 * @return true to go on with the next page, false to stop the scan
	 */
	boolean addPage(Path page);
}
