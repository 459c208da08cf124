/*
 * Preference keys and values for the scanner search flag and TWAIN enablement. Readers compare
 * with equals against the "yes" constants, so any other stored text counts as off.
 */
package fr.ac.velnelin.tools.scanner.preference;

public class ScannerPreferenceKey {

	//
	// -----------------------------------------------------------------------------------------------------
	// Scanner wizard
	// -----------------------------------------------------------------------------------------------------
	//
	public static final String SCANNER_SEARCH_KEY = "scanner.search";

	/**
	 * While the search key holds this value, cancelling the wizard clears the saved scanner list.
	 */
	public static final String SCANNER_SEARCH_VALUE_YES = "yes";
  	
	public static final String SCANNER_SEARCH_VALUE_NO = "no";

	//
	// -----------------------------------------------------------------------------------------------------
	// Twain
	// -----------------------------------------------------------------------------------------------------
	//
	public static final String TWAIN_ENABLE_KEY = "twain.enable";

	public static final String TWAIN_ENABLE_VALUE_YES = "yes";
  	
	public static final String TWAIN_ENABLE_VALUE_NO = "no";
}
