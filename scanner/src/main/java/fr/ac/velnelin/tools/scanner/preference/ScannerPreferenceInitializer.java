/*
 * Registers default values for the two scanner preferences, both "yes", so the wizard's first-run
 * handling and TWAIN searching are on until a value is stored explicitly.
 */
package fr.ac.velnelin.tools.scanner.preference;

import fr.ac.velnelin.tools.scanner.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class ScannerPreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences. AbstractPreferenceInitializer
	 * #initializeDefaultPreferences()
	 */
	@Override
	public void initializeDefaultPreferences() {

		IPreferenceStore scannerPreference = Activator.getDefault().getPreferenceStore();
		// setDefault only supplies the fallback, and a value already saved with setValue still
		// wins.
		scannerPreference.setDefault(ScannerPreferenceKey.SCANNER_SEARCH_KEY, ScannerPreferenceKey.SCANNER_SEARCH_VALUE_YES);
		scannerPreference.setDefault(ScannerPreferenceKey.TWAIN_ENABLE_KEY, ScannerPreferenceKey.TWAIN_ENABLE_VALUE_YES);
	}
}
