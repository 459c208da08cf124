/*
 * Static shortcut to the plugin activator's preference store holding the scanner search and TWAIN
 * settings.
 */
package fr.ac.velnelin.tools.scanner.preference;

import fr.ac.velnelin.tools.scanner.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class ScannerPreference {

	public static IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}
}
